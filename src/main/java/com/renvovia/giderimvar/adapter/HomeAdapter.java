/*
 * Builds an expandable list where each group is a category and each child is one of that
 * category's items. Group rows show the category total, a rounded percentage bar and either a
 * short text symbol or an icon. Child rows show the item amount, its percentage and its date. Ids
 * are plain positions and are declared unstable. Each child row opens a popup menu from two
 * buttons or a long press. Delete calls ItemHome.delete and changes the shared category list,
 * while edit starts the income or outgo activity with the item's fields as extras.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//Adapter for home screen that has main category list
public class HomeAdapter extends BaseExpandableListAdapter {

	/**
	 * Turkish lira currency format, used for category totals and for item amounts in TRY or with
	 * no currency.
	 */
	NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
	/**
	 * Plain number format, limited to two fraction digits in the constructor. It is used for other
	 * currencies with the code added after it, for example 1234.5 with "USD" gives "1.234,5 USD".
	 */
	NumberFormat format = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
	BaseActivity activity;
	private Context context;
	/**
	 * The list passed in is stored as is. The delete callback removes items and whole categories
	 * from it.
	 */
	private List<Category> categoryList;

	public HomeAdapter(BaseActivity activity, List<Category> parentList) {
		this.activity=activity;
		this.context = activity.getApplicationContext();
		this.categoryList = parentList;
		format.setMaximumFractionDigits(2);
	}

	@Override
	public int getGroupCount() {
		return this.categoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The number of children is the size of the category's own items list, so emptying that
		// list hides the group's rows.
		return this.categoryList.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.categoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.categoryList.get(groupPosition).items.get(childPosititon);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are their positions, which is consistent with hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {

		final Category category = (Category) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Group rows are reused without a ViewHolder, so every bind looks its views up again.
			convertView = infalInflater.inflate(R.layout.category_item_listrow, null);
		}

		TextView categoryName = (TextView) convertView
				.findViewById(R.id.categoryName);
		TextView amount = (TextView) convertView
				.findViewById(R.id.amount);

		categoryName.setText(category.name);
		amount.setText(currencyFormatter.format(category.total));

		ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.progressBar);
		// The percentage is rounded to a whole number for the bar, for example 37.6 becomes 38.
		// The text below shows the unrounded value.
		bar.setProgress(Long.valueOf(Math.round(category.percentage)).intValue());

		IconicsImageView icon = (IconicsImageView) convertView.findViewById(R.id.categoryIcon );
		TextView iconButton = (TextView)convertView.findViewById(R.id.categoryButton);
		// A symbol of one to three characters is drawn as text on a coloured background drawable.
		// Any other symbol is taken as an icon name.
		if(category.symbol!=null && !category.symbol.equals("") && category.symbol.length()<4){
			icon.setVisibility(View.GONE);
			iconButton.setVisibility(View.VISIBLE);
			iconButton.setText(category.symbol);
			// The drawable name comes from FinanceUtil.getColorDrawable and is looked up by name.
			// getIdentifier returns 0 when no drawable has that name.
			int id = context.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + FinanceUtil.getColorDrawable(category.color), null, null);
			iconButton.setBackgroundResource(id);
		}else{
			icon.setVisibility(View.VISIBLE);
			iconButton.setVisibility(View.GONE);
			// Icon names are rewritten from the "fa-" prefix to "faw-", so "fa-home" becomes
			// "faw-home". The colour is hex stored without '#', so one is added before parsing.
			icon.setIcon(category.symbol.replaceAll("fa-","faw-"));
			icon.setBackgroundColor(Color.parseColor("#" + category.color));
			icon.setRoundedCornersDp(45);
			icon.setPaddingDp(8);
		}

		ImageView upDown = (ImageView) convertView
				.findViewById(R.id.upDown);
		TextView percentage = (TextView) convertView.findViewById(R.id.txtPerc);
		// The raw percentage is shown after a "%" sign, for example "%37.6".
		percentage.setText("%"+category.percentage);
		// Only the type "income" gets green text and the income bar. Every other type gets red and
		// the outgo bar.
		if(category.type.equals("income")){
			percentage.setTextColor(context.getResources().getColor(R.color.appgreen));
			bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_income));
		}else{
			percentage.setTextColor(context.getResources().getColor(R.color.appred));
			bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_outgo));
		}

		// The arrow image is looked up by name and follows the expanded state on each bind.
		if (isExpanded) {
			int id = context.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + "up", null, null);
			upDown.setImageResource(id);
		} else {
			int id = context.getResources().getIdentifier("com.renvovia.giderimvar:drawable/" + "down", null, null);
			upDown.setImageResource(id);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Both values are final so that the menu and delete callbacks act on the item and category
		// bound to this row.
		final Item item = (Item) getChild(groupPosition, childPosition);
		final Category cat = (Category) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.listview_home_item, null);
		}

		// One listener per bind serves the menu button, the menu layout and a long press on the
		// row.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PopupMenu popup = new PopupMenu(parent.getContext(), v);
				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.menu_edit, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem mitem) {
						if (mitem.getItemId() == R.id.delete) {
							new AlertDialog.Builder(parent.getContext())
									.setMessage(context.getString(R.string.delete_message))
									.setCancelable(false)
									.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// The item's category type is passed along with the
											// item, so the delete request carries whether it is
											// income or outgo.
											new ItemHome().delete(item, item.cat.type, parent.getContext(), new FinanceAPI.Listener() {
												@Override
												public void requestSuccess(Response response) throws IOException, Exception {
													// The bound child is removed before the body is read,
													// and its group is dropped once empty. Both changes
													// happen whatever the body contains, because info
													// only replaces the message text.
													cat.items.remove(item);
													if(cat.items.size()==0){
														categoryList.remove(cat);
													}
													// Only "info" is read from the reply, and it only
													// replaces the success text. An "error" key is not
													// checked in this callback.
													JSONObject jsonBody = new JSONObject(response.body().string());
													String msg = context.getString(R.string.success_delete);
													if (jsonBody.has("info")) {
														msg = jsonBody.getString("info");
													}
													final String message = msg;
													final HomeAdapter adapter = HomeAdapter.this;
													// The refresh and the dialog are posted to the UI
													// thread. Unlike the template list, there is no
													// check that the screen is still attached.
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(message)
																	.setCancelable(true).show();
														}
													});
												}

												@Override
												public void requestFailure(Request request, Exception e) {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(context.getString(R.string.error_system))
																	.setCancelable(true).show();
														}
													});
												}

												@Override
												public void requestError(Exception e) {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(context.getString(R.string.error_system))
																	.setCancelable(true).show();
														}
													});
												}
											});
										}
									})
									.setNegativeButton(context.getString(R.string.no), null)
									.show();
						} else {


							Intent intent ;
							// The category type chooses the income or outgo edit activity, with
							// outgo as the default for any type that is not "income".
							if (item.cat.type.equals("income")) {
								intent = new Intent(parent.getContext(), AddIncomeActivity.class);
							} else {
								intent = new Intent(parent.getContext(), AddOutgoActivity.class);
							}

							// This flag allows the activity to start even when the context is not
							// an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Each field of the item is passed as an extra, so the edit screen
							// opens with the current values filled in.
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
							parent.getContext().startActivity(intent);
						}
						return true;
					}
				});
				popup.show();//showing popup menu
			}
		};

		LinearLayout buttonPopup= (LinearLayout) convertView.findViewById(R.id.layoutMenu);
		ImageButton buttonMenu= (ImageButton) convertView.findViewById(R.id.popupMenu);
		final LinearLayout front= (LinearLayout) convertView.findViewById(R.id.front);

		buttonPopup.setOnClickListener(listener);
		buttonMenu.setOnClickListener(listener);
		front.setLongClickable(true);
		// Returning false leaves the long press unconsumed, so other long-press handlers may still
		// run after the menu opens.
		front.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onClick(v);
				return false;
			}
		});

		TextView itemTitle = (TextView) convertView
				.findViewById(R.id.itemTitle);
		itemTitle.setText(item.ftitle);

		TextView amount = (TextView) convertView.findViewById(R.id.amount);
		TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
		// Amounts in a currency other than TRY use the plain number format followed by the
		// currency code. TRY amounts and amounts with no currency use the lira format.
		if(item.currency!=null && !item.currency.equals("TRY")){
			amount.setText(format.format(item.amount)+" "+item.currency);
		}else{
			amount.setText(currencyFormatter.format(item.amount));
		}



		ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.progressBar);
		// The bar value is rounded the same way as on the group row.
		bar.setProgress(Long.valueOf(Math.round(item.percentage)).intValue());

		TextView percentage = (TextView) convertView.findViewById(R.id.txtPerc);
		percentage.setText("%"+item.percentage);

		textDate.setText(item.my);

		// The child's colours follow its category's type, not the item's own fields.
		if(cat.type.equals("income")){
			percentage.setTextColor(context.getResources().getColor(R.color.appgreen));
			bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_income));
		}else{
			percentage.setTextColor(context.getResources().getColor(R.color.appred));
			bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_outgo));
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
