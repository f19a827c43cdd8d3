// Stand-in for Amazon's in-app purchasing client (not the store). It answers on the main thread
// through the registered observer: the SDK is available in sandbox mode, and every purchase is
// answered unpaid (failed, no receipt) unless a test's own call sets the store to paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager
{
	private static final String USER_ID = "sandbox-user";
	private static BasePurchasingObserver g_Observer = null;
	private static boolean g_bPaid = false;

	public static void registerObserver(final BasePurchasingObserver observer)
	{
		g_Observer = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				observer.onSdkAvailable(true);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku)
	{
		final BasePurchasingObserver observer = g_Observer;
		final PurchaseResponse response;
		if (g_bPaid)
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, Item.ItemType.CONSUMABLE, UUID.randomUUID().toString()), USER_ID);
		else
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null, USER_ID);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				observer.onPurchaseResponse(response);
			}
		});
	}

	/** For tests only: the store answers purchases as paid while this is set. */
	public static void setPaidForTesting(boolean bPaid)
	{
		g_bPaid = bPaid;
	}
}
