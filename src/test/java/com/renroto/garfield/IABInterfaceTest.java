/*
 * Robolectric tests of IABInterface through MainActivity, with native callbacks recorded by
 * NativeCalls.ShadowIAB. The store object can be registered as the billing service behind
 * bindService. Each test resets IABInterface's static state and sets up a store offering two
 * products; paying on the store comes before restoring or buying. The tests cover readiness,
 * product details, restoring earlier purchases, and paid and unpaid purchases.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.renroto.tools.IABInterface;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowIAB.class)
public class IABInterfaceTest
{
	private static final String IA001 = "com.renroto.garfield.ia.001";
	private static final String IA002 = "com.renroto.garfield.ia.002";

	private InAppBillingStandIn store;
	private ActivityController<MainActivity> controller;

	@Before
	public void reset() throws Exception
	{
		// Reset so each test starts unready, with nothing queued in MainActivity and nothing
		// recorded.
		IABInterface.inapp_interface_ready = false;
		MainActivity.runnables.clear();
		NativeCalls.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		store = new InAppBillingStandIn(app);
		store.addProduct(IA001, "0.99");
		store.addProduct(IA002, "1.99");
	}

	private void start(boolean with_store) throws InterruptedException
	{
		if (with_store)
		{
			// With this registration, binding to the intent for the com.android.vending package
			// connects to the store object.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the main looper so the connection queued by bindService is delivered and setup
		// finishes before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readyOnlyWithTheStoresService() throws Exception
	{
		start(false);
		assertFalse(IABInterface.isInAppInterfaceReady());
		// Without the service, asking for details gives an empty array rather than throwing.
		assertEquals(0, IABInterface.retreivedProductsDetails(new String[] {IA001}).length);

		// Building a second activity starts IABInterface again, this time with the store
		// registered.
		start(true);
		assertTrue(IABInterface.isInAppInterfaceReady());
	}

	@Test
	public void givesTheDetailsOfKnownProducts() throws Exception
	{
		start(true);
		// The unknown id is dropped, and the two known ones come back in the order asked.
		String[] details = IABInterface.retreivedProductsDetails(new String[] {IA001, "com.renroto.garfield.unknown", IA002});
		assertEquals(2, details.length);
		// The string is the store's JSON unchanged, as SkuDetails.toString keeps it.
		assertEquals("{\"productId\":\"" + IA001 + "\",\"type\":\"inapp\",\"price\":\"0.99\"}", details[0]);
		assertTrue(details[1].contains(IA002));
	}

	private String restore() throws InterruptedException
	{
		NativeCalls.calls.clear();
		IABInterface.checkPreviouslyBoughtProducts();
		// Consuming runs on IabHelper's thread and reports through a main-looper post, so the
		// result is polled for rather than read at once.
		NativeCalls.await(() -> !NativeCalls.calls.isEmpty());
		return NativeCalls.calls.get(0);
	}

	@Test
	public void restoreConsumesWhatWasBoughtBefore() throws Exception
	{
		start(true);
		// Nothing owned gives the empty callback, one owned product the single one, and two the
		// multiple one with ids in the order they were paid for.
		assertEquals("empty", restore());

		store.pay(IA002);
		assertEquals("single " + IA002, restore());
		// Restoring also consumes, so the product can be bought again.
		assertFalse(store.owns(IA002));

		store.pay(IA001);
		store.pay(IA002);
		assertEquals("multiple " + Arrays.toString(new String[] {IA001, IA002}), restore());
		assertFalse(store.owns(IA001) || store.owns(IA002));
	}

	private void purchase(String sku) throws Exception
	{
		IABInterface.purchase(sku);
		MainActivity activity = controller.get();
		// IABInterface must launch the purchase with request code 10001, the code passed back to
		// onActivityResult below.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// the store's purchase screen finishes and returns its result
		Intent result = store.checkout();
		// A zero response code is sent back as RESULT_OK, any other as RESULT_CANCELED.
		int code = result.getIntExtra("RESPONSE_CODE", -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// Goes through MainActivity.onActivityResult into IabHelper.handleActivityResult.
		shadowOf(activity).callOnActivityResult(10001, code, result);
	}

	@Test
	public void paidPurchaseIsConsumedAndTheGameTold() throws Exception
	{
		start(true);
		store.pay(IA001);
		purchase(IA001);
		// A paid purchase is consumed on a background thread before the game is told.
		NativeCalls.await(() -> !NativeCalls.calls.isEmpty());
		assertEquals(Arrays.asList("purchase success " + IA001), NativeCalls.calls);
		assertFalse(store.owns(IA001));
	}

	@Test
	public void unpaidPurchaseFailsOnTheNextResume() throws Exception
	{
		start(true);
		purchase(IA002);
		// Running the main looper alone delivers nothing for a failed purchase.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeCalls.calls.isEmpty());

		// The failure is queued in MainActivity.runnables and reaches the game only when the
		// activity resumes.
		controller.pause().resume();
		assertEquals(Arrays.asList("purchase failed"), NativeCalls.calls);
	}
}
