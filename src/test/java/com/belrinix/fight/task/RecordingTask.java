package com.belrinix.fight.task;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

// A task context that notes the lifecycle calls it receives.
public class RecordingTask extends EJTaskContext {
	public final List<String> seen = new ArrayList<String>();

	public RecordingTask(Activity context) {
		super(context);
	}

	@Override
	public void onStart() {
		seen.add("start");
	}

	@Override
	public void onPause() {
		seen.add("pause");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		seen.add("result " + requestCode);
	}

	@Override
	public void onBackPressed() {
		seen.add("back");
	}
}
