/*
 * Shows the user's accounts in a pull-to-refresh list loaded from the account endpoint, and opens
 * the add-account screen from the save button. fetchAccounts runs when the view is created and on
 * every pull. It turns on both spinners and fetches asynchronously, then parses the "response"
 * JSON array into Account objects in the shared accounts list. On the UI thread it then hides the
 * spinners and installs a fresh adapter. Failure and error both hide the spinners and show a
 * generic toast.
 */
package com.renvovia.giderimvar.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.adapter.AccountAdapter;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentAccount extends FragmentBase implements View.OnClickListener{
    /**
     * Injected views; they are first used in onViewCreated after the super call.
     */
    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @InjectView(R.id.loading)
    LinearLayout loading;
    @InjectView(R.id.buttonSave)
    Button buttonSave;


    AccountAdapter adapter;
    DatePickerDialog dpd;
    /**
     * Shared between fetches: each successful response clears and refills this same list, which
     * the adapter then displays.
     */
    ArrayList<Account> accounts = new ArrayList<>();
    int lastVisibleItem = 0;

    private int lastY = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.trackPage("Account");
        // Sets the theme on the hosting activity, not just on this fragment.
        getActivity().setTheme(R.style.IncomeTheme);
        View rootView = inflater.inflate(
                R.layout.fragment_account, container, false);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonSave.setOnClickListener(this);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAccounts();
            }
        });
        // Initial load; later loads come from pull-to-refresh or from adapter change
        // notifications.
        fetchAccounts();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSave:
                // Replaces this screen with a new add-account fragment through the base class.
                switchFragment(new FragmentAddAccount());
                break;
        }
    }
    protected void fetchAccounts() {
        swipeContainer.setRefreshing(true);
        loading.setVisibility(View.VISIBLE);
        String accountUrl = attachUserToUrl(FinanceURLS.URL_ACCOUNT);

        FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // If the fragment was detached while the request was pending, the response body is
                // left unread and nothing is shown.
                if (!isAdded()) return;
                // This callback does its UI work through runOnUiThread, after parsing and list
                // filling.
                JSONObject jsonResponse = new JSONObject(response.body().string());
                JSONArray jsonAccounts = jsonResponse.getJSONArray("response");
                // Cleared before refilling, so a refresh replaces the list instead of appending to
                // it; an empty array leaves an empty list.
                accounts.clear();

                for(int i=0;i< jsonAccounts.length();i++){
                    JSONObject jsonAccount= (JSONObject) jsonAccounts.get(i);
                    Account account = new Account(jsonAccount);
                    accounts.add(account);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    swipeContainer.setRefreshing(false);
                    loading.setVisibility(View.GONE);
                        // A new adapter is built on every successful fetch rather than the old one
                        // being updated.
                        adapter = new AccountAdapter(FragmentAccount.this ,accounts);
                        list.setAdapter(adapter);
                        // reload the list whenever the adapter reports a change
                        adapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                // A change notification therefore costs a network round trip and
                                // ends with another new adapter and observer on the list.
                                fetchAccounts();
                            }
                        });
                    }
                });

            }

            @Override
            public void requestFailure(Request request, Exception e) {
                // Failure and error are handled the same way; the isAdded check keeps getActivity
                // from being used once the fragment is detached.
                if(isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                        }
                    });
                }
            }

            @Override
            public void requestError(Exception e) {
                if(isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                        }
                    });
                }
            }
        },getActivity().getApplicationContext());
        api.get(accountUrl);
    }
}
