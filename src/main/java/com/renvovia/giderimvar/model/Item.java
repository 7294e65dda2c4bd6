/*
 * Holds one entry's amount, cycle, currency, account, category, and instalment and payment
 * details, parsed from server JSON. The constructor requires id, amount, title, ftitle, cycle,
 * currency and idate, and fills the rest only when present. isRepeat then reads the parsed cycle
 * id.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {

    /**
     * Preference file and key names that match the ones the Home classes read to load the user.
     */
    public static final String PREFS_NAME = "RenvoVia";
    public static final String PREFS_USER = "FGUser";


    public double amount;

    public String id;
    public String title;
    public String ftitle;
    public String cycle;
    public String cycleTitle;
    public String idate;
    public String stdate;
    public String currency;
    public String acn;
    public String subtitle;
    public String type;
    public Category cat;
    public String month;
    public String userId;

    /**
     * Possible values for itype and atype. The constructor copies the ints as received, without
     * checking them against these constants.
     */
    public static final int ITYPE_WITH_INSTALMENT = 1;
    public static final int ITYPE_WITHOUT_INSTALMENT = 2;

    public static final int ATYPE_TOTAL = 1;
    public static final int ATYPE_SINGLE = 2;

    public boolean paid;

    public boolean fdebt;
    public boolean autoapprove;

    public int icount;
    public int itype;
    public int atype;
    public String ltdate;
    public int pcount;
    public double percentage;

    public String my;
    public String amountTRY;

    public String credit;
    public String debt;

    public int dayofm;

    public Item() {

    }

    public Item(JSONObject input) throws JSONException {
        id = input.getString("id");
        amount = input.getDouble("amount");
        title = input.getString("title");
        ftitle = input.getString("ftitle");
        // cycle and currency are nested objects; only their ids, plus the cycle's name, are kept.
        cycle = input.getJSONObject("cycle").getString("id");
        cycleTitle = input.getJSONObject("cycle").getString("name");
        currency = input.getJSONObject("currency").getString("id");
        idate = input.getString("idate");

        if (input.has("acn")) {
            acn = input.getJSONObject("acn").getString("id");
        }


        currency = input.getJSONObject("currency").getString("id");

        if (input.has("my")) my = input.getString("my");

        if (input.has("percentage")) {
            percentage = input.getDouble("percentage");
        }

        // When stdate is missing it falls back to idate, which is required, so stdate is always
        // assigned after parsing.
        if (input.has("stdate")) stdate = input.getString("stdate");
        else stdate = idate;

        if(input.has("ltdate")) ltdate = input.getString("ltdate");

        if(input.has("pcount")) pcount = input.getInt("pcount");

        if (input.has("subtitle")) {
            subtitle = input.getString("subtitle");
        }

        if (input.has("type")) {
            type = input.getString("type");
        }

        if (input.has("icount")) {
            icount = input.getInt("icount");
        }

        if (input.has("itype")) {
            itype = input.getInt("itype");
        }

        if (input.has("atype")) {
            atype = input.getInt("atype");
        }

        // optBoolean returns false for a missing or non-boolean value, so paid is set only when it
        // is true.
        if (input.has("paid")  && input.optBoolean("paid")) {
            paid = input.getBoolean("paid");
        }

        if (input.has("cid")) {
            cat = new Category(input.getJSONObject("cid"));
        }

        // fdebt and autoapprove compare the string form with "true", so any other value leaves
        // them false.
        if (input.has("fdebt")) {
            fdebt = input.getString("fdebt").equals("true");
        }

        if (input.has("autoapprove")) {
            autoapprove = input.getString("autoapprove").equals("true");
        }
    }

    /**
     * Every cycle id except "dynamic" counts as repeating. cycle must have been set first, because
     * the no-argument constructor leaves it null.
     */
    public boolean isRepeat() {
        return !cycle.equals("dynamic");
    }
}
