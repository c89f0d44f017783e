/*
 * Base class for work that native game code requests. It holds two ints, a string, a callback
 * name, the host activity and the owning manager. Subclasses override runOnUI to do their work and
 * call runOnGL to send a result back through the native gloabelCallback. The empty lifecycle hooks
 * receive the events that EJTaskMgr forwards to the tasks it keeps registered.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class EJTask {

	public static final int ARG1_FALSE=0;
	public static final int ARG1_TRUE=1;
	
	protected int mArg1 = 0;
	protected int mArg2 = 0;
	protected String mArg3 = null;
	protected String mCallback = null;
	
	protected Activity mContext = null;
	protected EJTaskMgr mTaskMgr = null;
	

	/**
	 * The arguments keep their defaults of zero and null until setArgs fills them, as
	 * EJTaskMgr.create does before each run.
	 */
	public EJTask(Activity context){
		mContext = context;
	}
	
	public EJTask(Activity context, int arg1, int arg2, String arg3, String callback) {
		mArg1 = arg1;
		mArg2 = arg2;
		mArg3 = arg3;
		mCallback = callback;
		mContext = context;
	}
	
	public void setCallback(String callback) {
		mCallback = callback;
	}
	public void setArgs(int arg1, int arg2, String arg3, String callback) {
		mArg1 = arg1;
		mArg2 = arg2;
		mArg3 = arg3;
		mCallback = callback;
	}
	
	public void setTaskMgr(EJTaskMgr taskMgr) {
		mTaskMgr = taskMgr;
	}
	
	public void runOnUI() {
	}
	
	
	// Delivers the result to the native callback on the GL thread.
	public void runOnGL(final int arg1, final int arg2, final String arg3) {
		// With no callback name, nothing reaches native code and only an error is logged.
		if(mCallback != null && !mCallback.equals("")) {
			// The cast requires the Cocos2dx context to be a Cocos2dxActivity.
			Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			activity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// mCallback is read when the runnable runs on the GL thread, not when it is
				// posted, so a setArgs call in between changes which function receives the result.
				EJTask.gloabelCallback(mCallback, arg1, arg2, arg3);
			}
		});
		} else {
			Log.e("zyp", "runOnGL err");
		}
	}
	
	/* 资源和生命周期相关 */
	public void onCreate(Bundle savedInstanceState) {
	}
	
	public void onResume() {
	}
	
	public void onStart() {
	}
	
	public void onPause() {
	}
	
	public void onStop() {
	}
	
	public void onDestroy() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onRestart() {
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	public void onConfigurationChanged(Configuration config) {
	}
	
	public void onNewIntent(Intent intent) {
	}
	
	public void onSaveInstanceState(Bundle outState) {
	}
	
	public void onBackPressed() {
	}
	
	/**
	 * Implemented in native code; it receives the callback function name followed by the three
	 * result values.
	 */
	public static native void gloabelCallback(final String function, final int arg1, final int arg2, final String arg3);
	
}
