/*
 * Turns the broadcast from an alarm set by NotificationInterface into a status-bar notification.
 * It reads the notification id and body text from the extras, always uses a fixed title, and looks
 * up the small icon by name at run time. Tapping the notification opens MainActivity through a
 * back stack built from its declared parent activities, and the notification is dismissed on tap.
 */
package com.renroto.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.renroto.garfield.GameApplication;
import com.renroto.garfield.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent){
		
		Log.e("","[NotificationReceiver] onReceive -> firing notification");
				
		// getExtras returns null for an intent with no extras; the intents built by
		// NotificationInterface.notification always carry them.
		Bundle extras = intent.getExtras();
		
		int notification_id = extras.getInt("id");
		String notification_title = "Garfield"; // always garfield
		String notification_body = extras.getString("text"); // variable !
        // getIdentifier returns 0 when the package has no drawable named ic_notification.
        int ic_notification = context.getResources().getIdentifier( "ic_notification" , "drawable", context.getPackageName() );
		
        NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(GameApplication.APP_CONTEXT)
                .setSmallIcon(ic_notification)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(notification_title)
                .setContentText(notification_body);
		        		
        // create the intent to launch the app on click
        Intent resultIntent = new Intent(GameApplication.APP_CONTEXT, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GameApplication.APP_CONTEXT);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        
		// set the pending intent from the stack when the user click in the notification
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        // Every notification uses request code 0 and the same target intent, so they all share one
        // content PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
        notification_builder.setContentIntent(resultPendingIntent);
        
        // fire the notification
        NotificationManager notification_manager = (NotificationManager)GameApplication.APP_CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notification_manager.notify(notification_id,notification_builder.build());       				
	}

}
