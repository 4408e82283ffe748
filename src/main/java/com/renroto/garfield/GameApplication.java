/*
 * Stores the application context in a static field when the process starts, for code that has no
 * Context of its own.
 */
package com.renroto.garfield;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application
{
	public static Context APP_CONTEXT = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		APP_CONTEXT = getApplicationContext();
	}
}
