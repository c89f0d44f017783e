/*
 * Runs the Cocos2d-x game inside an Android activity and forwards every lifecycle callback, after
 * the base class has handled it, to an EJFightTaskMgr created in onCreate. Static methods find the
 * running activity through Cocos2dxActivity.getContext() and either hand a named request to that
 * task manager or set up crash reporting on the UI thread. Since mTaskMgr is assigned only in
 * onCreate, every forwarded callback and static call depends on onCreate having run first.
 */
package com.belrinix.mshztw.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.bugly.crashreport.CrashReport;
import com.belrinix.fight.task.EJTaskMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class EJFight extends Cocos2dxActivity{
	private EJTaskMgr mTaskMgr = null;
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this) {
			@Override
			public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
				// When the base view's onKeyDown returns true, the key is also sent to the
				// activity's onBackPressed, which passes it on to the task manager.
				boolean isBackPressed = super.onKeyDown(pKeyCode,pKeyEvent);
				if (isBackPressed) {
					onBackPressed();
				}
				return isBackPressed;
			}
		};
		// Asks EGL for a 5-6-5 bit RGB color buffer with no alpha, a 16-bit depth buffer and an
		// 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task context is installed inside EJFightTaskMgr's constructor, so the manager is
		// fully wired before its onCreate runs on the next line.
		mTaskMgr = new EJFightTaskMgr(this);
		mTaskMgr.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mTaskMgr.onStart();
	}
	
	static public void copyToClipBoard(final String details) {
		// Sends the text as the string argument, with both integer arguments zero and no callback
		// name.
		callFuncGloabel(EJTaskMgr.CopyToClip, 0, 0, details, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mTaskMgr.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		
		mTaskMgr.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		mTaskMgr.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mTaskMgr.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mTaskMgr.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onRestart() {
		super.onRestart();
		
		mTaskMgr.onRestart();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		mTaskMgr.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		mTaskMgr.onConfigurationChanged(config);
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		mTaskMgr.onNewIntent(intent);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mTaskMgr.onSaveInstanceState(outState);
	}
	@Override
	public void onBackPressed() {
		// The base onBackPressed is not called, so the back key does not finish the activity by
		// default; the task manager decides what happens.
		mTaskMgr.onBackPressed();
	}
	
	private static EJFight getInstance() {
		// Throws ClassCastException if the current Cocos2d-x context is not an EJFight.
		return (EJFight)Cocos2dxActivity.getContext();
	}
	public static void callFuncGloabel(String func,int arg1,int arg2,String arg3,String callback) {
		getInstance().mTaskMgr.create(func, arg1, arg2, arg3, callback);
	}
	
	public static void initCrashReport(String jsonInfo) {
		getInstance().initCrashReportOnUiThread(jsonInfo);
	}
	/**
	 * Only the keys present among channel, appVersion and packageName change the strategy; if
	 * jsonInfo is malformed the exception is printed and crash reporting is not initialized at
	 * all.
	 */
	private void initCrashReportOnUiThread(final String jsonInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());
				try {
					JSONObject jsonData = new JSONObject(jsonInfo);
					if(jsonData.has("channel")) {
						strategy.setAppChannel(jsonData.getString("channel"));
					}
					if(jsonData.has("appVersion")) {
						strategy.setAppVersion(jsonData.getString("appVersion"));
					}
					if(jsonData.has("packageName")) {
						strategy.setAppPackageName(jsonData.getString("packageName"));
					}
					
					CrashReport.initCrashReport(getContext(), "YOUR_BUGLY_APP_ID", false,strategy);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	public static void testJavaCrash() {
		getInstance().testRunOnUiThread();
	}
	private void testRunOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.testJavaCrash();
			}
		});
	}
	
}
