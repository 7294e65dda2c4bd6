/*
 * Sets up the shared detail screen for outgoing expenses. Before the parent builds the view, it
 * sets the asset, export and category URLs and the type strings. After the view exists, it colours
 * the title and the amount fields.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class FragmentOutgo extends FragmentDetail  implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		trackPage("Outgo");

		assetUrl = this.attachUserToUrl(FinanceURLS.URL_ASSET_OUTGO);
		exportUrl = this.attachUserToUrl(FinanceURLS.URL_EXPORT+"/outgo");
		categoryUrl = this.attachUserToUrl(FinanceURLS.URL_CATEGORY);
		// Adds extra category query parameters after the user parameters that were already
		// attached.
		categoryUrl = categoryUrl + "&type=2&withaccounts=true";
		type = "outgo";
		realtype = "outgo";

		// The URLs and type fields are set before this call, so they already hold values while the
		// parent creates its view.
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		titlePage.setText(getString(R.string.myOutgosUp));
		titlePage.setTextColor(getResources().getColor(R.color.appred));
		paidAmount.setTextColor(getResources().getColor(R.color.appgreen));
		unPaidAmount.setTextColor(getResources().getColor(R.color.appred));
		// The total and unpaid amounts use the red colour and the paid amount uses green, after
		// the parent's setup has run.
		textTotalAmount.setTextColor(getResources().getColor(R.color.appred));
	}
	
}
