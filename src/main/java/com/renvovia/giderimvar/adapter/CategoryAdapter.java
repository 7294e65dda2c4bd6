/*
 * Feeds a list view with one row per Category from a list shared with the owning FragmentCategory.
 * Each row shows the name, the type title and the category symbol, either as short text on a
 * coloured background or as a rounded icon. Default categories hide the menu area; the menu button
 * and a long press on the row open a popup whose menu depends on whether a symbol is set. Delete
 * confirms, sends the request through CategoryHome, drops the category from the shared list unless
 * the reply carries an error key, then refreshes the list and shows the message on the UI thread.
 * Any other menu item opens FragmentAddCategory with the category's fields.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.FragmentAddCategory;
import com.renvovia.giderimvar.fragment.FragmentCategory;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.CategoryHome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; removals after a delete show up in the fragment's list
     * too.
     */
    ArrayList<Category> myList;
    FragmentCategory fragmentCategory;
    /**
     * Application context for strings, resources and inflation; the dialogs use parent's context
     * because they need an activity window.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * fragCat must be attached when the adapter is built, as getActivity() is read here.
     */
    public CategoryAdapter(FragmentCategory fragCat, ArrayList l) {
        myList = l;
        fragmentCategory = fragCat;
        context = fragCat.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Category getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are addressed by position only.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final ViewHolder mViewHolder;

        // Inflates and caches child views only for a fresh row; a recycled row's holder comes back
        // from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_category, null);

            mViewHolder = new ViewHolder();
            mViewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            mViewHolder.textType = (TextView) convertView.findViewById(R.id.textType);
            mViewHolder.imageCategory = (IconicsImageView) convertView.findViewById(R.id.categoryIcon);
            mViewHolder.iconButton = (TextView) convertView.findViewById(R.id.categoryButton);
            mViewHolder.buttonPopup = (LinearLayout) convertView.findViewById(R.id.layoutMenu);
            mViewHolder.buttonMenu = (ImageButton) convertView.findViewById(R.id.popupMenu);
            mViewHolder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem(position) gets the associated data for the row
        final Category category = getItem(position);

        mViewHolder.textType.setText(category.typeTitle);
        mViewHolder.textTitle.setText(category.name);
        IconicsImageView icon = (IconicsImageView) convertView.findViewById(R.id.categoryIcon);

        // Visibility is set in both branches because a recycled row may still carry the previous
        // category's state; only the layoutMenu container is hidden for default categories.
        if(category.isDefault){
            mViewHolder.buttonPopup.setVisibility(View.GONE);
        }
        else{
            mViewHolder.buttonPopup.setVisibility(View.VISIBLE);
        }
        // Symbols of one to three characters are shown as text; a null or empty symbol, or one of
        // four or more characters, falls to the icon branch. Example: "$" is drawn as text, while
        // "fa-car" goes to the icon.
        if(category.symbol != null && !category.symbol.equals("") && category.symbol.length()<4){
            icon.setVisibility(View.GONE);
            mViewHolder.iconButton.setVisibility(View.VISIBLE);

            mViewHolder.iconButton.setText(category.symbol);

            // The drawable name comes from FinanceUtil.getColorDrawable and is resolved at run
            // time; getIdentifier returns 0 when no drawable has that name, and
            // setBackgroundResource(0) then leaves the text without a background.
            final int id = context.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" +FinanceUtil.getColorDrawable(category.color) , null, null);
            mViewHolder.iconButton.setBackgroundResource(id);
        }
        else{
            icon.setVisibility(View.VISIBLE);
            mViewHolder.iconButton.setVisibility(View.GONE);
            // Every "fa-" in the symbol becomes "faw-", e.g. "fa-car" becomes "faw-car"; for a
            // null symbol no icon is set here.
            if(category.symbol != null)
                icon.setIcon(category.symbol.replaceAll("fa-","faw-"));
            // color holds hex digits without '#', e.g. "FF5722" becomes "#FF5722";
            // Color.parseColor throws IllegalArgumentException for anything it cannot parse,
            // including a null color.
            icon.setBackgroundColor(Color.parseColor("#"+category.color));
            icon.setRoundedCornersDp(45);
            icon.setPaddingDp(8);

        }
        // Created per bind so it captures this row's category; the menu area, the menu button and
        // the long press all share it.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(parent.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                // A category with a symbol gets menu_popup and one without gets menu_delete; in
                // both menus, the delete ids lead to the confirmation and any other item leads to
                // the edit form.
                if(category.symbol != null && !category.symbol.equals("")){
                    inflater.inflate(R.menu.menu_popup, popup.getMenu());

                }
                else{
                    inflater.inflate(R.menu.menu_delete, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(final MenuItem mitem) {
                        if (mitem.getItemId() == R.id.delete || mitem.getItemId() ==R.id.just_delete){
                            // Cancelable false: only yes or no closes the dialog, and no just
                            // dismisses it.
                            new AlertDialog.Builder(parent.getContext())
                                    .setMessage(context.getString(R.string.delete_message))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            CategoryHome categoryHome =  new  CategoryHome();
                                            // Each branch posts its view work with runOnUiThread,
                                            // so the refresh and the dialogs run on the main
                                            // thread whatever thread calls back.
                                            categoryHome.delete(category, parent.getContext(), new FinanceAPI.Listener() {
                                                public void requestSuccess(Response response) throws IOException, Exception {

                                                    // Consumes the response body, which can be read
                                                    // once; a body that is not JSON throws out of
                                                    // requestSuccess to its caller.
                                                    JSONObject jsonBody = new JSONObject(response.body().string());
                                                    String msg = context.getString(R.string.success_delete);
                                                    // Error text beats info text, and the default
                                                    // success_delete text is used when neither key is
                                                    // present. Example: {} removes the row and shows the
                                                    // default text, while {"error":"x"} keeps it and
                                                    // shows "x".
                                                    if (jsonBody.has("error")){
                                                        msg = jsonBody.getString("error");
                                                    }else if(jsonBody.has("info")){
                                                        msg = jsonBody.getString("info");
                                                    }
                                                    // keep the row when the server rejected the deletion
                                                    if (!jsonBody.has("error")){
                                                        myList.remove(category);
                                                    }
                                                    final String message = msg;

                                                    final CategoryAdapter adapter = CategoryAdapter.this;

                                                    // Checked after the list change, so an item can be
                                                    // removed even when no refresh or message follows;
                                                    // getActivity() would be null once the fragment has
                                                    // left.
                                                    if (!fragmentCategory.isAdded()) return;
                                                    fragmentCategory.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {

                                                            // Redraws from the updated list so the deleted row
                                                            // disappears.
                                                            adapter.notifyDataSetChanged();


                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(message)
                                                                    .setCancelable(true)
                                                                    .show();
                                                        }
                                                    });
                                                }
                                                // Failure and error both show the generic
                                                // error_system text without the exception details.
                                                public void requestFailure(Request request, Exception e) {
                                                    if (!fragmentCategory.isAdded()) return;
                                                    fragmentCategory.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            new AlertDialog.Builder(parent.getContext())
                                                                    .setMessage(context.getString(R.string.error_system))
                                                                    .setCancelable(true)
                                                                    .show();
                                                        }
                                                    });
                                                }
                                                public void requestError(Exception e) {
                                                    if (!fragmentCategory.isAdded()) return;
                                                    fragmentCategory.getActivity().runOnUiThread(new Runnable() {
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
                            // Prefills the edit form; here the type is passed as the string
                            // typeId, and symbol may be null.
                            FragmentAddCategory fragTran = new FragmentAddCategory();
                            Bundle args = new Bundle();
                            args.putString("id", category.id);
                            args.putString("title", category.name);
                            args.putString("type", category.typeId);
                            args.putString("color", category.color);
                            args.putString("symbol", category.symbol);
                            fragTran.setArguments(args);
                            // Replacing content_frame with a back-stack entry lets the back button
                            // return to the category list.
                            fragmentCategory.getFragmentManager()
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
        mViewHolder.buttonPopup.setOnClickListener(listener);
        mViewHolder.buttonMenu.setOnClickListener(listener);
        // A long press on the row opens the same popup as the menu button, anchored on the row
        // view.
        mViewHolder.front.setLongClickable(true);
        mViewHolder.front.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onClick(view);
                // Returning false leaves the long press unconsumed, so the list view's own
                // long-click handling can still run.
                return false;
            }
        });


        return convertView;
    }

    /**
     * Holds one row's child views, stored in the row tag; imageCategory refers to the same view
     * that getView fetches again as icon.
     */
    private static class ViewHolder {
        LinearLayout buttonPopup;
        TextView textTitle;
        TextView textType;
        ImageView imageCategory;
        TextView iconButton;
        ImageButton buttonMenu;
        RelativeLayout front;
    }
}
