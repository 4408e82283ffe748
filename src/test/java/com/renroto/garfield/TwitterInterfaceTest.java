/*
 * Robolectric tests that sign in to Twitter through TwitterInterface and MainActivity against an
 * HTTP server the test starts (the api field), recording native callbacks through
 * NativeCalls.ShadowTwitter. The test plays the browser: it fetches the sign-in page that
 * requestAccess opened and delivers the redirect to the activity as a new intent. A default
 * ProxySelector notes each request made from the main thread, so the tests can check where the
 * network calls run.
 */
package com.renroto.garfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renroto.lib.android.twitter.TwitterInterface;
import com.twitter.api.TwitterApiStandIn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowTwitter.class)
public class TwitterInterfaceTest
{
	// twitter4j keeps the sign-in page's address from its first use: one stand-in serves every test
	private static TwitterApiStandIn api = null;
	/**
	 * Paths of requests made from the main thread; synchronized because select runs on whichever
	 * thread opens a connection.
	 */
	private static final List<String> uiThreadRequests = Collections.synchronizedList(new ArrayList<String>());
	private ActivityController<MainActivity> controller;

	@Before
	public void start() throws Exception
	{
		// The server is started once and kept for all tests, and the proxy selector is installed
		// at the same moment.
		if (api == null)
		{
			api = new TwitterApiStandIn();
			api.start();
			ProxySelector.setDefault(new ProxySelector() // sees where each request is made from
			{
				@Override
				public List<Proxy> select(URI uri)
				{
					// HttpURLConnection asks the default ProxySelector on the thread that opens
					// each connection, so this check sees where every request is made.
					if (Looper.getMainLooper().isCurrentThread())
					{
						uiThreadRequests.add(uri.getPath());
					}
					// Returns a direct connection, so requests still reach the server unchanged.
					return Collections.singletonList(Proxy.NO_PROXY);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress address, IOException e)
				{
				}
			});
		}
		// The server's records and the request log are shared across tests, so they are emptied
		// first.
		uiThreadRequests.clear();
		api.tweets.clear();
		api.follows.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Re-reads TwitterInterface's preferences from this test's application and drops its
		// client, so each test starts from a fresh client.
		TwitterInterface.preferences = GameApplication.APP_CONTEXT.getSharedPreferences(TwitterInterface.PREFERENCE_NAME, Context.MODE_PRIVATE);
		TwitterInterface.twitter = null;
		NativeCalls.calls.clear();
	}

	/** Opens the sign-in page that requestAccess sent the browser to, and returns where it redirects. */
	private String signInPage() throws Exception
	{
		TwitterInterface.requestAccess();
		// requestAccess fetches its request token off the main thread before starting the browser,
		// so the test waits for the started activity.
		NativeCalls.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects aren't followed, so the 302's Location, the callback URL with the OAuth
		// parameters, can be handed to the activity instead.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private void signIn() throws Exception
	{
		// Delivered as MainActivity.onNewIntent receives it from the browser; the token exchange
		// then runs on its own thread, hence the wait.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signInPage())));
		NativeCalls.await(() -> !NativeCalls.calls.isEmpty());
	}

	@Test
	public void signsInThroughTheBrowserThenFromTheStoredToken() throws Exception
	{
		signIn();
		// The only main-thread request is the test's own fetch of the sign-in page; the token
		// requests ran elsewhere.
		assertEquals(Arrays.asList("/oauth/authenticate"), uiThreadRequests); // the browser's page alone
		assertTrue(TwitterInterface.isConnected());
		assertEquals(Arrays.asList("access finished"), NativeCalls.calls);

		// With the client dropped but the token still in preferences, requestAccess signs in again
		// without opening the browser and reports a second access finished.
		TwitterInterface.twitter = null; // as after a restart
		TwitterInterface.requestAccess();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		TwitterInterface.tweet("signed in again");
		assertEquals(Arrays.asList("access finished", "access finished", "tweet finished"), NativeCalls.calls);
		assertEquals(Arrays.asList("signed in again"), api.tweets);
	}

	@Test
	public void refusedSignInFails() throws Exception
	{
		String redirect = signInPage();
		// Cutting the redirect at its first '&' drops the verifier, so onNewIntent reports the
		// failure at once, with no thread and no wait.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect.substring(0, redirect.indexOf('&')))));
		assertFalse(TwitterInterface.isConnected());
		assertEquals(Arrays.asList("access failed"), NativeCalls.calls);
	}

	@Test
	public void tweetsInOrderAndAnEmptyTweetFails() throws Exception
	{
		signIn();
		TwitterInterface.tweet("Monday again");
		TwitterInterface.tweet("I hate Mondays");
		// An empty tweet is not posted and reports tweet failed.
		TwitterInterface.tweet("");
		assertEquals(Arrays.asList("Monday again", "I hate Mondays"), api.tweets);
		assertEquals(Arrays.asList("access finished", "tweet finished", "tweet finished", "tweet failed"), NativeCalls.calls);
	}

	@Test
	public void followsTheGivenAccounts() throws Exception
	{
		signIn();
		TwitterInterface.follow("odie");
		TwitterInterface.follow("nermal");
		// Follows reach the server in call order.
		assertEquals(Arrays.asList("odie", "nermal"), api.follows);
		assertEquals(Arrays.asList("access finished", "follow finished", "follow finished"), NativeCalls.calls);
	}
}
