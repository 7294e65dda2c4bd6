package com.renvovia.giderimvar.system;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.HomeActivity;

/**
 * Turns a GCM message from FinansReceiver into a notification. Tapping it opens HomeActivity with
 * the message's "type" and "message" extras; messages without "message" are dropped.
 */
public class FinansIntentService extends IntentService {
	private static final int NOTIFICATION_ID = 1;

	public FinansIntentService() {
		super("FinansIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getString("message") != null) {
				sendNotification(extras.getString("type"), extras.getString("message"));
			}
		} finally {
			FinansReceiver.completeWakefulIntent(intent);
		}
	}

	private void sendNotification(String type, String message) {
		Intent home = new Intent(this, HomeActivity.class);
		home.putExtra("type", type);
		home.putExtra("message", message);
		// CLEAR_TOP recreates a running HomeActivity, since it reads the extras only in onCreate.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, home, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
