/*
 * Bottom-aligned dialog whose options depend on the cycle string. Monthly offers days 1 to 31,
 * weekly offers the seven DAYS names, and daily offers the counts 5, 6 and 7. It reuses the cycles
 * layout and changes its title to match the cycle. The listener receives selection + 1 as a number
 * and the label that was shown. As with the other dialogs, callers set a listener, call prepare
 * and call init before the dialog handles input.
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

public class DialogDayOfM extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The seven weekday labels; weekly row i shows DAYS[i] and is reported with the number i + 1.
     */
    public static String[] DAYS = new String[]{"Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi", "Pazar"};
    Context mContext;
    Listener listener;

    ListView listDays;
    ImageButton imgbtnSelect;
    ImageButton imgbtnClose;

    TextView textTitle;

    int selection = -1;
    /**
     * Compared with equals on every branch, so it must not be null. A value other than monthly,
     * weekly or daily keeps seven rows, but every item stays null and the title is unchanged.
     */
    String cycle;

    public interface Listener {
        void onDaySelected(int time, String title);
    }

    /**
     * Constructor of Dialog
     */
    public DialogDayOfM(Context context, String cycle) {
        super(context, R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cycles);
        this.mContext = context;
        this.cycle = cycle;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Full display width, half its height, bottom gravity and no dimming; for example, 1080x2160
     * gives a 1080x1080 window.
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
        this.listDays = (ListView) this.findViewById(R.id.cycles);
        this.imgbtnSelect = (ImageButton) this.findViewById(R.id.imgbtnSelect);
        this.imgbtnClose = (ImageButton) this.findViewById(R.id.imgbtnCancel);

        this.textTitle = (TextView) this.findViewById(R.id.title);

        // The default of seven rows serves the weekly case; the monthly and daily branches
        // override it.
        int len = 7;

        if(cycle.equals("monthly")) {
            len = 31;
            this.textTitle.setText("Ayın Kaçıncı Günü");
        } else if(cycle.equals("weekly")) {
            this.textTitle.setText("Haftanın Hangi Günü");
        } else if(cycle.equals("daily")) {
            len = 3;
            this.textTitle.setText("Haftada Kaç Gün");
        }

        String[] items = new String[len];
        for(int i = 0; i < len; i++) {
            if(cycle.equals("monthly")) {
                items[i] = Integer.toString(i + 1);
            } else if(cycle.equals("weekly")) {
                items[i] = DAYS[i];
            } else if(cycle.equals("daily")) {
                // Daily rows are offset by five, so positions 0, 1 and 2 show 5, 6 and 7.
                items[i] = Integer.toString(i + 5);
            }
        }

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this.mContext, R.layout.listview_dialogs, items);

        this.listDays.setAdapter(itemsAdapter);
        this.listDays.setOnItemClickListener(this);

        this.imgbtnSelect.setOnClickListener(this);
        this.imgbtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgbtnSelect: {
                if(this.selection != -1) {
                    // The 1-based day number is the monthly label; the daily and weekly branches
                    // replace it.
                    String opt = Integer.toString(this.selection + 1);

                    if(cycle.equals("daily")) {
                        opt = Integer.toString(this.selection + 5);
                    } else if(cycle.equals("weekly")) {
                        opt = DAYS[this.selection];
                    }

                    // The number is always selection + 1 for every cycle. For example, daily
                    // position 1 reports 2 with the label "6", and weekly position 2 reports 3
                    // with DAYS[2].
                    this.listener.onDaySelected(this.selection + 1, opt);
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
        // Same mapping as the select button, applied at once on a row tap before dismissing.
        this.selection = position;
        if(this.selection != -1) {
            String opt = Integer.toString(this.selection + 1);

            if(cycle.equals("daily")) {
                opt = Integer.toString(this.selection + 5);
            } else if(cycle.equals("weekly")) {
                opt = DAYS[this.selection];
            }

            this.listener.onDaySelected(this.selection + 1, opt);
        }
        this.dismiss();
    }
}
