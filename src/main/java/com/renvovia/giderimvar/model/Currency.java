/*
 * Identifies a currency by id, code and full name. The JSON constructor derives code by
 * upper-casing id, so id "eur" gives code "EUR". It takes the full name from title, or from name
 * when title is missing.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Currency {

    public String id;

    public String code;

    public String fullName;

    public Currency() {

    }

    public Currency(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public Currency(String id, String code, String fullName) {
        this.id = id;
        this.code = code;
        this.fullName = fullName;
    }

    public Currency(JSONObject input) throws JSONException {
        id = input.getString("id");
        code = id.toUpperCase();

        if (input.has("title")) {
            fullName = input.getString("title");
        } else {
            fullName = input.getString("name");
        }
    }
}
