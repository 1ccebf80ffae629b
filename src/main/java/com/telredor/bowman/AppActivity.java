package com.telredor.bowman;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: after the engine starts, sets up the ads, the game helper and in-app
 * billing, and hands purchase results to billing.
 */
public class AppActivity extends Cocos2dxActivity {
	public AdHelper adHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adHelper = new AdHelper(this);
		GameHelper.onCreate(this, savedInstanceState);
		IabWrapper.onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing claims the results of its own purchase screens; any other result goes on to the
		// engine's activity.
		if (!IabWrapper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Billing is released before the activity ends, so a late store result is no longer
		// handled.
		IabWrapper.onDestroy();
		super.onDestroy();
	}
}
