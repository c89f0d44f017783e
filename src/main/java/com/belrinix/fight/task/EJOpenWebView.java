package com.belrinix.fight.task;

import android.app.Activity;
import android.webkit.WebView;

public class EJOpenWebView extends EJTask {
	private WebView webView;
	
    /**
     * Forwards the command arguments and callback unchanged to EJTask.
     */
    public EJOpenWebView(Activity context, int arg1 , int arg2 , String arg3 , String callback) {
		super(context, arg1, arg2, arg3, callback);
	}

	@Override
	public void runOnUI() {
	}
}
