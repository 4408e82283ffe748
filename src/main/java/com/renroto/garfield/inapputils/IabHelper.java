/*
 * Drives the store's billing service through its binder interface. startSetup binds the service
 * and keeps it in mService only if in-app billing is supported; every other call goes through
 * mService, so setup must have reported success first. queryInventory and consume make blocking
 * binder calls; their async forms run them on a new thread and post the listener call to the main
 * looper. A purchase spans two calls: launchPurchaseFlow saves the request code and listener and
 * opens the store's screen, and handleActivityResult, fed from the activity's onActivityResult,
 * hands the outcome to that listener once.
 */
package com.renroto.garfield.inapputils;

import static com.android.vending.billing.IInAppBillingService.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's In-app Billing v3 service. The async calls reach the service off the UI
 * thread and call their listener back on it.
 */
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static final String TAG = "IabHelper";

	private final Context mContext;
	/**
	 * Bound to the main looper, so each async listener runs on the UI thread whatever thread
	 * finished the work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null only between a connection whose billing check returned OK and a disconnect.
	 */
	private IInAppBillingService mService = null;
	/**
	 * Request code and listener of the purchase in progress; the listener is cleared once its
	 * result is handled, so a null listener means no purchase is waiting.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/** The key would verify the store's signatures; purchases are not verified here. */
	public IabHelper(Context context, String base64PublicKey)
	{
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Stays the unavailable code if the binder can't be turned into the interface.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
					{
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e)
				{
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				if (response != BILLING_RESPONSE_RESULT_OK)
				{
					// Dropping the service when billing isn't supported keeps a non-null mService
					// meaning billing is usable.
					mService = null;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails, the listener is called at once on the caller's thread; otherwise it
		// is called later from onServiceConnected, and never if the service doesn't connect.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Blocks on binder calls, so queryInventoryAsync runs it on its own thread. Owned purchases
	 * are read first, then the details of the listed products, but only when asked for and given a
	 * list.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		Inventory inventory = new Inventory();
		try
		{
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			// A non-OK code in the reply throws before its lists are read, keeping the reply's own
			// code in the exception.
			checkResponse(owned, "Error refreshing inventory (querying owned items).");
			for (String data : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST))
			{
				// Each purchase JSON is parsed; one that lacks productId or purchaseToken ends the
				// whole query with a parse error.
				inventory.addPurchase(new Purchase(data));
			}
			if (querySkuDetails && moreSkus != null)
			{
				Bundle query = new Bundle();
				// Bundle stores only an ArrayList, so the caller's list is copied into one.
				query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(moreSkus));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				checkResponse(details, "Error refreshing inventory (querying prices of items).");
				for (String json : details.getStringArrayList(DETAILS_LIST))
				{
					inventory.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (RemoteException e)
		{
			// Binder failures and parse failures both become an IabException with the generic
			// error code, so callers handle a single exception type.
			throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.");
		} catch (JSONException e)
		{
			throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.");
		}
		return inventory;
	}

	private static void checkResponse(Bundle bundle, String message) throws IabException
	{
		int response = bundle.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			throw new IabException(response, message);
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Starts as success and is replaced by the exception's result; on failure the
				// listener gets a null inventory.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try
				{
					// Only owned purchases are fetched here, so the inventory handed on has no
					// product details.
					inventory = queryInventory(false, null);
				} catch (IabException e)
				{
					result = e.getResult();
				}
				// Copies into final locals so the posted Runnable can capture them.
				final IabResult final_result = result;
				final Inventory final_inventory = inventory;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onQueryInventoryFinished(final_result, final_inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		// The single form wraps the purchase in a one-element list so both forms share the same
		// consuming thread.
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
	{
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener single_listener,
			final OnConsumeMultiFinishedListener multi_listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Purchases are consumed one at a time in list order, and results stays
				// index-aligned with purchases: results.get(i) is the outcome for
				// purchases.get(i).
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
				{
					results.add(consume(purchase));
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Exactly one listener is non-null; the single form's list has one
						// element, so index 0 is its purchase and its result.
						if (single_listener != null)
						{
							single_listener.onConsumeFinished(purchases.get(0), results.get(0));
						} else
						{
							multi_listener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase)
	{
		int response;
		try
		{
			// The store consumes by purchase token, not by product id.
			response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		} catch (RemoteException e)
		{
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		Log.d(TAG, "consume " + purchase.getSku() + ": " + response);
		// A failed consume is reported in its result rather than thrown, so the remaining
		// purchases in the list are still tried.
		return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
	}

	/**
	 * Runs on the caller's thread and makes a blocking binder call. Any failure before the store's
	 * screen opens reaches the listener at once with a null purchase; on success the outcome
	 * arrives later through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		try
		{
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			// Saved before the screen starts so handleActivityResult can recognise its result; a
			// second launch before the first result replaces the first listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent buy_intent = buy.getParcelable(BUY_INTENT);
			// The purchase screen's result returns to this activity's onActivityResult under the
			// given request code.
			activity.startIntentSenderForResult(buy_intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent for " + sku), null);
		}
	}

	/** Returns whether the result was the purchase screen's, which this helper then handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with another request code, or arriving when no purchase is pending, are left to
		// the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for the same request code is not
		// handled twice.
		mPurchaseListener = null;
		// No data counts as an error; data without a RESPONSE_CODE extra counts as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// Example: the user backs out, so resultCode is RESULT_CANCELED while response is still
		// OK; the listener then gets USER_CANCELED. A store error code in the data is passed on as
		// it is.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
			return true;
		}
		try
		{
			// The purchase is built from the INAPP_PURCHASE_DATA extra; JSON missing a field turns
			// the success into an error result with no purchase.
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA)));
		} catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
		}
		return true;
	}
}
