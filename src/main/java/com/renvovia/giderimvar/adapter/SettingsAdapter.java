/*
 * Shows the app's settings form as the only row of a list and connects its controls to
 * FragmentProfile. getView inflates the form and fills it from the User. It then attaches
 * listeners that call back into the fragment. The dayofm field is shared state: the spinner
 * listener writes it, the save paths read it, and each bind resets it from the user. The save
 * button sends email, password, day index and passcode flag to saveSettings. Turning the passcode
 * toggle on opens the passcode screen instead, and turning it off saves at once.
 */
package com.renvovia.giderimvar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.HelpActivity;
import com.renvovia.giderimvar.fragment.FragmentProfile;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.User;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {
    /**
     * Spinner labels, indexed both by spinner position and by user.dayofm, so the stored day must
     * be a valid index into this list.
     */
    ArrayList<String> days;
    Context context;
    LayoutInflater inflater;
    User user;
    /**
     * Index of the day currently chosen in the spinner; every save path sends this value as the
     * day.
     */
    int dayofm=0;

    FragmentProfile fragmentProfile;

    public SettingsAdapter(FragmentProfile fragmentProfile, User user, ArrayList<String> days) {
        this.fragmentProfile = fragmentProfile;
        this.user = user;
        this.days = days;
        // Uses the application context rather than the activity, which is why the help intents
        // below need FLAG_ACTIVITY_NEW_TASK.
        this.context = fragmentProfile.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The adapter always yields exactly one row, the whole settings form, so the position
        // arguments are ignored.
        return 1;
    }

    @Override
    public Category getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        final ViewHolder mViewHolder;
        // View-holder pattern: inflate and look up the views once, keep them in the tag, and reuse
        // them when the list recycles the row.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings, null);
            mViewHolder = new ViewHolder();
            view.setTag(mViewHolder);

            mViewHolder.pickerActypes = (IconicsTextView)view.findViewById(R.id.pickerActypes);
            mViewHolder.buttonSave = (Button)view.findViewById(R.id.buttonSave);
            mViewHolder.reset = (Button)view.findViewById(R.id.reset);
            mViewHolder.delete = (Button)view.findViewById(R.id.delete);
            mViewHolder.help = (Button)view.findViewById(R.id.help);
            mViewHolder.textEmail = (TextView)view.findViewById(R.id.textEmail);
            mViewHolder.textPassword = (TextView)view.findViewById(R.id.textPassword);
            mViewHolder.passcode = (ToggleButton)view.findViewById(R.id.passcode);
            mViewHolder.actypes = (Spinner)view.findViewById(R.id.actypes);
            mViewHolder.layoutHelp = (LinearLayout)view.findViewById(R.id.layoutHelp);


        }
        else {
            mViewHolder = (ViewHolder)view.getTag();
        }
        // Final alias so the anonymous listeners below can capture the holder.
        final ViewHolder holder = mViewHolder;



        // Listeners are reassigned on every bind, so each one replaces the listener from the
        // previous binding.
        mViewHolder.buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = holder.textEmail.getText().toString();
                String password = holder.textPassword.getText().toString();
                Boolean passcode = holder.passcode.isChecked();
                // Sends either the value the spinner last chose or, if the spinner was not
                // touched, the user's stored day reloaded during this bind.
                fragmentProfile.saveSettings(email, password, dayofm, passcode);
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_right_gravity, days);
        mViewHolder.actypes.setAdapter(adapter);
        mViewHolder.actypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dayofm = position;
                // A day change raises all three static reset flags on FragmentProfile, so the
                // home, outgo and income time queries are flagged for reset.
                FragmentProfile.RESET_HOME_TIME_QUERY = true;
                FragmentProfile.RESET_OUTGO_TIME_QUERY = true;
                FragmentProfile.RESET_INCOME_TIME_QUERY = true;
                // The label shown in the icon text view ends with an Iconics caret token, which
                // IconicsTextView renders as a dropdown arrow.
                holder.pickerActypes.setText(days.get(position) + "  {faw-caret-down}");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mViewHolder.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentProfile.reset();
            }
        });
        mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentProfile.reset();
            }
        });
        mViewHolder.textEmail.setText(user.email);
        // Shows a fixed mask instead of a stored value. A save made without editing this field
        // passes the mask text as the password.
        mViewHolder.textPassword.setText("****");
        // Detaching the listener first means that restoring the stored state through setChecked
        // opens no passcode screen and triggers no save.
        mViewHolder.passcode.setOnCheckedChangeListener(null);
        mViewHolder.passcode.setChecked(user.passcode);
        // Reloaded from the user so that a save made without touching the spinner keeps the stored
        // day.
        dayofm = user.dayofm;
        mViewHolder.actypes.setSelection(user.dayofm);
        mViewHolder.pickerActypes.setText(days.get(user.dayofm) + "  {faw-caret-down}");

        mViewHolder.pickerActypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon text view is the visible trigger; performClick opens the spinner's own
                // dropdown.
                holder.actypes.performClick();
            }
        });

        // Attached only after the stored state is applied, so this listener runs only for later
        // changes to the toggle.
        mViewHolder.passcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the passcode on saves nothing here; the work is handed to the
                    // fragment's passcode screen.
                    fragmentProfile.showPasscodeScreen();
                }
                else {
                    String email = holder.textEmail.getText().toString();
                    Boolean passcode = holder.passcode.isChecked();
                    // Turning it off saves at once with an empty password, and passcode is false
                    // because this branch runs only when unchecked.
                    fragmentProfile.saveSettings(email, "", dayofm, passcode);
                }
            }
        });

        mViewHolder.layoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the parent's context but started through the
                // application context, so the new-task flag is needed.
                Intent i = new Intent(parent.getContext(), HelpActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        mViewHolder.help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(parent.getContext(), HelpActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        return view;
    }

    /**
     * Holds the view lookups made when the row was first inflated, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        IconicsTextView pickerActypes;
        Button buttonSave;
        Button reset;
        Button delete;
        Button help;
        TextView textEmail;
        TextView textPassword;
        ToggleButton passcode;
        Spinner actypes;
        LinearLayout layoutHelp;
    }

}
