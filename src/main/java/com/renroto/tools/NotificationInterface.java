/*
 * Schedules delayed local notifications through AlarmManager and cancels them in bulk. init loads
 * the preferences and the stored counter, and must run before notification or
 * flushAllPendingNotifications, since both use the static context and preferences. Each
 * notification call bumps the counter, saves it, and sets a wake-up alarm whose broadcast goes to
 * NotificationReceiver carrying the id, title and text as extras. Flushing walks the request codes
 * from the counter down to 1, cancelling each alarm, then saves the reset counter.
 */
package com.renroto.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationInterface {

	public static final String NOTIFICATION_ACTION_1 = "";
	public static final String NOTIFICATION_ACTION_2 = "";

	private static Context app_context;
	private static SharedPreferences preferences;
	/**
	 * Request code of the most recent alarm. Codes run 1..notification_id, so each call gets its
	 * own PendingIntent and flushAllPendingNotifications can walk them back down. Kept in the
	 * preferences, as the alarms outlive the process.
	 */
	private static int notification_id = 0;
	
	/**
	 * Reads the counter back so codes keep rising across restarts and a flush still reaches alarms
	 * set by an earlier process.
	 */
	public static void init(Context _app_context) {
		app_context = _app_context;
		preferences = app_context.getSharedPreferences("com_renroto_garfield_notifications", Context.MODE_PRIVATE);
		notification_id = preferences.getInt("notification_id", 0);
	}

	/**
	 * delay is in seconds; id is what the receiver posts under, so reusing an id replaces the
	 * shown notification rather than adding one.
	 */
	public static void notification(int id, int delay, String title, String text) {

		notification_id++;
		preferences.edit().putInt("notification_id", notification_id).commit();
		
		Intent intent = new Intent(app_context, NotificationReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		// A fresh request code keeps each PendingIntent distinct; reusing a code would let
		// FLAG_UPDATE_CURRENT overwrite the extras of the earlier pending alarm.
		PendingIntent pending_intent = PendingIntent.getBroadcast(app_context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		long current_time = System.currentTimeMillis();
		// Multiplying by 1000L works in long, so a delay of 3,000,000 s gives 3,000,000,000 ms
		// instead of overflowing int.
		long delay_ms = delay * 1000L;
		long time = current_time + delay_ms;
        
		Log.e("GG-NotificationInterface","planning a notification "+Integer.toString(notification_id)+" with id: "+Integer.toString(id)+" with text: "+text+" with delay: "+Integer.toString(delay));
		
		AlarmManager pending_intent_alarm = (AlarmManager) app_context.getSystemService(Context.ALARM_SERVICE);
		pending_intent_alarm.set(AlarmManager.RTC_WAKEUP, time, pending_intent);
	}

	public static void flushAllPendingNotifications() {
		Log.e("GG-NotificationInterface","flush pending notifications");
		while(notification_id > 0) {
			Log.e("GG-NotificationInterface","flush notification with id : "+notification_id);
			Intent i = new Intent(app_context, NotificationReceiver.class);
	        // This bare intent still matches the scheduled one, because PendingIntent matching
	        // ignores extras and compares the target component and request code.
	        PendingIntent in = PendingIntent.getBroadcast(app_context, notification_id, i, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager pending_intent_alarm = (AlarmManager) app_context.getSystemService(Context.ALARM_SERVICE);
	        pending_intent_alarm.cancel(in);
	        in.cancel();
			notification_id --;
		}
		// The loop leaves the counter at 0, so the next notification starts again at code 1.
		preferences.edit().putInt("notification_id", notification_id).commit();
	}

}
