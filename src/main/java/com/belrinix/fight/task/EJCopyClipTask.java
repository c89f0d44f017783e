/*
 * Copies the text in mArg3, with leading and trailing whitespace trimmed, to the system clipboard.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

public class EJCopyClipTask extends EJTask {

	public EJCopyClipTask(Activity context, int arg1 , int arg2 , String arg3 , String callback) {
		super(context, arg1, arg2, arg3, callback);
	}

	@Override
	public void runOnUI() {

        // Uses the text-only android.text ClipboardManager; no result is sent back through
        // runOnGL.
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(mArg3.trim());	
	}

}
