package com.DrariVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DrariViaTest
{
	@Test
	public void alarmWakesReceiverWhoseServicePostsNotification() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		new DrariVia(app, null).run();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(0));
		assertEquals("SystemUpdate", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());
	}
}
