/*
 * Configures the shared FragmentDetail screen for debts. onCreateView sets the asset, export and
 * category URLs and the type strings before delegating to the parent, and onViewCreated then
 * colours the header red and sets the debts title.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class FragmentDebt extends FragmentDetail implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public FragmentDebt() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		trackPage("Debt");

		this.assetUrl = attachUserToUrl(FinanceURLS.URL_ASSET_DEBT);
		this.exportUrl = attachUserToUrl(FinanceURLS.URL_EXPORT + "/debt");
		this.categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);
		this.categoryUrl += "&type=2&withaccounts=true";
		this.type="outgo";
		this.realtype = "debt";
		// Every field is assigned before this call, so each is already set while the parent builds
		// the view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		header.setBackgroundResource(R.color.appred);
		titlePage.setText(getString(R.string.mydebts));
	}
}
