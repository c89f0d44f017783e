/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib), which is not part of this
 * project: the two queries the app makes of it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Cocos2dxHelper {

	public static boolean isMountedSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// The running app's versionCode from its manifest, 1 when it cannot be read.
	public static int getVersionCode() {
		Context context = Cocos2dxActivity.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
