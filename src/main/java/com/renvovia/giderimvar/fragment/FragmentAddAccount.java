/*
 * Shows a form that creates a new account or edits an existing one, and sends it to the server.
 * When the arguments carry an "id", onViewCreated fills an Account from them and pre-fills the
 * form; otherwise the form starts empty. It then picks a starting currency and requests the list
 * of account types, whose response fills the type, sort and cycle-day spinners. Choosing a type
 * changes the currency, the labels and which fields are visible. Save copies the form into the
 * Account, converts spinner positions back to stored values, posts it through AccountHome, and on
 * success runs FinanceApiTask and closes the screen.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.AccountHome;
import com.renvovia.giderimvar.model.AccountType;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.system.FinanceApiTask;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * One onClick handles both the amount field and the save button, told apart by view id.
 */
public class FragmentAddAccount extends FragmentBase implements View.OnClickListener {

	@InjectView(R.id.textTitle)			TextView textTitle;

	@InjectView(R.id.textAmount)			TextView textAmount;
	@InjectView(R.id.titleMoney)			TextView titleMoney;
	@InjectView(R.id.titleWeek)			TextView titleWeek;

	@InjectView(R.id.spinnerSort)			Spinner sorts;
	@InjectView(R.id.isExcluded)			CheckBox isExcluded;

	@InjectView(R.id.spinnerCCWeek)		Spinner spinnerCCWeek;
	@InjectView(R.id.cycleView)			LinearLayout cycleView;

	@InjectView(R.id.actypes)				Spinner types;
	@InjectView(R.id.buttonSave)			Button buttonSave;

	/**
	 * Created fresh in onViewCreated; its id is non-null only when editing, which the type
	 * listener checks.
	 */
	Account account;
	/**
	 * Number of sort positions sent by the server; it sets how many entries the sort spinner gets.
	 */
	int sort;
	/**
	 * atypes and typeTitles are filled together, so index i in the type spinner maps to
	 * atypes.get(i).
	 */
	ArrayList<AccountType> atypes = new ArrayList<AccountType>();
	ArrayList<String> typeTitles = new ArrayList<String>();
	ArrayList<String> sortTitles = new ArrayList<String>();
	ArrayList<String> weekTitles = new ArrayList<String>();

	/**
	 * Zero-based spinner position; the stored account.sort is one higher.
	 */
	int selectedSort = 0;
	/**
	 * Position in weekTitles, stored unchanged as account.acdate.
	 */
	int selectedCCWeek = 0;

	/**
	 * Set by prepareCurrencies and replaced whenever a type is selected; tapping the amount
	 * dereferences it.
	 */
	Currency selectedCurrency;
	AccountType selectedType;

	/**
	 * Raw digit string passed to and returned by the numpad dialog, separate from the formatted
	 * text shown.
	 */
	String amount = "";
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {	
		trackPage("AddAccount");

		View rootView = inflater.inflate(R.layout.fragment_add_account, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		buttonSave.setOnClickListener(this);
		textAmount.setOnClickListener(this);

		account = new Account();

		Bundle args = getArguments();
		// Edit mode starts only when an "id" argument is present; otherwise account.type stays
		// null and the type spinner starts at index 0.
		if (args != null && args.getString("id") != null) {
			account.id = args.getString("id");
			account.title = args.getString("title");
			account.type = new AccountType();
			account.type.id = args.getInt("type");
			account.cashcredit = args.getDouble("cashcredit");

			account.currency = new Currency();
			account.currency.id = args.getString("currency");
			
			account.acdate = args.getInt("acdate");
			account.sort = args.getInt("sort");
			account.exclude = args.getBoolean("exclude");
			
			// A stored sort of 3 becomes position 2; a missing sort reads as 0, gives -1 and is
			// clamped to 0.
			selectedSort = account.sort - 1;
			selectedCCWeek = account.acdate;

			if (selectedSort < 0) selectedSort = 0;
			if (selectedCCWeek < 0) selectedCCWeek = 0;			
			
			// Only a true value shows the box here; the type listener later sets its final
			// visibility.
			if (account.exclude) {
				isExcluded.setChecked(true);
				isExcluded.setVisibility(View.VISIBLE);
			}

			// Holds the amount as a whole count of minor units for the numpad dialog, rounded to
			// the nearest; a cashcredit of 12.5 gives "1250".
			amount = Long.toString(Math.round(account.cashcredit * 100));
			
			textTitle.setText(account.title);

			NumberFormat formatter = getFormatter(account.currency.id);

			textAmount.setText(formatter.format(account.cashcredit));
		}

		// prepareCurrencies runs first so a currency exists before the type list arrives and the
		// amount field can be tapped.
		prepareCurrencies();
		fetchTypes();		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textAmount:
			// The dialog starts from the current digits and formats them for the current currency.
			DialogNumPadAmount dialogNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), amount, selectedCurrency.id);
			dialogNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
			dialogNumPad.init();
			dialogNumPad.show();
			// The callback updates both the raw digits and the displayed text; getAmount later
			// reads the displayed text, not amount.
			dialogNumPad.setListener(new DialogNumPadAmount.Listener() {
				@Override
				public void onAmountChanged(String amountTxt, String formattedAmount) {
					amount = amountTxt;
					textAmount.setText(formattedAmount);
				}
			});
			break;
		case R.id.buttonSave:
				
