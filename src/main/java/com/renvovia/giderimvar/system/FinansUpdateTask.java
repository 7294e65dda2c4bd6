/*
 * Asks a server whether an update exists for the given app name and version code, and if the JSON
 * reply's "response" string is exactly "true", shows a dialog on the UI thread offering to open
 * the app's store page. Any other reply shows nothing, and request failures or errors are only
 * logged.
 */
package com.renvovia.giderimvar.system;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renvovia.giderimvar.RenvoVia;
import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class FinansUpdateTask {
	private String appName;
	private BaseActivity context;
	private int version;
	
	public FinansUpdateTask(BaseActivity context, String app, int ver){
		this.appName = app;
		this.version = ver;
		this.context = context;
	}
	
	public void execute(){
		final String url = "http://api.budget-service.example/json/api/index/checkVersion?app="+this.appName+"&ver="+this.version;

		new FinanceAPI(new FinanceAPI.Listener() {

			@Override
			public void requestSuccess(Response response) throws IOException,Exception {
				// getString throws a JSONException out of this callback if "response" is missing.
				String resParam = (new JSONObject(response.body().string())).getString("response");

				if( resParam != null ){
					// Only the exact string "true" triggers the dialog; "false" or any other text
					// leaves the user undisturbed.
					if(resParam.equals("true")){
						// The callback may run off the UI thread, so building and showing the
						// dialog is posted to it.
						context.runOnUiThread(new Runnable(){
						     @Override
						     public void run() {
				             	AlertDialog.Builder builder = new AlertDialog.Builder(context);	
				             	builder.setMessage(context.getString(R.string.task_update))
				             		.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
				             		           @Override
				             		           public void onClick(DialogInterface dialog, int id) {
				             		        	  // appName serves as the store package id in the
				             		        	  // query.
				             		        	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appName));
				             		       		  context.startActivity(browserIntent);
				             		           }
				             		       })
				             		    .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
							             		           // The no button does nothing beyond the dialog's own
							             		           // dismissal on click.
							             		           @Override
							             		           public void onClick(DialogInterface dialog, int id) {

							             		           }
							             		       });
				             	AlertDialog dialog = builder.create();
				             	dialog.show();
                   		 	   
               			}
						});	
						
					}
				}
				
			}

			@Override
			public void requestFailure(Request request, Exception e) {
				// Nothing is retried; the check simply reruns the next time execute() is called.
				Log.i(RenvoVia.TAG,"error fetching "+url);
			}

			@Override
			public void requestError(Exception e) {
				Log.i(RenvoVia.TAG,"error fetching "+url);
			}
		}, context).get(url);
		
	}
}
