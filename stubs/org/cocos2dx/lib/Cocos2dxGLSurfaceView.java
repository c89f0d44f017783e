/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib), which is not part of this
 * project. No renderer is set; it answers the keys the engine takes for itself.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The engine consumes BACK and MENU and hands them to the game.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
