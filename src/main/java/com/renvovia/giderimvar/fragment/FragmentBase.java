/*
 * Shared base for the app's fragments. It swaps fragments into content_frame, looks up entries in
 * a four-entry currency list, and stores the signed-in User as Gson JSON in private
 * SharedPreferences. It also appends that user's id and code to request URLs and reports screens
 * and events to Google Analytics. onCreate fills both the currency list and the tracker, so
 * currency lookups, saveUser and trackPage depend on it having run. The inherited onClick routes
 * the quick, income and outgo add buttons.
 */
package com.renvovia.giderimvar.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvovia.giderimvar.RenvoVia;
import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.activity.LoginActivity;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.MonthQuery;
import com.renvovia.giderimvar.model.User;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import roboguice.fragment.RoboFragment;

public class FragmentBase extends RoboFragment implements View.OnClickListener {
	public static final String PREFS_NAME = "RenvoVia";
	public static final String PREFS_USER = "FGUser";

	/**
	 * These flags are public static, so a single value is shared by every fragment instance in the
	 * process.
	 */
	public static boolean RESET_HOME_TIME_QUERY = false;
	public static boolean RESET_OUTGO_TIME_QUERY = false;
	public static boolean RESET_INCOME_TIME_QUERY = false;

	public NumberFormat formatterTRY = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
	public NumberFormat formatterUSD = NumberFormat.getCurrencyInstance(new Locale("us", "US"));
	public NumberFormat formatterEUR = NumberFormat.getCurrencyInstance(new Locale("de", "DE"));

	public void setFragmentTitle(String title) {
		((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
	}

	/**
	 * Adds the transaction to the back stack, so Back restores the previous fragment; the same
	 * enter and exit animations are used for both push and pop.
	 */
	public void switchFragment(FragmentBase fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.enter_animation, R.anim.exit_animation);
		ft.addToBackStack(null).replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * Replaces the fragment without animation or a back-stack entry, so Back does not return to
	 * the fragment being replaced.
	 */
	public void switchFragmentNoBackStack(FragmentBase fragment) {
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	public NumberFormat getFormatter(String currency) {
		return FinanceUtil.getFormatter(currency);
	}

	/**
	 * Linear search comparing each Currency's code with equals. Example: a code matching the
	 * fourth entry gives 3, while an unknown code gives 0, the same index as the first entry.
	 */
	public int getCurrencyIndex(String currency) {
		for (int i = 0; i < currenciesDefault.size(); i++) {
			if (currenciesDefault.get(i).code.equals(currency)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Uses the same code comparison as getCurrencyIndex, but returns null instead of falling back
	 * to the first entry.
	 */
	public Currency getCurrencyById(String id) {
		for (int i = 0; i < currenciesDefault.size(); i++) {
			if (currenciesDefault.get(i).code.equals(id)) {
				return currenciesDefault.get(i);
			}
		}
		return null;
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("EE, dd MMMM yyyy", new Locale("tr"));
	SimpleDateFormat dbFormat = new SimpleDateFormat("dd-MM-yyyy");

	ArrayList<Currency> currenciesDefault = new ArrayList<Currency>();
	ArrayList<String> currenciesDefaultTitles = new ArrayList<String>();

	ProgressDialog loadingDialog;
	protected MonthQuery selectedMonth;

	public void saveUser(Context context, User user) {
		// Reads preferences through getActivity(), so the fragment must be attached. commit writes
		// synchronously before the analytics event is sent.
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String jsonUser = gson.toJson(user);
		editor.putString(PREFS_USER, jsonUser);
		editor.commit();
		tracker.send(new HitBuilders.EventBuilder().setCategory("USER").setAction("SAVE").setLabel(user.email).build());
	}

	/**
	 * Returns null when no user has been saved; otherwise Gson rebuilds the User from the stored
	 * JSON.
	 */
	public User getUser(Context context) {
		User user = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings.contains(PREFS_USER)) {
			String jsonUser = settings.getString(PREFS_USER, null);
			Gson gson = new Gson();
			user = gson.fromJson(jsonUser, User.class);
		}
		return user;
	}

	/**
	 * With no saved user this opens LoginActivity and returns null. Otherwise it appends a query
	 * string that starts with "?". Example: url "X", user id 5 and uniqId "k" give
	 * "X?uid=5&uniqcode=k", so the url passed in must not already have a query.
	 */
	public String attachUserToUrl(final String url) {
		User user = getUser(getActivity().getApplicationContext());
		final String attachedUrl;
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			attachedUrl = null;
		} else {
			attachedUrl = url + "?uid=" + user.id + "&uniqcode=" + user.uniqId;
		}
		return attachedUrl;
	}

	protected void trackPage(String name) {
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAddQuick: {
			switchFragment(new FragmentAddQuick());
		}
			break;
		case R.id.buttonAddIncome: {
			Intent intent = new Intent(getActivity(), AddIncomeActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps the add activity off the back stack once the user
			// leaves it.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
			break;
		case R.id.buttonAddOutgo: {
			Intent intent = new Intent(getActivity(), AddOutgoActivity.class);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Measures each adapter row with unspecified size and sums the heights plus one divider
	 * between each pair of rows. Example: 3 rows of 100 px with a 2 px divider give 304. It
	 * returns false, without changing anything, when there is no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int numberOfItems = listAdapter.getCount();
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}

			int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
			return true;
		}
		return false;
	}

	RenvoVia renvoVia;
	public Tracker tracker;// GA

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Application must be a RenvoVia for this cast to succeed; the tracker it returns is
		// used by trackPage and saveUser.
		renvoVia = (RenvoVia) getActivity().getApplication();
		tracker = renvoVia.getTracker(RenvoVia.TrackerName.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);

		// The insertion order try, usd, eur, gbp fixes the indices that getCurrencyIndex returns.
		currenciesDefault.add(new Currency("try", "TRY", getString(R.string.currency_try_title)));
		currenciesDefault.add(new Currency("usd", "USD", getString(R.string.currency_usd_title)));
		currenciesDefault.add(new Currency("eur", "EUR", getString(R.string.currency_eur_title)));
		currenciesDefault.add(new Currency("gbp", "GBP", getString(R.string.currency_gbp_title)));

		for (int i = 0; i < currenciesDefault.size(); i++) {
			currenciesDefaultTitles.add(currenciesDefault.get(i).code);
		}
	}
}
