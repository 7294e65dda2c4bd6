/*
 * Sets up the shared FragmentDetail screen for incomes: it sets the income asset, export and
 * category URLs and the type strings, then colours the title and amount views.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class FragmentIncome extends FragmentDetail implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        trackPage("Income");

        // These fields are assigned before super.onCreateView is called, so the base class already
        // has them when it builds its view.
        assetUrl = attachUserToUrl(FinanceURLS.URL_ASSET_INCOME);
        exportUrl = attachUserToUrl(FinanceURLS.URL_EXPORT + "/income");
        categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);
        // The category request is narrowed with type=1 and withaccounts=true.
        categoryUrl += "&type=1&withaccounts=true";
        type = "income";
        realtype = "income";

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlePage.setText(getString(R.string.myIncomesUp));
        titlePage.setTextColor(getResources().getColor(R.color.appgreen));

        // Paid and total amounts are shown green and unpaid amounts red.
        paidAmount.setTextColor(getResources().getColor(R.color.appgreen));
        unPaidAmount.setTextColor(getResources().getColor(R.color.appred));
        textTotalAmount.setTextColor(getResources().getColor(R.color.appgreen));
    }

}
