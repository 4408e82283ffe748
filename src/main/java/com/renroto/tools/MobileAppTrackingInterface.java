/*
 * Holds one MobileAppTracker built by init and forwards install and purchase events to it; init
 * must run before the tracking calls, which use mat_instance directly.
 */
package com.renroto.tools;

import com.mobileapptracker.MobileAppTracker;
import com.renroto.garfield.GameApplication;

public class MobileAppTrackingInterface
{
	public static MobileAppTracker mat_instance = null;
	
	public static void init()
	{
		mat_instance =  new MobileAppTracker(GameApplication.APP_CONTEXT, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
	}
	
	public static void trackInstall()
	{
		mat_instance.trackInstall();
	}
	
	public static void trackPurchase(String event_id, float revenue)
	{
		mat_instance.trackAction(event_id, revenue);
	}
}
