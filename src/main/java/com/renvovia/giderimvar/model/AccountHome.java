/*
 * Sends account create, update and delete requests to the finance server as form-encoded bodies
 * through FinanceAPI, along with payments and transfers between accounts. Every form starts with
 * the user's id and uniqcode. delete reads the user straight from the RenvoVia shared preferences
 * under FGUser. The other methods use the inherited getUser and report a system error to the
 * listener when it returns null. Results reach the caller only through the FinanceAPI.Listener
 * passed in.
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

public class AccountHome extends ModelHome {

    public AccountHome() {

    }

    /**
     * When no FGUser entry is stored, this sends nothing and makes no listener callback, so
     * callers must not wait on a response in that case.
     */
    public void delete(Account account, Context context, FinanceAPI.Listener listener) {
        String url = FinanceURLS.URL_ACCOUNT;

        SharedPreferences _preferences = context.getSharedPreferences("RenvoVia", Context.MODE_PRIVATE);

        if (_preferences.contains("FGUser")) {
            String jsonUser = _preferences.getString("FGUser", null);
            Gson gson = new Gson();
            // The stored entry is the Gson JSON form of a User and is parsed again on each call.
            User user = gson.fromJson(jsonUser, User.class);

            FinanceAPI api = new FinanceAPI(listener, context);
            RequestBody postBody = new FormEncodingBuilder()
                    .add("uid", user.id)
                    .add("uniqcode", user.uniqId)
                    .add("id", account.id)
                    .build();

            api.delete(url, postBody);
        }
    }

    /**
     * An account with an id is updated with PUT, and one without an id is created with POST. id,
     * title and type are sent only when non-null, while acdate, sort, exclude, cashcredit,
     * currency and default are always sent. For that reason account.currency must be set.
     */
    public void save(Account account, Context context, FinanceAPI.Listener listener) {

        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        if (account.id != null) {
            form.add("id", account.id);
        }

        if (account.title != null) {
            form.add("title", account.title);
        }

        if (account.type != null) {
            form.add("type", Integer.toString(account.type.id));
        }

        form.add("acdate", Integer.toString(account.acdate));

        form.add("sort", Integer.toString(account.sort));

        // Booleans travel as "1" or "0", matching the flags Account reads back from JSON.
        String exclude = "0";
        if (account.exclude) {
            exclude = "1";
        }

        form.add("exclude", exclude);

        form.add("cashcredit", Double.toString(account.cashcredit));

        form.add("currency", account.currency.id);

        String def = "0";
        if (account.isDefault) {
            def = "1";
        }
        form.add("default", def);

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_ACCOUNT;

        FinanceAPI api = new FinanceAPI(listener, context);

        if (account.id != null) {
            api.put(url, postBody);
        } else {
            api.post(url, postBody);
        }

    }

    /**
     * Posts to the transfer endpoint with a single account number. A null acn or a zero amount
     * leaves that field out of the form.
     */
    public void pay(Context context, String acn, double amount, FinanceAPI.Listener listener) {
        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        if (acn != null) {
            form.add("acn", acn);
        }

        if (amount != 0) {
            form.add("amount", Double.toString(amount));
        }

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_TRANSFER;

        FinanceAPI api = new FinanceAPI(listener, context);
        api.post(url, postBody);
    }

    /**
     * Builds a transfer between acn1 and acn2 on the same endpoint as pay. Each optional argument
     * is added only when it is non-null, true or non-zero, and tdate is sent twice, as both tdate
     * and date. For example, amount 50, exchange 0 and repeat false send amount=50.0 with no
     * exchange or repeat field.
     */
    public void transfer(Context context, String acn1, String acn2, double amount, double exchange, boolean repeat, String cycle, String tdate, String atype, FinanceAPI.Listener listener) {
        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        if (acn1 != null) {
            form.add("acn1", acn1);
        }

        if (acn2 != null) {
            form.add("acn2", acn2);
        }

        if (repeat) {
            form.add("repeat", "true");
        }

        if (tdate != null) {
            form.add("tdate", tdate);
            form.add("date", tdate);
        }

        if (cycle != null) {
            form.add("cycle", cycle);
        }

        if (amount != 0) {
            form.add("amount", Double.toString(amount));
        }

        if (exchange != 0) {
            form.add("exchange", Double.toString(exchange));
        }

        if (atype != null) {
            form.add("atype", atype);
        }

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_TRANSFER;

        FinanceAPI api = new FinanceAPI(listener, context);
        api.post(url, postBody);
    }

    /**
     * Deletes a transfer by id with a DELETE on the transfer endpoint, adding id as given.
     */
    public void transferDelete(Context context, String id, FinanceAPI.Listener listener) {
        User user = getUser(context);

        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        form.add("id", id);

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_TRANSFER;

        FinanceAPI api = new FinanceAPI(listener, context);
        api.delete(url, postBody);
    }
}
