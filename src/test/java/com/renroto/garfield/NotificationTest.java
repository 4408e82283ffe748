/*
 * Robolectric tests of NotificationInterface against the shadow AlarmManager and
 * NotificationManager. They check that each call schedules an alarm at the current time plus the
 * delay in seconds, and that a fired alarm posts a notification that opens MainActivity. Flushing
 * must cancel every scheduled alarm and restart the request-code numbering.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renroto.tools.NotificationInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private MainActivity activity;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private List<ScheduledAlarm> alarms()
	{
		// Reads the alarms scheduled on the shadow AlarmManager afresh on each call.
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void schedulesEachNotificationAtNowPlusItsDelay()
	{
		// The shadow clock stands still unless advanced, so now is also the time
		// NotificationInterface reads.
		long now = ShadowSystem.currentTimeMillis();
		NotificationInterface.notification(1, 60, "title", "come back");
		// 3000000 seconds is 3,000,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), so this
		// alarm lands where expected only if the delay is converted in long arithmetic.
		NotificationInterface.notification(2, 3000000, "title", "a month later");

		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		assertEquals(now + 60000L, alarms.get(0).triggerAtTime);
		// The request code counts calls from 1 rather than echoing the id argument, as the flush
		// test shows when id 3 gets code 1.
		assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());
		assertEquals(now + 3000000000L, alarms.get(1).triggerAtTime);
		assertEquals(2, shadowOf(alarms.get(1).operation).getRequestCode());
	}

	@Test
	public void firedAlarmPostsTheNotificationThatOpensTheGame() throws Exception
	{
		NotificationInterface.notification(42, 60, "title", "Lasagna is ready");
		// Fires the alarm by hand; the idle lets the broadcast it sends be delivered.
		alarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id given to notification, 42 here.
		Notification notification = shadowOf(manager).getNotification(42);
		// The title is "Garfield" whatever title argument was passed.
		assertEquals("Garfield", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lasagna is ready", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, notification.icon);
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the one that starts MainActivity.
		assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
		assertTrue(shadowOf(notification.contentIntent).isActivity());
	}

	@Test
	public void flushCancelsEveryAlarmEvenAfterARestartAndRestartsTheNumbering()
	{
		NotificationInterface.notification(1, 60, "title", "one");
		NotificationInterface.notification(2, 120, "title", "two");
		// Setting the counter back to 0 mimics a new process, while the two alarms scheduled
		// before it stay with AlarmManager.
		ReflectionHelpers.setStaticField(NotificationInterface.class, "notification_id", 0); // the process is killed
		activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // and the game starts again
		NotificationInterface.notification(4, 180, "title", "four");
		// The flush must cancel all three, including the two scheduled before the counter was
		// reset.
		assertEquals(3, alarms().size());
		NotificationInterface.flushAllPendingNotifications();
		assertTrue(alarms().isEmpty());

		NotificationInterface.notification(3, 60, "title", "three");
		// After a flush the numbering starts again at 1.
		assertEquals(1, shadowOf(alarms().get(0).operation).getRequestCode());
	}
}
