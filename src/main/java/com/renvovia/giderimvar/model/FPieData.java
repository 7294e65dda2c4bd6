/*
 * Holds one chart entry's percentage and value parsed from JSON, with title taken from the cid
 * key. All three keys are required.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FPieData {

    public double perc;

    public double value;

    public String title;

    public FPieData(JSONObject input) throws JSONException {
        perc = input.getDouble("perc");
        value = input.getDouble("value");
        title = input.getString("cid");
    }
}
