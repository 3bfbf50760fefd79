package com.galvadex.jijiagpob;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * A class that represents a local push notification. In particular it handles scheduling and canceling
 * alarms with the OS.
 */
public class UE3JavaAppNotifications
{
	/** Global notification instance. */
	public static UE3JavaAppNotifications AppNotification;
	/** We cache contexts so that we can use them later. */
	private static Context mActivityContext;
	/**
	 * Static, so Init on any instance sets these for all. CancelAllNotifications needs Init called
	 * first, or mApplicationContext is null.
	 */
	private static Context mApplicationContext;
	public static String BroadcastReceiverName = NotificationsReceiver.class.getName();
	public static String MessageSchedulerAction = "com.galvadex.jijiagpob";

	public UE3JavaAppNotifications()
	{
	}

	/**
	 * Called by Java events to pass in needed parameters that cannot be obtained from static contexts.
	 */
	public void Init( Context InContext, Context InActivityContext )
	{
		mApplicationContext = InContext;
		mActivityContext = InActivityContext;
	}

	/**
	 * Cancels all notifications scheduled with the OS. A convenience method to cancel instead of having to track
	 * them in the game layer.
	 */
	public void CancelAllNotifications()
	{
		// get stuff for notifications from Android
		Intent MessageScheduler = new Intent( MessageSchedulerAction ).setClassName( mApplicationContext, BroadcastReceiverName );
		// AlarmManager.cancel only removes alarms whose PendingIntent matches this intent (by
		// filterEquals) and request code 0.
		PendingIntent recurringCall = PendingIntent.getBroadcast( mApplicationContext, 0, MessageScheduler, 0 );
		// use the alarm manager
		AlarmManager alarmManager = (AlarmManager)( mApplicationContext.getSystemService(Context.ALARM_SERVICE) );
		alarmManager.cancel( recurringCall );
	}

	public static class NotificationsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent paramIntent )
		{
			 Logger.LogOut("-----------------NotificationsReceiver  onReceive");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, new NotificationCompat.Builder(context)
				.setSmallIcon(paramIntent.getIntExtra("icon", 0))
				.setContentTitle(paramIntent.getStringExtra("test"))
				.setContentText(paramIntent.getStringExtra("message"))
				.setAutoCancel(true)
				.build());
		}
	}
	
	public static void onReceive(Context context, Intent paramIntent)
	{
		 Logger.LogOut("UE3JavaAppNotifications  onReceive");

	}
	
	
	/**
	 * Schedules an alarm with the OS.
	 * 
	 * @param Title The title of the notification
	 * @param Message The text content of the notification.
	 * @param Mode Selects the alarm type and whether it repeats (0 to 7).
	 */
	public static void ScheduleNotification( Context context, int Icon, String Title, String Message, String[] KeysAndParams, int Mode )
	{
		Logger.LogOut( "UE3JavaAppNotifications  ScheduleNotification: " + Title + ", Message: " + Message + ", SecondsOffset: " + Mode );

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent( MessageSchedulerAction ).setClassName( context, BroadcastReceiverName );
		intent.putExtra("test", Title);
		intent.putExtra("message", Message);
		intent.putExtra("icon", Icon);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras.
		// The cancel below clears any earlier alarm, so at most one stays pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( System.currentTimeMillis() );
		calendar.add( Calendar.SECOND, 2);

		// Wall-clock start is now + 2 s + 5000 ms, e.g. now 1,000,000 ms gives 1,007,000 ms. Only
		// the RTC modes use it.
		long startTime = calendar.getTimeInMillis() + 5000;

		// Mode is not a delay. A value outside 0 to 7 schedules nothing, though
		// the earlier alarm is still cancelled.
		if(Mode == 0)//RTC_WAKEUP, no repeating
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, startTime , pendingIntent);
		} 
		else if(Mode == 1)//RTC, no repeating
		{
			alarmManager.set(AlarmManager.RTC, startTime , pendingIntent);
		} 
		else if(Mode == 2)//ELAPSED_REALTIME, no repeating
		{
			// Elapsed modes fire 2 s after the call, not 7 s, and keep firing across wall-clock
			// changes.
			alarmManager.set( AlarmManager.ELAPSED_REALTIME, 2000L + SystemClock.elapsedRealtime(), pendingIntent );
		} 
		else if(Mode == 3)//ELAPSED_REALTIME_WAKEUP, no repeating
		{
			alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, 2000L + SystemClock.elapsedRealtime(), pendingIntent );
		} 
		else if(Mode == 4)//RTC_WAKEUP, 5 seconds interval
		{
			alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, startTime, 5000, pendingIntent );
		} 
		else if(Mode == 5)//RTC, 5 seconds interval
		{
			alarmManager.setRepeating( AlarmManager.RTC, startTime, 5000, pendingIntent );
		} 
		else if(Mode == 6)//ELAPSED_REALTIME, 5 seconds interval
		{
			alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME, 2000L + SystemClock.elapsedRealtime(), 5000, pendingIntent );
		} 
		else if( Mode == 7 )//ELAPSED_REALTIME_WAKEUP, 5 seconds interval
		{
			alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, 2000L + SystemClock.elapsedRealtime(), 5000, pendingIntent );
		}
		
		// Logs the RTC start time even in the elapsed modes.
		Logger.LogOut( "UE3JavaAppNotifications  ScheduleNotification end   time=" + startTime + "   currentTime=" + System.currentTimeMillis()  + "   elapsedTime=" + SystemClock.elapsedRealtime());

	}


}
