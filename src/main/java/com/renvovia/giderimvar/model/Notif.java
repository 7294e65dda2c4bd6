package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Notif {
    public String comment;
    public String date;
    public int ntype;
    public Item item;

    /**
     * comment, date and ntype are required. item is optional and sent with payment reminders.
     */
    public Notif(JSONObject input) throws JSONException {
        comment = input.getString("comment");
        date = input.getString("date");
        ntype = input.getInt("ntype");

        if (input.has("item") && !input.isNull("item")) {
            item = new Item(input.getJSONObject("item"));
        }
    }
}
