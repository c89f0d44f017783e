package com.belrinix.fight.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrinix.mshztw.android.EJFight;
import com.belrinix.mshztw.android.GameHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private EJFight activity;

	@Before
	public void setUp() {
		activity = GameHost.start();
	}

	@Test
	public void copyToClipPutsTrimmedText() {
		GameHost.call("CopyToClip", 0, 0, "  hi  ");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openUrlStartsViewOrReportsFailure() throws Exception {
		GameHost.call("OpenUrl", 0, 0, "https://example.com/a");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/a"), view.getData());
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 0 https://example.com/a"));

		shadowOf(activity.getApplication()).checkActivities(true);
		GameHost.call("OpenUrl", 0, 0, "nothing:here");
		assertNotNull(GameHost.waitFor("gloabelCallback cb 2 0 nothing:here"));
	}

	@Test
	public void openNewWebViewShowsTheUrlOverTheGame() {
		GameHost.call("OpenNewWebView", 0, 0, "https://example.com/news");
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
	}

	@Test
	public void getRunnigAppNameAnswersTheRunningAppList() throws Exception {
		GameHost.call("GetRunnigAppName", 0, 0, null);
		// android-processes finds no Android app process on this Linux host: the list is empty.
		assertEquals("gloabelCallback cb 0 0 ", GameHost.waitFor("gloabelCallback cb 0 0"));
	}

	@Test
	public void albumCapturePicksCropsAndSavesJpeg() throws Exception {
		String config = "{\"savePath\":\"" + folder.getRoot() + "\",\"saveName\":\"head.jpg\",\"photoType\":\"1\","
				+ "\"width\":\"8\",\"height\":\"8\",\"compress\":\"80\"}";
		GameHost.call("AlbumCapture", 0, 0, config);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop writes its image to the temp file.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("done", true));
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 0 " + config));
		assertTrue(new File(folder.getRoot(), "head.jpg").length() > 0);
	}

	// The game asks for a picture; the user picks one and the crop ends.
	private void pickAndCrop(String config) {
		GameHost.call("AlbumCapture", 0, 0, config);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("done", true));
	}

	@Test
	public void albumCaptureReportsAFailedSave() throws Exception {
		String config = "{\"savePath\":\"" + folder.getRoot() + "\",\"saveName\":\"a.jpg\",\"photoType\":\"1\","
				+ "\"width\":\"8\",\"height\":\"8\",\"compress\":\"80\"}";
		// The crop left no image: as on a device, nothing decodes.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		new File(Environment.getExternalStorageDirectory(), "temp.png").delete();
		pickAndCrop(config);
		assertNotNull(GameHost.waitFor("gloabelCallback cb 5 0 " + config));

		// The save folder is missing.
		config = config.replace(folder.getRoot().toString(), folder.getRoot() + "/none");
		pickAndCrop(config);
		assertNotNull(GameHost.waitFor("gloabelCallback cb 5 0 " + config));
	}

	@Test
	public void albumCaptureReportsCancelAndBadJson() throws Exception {
		String config = "{\"savePath\":\"/x\",\"saveName\":\"a.jpg\",\"photoType\":\"1\",\"width\":\"8\",\"height\":\"8\",\"compress\":\"80\"}";
		GameHost.call("AlbumCapture", 0, 0, config);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNotNull(GameHost.waitFor("gloabelCallback cb 2 0 " + config));

		GameHost.call("AlbumCapture", 0, 0, "{bad");
		assertNotNull(GameHost.waitFor("gloabelCallback cb 3 0 {bad"));
	}

	@Test
	public void taskMgrForwardsLifecycleToAddedTasks() {
		EJTaskMgr taskMgr = new EJTaskMgr(activity);
		RecordingTask task = new RecordingTask(activity);
		taskMgr.setTaskContext(task);
		taskMgr.onStart();
		taskMgr.onPause();
		taskMgr.onActivityResult(7, Activity.RESULT_OK, null);
		taskMgr.onBackPressed();
		assertEquals(Arrays.asList("start", "pause", "result 7", "back"), task.seen);
	}
}
