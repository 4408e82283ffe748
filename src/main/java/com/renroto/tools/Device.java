/*
 * Supplies device facts to the game, such as language, API level, model, screen density and app
 * storage path, and copies bundled assets into that storage path. The storage path is looked up
 * once and cached in a static field after the first successful lookup.
 */
package com.renroto.tools;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroto.garfield.GameApplication;
import com.renroto.garfield.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Device
{
	private static String _storagePath = new String();

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getStoragePath()
	{
		Log.e("Garfield", "[JAVA] getStoragePath"); 
		// An empty cache means no path has been found yet. A failed lookup is retried on the next
		// call, and until then the empty string is returned.
		if (_storagePath.length() == 0)
		{
			File external_storage_root_directory = GameApplication.APP_CONTEXT.getExternalFilesDir("");
			if (external_storage_root_directory == null)
			{
				Log.e("Garfield", "[JAVA] [ERROR] [Device.getStoragePath()] the external storage is not available !! (game will not be able to launch properly)");
			}
			else
			{
				_storagePath = external_storage_root_directory.toString();
			}
		}
		return _storagePath;
	}

	public static int getScreenDensity()
	{
		Log.e("", "getScreenDensity");

		DisplayMetrics display_metrics = new DisplayMetrics();

		// Needs MainActivity.ACTIVITY_CONTEXT to be set; densityDpi is the screen density in dots
		// per inch, for example 320.
		MainActivity.ACTIVITY_CONTEXT.getWindowManager().getDefaultDisplay().getMetrics(display_metrics);

		return display_metrics.densityDpi;
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		// read returns -1 at the end of the stream, and each pass writes only the bytes actually
		// read, so a 2500-byte asset is written as 1024, 1024 and 452.
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	public static void saveFileFromBundleAndRename(String file_path, String file_name, String dir_path)
	{
		Log.e("", "[JAVA] saveFileFromBundleAndRename");
		AssetManager asset_manager = GameApplication.APP_CONTEXT.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = asset_manager.open(file_path);
			// The target is storagePath/dir_path/file_name; FileOutputStream does not create
			// dir_path, so that directory must already exist.
			File file = new File(getStoragePath() + "/" + dir_path + "/" + file_name);

			Log.e("", "filepath : " + file);

			out = new FileOutputStream(file);
			copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (IOException e)
		{
			Log.e("Garfield", "Failed to copy asset file: " + file_path, e);
		} finally
		{
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e)
			{
			}
		}

	}

	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	public static String getOperatingSystemVersion()
	{
		// Returns the API level as a decimal string, for example "19".
		return Integer.toString(Build.VERSION.SDK_INT);
	}

	public static native void sendAppClassLoaderToC(ClassLoader cl);
}
