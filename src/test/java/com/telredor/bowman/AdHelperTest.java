/*
 * Each test makes the game's ad calls through GameHelper's static methods and reads the result
 * from activity.adHelper.getAdView(), the view tree and the ids StartAppSDK.init kept. Delayed
 * hide and show are checked by moving the main looper's clock forward rather than by sleeping.
 */
package com.telredor.bowman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner jobs, called through the game helper as the game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
	private AppActivity activity;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so adHelper exists before any ad call; a fresh
		// activity per test keeps one test's banner out of the next.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void waitMillis(long millis) {
		// Runs the main-looper tasks that fall due within the window; posted delayed work never
		// runs without it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void useAdAddsBannerBottomCentreAndReplacesIt() {
		// The three comma-separated fields become the developer id, the app id and the return-ads
		// flag.
		GameHelper.useAd("startapp", "dev,app,true");
		View banner = activity.adHelper.getAdView();
		assertTrue(banner instanceof Banner);
		assertEquals("dev", StartAppSDK.devId);
		assertEquals("app", StartAppSDK.appId);
		assertTrue(StartAppSDK.returnAds);
		// Two parent steps, because the banner sits in a container that is added to the content
		// frame.
		assertSame(activity.findViewById(android.R.id.content), banner.getParent().getParent());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(View.VISIBLE, banner.getVisibility());

		GameHelper.useAd("startapp", "dev2,app2,false");
		View second = activity.adHelper.getAdView();
		assertNull(banner.getParent());
		assertSame(activity.findViewById(android.R.id.content), second.getParent().getParent());
		assertEquals("dev2", StartAppSDK.devId);
	}

	@Test
	public void useAdWithOtherIdOrTypeAddsNoBanner() {
		// Two fields are too few, and an ad type other than startapp is ignored.
		GameHelper.useAd("startapp", "dev,app");
		assertNull(activity.adHelper.getAdView());
		GameHelper.useAd("banner", "dev,app,true");
		assertNull(activity.adHelper.getAdView());
	}

	@Test
	public void hideAndShowApplyAfterHalfASecond() {
		GameHelper.useAd("startapp", "dev,app,true");
		View banner = activity.adHelper.getAdView();
		GameHelper.hideAd();
		// With the half-second delay, the hide at 0 would land at 500, but the show and hide at
		// 300 replace it, so the banner is still visible at 600 and hides at 800; the show at 800
		// lands by 1300.
		waitMillis(300);
		GameHelper.showAd();
		GameHelper.hideAd();
		waitMillis(300);
		// The first hide was collapsed into the last one.
		assertEquals(View.VISIBLE, banner.getVisibility());
		waitMillis(200);
		assertEquals(View.INVISIBLE, banner.getVisibility());

		GameHelper.showAd();
		waitMillis(500);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void removeAdDetachesBanner() {
		GameHelper.useAd("startapp", "dev,app,true");
		View banner = activity.adHelper.getAdView();
		GameHelper.removeAd();
		assertNull(banner.getParent());
		assertNull(activity.adHelper.getAdView());
	}
}
