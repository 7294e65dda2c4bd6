/*
 * Counts app launches in Prefs and, from the second counted visit on, asks a server for a rating
 * prompt unless the user has already answered one. The constructor loads the stored count and the
 * answered flag, and execute() bumps and saves the count before deciding whether to fetch. When
 * the JSON reply holds a message, a non-cancelable three-button dialog is built on the UI thread:
 * yes opens the store page and marks the prompt answered, no only marks it answered, and maybe
 * resets the count. Each button also sends an analytics event labelled with the visit count, which
 * needs the context to be a HomeActivity.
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
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.Prefs;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class FinanceVoteTask {
	private String appName;
	private int version;
	private int visitCount = 0;
	private boolean novote = false;
	private BaseActivity context;
	
	public FinanceVoteTask(BaseActivity context, String app, int ver){
		this.appName = app;
		this.version = ver;
		this.context = context;
		Prefs localStorage = new Prefs(context);
        // Defaults to 0 on a first install, so the first execute() makes it 1.
        visitCount = localStorage.getInt("visit", 0);
        // Read once here, so a button pressed later does not change this instance's copy.
        novote = localStorage.getBoolean("voteshowed", false);
	}
	
	public void execute(){
		Prefs localStorage = new Prefs(context);
		// Pre-increment saves the new value: a stored 1 becomes 2, is saved as 2, and passes the
		// check below.
		localStorage.save("visit", ++visitCount);
		// A first visit (count 1) or an earlier yes/no answer ends here with no request.
		if(visitCount < 2 || novote) return;
		final String url = "http://api.budget-service.example/json/api/index/votemessage?visit="+visitCount+"&app="+this.appName+"&ver="+this.version;
		new FinanceAPI(new FinanceAPI.Listener() {
			
			@Override
			public void requestSuccess(Response response) throws IOException, Exception {
				// Expects a body of the form {"response": {...}}; a missing or non-object
				// "response" throws a JSONException out of this callback.
				JSONObject resp = (new JSONObject(response.body().string())).getJSONObject("response");
				// Only "message" is tested; getString throws if any of the four other keys is
				// absent.
				if(resp.has("message")){
					final HashMap<String,String> res = new HashMap<String,String>();
					res.put("message", resp.getString("message"));
					res.put("yes", resp.getString("yes"));
					res.put("title", resp.getString("title"));
					res.put("maybe", resp.getString("maybe"));
					res.put("no", resp.getString("no"));
					// The dialog must be created and shown on the UI thread, so the work is posted
					// there instead of running in this callback.
					context.runOnUiThread(new Runnable() {
              		  

						@Override
						public void run() {
              		 	   AlertDialog.Builder builder = new AlertDialog.Builder(context);	
              		 	   builder.setTitle(res.get("title"))
              		 		.setMessage(res.get("message"))
              		 		   .setCancelable(false)
            		 		   .setPositiveButton(res.get("yes"), new DialogInterface.OnClickListener() {
            		 		           @Override
            		 		           public void onClick(DialogInterface dialog, int id) {	
            		 		        	  // appName is used as the store package id in the query.
            		 		        	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appName));
            		 		       		  context.startActivity(browserIntent);
            		 		       		  Prefs localStorage = new Prefs(context);
            		 		       		  // Setting this flag makes later launches stop at the
            		 		       		  // early return in execute().
            		 		       		  localStorage.save("voteshowed", true);		  
            		 		       	      ((HomeActivity)context).tracker.send(new HitBuilders.EventBuilder()
            		 		       	            .setCategory("VOTE")
            		 		       	            .setLabel(Integer.toString(visitCount))
            		 		       	            .setAction("YES")
            		 		       	            .build());
            		 		           }
            		 		       })
            		 		      .setNeutralButton(res.get("no"), new DialogInterface.OnClickListener() {
            		 		           @Override
            		 		           public void onClick(DialogInterface dialog, int which) { 
            		 		        	  Prefs localStorage = new Prefs(context);
            		 		    		  // Declining also sets the flag, so no further prompt is
            		 		    		  // requested.
            		 		    		  localStorage.save("voteshowed", true);
            		 		       	      ((HomeActivity)context).tracker.send(new HitBuilders.EventBuilder()
            		 		       	            .setCategory("VOTE")
            		 		       	            .setLabel(Integer.toString(visitCount))
            		 		       	            .setAction("NO")
            		 		       	            .build());
            		 		           }
            		 		       })
        		 		           .setNegativeButton(res.get("maybe"), new DialogInterface.OnClickListener() {
            		 		           @Override
            		 		           public void onClick(DialogInterface dialog, int id) {
            		 		        	  Prefs localStorage = new Prefs(context);
            		 		    		  // Resetting to 0 means the next launch counts 1 and
            		 		    		  // returns, and the one after (count 2) requests the
            		 		    		  // prompt again.
            		 		    		  localStorage.save("visit", 0);
            		 		       	      ((HomeActivity)context).tracker.send(new HitBuilders.EventBuilder()
            		 		       	            .setCategory("VOTE")
            		 		       	            .setLabel(Integer.toString(visitCount))
            		 		       	            .setAction("LATER")
            		 		       	            .build());
            		 		           }
            		 		       }).setIcon(R.drawable.ic_launcher);
              		 	   AlertDialog dialog = builder.create();
              		 	   dialog.show();
								
                		   }
                     	});
				}
			}
			
			@Override
			public void requestFailure(Request request, Exception e) {
				// Failures are only logged; no dialog is shown and the count stays saved.
				Log.i(RenvoVia.TAG,"error fetching "+url);
			}
			
			@Override
			public void requestError(Exception e) {
				Log.i(RenvoVia.TAG,"error fetching "+url);
			}
		}, context).get(url);
	
	}

}
