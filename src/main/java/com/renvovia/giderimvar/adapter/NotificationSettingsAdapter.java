/*
 * Builds a notification-settings form as the single row of a list, filled from a User and sending
 * edits back to a FragmentProfile. getView binds a toggle for debt and for outgo notifications, an
 * amount field and three spinners, built from the alarm-cycle list, the limit-cycle list and the
 * debtCycle list passed in. Each spinner has a text label that opens it when tapped and shows its
 * current choice. The user's timeAlarm, notifAmountCycle and notifOutgoDay fields are used as
 * indexes into those lists, so each must be in range or binding throws IndexOutOfBoundsException.
 * Save passes the amount text, both toggles and the three spinner positions to
 * saveNotificationSettings.
 */
package com.renvovia.giderimvar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.FragmentProfile;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.User;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;

public class NotificationSettingsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<String> debtCycle;
    User user;
    FragmentProfile fragmentProfile;

    /**
     * Calls fragment.getActivity() at once, so the fragment must be attached to an activity when
     * the adapter is built; the inflater uses the application context.
     */
    public NotificationSettingsAdapter(FragmentProfile fragment, User user, ArrayList<String> debtCycle) {
        this.fragmentProfile = fragment;
        this.user = user;
        this.debtCycle = debtCycle;
        context = fragment.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The whole form is one row, so the list never asks for any other position.
        return 1;
    }

    @Override
    public Category getItem(int position) {
        // There is no backing item; the single row is the form itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {

        IconicsTextView pickerTimeAlarm;
        IconicsTextView pickerAmountCycle;
        IconicsTextView pickerNotifOutgoDay;
        Spinner notifAmountCycle;
        Spinner timeAlarm;
        EditText notifAmount;
        Spinner notifOutgoDay;
        ToggleButton notifDebt;
        ToggleButton notifOutgo;
        Button buttonSave;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;

        if (convertView == null) {
            // Inflating with a null root means the layout's root gets no layout params from a
            // parent.
            convertView = inflater.inflate(R.layout.fragment_notif_settings, null);
            mViewHolder = new ViewHolder();
            convertView.setTag(mViewHolder);

            mViewHolder.pickerTimeAlarm = (IconicsTextView) convertView.findViewById(R.id.pickerTimeAlarm);
            mViewHolder.pickerNotifOutgoDay = (IconicsTextView) convertView.findViewById(R.id.pickerNotifOutgoDay);
            mViewHolder.pickerAmountCycle = (IconicsTextView) convertView.findViewById(R.id.pickerAmountCycle);

            mViewHolder.timeAlarm = (Spinner) convertView.findViewById(R.id.timeAlarm);
            mViewHolder.notifDebt = (ToggleButton) convertView.findViewById(R.id.notifDebt);
            mViewHolder.notifOutgoDay = (Spinner) convertView.findViewById(R.id.notifOutgoDay);
            mViewHolder.notifAmountCycle = (Spinner) convertView.findViewById(R.id.notifAmountCycle);
            mViewHolder.notifAmount = (EditText) convertView.findViewById(R.id.notifAmount);
            mViewHolder.notifOutgo = (ToggleButton) convertView.findViewById(R.id.notifOutgo);
            mViewHolder.buttonSave = (Button) convertView.findViewById(R.id.buttonSave);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Both lists are built again on every bind, and the selection listeners below read the
        // lists from that same bind.
        final ArrayList<String> alarmCycle = FinanceUtil.getNotifAlarmCycle(fragmentProfile.getActivity().getApplicationContext());
        final ArrayList<String> amountCycle = FinanceUtil.getNotifLimitCycle(fragmentProfile.getActivity().getApplicationContext());

        //Init data
        mViewHolder.notifDebt.setChecked(user.notifDebt);
        // Each label first shows the plain entry at the user's saved index; the selection
        // listeners later replace it with the entry plus a caret.
        mViewHolder.pickerNotifOutgoDay.setText(debtCycle.get(user.notifOutgoDay));
        mViewHolder.pickerTimeAlarm.setText(alarmCycle.get(user.timeAlarm));
        mViewHolder.pickerAmountCycle.setText(amountCycle.get(user.notifAmountCycle));
        mViewHolder.notifOutgo.setChecked(user.notifOutgo);
        // The field shows the amount in the profile's formatter for the "TRY" code, while the
        // fragment also gets the raw hundredths below.
        String amountTxt = fragmentProfile.getFormatter("TRY").format(user.notifAmount);
        mViewHolder.notifAmount.setText(amountTxt);
        // The amount is kept as whole hundredths in a string, e.g. 12.34 gives "1234", rounded to
        // the nearest hundredth.
        fragmentProfile.amount = Long.toString(Math.round(user.notifAmount * 100));


        ArrayAdapter<String> alarmCycleAdapter = new ArrayAdapter<String>(context, R.layout.spinner_right_gravity, alarmCycle);
        mViewHolder.timeAlarm.setAdapter(alarmCycleAdapter);
        // Selecting the saved index keeps the spinner in step with the label above, so Save sends
        // the user's value back unchanged when nothing is touched.
        mViewHolder.timeAlarm.setSelection(user.timeAlarm);



        ArrayAdapter<String> amountCycleAdapter = new ArrayAdapter<String>(context, R.layout.spinner_right_gravity, amountCycle);
        mViewHolder.notifAmountCycle.setAdapter(amountCycleAdapter);
        mViewHolder.notifAmountCycle.setSelection(user.notifAmountCycle);


        ArrayAdapter<String> debtCycleAdapter = new ArrayAdapter<String>(context, R.layout.spinner_right_gravity, debtCycle);
        mViewHolder.notifOutgoDay.setAdapter(debtCycleAdapter);
        mViewHolder.notifOutgoDay.setSelection(user.notifOutgoDay);

        final ViewHolder holder = mViewHolder;

        // Tapping the amount field asks the fragment to show the keyboard for it.
        mViewHolder.notifAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentProfile.showKeyboard(holder.notifAmount);
            }
        });


        // The label acts as the visible control; performClick opens the spinner's choice list as
        // if the spinner itself were tapped.
        mViewHolder.pickerNotifOutgoDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.notifOutgoDay.performClick();

            }
        });

        mViewHolder.pickerTimeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.timeAlarm.performClick();

            }
        });
        mViewHolder.pickerAmountCycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.notifAmountCycle.performClick();

            }
        });

        // The amount goes over as the field's text, formatted or edited, together with spinner
        // positions, so parsing those values is left to saveNotificationSettings.
        mViewHolder.buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentProfile.saveNotificationSettings(holder.notifAmount.getText().toString(), holder.notifOutgo.isChecked(),
                                holder.notifDebt.isChecked(),
                                holder.notifAmountCycle.getSelectedItemPosition(),
                                holder.timeAlarm.getSelectedItemPosition(),
                                holder.notifOutgoDay.getSelectedItemPosition());




            }
        });


        // Each time an entry is chosen, the label shows that entry followed by an Iconics caret
        // token, which IconicsTextView draws as a down arrow.
        mViewHolder.notifOutgoDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                holder.pickerNotifOutgoDay.setText(debtCycle.get(position) + "  {faw-caret-down}");
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same pattern for the alarm time, indexing the alarm-cycle list fetched in this bind.
        mViewHolder.timeAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                holder.pickerTimeAlarm.setText(alarmCycle.get(position) + "  {faw-caret-down}");
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern for the amount limit cycle, indexing the limit-cycle list fetched in this
        // bind.
        mViewHolder.notifAmountCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                holder.pickerAmountCycle.setText(amountCycle.get(position) + "  {faw-caret-down}");
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return convertView;
    }


}
