/*
 * Sends note changes to the note endpoint through FinanceAPI, using the saved user's uid and
 * uniqcode. With no saved user, the listener gets the system error text and nothing is sent.
 */
package com.renvovia.giderimvar.model;

import android.content.Context;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class NoteHome extends ModelHome {
    /**
     * Always POSTs both id and note, whether or not the note already exists, and the listener
     * receives the result.
     */
    public void save(Note itemToSave, Context context, FinanceAPI.Listener listener) {
        User user = getUser(context);
        if (user == null)
            listener.requestError(new Exception(context.getString(R.string.error_system)));
        else {
            FormEncodingBuilder form_builder = new FormEncodingBuilder();
            form_builder.add("uid", user.id);
            form_builder.add("uniqcode", user.uniqId);
            form_builder.add("id", itemToSave.id);
            form_builder.add("note", itemToSave.note);
            RequestBody body = form_builder.build();
            String url = FinanceURLS.URL_NOTE;
            FinanceAPI api = new FinanceAPI(listener, context);
            api.post(url, body);
        }
    }

    /**
     * Deletes by id alone on the same endpoint that save uses, through FinanceAPI.delete.
     */
    public void delete(Note itemToDelete, Context context, FinanceAPI.Listener listener) {
        User user = getUser(context);
        if (user == null)
            listener.requestError(new Exception(context.getString(R.string.error_system)));
        else {
            FormEncodingBuilder form_builder = new FormEncodingBuilder();
            form_builder.add("uid", user.id);
            form_builder.add("uniqcode", user.uniqId);
            form_builder.add("id", itemToDelete.id);
            RequestBody body = form_builder.build();
            String url = FinanceURLS.URL_NOTE;
            FinanceAPI api = new FinanceAPI(listener, context);
            api.delete(url, body);
        }
    }
}
