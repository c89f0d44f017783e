/*
 * Watches the media store for new screenshots and also carries out commands for the OASISPlatform
 * SDK: sharing an image, checking a share channel, opening its personal center or customer
 * service, switching account, tracking events, setting user info and showing an exit dialog. The
 * constructor starts two content observers, one for internal and one for external images, on a
 * main-looper handler. Each change queries the newest row, keeps it only if it is a recent
 * screenshot by time and path keywords, skips repeats by path and passes the path to runOnGL with
 * KEJDoShare. runOnUI switches on mArg1 and parses mArg3 as JSON for the commands that need data.
 * startListen and stopListen must run on the main thread.
 */
package com.belrinix.mshztw.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.oasis.sdk.OASISPlatform;
import com.belrinix.fight.task.EJTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 厂家分享任务
 */
public class EJOasisShareTask extends EJTask {

	private static final String TAG = "EJOasisShareTask";
	/**
	 * Codes passed as mArg1 to runOnUI and as the first argument of runOnGL: 0 carries a share
	 * result, 1 the channel check, 2 a share and -1 an error.
	 */
	private final int KEJShareResult = 0;
	private final int KEJIsAppInstalled = 1;
	private final int KEJDoShare = 2;
	private final int KEJInit = 3;
	private final int KEJERROR = -1;
	/**
	 * Command codes that runOnUI compares with mArg1 to pick the SDK action to run.
	 */
	private final int EJ_SHARE_TEPPersonalCenter = 499;// 厂家个人中心
	private final int EJ_SHARE_TEPadjutTrack = 599;// Adjust事件统计
	private final int EJ_SHARE_TEPCustomerService = 699;// 厂家客服
	private final int EJ_SHARE_TEPmdataTrack = 799;// 第三方CP产品统计
	private final int EJ_SHARE_TEPChangeAccount = 899;// 切换账号
	private final int EJ_SHARE_TEPAPPExit = 999;// CP游戏退出
	private final int EJ_SHARE_TEPAPPUSER = 1999;// 登陆之后的信息

	private final String EJ_EXIT_NAME = "噬魂者";

	private final String EJ_EXIT_MSG = "确定要退出游戏";
	private Activity mContext = null;

	public EJOasisShareTask(Activity context) {
		super(context);
		mContext = context;
		startListen();
	}

