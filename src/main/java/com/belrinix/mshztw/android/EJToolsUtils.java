/*
 * Picks a writable data folder and unpacks the APK expansion zip into a target folder on a
 * background thread, resuming from a saved progress record. copyFileFromZip runs at most one
 * daemon thread at a time. It loads or creates unzipRecorder.dat in the target folder through
 * getUnzipJson, writes each entry whose name has a dot, saves progress every fifth of the total
 * and reports each step and failure through the IUnzipInterface callback. getVersionArray
 * separately turns a dotted version string into numbers.
 */
package com.belrinix.mshztw.android;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**      工具类                        */
public class EJToolsUtils {
	
	/**     获取游戏资源路径    */
	public static String getWritablePath(Context context, String depthFolder) {
		String writablePath;
		// Uses the app-specific external folder when the SD card is mounted, otherwise a subfolder
		// path under internal files.
		if (Cocos2dxHelper.isMountedSDCard()) {
			writablePath = context.getExternalFilesDir(depthFolder).getAbsolutePath();
		} else {
			writablePath = context.getFilesDir() + File.separator + depthFolder;
		}
		return writablePath;
	}
	
	private static JSONObject getUnzipJson(String unzipRecorderPath,
			int versionCode, String DEPTH_FILE_DES) throws JSONException {
		JSONObject unzipJson;
		// If readFile returns null, a new record starting at zero is built instead.
		byte[] unzipRecorder = EJFileUtils.readFile(unzipRecorderPath);
		if (unzipRecorder != null) {

			unzipJson = new JSONObject(new String(unzipRecorder));
			int unzipVersionCode = unzipJson.getInt("unzipVersionCode");
			// A record from an older app version is reset to zero and removeFile is called on the
			// target folder, so unpacking starts again from entry 0.
			if (unzipVersionCode < versionCode) {
				unzipJson.put("unzipVersionCode", versionCode);
				unzipJson.put("unzipCounter", 0);
				unzipJson.put("totalCount", 0);
				EJFileUtils.removeFile(DEPTH_FILE_DES);
			}
		} else {
			unzipJson = new JSONObject();
			unzipJson.put("unzipVersionCode", versionCode);
			unzipJson.put("unzipCounter", 0);
			unzipJson.put("totalCount", 0);
		}
		return unzipJson;
	}
	public static int[] getVersionArray(String strVersion) {
		// "1.2.10" gives {1, 2, 10}; a non-numeric part throws NumberFormatException.
		String[] strVersionArray = strVersion.split("\\.");
		int size = strVersionArray.length;
		int[] versionArray = new int[size];
		for (int i = 0; i < size; i++) {
			versionArray[i] = Integer.parseInt(strVersionArray[i]);
		}
		return versionArray;
	}
	
	/**
	 * Non-null while an unzip runs; further calls return without starting a second thread until
	 * run clears it at the end.
	 */
	private static Thread s_unzipThread = null;
	
	public static void copyFileFromZip(final Context context,
			final String DEPTH_FILE_DES, final IUnzipInterface callBack) {
		if (s_unzipThread == null) {
			s_unzipThread = new Thread(new Runnable() {

				@Override
				public void run() {
					ZipResourceFile expansionFile;
					try {
						final int versionCode = Cocos2dxHelper.getVersionCode();

						final String unzipRecorderPath = DEPTH_FILE_DES
								+ "unzipRecorder.dat";

						JSONObject unzipJson = EJToolsUtils.getUnzipJson(
								unzipRecorderPath, versionCode, DEPTH_FILE_DES);
						int unzipCounter = unzipJson.getInt("unzipCounter");
						expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, versionCode, 1);

						if (expansionFile != null) {
							String[] entryKeys = expansionFile.getAllKeyEntries();
							int totalCount = expansionFile.getSize();
							unzipJson.put("totalCount", totalCount);

							// unitCount is a fifth of the total, e.g. 103 entries give 20, so
							// progress is saved at counts 20, 40 and so on; under 5 entries it is
							// 0 and only the final save happens.
							int unitCount = totalCount / 5;
							int curCount = unzipCounter;
							// On resume the callback first gets the restored count, before any new
							// entry is written.
							if (curCount > 0) {
								callBack.unzipCallBack(true, curCount, totalCount, null);
							}
							// Resumes by index, skipping the first curCount keys.
							for (int i = curCount;i < entryKeys.length;i++) {
								String entryKey = entryKeys[i];
								ZipResourceFile.ZipEntryRO entry = expansionFile.getZipEntryRO(entryKey);
								String imgName = entry.mFileName;
								String outFilePath = DEPTH_FILE_DES + imgName;
								String fileName = imgName.substring(imgName
										.lastIndexOf("/") + 1);
								// Names whose last segment has no dot are reported as failures;
								// they still advance curCount, but unzipCounter does not move.
								if (fileName.contains(".")) {
									InputStream is = expansionFile
											.getInputStream(imgName);
									EJFileUtils.writeFile(outFilePath, is);
									is.close();
									unzipCounter++;
									// 每解压五分之一记录一次进度
									if (unitCount > 0 && unzipCounter % unitCount == 0) {
										unzipJson.put("unzipCounter",unzipCounter);
										EJFileUtils.writeFile(
												unzipRecorderPath,
												unzipJson.toString());
									}
									callBack.unzipCallBack(true, ++curCount, totalCount, null);
								} else {
									callBack.unzipCallBack(false, ++curCount, totalCount, imgName + " is not file!");
								}
							}
							// After the loop the record is set to totalCount, so a later run with
							// the same version starts its loop at that index.
							unzipJson.put("unzipCounter", totalCount);
							EJFileUtils.writeFile(unzipRecorderPath,
									unzipJson.toString());
						} else {
							callBack.unzipCallBack(false, 0, 0, "too bad, no expansion file found");
							Log.d("tag", "too bad, no expansion file found");
						}

					} catch (Exception e) {
						// An exception is reported as false with zero counts and its message; the
						// thread field is still cleared afterwards.
						callBack.unzipCallBack(false, 0, 0, e.getMessage());
						e.printStackTrace();
					}
					s_unzipThread = null;
				}
			});
			// As a daemon, the thread does not keep the process alive.
			s_unzipThread.setDaemon(true);
			s_unzipThread.start();
		}
	}
	
	
	
}
