/*
 * Account and notification settings for a user. The JSON constructor reads the server's user
 * object, and password, token, notifNews, notifEmail and notifRemember are not read from it.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id;
	public String email;
	public String password;
	public String token;
	public String uniqId;
	public boolean notifAlarm;
	public boolean notifDebt;
	public int timeAlarm;
	public double notifAmount;
	public int notifAmountCycle;
	public int notifOutgoDay;
	public boolean notifOutgo;
	public boolean notifNews;
	public boolean notifEmail;
	public boolean notifRemember;
	public boolean passcode;
	public String passkey;
	public int dayofm;

	public User() {

	}

	public User(JSONObject jObj) throws JSONException {
		email = jObj.getString("email");
		id = jObj.getString("id");
		uniqId = jObj.getString("uniqcode");
		// Each on/off flag is true for any string except off, so both on and an empty string give
		// true.
		notifAlarm = !jObj.getString("notifAlarm").equals("off");
		notifDebt = !jObj.getString("notifDebt").equals("off");
		timeAlarm = jObj.getInt("timeAlarm");
		notifAmount = jObj.getDouble("notifAmount");
		notifAmountCycle = jObj.getInt("notifAmountCycle");
		notifOutgoDay = jObj.getInt("notifOutgoDay");
		notifOutgo = !jObj.getString("notifOutgo").equals("off");
		passcode = !jObj.getString("passcode").equals("off");
		// passkey and dayofm are optional; every other key read above throws JSONException when it
		// is absent.
		if (jObj.has("passkey"))
			passkey = jObj.getString("passkey");
		if (jObj.has("dayofm"))
			dayofm = jObj.getInt("dayofm");
	}

}
