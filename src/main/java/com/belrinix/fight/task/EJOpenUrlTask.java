/*
 * Opens the URI in mArg3 with an ACTION_VIEW intent and reports success or failure through
 * runOnGL, with mArg3 as payload.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class EJOpenUrlTask extends EJTask {

	private final  int mOpenUrlOK = 1;
	private final  int mOpenUrlFailed = 2;
	
	public EJOpenUrlTask(Activity context) {
		super(context);
	}
	
	@Override
	public void runOnUI() {
		// Success is reported as soon as startActivity returns. A null URI, or one no app can
		// handle (ActivityNotFoundException), is logged and reported as mOpenUrlFailed.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(mArg3);
			intent.setData(content_url);
			mContext.startActivity(intent);
			
			runOnGL(mOpenUrlOK, 0, mArg3);
		} catch (Exception e) {
			runOnGL(mOpenUrlFailed, 0, mArg3);
			Log.e("EJOpenUrlTask ", "open uirl failed " + mArg3);
		}
	}
}
