/*
 * Builds form-encoded requests for income, outgo, debt and credit items and their payments, and
 * hands each one to a fresh FinanceAPI, whose listener receives the outcome. Each method reads the
 * user saved as JSON under FGUser in the RenvoVia preferences and sends that user's uid and
 * uniqcode with the request. delete and repeat read the preferences themselves and quietly do
 * nothing when no user is saved. save, onoff and pay use getUser and instead pass the system error
 * text to the listener. No state is kept between calls.
 */
package com.renvovia.giderimvar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class ItemHome extends ModelHome {

	public void delete(Item item, String type, Context context,
			FinanceAPI.Listener listener) {
		// Any type other than outgo or debt, including an unknown string, goes to the income
		// endpoint.
		String url = FinanceURLS.URL_ASSET_INCOME;
		if (type.equals("outgo") || type.equals("debt"))
			url = FinanceURLS.URL_ASSET_OUTGO;
		SharedPreferences prefs = context.getSharedPreferences(
				"RenvoVia", Context.MODE_PRIVATE);
		// With no saved user, nothing is sent and the listener is never called.
		if (prefs.contains("FGUser")) {
			String savedUser = prefs.getString("FGUser", null);
			Gson gson = new Gson();

			User user = gson.fromJson(savedUser, User.class);
			FinanceAPI api = new FinanceAPI(listener, context);
			RequestBody body = new FormEncodingBuilder().add("uid", user.id)
					.add("uniqcode", user.uniqId).add("id", item.id).build();
			api.delete(url, body);
		}
	}

	/**
	 * Sends the item id, type and amount to the repeat endpoint through FinanceAPI.delete, and
	 * skips the request the same way delete does when no user is saved.
	 */
	public void repeat(Item item, double amount, String type, Context context,
			FinanceAPI.Listener listener) {
		String url = FinanceURLS.URL_REPEAT;
		SharedPreferences prefs = context.getSharedPreferences(
				"RenvoVia", Context.MODE_PRIVATE);
		if (prefs.contains("FGUser")) {
			String savedUser = prefs.getString("FGUser", null);
			Gson gson = new Gson();

			User user = gson.fromJson(savedUser, User.class);
			FinanceAPI api = new FinanceAPI(listener, context);
			// The amount goes out as Double.toString, so 1500 is sent as 1500.0.
			RequestBody body = new FormEncodingBuilder().add("uid", user.id)
					.add("uniqcode", user.uniqId).add("id", item.id)
					.add("type", type)
					.add("amount", Double.toString(amount)).build();
			api.delete(url, body);
		}
	}

	public void save(Item item, String type, Context context, FinanceAPI.Listener listener) {
		User user = getUser(context);
		if (user == null)
			listener.requestError(new Exception(context
					.getString(R.string.error_system)));
		else {

			FormEncodingBuilder form_builder = new FormEncodingBuilder();
			form_builder.add("uid", user.id);
			form_builder.add("uniqcode", user.uniqId);
			// Each optional field is added only when it is set, so the server receives just the
			// fields that are present.
			if (item.id != null)
				form_builder.add("id", item.id);
			if (item.title != null)
				form_builder.add("title", item.title);
			if (item.cycle != null)
				form_builder.add("cycle", item.cycle);
			if (item.currency != null)
				form_builder.add("currency", item.currency);
			// An amount of exactly 0 is left out, just like an unset field.
			if (item.amount != 0)
				form_builder.add("amount", Double.toString(item.amount));
			if (item.acn != null)
				form_builder.add("acn", item.acn);
			if (item.cat != null)
				form_builder.add("cid", item.cat.id);
			if (item.ltdate != null)
				form_builder.add("ltdate", item.ltdate);
			if (item.stdate != null)
				form_builder.add("stdate", item.stdate);
			// The int and boolean fields are always sent, as decimal text and as true or false.
			form_builder.add("atype", Integer.toString(item.atype));
			form_builder.add("itype", Integer.toString(item.itype));
			form_builder.add("icount", Integer.toString(item.icount));
			form_builder.add("autoapprove", Boolean.toString(item.autoapprove));
			form_builder.add("fdebt", Boolean.toString(item.fdebt));
			RequestBody body = form_builder.build();
			String url;
			// Only income and outgo are accepted here; debt or any other type reports the system
			// error and sends nothing.
			if (type.equals("income"))
				url = FinanceURLS.URL_ASSET_INCOME;
			else if (type.equals("outgo"))
				url = FinanceURLS.URL_ASSET_OUTGO;
			else {
				listener.requestError(new Exception(context
						.getString(R.string.error_system)));
				return;
			}
			FinanceAPI api = new FinanceAPI(listener, context);
			// An item that has an id is updated with PUT, and one without an id is created with
			// POST.
			if (item.id != null)
				api.put(url, body);
			else
				api.post(url, body);
		}
	}

	public void onoff(Item item, String mode, Context context, FinanceAPI.Listener listener) {
		User user = getUser(context);
		if (user == null)
			listener.requestError(new Exception(context
					.getString(R.string.error_system)));
		else {

			FormEncodingBuilder form_builder = new FormEncodingBuilder();
			form_builder.add("uid", user.id);
			form_builder.add("uniqcode", user.uniqId);
			form_builder.add("mode", mode);
			// For a debt or credit item, the linked debt or credit id overwrites item.id on the
			// caller's own object, and the caller still sees that change after the call returns.
			if ("debt".equals(item.type))
				item.id = item.debt;
			else if ("credit".equals(item.type))
				item.id = item.credit;

			if (item.id != null)
				form_builder.add("id", item.id);
			if (item.type != null)
				form_builder.add("type", item.type);
			RequestBody body = form_builder.build();
			String url = FinanceURLS.URL_PAYMENT_ONOFF;
			FinanceAPI api = new FinanceAPI(listener, context);
			api.post(url, body);
		}
	}

	public void pay(String action, Item item, Payment payment, double amount,
			Context context, FinanceAPI.Listener listener) {
		User user = getUser(context);
		if (user == null)
			listener.requestError(new Exception(context
					.getString(R.string.error_system)));
		else {
			FormEncodingBuilder form_builder = new FormEncodingBuilder();
			form_builder.add("uid", user.id);
			form_builder.add("uniqcode", user.uniqId);
			// Either action or amount is sent, never both; a non-null action drops the amount.
			if (action != null)
				form_builder.add("action", action);
			else
				form_builder.add("amount", Double.toString(amount));
			if (payment.id != null)
				form_builder.add("id", payment.id);
			RequestBody body = form_builder.build();
			// The item's type picks the endpoint, so a debt item posts to URL_PAY followed by
			// /debt.
			String url = FinanceURLS.URL_PAY + "/" + item.type;
			FinanceAPI api = new FinanceAPI(listener, context);
			api.post(url, body);
		}
	}
}
