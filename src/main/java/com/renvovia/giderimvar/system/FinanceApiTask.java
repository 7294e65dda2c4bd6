/*
 * Runs FinanceUtil.getAccountsAndCycles for the given activity on an AsyncTask background thread,
 * with a listener that ignores success, failure and error alike. The background step always
 * reports true, so the post-execute step never reaches its super call.
 */
package com.renvovia.giderimvar.system;

import android.os.AsyncTask;

import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashMap;

public class FinanceApiTask extends AsyncTask<HashMap, Integer, Boolean> {
	private BaseActivity activity;
	
	public FinanceApiTask(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(HashMap... params) {
		// Each callback is empty, so the outcome of the fetch has no effect here; the true flag is
		// passed through as is.
		FinanceUtil.getAccountsAndCycles(activity, new FinanceAPI.Listener() {
			
			@Override
			public void requestSuccess(Response response) throws Exception {
			}
			
			@Override
			public void requestFailure(Request request, Exception e) {
				
			}

			@Override
			public void requestError(Exception e) {

			}
		}, true);
		return true;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            super.onPostExecute(result);
        }
    }
}
