/*
 * Pairs a cycle id with its title, built either directly or from a JSON object whose id and title
 * keys are both required.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCycle {

    public String id;
    public String title;

    public ItemCycle(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public ItemCycle(JSONObject object) throws JSONException {
        this.id = object.getString("id");
        this.title = object.getString("title");
    }
}
