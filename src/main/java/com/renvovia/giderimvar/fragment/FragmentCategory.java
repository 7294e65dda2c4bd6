/*
 * Shows the current user's categories from the server in a list with pull-to-refresh, and
 * buttonSave opens FragmentAddCategory. onViewCreated starts the first fetch and wires the button
 * and swipe listeners. Each fetch refills the shared categories list from the JSON reply. Then, on
 * the UI thread, it hides both progress indicators and binds a fresh CategoryAdapter whose change
 * notifications start another fetch. Failures only hide the indicators and show a generic error
 * toast.
 */
package com.renvovia.giderimvar.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.adapter.CategoryAdapter;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentCategory extends FragmentBase implements View.OnClickListener{

	/**
	 * Shared with each CategoryAdapter built here; it is cleared and refilled in place on every
	 * successful fetch.
	 */
	ArrayList<Category> categories = new ArrayList<Category>();

	@InjectView(R.id.list)
	ListView list;
	
	CategoryAdapter adapter;
	
	@InjectView(R.id.loading)
	LinearLayout loading;
	
	@InjectView(R.id.buttonSave)
	Button buttonSave;
	
	@InjectView(R.id.swipeContainer)
	SwipeRefreshLayout swipeContainer;
	
	public FragmentCategory() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		trackPage("Category");
				
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonSave:
			switchFragment(new FragmentAddCategory());
			break;
		default:
			break;
		}
	}
	
	@Override
	  public void onResume() {
		// Nothing reloads on resume; a fetch happens only on view creation, on a swipe, or when
		// the adapter reports a change.
		super.onResume();
	  }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
				
		fetchCategories();
		
		buttonSave.setOnClickListener(this);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        fetchCategories();
		    }
		});
	}
	
	/**
	 * Shows both progress indicators and requests the current user's categories. Success replaces
	 * the whole list. Failure stops both indicators and shows a toast.
	 */
	protected void fetchCategories() {
		// Both indicators go on together, and every outcome below turns both off again.
		swipeContainer.setRefreshing(true);
		loading.setVisibility(View.VISIBLE);
		String categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);
		
		FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(Response response) throws Exception {
				// The reply may arrive after the fragment has left its activity, and getActivity()
				// is needed below, so the result is dropped.
				if (!isAdded()) return;
				JSONObject json = new JSONObject(response.body().string());
				final JSONArray jsonCategories = json.getJSONArray("response");
				
				// Cleared first so repeated refreshes do not pile up duplicates; an empty array
				// yields an empty list.
				categories.clear();
				
				for(int i = 0; i < jsonCategories.length(); i++) {
					JSONObject jsonCategory = (JSONObject)jsonCategories.get(i);
					Category category = new Category(jsonCategory);
					// Each element needs a nested "type" object, so
					// {"type":{"id":"2","title":"Rent"}} gives typeId "2". A missing key throws
					// mid-loop, leaving only the earlier elements in the list.
					category.typeTitle = jsonCategory.getJSONObject("type").getString("title");
					category.typeId = jsonCategory.getJSONObject("type").getString("id");
					
					categories.add(category);
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						swipeContainer.setRefreshing(false);
						loading.setVisibility(View.GONE);
					
						adapter = new CategoryAdapter(FragmentCategory.this, categories);
						list.setAdapter(adapter);
						// reload the list whenever the adapter reports a change
						adapter.registerDataSetObserver(new DataSetObserver() {
							@Override
							public void onChanged() {
								super.onChanged();
								
								// A change reported by the adapter triggers a full reload from the
								// server, which then binds a new adapter.
								fetchCategories();
							}
						});
					}
				});	
			}
			@Override
			public void requestFailure(Request request, Exception e) {
				// Failure and error are handled alike: stop both indicators and show the generic
				// error toast, only while the fragment is still attached.
				if(FragmentCategory.this.isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							swipeContainer.setRefreshing(false);
							loading.setVisibility(View.GONE);
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}
			@Override
			public void requestError(Exception e) {
				if(FragmentCategory.this.isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							swipeContainer.setRefreshing(false);
							loading.setVisibility(View.GONE);
							FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
				}
			}
		}, getActivity().getApplicationContext());
		// Only starts the request; the outcome reaches the listener later.
		api.get(categoryUrl);
	}
}
