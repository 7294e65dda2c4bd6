/*
 * Shows and saves the signed-in user's profile and notification settings in one list that switches
 * between two adapters. fetchUser loads the user from the server, stores it locally and fills the
 * list with the adapter for the selected tab. The adapters call back into the public methods here
 * to save settings, open the passcode screen, reset data or enter an amount. Both save methods
 * fill the shared settings object before sending it through UserHome. Network callbacks run off
 * the UI thread, so each one posts its UI work to runOnUiThread.
 */
package com.renvovia.giderimvar.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.activity.PassLockActivity;
import com.renvovia.giderimvar.adapter.NotificationSettingsAdapter;
import com.renvovia.giderimvar.adapter.SettingsAdapter;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.model.UserHome;
import com.renvovia.giderimvar.system.FinanceApiTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentProfile  extends FragmentBase implements View.OnClickListener {

	@InjectView(R.id.list)
	ListView list;

	@InjectView(R.id.settingsBtn)
	Button settingsBtn;

	@InjectView(R.id.notifSettingsBtn)
	Button notifSettingsBtn;

	/**
	 * Only one of the two adapters is attached to the list at a time, depending on which tab
	 * button is activated.
	 */
	SettingsAdapter settingsAdapter;
	NotificationSettingsAdapter notificationSettingsAdapter;
	ArrayList<String> days;
	ArrayList<String> debtCycle;
	/**
	 * One User instance collects the edits from both save methods. UserHome sends the notification
	 * fields only when no email is set, so a notification save clears the email first.
	 */
	User settings;

	/**
	 * Holds the raw amount text from the number pad, not the formatted text shown in the field, so
	 * reopening the pad starts from the last value.
	 */
	public String amount = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackPage("Profile");
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This reloads the general settings tab on every resume.
		fetchUser(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The settings object is created once per view, so values from an earlier save stay in it
		// for later saves.
		settings = new User();

		settingsBtn.setOnClickListener(this);
		notifSettingsBtn.setOnClickListener(this);

		// The general settings tab starts selected, which matches fetchUser(false) in onResume.
		settingsBtn.setActivated(true);

		// Holds 30 labels: a first-day label, the numbered days 2 through 29, then a last-day
		// label.
		days = new ArrayList<>();
		days.add(getString(R.string.days_first));
		// The loop stops before 30 because the last entry uses its own string.
		for(int i = 2; i < 30; i++)
			days.add(getString(R.string.days_pre) + " " + i + ". " + getString(R.string.days_post));
		days.add(getString(R.string.days_last));

		debtCycle = new ArrayList<>();
		// Holds 7 labels, one for each count from 1 to 7 days.
		for (int i = 1; i < 8; i++)
			debtCycle.add(i + " " + getString(R.string.debt_cycle_day));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.settingsBtn : 
				settingsBtn.setActivated(true);
				notifSettingsBtn.setActivated(false);
				// Each tab switch fetches the user again and rebuilds the adapter from fresh data.
				fetchUser(false);
				break;
			case R.id.notifSettingsBtn : 
				settingsBtn.setActivated(false);
				notifSettingsBtn.setActivated(true);
				fetchUser(true);
				break;
		}
	}

	protected void fetchUser(final Boolean isNotifSettingsSelected){
		String url = attachUserToUrl(FinanceURLS.URL_USER);
		// The stored user's id is added after the query that attachUserToUrl produces.
		url += "&id=" + getUser(getActivity().getApplicationContext()).id;

		new FinanceAPI(new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(com.squareup.okhttp.Response response) throws Exception {
				// The user fields are read from the "response" object in the JSON body.
				JSONObject jsonUser = new JSONObject(response.body().string()).getJSONObject("response");

				final User user = new User(jsonUser);
				// The user is saved locally before the list is rebuilt, so getUser returns the
				// fresh copy afterwards.
				saveUser(getActivity(), user);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() { 
						// The flag is captured when the request starts, so the adapter matches the
						// tab that was active at that moment.
						if(isNotifSettingsSelected) {
							notificationSettingsAdapter = new NotificationSettingsAdapter(FragmentProfile.this, user, debtCycle);
							list.setAdapter(notificationSettingsAdapter);
						}
						else {
							settingsAdapter = new SettingsAdapter(FragmentProfile.this, user, days);
							list.setAdapter(settingsAdapter);
						}
					}
				});
			}
			
			@Override
			public void requestFailure(com.squareup.okhttp.Request request, Exception cause) {
				// The fragment may have been detached while the request was running, so the error
				// toast is shown only if it is still added.
				if(isAdded())
					getActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			            }
			        });
			}
			
			@Override
			public void requestError(Exception cause) {
				if(isAdded())
					getActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			            }
			        });
			}
		}, getActivity().getApplicationContext()).get(url);
	}

	public void showPasscodeScreen() {
		Intent pass = new Intent(getActivity(), PassLockActivity.class);
		// FLAG_ACTIVITY_NO_HISTORY keeps the passcode screen out of the back stack once the user
		// leaves it.
		pass.setFlags(pass.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY );
		Bundle bundle = new Bundle();
		// The "settings" extra tells PassLockActivity that it was opened from the settings screen.
		bundle.putBoolean("settings", true);
		pass.putExtras(bundle);
		startActivity(pass);
	}

	public void reset() {
		// The URL is built before the dialog appears, but the request is sent only when the user
		// confirms.
		String url = attachUserToUrl(FinanceURLS.URL_RESET)
			+ "&andr=1";

		FinanceUtil.showCancelableMessageWithNegativeAction(getContext(), getString(R.string.reset_message), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new FinanceAPI(new FinanceAPI.Listener() {
					@Override
					public void requestSuccess(com.squareup.okhttp.Response response) throws IOException, Exception {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FinanceUtil.showMessage(getContext(), getString(R.string.reset_done), null);
								// After a successful reset, FinanceApiTask runs with an empty
								// argument array.
								FinanceApiTask taskApi = new FinanceApiTask((BaseActivity)getActivity());
								taskApi.execute(new HashMap[0]);
							}								
						});
					}
					
					@Override
					public void requestFailure(com.squareup.okhttp.Request request, Exception cause) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FinanceUtil.showMessage(getContext(), getString(R.string.error_system), null);
							}
						});
					}
					
					@Override
					public void requestError(Exception cause) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FinanceUtil.showMessage(getContext(), getString(R.string.error_system), null);
							}								
						});
					}
				}, getContext()).get(url);
			}
		}, new DialogInterface.OnClickListener() {
			// The negative action does nothing and just closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	}

	public void saveSettings(String email, String password, int dayofm, Boolean passcodeIsChecked){
		settings.email = email;
		settings.password = password;
		settings.dayofm = dayofm;
		// An empty password and the literal "****" are handled the same way: the password is set
		// to null.
		if(settings.password.equals("") || settings.password.equals("****"))
			settings.password = null;

		settings.passcode = passcodeIsChecked;
		// The passcode flag is saved locally before the server request, so the local copy changes
		// even if the save fails.
		User user = getUser(getActivity());
		user.passcode = settings.passcode;
		saveUser(getActivity(), user);

		UserHome uh = new UserHome();
		uh.save(settings, getActivity().getApplicationContext(), new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(com.squareup.okhttp.Response response) throws IOException, Exception {
				getActivity().runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	FinanceUtil.showMessage(getActivity(), getString(R.string.success_message), null);
	                } 
	            });
			}
			
			@Override
			public void requestFailure(com.squareup.okhttp.Request request, Exception cause) {
				if(getActivity() != null)
					FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			}
			
			@Override
			public void requestError(Exception cause) {
				if(getActivity() != null)
					FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			}
		});
	}

	public void showKeyboard(final EditText notifAmount){
		// The number pad starts from the last raw amount and uses the "TRY" currency.
		final DialogNumPadAmount dialogNumPad = new DialogNumPadAmount(((BaseActivity)getActivity()), amount, "TRY");
		dialogNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
		dialogNumPad.init();
		dialogNumPad.show();
		// The listener is attached after show(), so it receives only changes made after the dialog
		// opens.
		dialogNumPad.setListener(new DialogNumPadAmount.Listener() {
			@Override
			public void onAmountChanged(final String amountTxt, String formattedAmount){
				amount = amountTxt;
				// The field shows the formatted text while amount keeps the raw text for the next
				// time the pad opens.
				notifAmount.setText(formattedAmount);
			}
		});
	}

	public void saveNotificationSettings(String notifAmount, Boolean notifOutgoIsChecked,
										 Boolean notifDebtIsChecked, int notifAmountCycle,
										 int timeAlarm, int notifOutgoDay) {
		try {
			// The displayed amount is parsed with the same "TRY" formatter. If parsing fails,
			// notifAmount keeps its previous value and the save still goes ahead.
			settings.notifAmount = getFormatter("TRY").parse(notifAmount).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		settings.notifOutgo = notifOutgoIsChecked;
		settings.notifDebt = notifDebtIsChecked;
		settings.notifAmountCycle = notifAmountCycle;
		settings.timeAlarm = timeAlarm;
		settings.notifOutgoDay = notifOutgoDay;
		// The email is cleared so that an email left over from an earlier saveSettings call is not
		// sent with the notification fields.
		settings.email = null;

		UserHome uh = new UserHome();
		uh.save(settings, getActivity().getApplicationContext(), new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(com.squareup.okhttp.Response response) throws IOException, Exception {
				// If the fragment is detached, it returns early because getActivity would no
				// longer give a usable activity.
				if (!isAdded()) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FinanceUtil.showMessage(getActivity(), getString(R.string.success_message), null);
					}
				});
			}

			@Override
			public void requestFailure(com.squareup.okhttp.Request request, Exception cause) {
				if (isAdded())
					FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			}

			@Override
			public void requestError(Exception cause) {
				if (isAdded())
					FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
			}
		});
	}


}
