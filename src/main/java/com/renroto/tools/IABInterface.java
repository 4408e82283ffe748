/*
 * Wraps in-app billing for the game through IabHelper and passes the results to native code. init
 * must run first: it builds all the listeners, creates the helper and starts setup, and a
 * successful setup sets inapp_interface_ready. Owned products found by
 * checkPreviouslyBoughtProducts are consumed and reported through the consume callbacks. purchase
 * launches a purchase flow whose result is consumed at once and reported through the purchase
 * callbacks. Native notifications are posted to the game's GL thread, except the purchase-failure
 * one, which is queued in MainActivity.runnables.
 */
package com.renroto.tools;

import android.util.Log;

import com.renroto.garfield.GameApplication;
import com.renroto.garfield.MainActivity;
import com.renroto.garfield.inapputils.IabException;
import com.renroto.garfield.inapputils.IabHelper;
import com.renroto.garfield.inapputils.IabResult;
import com.renroto.garfield.inapputils.Inventory;
import com.renroto.garfield.inapputils.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IABInterface
{
	/**
	 * Both sides of the comparison are fixed, differing literals, so the prefix is always
	 * "com.renroto.garfield."; a full product ID is this prefix plus one of the suffixes below,
	 * for example "com.renroto.garfield.ia.003".
	 */
	private static String iap_prefix = "GG_PLAYSTORE".equals("GG_PLAYSTORE_JA")? "com.ralvevia.garfield." : "com.renroto.garfield.";
	private static String ia001 = "ia.001";
	private static String ia002 = "ia.002";
	private static String ia003 = "ia.003";
	private static String ia004 = "ia.004";
	private static String ia005 = "ia.005";
	private static String ia006 = "ia.006";
	private static String ia007 = "ia.007";
	private static String ia008 = "ia.008";
	private static String ia009 = "ia.009";
	private static String ia010 = "ia.010";

	// in-app purchase
	public static IabHelper mHelper = null;

	/**
	 * Set only when setup succeeds; until then retreivedProductsDetails returns an empty array and
	 * checkPreviouslyBoughtProducts does nothing.
	 */
	public static boolean inapp_interface_ready = false;

	public static IabHelper.OnIabSetupFinishedListener listener_setup_finished = null;
	public static IabHelper.QueryInventoryFinishedListener listener_query_inventory_finished = null;
	public static IabHelper.OnConsumeFinishedListener listener_consumed_finished = null;
	public static IabHelper.OnConsumeMultiFinishedListener listener_consumed_multiple_finished = null;
	public static IabHelper.OnIabPurchaseFinishedListener listener_purchase_finished = null;
	public static IabHelper.OnConsumeFinishedListener listener_consumed_for_purchase_action_finished = null;

	public static void init()
	{
		Log.e("[GG Java]", "[IABInterface] init inapp java interface");

		listener_query_inventory_finished = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.e("", "[java] IAB - ON QUERY INVENTORY FINISHED");
				// A failed query is only logged, and no native callback is sent in that case.
				if (result.isFailure())
				{
					Log.e("", "[java] IAB - ON QUERY INVENTORY FINISHED : ERROR");
				} else
				{
					Log.e("", "[java] IAB - ON QUERY INVENTORY FINISHED : SUCCESS");
					ArrayList<Purchase> purchases_to_consume = new ArrayList<Purchase>();

					// Each of the ten known product IDs that the inventory still owns is collected
					// for consumption.
					if (inventory.hasPurchase(iap_prefix+ ia001)
					)
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia001));
					}

					if (inventory.hasPurchase(iap_prefix+ ia002))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia002));
					}

					if (inventory.hasPurchase(iap_prefix+ ia003))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia003));
					}

					if (inventory.hasPurchase(iap_prefix+ ia004))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia004));
					}

					if (inventory.hasPurchase(iap_prefix+ ia005))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia005));
					}

					if (inventory.hasPurchase(iap_prefix+ ia006))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia006));
					}

					if (inventory.hasPurchase(iap_prefix+ ia007))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia007));
					}

					if (inventory.hasPurchase(iap_prefix+ ia008))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia008));
					}

					if (inventory.hasPurchase(iap_prefix+ ia009))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia009));
					}

					if (inventory.hasPurchase(iap_prefix+ ia010))
					{
						purchases_to_consume.add(inventory.getPurchase(iap_prefix+ ia010));
					}

					// The count chooses the path: a single owned purchase is consumed alone,
					// several go through one multi-consume call, and none triggers the empty
					// callback at once.
					if (purchases_to_consume.size() == 1)
					{
						Log.e("", "[java] IAP - consume single purchase");
						consumeSinglePurchase(purchases_to_consume.get(0));
					} else if (purchases_to_consume.size() > 1)
					{
						Log.e("", "[java] IAP - consume multiple purchases");
						consumeMultiplePurchases(purchases_to_consume);
					} else
					{
						Log.e("", "[java] IAP - no pending purchase to consume :)");
						consumeEmptyCallback();
					}
				}
			}
		};

		listener_consumed_finished = new IabHelper.OnConsumeFinishedListener()
		{
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {

				Log.e("", "[java] IAB - ON CONSUME FINISHED");
				if (result.isSuccess())
				{
					// notify the game so it can provision the purchased item
					Log.e("", "[java] IAB - consumed : " + purchase.getSku());

					consumeSingleCallback(purchase.getSku());

				} else
				{
					// A failed consume is only logged, so the game gets no callback for that
					// product.
					Log.e("", "[java] IAB - ERROR consuming " + purchase.getSku());
				}
			}
		};

		listener_consumed_multiple_finished = new IabHelper.OnConsumeMultiFinishedListener() {

			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases,
					List<IabResult> results) {
				Log.e("", "[java] IAB - ON CONSUME MULTIPLE FINISHED");
				ArrayList<String> successfully_consumed_products = new ArrayList<String>();
				// results is read at the same index as purchases, so the two lists are taken to
				// line up one to one.
				for (int i = 0; i < purchases.size(); i++) {
					if (results.get(i).isSuccess()) {	        		
						Log.e("", "[java] IAB - consumed : " + purchases.get(i).getSku());
						successfully_consumed_products.add(purchases.get(i).getSku());
					} else {
						Log.e("", "[java] IAB - ERROR consuming " + purchases.get(i).getSku());
					}
				}

				// The native callback is called even when no consume succeeded, in which case the
				// array is empty; for example, three purchases with one failed consume give a
				// two-element array.
				String[] product_ids = new String[successfully_consumed_products.size()];
				for (int i = 0; i < successfully_consumed_products.size(); i++) {
					product_ids[i] = successfully_consumed_products.get(i);
				}

				consumeMultipleCallback(product_ids);
			}

		};

		listener_consumed_for_purchase_action_finished = new IabHelper.OnConsumeFinishedListener()
		{
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {

				Log.e("", "[java] IAB - ON CONSUME FOR PURCHASE ACTION FINISHED");
				if (result.isSuccess())
				{
					// notify the game so it can provision the purchased item
					Log.e("", "[java] IAB - consumed for purchase action : " + purchase.getSku());

					consumePurchaseSuccessCallback(purchase.getSku());

				} else
				{
					Log.e("", "[java] IAB - ERROR consuming for purchase action" + purchase.getSku());

					// Failure here uses the same native failure callback as a failed purchase, so
					// the game cannot tell the two apart.
					consumePurchaseFailedCallback();
				}
			}
		};

		listener_purchase_finished = new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {

				Log.e("", "IAP - PURCHASE FINISHED");

				// A successful purchase is not reported yet: it is consumed first, and the game
				// hears of it only through listener_consumed_for_purchase_action_finished.
				if (result.isFailure())
				{
					Log.d("", "IAP [Java] - error purchasing");
					consumePurchaseFailedCallback();
				} else
				{
					Log.e("", " IAP [Java] - purchased : " + purchase.getSku());
					IABInterface.consumePurchaseForPurchaseAction(purchase);
				}
			}
		};

		listener_setup_finished = new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
				{
					Log.e("", "[java] IAB Problem setting up In-app Billing : " + result);
				} else
				{
					Log.e(" ", "[java] IAB : IABInterface is ready");
					inapp_interface_ready = true;
				}
			}
		};

		String base_64_encoded_public_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(GameApplication.APP_CONTEXT, base_64_encoded_public_key);
		// Setup finishes asynchronously, so readiness is known only once listener_setup_finished
		// has run.
		mHelper.startSetup(listener_setup_finished);
	}

	/**
	 * Returns the details string of each product that the store knows, in the order of product_ids
	 * and skipping unknown IDs; for example, for ["x", "y"] with only "y" known, the result has
	 * one element. On an IabException it returns the details gathered before the error.
	 */
	public static String[] retreivedProductsDetails(String[] product_ids)
	{
		Log.d("", "[java] IAB [retreivedProductsDetails]");
		String[] results_details;
		if (isInAppInterfaceReady())
		{
			ArrayList<String> query_product_list = new ArrayList<String>();
			for (int i = 0; i < product_ids.length; ++i)
			{
				Log.d("", "[java] IAB [retreivedProductsDetails] -> " + product_ids[i]);
				query_product_list.add(product_ids[i]);
			}
			ArrayList<String> results_details_list = new ArrayList<String>();

			Inventory inv = null;
			try
			{
				// true also requests product details, not only owned items; this call blocks the
				// calling thread until the store answers.
				inv = mHelper.queryInventory(true, query_product_list);

				for (int i = 0; i < product_ids.length; ++i)
				{
					String current_product_id = product_ids[i];
					if (inv.hasDetails(current_product_id))
					{
						results_details_list.add(inv.getSkuDetails(current_product_id).toString());
					}
				}
			} catch (IabException e)
			{
				e.printStackTrace();
			}

			results_details = new String[results_details_list.size()];
			for (int i = 0; i < results_details_list.size(); ++i)
			{
				results_details[i] = results_details_list.get(i);
			}

		} else
		{
			Log.e("", "[java] IAB [retreivedProductsDetails] inapp is not available");
			results_details = new String[0];
		}

		return results_details;
	}

	public static void checkPreviouslyBoughtProducts()
	{		
		Log.e("", "[Java] IAB - check pending purchases");
		if (isInAppInterfaceReady())
		{
			// query owned purchases on the UI thread
			MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper.queryInventoryAsync(listener_query_inventory_finished);				}
			});
		}
	}

	/**
	 * Relies on mHelper having been created by init.
	 */
	public static void consumeSinglePurchase(Purchase purchase)
	{
		Log.e("", "[java] IAB - consume single purchase");
		mHelper.consumeAsync(purchase, listener_consumed_finished);
	}

	public static void consumeMultiplePurchases(ArrayList<Purchase> purchases)
	{
		Log.e("", "IAP - consume multiple purchases");

		mHelper.consumeAsync(purchases, listener_consumed_multiple_finished);
	}

	public static void consumePurchaseForPurchaseAction(Purchase purchase)
	{
		Log.e("", "IAP - consume purchase for purchase action");

		mHelper.consumeAsync(purchase, listener_consumed_for_purchase_action_finished);
	}

	public static void consumeEmptyCallback()
	{
		((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeConsumeEmptyCallback();
			}
		});
	}

	public static void consumeSingleCallback(final String product_id)
	{
		((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeConsumeSingleCallback(product_id);
			}
		});
	}

	public static void consumeMultipleCallback(final String[] product_ids)
	{
		((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeConsumeMultipleCallback(product_ids);
			}
		});
	}

	public static void consumePurchaseSuccessCallback(final String product_id)
	{
		((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeConsumePurchaseSuccessCallback(product_id);
			}
		});
	}

	public static void consumePurchaseFailedCallback()
	{
		Log.d("", "[java] IAB consumePurchaseFailedCallback");
		// Unlike the other callbacks, this one is not posted with runOnGLThread but added to
		// MainActivity.runnables, so MainActivity decides when it runs.
		MainActivity.runnables.add(new Runnable() {
			@Override
			public void run() {
				nativeConsumePurchaseFailedCallback();
			}
		});

	}

	public static void purchase(final String product_id)
	{
		Log.e("", "[java] IAB : purchase : " + product_id);
		Log.e("", "IAP - PRE-LAUNCH PURCHASE FLOW");

		MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {		

				Log.e("", "IAP - LAUNCH PURCHASE FLOW");
				// 10001 is the request code that marks the activity result of this purchase flow.
				mHelper.launchPurchaseFlow(MainActivity.ACTIVITY_CONTEXT, product_id, 10001,
						listener_purchase_finished, "YOUR_DEVELOPER_PAYLOAD");   
			}
		});
	}

	public static boolean isInAppInterfaceReady()
	{
		return inapp_interface_ready;
	}

	/**
	 * Implemented in native code, and called here only from the runnables above, never directly
	 * from billing listeners.
	 */
	public static native void nativeConsumeEmptyCallback();
	public static native void nativeConsumeSingleCallback(String product_id);
	public static native void nativeConsumeMultipleCallback(String[] product_ids);
	public static native void nativeConsumePurchaseSuccessCallback(String product_id);
	public static native void nativeConsumePurchaseFailedCallback();
}
