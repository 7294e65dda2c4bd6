/*
 * Lists the payments of one Item with title, date, amount in the payment's currency and a paid or
 * not-paid label in green or red. Each row opens a popup menu: paid rows get the cancel menu,
 * unpaid rows the pay menu. Pay opens a number-pad dialog filled with the payment amount, and on
 * approval sends the parsed amount through ItemHome.pay. Cancel sends a "cancel" request with a
 * zero amount. After a successful request the owning FragmentPayment reloads its payments on the
 * UI thread, which refreshes this list.
 */
package com.renvovia.giderimvar.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.fragment.FragmentPayment;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.renvovia.giderimvar.model.Payment;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {
    Context context;
    Item item;
    LayoutInflater inflater;
    Typeface font;
    ArrayList<Payment> myList;
    FragmentPayment fragmentPayment;

    /**
     * The list is a raw ArrayList whose elements must all be Payment; the fragment must be
     * attached, since its activity is read here.
     */
    public PaymentAdapter(FragmentPayment fragment, ArrayList myList, Item item) {
        this.myList = myList;
        this.fragmentPayment = fragment;
        context = fragment.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.item = item;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Payment getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    private static class ViewHolder {
        TextView textTitle;
        TextView textPaid;
        TextView textDate;
        TextView textAmount;
        LinearLayout buttonPopup;
        ImageButton buttonMenu;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;

        if (convertView == null) {
            // Inflated with a null root, so the row's root gets no layout params from a parent.
            convertView = inflater.inflate(R.layout.listview_payment, null);
            mViewHolder = new ViewHolder();
            mViewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            mViewHolder.textDate = (TextView) convertView.findViewById(R.id.textDate);
            mViewHolder.textAmount = (TextView) convertView.findViewById(R.id.textAmount);
            mViewHolder.textPaid = (TextView) convertView.findViewById(R.id.textPaid);
            mViewHolder.buttonPopup = (LinearLayout) convertView.findViewById(R.id.layoutMenu);
            mViewHolder.buttonMenu = (ImageButton) convertView.findViewById(R.id.popupMenu);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final Payment payment = getItem(position);

        mViewHolder.textTitle.setText(payment.title);
        mViewHolder.textDate.setText(payment.date);
        // The formatter is chosen by the payment's own currency id, so payment.currency must be
        // non-null.
        mViewHolder.textAmount.setText(FinanceUtil.getFormatter(payment.currency.id).format(payment.amount));

        // Both branches set the label text and both colors, so a recycled row never keeps the paid
        // state of the payment it showed before.
        if (!payment.paid) {
            mViewHolder.textPaid.setText(context.getString(R.string.notpaid));
            mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appred));
            mViewHolder.textPaid.setTextColor(context.getResources().getColor(R.color.appred));
        } else {
            mViewHolder.textPaid.setText(context.getString(R.string.paid));
            mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appgreen));
            mViewHolder.textPaid.setTextColor(context.getResources().getColor(R.color.appgreen));

        }

        // One listener is built per bind and shared by the menu layout and the menu button, so
        // tapping either opens the same menu for this row's payment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the tapped view and built from parent's context, not
                // the stored application context.
                PopupMenu popup = new PopupMenu(parent.getContext(), v);

                if (payment.paid) {
                    popup.getMenuInflater().inflate(R.menu.menu_payment_cancel, popup.getMenu());

                } else {
                    popup.getMenuInflater().inflate(R.menu.menu_payment_outgo, popup.getMenu());

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem mitem) {

                        if (mitem.getItemId() == R.id.pay) {

                            // The dialog takes the amount as whole hundredths in a string, e.g.
                            // 45.5 gives "4550", rounded to the nearest hundredth.
                            String amountStr = Long.toString(Math.round(payment.amount * 100));
                            String code = payment.currency.id;
                            // The dialog is set up in the order prepare with the display, then
                            // init, then show; the listener is attached right after, before any
                            // user input can reach the dialog.
                            DialogNumPadAmount dialogNumPad = new DialogNumPadAmount((BaseActivity) fragmentPayment.getActivity(), amountStr, code);
                            dialogNumPad.prepare(fragmentPayment.getActivity().getWindowManager().getDefaultDisplay());
                            dialogNumPad.init();
                            dialogNumPad.show();

                            dialogNumPad.setListenerComplex(new DialogNumPadAmount.ListenerComplex() {
                                @Override
                                public void onAmountChanged(String amountTxt, String formattedAmount) {
                                    // Only parses and logs the amount while it is edited; nothing
                                    // is sent until onApprove.
                                    NumberFormat formatter = FinanceUtil.getFormatter(payment.currency.id);
                                    Double amount;
                                    amount = FinanceUtil.getAmount(formatter, formattedAmount);
                                    Log.i("AMOUNT", " IS " + amount);
                                }

                                @Override
                                public void onApprove(String amountTxt, String formattedAmount) {
                                    NumberFormat formatter = FinanceUtil.getFormatter(payment.currency.id);
                                    Double amount;
                                    // The amount sent is parsed from formattedAmount with the
                                    // currency's formatter, while the log shows the raw amountTxt.
                                    amount = FinanceUtil.getAmount(formatter, formattedAmount);
                                    Log.i("AMOUNT", " IS " + amountTxt);



                                        ItemHome ihome = new ItemHome();
                                        // The first argument is null here and "cancel" in the
                                        // cancel branch; the item given to the constructor goes
                                        // with every request.
                                        ihome.pay(null, item, payment, amount, fragmentPayment.getContext(),
                                                new FinanceAPI.Listener(){



                                                    @Override
                                                    public void requestSuccess(Response response)
                                                            throws IOException,Exception {


                                                        // The response may arrive after the fragment is
                                                        // gone; a detached fragment has no activity, so this
                                                        // check must come before getActivity().
                                                        if (!fragmentPayment.isAdded()) return;
                                                        fragmentPayment.getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // Reloading from the fragment refreshes the rows,
                                                                // including this payment's new paid state.
                                                                fragmentPayment.fetchPayment();

                                                            }
                                                        });





                                                        }

                                                    @Override
                                                    public void requestFailure(Request request,Exception e) {
                                                    }

                                                    @Override
                                                    public void requestError(Exception e) {
                                                    }
                                                });

                                }

                            });


                        } else if (mitem.getItemId() == R.id.cancel) {

                            ItemHome ihome = new ItemHome();
                            // A cancel sends an amount of 0.0 for the same item and payment.
                            ihome.pay("cancel", item, payment, 0.0, fragmentPayment.getContext(),
                                    new FinanceAPI.Listener() {


                                        @Override
                                        public void requestSuccess(Response response)
                                                throws IOException, Exception {


                                            // Same guard as the pay branch, since the fragment may
                                            // be detached before the cancel response arrives.
                                            if (!fragmentPayment.isAdded()) return;
                                            fragmentPayment.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    fragmentPayment.fetchPayment();

                                                }
                                            });


                                        }

                                        @Override
                                        public void requestFailure(Request request, Exception e) {
                                        }

                                        @Override
                                        public void requestError(Exception e) {
                                        }
                                    });


                        }

                        // Returning true marks every menu click as handled, including items that
                        // match neither pay nor cancel.
                        return true;
                    }
                });

                popup.show();

            }
        };


        mViewHolder.buttonPopup.setOnClickListener(listener);
        mViewHolder.buttonMenu.setOnClickListener(listener);

        return convertView;
    }

}
