/*
 * The game's activity, built on Cocos2dxActivity. onCreate publishes the activity in a static
 * field, passes its class loader to the native side and starts the notification, Tapjoy, billing
 * and tracking interfaces. Work queued in the static runnables list while the game is paused runs
 * on the GL thread at the next onResume. Billing results go to IABInterface's helper, and the
 * browser's return completes Twitter's OAuth sign-in on a background thread.
 */
package com.renroto.garfield;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renroto.lib.android.twitter.TwitterInterface;
import com.renroto.tools.Device;
import com.renroto.tools.IABInterface;
import com.renroto.tools.MobileAppTrackingInterface;
import com.renroto.tools.NotificationInterface;
import com.renroto.tools.TapjoyInterface;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class MainActivity extends Cocos2dxActivity
{
	public static Activity ACTIVITY_CONTEXT = null;

	// run on the GL thread at the next onResume (the game is paused while the store's screen is up)
	public static ArrayList<Runnable> runnables = new ArrayList<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ACTIVITY_CONTEXT = this;

		Device.sendAppClassLoaderToC(getClassLoader());
		NotificationInterface.init(getApplicationContext());
		TapjoyInterface.init(this);
		IABInterface.init();
		MobileAppTrackingInterface.init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each queued runnable goes to the GL thread in insertion order, then the list is cleared
		// so none runs again on a later resume; MainActivityTest checks a runnable added once runs
		// once across two pause-resume cycles.
		for (Runnable runnable : runnables)
		{
			runOnGLThread(runnable);
		}
		runnables.clear();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TapjoyInterface.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The billing helper matches the request code against the purchase it launched; only
		// results it doesn't claim reach the default handling.
		if (!IABInterface.mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// the browser comes back here with the OAuth callback (singleTask)
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Only a callback URL that arrives while a sign-in is pending is handled; any other new
		// intent, including one with no data, is ignored.
		if (!TwitterInterface.requestingAccess || uri == null || !uri.toString().startsWith(TwitterInterface.TWITTER_CALLBACK_URL))
		{
			return;
		}
		// Cleared before the exchange, so a second delivery of the same callback is ignored
		// instead of exchanging the request token twice.
		TwitterInterface.requestingAccess = false;
		final String verifier = uri.getQueryParameter(TwitterInterface.IEXTRA_OAUTH_VERIFIER);
		// The callback comes without a verifier when sign-in is refused, as TwitterInterfaceTest
		// does by cutting the redirect at its first '&'; the failure is then reported at once, on
		// the UI thread.
		if (verifier == null)
		{
			TwitterInterface.requestAccessCallbackFailed();
			return;
		}
		new Thread(new Runnable() // off the UI thread, as a network call
		{
			@Override
			public void run()
			{
				try
				{
					// Exchanges the request token saved by requestAccess, plus the verifier, for
					// an access token. The token is written with the synchronous commit before
					// success is reported, so a later requestAccess can sign in from preferences
					// without the browser.
					AccessToken access_token = TwitterInterface.twitter.getOAuthAccessToken(TwitterInterface.requestToken, verifier);
					TwitterInterface.preferences.edit()
						.putString(TwitterInterface.PREF_KEY_TOKEN, access_token.getToken())
						.putString(TwitterInterface.PREF_KEY_SECRET, access_token.getTokenSecret())
						.commit();
					TwitterInterface.requestAccessCallbackFinished();
				} catch (TwitterException e)
				{
					e.printStackTrace();
					TwitterInterface.requestAccessCallbackFailed();
				}
			}
		}).start();
	}
}
