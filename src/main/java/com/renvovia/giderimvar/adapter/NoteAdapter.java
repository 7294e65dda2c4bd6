/*
 * Binds a list of notes that the caller supplies to list rows and deletes notes through NoteHome.
 * getView inflates a row or reuses one, fills in its text and binds the delete button to the note
 * now at that position. A confirmed tap calls deleteNote, whose listener removes the note from the
 * same list object the adapter was given and redraws the list. Every dialog is shown on the
 * context's UI thread, through runOnUiThread wherever the call comes from a request listener.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.model.Note;
import com.renvovia.giderimvar.model.NoteHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Notes of a payment item. Each row shows the note text and a delete button that asks for
 * confirmation before deleting the note on the server.
 */
public class NoteAdapter extends BaseAdapter {

    BaseActivity context;
    LayoutInflater inflater;
    /**
     * This is the caller's own list, not a copy, so deletions made here are visible to the caller;
     * any other change to it needs a notifyDataSetChanged call.
     */
    ArrayList<Note> myList;

    public NoteAdapter(BaseActivity context, ArrayList<Note> myList) {
        this.myList = myList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Note getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a note is removed and identify a row
        // only until the next change.
        return position;
    }

    /**
     * Kept as the row's tag so a reused row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView textNote;
        ImageButton buttonDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_note, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textNote = (TextView) convertView.findViewById(R.id.textNote);
            mViewHolder.buttonDelete = (ImageButton) convertView.findViewById(R.id.buttonDeleteNote);
            convertView.setTag(mViewHolder);
        } else {
            // A reused row must have been inflated by this adapter, because its tag is cast to
            // ViewHolder.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final Note note = getItem(position);

        mViewHolder.textNote.setText(note.note);

        // The listener is replaced on every bind, so a recycled row deletes the note it shows now,
        // not the one it showed before.
        mViewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so only the yes or no button closes it; the no button has a null
                // listener and just dismisses.
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.delete_message))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteNote(note);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.no), null)
                        .show();
            }
        });

        return convertView;
    }

    /**
     * An "error" body keeps the row; any other answer removes it and shows "info" when present.
     */
    private void deleteNote(final Note note) {
        new NoteHome().delete(note, context, new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // The body must be a JSON object; if it is not, the exception leaves
                // requestSuccess before the row is removed or any message is shown.
                JSONObject jsonBody = new JSONObject(response.body().string());
                final boolean deleted = !jsonBody.has("error");
                // Examples: {"info":"x"} gives deleted with message "x"; {} gives deleted with the
                // success_delete text; {"error":"y"} keeps the row and shows "y".
                final String message = deleted ? jsonBody.optString("info", context.getString(R.string.success_delete)) : jsonBody.getString("error");

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            // List.remove(Object) drops the first element equal to note.
                            myList.remove(note);
                            notifyDataSetChanged();
                        }
                        showMessage(message);
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                // Both failure kinds show the same error_system text and leave the row in place.
                showError();
            }

            @Override
            public void requestError(Exception e) {
                showError();
            }
        });
    }

    private void showError() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(context.getString(R.string.error_system));
            }
        });
    }

    /**
     * Must run on the UI thread; both callers here reach it inside runOnUiThread.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .show();
    }
}
