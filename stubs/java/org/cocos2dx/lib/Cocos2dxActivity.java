package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity; the engine and its renderer are not rebuilt. It
 * loads the game's native library and, having no GL thread, runs GL work at once.
 */
public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
