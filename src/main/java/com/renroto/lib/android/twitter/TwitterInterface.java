/*
 * Connects the game to Twitter through twitter4j and reports outcomes to native code through the
 * native callback methods. requestAccess either builds the shared Twitter client from an access
 * token already stored in shared preferences, or starts the OAuth request-token step on a
 * background thread and then opens the authorization page in a browser. The static twitter field
 * is shared state: tweet and follow use it, so requestAccess must have set it first.
 */
package com.renroto.lib.android.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renroto.garfield.GameApplication;
import com.renroto.garfield.MainActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInterface {

	public static final String PREFERENCE_NAME = "com_renroto_garfield_twitter_oauth";
	public static final String PREF_KEY_TOKEN = "com_renroto_garfield_twitter_oauth_token";
	public static final String PREF_KEY_SECRET = "com_renroto_garfield_twitter_oauth_token_secret";
	
	public static final String IEXTRA_AUTH_URL 		= "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER 	= "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN 		= "oauth_token";
	
	public static Twitter twitter = null;
	
	/**
	 * Resolved when the class is first loaded, so GameApplication.APP_CONTEXT must already be set
	 * by then.
	 */
	public static SharedPreferences preferences = GameApplication.APP_CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	
	public static RequestToken requestToken	= null;
	public static String token				= null;
	public static String token_secret		= null;
	
	/**
	 * Set to true when askOAuth starts, before the request token is fetched; nothing in this class
	 * resets it.
	 */
	public static boolean requestingAccess = false;
		
    // Twitter-app keys
    public static final String	TWITTER_CONSUMER_KEY    = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String	TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/* return URL used for the OAuth callback */
	public static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	
	/**
	 * Implemented in native code and called from here to report the results of requestAccess,
	 * tweet and follow.
	 */
	public static native void requestAccessCallbackFinished();
	public static native void requestAccessCallbackFailed();
	public static native void tweetCallbackFinished();
	public static native void tweetCallbackFailed();
	public static native void followCallbackFinished();
	public static native void followCallbackFailed();
	
	public static void requestAccess() {
		// Fetching the request token is network work, so askOAuth runs on a new thread instead of
		// the caller's.
		if( ! isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					askOAuth();
				}
			}).start();
		} else {
			// The client is built only once; later calls reuse it and go straight to the finished
			// callback. The empty-string defaults do not apply to the token, since isConnected has
			// just confirmed that its key is stored.
			if(twitter == null) {
				String oauthAccessToken 		= preferences.getString(PREF_KEY_TOKEN  , "");
				String oAuthAccessTokenSecret 	= preferences.getString(PREF_KEY_SECRET , "");

				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setDebugEnabled(true)
					.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
					.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
					.setOAuthAccessToken(oauthAccessToken)
					.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);

				TwitterFactory tf = new TwitterFactory(cb.build());
				twitter = tf.getInstance();				
			}
			
			// Only this branch reports success; in the other branch askOAuth reports failures
			// only.
			requestAccessCallbackFinished();
		}
	}
	
	public static void tweet(String text) {
		
		try {
			// Runs the API call synchronously on the calling thread, and the result is reported
			// only through the native callbacks.
			twitter.updateStatus(text);
			
			tweetCallbackFinished();
		} catch (TwitterException e) {
			e.printStackTrace();
			tweetCallbackFailed();
		}
	}
	
	public static void follow(String account) {
		
		Log.e("", "FOLLOW : -> " + account);
		
		try {
			// Same pattern as tweet: a synchronous call on the caller's thread, with the outcome
			// passed on through a native callback.
			twitter.createFriendship(account);
			followCallbackFinished();
		} catch (TwitterException e1) {
			e1.printStackTrace();
			followCallbackFailed();
		}
	}
			
	public static boolean isConnected() {					
			
		// Only the presence of the token key counts; the secret key is not checked.
		return preferences.getString(PREF_KEY_TOKEN, null) != null;
	}
	
	private static void askOAuth() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();
		// Replaces any existing client with one that has the consumer keys but no access token.
		twitter = new TwitterFactory(configuration).getInstance();


		
		requestingAccess = true;
		
		try {
			requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
			// askOAuth runs on a background thread, and the toast and browser launch must run on
			// the UI thread.
			MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.ACTIVITY_CONTEXT, "Please authorize this app!", Toast.LENGTH_LONG).show();
					MainActivity.ACTIVITY_CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(requestToken.getAuthenticationURL())));
				}
			});
		} catch (TwitterException e) {
			e.printStackTrace();
			requestAccessCallbackFailed();
		}
	}
}
