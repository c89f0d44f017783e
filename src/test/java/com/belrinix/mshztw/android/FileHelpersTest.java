package com.belrinix.mshztw.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.pm.ApplicationInfo;

import com.belrinix.fight.appuitls.AppUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(String path) {
		byte[] data = EJFileUtils.readFile(path);
		return data == null ? null : new String(data);
	}

	@Test
	public void parentDirSplitsAtTheLastSeparator() {
		assertEquals("a/b", EJFileUtils.getFileParentDir("a/b\\c.txt"));
		assertEquals("a\\b", EJFileUtils.getFileParentDir("a\\b/c.txt"));
		assertNull(EJFileUtils.getFileParentDir("c.txt"));
	}

	@Test
	public void copyDirectoryThenRemoveFile() {
		String root = folder.getRoot().getAbsolutePath();
		EJFileUtils.writeFile(root + "/src/x/y.png", "y");
		EJFileUtils.writeFile(root + "/src/z.txt", "z");
		EJFileUtils.copyDirectory(root + "/src", root + "/des");
		assertEquals("y", read(root + "/des/x/y.png"));
		assertEquals("z", read(root + "/des/z.txt"));

		EJFileUtils.removeFile(root + "/des");
		assertFalse(new File(root + "/des").exists());
	}

	@Test
	public void writeFileToDirectoryKeepsTheSegmentOrFlattens() {
		String root = folder.getRoot().getAbsolutePath();
		String name = root + "/sd/res/ui/a.png";
		EJFileUtils.writeFile(name, "a");
		// A partial match is widened back to the start of its path segment.
		EJFileUtils.writeFileToDirectory(name, "es/ui/", root + "/out/", true);
		assertEquals("a", read(root + "/out/res/ui/a.png"));
		EJFileUtils.writeFileToDirectory(name, "/res/ui/", root + "/slash/", true);
		assertEquals("a", read(root + "/slash/res/ui/a.png"));
		// A short or slash-free dirPath keeps the bare file name.
		EJFileUtils.writeFileToDirectory(name, "ui", root + "/flat/", false);
		assertEquals("a", read(root + "/flat/a.png"));
	}

	@Test
	public void versionArrayHasEachPart() {
		assertArrayEquals(new int[] { 1, 2, 3 }, EJToolsUtils.getVersionArray("1.2.3"));
		assertArrayEquals(new int[] { 15 }, EJToolsUtils.getVersionArray("15"));
	}

	@Test
	public void appUtilsFindsAppsByProcessName() {
		ApplicationInfo game = new ApplicationInfo();
		game.packageName = "com.game";
		game.processName = "com.game:remote";
		AppUtils appUtils = new AppUtils(RuntimeEnvironment.getApplication());
		appUtils.setAppList(Arrays.asList(game));
		assertSame(game, appUtils.getApplicationInfo("com.game:remote"));
		assertNull(appUtils.getApplicationInfo("com.game"));
		assertNull(appUtils.getApplicationInfo(null));
	}
}
