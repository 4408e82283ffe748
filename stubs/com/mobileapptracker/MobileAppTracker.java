/*
 * Stand-in for the MobileAppTracker SDK (the SDK and its tracking service are not here): it keeps
 * the tracked events in order, for a test to read.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records tracked events in a list; nothing is sent anywhere.
 */
public class MobileAppTracker
{
	/** "install", or "EVENT_ID REVENUE" for each action. */
	public final List<String> events = new ArrayList<String>();

	public MobileAppTracker(Context context, String advertiserId, String conversionKey)
	{
	}

	public void trackInstall()
	{
		events.add("install");
	}

	public void trackAction(String eventId, double revenue)
	{
		events.add(eventId + " " + revenue);
	}
}
