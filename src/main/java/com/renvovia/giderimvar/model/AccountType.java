/*
 * Pairs a numeric type id with its title and, when the server includes it, a Currency.
 * AccountHome.save sends only the id.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountType {

    public int id;

    public String title;

    public Currency currency;

    public AccountType() {

    }

    public AccountType(JSONObject input) throws JSONException {
        id = input.getInt("id");
        title = input.getString("title");

        if (input.has("currency")) {
            currency = new Currency(input.getJSONObject("currency"));
        }
    }
}
