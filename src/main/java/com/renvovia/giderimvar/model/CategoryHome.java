/*
 * Sends category create, update and delete requests to the category endpoint through FinanceAPI,
 * with the user's id and uniqcode first in each form. Outcomes reach the caller only through the
 * listener passed in.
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

public class CategoryHome extends ModelHome {

    public CategoryHome() {

    }

    /**
     * Reads the user directly from the FGUser shared preference. When that entry is absent, no
     * request is made and the listener is never called.
     */
    public void delete(Category category, Context context, FinanceAPI.Listener listener) {
        String url = FinanceURLS.URL_CATEGORY;

        SharedPreferences _preferences = context.getSharedPreferences("RenvoVia", Context.MODE_PRIVATE);

        if (_preferences.contains("FGUser")) {
            String jsonUser = _preferences.getString("FGUser", null);
            Gson gson = new Gson();
            User user = gson.fromJson(jsonUser, User.class);

            FinanceAPI api = new FinanceAPI(listener, context);
            RequestBody postBody = new FormEncodingBuilder()
                    .add("uid", user.id)
                    .add("uniqcode", user.uniqId)
                    .add("id", category.id)
                    .build();

            api.delete(url, postBody);
        }
    }

    /**
     * id, name, type, color and symbol are each added only when non-null, and the name goes out
     * under the key title. A category with an id is updated with PUT; otherwise it is created with
     * POST.
     */
    public void save(Category category, Context context, FinanceAPI.Listener listener) {

        User user = getUser(context);

        // A missing user is reported as an error built from the system error string, and no
        // request is sent.
        if (user == null) {
            listener.requestError(new Exception(context.getString(R.string.error_system)));

            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();

        form.add("uid", user.id);
        form.add("uniqcode", user.uniqId);

        if (category.id != null) {
            form.add("id", category.id);
        }

        if (category.name != null) {
            form.add("title", category.name);
        }

        if (category.type != null) {
            form.add("type", category.type);
        }

        if (category.color != null) {
            form.add("color", category.color);
        }

        if (category.symbol != null) {
            form.add("symbol", category.symbol);
        }

        RequestBody postBody = form.build();
        String url = FinanceURLS.URL_CATEGORY;

        FinanceAPI api = new FinanceAPI(listener, context);

        if (category.id != null) {
            api.put(url, postBody);
        } else {
            api.post(url, postBody);
        }

    }

}
