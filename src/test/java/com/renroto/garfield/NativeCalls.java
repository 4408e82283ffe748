/*
 * Each shadow method turns one callback into a short text line, such as "single <id>" or "access
 * failed", and appends it to calls. Tests clear the list, act, then compare it whole. await polls
 * for conditions that other threads make true.
 */
package com.renroto.garfield;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renroto.lib.android.twitter.TwitterInterface;
import com.renroto.tools.Device;
import com.renroto.tools.IABInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's C++ side: records each native call, as the game would receive it. */
public class NativeCalls
{
	/**
	 * Synchronized because billing and Twitter threads append to it while the test thread reads
	 * it.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by ShadowDevice so a test can check which loader the activity passed.
	 */
	public static ClassLoader classLoader = null;

	/** Runs the main looper until the condition holds, while the helpers' threads do their part. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about five seconds; if the condition still fails, await
		// returns quietly and the test's own assertions report it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			// Idling the main looper delivers work other threads posted to it, such as IabHelper's
			// listener calls.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Implements(Device.class)
	public static class ShadowDevice
	{
		@Implementation
		protected static void sendAppClassLoaderToC(ClassLoader cl)
		{
			classLoader = cl;
		}
	}

	@Implements(IABInterface.class)
	public static class ShadowIAB
	{
		@Implementation
		protected static void nativeConsumeEmptyCallback()
		{
			calls.add("empty");
		}

		@Implementation
		protected static void nativeConsumeSingleCallback(String product_id)
		{
			calls.add("single " + product_id);
		}

		@Implementation
		protected static void nativeConsumeMultipleCallback(String[] product_ids)
		{
			// Arrays.toString keeps the ids in the order received, for example "multiple [a, b]".
			calls.add("multiple " + Arrays.toString(product_ids));
		}

		@Implementation
		protected static void nativeConsumePurchaseSuccessCallback(String product_id)
		{
			calls.add("purchase success " + product_id);
		}

		@Implementation
		protected static void nativeConsumePurchaseFailedCallback()
		{
			calls.add("purchase failed");
		}
	}

	@Implements(TwitterInterface.class)
	public static class ShadowTwitter
	{
		@Implementation
		protected static void requestAccessCallbackFinished()
		{
			calls.add("access finished");
		}

		@Implementation
		protected static void requestAccessCallbackFailed()
		{
			calls.add("access failed");
		}

		@Implementation
		protected static void tweetCallbackFinished()
		{
			calls.add("tweet finished");
		}

		@Implementation
		protected static void tweetCallbackFailed()
		{
			calls.add("tweet failed");
		}

		@Implementation
		protected static void followCallbackFinished()
		{
			calls.add("follow finished");
		}

		@Implementation
		protected static void followCallbackFailed()
		{
			calls.add("follow failed");
		}
	}
}
