/*
 * Shows one banner ad over the activity's content: useAd builds a banner from a type and id string
 * and pins it bottom-centre in a full-screen overlay layout, and hideAd and showAd flip a flag
 * whose effect is applied after a short debounce. View changes run on the UI thread, directly when
 * already there or else posted through the activity, and adView is the shared state each method
 * checks.
 */
package com.telredor.bowman;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class AdHelper {
	private Activity activity;
	/**
	 * Created on the first banner add and reused afterwards; it stays attached to the activity
	 * after banners are removed.
	 */
	private RelativeLayout adLayout = null;
	private View adView = null;
	private boolean adEnabled = true;
	private Handler updateAdVisibilityHandler;
	private Runnable updateAdVisibilityRunnable;

	public AdHelper(Activity act) {
		activity = act;
		// Without a Looper argument the handler binds to the constructing thread, so its runnable
		// hops to the UI thread itself.
		updateAdVisibilityHandler = new Handler();
		updateAdVisibilityRunnable = new Runnable() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						applyAdVisibility();
					}
				});
			}
		};
	}

	private void runOnUiThread(Runnable r) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			r.run();
		} else {
			activity.runOnUiThread(r);
		}
	}

	public View getAdView() {
		return adView;
	}

	private void updateAdVisibility() {
		if (adView != null) {
			// Cancelling the pending apply first collapses quick hide/show calls into one apply
			// 500 ms after the last of them.
			updateAdVisibilityHandler.removeCallbacks(updateAdVisibilityRunnable);
			updateAdVisibilityHandler.postDelayed(updateAdVisibilityRunnable, 500);
		}
	}

	private void applyAdVisibility() {
		if (adView != null) {
			// Only VISIBLE and INVISIBLE are swapped; INVISIBLE keeps the banner's layout space.
			if (adView.getVisibility() == View.VISIBLE && !adEnabled) {
				adView.setVisibility(View.INVISIBLE);
			} else if (adView.getVisibility() == View.INVISIBLE && adEnabled) {
				adView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideAd() {
		if (true == adEnabled) {
			adEnabled = false;
			updateAdVisibility();
		}
	}

	public void showAd() {
		if (false == adEnabled) {
			adEnabled = true;
			updateAdVisibility();
		}
	}

	private void removeView(final View view) {
		if (view != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					ViewGroup parent = (ViewGroup) view.getParent();
					if (parent != null) {
						parent.removeView(view);
					}
				}
			};

			runOnUiThread(runnable);
		}
	}

	public void removeAd() {
		removeView(adView);
		// Cleared at once even if the detach is still queued, so pending visibility updates then
		// do nothing.
		adView = null;
	}

	private View createStartappBanner(String devId, final String appId, final boolean enableReturnAd) {
		Utils.log("-----> create startapp banner " + devId + " " + appId + " " + enableReturnAd);
		StartAppSDK.init(activity, devId, appId, enableReturnAd);
		return new Banner(activity);
	}

	private void addAdview(final View contentView) {
		if (contentView != null) {
			if (adLayout == null) {
				adLayout = new RelativeLayout(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				activity.addContentView(adLayout, params);
			}

			RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			adLayout.addView(contentView, bannerParameters);
			adView = contentView;

			Runnable r = new Runnable() {
				public void run() {
					applyAdVisibility();
				}
			};

			// Applies the current flag, so a banner added while ads are hidden starts invisible.
			runOnUiThread(r);
		}
	}

	public void useAd(final String type, final String id) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Checked here, after any banner add still queued on the UI thread has run.
				if (adView != null) {
					removeAd();
				}

				View banner = null;
				if (type.equalsIgnoreCase("startapp")) {
					// Exactly three comma-separated parts are needed, e.g. "dev,app,true" gives
					// devId "dev", appId "app" and return ads on; otherwise no banner is added,
					// though the old one has still been removed.
					String[] ss = id.split(",");
					if (ss.length == 3) {
						String devId = ss[0];
						String appId = ss[1];
						boolean isReturnAd = ss[2].equalsIgnoreCase("true");
						banner = createStartappBanner(devId, appId, isReturnAd);
					}
				}

				if (banner != null) {
					addAdview(banner);
				}
			}
		});
	}
}
