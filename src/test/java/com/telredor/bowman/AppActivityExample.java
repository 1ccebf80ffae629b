package com.telredor.bowman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Android's part and launches the game's activity, then prints what started.
 * Run it with mvn -q test -Dtest=AppActivityExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {
	@Test
	public void start() {
		// setup() takes the activity from creation through resume, as Android does on launch.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started: " + activity.getClass().getName());
		System.out.println("version: " + GameHelper.getGameVersion());
		// Prints false here, since no store app is installed.
		System.out.println("billing supported: " + IabWrapper.isBillingSupport());
	}
}
