/*
 * One payment parsed from JSON; the constructor throws JSONException if id, title, amount,
 * currency, date or paid is missing, and it leaves type null.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	public String id;
	public String title;
	public double amount;
	public Currency currency;
	public String date;
	public boolean paid;
	public String type;

	public Payment(JSONObject jPay) throws JSONException {
		id = jPay.getString("id");
		title = jPay.getString("title");
		amount = jPay.getDouble("amount");
		currency = new Currency(jPay.getJSONObject("currency"));
		date = jPay.getString("date");
		paid = jPay.getBoolean("paid");
	}
}
