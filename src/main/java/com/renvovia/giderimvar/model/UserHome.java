/*
 * Sends one group of the user's settings with PUT to the user endpoint. The request is identified
 * by the saved user's uid and uniqcode, not by userToSave's id. With no saved user, the listener
 * gets the system error text and nothing is sent.
 */
package com.renvovia.giderimvar.model;

import android.content.Context;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class UserHome extends ModelHome {
	public void save(User userToSave, Context context, FinanceAPI.Listener listener) {
		User user = getUser(context);
		if (user == null)
			listener.requestError(new Exception(context
					.getString(R.string.error_system)));
		else {
			FormEncodingBuilder form_builder = new FormEncodingBuilder();
			form_builder.add("uid", user.id);
			form_builder.add("uniqcode", user.uniqId);
			// The first field that is set picks the group: a passkey sends only passkey and
			// passcode, else an email sends the account fields, else the notification settings are
			// sent. A User with both a passkey and an email therefore sends no email.
			if (userToSave.passkey != null) {
				form_builder.add("passkey", userToSave.passkey);
				form_builder.add("passcode", userToSave.passcode ? "on" : "off");
			} else if (userToSave.email != null) {
				form_builder.add("dayofm",
						Integer.toString(userToSave.dayofm));
				form_builder.add("email", userToSave.email);
				// When password is null, no password field is added to the form.
				if (userToSave.password != null)
					form_builder.add("password", userToSave.password);
				form_builder.add("passcode", userToSave.passcode ? "on" : "off");
			} else {
				// Booleans are sent as on or off, the same strings the JSON constructor of User
				// reads back.
				form_builder.add("notifAlarm",
						userToSave.notifAlarm ? "on" : "off");
				form_builder
						.add("notifDebt", userToSave.notifDebt ? "on" : "off");
				form_builder.add("timeAlarm",
						Integer.toString(userToSave.timeAlarm));
				form_builder.add("notifAmount",
						Double.toString(userToSave.notifAmount));
				form_builder.add("notifAmountCycle",
						Integer.toString(userToSave.notifAmountCycle));
				form_builder.add("notifOutgoDay",
						Integer.toString(userToSave.notifOutgoDay));
				form_builder.add("notifOutgo",
						userToSave.notifOutgo ? "on" : "off");
			}
			RequestBody body = form_builder.build();
			String url = FinanceURLS.URL_USER;
			FinanceAPI api = new FinanceAPI(listener, context);
			api.put(url, body);
		}
	}
}
