package com.DrariVia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Woken by the alarm that DrariVia sets; starts MyService, which posts the notification.
 */
public class MyReceiver extends BroadcastReceiver {
	static String TAG = "DrariVia/MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "MyReceiver onReceive");
		context.startService(new Intent(context, MyService.class));
	}
}
