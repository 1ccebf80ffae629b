/*
 * Paid products live in one static set shared by every helper instance, which purchase and
 * inventory read and consume removes from.
 */
package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper; no store is reached and every answer comes at once.
 * Billing sets up only where the store app is installed, and the store records a product as paid
 * only through setPaid, which only tests call: everything else answers unpaid.
 */
public class IabHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static Set<String> paidSkus = new HashSet<String>();

	private Context context;
	private int purchaseRequestCode;
	private String purchaseSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * Ignores the public key, whereas the real helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx;
	}

	/**
	 * Records the product as paid in the store; for tests only.
	 */
	public static void setPaid(String sku) {
		paidSkus.add(sku);
	}

	/**
	 * Does nothing here, whereas the real helper turns its debug logging on or off.
	 */
	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
		} catch (PackageManager.NameNotFoundException e) {
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (String sku : paidSkus) {
			purchases.add(new Purchase(sku));
		}

		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory(purchases));
	}

	/**
	 * Opens the store's purchase screen; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	/**
	 * Decides only by resultCode and the paid set, without the purchase data and signature checks
	 * the real helper makes.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}

		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK && paidSkus.contains(purchaseSku)) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), new Purchase(purchaseSku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "Purchase not paid"), new Purchase(purchaseSku));
		}

		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases) {
			results.add(consume(p));
		}

		listener.onConsumeMultiFinished(purchases, results);
	}

	private static IabResult consume(Purchase p) {
		if (paidSkus.remove(p.getSku())) {
			return new IabResult(RESULT_OK, "Consumed " + p.getSku());
		}

		return new IabResult(RESULT_ITEM_NOT_OWNED, "Not owned: " + p.getSku());
	}

	public void dispose() {
		purchaseListener = null;
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}
}
