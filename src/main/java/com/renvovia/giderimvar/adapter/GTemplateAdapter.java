/*
 * Shows a list of saved templates as rows, each with a popup menu to delete or edit the template.
 * getView reuses a row through its ViewHolder or inflates a new one, then fills in the title, type
 * and category and attaches one click listener to two views. Delete asks for confirmation and
 * calls GTemplateHome.delete. The callback removes the template from the shared list only when the
 * JSON reply has "info", then refreshes the rows on the UI thread if the fragment is still added.
 * Edit puts the template's fields into a Bundle and puts FragmentAddGTemplate in place of the list
 * on the back stack.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.FragmentAddGTemplate;
import com.renvovia.giderimvar.fragment.FragmentGTemplate;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.model.GTemplate;
import com.renvovia.giderimvar.model.GTemplateHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class GTemplateAdapter extends BaseAdapter {
    /**
     * This is the list the caller passed in, kept as is. The delete callback removes items from
     * it, which changes both getCount and the caller's own list.
     */
    ArrayList<GTemplate> myList;
    FragmentGTemplate fragmentTemplate;
    /**
     * Application context, used for inflating rows and reading strings and colours. Dialogs and
     * popups use parent.getContext() instead.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * The raw ArrayList is assigned without a check, so it must hold only GTemplate objects or
     * getItem will fail when it casts.
     */
    public GTemplateAdapter(FragmentGTemplate fragment, ArrayList templates) {
        myList=templates;
        fragmentTemplate=fragment;
        // The fragment must be attached when the adapter is built, because getActivity() is called
        // here.
        context=fragment.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public GTemplate getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. That is acceptable because BaseAdapter does not claim stable ids
        // by default.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder mViewHolder;
        if(convertView==null){
            // Inflated without a parent, so the row does not take layout params from the list.
            convertView = inflater.inflate(R.layout.listview_template, null);
            mViewHolder = new ViewHolder();
            mViewHolder.textTitle = (TextView)convertView.findViewById(R.id.textTitle);
            mViewHolder.textType = (TextView)convertView.findViewById(R.id.textType);
            mViewHolder.textCategory = (TextView)convertView.findViewById(R.id.textCategory);
            mViewHolder.buttonPopup =(LinearLayout)convertView.findViewById(R.id.layoutMenu);
            mViewHolder.buttonMenu =(ImageButton)convertView.findViewById(R.id.popupMenu);
            mViewHolder.front = (RelativeLayout)convertView.findViewById(R.id.front);
            convertView.setTag(mViewHolder);
        }else{
            // Get the ViewHolder out from the convertView
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The template is captured as final by the listeners below. A recycled row gets new
        // listeners on every bind, so the menu always acts on the template the row currently
        // shows.
        final GTemplate gtemp = getItem(position);
        mViewHolder.textType.setText(gtemp.typeStr);
        mViewHolder.textTitle.setText(gtemp.title);
        mViewHolder.textCategory.setText(gtemp.cid.name);
        // Type 2 is drawn in red. Any other type value is drawn in green.
        if(gtemp.type==2){
            mViewHolder.textType.setTextColor(context.getResources().getColor(R.color.appred));
        }else{
            mViewHolder.textType.setTextColor(context.getResources().getColor(R.color.appgreen));
        }
        // A new listener is built on each bind. It is shared by the layout and the image button,
        // so tapping either one opens the same menu.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(parent.getContext(), v);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_template, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem mitem) {
                        // Delete is the only item handled by id. Every other menu item falls
                        // through to the edit branch.
                        if (mitem.getItemId() == R.id.delete) {
                            new AlertDialog.Builder(parent.getContext())
                                    .setMessage(context.getString(R.string.delete_message))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The listener methods below may run off the UI
                                            // thread, which is why each one posts its view work
                                            // through runOnUiThread.
                                            new GTemplateHome().delete(gtemp, parent.getContext(), new FinanceAPI.Listener() {
                                                @Override
                                                public void requestSuccess(Response response) throws IOException, Exception {
                                                    JSONObject jsonBody = new JSONObject(response.body().string());
                                                    String msg = context.getString(R.string.success_delete);
                                                    // "error" is checked first, so a reply with both
                                                    // keys shows the error and keeps the row. Example:
                                                    // {"info":"ok"} removes the template and shows "ok";
                                                    // {"error":"e","info":"ok"} shows "e" and removes
                                                    // nothing. A reply with neither key shows the
                                                    // default success text but leaves the list
                                                    // unchanged.
                                                    if (jsonBody.has("error")) {
                                                        msg = jsonBody.getString("error");
                                                    } else if (jsonBody.has("info")) {
                                                        // The list is changed before the isAdded check. If
                                                        // the fragment has gone, the row is removed from the
                                                        // list but no refresh is sent.
                                                        myList.remove(gtemp);
                                                        msg = jsonBody.getString("info");
                                                    }
                                                    final String message = msg;
                                                    final GTemplateAdapter adapter = GTemplateAdapter.this;
                                                    // If the fragment is detached, getActivity() would
                                                    // be null, so the method returns before posting any
                                                    // UI work.
                                                    if (!fragmentTemplate.isAdded()) return;
                                                    fragmentTemplate.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Refreshes the rows so a template removed above
                                                            // disappears. It also runs when nothing was removed,
                                                            // which is harmless.
                                                            adapter.notifyDataSetChanged();
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(message)
                                                                    .setCancelable(true).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void requestFailure(Request request, Exception e) {
                                                    if (!fragmentTemplate.isAdded()) return;
                                                    fragmentTemplate.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(context.getString(R.string.error_system))
                                                                    .setCancelable(true).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void requestError(Exception e) {
                                                    if (!fragmentTemplate.isAdded()) return;
                                                    fragmentTemplate.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(context.getString(R.string.error_system))
                                                                    .setCancelable(true).show();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.no), null)
                                    .show();
                        } else {
                            // The edit screen gets the template's current values as arguments
                            // under these keys. cid, currency and account must not be null,
                            // because their ids are read here.
                            FragmentAddGTemplate addTemplate = new FragmentAddGTemplate();
                            Bundle args = new Bundle();
                            args.putString("id", gtemp.id);
                            args.putString("title", gtemp.title);
                            args.putInt("type", gtemp.type);
                            args.putString("cid", gtemp.cid.id);
                            args.putDouble("amount", gtemp.amount);
                            args.putString("currency", gtemp.currency.id);
                            args.putString("acn", gtemp.account.id);
                            addTemplate.setArguments(args);
                            // Puts the edit fragment in place of the content frame and adds the
                            // change to the back stack, so Back returns to the template list.
                            fragmentTemplate.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_frame, addTemplate).commit();
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        };
        mViewHolder.buttonPopup.setOnClickListener(listener);
        mViewHolder.buttonMenu.setOnClickListener(listener);


        return convertView;
    }

    /**
     * Holds the row's views after the first findViewById calls, so recycled rows skip those
     * lookups.
     */
    private static class ViewHolder {
        TextView textTitle;
        TextView textType;
        TextView textCategory;
        ImageButton buttonMenu;
        LinearLayout buttonPopup;
        RelativeLayout front;
    }
}
