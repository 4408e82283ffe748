/* Stand-in for the Tapjoy SDK's full-screen ad callback (the SDK is not served here). */
package com.tapjoy;

/**
 * Callbacks for a full-screen ad fetch.
 */
public interface TapjoyFullScreenAdNotifier
{
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
