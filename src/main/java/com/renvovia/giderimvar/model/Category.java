/*
 * Describes a category with its display color and symbol, optional total and percentage figures,
 * and a list of Items. CategoryHome sends its id, name, type, color and symbol to the server.
 */
package com.renvovia.giderimvar.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    public String id;
    // category default
    public boolean isDefault;
    // category name
    public String name;
    // category color
    public String color;
    // category symbol
    public String symbol;
    // category type
    public String type;

    // total
    public double total;

    public double percentage;

    public String typeId;

    public String typeTitle;

    public ArrayList<Item> items;

    public Category() {

    }


    /**
     * Kategori bilgilerini Json objesinden okur
     *
     * @param input
     * @throws JSONException
     */
    public Category(JSONObject input) throws JSONException {
        // Accepts either id or cid for the identifier and either name or title for the name. This
        // lets it parse differently shaped objects, such as the cid object nested inside Item and
        // GTemplate JSON.
        if (input.has("id")) {
            id = input.getString("id");
        } else if (input.has("cid")) {
            id = input.getString("cid");
        }

        if (input.has("name")) {
            name = input.getString("name");
        } else if (input.has("title")) {
            name = input.getString("title");
        }

        // color and symbol are required, and a missing key throws JSONException.
        color = input.getString("color");
        symbol = input.getString("symbol");

        if (input.has("default")) {
            isDefault = input.getInt("default") == 1 ? true : false;
        }

        if (input.has("total")) {
            total = input.getDouble("total");
        }

        if (input.has("type")) {
            type = input.getString("type");
        }

        if (input.has("percentage")) {
            percentage = input.getDouble("percentage");
        }


    }
}
