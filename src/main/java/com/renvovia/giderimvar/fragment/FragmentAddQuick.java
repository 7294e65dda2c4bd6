/*
 * Records a payment from an existing template. The user picks a template, may change the amount
 * and date, and save calls GTemplateHome.pay with the template id, the parsed amount and the date.
 * onViewCreated sets up the date picker and starts fetchTemplates, whose callback fills
 * index-aligned template and title lists and binds the spinner. The spinner's selection sets
 * selectedTemp, the shared formatter and amountStr. date holds a dbFormat string from onDateSet,
 * or today's date filled in at save time.
 */
package com.renvovia.giderimvar.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.GTemplate;
import com.renvovia.giderimvar.model.GTemplateHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentAddQuick extends FragmentBase implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

	@InjectView(R.id.buttonSave)
	Button buttonSave;
	@InjectView(R.id.txtAmount)
	EditText amountTxt;
	@InjectView(R.id.date)
	TextView startDate;
	@InjectView(R.id.templates)
	Spinner spinnerTemplates;

	/**
	 * Null until a template is selected; getAmount parses with it.
	 */
	NumberFormat formatter;
	DatePickerDialog dpd;
	ArrayList<GTemplate> templates = new ArrayList<GTemplate>();
	ArrayList<String> templateTitles = new ArrayList<String>();
	GTemplate selectedTemp;
	/**
	 * Null means no date has been picked yet.
	 */
	String date = null;
	String amountStr = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		trackPage("ADD_QUICK");
		View rootView = inflater.inflate(R.layout.fragment_add_quick,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		buttonSave.setOnClickListener(this);
		startDate.setOnClickListener(this);
		amountTxt.setOnClickListener(this);
		// prepareDatePickers replaces the date field's click listener set just above with one that
		// opens the picker.
		prepareDatePickers(null);
		fetchTemplates();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buttonSave:

			// no date picked: use today
			if (date == null) {
				Calendar now = Calendar.getInstance();
				date = dbFormat.format(new Date(now.getTimeInMillis()));
			}
			GTemplateHome home = new GTemplateHome();

			// selectedTemp is set only by the template spinner listener; without one nothing is
			// sent.
			if (selectedTemp == null) break;
			// The amount is parsed from the displayed text using the selected template's
			// formatter, and the date is sent in dbFormat.
			home.pay(getActivity(), selectedTemp.id, this.getAmount(amountTxt),
					date, new FinanceAPI.Listener() {

						@Override
						public void requestSuccess(Response response)
								throws IOException, Exception {
							// Stops if the fragment is detached, since the UI work below calls
							// getActivity.
							if (!isAdded()) return;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONObject jsonBody = new JSONObject(
												response.body().string());
										String msg = getString(R.string.success_message);
										boolean error = false;
										// An "error" key keeps the screen open and shows that
										// message; otherwise any "info" text or the success
										// message is shown and the fragment closes through
										// onBackPressed.
										if (jsonBody.has("error")) {
											msg = jsonBody.getString("error");
											error = true;
										} else if (jsonBody.has("info")) {
											msg = jsonBody.getString("info");
										}
										FinanceUtil.showMessage(getActivity(),
												msg, null);
										if (!error) {
											getActivity().onBackPressed();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}

						// Both failure callbacks are empty, so a failed request shows nothing.
						@Override
						public void requestFailure(Request request,
								Exception exception) {

						}

						@Override
						public void requestError(Exception exception) {

						}
					});
			break;
		case R.id.txtAmount:
			if (selectedTemp == null) break;
			DialogNumPadAmount dialogNumPad = new DialogNumPadAmount(
					(BaseActivity) getActivity(), amountStr,
					selectedTemp.currency.id);
			dialogNumPad.prepare(getActivity().getWindowManager()
					.getDefaultDisplay());
			dialogNumPad.init();
			dialogNumPad.show();
			dialogNumPad
					.setListener(new DialogNumPadAmount.Listener() {
						@Override
						public void onAmountChanged(String txt, String formattedAmount) {
							amountStr = txt;
							amountTxt.setText(formattedAmount);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Without a given time, the picker opens on the current date in a Turkish-locale calendar;
	 * tapping the date field shows it under the tag "date1".
	 */
	protected void prepareDatePickers(Calendar time) {
		if (time == null) {
			time = Calendar.getInstance(new Locale("tr"));
		}

		dpd = DatePickerDialog.newInstance(this, time.get(Calendar.YEAR),
				time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		dpd.setOnDateSetListener(this);

		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show(getActivity().getFragmentManager(), "date1");
			}
		});

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Starts from the current time and overrides year, month and day. The month index is
		// zero-based as Calendar uses it, so the picker's value passes straight through. The field
		// shows dateFormat while date keeps dbFormat.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		startDate.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
		date = dbFormat.format(new Date(cal.getTimeInMillis()));
	}

	/**
	 * Empty text gives 0.0, and a ParseException is printed and also gives 0.0.
	 */
	protected double getAmount(TextView amountTextView) {
		Double amount = 0.0;
		String txtAmount = amountTextView.getText().toString();
		if (!txtAmount.equals("")) {
			try {
				amount = formatter.parse(txtAmount).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return amount;
	}

	protected void fetchTemplates() {
		String tempUrl = attachUserToUrl(FinanceURLS.URL_GTEMPLATE);
		FinanceAPI request = new FinanceAPI(new FinanceAPI.Listener() {

			@Override
			public void requestFailure(Request request, Exception exception) {
				if (!isAdded()) {

				}
			}

			@Override
			public void requestSuccess(Response response) throws Exception {
				if (!isAdded()) return;

				JSONObject jsonResponse = new JSONObject(response.body()
						.string());
				// Expects response.templates; each spinner entry shows the template's subtitle.
				JSONArray jsonTemps = jsonResponse.getJSONObject("response")
						.getJSONArray("templates");
				// Both lists are cleared before refilling, so they stay index-aligned and free of
				// duplicates.
				templates.clear();
				templateTitles.clear();
				for (int i = 0; i < jsonTemps.length(); i++) {
					JSONObject jsonTemp = (JSONObject) jsonTemps.get(i);
					GTemplate temp = new GTemplate(jsonTemp);
					templates.add(temp);
					templateTitles.add(temp.subtitle);
				}

				// The adapter and selection listener are bound on the UI thread once both lists
				// are filled.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_category,
								templateTitles);
						spinnerTemplates.setAdapter(adapter);
						spinnerTemplates
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Selecting a template resets the amount to its stored
										// value, e.g. 12.5 gives amountStr "1250", rounded to the
										// nearest cent.
										selectedTemp = templates.get(position);
										// The formatter follows the selected template's currency,
										// so later parsing in getAmount uses that same format.
										formatter = getFormatter(selectedTemp.currency.code);
										amountTxt.setText(formatter
												.format(selectedTemp.amount));
										// the num pad works on the amount in cents
										amountStr = Long
												.toString(Math.round(selectedTemp.amount * 100));
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}
				});

			}

			@Override
			public void requestError(Exception exception) {
				if (!isAdded()) {

				}
			}
		}, getActivity().getApplicationContext());
		// Starts the GET request; results arrive through the listener above.
		request.get(tempUrl);
	}
}
