/*
 * Parses a purchase's JSON once and keeps only two fields: productId, which Inventory uses as its
 * key, and purchaseToken, which consume sends. If either is missing, the constructor throws
 * JSONException.
 */
package com.renroto.garfield.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's purchase JSON. */
public class Purchase
{
	private final String mSku;
	private final String mToken;

	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}
}
