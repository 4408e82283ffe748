/*
 * Two maps keyed by product id. They are filled only through the package-private adders that
 * IabHelper.queryInventory calls, and read through lookups that return false or null for an
 * unknown id.
 */
package com.renroto.garfield.inapputils;

import java.util.HashMap;
import java.util.Map;

/** The products owned and the product details, as queried from the store. */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasDetails(String sku)
	{
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		// A second purchase with the same product id replaces the first, so one purchase is kept
		// per product.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details)
	{
		mSkuMap.put(details.getSku(), details);
	}
}
