/*
 * Robolectric tests that drive TapjoyInterface and MobileAppTrackingInterface through a started
 * MainActivity, then read back what TapjoyConnect and MobileAppTracker recorded. One test checks
 * which screen show picks and that nothing is shown or paused while TapjoyInterface.enabled is
 * false; the other checks events are recorded in call order.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertEquals;

import com.mobileapptracker.MobileAppTracker;
import com.renroto.tools.MobileAppTrackingInterface;
import com.renroto.tools.TapjoyInterface;
import com.tapjoy.TapjoyConnect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsAndTrackingTest
{
	@Test
	public void showsTheFullScreenAdElseTheOfferWallAndNothingWhileDisabled()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();

		// With no full-screen ad set, show falls back to the offer wall.
		TapjoyInterface.show("player1");
		tapjoy.setFullScreenAd(true);
		TapjoyInterface.show("player2");
		// While disabled, show records nothing and the pause that follows isn't forwarded; only
		// the later pause, made after re-enabling, gives pauses its 1.
		TapjoyInterface.enabled = false;
		TapjoyInterface.show("player3");
		controller.pause();
		TapjoyInterface.enabled = true;
		controller.resume().pause();

		assertEquals(Arrays.asList("offer wall player1", "fullscreen ad player2"), tapjoy.shown);
		assertEquals(1, tapjoy.pauses);
	}

	@Test
	public void tracksTheInstallThenEachPurchaseInOrder()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		MobileAppTrackingInterface.trackInstall();
		MobileAppTrackingInterface.trackPurchase("com.renroto.garfield.ia.001", 0.5f);
		MobileAppTrackingInterface.trackPurchase("com.renroto.garfield.ia.002", 2f);

		MobileAppTracker tracker = MobileAppTrackingInterface.mat_instance;
		// Prices are recorded in Float's string form, so 2f appears as "2.0".
		assertEquals(Arrays.asList("install", "com.renroto.garfield.ia.001 0.5", "com.renroto.garfield.ia.002 2.0"), tracker.events);
	}
}
