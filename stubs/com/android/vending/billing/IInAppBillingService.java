/*
 * Stand-in for the store's In-app Billing v3 service interface, which apps compile from the
 * store's AIDL file (not served by any registry here). It holds the v3 API's calls, bundle keys
 * and response codes. Stub.asInterface only takes an in-process binder, such as InAppBillingStandIn:
 * there is no store app here to answer across processes.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Holds the v3 billing calls, bundle keys and response codes, with a Stub for local binders.
 */
public interface IInAppBillingService extends IInterface
{
	int API_VERSION = 3;
	String ITEM_TYPE_INAPP = "inapp";

	int BILLING_RESPONSE_RESULT_OK = 0;
	int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	int BILLING_RESPONSE_RESULT_ERROR = 6;
	int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	String RESPONSE_CODE = "RESPONSE_CODE";
	String ITEM_ID_LIST = "ITEM_ID_LIST";
	String DETAILS_LIST = "DETAILS_LIST";
	String BUY_INTENT = "BUY_INTENT";
	String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			// A binder with no local interface gives null here, unlike AIDL-generated code, which
			// wraps it in a proxy.
			return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
