/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not part of this
 * project. No engine or renderer runs here: it keeps the running activity as the context, shows
 * onCreateView()'s view and runs GL-thread work at once, as there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	// No renderer runs on the view here: there is nothing to pause or resume.
	public void resumeGLSurfaceView() {
	}

	public void setIsNeedResume(boolean isNeedResume) {
	}
}
