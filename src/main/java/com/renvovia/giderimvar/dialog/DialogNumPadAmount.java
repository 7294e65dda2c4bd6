/*
 * A numeric keypad dialog, pinned to the bottom of the screen, that builds an amount as a string
 * of typed digits and shows it in a preview as currency or as a plain number. Callers construct it
 * with a starting digit string and a currency code, then call prepare with the display to size the
 * window, and init to bind the keys and draw the first preview. Each key press edits the digit
 * string, re-renders through handleAmount and notifies the complex listener if one is set, or else
 * the plain one.
 */
package com.renvovia.giderimvar.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogNumPadAmount extends Dialog implements View.OnClickListener{
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    Button btn0;
    Button btnClear;
    ImageButton btnDelete;
    ImageButton btnSelect;
    TextView preview;
    String currency = "try";
    /**
     * Holds digits only, added or removed one at a time; handleAmount rewrites an empty value to
     * "0".
     */
    String amount = "";
    Listener listener;
    /**
     * When set, it takes over the change reports from listener, and it is the only listener told
     * of approval.
     */
    ListenerComplex listenerComplex;

    public DialogNumPadAmount(BaseActivity context, String amount, String currency) {
        super(context,R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Compares exact classes, so a subclass of either activity falls through to the generic
        // layout.
        if(context.getClass().equals(AddIncomeActivity.class)){
            this.setContentView(R.layout.dialog_numpad_amount_income);
        }else if(context.getClass().equals(AddOutgoActivity.class)){
            this.setContentView(R.layout.dialog_numpad_amount_outgo);
        }else{
            this.setContentView(R.layout.dialog_numpad_amount);
        }
        // handleAmount calls methods on both amount and currency, so neither may be null.
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Sizes the window to the full display width and half its height, anchored at the bottom; on a
     * 1080 by 1920 display the dialog is 1080 by 960.
     */
    public void prepare(Display disp) {

        Point size = new Point();
        disp.getSize(size);
        int width = size.x;
        int height = size.y;

        Window window = getWindow();

        window.setLayout(width, height / 2);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim bit and leaves the other window flags intact, so the screen behind
        // the dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }
    /**
     * Looks up views in the content view that the constructor set; the keys do nothing until this
     * has run, and the closing handleAmount call draws the starting amount, so a preloaded "1250"
     * shows the value 12.5.
     */
    public void init(){
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btn0 = (Button) findViewById(R.id.btn0);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        preview = (TextView) findViewById(R.id.amountPreview);

        btnSelect = (ImageButton) findViewById(R.id.imgbtnSelect);


        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        handleAmount();
    }
    public void setListener(Listener l){
        this.listener = l;
    }

    public void setListenerComplex(ListenerComplex l){
        this.listenerComplex = l;
    }

    /**
     * Every key, including select, ends by reformatting and reporting onAmountChanged. If no
     * complex listener is set, the plain listener must be set. The select key reports onApprove
     * with the preview already shown.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // Each digit is appended at the right, which multiplies the earlier digits by ten;
                // from "0", pressing 5 gives "05", which parses as 5 and shows as 0.05.
                amount = amount.concat("1");
                break;
            case R.id.btn2:
                amount = amount.concat("2");
                break;
            case R.id.btn3:
                amount = amount.concat("3");
                break;
            case R.id.btn4:
                amount = amount.concat("4");
                break;
            case R.id.btn5:
                amount = amount.concat("5");
                break;
            case R.id.btn6:
                amount = amount.concat("6");
                break;
            case R.id.btn7:
                amount = amount.concat("7");
                break;
            case R.id.btn8:
                amount = amount.concat("8");
                break;
            case R.id.btn9:
                amount = amount.concat("9");
                break;
            case R.id.btnClear:
                amount = "";
                break;
            case R.id.btn0:
                amount = amount.concat("0");
                break;
            case R.id.btnDelete:
                // The guard makes delete a no-op on an empty string; removing the last digit
                // leaves "", which handleAmount turns back into "0".
                if(amount.length() > 0)
                    amount = amount.substring(0, amount.length()-1);
                break;
            case R.id.imgbtnSelect:
                // The dialog is dismissed before onApprove runs; with only the plain listener set,
                // select just closes the dialog and no approval is reported.
                this.dismiss();
                if(listenerComplex != null)listenerComplex.onApprove(amount, preview.getText().toString());
                break;
        }

        handleAmount();
        if(listenerComplex != null) listenerComplex.onAmountChanged(amount, preview.getText().toString());
        else listener.onAmountChanged(amount, preview.getText().toString());
    }
    /**
     * Parses the digit string, divides it by 100 and formats the result into the preview; an empty
     * string is first stored back as "0", so listeners then receive "0" as the raw amount.
     */
    private void handleAmount(){

        if(amount.equals("")){
            amount = "0";
        }
        // the typed digits are in hundredths of the unit
        double amnt = Double.parseDouble(amount)/100;
        NumberFormat nf = null;
        NumberFormat nf2 = null;
        String language = "tr",country = "tr";

        // Matching ignores case; USD, EUR and GBP each pick their own locale, and every other
        // code, including "perc", formats with the Turkish locale.
        switch (currency.toUpperCase()) {
            case "USD":
                language = "us"; country = "us"; break;
            case "EUR":
                language = "de"; country = "de"; break;
            case "GBP":
                language = "en"; country = "gb"; break;
            default: language = "tr"; country = language; break;
        }

        nf = NumberFormat.getCurrencyInstance(new Locale(language, country.toUpperCase()));
        nf2 = NumberFormat.getNumberInstance(new Locale(language, country.toUpperCase()));

        // Only the lowercase code "perc" drops the currency symbol and uses the plain number
        // format, so "1550" appears as 15,5 under the Turkish locale.
        if(this.currency != null && this.currency.equals("perc")){
            preview.setText(nf2.format(amnt));
        }else {
            preview.setText(nf.format(amnt));
        }
    }
    /**
     * Receives the raw digit string, in hundredths, and the preview text after every key press.
     */
    public interface Listener {
        void onAmountChanged(String rawAmount, String formattedAmount);
    }
    public interface ListenerComplex {
        void onAmountChanged(String rawAmount, String formattedAmount);
        void onApprove(String rawAmount, String formattedAmount);

    }
}
