/*
 * Configures the shared FragmentDetail screen for credits. onCreateView sets the asset, export and
 * category URLs and the type strings before delegating to the parent, and onViewCreated then
 * colours the header green and sets the credits title.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class FragmentCredit extends FragmentDetail implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public FragmentCredit() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		trackPage("Credit");
		
		this.assetUrl = attachUserToUrl(FinanceURLS.URL_ASSET_CREDIT);
		this.exportUrl = attachUserToUrl(FinanceURLS.URL_EXPORT + "/credit");
		this.categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);
		// Credits request type=1 categories with accounts, paired with type "income" below; debts
		// use type=2 and "outgo".
		this.categoryUrl += "&type=1&withaccounts=true";
		this.type="income";
		this.realtype = "credit";
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		header.setBackgroundResource(R.color.appgreen);
		titlePage.setText(getString(R.string.mycredits));
	}
}
