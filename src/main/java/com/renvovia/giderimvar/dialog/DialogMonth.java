/*
 * Bottom-aligned dialog listing the month label of each MonthQuery and reporting the chosen
 * entry's index through onTimeSelected. Callers set a listener, call prepare with the display to
 * size the window and call init to bind views before use. A row tap reports and closes at once.
 * The select button reports the last tapped row if one exists, and cancel only closes.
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
import com.renvovia.giderimvar.model.MonthQuery;

import java.util.ArrayList;

public class DialogMonth extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    ArrayList<MonthQuery> months;
    Context mContext;
    Listener listener;

    ListView listMonths;
    ImageButton imgbtnSelect;
    ImageButton imgbtnClose;

    /**
     * -1 until a row is tapped; the select button then only dismisses.
     */
    int selection = -1;

    public interface Listener {
        void onTimeSelected(int time);
    }

    /**
     * Constructor of Dialog
     */
    public DialogMonth(Context context, ArrayList<MonthQuery> months) {
        super(context, R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_months);
        this.mContext = context;
        this.months = months;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Full width and half the display height at the bottom, with dimming cleared; for example,
     * 1440x2560 gives a 1440x1280 window.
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
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    public void init() {
        this.listMonths = (ListView) this.findViewById(R.id.months);
        this.imgbtnSelect = (ImageButton) this.findViewById(R.id.imgbtnSelect);
        this.imgbtnClose = (ImageButton) this.findViewById(R.id.imgbtnCancel);

        // Labels follow the order of months, so a list position equals an index into months.
        String[] items = new String[this.months.size()];
        for(int i = 0; i < items.length; i++) {
            items[i] = this.months.get(i).month;
        }

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this.mContext, R.layout.listview_dialogs, items);

        this.listMonths.setAdapter(itemsAdapter);
        this.listMonths.setOnItemClickListener(this);

        this.imgbtnSelect.setOnClickListener(this);
        this.imgbtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgbtnSelect: {
                if(this.selection != -1) {
                    // Sends the 0-based index into months, with no +1 offset as DialogDayOfM uses.
                    this.listener.onTimeSelected(this.selection);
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
        // A row tap records the position, reports it immediately and closes the dialog.
        this.selection = position;
        if(this.selection != -1) {
            this.listener.onTimeSelected(this.selection);
        }
        this.dismiss();
    }
}
