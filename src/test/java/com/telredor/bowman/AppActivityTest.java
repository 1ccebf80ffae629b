/*
 * Each test swaps System.out for a buffer so that lines the native library prints, such as
 * "nativeOnPurchaseComplete longbow", can be searched afterwards. Billing sets up only if the
 * store package is installed before the activity starts, and a purchase succeeds only for products
 * given to IabHelper.setPaid.
 */
package com.telredor.bowman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billing.util.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, in-app billing and shut-down, read from what the native library stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private PrintStream stdout;
	/**
	 * Collects everything printed during one test, so each contains check sees every line since
	 * the start.
	 */
	private ByteArrayOutputStream nativeCalls = new ByteArrayOutputStream();

	@Before
	public void captureNativeCalls() {
		stdout = System.out;
		System.setOut(new PrintStream(nativeCalls, true));
	}

	@After
	public void restoreOutput() {
		// Puts the runner's own stream back so that later tests and the report print to the
		// console.
		System.setOut(stdout);
	}

	private String told() {
		return nativeCalls.toString();
	}

	private static void installStore() {
		// Billing sets up only if this package is found, so it must be installed before start().
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}

	private static ActivityController<AppActivity> start() {
		// setup() drives onCreate, which sets up the game helper and billing, so billing reflects
		// the packages installed at this moment.
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	/**
	 * Buys the product and answers the store's purchase screen with the given result.
	 */
	private static void buy(AppActivity activity, String sku, int resultCode) {
		IabWrapper.purchase(sku);
		ShadowActivity shadow = shadowOf(activity);
		// receiveResult hands the purchase screen's result back through
		// AppActivity.onActivityResult with the request code it was launched with; an empty Intent
		// is enough because the billing helper here decides only by result code and paid products.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, new Intent());
	}

	@Test
	public void startSetsUpAdsGameHelperAndBilling() {
		installStore();
		AppActivity activity = start().get();
		assertNotNull(activity.adHelper);
		GameHelper.reviewApp();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(IabWrapper.isBillingSupport());
	}

	@Test
	public void billingIsSupportedOnlyWithStoreApp() {
		start();
		assertFalse(IabWrapper.isBillingSupport());
		installStore();
		// A second start sets billing up again, so support follows the packages present at the
		// latest start.
		start();
		assertTrue(IabWrapper.isBillingSupport());
	}

	@Test
	public void paidPurchasesAreReportedComplete() {
		installStore();
		AppActivity activity = start().get();
		IabHelper.setPaid("longbow");
		buy(activity, "longbow", Activity.RESULT_OK);
		assertTrue(told(), told().contains("nativeOnPurchaseComplete longbow\n"));

		// With true, arrows are consumed after a completed purchase, which takes them off the paid
		// list.
		IabWrapper.addProductInfo("arrows", true);
		IabHelper.setPaid("arrows");
		buy(activity, "arrows", Activity.RESULT_OK);
		assertTrue(told(), told().contains("nativeOnPurchaseComplete arrows\n"));
		// Consumed, so it must be paid again before the next one.
		buy(activity, "arrows", Activity.RESULT_OK);
		assertTrue(told(), told().contains("nativeOnPurchaseCancel arrows\n"));
	}

	@Test
	public void unpaidOrCancelledPurchasesAreReportedCancelled() {
		installStore();
		AppActivity activity = start().get();
		// Never set as paid, so even a RESULT_OK from the store is reported as a cancel.
		buy(activity, "quiver", Activity.RESULT_OK);
		assertTrue(told(), told().contains("nativeOnPurchaseCancel quiver\n"));

		IabHelper.setPaid("crossbow");
		buy(activity, "crossbow", Activity.RESULT_CANCELED);
		assertTrue(told(), told().contains("nativeOnPurchaseCancel crossbow\n"));
		// Checked over the whole output: neither purchase printed any complete line.
		assertFalse(told(), told().contains("Complete"));
	}

	@Test
	public void purchaseWithoutBillingShowsDialog() {
		start();
		IabWrapper.purchase("longbow");
		assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Nothing reaches the native side when billing never set up.
		assertEquals("", told());
	}

	@Test
	public void startRestoresOwnedProducts() {
		IabWrapper.addProductInfo("potion", true);
		IabHelper.setPaid("potion");
		IabHelper.setPaid("helmet");
		installStore();
		AppActivity activity = start().get();
		// Start-up reports every product the store holds as paid, consumable or not.
		assertTrue(told(), told().contains("nativeOnPurchaseInventory helmet true\n"));
		assertTrue(told(), told().contains("nativeOnPurchaseInventory potion true\n"));

		// The potion was consumed before it was reported.
		buy(activity, "potion", Activity.RESULT_OK);
		assertTrue(told(), told().contains("nativeOnPurchaseCancel potion\n"));
	}

	@Test
	public void destroyIgnoresLateStoreResults() {
		installStore();
		ActivityController<AppActivity> controller = start();
		IabHelper.setPaid("shield");
		IabWrapper.purchase("shield");
		controller.destroy();
		// After destroy, a late store result is not handled and no shield line is printed.
		assertFalse(IabWrapper.handleActivityResult(IabWrapper.IAB_REQUEST, Activity.RESULT_OK, new Intent()));
		assertFalse(told(), told().contains("shield"));
	}
}
