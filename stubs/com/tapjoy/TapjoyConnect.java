/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect (the SDK and its ad network are not here). There is
 * no ad to fetch: getFullScreenAd fails unless a test's own call to setFullScreenAd gave it one. It
 * keeps what it was told and what it showed, for a test to read.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what it is told in fields for tests; a full-screen ad exists only after
 * setFullScreenAd(true).
 */
public class TapjoyConnect
{
	public static final int NO_AD = 1;

	private static TapjoyConnect instance = null;

	public int pauses = 0;
	private String userId = null;
	private boolean hasFullScreenAd = false;
	/** What was shown, in order: "fullscreen ad" or "offer wall", each with the user id. */
	public final List<String> shown = new ArrayList<String>();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		// The arguments are ignored and no server is contacted, unlike Tapjoy, which registers the
		// app.
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public void appPause()
	{
		pauses++;
	}

	public void setUserID(String userId)
	{
		this.userId = userId;
	}

	public void setFullScreenAd(boolean available)
	{
		hasFullScreenAd = available;
	}

	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier)
	{
		if (hasFullScreenAd)
		{
			notifier.getFullScreenAdResponse();
		} else
		{
			notifier.getFullScreenAdResponseFailed(NO_AD);
		}
	}

	public void showFullScreenAd()
	{
		shown.add("fullscreen ad " + userId);
	}

	public void showOffers(TapjoyOffersNotifier notifier)
	{
		shown.add("offer wall " + userId);
		notifier.getOffersResponse();
	}
}
