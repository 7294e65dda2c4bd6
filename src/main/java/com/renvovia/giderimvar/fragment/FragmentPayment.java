/*
 * Shows the payment details of one income or expense entry. onViewCreated rebuilds an Item from
 * the fragment arguments, fills the date and category badge, and calls fetchPayment. fetchPayment
 * loads totals, payment logs and notes from the payment endpoint. FinanceAPI listener callbacks
 * parse the JSON into the fragment's fields and lists, then pass every view change to the UI
 * thread through runOnUiThread. The paid toggle, the add-note dialog and the delete menu action
 * each send a request. On success they either call fetchPayment again, which redraws totals and
 * lists, or leave the screen.
 */
package com.renvovia.giderimvar.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.adapter.NoteAdapter;
import com.renvovia.giderimvar.adapter.PaymentAdapter;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.renvovia.giderimvar.model.Note;
import com.renvovia.giderimvar.model.NoteHome;
import com.renvovia.giderimvar.model.Payment;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Listens to its own buttons through onClick, but only buttonNotes has a case there; the other two
 * ids are handed to the base class first.
 */
public class FragmentPayment extends FragmentBase implements View.OnClickListener {

    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @InjectView(R.id.loading)
    LinearLayout loading;
    @InjectView(R.id.totalAmount)
    TextView textAmount;
    @InjectView(R.id.paidAmount)
    TextView textPaid;
    @InjectView(R.id.title)
    TextView textTitle;
    @InjectView(R.id.categoryIcon)
    IconicsImageView icon;
    @InjectView(R.id.categoryButton)
    TextView iconButton;
    @InjectView(R.id.header)
    LinearLayout header;
    @InjectView(R.id.textDate)
    TextView textDate;
    @InjectView(R.id.buttonNotes)
    ImageButton buttonNotes;
    @InjectView(R.id.buttonAddIncome)
    ImageButton buttonAddIncome;
    @InjectView(R.id.buttonAddOutgo)
    ImageButton buttonAddOutgo;
    @InjectView(R.id.paymentAction)
    LinearLayout paymentAction;
    @InjectView(R.id.isPaidText)
    TextView isPaidText;
    @InjectView(R.id.isPaidButton)
    ToggleButton isPaidButton;
    @InjectView(R.id.paymentPlan)
    LinearLayout paymentPlan;
    @InjectView(R.id.notes)
    ListView listNotes;


    /**
     * Rebuilt on every successful fetch, so the list never keeps an adapter over stale data.
     */
    PaymentAdapter adapter;
    /**
     * Refilled in place by fetchPayment; it is cleared before each parse, so repeated refreshes do
     * not pile up duplicate rows.
     */
    ArrayList<Payment> payments = new ArrayList<Payment>();
    /**
     * Cleared and refilled only when the response carries a "notes" key, so a response without it
     * leaves the previous notes in place.
     */
    ArrayList<Note> notes = new ArrayList<Note>();
    /**
     * Built from the fragment arguments in onViewCreated; the menu actions, the fetch URL and the
     * adapters all read it, so it must be set before any of them run.
     */
    Item item;
    /**
     * Total from the last response; 0 makes the header show the regular-payment text instead of a
     * formatted amount.
     */
    double amount = 0;
    double paid;
    /**
     * Plan type from the response; "onetime" and "regular" show the paid toggle with different
     * texts, and any other value hides it.
     */
    String ptype;
    String mode;
    /**
     * Set from the response before the UI runnable formats amount and paid with its id.
     */
    Currency currency;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Records a page view under the name "Payment" each time the view is created.
        trackPage("Payment");

        final View rootView = inflater.inflate(R.layout.fragment_payment, container, false);

