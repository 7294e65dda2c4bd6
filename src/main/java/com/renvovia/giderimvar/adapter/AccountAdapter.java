/*
 * Feeds a list view with one row per Account from a list shared with the owning FragmentAccount.
 * Each row shows the title, the type and the balance, coloured by its sign. Tapping a row opens
 * the detail screen, while the menu area and the menu button open a popup with detail, delete and
 * edit actions. Delete asks for confirmation and sends the request through AccountHome; a reply
 * with an info key drops the account from the shared list, then the list is refreshed and the
 * server's message is shown on the UI thread. Edit passes the account's fields in a Bundle to
 * FragmentAddAccount.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.FragmentAccount;
import com.renvovia.giderimvar.fragment.FragmentAccountDetail;
import com.renvovia.giderimvar.fragment.FragmentAddAccount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.AccountHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class AccountAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so a removal here also changes what the fragment
     * holds; it must not be null, since getCount reads its size.
     */
    ArrayList<Account> myList;
    FragmentAccount fragmentAccount;
    /**
     * Application context, used only for strings, colours and inflation; dialogs below use the
     * list's own context from parent instead, since a dialog needs an activity window.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * The fragment must already be attached, because getActivity() is read here to get the
     * application context.
     */
    public AccountAdapter(FragmentAccount fragment, ArrayList l) {
        myList = l;
        fragmentAccount = fragment;
        context = fragment.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Account getItem(int position) {
        // Positions come from the list view and must lie in 0..size-1; ArrayList.get throws
        // otherwise.
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final ViewHolder mViewHolder;

        // A null convertView means no recycled row is available, so a fresh one is inflated and
        // its child views are looked up once and cached in the tag; a recycled row reuses the
        // cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_account, null);

            mViewHolder = new ViewHolder();
            mViewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            mViewHolder.textType = (TextView) convertView.findViewById(R.id.textType);
            mViewHolder.textAmount = (TextView) convertView.findViewById(R.id.textAmount);
            mViewHolder.buttonPopup = (LinearLayout) convertView.findViewById(R.id.layoutMenu);
            mViewHolder.buttonMenu = (ImageButton) convertView.findViewById(R.id.popupMenu);
            mViewHolder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem(position) gets the associated data for the row
        final Account account = getItem(position);

        mViewHolder.textType.setText(account.type.title);
        mViewHolder.textTitle.setText(account.title);

        // Built anew for each bind because rows are recycled: the closure captures this position's
        // account, so a listener from an earlier bind must not stay on the reused views.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(parent.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_account, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(final MenuItem mitem) {
                        // Passes the account id under "acn", the same key the plain row tap at the
                        // end of getView uses, and leaves the navigation to the owning fragment's
                        // switchFragment.
                        if (mitem.getItemId() == R.id.detail) {
                            FragmentAccountDetail fragTran = new FragmentAccountDetail();
                            Bundle args = new Bundle();
                            args.putString("acn", account.id);
                            fragTran.setArguments(args);
                            fragmentAccount.switchFragment(fragTran);
                        } else if (mitem.getItemId() == R.id.delete){
                            // setCancelable(false) leaves only the yes and no buttons to close the
                            // confirmation; no has no listener and just dismisses.
                            new AlertDialog.Builder(parent.getContext())
                                    .setMessage(context.getString(R.string.delete_message))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            AccountHome accountHome =  new  AccountHome();
                                            // Every branch below posts its view work through
                                            // runOnUiThread, so list refreshes and dialogs happen
                                            // on the main thread whichever thread FinanceAPI calls
                                            // back on.
                                            accountHome.delete(account, parent.getContext(), new FinanceAPI.Listener() {
                                                public void requestSuccess(Response response) throws IOException, Exception {
                                                    // The response body can be read only once; text that
                                                    // is not a JSON object makes the constructor throw
                                                    // out of requestSuccess to its caller.
                                                    JSONObject jsonBody = new JSONObject(response.body().string());
                                                    String msg = context.getString(R.string.success_delete);
                                                    // An error key wins over info; with neither, the
                                                    // default success text is shown and the list is left
                                                    // unchanged. Example: {"info":"ok"} removes the row
                                                    // and shows "ok", while {"error":"x"} keeps it and
                                                    // shows "x".
                                                    if (jsonBody.has("error")){
                                                        msg = jsonBody.getString("error");
                                                    }else if(jsonBody.has("info")){
                                                        // Removes the account bound to this row, wherever
                                                        // it stands in the list by now.
                                                        myList.remove(account);
                                                        msg = jsonBody.getString("info");
                                                    }
                                                    final String message = msg;

                                                    final AccountAdapter adapter = AccountAdapter.this;

                                                    // Nothing is shown once the list has left its screen.
                                                    if (!fragmentAccount.isAdded()) return;
                                                    fragmentAccount.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {

                                                            // Runs after the removal so the list view redraws
                                                            // without the deleted row.
                                                            adapter.notifyDataSetChanged();


                                                            // Cancelable, so a tap outside or the back button
                                                            // closes the result message.
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(message)
                                                                    .setCancelable(true)
                                                                    .show();
                                                        }
                                                    });
                                                }
                                                // The failure and error callbacks both show the
                                                // generic error_system text; the exception itself is
                                                // not displayed.
                                                public void requestFailure(Request request, Exception e) {
                                                    if (!fragmentAccount.isAdded()) return;
                                                    fragmentAccount.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(context.getString(R.string.error_system))
                                                                    .setCancelable(true)
                                                                    .show();
                                                        }
                                                    });
                                                }
                                                public void requestError(Exception e) {
                                                    if (!fragmentAccount.isAdded()) return;
                                                    fragmentAccount.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(context.getString(R.string.error_system))
                                                                    .setCancelable(true)
                                                                    .show();
                                                        }
                                                    });
                                                }

                                            });
                                        }
                                    }).setNegativeButton(context.getString(R.string.no), null)
                                    .show();
                        } else {
                            // Any menu item other than detail and delete opens the edit form,
                            // prefilled with the account fields; the type and currency are passed
                            // by their ids.
                            FragmentAddAccount fragTran = new FragmentAddAccount();
                            Bundle args = new Bundle();
                            args.putString("id", account.id);
                            args.putString("title", account.title);
                            args.putInt("type", account.type.id);
                            args.putDouble("limit", account.limit);
                            args.putDouble("cashcredit", account.cashcredit);
                            args.putString("currency", account.currency.id);
                            args.putInt("ccweek", account.ccweek);
                            args.putInt("acdate", account.acdate);
                            args.putBoolean("exclude",account.exclude);
                            args.putInt("sort", account.sort);
                            fragTran.setArguments(args);
                            // replace together with addToBackStack lets the back button return to
                            // the account list.
                            fragmentAccount.getFragmentManager()
                                    .beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.content_frame, fragTran)
                                    .commit();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        };

        // Only the magnitude is printed, in the account currency's format; the sign is shown by
        // colour. Example: currentLimit -250 prints 250 in appred, while 0 and positive values
        // print in appgreen.
        mViewHolder.textAmount.setText(FinanceUtil.getFormatter(account.currency.id).format(Math.abs(account.currentLimit)));
        if(account.currentLimit<0){
            mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appred));
        }
        else{
            mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appgreen));
        }
        // Both the menu container and its button open the same popup.
        mViewHolder.buttonPopup.setOnClickListener(listener);
        mViewHolder.buttonMenu.setOnClickListener(listener);
        mViewHolder.front.setClickable(true);
        mViewHolder.front.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FragmentAccountDetail fragTran = new FragmentAccountDetail();
                Bundle args = new Bundle();
                args.putString("acn", account.id);
                fragTran.setArguments(args);
                fragmentAccount.switchFragment(fragTran);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so rebinding skips findViewById.
     */
    private static class ViewHolder {
        LinearLayout buttonPopup;
        TextView textTitle;
        TextView textType;
        TextView textAmount;
        ImageButton buttonMenu;
        RelativeLayout front;
    }
}
