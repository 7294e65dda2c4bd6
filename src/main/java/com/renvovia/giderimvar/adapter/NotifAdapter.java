/*
 * Shows notifications as list rows with their text, date and an icon picked by type, and lets type
 * 1 rows open the payments screen for their item. getView reuses rows through a ViewHolder stored
 * in each row's tag, binds one Notif, and wires the row's link button to openPayments.
 * openPayments copies the notification's Item into a Bundle, hands it to a new FragmentPayment and
 * swaps that fragment into the host activity's content frame. The list given to the constructor is
 * held by reference, so the adapter reads that same list on every call.
 */
package com.renvovia.giderimvar.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.fragment.FragmentPayment;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.Notif;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;

public class NotifAdapter extends BaseAdapter {

    LayoutInflater inflater;
    BaseActivity context;
    public Listener listener;

    /**
     * The empty list set here is replaced in the constructor, so the adapter always works on the
     * caller's list.
     */
    ArrayList<Notif> myList = new ArrayList<Notif>();

    /**
     * The list parameter is a raw ArrayList; every element must be a Notif, or getItem fails with
     * a ClassCastException when the row is bound.
     */
    public NotifAdapter(BaseActivity context, ArrayList myList) {

        this.myList = myList;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Notif getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // a particular notification.
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; one instance
     * lives in each row's tag.
     */
    private static class ViewHolder {
        RelativeLayout front;
        IconicsImageView icon;
        LinearLayout menu;
        TextView txtInfo;
        TextView txtDate;
        Button txtLink;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;

        if (convertView == null) {
            // Passing parent with false gives the row the parent's layout params without attaching
            // it, since the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.listview_notif, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            mViewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            mViewHolder.txtLink = (Button) convertView.findViewById(R.id.txtLink);
            mViewHolder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            mViewHolder.icon  = (IconicsImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final Notif notif = getItem(position);

        mViewHolder.txtInfo.setText(notif.comment);
        mViewHolder.txtDate.setText(notif.date);
        // Reset on every bind because a recycled row may still show the button from an earlier
        // type 1 notification.
        mViewHolder.txtLink.setVisibility(View.INVISIBLE);


        // Only type 1 shows the link to the payments screen
        switch (notif.ntype) {
            // A type outside 1 to 7 sets no icon or background, so a recycled row keeps whatever
            // the previous notification put there.
            case 1:
                 mViewHolder.icon.setIcon("faw-bell");
                 mViewHolder.icon.setBackgroundColor(Color.parseColor("#fac02e"));
                 mViewHolder.txtLink.setVisibility(View.VISIBLE);
            break;
            case 2:
                 mViewHolder.icon.setIcon("faw-info");
                 mViewHolder.icon.setBackgroundColor(Color.parseColor("#0e9250"));
            break;
            case 3:
                mViewHolder.icon.setIcon("faw-exclamation");
                mViewHolder.icon.setBackgroundColor(Color.parseColor("#e64c65"));
            break;
            case 4:
                mViewHolder.icon.setIcon("faw-check");
                mViewHolder.icon.setBackgroundColor(Color.parseColor("#11a8ab"));
            break;
            case 5:
                mViewHolder.icon.setIcon("faw-bullhorn");
                mViewHolder.icon.setBackgroundColor(Color.parseColor("#73b9ff"));
            break;

            case 6:
                mViewHolder.icon.setIcon("faw-bell");
                mViewHolder.icon.setBackgroundColor(Color.parseColor("#007fff"));
            break;

            case 7:
                mViewHolder.icon.setIcon("faw-thumb-tack");
                mViewHolder.icon.setBackgroundColor(Color.parseColor("#007fff"));
                break;
        }

        // These run after the switch for every type, so all icons get the same rounding and
        // padding.
        mViewHolder.icon.setRoundedCornersDp(45);
        mViewHolder.icon.setPaddingDp(8);


        // Set on each bind so the click reads this row's notif, not the item of whatever
        // notification the recycled row showed before.
        mViewHolder.txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        openPayments(notif.item);

            }
        });



        return convertView;
    }


    /**
     * A null item does nothing; otherwise item.cat must be non-null, because its id, symbol and
     * color are read with no check.
     */
    private void openPayments(Item item) {

        if (item != null) {


            FragmentPayment fpayment = new FragmentPayment();

            Bundle args = new Bundle();

            args.putString("type", item.type);
            args.putString("id", item.id);
            args.putString("cid", item.cat.id);
            args.putString("csymbol", item.cat.symbol);
            args.putString("ccolor", item.cat.color);
            args.putString("title", item.title);
            args.putString("currency", item.currency);
            args.putString("cycle", item.cycle);
            args.putString("cycletitle", item.cycleTitle);
            args.putDouble("amount", item.amount);
            args.putString("stdate", item.stdate);
            args.putString("ltdate", item.ltdate);
            args.putString("acn", item.acn);
            fpayment.setArguments(args);

            // Adding the transaction to the back stack lets Back pop the payment fragment and show
            // the previous content again.
            context.getSupportFragmentManager().
                    beginTransaction().replace(R.id.content_frame, fpayment)
                    .addToBackStack(null).commit();

        }
    }


    /**
     * A message callback that a host can set through the public listener field.
     */
    public interface Listener {
        public void onMessage(String msg);
    }


}
