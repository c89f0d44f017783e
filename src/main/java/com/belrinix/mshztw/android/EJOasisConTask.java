/*
 * Task context that turns request names into tasks and ties the activity's lifecycle to OASIS
 * platform tracking and the Cocos2d-x GL view. createTask hands back one shared instance, created
 * in onCreate, for each of "Login", "Pay", "Share" and "FileZip", and null for any other name, so
 * onCreate must run before any request. onCreate also asks for storage read access on Android 6 or
 * later, and onDestroy ends the process when the activity is finishing.
 */
package com.belrinix.mshztw.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.oasis.sdk.OASISPlatform;
import com.belrinix.fight.task.EJTask;
import com.belrinix.fight.task.EJTaskContext;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EJOasisConTask extends EJTaskContext{
	/**
	 * These four are built once in onCreate and returned as they are by createTask for every
	 * matching request, so they stay null until onCreate runs.
	 */
	private EJOasisLoginTask mLoginTask;
	private EJOasisDqxTask mPayTask;
	private EJOasisShareTask mShareTask;
	private EJFileFromZip mZipTask;
	public EJOasisConTask(Activity context) {
		super(context);
	}

	@Override
	public EJTask createTask(String func, int iArg1, int iArg2, String sArg3, String sArg4) {
		EJTask task = null;
		if(func.equals("Login")){
			task = mLoginTask;
		}else if(func.equals("Pay")){
			task = mPayTask;
		}else if(func.equals("Share")){
			task = mShareTask;
		}else if (func.equals("FileZip")) {
			task = mZipTask;
		} 
		return task;
	}
	private EJTask createSetFloatTask(final int iArg1){
		EJTask setFloatTask = new EJTask(mContext){
			public void runOnUI() {
			}
		};
		return setFloatTask;
	}
	private EJTask createAntiAddictionTask(final String sArg3){
		EJTask antiAddictionTask = new EJTask(mContext){
			public void runOnUI() {
			}
		};
		return antiAddictionTask;
	}
	
	private EJTask createDoSdkRealNameRegisterTask() {
		EJTask realNameRegisterTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return realNameRegisterTask;
	}
	
	private EJTask createGuestBindTask() {
		EJTask guestTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return guestTask;
	}
	
	private EJTask createQueryMyAccountTask() {
		EJTask queryMyAccountTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return queryMyAccountTask;
	}
	
	private EJTask createShowDarenTask() {
		EJTask showDarenTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return showDarenTask;
	}
	
	private EJTask createMoreGameTask() {
		EJTask moreGameTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return moreGameTask;
	}
	
	private EJTask createServiceTask(final int iArg1){
		EJTask serviceTask = new EJTask(mContext){
			public void runOnUI() {
				if(iArg1==0){
				}else if(iArg1==1){
				}
			}
		};
		return serviceTask;	
	}
	
	private EJTask creatShowWebTask(final String sArg3){
		EJTask serviceTask = new EJTask(mContext){
			public void runOnUI() {
			}
		};
		return serviceTask;	
	}
	private EJTask createCollectEventTask(final String params){
		EJTask serviceTask = new EJTask(mContext){
			public void runOnUI() {
			}
		};
		return serviceTask;	
	}
	
	private EJTask createShowBoardTask(final String params) {
		EJTask serviceTask = new EJTask(mContext) {
			public void runOnUI() {
				try {
					// Expects mArg3 as a JSON object with string keys category, termId and title;
					// a missing key or non-object text throws JSONException, which is printed.
					JSONObject data = new JSONObject(mArg3);
					String category = data.getString("category");
					String code = data.getString("termId");
					String channel = data.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceTask;
	}
	
	private EJTask createShowTaskViewTask(final String params) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				try {
					// Expects mArg3 as a JSON array, read entry by entry as strings.
					JSONArray data = new JSONArray(mArg3);
					List<String> rewardCodeList = new ArrayList<String>();
					for(int i = 0; i < data.length(); i++) {
						rewardCodeList.add(data.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceTask;
	}
	
	private EJTask createSendPushNotificationTask(final String params) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				try {
					// Expects mArg3 as a JSON object with a playerIDList array and a message
					// string; either key missing throws JSONException, which is printed.
					JSONObject data = new JSONObject(mArg3);
					JSONArray idArray = data.getJSONArray("playerIDList");
					String message = data.getString("message");
					List<String> playerIDList = new ArrayList<String>();
					for(int i = 0; i < idArray.length(); i++) {
						playerIDList.add(idArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceTask;
	}
	
	/**
	 * Requests read access with request code 0 only when it is not yet granted and the system
	 * advises no rationale; when a rationale is advised nothing is requested. checkSelfPermission
	 * and requestPermissions exist on Activity only from Android 6, hence the version check in
	 * onCreate.
	 */
	private void requestReadExternalPermission() {
		 if(mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){  
			 if(mContext.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
			 }else{
				 mContext.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
			 }  
		 }else{  
			 Log.d("NewApi, ","READ permission is granted...");
		 }  
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
		Log.d("NewApi, ","requestCode="+requestCode+"; --->"+permissions.toString()+"; grantResult="+grantResults.toString());
		switch (requestCode) {  
            case 0:  
            	// Treats access as granted only when the first result is PERMISSION_GRANTED; an
            	// empty result array, as after a cancelled request, counts as not granted.
            	if (grantResults.length > 0  
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
            			
	                    } else {  

	                    }
                break;       
             }  
	}
	
	private EJTask createSendLocalNotificationTask(final String params) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createCancelLocalNotificationTask(final int nid) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createGetUsePushNotificationTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createSetUsePushNotificationTask(final int value) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				if(value == 0) {
				} else if(value == 1) {
				}
			}
		};
		return serviceTask;
	}
	
	private EJTask createConnectToChannelTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createDisConnectFromChannelTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createConverstionTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createShowFAQSTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createDisplayBoardTask(final String option) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createDisplayAchievementTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createUpdateAchievementTask(final String identifier, final int percentComplete) {
		EJTask serviceTask = new EJTask(mContext) {
				@Override
				public void runOnUI() {
				}
			};
		return serviceTask;
	}
	
	private EJTask createUpdateEventTask(final String eventId, final int incrementAmount) {
		EJTask serviceTask = new EJTask(mContext) {
					@Override
					public void runOnUI() {
					}
				};
		return serviceTask;
	}
	
	private EJTask createDisplayQuestsTask(final String questSelectors) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				try {
					// Expects mArg3 as a JSON array of integers; an entry that cannot be read as
					// an int throws JSONException, which is printed.
					JSONArray data = new JSONArray(mArg3);
					int[] selectors = new int[data.length()];
					for(int i = 0; i < data.length(); i++) {
						selectors[i] = data.getInt(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceTask;
	}
	
	// have no functions
	private EJTask createGenericFunctionCallTask(String functionName) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createFlushCustomEventsTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createSendProfileTask(final String sendProfileKey, final int flagBit) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createGetAnnouncementInfoTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	
	private EJTask createUpdateApiTask(final String params) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				try {
					// Parses the constructor's params rather than mArg3, requiring string keys key
					// and platform.
					JSONObject data = new JSONObject(params);

					String key = data.getString("key");
					String value = data.getString("platform");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return serviceTask;
	}
	
	private EJTask createCallBackResultTask(final int state, String FunctionID) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
				if(state == 1) {
				} else if(state == 0) {
				}
			}
		};
		return serviceTask;
	}
	
	// have no functions
	private EJTask createShowCopactViewTask(final int state) {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};

		return serviceTask;
	}
	
	// have no functions
	private EJTask createCloseFlashTask() {
		EJTask serviceTask = new EJTask(mContext) {
			@Override
			public void runOnUI() {
			}
		};
		return serviceTask;
	}
	private EJTask createNtInitTask() {
		EJTask ntInitTask = new EJTask(mContext){

			@Override
			public void runOnUI() {
			}
			
		};
		
		return ntInitTask;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared tasks must exist before any createTask call, since createTask returns these
		// fields without building anything.
		mLoginTask = new EJOasisLoginTask(mContext);
		mPayTask = new EJOasisDqxTask(mContext);
		mShareTask = new EJOasisShareTask(mContext);
		mZipTask = new EJFileFromZip(mContext);
		String version = Build.VERSION.RELEASE;
		// Only the first element of the array parsed from the release string is compared.
		int[] versionArray = EJToolsUtils.getVersionArray(version);
		// ask for storage read access from Android 6 on, the first release with runtime permissions
		if(versionArray[0]>=6){
			requestReadExternalPermission();
		}
	}
	
	@Override
	public void onResume() {
		OASISPlatform.trackOnResume(mContext);
	}
	
	@Override
	public void onStart() {
		Cocos2dxActivity activity = (Cocos2dxActivity)mContext;
		// Assumes mContext is the Cocos2d-x activity; the GL surface is resumed here on start, and
		// onResume only reports to tracking.
		activity.resumeGLSurfaceView();
		OASISPlatform.trackOnStart(mContext);
	}
	
	@Override
	public void onPause() {
		Cocos2dxActivity activity = (Cocos2dxActivity)mContext;
		// Sets the Cocos2d-x activity's need-resume flag before reporting the pause to platform
		// tracking.
		activity.setIsNeedResume(true);
		OASISPlatform.trackOnPause(mContext);
	}
	
	@Override
	public void onStop() {
		OASISPlatform.trackOnStop(mContext);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onRestart() {
		OASISPlatform.trackOnRestart(mContext);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
	}
	@Override
	public void onNewIntent(Intent intent) {
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	@Override
	public void onBackPressed() {
	}
	public void onExitApp(){
		
	}
	
	public void finishContext() {
		// Finishing the activity means that when this context's onDestroy runs, isFinishing() is
		// true and the process exits.
		mContext.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tracking is reported before the SDK is torn down; System.exit runs only when the
		// activity is really finishing, so a destroy for a configuration change does not end the
		// process.
		OASISPlatform.trackOnDestroy(mContext);
		OASISPlatform.destroy(mContext);
		if (mContext.isFinishing()) {
			System.exit(0);
		}
	}
}