	/**
	 * Throws IllegalStateException when called off the main looper; if the stack trace has at
	 * least four frames, the fourth is added to the message to locate the call.
	 */
	private static void assertInMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			StackTraceElement[] elements = Thread.currentThread()
					.getStackTrace();
			String methodMsg = null;
			if (elements != null && elements.length >= 4) {
				methodMsg = elements[3].toString();
			}
			throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
		}

	}

	/**
	 * Only the file path and date-taken columns are fetched; handleMediaContentChange looks both
	 * up by name.
	 */
	private static final String[] MEDIA_PROJECTIONS = { MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DATE_TAKEN, };

	/**
	 * Lower-case path fragments; after lower-casing, a path counts as a screenshot if it contains
	 * any of them, e.g. "/DCIM/Screenshots/a.png" matches "screenshot".
	 */
	private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot", "screen shot",
			"screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
			"screen-cap", "screen cap", };

	/**
	 * Paths already reported; checkCallback keeps this as a bounded oldest-first list so repeated
	 * notifications for one image are ignored.
	 */
	private final List<String> mHasCallbackPaths = new ArrayList<String>();

	/**
	 * Wall-clock milliseconds when startListen ran; images taken earlier are rejected, and after
	 * stopListen the value 0 lets any time pass this lower bound.
	 */
	private long mStartListenTime;
	// 内部存储Provider
	private MediaContentObserver mInternalObserver;
	// 外部存储Provider
	private MediaContentObserver mExternalObserver;

	/**
	 * 开始监听截屏
	 */
	public void startListen() {
		Log.e(TAG, "startListen.");
		assertInMainThread();
		// Clearing the seen paths lets a restarted listener report those images again.
		mHasCallbackPaths.clear();
		// 记录开始监听的时间戳
		mStartListenTime = System.currentTimeMillis();
		// Observer callbacks are posted to the main looper, so mHasCallbackPaths is only touched
		// on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());

		// 创建内容观察者
		mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
		// Each observer keeps its own collection URI so that onChange can filter the notifications
		// it receives.
		mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
		// 注册内容观察者
		mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false,
				mInternalObserver);
		mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
				mExternalObserver);
	}

	/**
	 * 停止监听
	 */
	public void stopListen() {
		Log.e(TAG, "stopListen.");
		assertInMainThread();

		// 注销内容观察者
		if (mInternalObserver != null) {
			try {
				// Unregister failures are printed and swallowed so that the field is still cleared
				// and the external observer is still unregistered.
				mContext.getContentResolver().unregisterContentObserver(mInternalObserver);

			} catch (Exception e) {
				e.printStackTrace();
			}
			mInternalObserver = null;
		}

		// 注销内容观察者
		if (mExternalObserver != null) {
			try {
				mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mExternalObserver = null;
		}

		// 清空数据
		mStartListenTime = 0;
		mHasCallbackPaths.clear();
	}

	/**
	 * 内容观察者
	 */
	private class MediaContentObserver extends ContentObserver {

		/**
		 * The collection URI this observer was registered for.
		 */
		private Uri mContentUri;

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The one-argument callback passes on the registered URI, so both callback forms end
			// in the two-argument overload.
			onChange(selfChange, mContentUri);
		}

		public MediaContentObserver(Uri contentUri, Handler handler) {
			super(handler);
			mContentUri = contentUri;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Accepts the collection URI itself or any item URI under it by string containment,
			// e.g. ".../images/media/42" contains ".../images/media".
			if (uri.toString().contains(mContentUri.toString())) {
				handleMediaContentChange(uri);
			}
		}
	}

	/**
	 * 处理媒体数据库的内容改变
	 */
	private void handleMediaContentChange(Uri contentUri) {
		Log.e(TAG, "contentUri1111111111111");
		Cursor cursor = null;
		try {
			// 数据改变时查询数据库中最后加入的一条数据
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// From Android 11 the media store refuses LIMIT inside the sort order.
				Bundle queryArgs = new Bundle();
				queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
						MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
				queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
				cursor = mContext.getContentResolver().query(contentUri,
						MEDIA_PROJECTIONS, queryArgs, null);
			} else {
				// Before API 30 the limit is appended to the sort text, so the query returns only
				// the newest row by DATE_ADDED.
				cursor = mContext.getContentResolver().query(contentUri,
						MEDIA_PROJECTIONS, null, null,
						MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
			}

			if (cursor == null) {
				Log.e(TAG, "Deviant logic.");
				return;
			}
			// An empty result ends here with no callback.
			if (!cursor.moveToFirst()) {
				Log.d(TAG, "Cursor no data.");
				return;
			}

			int dataIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int dateTakenIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

			// 获取图片路径
			String data = cursor.getString(dataIndex);

			// 获取图片时间
			long dateTaken = cursor.getLong(dateTakenIndex);

			// 处理获取到的第一行数据
			handleMediaRowData(data, dateTaken);

		} catch (Exception e) {
			// Any failure, such as a column that getColumnIndex reports as -1, is logged and the
			// change is dropped.
			Log.e(TAG, "contentUri222222222222" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor after early returns and exceptions as well.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				Log.e(TAG, "contentUri3333331");
			}
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	private void copyFile(String oldPath, String newPath) {
		// Streams oldPath into newPath in 1444-byte chunks, overwriting newPath; a missing source
		// does nothing, and I/O errors are printed rather than thrown.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
	}

	/**
	 * 处理获取到的一行数据
	 */
	private void handleMediaRowData(String data, long dateTaken) {
		Log.e(TAG, "handleMediaRowData  handleMediaRowData handleMediaRowData");
		if (checkScreenShot(data, dateTaken)) {
			Log.e(TAG, "ScreenShot : path = " + data + "; date = " + dateTaken);
			// Only paths containing neither "jpg" nor "jpeg" are copied and reported, so a .png
			// screenshot goes on and a .jpg one stops here.
			if (data.indexOf("jpg") == -1 && data.indexOf("jpeg") == -1) {
				Log.e(TAG, "ScreenShot :  result = "
						+ Environment.getExternalStorageDirectory());
				String result = Environment.getExternalStorageDirectory()
						+ "/shareImage";
				// The copy always goes to one file named shareImage under external storage, so
				// each new screenshot overwrites the last copy.
				copyFile(data, result);
				// checkCallback also records the path, so a second notification for the same
				// screenshot is not reported again.
				if (!checkCallback(data)) {
					Log.e(TAG,
							"handleMediaRowData   handleMediaRowData handleMediaRowData");
					// runOnGL receives the original media path, not the copy, as the share
					// payload.
					runOnGL(KEJDoShare, 0, data);
				}
			}
		} else {
			// 如果在观察区间媒体数据库有数据改变，又不符合截屏规则，则输出到日志
			Log.e(TAG,
					"handleMediaRowData   handleMediaRowData handleMediaRowData");
			Log.w(TAG, "Media content changed, but not screenshot: path = "
					+ data + "; date = " + dateTaken);
		}
	}

	/**
	 * 判断是否截屏变化
	 */
	private boolean checkScreenShot(String data, long dateTaken) {
		// The row must be taken after listening began and at most 10 s before now; with now at
		// 15000, a dateTaken of 5000 passes and 4999 fails.
		if (dateTaken < mStartListenTime
				|| System.currentTimeMillis() - dateTaken > 10000) {
			return false;
		}
		if (!TextUtils.isEmpty(data)) {
			data = data.toLowerCase();
			for (String keyword : KEYWORDS) {
				if (data.contains(keyword)) {
					return true;
				}
			}
		}

		// An empty or null path never counts as a screenshot.
		return false;
	}

	/**
	 * 判断是否已回调过，某些手机ROM截屏一次会发出多次内容改变的通知；<br>
	 * 删除一个图片也会发通知，同时防止删除图片时误将上一张符合截屏规则的图片当做是新截屏的图片误报
	 */
	private boolean checkCallback(String imagePath) {
		// A path seen before returns true, and the caller treats it as a duplicate.
		if (mHasCallbackPaths.contains(imagePath)) {
			return true;
		}
		// 大概缓存15~20条记录便可
		if (mHasCallbackPaths.size() >= 20) {
			// At 20 stored paths the 5 oldest are dropped before adding, so the list never holds
			// more than 20 entries.
			for (int i = 0; i < 5; i++) {
				mHasCallbackPaths.remove(0);
			}
		}
		// New paths are stored and reported as not yet called back.
		mHasCallbackPaths.add(imagePath);
		return false;
	}

	@Override
	public void onDestroy() {
		// stopListen asserts the main thread, so onDestroy must be called there too.
		stopListen();
	}

	/**
	 * 在UI线程运行
	 */
	@Override
	public void runOnUI() {
		// For a share, mArg3 must be a JSON object; any key it lacks stays an empty string.
		if (KEJDoShare == mArg1) {
			try {
				JSONObject data = new JSONObject(mArg3);
				String link = "";
				String title = "";
				String text = "";
				String desc = "";
				String sharesrc = "";
				String shareChannel = "";
				// "shareBitmap"你们服务器保存的图片地址

				if(data.has("link")){
					link = data.getString("link");
				}
				if(data.has("title")){
					title = data.getString("title");
				}
				if(data.has("text")) {
					text = data.getString("text");
				}
				if(data.has("desc")) {
					desc = data.getString("desc");
				}

				if(data.has("shareBitmap")) {
					sharesrc = data.getString("shareBitmap");
				}

				if(data.has("shareChannel")) {
					shareChannel = data.getString("shareChannel");
				}

				// Channel "100" hands the shareBitmap value to the SDK upload; any other or
				// missing channel sends it as a file URI through an ACTION_SEND chooser limited to
				// one app package.
				if (shareChannel.equals("100")) {// ig
					// 调用SDK上传图片
					OASISPlatform.uploadImage(mContext, sharesrc);
				} else {
					// 默认直接使用Instagram进行分享
					String type = "image/*";
					String mediaPath = sharesrc;
					// 直接使用Instagram分享图片
					final Intent share = new Intent(Intent.ACTION_SEND);
					share.setPackage("com.instagram.android");
					share.setType(type); // 分享文件
					File media = new File(mediaPath);
					// The file URI is built from the path string as given, and the file's
					// existence is not checked here.
					Uri uri = Uri.fromFile(media);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					mContext.startActivity(Intent.createChooser(share,
							EJ_EXIT_NAME));
				}

			} catch (Exception e) {
				// JSON errors and failures to start the chooser are both reported back with code
				// -1.
				runOnGL(KEJERROR, 0, "ERR_FORMAT_JSON_ERRbb");
			}

		} else if (KEJIsAppInstalled == mArg1) {
			// 判断应用是否安装

			try {
				// With no shareChannel, resCode stays 0, no case matches and nothing is sent back.
				int resCode = 0;
				JSONObject data = new JSONObject(mArg3);
				if(data.has("shareChannel")) {
					String shareChannel = data.getString("shareChannel");
					// A non-numeric channel throws here and is reported with the error code.
					resCode = Integer.parseInt(shareChannel);
				}

				String platform = null;
				// Channel codes map in pairs, e.g. 101 and 102 both give "Weixin"; codes outside
				// 100 to 106 leave platform null.
				switch (resCode) {
					case 100:
						// IG
						platform = "Weibo";
						break;
					case 101:
					case 102:
						// 微信
						platform = "Weixin";
						break;
					case 103:
					case 104:
						// 易信
						platform = "Yixin";
						break;
					case 105:
					case 106:
						// QQ
						platform = "QQ";
						break;
				}

				if (platform != null) {
					// hasPlatform is fixed at true, so every reply carries "1", with resCode as
					// the second argument.
					boolean hasPlatform = true;
					Log.d(TAG, "ShareMgr.getInst().hasPlatform=" + platform + " "
							+ hasPlatform);
					runOnGL(KEJIsAppInstalled, resCode, hasPlatform ? "1" : "0");
				}
			} catch (Exception e) {
				runOnGL(KEJERROR, 0, "ERR_FORMAT_JSON_ERRaa");
			}

		} else if (EJ_SHARE_TEPPersonalCenter == mArg1) {
			// 调用SDK个人中心
			OASISPlatform.showPersonalCenter(mContext);

		} else if (EJ_SHARE_TEPadjutTrack == mArg1) {
			// Adjust事件统计
			String currency = mArg3;
			// mArg3 is passed unparsed as the event value along with the constant 1; SDK failures
			// are only logged.
			try {
				// oasis的SDK统计
				OASISPlatform.trackEvent(mContext, 1, currency, null, null);
			} catch (Exception e) {
				Log.d("error", "Adjust事件上报");
			}

		} else if (EJ_SHARE_TEPCustomerService == mArg1) {
			// 调用SDK客服
			OASISPlatform.contactCustomerService(mContext);

		} else if (EJ_SHARE_TEPmdataTrack == mArg1) {
			// 第三方CP SDK统计
			OASISPlatform.trackEvent(mContext, 2, "CP_Test_Click", null, null);

		} else if (EJ_SHARE_TEPChangeAccount == mArg1) {
			// 切换账号
			OASISPlatform.switchUser(mContext);

		} else if (EJ_SHARE_TEPAPPExit == mArg1) {
			// 第三方CP游戏退出
			showMyDialog();

		} else if (EJ_SHARE_TEPAPPUSER == mArg1) {
			// 角色登陆之后将登陆信息上报
			try {
				// All four keys are required: the log lines read them first, so a missing key
				// throws before setUserInfo runs.
				JSONObject strJson = new JSONObject(mArg3);
				Log.d("serverId=====", strJson.getString("serverId"));
				Log.d("roleId=====", strJson.getString("roleId"));
				Log.d("userName=====", strJson.getString("userName"));
				Log.d("serverName=====", strJson.getString("serverName"));
				OASISPlatform.setUserInfo(strJson.getString("serverId"),
						strJson.getString("serverName"), "all",
						strJson.getString("userName"),
						strJson.getString("roleId"));
			} catch (Exception e) {
				Log.d("err", "ntCheckOrder");
				Log.e("zyp", "err=" + e.getMessage());
			}
		}

	}

	/**
	 * Copies each top-level entry as a string; if reading fails, the map keeps the entries read so
	 * far.
	 */
	private Map<String, String> jsonToHashMap(JSONObject obj) {
		Map<String, String> msgMap = new HashMap<String, String>();
		try {
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// getString turns non-string values such as numbers into their text.
				String value = obj.getString(key);
				msgMap.put(key, value);
			}
		} catch (Exception e1) {
			// 解析失败时返回已读取的部分
		}
		return msgMap;
	}

	/**
	 * 分享完成后的回调
	 * 
	 * @param result
	 *            是否成功
	 */
	public void onShareFinished(final boolean result) {
		// Sends code 0 with 1 for success or 0 for failure, and an empty payload.
		runOnGL(KEJShareResult, (result ? 1 : 0), "");
	}

	/**
	 * 退出对话框按钮监听
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		// Only the positive button finishes the activity; the negative or any other button just
		// lets the dialog close.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
					mContext.finish();
					break;
				case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Builds the exit confirmation with a centred 22sp message view; both buttons share the
	 * listener above, which tells them apart by the button constant.
	 */
	private void showMyDialog() {
		// 创建退出对话框
		AlertDialog isExit = new AlertDialog.Builder(mContext).create();
		// 设置对话框标题
		isExit.setTitle(EJ_EXIT_NAME);
		// 设置对话框消息
		TextView msg = new TextView(mContext);
		msg.setText(EJ_EXIT_MSG);
		msg.setPadding(10, 10, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(22);
		isExit.setView(msg);
		// 设置按钮
		isExit.setButton("确定", listener);
		isExit.setButton2("取消", listener);
		// 显示对话框
		isExit.show();
	}
}
