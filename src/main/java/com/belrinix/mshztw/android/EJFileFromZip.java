/*
 * Task that, when its first integer argument is 1, has EJToolsUtils.copyFileFromZip extract from
 * the path in its string argument and reports each progress callback to the GL side as a JSON
 * string of counts. Any other first argument only logs.
 */
package com.belrinix.mshztw.android;

import android.app.Activity;
import android.util.Log;

import com.belrinix.fight.task.EJTask;

import org.json.JSONObject;

public class EJFileFromZip extends EJTask {
	private final int ObbStep1 = 1;
	private final int pushSucess = 0;
	private final String ERR_FORMAT_JSON_ERR = "ERR_FORMAT_JSON_ERR";
	public EJFileFromZip(Activity context) {
		super(context);
	}

	@Override
	public void runOnUI() {
		if (mArg1 == ObbStep1) {
			EJToolsUtils.copyFileFromZip(mContext, mArg3, new IUnzipInterface() {
				@Override
				public void unzipCallBack(boolean after,int curCount,int totalCount,String errorMsg) {
					JSONObject data = new JSONObject();
					try {
						// Only the two counts are sent, with result code 0 each time, e.g.
						// {"totalCount":10,"curCount":3}; the after flag and errorMsg are not
						// passed on.
						data.put("totalCount", totalCount);
						data.put("curCount", curCount);
						String ret = data.toString();
						runOnGL(ObbStep1, pushSucess, ret);
					} catch (Exception e) {
						Log.d("EJFileFromZip","EJFileFromZip");
					}
					
				}
			});
		} else {
			Log.d("k","EJFileFromZip");
		}
	}
}
