/*
 * Holds one account's settings and balance figures, filled either field by field or from a server
 * JSON object through the JSONObject constructor. AccountHome.save reads these fields back into a
 * form.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    public String id;

    public String title;

    public double limit;

    public Currency currency;

    public AccountType type;

    public double currentLimit;

    public int acdate;

    public boolean isDefault;

    public double baseChange = 0;

    public boolean exclude;

    public boolean noButtons;

    public int ccweek;

    public int sort;

    public double cashcredit;

    public Account() {

    }

    /**
     * The keys id, title, limit, currency, type, acdate and default are required, and a missing
     * one throws JSONException. The other keys are optional and keep defaults when absent: ccweek
     * and sort fall back to 1, and baseChange to 0.
     */
    public Account(JSONObject input) throws JSONException {
        id = input.getString("id");
        title = input.getString("title");
        limit = input.getDouble("limit");
        currency = new Currency(input.getJSONObject("currency"));
        type = new AccountType(input.getJSONObject("type"));

        if (input.has("currentlimit")) {
            currentLimit = input.getDouble("currentlimit");
        }

        acdate = input.getInt("acdate");

        // Any default value other than 1 leaves the account non-default.
        if (input.getInt("default") == 1) {
            isDefault = true;
        } else {
            isDefault = false;
        }

        if (input.has("basechange")) {
            baseChange = input.getDouble("basechange");
        }

        // Only the value "1" sets exclude; when the key is absent, exclude stays false.
        if (input.has("exclude") && input.getString("exclude").equals("1")) {
            exclude = true;
        }

        if (input.has("nobuttons")) {
            noButtons = input.getBoolean("nobuttons");
        }

        if (input.has("ccweek")) ccweek = input.getInt("ccweek");
        else ccweek = 1;

        if (input.has("sort")) sort = input.getInt("sort");
        else sort = 1;

        if (input.has("cashcredit")) cashcredit = input.getDouble("cashcredit");
    }
}
