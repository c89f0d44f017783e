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
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private boolean mIsNeedResume = false;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	// No renderer is set on the view here, so resuming only clears the flag.
	public void resumeGLSurfaceView() {
		mIsNeedResume = false;
	}

	public void setIsNeedResume(boolean isNeedResume) {
		mIsNeedResume = isNeedResume;
	}
}
