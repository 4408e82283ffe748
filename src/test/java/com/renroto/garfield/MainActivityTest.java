/*
 * Checks that creating MainActivity fills the static activity and application contexts and sends
 * its class loader to the native side, captured here by NativeCalls.ShadowDevice, and that a
 * queued runnable runs on one resume only.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowDevice.class)
public class MainActivityTest
{
	@Test
	public void startsTheInterfacesAndRunsQueuedRunnablesOnTheNextResumeOnce()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertSame(activity, MainActivity.ACTIVITY_CONTEXT);
		assertSame(activity.getApplication(), GameApplication.APP_CONTEXT);
		assertSame(activity.getClassLoader(), NativeCalls.classLoader);

		final int[] runs = {0};
		MainActivity.runnables.add(() -> runs[0]++);
		controller.pause().resume();
		controller.pause().resume();
		// Two pause-resume cycles but a single run, because onResume clears the list after handing
		// it out.
		assertEquals(1, runs[0]);
	}
}
