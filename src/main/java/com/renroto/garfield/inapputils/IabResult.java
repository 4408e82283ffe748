/*
 * Only BILLING_RESPONSE_RESULT_OK counts as success; every other code, a user cancel included, is
 * a failure, and toString joins the message and the numeric code.
 */
package com.renroto.garfield.inapputils;

import com.android.vending.billing.IInAppBillingService;

/** The outcome of a billing operation: the store's response code and a message. */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == IInAppBillingService.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
