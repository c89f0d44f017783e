/*
 * Drives the game's sign-in, pay, share and expansion-file entry points through GameHost under
 * Robolectric and checks two outputs: the "name[args]" lines that OASISPlatform logs, and the
 * gloabelCallback lines collected in ShadowEJTask.calls. GameHost.start clears those calls, so a
 * whole-list assertion sees only the test's own callbacks. Answers that can come after later
 * looper turns or from another thread are polled with waitFor rather than asserted at once.
 * MediaStoreProvider lets the test feed the screenshot watcher, and awaitUnzip joins the
 * background unzip thread before its results are read.
 */
package com.belrinix.mshztw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrinix.fight.task.ShadowEJTask;
import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.base.entity.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OasisTasksTest {
	/**
	 * A fresh directory per test, used as the unzip destination so runs never see each other's
	 * extracted files or recorder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The resumed EJFight from GameHost.start, used for its content resolver, its started
	 * activities and isFinishing.
	 */
	private EJFight activity;

	@Before
	public void setUp() {
		activity = GameHost.start();
	}

	@Test
	public void loginSignsInThroughTheSdkAndSendsTheUser() throws Exception {
		// Step 1 gives no callback of its own; containsAll only checks that these three lines were
		// logged, in any order and among any others.
		GameHost.call("Login", 1, 0, null);
		assertTrue(GameHost.oasis().containsAll(Arrays.asList("init[]", "setLanguage[ZH_TW]", "login[-1]")));

		// The interface is the one the game registered through setOASISPlatformInterfaceImpl; a
		// null user must call nothing back.
		OASISPlatform.getOASISPlatformInterfaceImpl().reloadGame(null);
		GameHost.idle();
		assertTrue(ShadowEJTask.calls.isEmpty());

		// Field names differ from the JSON keys checked below: uid becomes userID and serverType
		// becomes lztype.
		UserInfo user = new UserInfo();
		user.uid = "u1";
		user.token = "t1";
		user.serverID = "s1";
		user.username = "name";
		user.serverType = "z";
		user.roleID = "r1";
		user.serverName = "Server";
		OASISPlatform.getOASISPlatformInterfaceImpl().reloadGame(user);
		// Code 1, argument 0, then the user as JSON after the prefix; waitFor gives up after about
		// 5 s and returns null.
		String call = GameHost.waitFor("gloabelCallback cb 1 0 ");
		JSONObject json = new JSONObject(call.substring("gloabelCallback cb 1 0 ".length()));
		// Compared as one string, so the key order the callback wrote is checked too, along with
		// the fixed currency TWD that no user field supplies.
		assertEquals("{\"userID\":\"u1\",\"token\":\"t1\",\"serverID\":\"s1\",\"username\":\"name\",\"lztype\":\"z\","
				+ "\"roleID\":\"r1\",\"serverName\":\"Server\",\"currency\":\"TWD\"}", json.toString());
	}

	@Test
	public void loginOtherStepsEchoSwitchAndOpenUserCenter() throws Exception {
		GameHost.call("Login", 2, 0, null);
		// Step 2 answers at once with code 2 and empty text, and the equality proves it is the
		// only callback.
		assertEquals(Arrays.asList("gloabelCallback cb 2 0 "), ShadowEJTask.calls);
		GameHost.call("Login", 3, 0, null);
		GameHost.call("Login", 4, 0, null);
		assertTrue(GameHost.oasis().containsAll(Arrays.asList("switchUser[]", "showPersonalCenter[]")));
	}

	@Test
	public void payAsksThePayPageUnpaid() throws Exception {
		// The pay page gets request code 1001, the pid, the price, an amount of 60 and TWD; the
		// SDK takes no payment, so only the immediate code 1 answer follows.
		GameHost.call("Pay", 1, 0, "{\"pid\":\"p1\",\"price\":1.5}");
		assertTrue(GameHost.oasis().contains("toGoogleBillPayPage[1001, p1, 1.5, 60, TWD]"));
		assertEquals(Arrays.asList("gloabelCallback cb 1 0 "), ShadowEJTask.calls);

		// A null argument answers code 4; it is the second entry because the first call's answer
		// stays in the list.
		GameHost.call("Pay", 1, 0, null);
		assertEquals("gloabelCallback cb 4 0 ", ShadowEJTask.calls.get(1));
	}

	@Test
	public void shareUploadsOrChoosesInstagram() throws Exception {
		// Channel 100 hands the bitmap path to the SDK's uploadImage.
		GameHost.call("Share", 2, 0, "{\"shareChannel\":\"100\",\"shareBitmap\":\"/sd/a.png\"}");
		assertTrue(GameHost.oasis().contains("uploadImage[/sd/a.png]"));

		// Channel 101 starts a chooser wrapping an intent bound to the package named below.
		GameHost.call("Share", 2, 0, "{\"shareChannel\":\"101\",\"shareBitmap\":\"/sd/a.png\"}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", share.getPackage());

		// Text that is not JSON answers code -1 with that error text, polled because it may come
		// later.
		GameHost.call("Share", 2, 0, "not json");
		assertNotNull(GameHost.waitFor("gloabelCallback cb -1 0 ERR_FORMAT_JSON_ERRbb"));
	}

	@Test
	public void shareAnswersInstalledExitsAndReportsTheUser() throws Exception {
		// Step 1 answers with the channel as argument; the prefix only requires the text to begin
		// with 1.
		GameHost.call("Share", 1, 0, "{\"shareChannel\":\"101\"}");
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 101 1"));

		// setUserInfo receives server id, server name, the fixed type "all", user name and role
		// id, in that order.
		GameHost.call("Share", 1999, 0, "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"userName\":\"n\",\"serverName\":\"S\"}");
		assertTrue(GameHost.oasis().contains("setUserInfo[s1, S, all, n, r1]"));

		// Step 999 shows a dialog; its positive button finishes the activity once idle runs the
		// work the click posts.
		GameHost.call("Share", 999, 0, null);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(activity.isFinishing());
	}

	// The media store, as far as the share task asks it: the newest image row. Like Android 11's, it
	// refuses a LIMIT inside the sort order.
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The single row every query returns, in projection order; MatrixCursor.addRow throws
		 * unless the task's projection has exactly two columns (path, time).
		 */
		static Object[] row;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The test matches "limit" in any letter case, and the exception reaches the task's
			// query call.
			if (sortOrder != null && sortOrder.toLowerCase().contains("limit")) {
				throw new IllegalArgumentException("Invalid token limit");
			}
			// The uri, selection and args are ignored: each query gets a new one-row cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The timestamp is the current time, so the row looks new; notifyChange reaches the task's
	 * observer, and idle runs what it posts to the main looper.
	 */
	private void announce(String path) {
		MediaStoreProvider.row = new Object[] { path, System.currentTimeMillis() };
		activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		GameHost.idle();
	}

	@Test
	public void shareReportsANewScreenshotOnce() {
		// Registered under MediaStore's authority before the Share call, so the resolver sends the
		// task's queries here.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		// The game's first Share call gives the task the callback that screenshots go to.
		GameHost.call("Share", 0, 0, null);
		// The same path twice, then another: the assertion allows one callback only, code 2 with
		// the first path.
		announce("/sdcard/Pictures/Screenshots/Screenshot_1.png");
		announce("/sdcard/Pictures/Screenshots/Screenshot_1.png");
		announce("/sdcard/Pictures/Screenshots/Screenshot_2.jpg");
		assertEquals(Arrays.asList("gloabelCallback cb 2 0 /sdcard/Pictures/Screenshots/Screenshot_1.png"),
				ShadowEJTask.calls);
	}

	/**
	 * s_unzipThread is private, hence reflection; null means no unzip was started, and join waits
	 * at most 5 s, after which the assertions fail instead of hanging.
	 */
	private static void awaitUnzip() throws InterruptedException {
		Thread unzip = ReflectionHelpers.getStaticField(EJToolsUtils.class, "s_unzipThread");
		if (unzip != null) {
			unzip.join(5000);
		}
	}

	@Test
	public void fileZipReportsABrokenRecorderAsFailed() throws Exception {
		// Ends in "/" because file names are appended to it directly.
		String dest = folder.getRoot() + "/";
		EJFileUtils.writeFile(dest + "unzipRecorder.dat", "not json");
		final List<Boolean> results = new ArrayList<Boolean>();
		EJToolsUtils.copyFileFromZip(activity, dest, new IUnzipInterface() {
			@Override
			public void unzipCallBack(boolean after, int curCount, int totalCount, String errorMsg) {
				results.add(after);
			}
		});
		awaitUnzip();
		// A recorder that is not JSON gives a single callback with after set to false.
		assertEquals(Arrays.asList(false), results);
	}

	@Test
	public void fileZipExtractsTheExpansionFileOnce() throws Exception {
		String pkg = activity.getPackageName();
		// The path APKExpansionSupport looks in for main version 1:
		// Android/obb/<package>/main.1.<package>.obb under external storage.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			// Each entry holds its own name as its bytes, so an extracted file's content shows
			// which entry it came from.
			for (String name : new String[] { "res/a.txt", "res/ui/b.png", "c.json" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
			}
		}
		String dest = folder.getRoot() + "/";
		GameHost.call("FileZip", 1, 0, dest);
		awaitUnzip();
		// Progress arrives as JSON with totalCount 3; the whole expected text is passed as the
		// prefix, for the first and the last entry.
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 0 {\"totalCount\":3,\"curCount\":1}"));
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 0 {\"totalCount\":3,\"curCount\":3}"));
		// The nested entry is written with its subdirectories.
		assertEquals("res/ui/b.png", new String(EJFileUtils.readFile(dest + "res/ui/b.png")));
		// The recorder in the destination counts the 3 entries done.
		assertEquals(3, new JSONObject(new String(EJFileUtils.readFile(dest + "unzipRecorder.dat"))).getInt("unzipCounter"));

		// The next run of this version resumes after the last entry: nothing is extracted again.
		new File(dest + "c.json").delete();
		// Cleared so the size check counts only the second run's callbacks.
		ShadowEJTask.calls.clear();
		GameHost.call("FileZip", 1, 0, dest);
		awaitUnzip();
		assertNotNull(GameHost.waitFor("gloabelCallback cb 1 0 {\"totalCount\":3,\"curCount\":3}"));
		// Only the final 3 of 3 report comes; no earlier progress appears.
		assertEquals(1, ShadowEJTask.calls.size());
		// The deleted file is not written again, so the recorder alone decided the skip.
		assertFalse(new File(dest + "c.json").exists());
	}
}
