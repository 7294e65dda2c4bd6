/*
 * Bottom-aligned dialog offering four fixed payment cycles and reporting the chosen cycle's id key
 * together with its display title. The cycles list is built in the constructor, and row positions
 * index into it. Callers set a listener, call prepare to size the window and call init to bind the
 * views before the dialog handles input. A row tap reports and closes at once. The select button
 * reports the last tapped row if any, and cancel only closes.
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
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.model.ItemCycle;

import java.util.ArrayList;

public class DialogCycle extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    Context mContext;
    Listener listener;


    ArrayList<ItemCycle> cycles;

    ListView listCycles;
    ImageButton imgbtnSelect;
    ImageButton imgbtnClose;

    TextView textTitle;

    /**
     * -1 means no row tapped yet, so the select button closes without calling the listener.
     */
    int selection = -1;

    public interface Listener {
        void onCycleSelected(String id, String title);
    }

    /**
     * Constructor of Dialog
     */
    public DialogCycle(Context context) {
        super(context, R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cycles);
        this.mContext = context;

        // The order fixes each row's position. The ids daily, weekly and monthly are the same
        // strings DialogDayOfM branches on.
        this.cycles = new ArrayList<>();
        this.cycles.add(new ItemCycle("dynamic", "Tek Seferlik Ödeme"));
        this.cycles.add(new ItemCycle("daily", "Günlük Düzenli Ödeme"));
        this.cycles.add(new ItemCycle("weekly", "Haftalık Düzenli Ödeme"));
        this.cycles.add(new ItemCycle("monthly", "Aylık Düzenli Ödeme"));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Window gets full display width and half its height at the bottom, with dimming cleared; for
     * example, 720x1280 gives 720x640.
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
        this.listCycles = (ListView) this.findViewById(R.id.cycles);
        this.imgbtnSelect = (ImageButton) this.findViewById(R.id.imgbtnSelect);
        this.imgbtnClose = (ImageButton) this.findViewById(R.id.imgbtnCancel);

        this.textTitle = (TextView) this.findViewById(R.id.title);

        // Titles are copied in list order, so a tapped position maps straight back to
        // cycles.get(position).
        String[] items = new String[this.cycles.size()];
        for(int i = 0; i < items.length; i++) {
            items[i] = this.cycles.get(i).title;
        }

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this.mContext, R.layout.listview_dialogs, items);

        this.listCycles.setAdapter(itemsAdapter);
        this.listCycles.setOnItemClickListener(this);

        this.imgbtnSelect.setOnClickListener(this);
        this.imgbtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgbtnSelect: {
                if(this.selection != -1) {
                    // Both the key and the label are sent, so the caller can store the id and show
                    // the title without looking it up again.
                    this.listener.onCycleSelected(this.cycles.get(this.selection).id, this.cycles.get(this.selection).title);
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
        // A row tap records the position, reports the cycle right away and dismisses.
        this.selection = position;
        if(this.selection != -1) {
            this.listener.onCycleSelected(this.cycles.get(this.selection).id, this.cycles.get(this.selection).title);
        }
        this.dismiss();
    }
}
