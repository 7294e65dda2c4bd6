/*
 * Lets the user pick a category for the item held by the host AddActivity, then saves that item.
 * On view creation it reads the "type" argument and the activity's item, and fetchCategories
 * requests the category list for that type. The response is parsed into the categories list, and
 * then, on the UI thread, prepareCategories builds rows of up to three tappable tiles. Tapping a
 * tile stores it in selectedCategory and moves the highlight through unSelectCategory and
 * selectCategory. The save button writes that category into the activity's item and passes it to
 * ItemHome.save, showing the progress bar until a result dialog or toast appears.
 */
package com.renvovia.giderimvar.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentAddSecondStep extends FragmentBase implements View.OnClickListener {
	/**
	 * The type is kept in the arguments Bundle under "type", where onViewCreated reads it back;
	 * fetchCategories maps "income" to type 1 and any other value to type 2.
	 */
	public static FragmentAddSecondStep newInstance(String type) {
		FragmentAddSecondStep f = new FragmentAddSecondStep();
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	/**
	 * Refilled by fetchCategories, which clears it before adding the parsed entries, and then read
	 * by prepareCategories.
	 */
	public ArrayList<Category> categories = new ArrayList<Category>();
	@InjectView(R.id.buttonSave) Button buttonSave;
	@InjectView(R.id.categories) LinearLayout layoutCategories;
	@InjectView(R.id.scroll) ScrollView scroll;
	@InjectView(R.id.progbarLoading) ProgressBar loading;
	/**
	 * When its cat id equals a category's id, prepareCategories preselects that tile, so an edited
	 * item opens with its current category highlighted.
	 */
	Item editItem;

	String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_second_step, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The type must be set before fetchCategories runs, because that method calls type.equals
		// on it.
		type = getArguments().getString("type");
		buttonSave.setOnClickListener(this);
		editItem = ((AddActivity) getActivity()).item;
		fetchCategories();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSave: {
			scroll.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			buttonSave.setEnabled(false);
			Item item = ((AddActivity) getActivity()).item;
			// If no tile was tapped and nothing was preselected, selectedCategory is still null
			// and is assigned as such.
			item.cat = selectedCategory;

			// The id is captured before saving: a null id marks a new item, and only then does an
			// "info" message from the server replace the default success text.
			final String id = item.id;
			new ItemHome().save(item, type, getActivity().getApplicationContext(), new FinanceAPI.Listener() {

				@Override
				public void requestSuccess(final Response response) throws IOException, Exception {
					// All view changes and dialogs in this callback are posted to the UI thread;
					// the response body is read inside the posted runnable.
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							try {
								scroll.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								buttonSave.setEnabled(true);
								String msg = getString(R.string.success_message);
								JSONObject jsonBody = new JSONObject(response.body().string());

								boolean error = false;
								// An "error" key takes precedence over "info". Example: a body
								// containing both keys shows the error dialog, and its button
								// leaves the activity open so the user can try again.
								if (jsonBody != null && jsonBody.has("error")) {
									msg = jsonBody.getString("error");
									error = true;
								} else if (id == null && jsonBody != null && jsonBody.has("info")) {
									msg = jsonBody.getString("info");
								}

								if (error) {
									FinanceUtil.showErrorMessage(getActivity(), msg, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
								} else {
									// On success, pressing the dialog button finishes the activity
									// and returns to the previous screen.
									FinanceUtil.showSuccessMessage(getActivity(), msg, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											getActivity().finish();
										}
									});
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								String msg = getString(R.string.success_message);
								FinanceUtil.showMessage(getActivity(), msg, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										getActivity().finish();
									}
								});
							}
						}
					});

				}

				@Override
				public void requestFailure(Request request, Exception ex) {
					requestError(ex);
				}

				@Override
				public void requestError(Exception ex) {
					// The callback can arrive after the fragment has been detached; without this
					// check, getString and getActivity would fail.
					if (!isAdded()) return;
					scroll.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					buttonSave.setEnabled(true);
					FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
				}
			});
		}
			break;
		default:
			break;
		}
	}

	Category selectedCategory;
	ImageView selectedImage;
	TextView selectedTextView;

	/**
	 * Clears the highlight from the previously chosen tile, and turns an IconicsImageView icon
	 * back to white. The check uses exact class equality, so a subclass of IconicsImageView is not
	 * recoloured.
	 */
	void unSelectCategory() {
		if (selectedImage != null) {
			selectedImage.setActivated(false);
			if (selectedImage.getClass().equals(IconicsImageView.class)) {
				((IconicsImageView) selectedImage).setColor(Color.WHITE);
			}
			selectedImage = null;
		}
		if (selectedTextView != null) {
			selectedTextView.setActivated(false);
			selectedTextView = null;
		}
	}

	/**
	 * Highlights whatever selectedImage and selectedTextView currently hold. Text-symbol tiles set
	 * only selectedTextView, so selectedImage may be null here.
	 */
	void selectCategory() {
		if (selectedImage != null) {
			selectedImage.setActivated(true);
			if (selectedImage.getClass().equals(IconicsImageView.class)) {
				((IconicsImageView) selectedImage).setColor(Color.BLACK);
			}
		}
		if (selectedTextView != null) {
			selectedTextView.setActivated(true);
		}
	}

	/**
	 * Categories are laid out in rows of three: i % 3 == 0 inflates a new row, and i % 3 chooses
	 * the first, second or third slot. Example: 7 categories start rows at i = 0, 3 and 6, giving
	 * three rows; the last row fills only its first slot. Only slots that receive a category are
	 * made visible here.
	 */
	void prepareCategories() {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<View> lines = new ArrayList<View>();
		int i;
		// Each inflated line holds up to three categories
		for (i = 0; i < categories.size(); i++) {
			if (i % 3 == 0) {
				View line = inflater.inflate(R.layout.fragment_add_second_step_line, null);
				line.setLayoutParams(lparams);
				lines.add(line);
			}
			View line = lines.get(lines.size() - 1);
			
			final Category category = categories.get(i);
			IconicsImageView icon = null;
			TextView uicon = null;
			TextView text = null;
			FrameLayout uiframe = null;
			FrameLayout frame = null;
			TextView uiselection = null;
			TextView selection = null;
			LinearLayout item = null;
			
			if (i % 3 == 0) {
				icon = (IconicsImageView) line.findViewById(R.id.firstIcon);
				uicon = (TextView) line.findViewById(R.id.firstUIcon);
				text = (TextView) line.findViewById(R.id.firstText);
				frame = (FrameLayout) line.findViewById(R.id.firstFrame);
				uiframe = (FrameLayout) line.findViewById(R.id.firstUIFrame);
				selection = (TextView) line.findViewById(R.id.firstSelection);
				uiselection = (TextView) line.findViewById(R.id.firstUISelection);
				item = (LinearLayout) line.findViewById(R.id.firstItem);
			} else if (i % 3 == 1) {
				icon = (IconicsImageView) line.findViewById(R.id.secondIcon);
				uicon = (TextView) line.findViewById(R.id.secondUIcon);
				text = (TextView) line.findViewById(R.id.secondText);
				frame = (FrameLayout) line.findViewById(R.id.secondFrame);
				uiframe = (FrameLayout) line.findViewById(R.id.secondUIFrame);
				selection = (TextView) line.findViewById(R.id.secondSelection);
				uiselection = (TextView) line.findViewById(R.id.secondUISelection);
				item = (LinearLayout) line.findViewById(R.id.secondItem);
			} else if (i % 3 == 2) {
				icon = (IconicsImageView) line.findViewById(R.id.thirdIcon);
				uicon = (TextView) line.findViewById(R.id.thirdUIcon);
				text = (TextView) line.findViewById(R.id.thirdText);
				frame = (FrameLayout) line.findViewById(R.id.thirdFrame);
				uiframe = (FrameLayout) line.findViewById(R.id.thirdUIFrame);
				selection = (TextView) line.findViewById(R.id.thirdSelection);
				uiselection = (TextView) line.findViewById(R.id.thirdUISelection);
				item = (LinearLayout) line.findViewById(R.id.thirdItem);
			}

			item.setVisibility(View.VISIBLE);
			// Symbols that are null, empty or longer than three characters go to the icon branch.
			// Example: "fa-car" (length 6) becomes the font icon "faw-car" on a rounded background
			// of the category colour, while "AB" (length 2) is shown as text over a drawable
			// chosen by colour.
			if (category.symbol == null || category.symbol.equals("") || category.symbol.length() > 3) {
				frame.setVisibility(View.VISIBLE);
				uiframe.setVisibility(View.GONE);
				text.setText(category.name);
				if (category.symbol != null)
					icon.setIcon(category.symbol.replaceAll("fa-", "faw-"));
				// The category colour is expected as a hex value without the '#'; Color.parseColor
				// throws IllegalArgumentException if it cannot be parsed.
				icon.setBackgroundColor(Color.parseColor("#" + category.color));
				final TextView selected = selection;
				icon.setRoundedCornersDp(45);
				icon.setPaddingDp(20);
				// Preselection compares ids with equals, so editItem.cat.id must not be null when
				// a category is set.
				if (editItem != null && editItem.cat != null && editItem.cat.id.equals(category.id)) {
					selectedImage = icon;
					selectedTextView = selected;
					selectedCategory = category;
					selectCategory();
				}

				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unSelectCategory();
						selectedTextView = selected;
						// The tapped view is the icon itself, which becomes selectedImage so that
						// selectCategory can recolour it.
						selectedImage = (ImageView) v;
						selectedCategory = category;
						selectCategory();
					}
				});
			} else {
				frame.setVisibility(View.GONE);
				uiframe.setVisibility(View.VISIBLE);
				text.setText(category.name);
				uicon.setText(category.symbol);
				// Resolves a drawable by name through getIdentifier, which returns 0 if no
				// drawable has that name.
				int id = getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + FinanceUtil.getColorDrawable(category.color), null, null);
				uicon.setBackgroundResource(id);
				uicon.setTag("c" + id);
				final TextView selected = uiselection;
				// Text-symbol tiles preselect only their selection TextView; selectedImage keeps
				// whatever it held before.
				if (editItem != null && editItem.cat != null && editItem.cat.id.equals(category.id)) {
					selectedTextView = selected;
					selectedCategory = category;
					selectCategory();
				}

				uicon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unSelectCategory();
						selectedTextView = selected;
						selectedCategory = category;
						selectCategory();
					}
				});
			}
			lines.set(lines.size() - 1, line);
		}

		// Rows are attached only after every slot has been filled, so the rows appear already
		// populated.
		for (i = 0; i < lines.size(); i++) {
			layoutCategories.addView(lines.get(i));
		}
	}

	public void fetchCategories() {
		// attachUserToUrl has already added a "?uid=..." query, so the type parameter is appended
		// with "&".
		String categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);
		if (type.equals("income")) {
			categoryUrl += "&type=1";
		} else {
			categoryUrl += "&type=2";
		}
		new FinanceAPI(new FinanceAPI.Listener() {

			@Override
			public void requestSuccess(Response response) throws Exception {
				// Parsing is skipped once the fragment is detached. The body must be a JSON object
				// holding a "response" array; otherwise the exception propagates out of
				// requestSuccess.
				if (!isAdded()) return;
				JSONArray jsonCategories = new JSONObject(response.body().string()).getJSONArray("response");
				categories.clear();

				for (int i = 0; i < jsonCategories.length(); i++) {
					JSONObject jsonCategory = (JSONObject) jsonCategories.get(i);
					Category category = new Category(jsonCategory);
					categories.add(category);
				}
				// prepareCategories inflates and changes views, so it is posted to the UI thread
				// after parsing is done.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						prepareCategories();
					}
				});
			}

			@Override
			public void requestFailure(Request request, Exception ex) {
				// Failure and error produce the same toast; the null check skips it once the
				// fragment has no activity.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void requestError(Exception ex) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}, getActivity().getApplicationContext()).get(categoryUrl);
	}
}
