package com.galvadex.jijiagpob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppNotificationsTest
{
	@Test
	public void scheduleReachesReceiverAndCancelRemovesIt() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		UE3JavaAppNotifications notifications = new UE3JavaAppNotifications();
		notifications.Init(context, context);
		int[] types = { AlarmManager.RTC_WAKEUP, AlarmManager.RTC, AlarmManager.ELAPSED_REALTIME,
				AlarmManager.ELAPSED_REALTIME_WAKEUP };
		for (int mode = 0; mode < 8; mode++)
		{
			UE3JavaAppNotifications.ScheduleNotification(context, R.drawable.icon, "title", "message", null, mode);
			assertEquals(1, alarms.getScheduledAlarms().size());
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(types[mode % 4], alarm.getType());
			assertEquals(mode < 4 ? 0 : 5000, alarm.getIntervalMs());
		}
		ShadowLog.clear();
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("UE3").stream()
				.anyMatch(l -> l.type == Log.DEBUG && l.msg.contains("NotificationsReceiver  onReceive")));
		Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("title", shadowOf(posted).getContentTitle());
		assertEquals("message", shadowOf(posted).getContentText());
		notifications.CancelAllNotifications();
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
