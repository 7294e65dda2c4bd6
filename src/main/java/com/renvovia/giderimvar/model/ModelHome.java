package com.renvovia.giderimvar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ModelHome {
	/**
	 * Returns the user stored as JSON under FGUser in RenvoVia preferences, or null when none
	 * is saved.
	 */
	protected User getUser(Context context) {
		User user = null;
		SharedPreferences prefs = context.getSharedPreferences(
				"RenvoVia", Context.MODE_PRIVATE);
		if (prefs.contains("FGUser")) {
			String savedUser = prefs.getString("FGUser", null);
			Gson gson = new Gson();
			user = gson.fromJson(savedUser, User.class);
		}
		return user;
	}
}
