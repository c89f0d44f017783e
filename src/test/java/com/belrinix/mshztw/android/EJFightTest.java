package com.belrinix.mshztw.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.belrinix.fight.task.EJTaskMgr;
import com.belrinix.fight.task.RecordingTask;
import com.belrinix.fight.task.ShadowEJTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EJFightTest {
	// Bugly takes only its first setup in a JVM, so every test here sets it up alike.
	private static final String CRASH_JSON = "{\"channel\":\"gp\",\"appVersion\":\"2.1\",\"packageName\":\"com.x\"}";
	private EJFight activity;

	@Before
	public void setUp() {
		activity = GameHost.start();
	}

	@Test
	public void startsFromTheManifestWithItsTasks() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof EJGlobalApplication);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		EJTaskMgr taskMgr = ReflectionHelpers.getField(activity, "mTaskMgr");
		assertTrue(taskMgr.getTaskContext() instanceof EJOasisConTask);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(Arrays.asList("trackOnStart[]", "trackOnResume[]"), GameHost.oasis());

		// Android 6 asks too: it was the first with runtime permissions.
		ShadowBuild.setVersionRelease("6.0.1");
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				shadowOf(GameHost.start()).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void unknownNameCallsNothingBack() {
		GameHost.call("NoSuchTask", 1, 0, "x");
		assertTrue(ShadowEJTask.calls.isEmpty());
	}

	@Test
	public void copyToClipBoardPutsTrimmedText() {
		EJFight.copyToClipBoard("  from game  ");
		GameHost.idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("from game", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void initCrashReportHandsTheJsonToBugly() {
		EJFight.initCrashReport(CRASH_JSON);
		assertEquals("gp", CrashReport.getAppChannel());
		assertEquals("2.1", CrashReport.getAppVer());
	}

	@Test
	public void testJavaCrashThrowsBuglysCrash() {
		// Bugly throws its test crash only once it is set up.
		EJFight.initCrashReport(CRASH_JSON);
		RuntimeException crash = assertThrows(RuntimeException.class, EJFight::testJavaCrash);
		assertTrue(crash.getMessage().startsWith("This Crash create for Test!"));
	}

	@Test
	public void backKeyOnTheGlViewReachesTheTasks() {
		EJTaskMgr taskMgr = ReflectionHelpers.getField(activity, "mTaskMgr");
		RecordingTask task = new RecordingTask(activity);
		taskMgr.setTaskContext(task);
		ViewGroup content = activity.findViewById(android.R.id.content);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(content.getChildAt(0).onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(Arrays.asList("back"), task.seen);
		assertFalse(activity.isFinishing());
	}
}
