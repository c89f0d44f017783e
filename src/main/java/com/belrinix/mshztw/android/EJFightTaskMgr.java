/*
 * Specializes the generic task manager by giving it an EJOasisConTask, built from the same
 * activity, as its task context; onCreate adds nothing beyond the base behavior.
 */
package com.belrinix.mshztw.android;

import android.app.Activity;
import android.os.Bundle;

import com.belrinix.fight.task.EJTaskMgr;

public class EJFightTaskMgr extends EJTaskMgr{
	public EJFightTaskMgr(Activity context) {
		super(context);
		EJOasisConTask taskContext = new EJOasisConTask(context);
		setTaskContext(taskContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
