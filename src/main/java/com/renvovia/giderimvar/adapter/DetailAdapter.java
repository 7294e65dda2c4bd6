/*
 * Binds a list of Item entries to rows of a list view and gives each row a popup menu for
 * deleting, stopping, repeating, editing or viewing the payments of an entry. getView recycles row
 * views through a ViewHolder stored in the view tag, fills in amount, date, title, category badge
 * and status colours, and then attaches click handlers. Those handlers call the model helpers with
 * FinanceAPI.Listener callbacks. Each callback switches to the UI thread through the activity's
 * runOnUiThread before it touches views or shows dialogs. A successful delete removes the entry
 * from the shared list and then refreshes the adapter, so rows always match the list.
 */
package com.renvovia.giderimvar.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.fragment.FragmentPayment;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.AccountHome;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class DetailAdapter extends BaseAdapter{

	/**
	 * The owning activity supplies resources, strings, runOnUiThread and the support fragment
	 * manager that openPayments uses, so the adapter only works inside a BaseActivity.
	 */
	BaseActivity context;
	LayoutInflater inflater;
	/**
	 * The constructor replaces the initial empty list with the caller's list object. Removals made
	 * after a delete therefore change that caller's list too.
	 */
	ArrayList<Item> myList = new ArrayList<Item>();
	/**
	 * Optional receiver for the success message after a repeat. It may stay null, and it is
	 * checked before use.
	 */
	public Listener biglistener;

	/**
	 * The raw ArrayList is expected to hold Item objects; getItem casts each element to Item when
	 * it reads it.
	 */
	public DetailAdapter(BaseActivity context, ArrayList myList) {

		this.myList = myList;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Item getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id shifts whenever an earlier entry is removed.
		return position;
	}

	/**
	 * Caches the row's child views so a recycled convertView skips the findViewById lookups; it is
	 * stored with setTag and read back with getTag.
	 */
	private static class ViewHolder {
		TextView textDate;
		TextView textTitle;
		TextView textAmount;
		IconicsImageView imageCategory;
		TextView iconButton;
		ImageView paidStatus;
		LinearLayout buttonPopup;
		ImageButton buttonMenu;
		RelativeLayout front;
	}

	/**
	 * Lets the hosting screen show a text message that the adapter produces, here only after a
	 * repeat succeeds.
	 */
	public interface Listener{
		public void onMessage(String message);
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder is built once and attached as the tag.
		if(convertView == null){

			convertView = inflater.inflate(R.layout.listview_item, null);

			mViewHolder = new ViewHolder();
			mViewHolder.paidStatus = (ImageView) convertView.findViewById(R.id.paidStatus);
			mViewHolder.textAmount = (TextView) convertView.findViewById(R.id.textAmount);
			mViewHolder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			mViewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
			mViewHolder.imageCategory = (IconicsImageView) convertView.findViewById(R.id.categoryIcon);
			mViewHolder.iconButton = (TextView) convertView.findViewById(R.id.categoryButton);
			mViewHolder.buttonPopup = (LinearLayout) convertView.findViewById(R.id.layoutMenu);
			mViewHolder.buttonMenu = (ImageButton) convertView.findViewById(R.id.popupMenu);
			mViewHolder.front= (RelativeLayout) convertView.findViewById(R.id.front);
			convertView.setTag(mViewHolder);

		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final Item item = getItem(position);
		// The amount is formatted with the formatter for the entry's own currency, so rows in
		// different currencies show their own symbols and separators.
		mViewHolder.textAmount.setText(FinanceUtil.getFormatter(item.currency).format(item.amount));
		// The date line shows the subtitle when there is one and falls back to the entry date
		// otherwise.
		if(item.subtitle != null){
			mViewHolder.textDate.setText(item.subtitle);
		}
		else {
			mViewHolder.textDate.setText(item.idate);
		}
		mViewHolder.textTitle.setText(item.ftitle);
		// Text size depends on the length of item.title, although ftitle is the text shown: more
		// than 15 characters gives size 11, otherwise 13.
		if(item.title.length()>15 ){
			mViewHolder.textTitle.setTextSize(11);
		} else {
			mViewHolder.textTitle.setTextSize(13);
		}

		IconicsImageView icon = (IconicsImageView) convertView.findViewById(R.id.categoryIcon);

		// A symbol of 1 to 3 characters is shown as text on a coloured drawable background.
		// Anything else, including null or empty, uses the icon view instead, so exactly one of
		// the two views is visible.
		if(item.cat.symbol != null && !item.cat.symbol.equals("") && item.cat.symbol.length()<4)
		{
			icon.setVisibility(View.GONE);
			mViewHolder.iconButton.setVisibility(View.VISIBLE);
			mViewHolder.iconButton.setText(item.cat.symbol);
			// The drawable is looked up by name at run time: the name comes from
			// FinanceUtil.getColorDrawable for the category colour and is resolved in the app's
			// drawable resources.
			int id = context.getResources().getIdentifier("com.renvovia.giderimvar:drawable/"+FinanceUtil.getColorDrawable(item.cat.color), null, null);
			mViewHolder.iconButton.setBackgroundResource(id);
		} else {
			icon.setVisibility(View.VISIBLE);
			mViewHolder.iconButton.setVisibility(View.GONE);
			// Icon names with the "fa-" prefix are rewritten to "faw-" before they are passed to
			// the icon view. A null symbol leaves the icon unchanged but still applies the colour
			// and shape.
			if(item.cat.symbol != null)
				icon.setIcon(item.cat.symbol.replaceAll("fa-","faw-"));
			// The category colour is stored without the hash sign, so "ff0000" becomes "#ff0000".
			// Color.parseColor throws IllegalArgumentException on text it cannot parse.
			icon.setBackgroundColor(Color.parseColor("#"+item.cat.color));
			icon.setRoundedCornersDp(45);
			icon.setPaddingDp(8);
		}

		// The status bar is green for paid entries and red for unpaid ones. The transfer check
		// below runs afterwards and overrides either colour.
		if(item.paid){
			mViewHolder.paidStatus.setBackgroundColor(context.getResources().getColor(R.color.appgreen));
		} else {
			mViewHolder.paidStatus.setBackgroundColor(context.getResources().getColor(R.color.appred));
		}

		if(item.type.equals("logincome") || item.type.equals("logoutgo") ){ // Transfer
			mViewHolder.paidStatus.setBackgroundColor(context.getResources().getColor(R.color.menu_summary));
		}
		// Outgo amounts and outgoing transfers are drawn red; every other type, including a
		// null-free income type, is drawn green.
		if(item.type.equals("outgo") || item.type.equals("logoutgo")){
			mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appred));
		}
		else {
			mViewHolder.textAmount.setTextColor(context.getResources().getColor(R.color.appgreen));
		}
		// One listener serves the menu layout, the menu button and a long press on the row. Each
		// caller passes its own view, which becomes the popup anchor.
		final View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(final View v) {
				PopupMenu popup = new PopupMenu(parent.getContext(), v);
				//Inflating the Popup using xml file

				if( item.type != null && (item.type.equals("logincome") || item.type.equals("logoutgo") ) ){
					// Transfer entries get a menu with a delete item only. Other entries get one
					// of two menus, depending on whether their cycle is "dynamic".
					popup.getMenuInflater().inflate(R.menu.menu_delete, popup.getMenu());
				}
				else if(item.cycle.equals("dynamic") ){

					popup.getMenuInflater().inflate(R.menu.payment_menu, popup.getMenu());
				}
				else {
					popup.getMenuInflater().inflate(R.menu.payment_menu_cycled, popup.getMenu());
				}

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem mitem) {

						if( mitem.getItemId() == R.id.just_delete){
							// Transfers are deleted through AccountHome.transferDelete rather than
							// ItemHome. The dialog cannot be cancelled, so only Yes or No closes
							// it.
							new AlertDialog.Builder(parent.getContext())
									.setMessage(context.getString(R.string.delete_message))
									.setCancelable(false)
									.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											AccountHome delete = new AccountHome();
											delete.transferDelete(parent.getContext(), item.id, new FinanceAPI.Listener() {
												@Override
												public void requestSuccess(final Response response) throws IOException, Exception {
													// The entry bound to this row is removed, wherever
													// it stands in the list by now.
													myList.remove(item);
													// The server reply body is parsed as JSON. If it has
													// an "info" field, that text replaces the default
													// success message.
													JSONObject jsonBody = new JSONObject(response.body().string());
													String msg = context.getString(R.string.success_delete);
													if(jsonBody.has("info")){
														msg = jsonBody.getString("info");
													}
													final String message = msg;
													final DetailAdapter adapter = DetailAdapter.this;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(message)
																	.setCancelable(true)
																	.show();
														}});
												}

												@Override
												public void requestFailure(Request request, Exception e) {
													// Failure and error both end in the same generic
													// system error dialog, and the list is left
													// unchanged.
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(context.getString(R.string.error_system))
																	.setCancelable(true)
																	.show();
														}});
												}

												@Override
												public void requestError(Exception e) {
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															new AlertDialog.Builder(parent.getContext())
																	.setMessage(context.getString(R.string.error_system))
																	.setCancelable(true)
																	.show();
														}});
												}
											});
										}
									})
									.setNegativeButton(context.getString(R.string.no), null)
									.show();
						}
						else if(mitem.getItemId() == R.id.stop){
							new AlertDialog.Builder(parent.getContext())
									.setMessage(context.getString(R.string.stop_message))
									.setCancelable(false)
									.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											final DetailAdapter adapter = DetailAdapter.this;
											ItemHome itemHome = new ItemHome();
											// The entry is sent to ItemHome.onoff with the fixed
											// value "on". Only success gives feedback, a toast
											// followed by a redraw; the failure and error
											// callbacks show nothing.
											itemHome.onoff(item, "on", context, new FinanceAPI.Listener() {
												@Override
												public void requestSuccess(final Response response) throws IOException, Exception {
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															FinanceUtil.showToast(context, context.getString(R.string.success_message));
															adapter.notifyDataSetChanged();
														}});
												}

												@Override
												public void requestFailure(Request request, Exception e) {

												}

												@Override
												public void requestError(Exception e) {

												}
											});
										}
									})
									.setNegativeButton(context.getString(R.string.no), null)
									.show();
						}
						else if(mitem.getItemId() == R.id.delete){
							// Entries whose cycle is not "dynamic" get the stronger
							// delete_message_hard warning before they are confirmed.
							String msg = context.getString(R.string.delete_message);
							if(!item.cycle.equals("dynamic") ){
								msg = context.getString(R.string.delete_message_hard);
							}
							new AlertDialog.Builder(parent.getContext())
									.setMessage(msg)
									.setCancelable(false)
									.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													ItemHome delete = new ItemHome();
													// The category type is passed with the entry, so the
													// helper gets both the entry and whether it counts
													// as income or outgo.
													delete.delete(item, item.cat.type, parent.getContext(), new FinanceAPI.Listener() {
														@Override
														public void requestSuccess(final Response response) throws IOException, Exception {
															// The entry is removed from the list inside the
															// callback, before the switch to the UI thread.
															// notifyDataSetChanged then runs on the UI thread.
															myList.remove(item);
															JSONObject jsonBody = new JSONObject(response.body().string());
															String msg = context.getString(R.string.success_delete);
															if(jsonBody.has("info")){
																msg = jsonBody.getString("info");
															}
															final String message = msg;
															final DetailAdapter adapter = DetailAdapter.this;
															context.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	adapter.notifyDataSetChanged();
																	new AlertDialog.Builder(parent.getContext())
																			.setMessage(message)
																			.setCancelable(true)
																			.show();
																}});

														}

														@Override
														public void requestFailure(Request request, Exception e) {
															context.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	new AlertDialog.Builder(parent.getContext())
																			.setMessage(context.getString(R.string.error_system))
																			.setCancelable(true)
																			.show();
																}});
														}

														@Override
														public void requestError(Exception e) {
															context.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	new AlertDialog.Builder(parent.getContext())
																			.setMessage(context.getString(R.string.error_system))
																			.setCancelable(true)
																			.show();
																}});
														}
													});
												}
											}).setNegativeButton(context.getString(R.string.no), null).show();

										}
										else if(mitem.getItemId() == R.id.detail){
											openPayments(item);
										}
										else if(mitem.getItemId() == R.id.repeat){
											// The amount is handed to the num pad in hundredths as
											// a whole number, e.g. 12.5 becomes "1250", rounded to
											// the nearest hundredth.
											String amountStr = Long.toString(Math.round(item.amount * 100));
											String code = item.currency;
											// The num pad starts at the entry's amount in its
											// currency, and prepare reads the default display
											// before init and show.
											DialogNumPadAmount dialogNumPad = new DialogNumPadAmount(context, amountStr, code);
											dialogNumPad.prepare(context.getWindowManager().getDefaultDisplay());
											dialogNumPad.init();
											dialogNumPad.show();
											dialogNumPad.setListenerComplex(new DialogNumPadAmount.ListenerComplex(){
												@Override
												public void onApprove(String amountTxt, String formattedAmount) {
													// The formatted text from the num pad is parsed back
													// with the same currency formatter, so grouping and
													// decimal marks match the entry's currency.
													NumberFormat formatter = FinanceUtil.getFormatter(item.currency);
													Double amount = FinanceUtil.getAmount(formatter, formattedAmount);
													Log.i("AMOUNT", " IS " + amountTxt);
													ItemHome repeat = new ItemHome();
													// A repeat sends the approved amount, which may
													// differ from the original, to the helper with the
													// entry and its category type. Only success reports
													// back, through biglistener.
													repeat.repeat(item, amount, item.cat.type, context, new FinanceAPI.Listener() {
														@Override
														public void requestSuccess(final Response response) throws IOException, Exception {
															context.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if(biglistener != null){
																		biglistener.onMessage(context.getString(R.string.success_message));
																	}

																}});
														}

														@Override
														public void requestFailure(Request request, Exception e) {

														}

														@Override
														public void requestError(Exception e) {

														}
													});
												}

												@Override
												public void onAmountChanged(String amountTxt, String formattedAmount) {
													// Changes while typing are only parsed and logged;
													// nothing is sent until the amount is approved.
													NumberFormat formatter = FinanceUtil.getFormatter(item.currency);
													Double amount = FinanceUtil.getAmount(formatter, formattedAmount);
													Log.i("AMOUNT", " IS " + amount);
												}
											});
										}
										else {

											// Any other menu item opens the add screen for the
											// category type, income or otherwise outgo, with the
											// entry's fields as extras. FLAG_ACTIVITY_NEW_TASK
											// allows the start from the adapter's context.
											Intent intent;
											if(item.cat.type.equals("income")){
												intent = new Intent(parent.getContext(), AddIncomeActivity.class);
											}
											else {
												intent = new Intent(parent.getContext(), AddOutgoActivity.class);
											}
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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
											context.startActivity(intent);
										}
										// Returning true marks every menu click as handled,
										// including ids that only reach the edit branch.
										return true;
									}
				});
				popup.show();//showing popup menu
			}
		};
		mViewHolder.buttonPopup.setOnClickListener(listener);
		mViewHolder.buttonMenu.setOnClickListener(listener);


		if( ((item.debt != null || item.credit != null)) && item.pcount>1){
			mViewHolder.front.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( item.type == null || !(item.type.equals("logincome") || item.type.equals("logoutgo") ) )
						openPayments(item);

				}});
		}
		// A long press opens the same popup as the menu button, with the row itself as the anchor,
		// and consumes the event.
		mViewHolder.front.setLongClickable(true);
		mViewHolder.front.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(final View v) {
				listener.onClick(v);
				return true;
			}});

        // A tap on the row opens the payments screen, except for transfers. A null type counts as
        // a non-transfer here.
        mViewHolder.front.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				if( item.type == null || !(item.type.equals("logincome") || item.type.equals("logoutgo") ) )
				openPayments(item);

			}});

		return convertView;
	}

	/**
	 * Copies the entry's fields into a Bundle for FragmentPayment and swaps it into content_frame.
	 * Because the transaction goes on the back stack, Back returns to this list.
	 */
	private void openPayments(Item item) {
		FragmentPayment payment = new FragmentPayment();
		Bundle args = new Bundle();
		args.putString("type", item.type);
		args.putString("id", item.id);
		args.putString("cid", item.cat.id);
		args.putString("csymbol", item.cat.symbol);
		args.putString("ccolor", item.cat.color);
		args.putInt("icount", item.icount);
		args.putInt("atype", item.atype);
		args.putInt("itype", item.itype);
		args.putBoolean("fdebt", item.fdebt);
		args.putBoolean("autoapprove", item.autoapprove);
		args.putString("title", item.title);
		args.putString("currency", item.currency);
		args.putString("cycle", item.cycle);
		args.putString("cycletitle", item.cycleTitle);
		args.putDouble("amount", item.amount);
		args.putString("stdate", item.stdate);
		args.putString("ltdate", item.ltdate);
		args.putString("acn", item.acn);
		args.putBoolean("paid", item.paid);
		// Credit entries also pass their credit value under "income" and debt entries their debt
		// value under "outgo"; other types add neither key.
		if(item.type.equals("credit"))
			args.putString("income", item.credit);
		else if(item.type.equals("debt"))
			args.putString("outgo", item.debt);

		payment.setArguments(args);
		context.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, payment)
				.addToBackStack(null)
				.commit();
	}

}