			account.title = textTitle.getText().toString();
			// Only an empty title is rejected; a title of spaces passes.
			if (account.title.equals("")) {
				FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.required_acn_title));
				return;
			}
			
			account.currency = this.selectedCurrency;
			// Parsed back from the formatted text with the current currency's formatter.
			account.cashcredit = getAmount();
			account.type = selectedType;
			
			// Converts the position back, so position 2 is saved as sort 3.
			account.sort = selectedSort + 1;
			account.acdate = selectedCCWeek;
			account.exclude = isExcluded.isChecked();
			
			AccountHome aModel = new AccountHome();
			aModel.save(account, getActivity(), new FinanceAPI.Listener() {
				
				@Override
				public void requestSuccess(final Response response) throws IOException, Exception {
					// Skips the callback once the fragment is detached; the body is then read and
					// parsed on the UI thread.
					if (!isAdded()) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonBody = new JSONObject(response.body().string());

								boolean error = false;
								
								String msg = getString(R.string.success_message);
								
								// An "error" key takes priority over "info"; either message is
								// shown, but only a reply without "error" refreshes data and
								// leaves.
								if (jsonBody.has("error")) {
									error = true;
									msg = jsonBody.getString("error");
									
								} else if (jsonBody.has("info")) {
									msg = jsonBody.getString("info");
								}
								FinanceUtil.showMessage(getActivity(), msg, null);

								if (!error) {
									// Runs FinanceApiTask with an empty parameter array, then
									// closes the form through the back action.
									FinanceApiTask taskApi = new FinanceApiTask((BaseActivity) getActivity());
									taskApi.execute(new HashMap[] {});

									getActivity().onBackPressed();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void requestFailure(Request request, Exception e) {
					// Failure and error paths show the same generic system-error toast.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
				
				@Override
				public void requestError(Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * When editing, the saved currency id is looked up; otherwise the first entry of
	 * currenciesDefault is used.
	 */
	protected void prepareCurrencies() {
		if (account.currency != null) {
			selectedCurrency = FinanceUtil.getCurrencyFromId(getActivity().getApplicationContext(), account.currency.id);
		} else {
			selectedCurrency = currenciesDefault.get(0);
		}
	}

	/**
	 * Parses the displayed text with the current currency's formatter; empty text returns 0, and
	 * text that fails to parse prints the trace and also returns 0.
	 */
	protected double getAmount(){
		NumberFormat formatter = getFormatter(selectedCurrency.id);

		Double amount = 0D;
		String txtAmount = textAmount.getText().toString();
		if (!txtAmount.equals("")) {
			try {
				amount = formatter.parse(txtAmount).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return amount;
	}

	protected void fetchTypes() {

		// The account-types URL gets the user attached by attachUserToUrl before the GET request
		// is sent.
		String url = attachUserToUrl(FinanceURLS.URL_ACCOUNT_TYPES);

		new FinanceAPI(new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(Response response) throws Exception {
				if (!isAdded()) return;

				JSONObject jsonBody = new JSONObject(response.body().string());
				JSONArray jsonTypes = jsonBody.getJSONObject("response").getJSONArray("types");
				// Reads the "types" array and the "sort" count from the "response" object of the
				// reply.
				sort = jsonBody.getJSONObject("response").getInt("sort");

				// Cleared before refilling so a repeated fetch does not duplicate spinner entries.
				atypes.clear();
				typeTitles.clear();
				sortTitles.clear();
				weekTitles.clear();
				
				AccountType type;
				JSONObject jsonType;
				int selectedIndex = 0;
				for (int i=0; i < jsonTypes.length(); i++) {
					jsonType = (JSONObject) jsonTypes.get(i);
					type  = new AccountType(jsonType);
					atypes.add(type);
					typeTitles.add(type.title);
					
					// Matches the edited account's type id. If several entries share that id, the
					// last one wins; with no match the index stays 0 and selectedType stays null
					// until the spinner listener fires.
					if (account.type != null) {
						if (account.type.id == type.id) {
							selectedType = type;
							selectedIndex = i;
						}
					}
				}
				// Builds entries numbered 1 to sort; a sort of 0 leaves the sort spinner empty.
				for (int i = 0; i< sort ; i++) {
					sortTitles.add((i+1) + ". S\u0131rada G\u00f6ster");
				}
				// 30 numbered day labels plus one final label give 31 entries, so positions 0 to
				// 30 are the possible acdate values.
				for (int i = 0; i < 30; i++) {
					weekTitles.add("Ay\u0131n " + (i+1) + ". G\u00fcn\u00fc");
				}
				weekTitles.add("Ay\u0131n Son G\u00fcn\u00fc");
				
				final int selected = selectedIndex;

				// Adapters and listeners are attached on the UI thread because they touch views.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, typeTitles);
						types.setAdapter(adapter);
						types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								selectedType = atypes.get(position);

								// The amount is read with the old currency's formatter before
								// switching, so the value is kept and only its formatting changes.
								double amount = getAmount();
								selectedCurrency = selectedType.currency;

								NumberFormat formatter = getFormatter(selectedCurrency.id);
								textAmount.setText(formatter.format(amount));

								
								
								// Each type id picks the amount label, shows or hides the
								// cycle-day row and sets a default for the exclude box; ids 4 and
								// 5 default to checked and all others to unchecked.
								if (selectedType.id == 2) {
									titleMoney.setText(getString(R.string.account_cclimit));

									titleWeek.setVisibility(View.VISIBLE);
									cycleView.setVisibility(View.VISIBLE);
									spinnerCCWeek.setVisibility(View.VISIBLE);
									
									titleWeek.setText(getString(R.string.account_ccweek));
									
									isExcluded.setChecked(false);
									
								} else if (selectedType.id == 4 || selectedType.id == 5) {
									titleMoney.setText(getString(R.string.account_loadamount));

									titleWeek.setVisibility(View.VISIBLE);
									cycleView.setVisibility(View.VISIBLE);
									spinnerCCWeek.setVisibility(View.VISIBLE);
									
									titleWeek.setText(getString(R.string.account_loadweek));
									
									isExcluded.setChecked(true);
	
								} else if (selectedType.id == 110) {
									titleMoney.setText(getString(R.string.account_debt_amount));
									
									titleWeek.setVisibility(View.GONE);
									cycleView.setVisibility(View.INVISIBLE);
									spinnerCCWeek.setVisibility(View.GONE);
									isExcluded.setChecked(false);
								} else if (selectedType.id == 112) {
									titleMoney.setText(getString(R.string.account_credit_amount));
									
									titleWeek.setVisibility(View.GONE);
									cycleView.setVisibility(View.INVISIBLE);
									spinnerCCWeek.setVisibility(View.GONE);
									isExcluded.setChecked(false);
								} else {
									titleMoney.setText(getString(R.string.money_in_the_account));
									
									titleWeek.setVisibility(View.GONE);
									cycleView.setVisibility(View.INVISIBLE);
									spinnerCCWeek.setVisibility(View.GONE);
									isExcluded.setChecked(false);	
								}
								// The edited account's own type keeps its stored exclude value.
								if (account.id != null && selectedType.id == account.type.id) isExcluded.setChecked(account.exclude);
								
								// Id 100 gets the default label from the final else branch but
								// still shows the exclude box, like 4, 5, 110 and 112.
								if (selectedType.id == 4 || selectedType.id == 5 || selectedType.id == 100 || selectedType.id == 110 || selectedType.id == 112) {
									isExcluded.setVisibility(View.VISIBLE);
								} else {
									isExcluded.setVisibility(View.GONE);
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								// Falls back to the first type when nothing is selected.
								selectedType = atypes.get(0);
							}
						});
						// Selecting the matched index fires the listener, which sets selectedType,
						// currency and labels for the edited account.
						types.setSelection(selected);
						
						final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, sortTitles);
						sorts.setAdapter(adapter2);
						sorts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								selectedSort = position;
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						// Restores the pre-filled sort position; the listener keeps selectedSort
						// in step with later changes.
						sorts.setSelection(selectedSort);
						
						final ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, weekTitles);
						spinnerCCWeek.setAdapter(adapter3);
						spinnerCCWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								selectedCCWeek = position;
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						// Restores the pre-filled cycle day; a stored acdate of 30 selects the
						// final label.
						spinnerCCWeek.setSelection(selectedCCWeek);
					}
				});
			}

			@Override
			public void requestFailure(Request request, Exception e) {
				// Shows the error toast only while the fragment is still attached.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}
			@Override
			public void requestError(Exception e) {
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}
		}, getActivity().getApplicationContext()).get(url);
	}
}
