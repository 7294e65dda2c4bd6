/*
 * Lists the current user's templates from the server with pull-to-refresh, and buttonSave opens
 * FragmentAddGTemplate. onViewCreated wires the button and swipe listeners and then runs the first
 * fetch. fetchTemplates turns on both progress indicators and refills the shared templates list
 * from the reply's nested templates array. On the UI thread it then hides the indicators and binds
 * a new GTemplateAdapter whose change notifications start another fetch. Any failure only hides
 * the indicators and shows a generic error toast.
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
import com.renvovia.giderimvar.adapter.GTemplateAdapter;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.GTemplate;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentGTemplate extends FragmentBase implements View.OnClickListener {

	/**
	 * Shared with each GTemplateAdapter built here; it is cleared and refilled in place on every
	 * successful fetch.
	 */
	ArrayList<GTemplate> templates = new ArrayList<GTemplate>();

	@InjectView(R.id.list)
	ListView list;

	GTemplateAdapter adapter;

	@InjectView(R.id.loading)
	LinearLayout loading;

	@InjectView(R.id.buttonSave)
	Button buttonSave;
	
	@InjectView(R.id.swipeContainer)
	SwipeRefreshLayout swipeContainer;

	int lastVisibleItem = 0;
	DatePickerDialog dpd;
	
	private int lastY = 0;
	
	public FragmentGTemplate() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		trackPage("Template");
		
		View rootView = inflater.inflate(R.layout.fragment_template, container, false);
		return rootView;
	}
	
	@Override
	  public void onResume() {
	    // Nothing reloads on resume; only view creation, a swipe or an adapter change triggers a
	    // fetch.
	    super.onResume();
	  }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		buttonSave.setOnClickListener(this);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        fetchTemplates();
		    }
		});
		
		fetchTemplates();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSave:
			switchFragment(new FragmentAddGTemplate());
			break;
		default:
			break;
		}
	}

	protected void fetchTemplates() {
		// Both indicators go on together, and each outcome below turns both off again.
		swipeContainer.setRefreshing(true);
		loading.setVisibility(View.VISIBLE);
		String templateUrl = attachUserToUrl(FinanceURLS.URL_GTEMPLATE);

		FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {
			@Override
			public void requestSuccess(Response response) throws Exception {
				// Drops a reply that arrives after the fragment has left its activity, since
				// getActivity() is used below.
				if (!isAdded()) return;
				JSONObject json = new JSONObject(response.body().string());
				// Unlike categories, the array sits one level deeper, as
				// {"response":{"templates":[...]}}; a missing level throws a JSONException before
				// the list is cleared.
				JSONObject jsonResp = json.getJSONObject("response");
				final JSONArray jsonTemps = jsonResp.getJSONArray("templates");

				// Cleared first so refreshes do not duplicate entries; an empty array gives an
				// empty list.
				templates.clear();

				for (int i = 0; i < jsonTemps.length(); i++) {
					JSONObject jsonTemp = (JSONObject) jsonTemps.get(i);
					GTemplate temp = new GTemplate(jsonTemp);
					templates.add(temp);
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						swipeContainer.setRefreshing(false);
						loading.setVisibility(View.GONE);

						adapter = new GTemplateAdapter(FragmentGTemplate.this, templates);
						list.setAdapter(adapter);
						// reload the list whenever the adapter reports a change
						adapter.registerDataSetObserver(new DataSetObserver() {
							@Override
							public void onChanged() {
								super.onChanged();

								// An adapter-reported change reloads from the server, which binds
								// yet another adapter over the same list.
								fetchTemplates();
							}
						});
					}
				});
			}

			@Override
			public void requestFailure(Request request, Exception e) {
				// requestFailure and requestError behave the same: stop both indicators and show
				// the generic error toast, only while the fragment is attached.
				if(FragmentGTemplate.this.isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							swipeContainer.setRefreshing(false);
							loading.setVisibility(View.GONE);
							FinanceUtil.showToast(getActivity()
									.getApplicationContext(),
									getString(R.string.error_system));
						}
					});
				}
			}

			@Override
			public void requestError(Exception e) {
				if(FragmentGTemplate.this.isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							swipeContainer.setRefreshing(false);
							loading.setVisibility(View.GONE);
							FinanceUtil.showToast(getActivity()
									.getApplicationContext(),
									getString(R.string.error_system));
						}
					});
				}
			}
		}, getActivity().getApplicationContext());
		// Only starts the request; the listener receives the outcome later.
		api.get(templateUrl);
	}
}
