/*
 * Describes a template with a title, type, currency, amount, category and account, parsed from
 * server JSON and sent back by GTemplateHome.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GTemplate {
    public String uid;
    public String title;
    public String subtitle;
    public int type;
    public String typeStr;
    public Currency currency;
    public String id;
    public double amount;
    public Category cid;
    public Account account;

    public GTemplate() {

    }

    public GTemplate(JSONObject input) throws JSONException {
        uid = input.getString("uid");
        title = input.getString("title");
        subtitle = input.getString("subtitle");
        type = input.getInt("type");
        // Only type 2 is labelled Gider; every other value, including 0 or 1, becomes Gelir.
        if (type == 2) {
            typeStr = "Gider";
        }
        else {
            typeStr = "Gelir";
        }
        currency = new Currency(input.getJSONObject("currency"));
        id = input.getString("id");
        cid = new Category(input.getJSONObject("cid"));
        // The account is built field by field from the nested acn object, so only its id and title
        // are set and the other Account fields keep their defaults.
        account = new Account();
        JSONObject acn = input.getJSONObject("acn");
        account.id = acn.getString("id");
        account.title = acn.getString("title");
        if (input.has("amount")) amount = input.getDouble("amount");
    }
}
