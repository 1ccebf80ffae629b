/*
 * Each test starts the activity, calls one GameHelper static method as the game would, and checks
 * what Android received: the intent recorded as started, the toast shown, or the returned string.
 * Failure paths are reached by switching Robolectric to strict resolving, so an intent with no
 * registered handler fails to start.
 */
package com.telredor.bowman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game helper's jobs, called as the game calls them on the started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
	/**
	 * The http form of the store page, expected both as the review fallback and as the shared
	 * text.
	 */
	private static final String WEB_LINK = "http://play.google.com/store/apps/details?id=com.telredor.bowman";

	private AppActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private Intent nextStarted() {
		// Takes the next recorded started intent off the queue, so repeated calls don't see the
		// same one; null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void reviewAppOpensStoreAppOrWebPage() {
		GameHelper.reviewApp();
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telredor.bowman", market.getDataString());

		// With no store app to answer, the store's web page opens instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checks on, startActivity throws when nothing resolves the intent; only
		// this web intent gets a ResolveInfo, so the market intent fails and the web page is
		// opened.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		GameHelper.reviewApp();
		assertEquals(WEB_LINK, nextStarted().getDataString());
	}

	@Test
	public void shareLinkOffersStoreLinkAsText() {
		GameHelper.shareLink();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(WEB_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceIdIsStableHex() {
		String id = GameHelper.getDeviceID();
		// 32 lowercase hex characters, that is 16 bytes, and the same value on a second call.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, GameHelper.getDeviceID());
	}

	@Test
	public void gameVersionIsManifestVersionName() {
		assertEquals("1.0", GameHelper.getGameVersion());
	}

	@Test
	public void escapeUriDataEncodesReservedCharacters() {
		// The space becomes %20 and the ampersand %26, while letters pass unchanged.
		assertEquals("a%20b%26c", GameHelper.escapeUriData("a b&c"));
	}

	@Test
	public void installedAppsListsOnlyNonSystemPackages() {
		install("com.example.notes", 0);
		install("com.example.maps", 0);
		// Flagged as a system app, so it must be left out of the list.
		install("com.example.core", ApplicationInfo.FLAG_SYSTEM);
		// Wrapping the list in commas lets each contains check match a whole entry rather than
		// part of a longer name.
		String apps = "," + GameHelper.getInstalledApps() + ",";
		assertTrue(apps, apps.contains(",com.example.notes,") && apps.contains(",com.example.maps,"));
		assertTrue(apps, !apps.contains("com.example.core"));
	}

	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void launchBrowserAndDownloadAppViewTheUrl() {
		GameHelper.launchBrowser("http://example.com/news");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		GameHelper.downloadApp("market://details?id=com.example.notes");
		assertEquals("market://details?id=com.example.notes", nextStarted().getDataString());

		// A link that no app opens is dropped.
		shadowOf(activity.getApplication()).checkActivities(true);
		GameHelper.launchBrowser("http://example.com/news");
		// With strict resolving and no handler for the link, nothing is recorded as started.
		assertNull(nextStarted());
	}

	@Test
	public void toastShowsMessageLong() {
		GameHelper.toast("{\"msg\":\"Hi\"}");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		GameHelper.toast("{\"text\":\"Hi\"}");
		// JSON without a msg key shows no toast, so the count stays at the one from before.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