        // Without this the fragment's onCreateOptionsMenu is not called, and the edit and delete
        // entries would not appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_item_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Returns true for delete and edit, and passes any other item to the superclass.
        switch (menuItem.getItemId()) {

            case R.id.delete:

                // The confirmation cannot be dismissed by tapping outside; only yes or no closes
                // it, and no does nothing else.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder
                        .setMessage(getString(R.string.delete_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Sends the delete for the entry's own type; its callbacks run off
                                // the UI thread, so each one switches to the UI thread before
                                // showing a dialog.
                                new ItemHome().delete(item, item.type, getContext(), new FinanceAPI.Listener() {


                                    public void requestSuccess(Response response) throws IOException, Exception {

                                        // The body can be read only once, so it is parsed into a
                                        // JSONObject straight away.
                                        JSONObject jsonBody = new JSONObject(response.body().string());

                                        String msg = getString(R.string.success_delete);

                                        // A server "info" text replaces the default success
                                        // message; for example {"info":"X"} shows X.
                                        if (jsonBody.has("info"))
                                            msg = jsonBody.getString("info");

                                        final String message = msg;

                                        // Both the dialog and the navigation touch views, so they
                                        // are posted to the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext())
                                                        .setMessage(message)
                                                        .setCancelable(true)
                                                        .show();
                                                // Leaves the detail screen right after the message
                                                // opens, since the entry it showed no longer exists.
                                                getActivity().onBackPressed();
                                            }
                                        });

                                    }

                                    // A failed request and a request error both show the same
                                    // generic system error text.
                                    public void requestFailure(Request request, Exception e) {

                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext())
                                                        .setMessage(getString(R.string.error_system))
                                                        .setCancelable(true)
                                                        .show();
                                            };
                                        });

                                    }

                                    @Override
                                    public void requestError(Exception e) {

                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext())
                                                        .setMessage(getString(R.string.error_system))
                                                        .setCancelable(true)
                                                        .show();
                                            };
                                        });

                                    }
                                });

                            }
                        })
                        .setNegativeButton(getString(R.string.no),null)
                        .show();
                // Falls through to the shared return true below, marking the menu event as
                // handled.
                break;


            case R.id.edit:

                Intent intent;

                // Income and credit entries open AddIncomeActivity; every other type, outgo
                // included, opens AddOutgoActivity.
                if (item.type.equals("income") || item.type.equals("credit")) {

                    intent = new Intent(getActivity(), AddIncomeActivity.class);
                }
                else
                    intent = new Intent(getActivity(), AddOutgoActivity.class);

                // Starts the screen with FLAG_ACTIVITY_NEW_TASK added to the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Each field is sent under its own key so the add screen can prefill a form for
                // this id instead of creating a new entry.
                intent.putExtra("id", item.id);
                intent.putExtra("acn", item.acn);
                intent.putExtra("title", item.title);
                intent.putExtra("cid", item.cat.id);
                intent.putExtra("currency", item.currency);
                intent.putExtra("cycle", item.cycle);
                intent.putExtra("cycletitle", item.cycleTitle);
                intent.putExtra("amount", item.amount);
                intent.putExtra("stdate", item.stdate);
                intent.putExtra("ltdate", item.ltdate);
                intent.putExtra("icount", item.icount);
                intent.putExtra("atype", item.atype);
                intent.putExtra("itype", item.itype);
                intent.putExtra("paid", item.paid);
                intent.putExtra("fdebt", item.fdebt);
                intent.putExtra("autoapprove", item.autoapprove);

                // The page is not refreshed here; on return it still shows the values it loaded
                // before the edit.
                getActivity().startActivity(intent);

                break;


            default:

                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every field comes from getArguments(), so the fragment must be created with a Bundle
        // holding these keys, or getArguments() is null.
        item = new Item();
        item.id = getArguments().getString("id");
        item.type = getArguments().getString("type");
        item.acn = getArguments().getString("acn");
        item.cat = new Category();
        item.cat.symbol = getArguments().getString("csymbol");
        item.cat.id = getArguments().getString("cid");
        item.cat.color = getArguments().getString("ccolor");
        item.title = getArguments().getString("title");
        item.amount = getArguments().getDouble("amount");
        item.currency = getArguments().getString("currency");
        item.cycle = getArguments().getString("cycle");
        item.cycleTitle = getArguments().getString("cycletitle");
        item.stdate = getArguments().getString("stdate");
        item.ltdate = getArguments().getString("ltdate");
        // Income and outgo fall back to empty strings, and fdebt and autoapprove fall back to
        // false, when their keys are absent.
        item.credit = getArguments().getString("income","");
        item.debt = getArguments().getString("outgo","");
        item.fdebt = getArguments().getBoolean("fdebt",false);
        item.autoapprove = getArguments().getBoolean("autoapprove",false);
        item.itype = getArguments().getInt("itype");
        item.atype = getArguments().getInt("atype");
        // getInt returns 0 for absent itype and atype as well; icount only states its default.
        item.icount = getArguments().getInt("icount",0);

        // With a start value S and a non-empty end value L the label reads "S/L"; a null or empty
        // end leaves just S.
        String date = item.stdate;

        if (item.ltdate != null && !item.ltdate.equals("")) {
            date += "/" + item.ltdate;
        }

        textDate.setText(date);

        // Starts the first load, then wires the buttons; the request is asynchronous, so the order
        // does not delay the listeners.
        fetchPayment();

        buttonAddIncome.setOnClickListener(this);
        buttonAddOutgo.setOnClickListener(this);
        buttonNotes.setOnClickListener(this);


        // A non-empty symbol of at most three characters is drawn as text on a coloured
        // background; anything else is treated as an icon name.
        if (item.cat.symbol != null && !item.cat.symbol.equals("") && item.cat.symbol.length() < 4) {

            icon.setVisibility(View.GONE);
            iconButton.setVisibility(View.VISIBLE);
            iconButton.setText(item.cat.symbol);

            // Looks the background up by name among the app's drawables, using the name
            // FinanceUtil.getColorDrawable returns for the colour.
            int id = getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + FinanceUtil.getColorDrawable(item.cat.color), null, null);
            iconButton.setBackgroundResource(id);
        }

        else {

            icon.setVisibility(View.VISIBLE);
            iconButton.setVisibility(View.GONE);

            // Rewrites the prefix for the icon set, so "fa-home" becomes "faw-home".
            icon.setIcon(item.cat.symbol.replaceAll("fa-", "faw-"));
            // The colour is stored without a leading hash, so "FF0000" is passed on as "#FF0000".
            icon.setBackgroundColor(Color.parseColor("#" + item.cat.color));
            icon.setRoundedCornersDp(45);
            icon.setPaddingDp(8);
        }

        // A pull-to-refresh runs the same fetch as the initial load.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPayment();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The base class sees every click before the notes case below runs.
        super.onClick(v);

        switch(v.getId()) {
            case R.id.buttonNotes:

                showAddNote();
                break;
        }
    }

    @Override
    public void onResume() {
        // Nothing reloads here; data is refreshed only on creation, on pull-to-refresh, and after
        // a toggle change or a saved note.
        super.onResume();
    }

    /**
     * Loads the entry's payment summary, logs and notes and redraws the screen; it can run many
     * times, from creation, refresh and success callbacks.
     */
    public void fetchPayment() {

        // Shows the spinner at once; the success, failure and error paths all hide it again.
        swipeContainer.setRefreshing(true);

        // The path ends with the entry type, so an income entry with id 42 asks for URL_PAYMENT +
        // "/income" and then appends "&id=42".
        String url = attachUserToUrl(FinanceURLS.URL_PAYMENT + '/' + item.type);

        // The id is joined with '&', which expects the string returned by attachUserToUrl to hold
        // a query part already.
        url += "&id=" + item.id;

        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // Drops the response if the fragment has left its activity, since getActivity()
                // and resources are used below.
                if (!isAdded()) return;

                JSONObject jsonResponse = new JSONObject(response.body().string());

                // The fields sit under a "response" object; getJSONObject and the getters below
                // throw if a key is missing, which ends this callback before any UI update.
                jsonResponse = jsonResponse.getJSONObject("response");

                amount = jsonResponse.getDouble("total");
                currency = new Currency(jsonResponse.getJSONObject("currency"));
                paid = jsonResponse.getDouble("paid");
                ptype = jsonResponse.getString("ptype");
                mode = jsonResponse.getString("mode");

                // Each log becomes a Payment carrying the entry type, which PaymentAdapter
                // receives along with the item.
                JSONArray jsonPayments = jsonResponse.getJSONArray("logs");

                payments.clear();

                for (int i=0;i < jsonPayments.length();i++) {

                    JSONObject jsonPayment = (JSONObject)jsonPayments.get(i);

                    Payment payment = new Payment(jsonPayment);

                    payment.type = item.type;

                    payments.add(payment);
                }

                if (jsonResponse.has("notes")) {

                    JSONArray jsonNotes = jsonResponse.getJSONArray("notes");

                    notes.clear();

                    for (int i=0;i < jsonNotes.length();i++) {

                        Note note = new Note(jsonNotes.getJSONObject(i));

                        notes.add(note);
                    }

                }

                // The parsing above runs on the callback thread; only view work is posted, reading
                // the fields it just set.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loading.setVisibility(View.GONE);

                        // The payment plan block is hidden when the response has no logs.
                        if (payments.size() == 0)
                            paymentPlan.setVisibility(View.GONE);
                        else
                            paymentPlan.setVisibility(View.VISIBLE);

                        textTitle.setText(item.title);

                        // A total of exactly 0 stands for an open-ended regular entry and is shown
                        // as text rather than as 0 in the currency format.
                        if (amount == 0)
                            textAmount.setText(getString(R.string.payment_regular));
                        else
                            textAmount.setText(getFormatter(currency.id).format(amount));

                        textPaid.setText(getFormatter(currency.id).format(paid));

                        swipeContainer.setRefreshing(false);

                        // A new adapter is created each time instead of notifying the old one, so
                        // the list always reflects the refilled payments.
                        adapter = new PaymentAdapter(FragmentPayment.this, payments, item);

                        list.setAdapter(adapter);

                        // Notes show only when at least one exists; otherwise the list is hidden.
                        if (notes.size() > 0) {

                            NoteAdapter noteAdapter = new NoteAdapter((BaseActivity)getActivity(), notes);

                                listNotes.setAdapter(noteAdapter);

                                // The notes list gets a height worked out from its items, so all
                                // notes are shown at full length.
                                setListViewHeightBasedOnItems(listNotes);

                                listNotes.setVisibility(View.VISIBLE);

                        } else {

                            listNotes.setVisibility(View.GONE);

                        }

                        // Only the "onetime" and "regular" plan types show the paid action; each
                        // has its own label and confirmation text.
                        if ((ptype != null && ptype.equals("onetime")) || ptype.equals("regular")) {

                            paymentAction.setVisibility(View.VISIBLE);

                            String msg;

                            if (ptype.equals("onetime")) {

                                isPaidText.setText(getString(R.string.payment_ispaid_text1));

                                msg = getString(R.string.payment_ispaid_message1);
                            }
                            else {

                                isPaidText.setText(getString(R.string.payment_ispaid_text2));

                                msg = getString(R.string.payment_ispaid_message2);
                            }

                            final String message = msg;


                            // Setting the listener again on each fetch replaces the earlier one,
                            // so one fetch never leaves two handlers behind.
                            isPaidButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                                    // Only switching on acts; switching off, including the resets
                                    // below, does nothing here.
                                    if (isChecked) {

                                        // The confirmation passes two actions: the first sends the
                                        // "on" request, the second is the negative choice.
                                        FinanceUtil.showCancelableMessageWithNegativeAction(getContext(), message, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Marks the entry as paid on the server; success
                                                // shows a toast and reloads, so the totals and logs
                                                // include the new payment.
                                                new ItemHome().onoff(item, "on", getContext(), new FinanceAPI.Listener() {
                                                    @Override
                                                    public void requestSuccess(Response response) throws IOException, Exception {

                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                FinanceUtil.showToast(getContext(), getString(R.string.success_message));

                                                                fetchPayment();

                                                            }
                                                        });
                                                    }

                                                    // A failed request unchecks the toggle again and
                                                    // says so.
                                                    @Override
                                                    public void requestFailure(Request request, Exception e) {
                                                        requestError(e);
                                                    }

                                                    @Override
                                                    public void requestError(Exception e) {
                                                        if (!isAdded()) return;
                                                        isPaidButton.setChecked(false);
                                                        FinanceUtil.showToast(getContext(), getString(R.string.error_system));
                                                    }
                                                });

                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Backing out of the confirmation resets the toggle;
                                                // the false state is ignored by the listener, so no
                                                // request is sent.
                                                isPaidButton.setChecked(false);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        else
                            paymentAction.setVisibility(View.GONE);
                    }
                });
            }

            // Failure and error both stop the spinner and show the system error, but only while
            // the fragment is still attached.
            public void requestFailure(Request request, Exception e) {

                if (isAdded()) {

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {

                            swipeContainer.setRefreshing(false);

                            // Uses the application context, which stays valid even if the activity
                            // is being torn down.
                            FinanceUtil.showToast(getActivity().getApplicationContext(),getString(R.string.error_system));
                        };
                    });
                }
            }

            @Override
            public void requestError(Exception e) {

                if (isAdded()) {

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {

                            swipeContainer.setRefreshing(false);

                            FinanceUtil.showToast(getActivity().getApplicationContext(),getString(R.string.error_system));
                        };
                    });
                }
            }
        },getActivity().getApplicationContext()).get(url);
    }


    /**
     * Asks for a note text in a dialog and saves it against the current entry id; a successful
     * save reloads the page so the new note is listed.
     */
    private void showAddNote() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Not Ekle");

        // Set up the input
        final EditText input = new EditText(getContext());
        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Sets the text field's height to 150 pixels through setHeight.
        input.setHeight(150);

        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here you get the input text from the EditText

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the dialog closes, so it does not stay open over the
                // page.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                // Any text, empty included, is sent as typed.
                String notetxt = input.getText().toString();

                // The note is tied to the entry through item.id, so onViewCreated must already
                // have run.
                new NoteHome().save(new Note(item.id,notetxt), getContext(), new FinanceAPI.Listener() {
                    @Override
                    public void requestSuccess(Response response) throws IOException, Exception {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.success_message));

                                // The reload refills notes from the response, which shows the
                                // saved note in the list.
                                fetchPayment();
                            }
                        });

                    }

                    @Override
                    public void requestFailure(Request request, Exception e) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                            }
                        });
                    }

                    @Override
                    public void requestError(Exception e) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                            }
                        });
                    }
                });
            }
        });

        // Cancelling also hides the keyboard, then closes the dialog without saving.
        builder.setNegativeButton(getString(R.string.cancel_smg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                dialog.cancel();
            }
        });

        // The dialog can still be dismissed outside the buttons, and then the keyboard is not
        // hidden by this code.
        builder.show();
    }



}
