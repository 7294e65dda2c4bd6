/*
 * A note with its id; the JSON constructor throws JSONException if id or note is missing.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {
    public String id;
    public String note;

    public Note(String _id, String _note) {
        note = _note;
        id = _id;
    }

    public Note(JSONObject jsonObj) throws JSONException {
        id = jsonObj.getString("id");
        note = jsonObj.getString("note");
    }
}
