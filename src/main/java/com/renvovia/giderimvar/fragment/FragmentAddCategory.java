/*
 * Screen for creating or editing a category, letting the user pick a type, a title, one colour and
 * an optional icon before saving. Arguments containing "id" pre-fill the form, and `onViewCreated`
 * then builds the colour and icon rows. Each row's click listeners write straight into the shared
 * `category` object and move the activated highlight. Title edits and colour picks refresh the
 * two-letter preview in `symbol0`. The save button checks the required fields, then hands
 * `category` to `CategoryHome.save`, and on success replaces this screen with the category list.
 */
package com.renvovia.giderimvar.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.CategoryHome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class FragmentAddCategory extends FragmentBase implements View.OnClickListener {

    @InjectView(R.id.textTitle)
    TextView textTitle;
    @InjectView(R.id.typeIncome)
    RadioButton radioIncome;
    @InjectView(R.id.typeOutgo)
    RadioButton radioOutgo;
    @InjectView(R.id.typeBoth)
    RadioButton radioBoth;
    @InjectView(R.id.radioType)
    RadioGroup radioType;
    @InjectView(R.id.buttonSave)
    Button buttonSave;
    @InjectView(R.id.symbol0)
    TextView symbol0;
    @InjectView(R.id.symbolsView)
    LinearLayout symbolsView;
    /**
     * Model that the form edits in place; recreated in `onViewCreated`, and every listener here
     * reads or writes it directly.
     */
    Category category;
    /**
     * Currently activated icon cell; null means the plain two-letter preview is chosen instead of
     * an icon.
     */
    TextView selectedSymbol;
    /**
     * Currently activated colour cell, kept so that picking another colour can switch this one
     * off.
     */
    TextView selectedColor;
    String selectedSymbolTxt;
    @InjectView(R.id.colorsView)
    LinearLayout colorsView;
    /**
     * Icon names in the form the icon view accepts; a chosen entry is stored on the category with
     * its prefix rewritten by `getOriginalSymbol`.
     */
    String[] symbols = {"faw-diamond", "faw-coffee", "faw-credit-card-alt", "faw-leaf", "faw-paw", "faw-plug", "faw-phone", "faw-mobile", "faw-flag", "faw-tag", "faw-thumb-tack", "faw-bookmark", "faw-shopping-basket", "faw-futbol-o", "faw-film", "faw-video-camera", "faw-industry", "faw-balance-scale", "faw-university", "faw-tree", "faw-star", "faw-heart", "faw-meh-o", "faw-smile-o", "faw-frown-o", "faw-birthday-cake", "faw-thumbs-up", "faw-thumbs-up", "faw-thumbs-down", "faw-exclamation-triangle", "faw-taxi", "faw-train", "faw-bus", "faw-rocket", "faw-male", "faw-female", "faw-car", "faw-file-text-o", "faw-graduation-cap", "faw-glass", "faw-clipboard", "faw-cutlery", "faw-gift", "faw-heartbeat", "faw-home", "faw-files-o", "faw-wrench", "faw-users", "faw-tint", "faw-plane", "faw-minus-square", "faw-shopping-bag", "faw-book", "faw-file-o", "faw-user", "faw-folder", "faw-line-chart", "faw-key", "faw-briefcase", "faw-money", "faw-asterisk", "faw-plus-square"};
    /**
     * Icon views in the same order as `symbols`, filled while the icon row is built, so index i of
     * both refers to the same icon.
     */
    ArrayList<IconicsImageView> icons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("ADD_CATEGORY");
        View rootView = inflater.inflate(
                R.layout.fragment_category_add, container, false);
        return rootView;
    }

    /**
     * Rewrites the icon-view prefix to the stored form, e.g. "faw-coffee" becomes "fa-coffee"; the
     * same conversion is used for matching a pre-filled symbol.
     */
    private String getOriginalSymbol(int pos) {
        return symbols[pos].replaceAll("faw", "fa");
    }

    /**
     * Indexes `icons` by the length of `symbols`, so it must run only after the icon row has been
     * built; the background is set only once a colour is known.
     */
    private void applySymbolColor() {
        for (int i = 0; i < symbols.length; i++) {
            IconicsImageView image = icons.get(i);
            image.setColor(Color.WHITE);
            if (category != null && category.color != null)
                image.setBackgroundColor(Color.parseColor("#" + category.color));
            image.setRoundedCornersDp(45);
            image.setPaddingDp(8);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh model on every view creation; any pre-filled values below are copied into it.
        category = new Category();
        buttonSave.setOnClickListener(this);

        textTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps `category.name` in step with the field, so the title check on save sees
                // what was typed.
                applySymbol();
            }
        });

        Bundle args = getArguments();
        // An "id" argument means an existing category is being edited, so the form is filled from
        // the other arguments.
        if (args != null && args.getString("id") != null) {
            category.id = args.getString("id");
            category.name = args.getString("title");
            category.type = args.getString("type");
            // The colour is set before the title text, so the text watcher triggered by `setText`
            // can already paint the preview background.
            category.color = args.getString("color");
            category.symbol = args.getString("symbol");
            textTitle.setText(category.name);

            // Type codes map "1" to income, "2" to outgo and "3" to both; any other value leaves
            // no button checked, and save then asks for a type.
            switch (category.type) {
                case "1":
                    radioIncome.setChecked(true);
                    break;
                case "2":
                    radioOutgo.setChecked(true);
                    break;
                case "3":
                    radioBoth.setChecked(true);
                    break;
            }
        }

        LayoutInflater vi =
                (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        colorsView.removeAllViews();

        // Builds colour cells 1 to 31; drawable names are 1-based while `FinanceUtil.getColor` is
        // 0-based, so cell 1 maps to `getColor(0)`.
        for (int i = 1; i < 32; i++) {
            final int index = i;
            View v = vi.inflate(R.layout.horizontal_category_color, null);
            final TextView catColor = (TextView) v.findViewById(R.id.colorSelection);
            TextView colorText = (TextView) v.findViewById(R.id.color);
            int drawable = getResources().getIdentifier("@drawable/circle_color_" + i, "id", getActivity().getPackageName());
            colorText.setBackgroundResource(drawable);

            // Pre-selects the cell whose colour equals the pre-filled one and records it as the
            // current selection.
            if (category.color != null && FinanceUtil.getColor(index - 1).equals(category.color)) {
                catColor.setActivated(true);
                selectedColor = catColor;
            }
            catColor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Activates the tapped cell and deactivates the previous one, then stores the
                    // new colour and repaints both the preview and every icon background.
                    v.setActivated(true);
                    if (selectedColor != null) {
                        selectedColor.setActivated(false);
                    }
                    selectedColor = (TextView) v;
                    category.color = FinanceUtil.getColor(index - 1);
                    applySymbol();
                    applySymbolColor();

                }
            });
            colorsView.addView(v);
        }

        // The cell that stands for "no icon", looked up by resource name; it is final so the icon
        // listeners below can switch it off.
        final TextView catSymbol0 = (TextView) view.findViewById(getResources().getIdentifier("symbol0Selection", "id", getActivity().getPackageName()));

        symbolsView.removeAllViews();

        // Emptied before refilling so `icons` stays the same length as `symbols` when the view is
        // created again.
        icons.clear();

        for (int i = 0; i < symbols.length; i++) {
            final int index = i;
            View v = vi.inflate(R.layout.horizontal_category_view, null);
            final TextView catSymbol = (TextView) v.findViewById(R.id.symbolSelection);
            IconicsImageView image = (IconicsImageView) v.findViewById(R.id.symbol);
            image.setIcon(symbols[i]);
            icons.add(image);

            // Matches the pre-filled symbol against the converted name, since categories store the
            // "fa-" form.
            if (category.symbol != null && getOriginalSymbol(i).equals(category.symbol)) {
                catSymbol.setActivated(true);
                selectedSymbol = catSymbol;
            }
            catSymbol.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Choosing an icon moves the highlight from the previous icon and also from
                    // the "no icon" cell.
                    v.setActivated(true);
                    if (selectedSymbol != null) {
                        selectedSymbol.setActivated(false);
                    }
                    selectedSymbol = (TextView) v;
                    category.symbol = getOriginalSymbol(index);
                    catSymbol0.setActivated(false);

                }
            });
            symbolsView.addView(v);
        }
        applySymbolColor();

        // With no matching icon found, the "no icon" cell starts out selected.
        if (selectedSymbol == null) {
            catSymbol0.setActivated(true);
        }

        symbol0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing the plain preview clears any icon selection and removes the symbol from
                // the category.
                if (selectedSymbol != null) {
                    selectedSymbol.setActivated(false);
                }
                selectedSymbol = null;
                category.symbol = null;
                catSymbol0.setActivated(true);
            }
        });
    }

    private void applySymbol() {
        // Example: typing "Market" stores "Market" as the name but shows "Ma" in the preview.
        String title = textTitle.getText().toString();
        category.name = title;
        if (title.length() > 2)
            title = title.substring(0, 2);
        symbol0.setText(title);

        if (category.color != null) {
            // Resolves the preview background from the drawable name that `FinanceUtil` gives for
            // the stored colour.
            int drawable = getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + FinanceUtil.getColorDrawable(category.color), null, null);
            symbol0.setBackgroundResource(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSave:

                // Validates in order (type, then a title of at least two characters, then colour)
                // and stops at the first missing field with a toast.
                int selectedId = radioType.getCheckedRadioButtonId();
                if (selectedId < 0) {
                    FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.required_cat_type));
                    return;
                }
                if (category.name == null || category.name.length() < 2) {
                    FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.required_cat_title));
                    return;
                }
                if (category.color == null) {
                    FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.required_cat_color));
                    return;
                }
                RadioButton radioButton = (RadioButton) getView().findViewById(selectedId);
                // Converts the checked button back into the stored type code; anything other than
                // income or outgo is saved as "3".
                switch (selectedId) {
                    case R.id.typeIncome:
                        category.type = "1";
                        break;
                    case R.id.typeOutgo:
                        category.type = "2";
                        break;
                    default:
                        category.type = "3";
                        break;
                }
                CategoryHome home = new CategoryHome();
                home.save(category, getActivity(), new FinanceAPI.Listener() {
                    @Override
                    public void requestSuccess(Response response) throws IOException, Exception {
                        // The reply can arrive after the fragment has left its activity, and
                        // `getActivity()` would then no longer serve the navigation below.
                        if (!isAdded()) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes this form first, then shows the category list in the
                                // content frame, on the back stack under the categories menu
                                // title.
                                getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentAddCategory.this).commit();
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, new FragmentCategory()).addToBackStack(getString(R.string.menu_categories)).commit();
                            }
                        });

                    }

                    @Override
                    public void requestFailure(Request request, Exception ex) {
                        // Transport failures and error replies both end in the same generic error
                        // toast, posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                            }
                        });

                    }

                    @Override
                    public void requestError(Exception ex) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                            }
                        });

                    }
                });
                break;
        }
    }
}
