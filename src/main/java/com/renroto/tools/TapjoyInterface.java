/*
 * Wraps the Tapjoy SDK: init connects it, onPause reports the app pausing, and show requests a
 * full-screen ad for the given user id. When no ad can be loaded it opens the offer wall instead.
 * onPause and show do nothing while enabled is false.
 */
package com.renroto.tools;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyOffersNotifier;

public class TapjoyInterface {

	public static final String TAG = "TAPJOYI";
	
	/**
	 * Public and mutable so callers can switch ads off at run time; init is not gated by it.
	 */
	public static boolean enabled = true;
	
	public static void init(Context context) {		
		TapjoyConnect.requestTapjoyConnect(context, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
	}
	
	public static void onPause() {
		if(enabled) {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}
	
	public static void show(final String pogid) {
		if(enabled) {
			// The user id is set again on every call, before the ad request.
			TapjoyConnect.getTapjoyConnectInstance().setUserID(pogid);
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier() {
	            public void getFullScreenAdResponse() {	            	
	            	Log.i(TAG, "fullscreen ad success");
	                TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();	                
	            }
	            // The error code is only logged; any failure leads to the offer wall, whose result
	            // callbacks take no action.
	            public void getFullScreenAdResponseFailed(int error) {
	                Log.i(TAG, "There is no ad to display: "+error);
	                // fall back to the offer wall
	                TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier(){
	    				public void getOffersResponse(){
	    				}
	    				public void getOffersResponseFailed(String error){
	    				}
	    			});
	            }
	        });
		}
	}
}
