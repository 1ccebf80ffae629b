/*
 * Gives game code static access to platform services through the activity stored by onCreate,
 * which must run before any other call. It opens store, share and browser intents, forwards ad
 * commands to the activity's ad helper and shows toasts. It also reports a device id, version name
 * and installed-package list, each computed once and cached in a static field for the life of the
 * process.
 */
package com.telredor.bowman;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelper {
	private static AppActivity activity = null;
	private static String deviceId = null;
	private static String gameVersion = null;
	private static String installedApps = null;

	public static void onCreate(AppActivity act, Bundle savedInstanceState) {
		activity = act;
	}

	private static boolean shareWithIntent(String link, String msg) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
		shareIntent.putExtra(Intent.EXTRA_TEXT, link);
		activity.startActivity(Intent.createChooser(shareIntent, "Share"));
		return true;
	}

	private static String getGooglePlayLink() {
		return "market://details?id=" + activity.getPackageName();
	}

	private static String getGooglePlayWebLink() {
		return "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}

	/**
	 * Tries the store app's market link first and falls back to the web page when no activity
	 * handles that link.
	 */
	public static void reviewApp() {
		Uri uri = Uri.parse(getGooglePlayLink());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getGooglePlayWebLink())));
		}
	}

	public static void shareLink() {
		final String link = getGooglePlayWebLink();
		// The chooser is started on the UI thread, so this can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				shareWithIntent(link, "Try this awesome free game!");
			}
		});
	}

	public static void showAd() {
		activity.adHelper.showAd();
	}

	public static void hideAd() {
		activity.adHelper.hideAd();
	}

	public static void removeAd() {
		activity.adHelper.removeAd();
	}

	public static void useAd(String type, String id) {
		activity.adHelper.useAd(type, id);
	}

	public static String getDeviceID() {
		if (deviceId == null) {
			final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// String concatenation turns a null result into the text "null", so hashCode below
			// never sees null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The Android id hash becomes the most significant half and the device and SIM hashes
			// the least significant half; the UUID's dashes are then stripped, leaving 32 hex
			// digits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString().replace("-", "");
		}

		return deviceId;
	}

	public static String getGameVersion() {
		if (gameVersion == null) {
			try {
				// versionName from the manifest; "unknown" is cached instead if the package lookup
				// fails.
				gameVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				gameVersion = "unknown";
			}
		}

		return gameVersion;
	}

	public static String escapeUriData(String data) {
		// Percent-encodes all but unreserved characters, e.g. "a b" becomes "a%20b".
		return Uri.encode(data);
	}

	public static String getInstalledApps() {
		if (installedApps == null) {
			PackageManager pm = activity.getPackageManager();
			List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			List<String> appNames = new ArrayList<String>();
			for (ApplicationInfo appInfo : apps) {
				// only apps not flagged as system apps
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					appNames.add(appInfo.packageName);
				}
			}

			// Joined with commas and no trailing separator, e.g. packages a.b and c.d give
			// "a.b,c.d"; with none the cached value is the empty string.
			if (appNames.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(appNames.get(0));
				for (int i = 1; i < appNames.size(); ++i) {
					sb.append(',').append(appNames.get(i));
				}

				installedApps = sb.toString();
			} else {
				installedApps = "";
			}
		}

		return installedApps;
	}

	public static void launchBrowser(String url) {
		// With no activity to handle the URL the exception is dropped and nothing opens.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void downloadApp(String url) {
		launchBrowser(url);
	}

	public static void toast(String jsonString) {
		try {
			// Expects a JSON object with a string "msg", e.g. {"msg":"Saved"} shows "Saved" as a
			// long toast; bad JSON or a missing key only prints the stack trace.
			JSONObject jsonObject = new JSONObject(jsonString);
			final String msg = jsonObject.getString("msg");

			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace(System.err);
		}
	}
}
