/*
 * Keeps the JSON text unchanged and parses it only to read productId, the key Inventory files it
 * under; a missing productId makes the constructor throw JSONException.
 */
package com.renroto.garfield.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details; toString is the JSON as the store sent it, which the game reads. */
public class SkuDetails
{
	private final String mSku;
	private final String mJson;

	public SkuDetails(String json) throws JSONException
	{
		mJson = json;
		mSku = new JSONObject(json).getString("productId");
	}

	public String getSku()
	{
		return mSku;
	}

	@Override
	public String toString()
	{
		return mJson;
	}
}
