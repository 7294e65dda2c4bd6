/*
 * Bottom-aligned dialog listing each currency's full name and reporting the user's choice as an
 * index into the list it was given. Callers construct it, call setListener, and call prepare with
 * the display to size the window. They also call init, which binds the views and must run before
 * any click is handled. Tapping a row reports it and closes at once. The select button reports the
 * last tapped row if there is one, and the cancel button only closes.
 */
package com.renvovia.giderimvar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.model.Currency;

import java.util.ArrayList;

public class DialogCurrency extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    ArrayList<Currency> currencies;
    Context mContext;
    Listener listener;

    ListView listCurrencies;
    ImageButton imgbtnSelect;
    ImageButton imgbtnClose;

    /**
     * -1 means no row has been tapped yet; in that case the select button closes without
     * reporting.
     */
    int selection = -1;

    public interface Listener {
        /**
         * Fired when the user selects a currency
         * @param position Index of the selected currency in the list
         */
        void onCurrencySelected(int position);
    }

    /**
     * Constructor of Dialog
     */
    public DialogCurrency(Context context, ArrayList<Currency> currencies) {
        super(context, R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is set in the constructor so that the findViewById calls in init can
        // find the list and buttons.
        setContentView(R.layout.dialog_currency);
        this.mContext = context;
        this.currencies = currencies;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sizes the window to full display width and half its height, pinned to the bottom; for
     * example, a 1080x1920 display gives a 1080x960 window.
     */
    public void prepare(Display display) {
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Window window = getWindow();
        window.setLayout(width, height / 2);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim-behind bit and leaves every other window flag unchanged, so content
        // behind the dialog stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    public void init() {
        this.listCurrencies = (ListView) this.findViewById(R.id.currencies);
        this.imgbtnSelect = (ImageButton) this.findViewById(R.id.imgbtnSelect);
        this.imgbtnClose = (ImageButton) this.findViewById(R.id.imgbtnCancel);

        // Row i shows currencies.get(i), so a list position is also an index into currencies.
        String[] items = new String[currencies.size()];
        for(int i = 0; i < items.length; i++) {
            items[i] = currencies.get(i).fullName;
        }

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this.mContext, R.layout.listview_dialogs, items);

        this.listCurrencies.setAdapter(itemsAdapter);
        this.listCurrencies.setOnItemClickListener(this);

        this.imgbtnSelect.setOnClickListener(this);
        this.imgbtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgbtnSelect: {
                if(this.selection != -1) {
                    // Reports a position in the caller's currency list, not an id.
                    this.listener.onCurrencySelected(this.selection);
                }
                this.dismiss();
                break;
            }
            case R.id.imgbtnCancel: {
                this.dismiss();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A row tap records the position, reports it and dismisses immediately, so the select
        // button is not needed after tapping.
        this.selection = position;
        if(this.selection != -1) {
            this.listener.onCurrencySelected(this.selection);
        }
        this.dismiss();
    }
}
