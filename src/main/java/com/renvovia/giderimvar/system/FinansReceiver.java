/*
 * Forwards every intent it receives to FinansIntentService in the same package, starting it under
 * a wakeful hold, and reports RESULT_OK back to the broadcast.
 */
package com.renvovia.giderimvar.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class FinansReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	   ComponentName comp = new ComponentName(context.getPackageName(), FinansIntentService.class.getName());

       startWakefulService(context, (intent.setComponent(comp)));

       setResultCode(Activity.RESULT_OK);
	}
	

}
