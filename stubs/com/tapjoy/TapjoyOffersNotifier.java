/* Stand-in for the Tapjoy SDK's offer wall callback (the SDK is not served here). */
package com.tapjoy;

/**
 * Callbacks for an offer wall request.
 */
public interface TapjoyOffersNotifier
{
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
