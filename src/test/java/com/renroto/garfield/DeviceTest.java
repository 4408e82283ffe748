/*
 * Robolectric tests of Device's static lookups, each run after a MainActivity is created so the
 * contexts Device reads are set. The Config qualifiers choose the locale and screen density per
 * test. The storage tests check that the path comes from getExternalFilesDir and how bundled
 * assets are copied under new names.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContextWrapper;

import com.renroto.tools.Device;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	private static MainActivity start()
	{
		// setup() runs create, start and resume, so MainActivity.onCreate has run before any
		// assertion.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	@Config(qualifiers = "fr-rFR-hdpi")
	public void factsInFrenchOnAnHdpiScreen()
	{
		start();
		ShadowBuild.setModel("Pixel Test");
		assertEquals("fr", Device.getLanguage());
		// hdpi and xxhdpi are the platform's 240 and 480 dots-per-inch density buckets.
		assertEquals(240, Device.getScreenDensity());
		assertEquals("Pixel Test", Device.getDeviceModel());
		assertEquals("35", Device.getOperatingSystemVersion());
	}

	@Test
	@Config(qualifiers = "en-rUS-xxhdpi")
	public void factsInEnglishOnAnXxhdpiScreen()
	{
		start();
		assertEquals("en", Device.getLanguage());
		assertEquals(480, Device.getScreenDensity());
	}

	@Test
	public void noStoragePathWhileExternalStorageIsUnavailable()
	{
		start();
		ReflectionHelpers.setStaticField(Device.class, "_storagePath", "");
		// getExternalFilesDir returns null when external storage isn't available; the expected
		// result is an empty path rather than null or an exception.
		GameApplication.APP_CONTEXT = new ContextWrapper(GameApplication.APP_CONTEXT)
		{
			@Override
			public File getExternalFilesDir(String type)
			{
				return null; // not mounted
			}
		};
		assertEquals("", Device.getStoragePath());
	}

	@Test
	public void copiesBundledAssetsIntoStorageUnderNewNames() throws Exception
	{
		MainActivity activity = start();
		File storage = activity.getExternalFilesDir("");
		assertEquals(storage.toString(), Device.getStoragePath());
		// Only the saves folder is created; the third copy targets a folder that doesn't exist.
		new File(storage, "saves").mkdirs();

		Device.saveFileFromBundleAndRename("levels/level1.bin", "slot1.dat", "saves");
		Device.saveFileFromBundleAndRename("hello.txt", "greeting.txt", "saves");
		// Copying into a missing folder neither throws nor creates the folder, as the last
		// assertion checks.
		Device.saveFileFromBundleAndRename("hello.txt", "lost.txt", "missing");

		// Each copy must match its asset byte for byte, for a binary file as well as a text file.
		assertArrayEquals(asset(activity, "levels/level1.bin"), Files.readAllBytes(new File(storage, "saves/slot1.dat").toPath()));
		assertArrayEquals(asset(activity, "hello.txt"), Files.readAllBytes(new File(storage, "saves/greeting.txt").toPath()));
		assertFalse(new File(storage, "missing").exists());
	}

	private static byte[] asset(MainActivity activity, String path) throws Exception
	{
		try (InputStream in = activity.getAssets().open(path))
		{
			return in.readAllBytes();
		}
	}
}
