/*
 * Shows a paged list of notifications from the server, with pull-to-refresh, a more button and
 * loading of the next page when scrolling stops at the end of the list. Every load goes through
 * loadData, which requests the page held in page, appends the parsed Notif objects to the shared
 * items list, advances page and stores the server's more flag in hasMore. UI changes are posted to
 * the activity's UI thread. Refresh and onResume both clear items and reset page to zero before
 * loading, so the first successful response creates the adapter and later ones only notify it.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.adapter.NotifAdapter;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Notif;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentNotif extends FragmentBase {

	@InjectView(R.id.buttonMore)
    Button buttonMore;
    
    @InjectView(R.id.list)
    ListView list;
    
    @InjectView(R.id.loading)
    LinearLayout loading;
    
    @InjectView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    
    /**
     * Zero-based index of the next page to request; it only advances when a response is parsed.
     */
    private int page = 0;
    /**
     * Copied from the response's more flag; scroll loading fires only while it is true.
     */
    boolean hasMore = false;
    /**
     * The adapter is built over this same list, so changes to it show up once the adapter is
     * notified.
     */
    ArrayList<Notif> items = new ArrayList<Notif>();
    NotifAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		trackPage("Notif");
		View rootView = inflater.inflate(R.layout.fragment_notif, container, false);
        return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		buttonMore.setOnClickListener(this);
		
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        	public void onRefresh() {
        		// Empties the rows and notifies the adapter before page is reset, so old
        		// notifications vanish while page 0 reloads.
        		items.clear();
        		if (adapter != null) adapter.notifyDataSetChanged();
        		page = 0;
        		loadData();
        	}
        });
		
		// Loads the next page once scrolling stops at the end of the list
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				final int BUFFER= 1;   
			    int lastInScreen = list.getLastVisiblePosition();
			    int itemsCount = list.getCount();
			    if(lastInScreen >= itemsCount - BUFFER && hasMore && !swipeContainer.isRefreshing()) {
			    }
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				final int BUFFER= 1;   
			    int lastInScreen = list.getLastVisiblePosition();
			    int itemsCount = list.getCount();
			    // With 20 rows, stopping with the last visible position at 19 meets 19 >= 20 - 1.
			    // The isRefreshing check stops a second request while one is still running.
			    if(scrollState == SCROLL_STATE_IDLE && lastInScreen >= itemsCount - BUFFER && hasMore && !swipeContainer.isRefreshing()) {
			    	swipeContainer.setRefreshing(true);
			    	loadData();
			    }
			}
		});
	}

	/**
	 * Each resume discards loaded pages and starts again from page 0.
	 */
	public void onResume() {
		super.onResume();
		
		items.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		page = 0;
		loadData();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonMore:
				loadData();
				break;
		}
	}
	
	protected void loadData() {
		swipeContainer.setRefreshing(true);
		loading.setVisibility(View.VISIBLE);
		// The page counter is appended as a query parameter after the user parameters.
		String url = this.attachUserToUrl(FinanceURLS.URL_NOTIF)+"&page="+page;

		FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {

			@Override
			public void requestSuccess(Response response) throws Exception {

				// The body must hold response.items as an array and response.more as a boolean. A
				// missing key throws out of this method.
				JSONObject jsonBody = new JSONObject(response.body().string());
				JSONArray jsonItems = jsonBody.getJSONObject("response").getJSONArray("items");
				hasMore = jsonBody.getJSONObject("response").getBoolean("more");
				// Page is raised before the UI runnable reads it, so page 1 there means the first
				// page has just arrived.
				page++;
				for(int i=0; i<jsonItems.length(); i++)
				{
					JSONObject jsonItem = (JSONObject)jsonItems.get(i);

					Notif item = new Notif(jsonItem);
					items.add(item);
				}

				// The fragment may be detached by the time the response arrives, and then
				// getActivity could be null.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							swipeContainer.setRefreshing(false);
							loading.setVisibility(View.GONE);
							// The first page attaches a new adapter over items, while later pages
							// were appended in place and only need a notify.
							if(page == 1){
								adapter = new NotifAdapter((BaseActivity)FragmentNotif.this.getActivity(), items);
								list.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
					});
				}

			}

			@Override
			public void requestFailure(Request request, Exception e) {
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							swipeContainer.setRefreshing(false);
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}

			@Override
			public void requestError(Exception e) {
				// Handled the same way as a failure: the spinner stops and a generic error toast
				// is shown.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							swipeContainer.setRefreshing(false);
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}
		}, getActivity().getApplicationContext());

		api.get(url);
	}
}
