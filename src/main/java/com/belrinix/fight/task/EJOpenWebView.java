/*
 * Loads the URL in mArg3 into a new WebView added on top of the activity's content.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class EJOpenWebView extends EJTask {
	private WebView webView;
	
    public EJOpenWebView(Activity context, int arg1 , int arg2 , String arg3 , String callback) {
		super(context, arg1, arg2, arg3, callback);
	}

	@Override
	public void runOnUI() {
		// Shown over the game, full size.
		webView = new WebView(mContext);
		webView.loadUrl(mArg3);
		// addContentView adds the view beside the existing content, so each call stacks another
		// WebView; the field keeps only the newest, and nothing is reported through runOnGL.
		mContext.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
