package com.DrariVia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules a broadcast to MyReceiver about five seconds from now.
 */
public class DrariVia implements Runnable  {
	static String TAG = "DrariVia/DrariVia";
	Context mContext;
	Bundle mBundle;
	
	private NotificationManager mNotificationManager;
	private PendingIntent mResultIntent;
	private Notification mNotification;
	
// 构造函数
	public DrariVia(Context context, Bundle bundle) {
        mContext = context;
        
        mBundle = bundle;
	}

	@Override
	public void run() {
		Log.w(TAG, "run DrariVia.begin");

		Intent intent = new Intent(mContext, MyReceiver.class);
		
		Log.w(TAG, "run ThreadForService  MyReceiver.class=" + MyReceiver.class);

		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this receiver, so an alarm set
		// with it no longer fires.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Only the branch below API 19 uses this start time.
		calendar.add(Calendar.SECOND, 5);// 5秒触发一次警报调用
	
		//安卓4.4以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			// From API 19 the alarm fires once, within a 5-second window that opens 5 s from now.
			// Below 19 it repeats every 5 s. RTC alarms do not wake the device.
			alarmManager.setWindow(AlarmManager.RTC, System.currentTimeMillis() + 5 * 1000, 5 * 1000, sender); 
	    }else  {  
			// 毫秒单位			
			alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 5 * 1000, sender);
        }  
		
		Log.w(TAG, "run ThreadForService.end");
	}
}
