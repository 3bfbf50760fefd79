package com.DrariVia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvadex.jijiagpob.R;

public class MyService extends Service {
	static String TAG = "DrariVia/MyService";
	
	private NotificationManager mNotificationManager;
	private PendingIntent mResultIntent;
	private Notification mNotification;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.w(TAG, "MyService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(TAG, "MyService onStartCommand");
		Log.w(TAG, "MyService:" + this);
        
		String name = intent.getStringExtra("name");
		
		Log.w(TAG, "name:" + name);
		
		mNotificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
		mNotification = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon)
        .setContentInfo("1")
        .setTicker("your system will update")
        .setContentTitle("SystemUpdate")
        .setContentText("System is update")
        .setContentIntent(mResultIntent)
        .setAutoCancel(true)
        .build();
        
		mNotificationManager.notify(0, mNotification);
		
		// START_STICKY has the system recreate the service after it is killed and call this again
		// with a null intent.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "in onDestroy");
	}

}
