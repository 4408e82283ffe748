/*
 * Stand-in for the store's billing service (the store app is not here): an in-process binder that
 * answers the v3 calls for the products a test gives it. It answers unpaid: its purchase screen
 * cancels unless a test's own call to pay() has paid for the product; a paid product is owned until
 * it is consumed. Only tests register it (ShadowApplication.setComponentNameAndServiceForBindService).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the v3 calls in-process for products a test adds; only pay() makes a product owned, and
 * consuming it frees it.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub
{
	private final Context context;
	private final Map<String, String> products = new LinkedHashMap<String, String>(); // sku -> details JSON
	private final Map<String, String> owned = new LinkedHashMap<String, String>(); // sku -> purchase token
	private String buySku = null;
	private int tokens = 0;

	public InAppBillingStandIn(Context context)
	{
		this.context = context;
	}

	public synchronized void addProduct(String sku, String price) throws JSONException
	{
		products.put(sku, new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP).put("price", price).toString());
	}

	/** The user has paid for sku: it is owned until consumed. */
	public synchronized void pay(String sku)
	{
		owned.put(sku, "token-" + (++tokens));
	}

	public synchronized boolean owns(String sku)
	{
		return owned.containsKey(sku);
	}

	/** The data that the purchase screen started by the last buy intent returns to the app. */
	public synchronized Intent checkout() throws JSONException
	{
		// The purchase data carries no signature and no developer payload here, unlike the
		// store's, which sends INAPP_DATA_SIGNATURE and echoes the payload.
		if (!owned.containsKey(buySku))
		{
			return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
		}
		return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
			.putExtra(INAPP_PURCHASE_DATA, purchaseData(buySku));
	}

	private String purchaseData(String sku) throws JSONException
	{
		return new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
			.put("purchaseState", 0).put("purchaseToken", owned.get(sku)).toString();
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == API_VERSION && ITEM_TYPE_INAPP.equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST))
		{
			if (products.containsKey(sku))
			{
				details.add(products.get(sku));
			}
		}
		Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList(DETAILS_LIST, details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		// An owned sku still gets a buy intent here, where the store answers item already owned
		// (7).
		if (!products.containsKey(sku))
		{
			return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		}
		buySku = sku;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
		bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		try
		{
			for (String sku : owned.keySet())
			{
				data.add(purchaseData(sku));
			}
		} catch (JSONException e)
		{
			return response(BILLING_RESPONSE_RESULT_ERROR);
		}
		Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.values().remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
