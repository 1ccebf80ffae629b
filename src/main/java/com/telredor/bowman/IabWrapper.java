/*
 * Bridges in-app billing and native game code through static state. onCreate fetches the public
 * key from native code and starts setup; only a successful setup marks billing supported and
 * queries owned items, consuming those registered as consumable and reporting the rest as owned.
 * purchase launches the billing flow on the UI thread, the activity passes results to
 * handleActivityResult, and each outcome reaches native code on the GL thread. onDestroy disposes
 * the helper, after which the setup and inventory listeners return early.
 */
package com.telredor.bowman;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabWrapper {
	/**
	 * Request code passed to launchPurchaseFlow, by which the helper recognises its result in
	 * handleActivityResult.
	 */
	public static final int IAB_REQUEST = 10001;

	private static AppActivity mActivity;
	private static IabHelper mIabHelper;
	/**
	 * Maps product id to consumable; ids never registered through addProductInfo count as durable.
	 */
	private static Map<String, Boolean> mProductInfo = new HashMap<String, Boolean>();
	/**
	 * Null until the first inventory query succeeds, then the owned non-consumable purchases,
	 * empty when nothing is owned.
	 */
	private static List<Purchase> mDurablePurchases = null;
	private static boolean mBillingSupported = false;

	public static void onCreate(AppActivity act) {
		Utils.log("IapWrapper.onCreate");
		mActivity = act;
		String publicKey = nativeGetPublicKey();
		initIAB(publicKey);
	}

	private static void complain(String message) {
		Log.e("IAB", "**** IAB Error: " + message);
	}

	private static void runOnUiThread(Runnable r) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			r.run();
		} else {
			// Off the main thread with no activity, the runnable is dropped.
			if (mActivity != null) {
				mActivity.runOnUiThread(r);
			}
		}
	}

	private static void runOnGlThread(Runnable r) {
		if (mActivity != null) {
			mActivity.runOnGLThread(r);
		}
	}

	private static native void nativeOnPurchaseComplete(String pid);

	private static native void nativeOnPurchaseCancel(String pid);

	private static native void nativeOnPurchaseInventory(String productId, boolean owned);

	private static native String nativeGetPublicKey();

	// Listener that's called when we finish querying the items and subscriptions we own
	static final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Returns early if onDestroy has disposed the helper meanwhile.
			if (mIabHelper == null)
				return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			List<Purchase> purchases = inventory.getAllPurchases();
			if (purchases.size() == 0) {
				mDurablePurchases = new ArrayList<Purchase>();
				return;
			}

			final List<Purchase> consumablePurchases = new ArrayList<Purchase>();
			final List<Purchase> durablePurchases = new ArrayList<Purchase>();
			// Split by purchaseIsConsumable, so addProductInfo calls made after this query leave
			// consumables treated as durable.
			for (final Purchase p : purchases) {
				if (purchaseIsConsumable(p)) {
					consumablePurchases.add(p);
				} else {
					durablePurchases.add(p);
				}
			}

			mDurablePurchases = durablePurchases;

			if (durablePurchases.size() > 0) {
				runOnGlThread(new Runnable() {
					public void run() {
						for (Purchase p : durablePurchases) {
							nativeOnPurchaseInventory(p.getSku(), true);
						}
					}
				});
			}

			if (consumablePurchases.size() > 0) {
				// Owned consumables are used up now; results line up with purchases by index, and
				// only successfully consumed items are reported to native code as owned.
				mIabHelper.consumeAsync(consumablePurchases, new IabHelper.OnConsumeMultiFinishedListener() {
					public void onConsumeMultiFinished(final List<Purchase> purchases, final List<IabResult> results) {
						runOnGlThread(new Runnable() {
							public void run() {
								for (int i = 0; i < purchases.size(); ++i) {
									if (results.get(i).isSuccess()) {
										nativeOnPurchaseInventory(purchases.get(i).getSku(), true);
									}
								}
							}
						});
					}
				});
			}
		}
	};

	static final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			// A failed or cancelled purchase is reported to native code as a cancel.
			if (result.isFailure()) {
				// Handle error
				complain("Error purchasing: " + result);
				runOnGlThread(new Runnable() {
					public void run() {
						nativeOnPurchaseCancel(purchase.getSku());
					}
				});

				return;
			}

			final String productId = purchase.getSku();
			// Durable items complete at once; consumables are consumed first, and completion is
			// reported only when consumption succeeds.
			if (!purchaseIsConsumable(purchase)) {
				runOnGlThread(new Runnable() {
					public void run() {
						nativeOnPurchaseComplete(productId);
					}
				});

				return;
			}

			if (mIabHelper != null) {
				mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	static final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				runOnGlThread(new Runnable() {
					public void run() {
						nativeOnPurchaseComplete(purchase.getSku());
					}
				});
			} else {
				// handle error
				complain("Error while consuming: " + result);
			}
		}
	};

	private static boolean purchaseIsConsumable(Purchase p) {
		// containsKey is checked first so get never returns null for unboxing.
		return mProductInfo.containsKey(p.getSku()) && mProductInfo.get(p.getSku()).booleanValue();
	}

	public static void purchase(final String itemId) {
		// False until setup finishes successfully, so a purchase made before the asynchronous
		// setup completes also gets this dialog.
		if (!mBillingSupported) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mActivity != null) {
						new AlertDialog.Builder(mActivity).setTitle("Purchase failed").setMessage("Perhaps the In-app Billing is not supported for your phone.")
								.setPositiveButton("OK", null).show();
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIabHelper != null && mActivity != null) {
						mIabHelper.launchPurchaseFlow(mActivity, itemId, IAB_REQUEST, mPurchaseFinishedListener, "");
					}
				}
			});
		}
	}

	public static boolean isBillingSupport() {
		return mBillingSupported;
	}

	public static void addProductInfo(String pid, boolean consumable) {
		mProductInfo.put(pid, consumable);
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when the helper is gone, telling the caller the result was not handled
		// here.
		return mIabHelper != null ? mIabHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	private static void initIAB(String appKey) {
		// Reset before the asynchronous setup, which sets it only on success.
		mBillingSupported = false;
		String base64EncodedPublicKey = appKey;
		mIabHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mIabHelper.enableDebugLogging(true);

		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Guards against onDestroy running before setup finished.
				if (mIabHelper == null) {
					return;
				}

				mBillingSupported = true;

				mIabHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	public static void onDestroy() {
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}

		mActivity = null;
	}

	public static interface IabConsumeListener {
		public void consume(Purchase p);
	}
}
