/*
 * Creates, updates, deletes and pays templates on the template endpoint through FinanceAPI, with
 * each form starting with the user's id and uniqcode. save and pay use the inherited getUser and
 * report a system error when it returns null. delete reads the FGUser preference itself and sends
 * nothing when that entry is absent.
 */
package com.renvovia.giderimvar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class GTemplateHome extends ModelHome {

    public GTemplateHome() {

    }

    /**
     * currency, account and cid must be set, because their ids are always read. type and amount
     * are always sent, while title and id are sent only when present. An existing id selects PUT;
     * otherwise POST is used.
     */
    public void save(GTemplate gtemp, Context context, FinanceAPI.Listener listener) {

        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        if (gtemp.id != null) {
            form.add("id", gtemp.id);
        }

        if (gtemp.title != null) {
            form.add("title", gtemp.title);
        }

        form.add("type", Integer.toString(gtemp.type));
        form.add("amount", Double.toString(gtemp.amount));

        form.add("currency", gtemp.currency.id);
        form.add("acn", gtemp.account.id);
        form.add("cid", gtemp.cid.id);

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_GTEMPLATE;

        FinanceAPI api = new FinanceAPI(listener, context);

        if (gtemp.id != null) {
            api.put(url, postBody);
        } else {
            api.post(url, postBody);
        }

    }

    /**
     * Posts to the template URL with /payment appended. date, id and amount are always sent, so a
     * zero amount goes out as 0.0.
     */
    public void pay(Context context, String tempId, double amount, String date, FinanceAPI.Listener listener) {
        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        form.add("date", date);
        form.add("id", tempId);

        form.add("amount", Double.toString(amount));

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_GTEMPLATE + "/payment";

        FinanceAPI api = new FinanceAPI(listener, context);
        api.post(url, postBody);
    }

    /**
     * Does nothing when no FGUser entry exists. Otherwise it parses the stored Gson JSON into a
     * User and sends a DELETE with the template id.
     */
    public void delete(GTemplate gtemp, Context context, FinanceAPI.Listener listener) {
        String url = FinanceURLS.URL_GTEMPLATE;

        SharedPreferences _preferences = context.getSharedPreferences("RenvoVia", Context.MODE_PRIVATE);

        if (_preferences.contains("FGUser")) {
            String jsonUser = _preferences.getString("FGUser", null);
            Gson gson = new Gson();
            User user = gson.fromJson(jsonUser, User.class);

            FinanceAPI api = new FinanceAPI(listener, context);
            RequestBody postBody = new FormEncodingBuilder()
                    .add("uid", user.id)
                    .add("uniqcode", user.uniqId)
                    .add("id", gtemp.id)
                    .build();

            api.delete(url, postBody);
        }
    }
}
