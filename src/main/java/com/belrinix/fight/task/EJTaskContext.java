/*
 * As written, createTask returns null, so EJTaskMgr.create falls back to its own table, and login
 * and pay do nothing.
 */
package com.belrinix.fight.task;

import android.app.Activity;

public class EJTaskContext extends EJTask implements EJTaskFactory {

	public EJTaskContext(Activity context) {
		super(context);
	}
	
	@Override
	public EJTask createTask(String func, int arg1, int arg2, String arg3, String callback)
	{
		return null;
	}
	
	public void login() {
		
	}
	
	public void pay() {
		
	}

}
