/*
 * Dispatches native requests to tasks and forwards activity lifecycle events to the registered
 * tasks. create resolves a name to a task, first through the task context and then through the
 * built-in table. It stores the arguments on the task and posts it to a main-looper handler, which
 * calls runOnUI. Each lifecycle method loops over a snapshot of mTasks taken by copyList; version
 * counters tell when the snapshot is stale, and mLock marks a loop in progress. setTaskContext
 * must be called before create, because create dereferences the context without a null check.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EJTaskMgr {

	/**
	 * These are the names native code passes as func; the built-in createTask handles only a few
	 * of them, and any other name yields nothing unless the task context handles it.
	 */
	public static final String ShowViewTask = "ShowViewTask";
	public static final String CopyToClip = "CopyToClip";
	public static final String Share = "Share";
	public static final String OpenUrl = "OpenUrl";
	public static final String AntiAddiction = "AntiAddiction";
	public static final String MoreGame = "MoreGame";
	public static final String Push = "Push";
	public static final String Exit = "Exit";
	public static final String VerifyMobile = "VerifyMobile";

	public static final String CloseFlash = "CloseFlash";
	public static final String CodeScanner = "CodeScanner";
	public static final String NewGamePad = "NewGamePad";
	public static final String AlbumCapture = "AlbumCapture";

	public static final String OpenWebView = "OpenWebView";
	public static final String ntvGenericFunctionCall = "ntvGenericFunctionCall";
	
	public static final String QueryMyAccount = "QueryMyAccount";
	public static final String SendProfile = "SendProfile";
	public static final String QueryFriendList = "QueryFriendList";
	public static final String OpenManager = "OpenManager";
	public static final String GuestBind = "GuestBind";

	public static final String Login = "Login";
	public static final String Pay = "Pay";
	public static final String PushTask = "PushTask";
	public static final String openPauseView = "openPauseView";
	public static final String SendPushNotification = "SendPushNotification";
    public static final String CancelLocalNotification = "CancelLocalNotification";
	public static final String ShowBoard = "ShowBoard";
	
	public static final String Quest = "Quest";
	public static final String LogInfo = "LogInfo";  
	public static final String ReceiveMsg = "ReceiveMsg"; 
	public static final String NotifyInfo = "NotifyInfo";
	public static final String SendLocalNotification = "SendLocalNotification";
    public static final String GetUsePushNotification="GetUsePushNotification";  
    public static final String SetUsePushNotification="SetUsePushNotification";
    public static final String  OpenNewWebView = "OpenNewWebView";
    public final static String GetRunnigAppName = "GetRunnigAppName";
    public final static String ExtendFunc = "ExtendFunc";
    public final static String DoSdkRealNameRegister = "DoSdkRealNameRegister";
    public final static String NtInit = "NtInit";
    public final static String GMShowView = "GMShowView";
    public static final String ShowCompactView = "ShowCompactView";
    public static final String DisplayAchievement = "DisplayAchievement";
    public static final String DisplayLeaderboard = "DisplayLeaderboard";
    public static final String UpdateAchievement = "UpdateAchievement";
    public static final String CollectEvent = "CollectEvent";
    public static final String FlushCustomEvents = "FlushCustomEvents";
    public static final String FileZip = "FileZip";
    public static final String DisplayQuests = "DisplayQuests";
    public static final String GetAnnouncementInfo = "GetAnnouncementInfo";
    public static final String SetFloatBtnVisible = "SetFloatBtnVisible";
    public static final String ShowRewardView = "ShowRewardView";
    public static final String UpdateApi = "UpdateApi";
    public static final String UpdateEvent = "UpdateEvent";
    public static final String ShowWeb = "ShowWeb";
    public static final String ShowFAQs = "ShowFAQs";
    public static final String ShowDaren = "ShowDaren";
    public static final String ShowConversation = "ShowConversation";
    public static final String ConnectToChannel = "ConnectToChannel";
    public static final String DisConnectFromChannel = "DisConnectFromChannel";
    public static final String ConnectTask = "ConnectTask";
    public static final String ServiceTask = "ServiceTask";
    public static final String ApplyFriend = "ApplyFriend";  
    public static final String QueryAvailablesInvitees = "QueryAvailablesInvitees";
    public static final String CallbackSuccess = "CallbackSuccess";
    public static final String CallbackFail = "CallbackFail";
    
	private List<EJTask> mTasks = new ArrayList<EJTask>();
	/**
	 * Incremented on every add and remove; copyList compares it with mTasksIterVer, the version
	 * the snapshot was copied at.
	 */
	private int mTasksVer = 0;
	private List<EJTask> mTasksIter = new ArrayList<EJTask>();
	private int mTasksIterVer = 0;
	/**
	 * True while a lifecycle loop is walking mTasksIter.
	 */
	private boolean mLock = false;
	private EJTaskContext mTaskContext = null;
	private EJTask mPushTask;
    private EJTask mNewGamePadTask;
    private EJTask mAlbumCaptureTask;
    private EJTask mGMFeedBackTask;
    protected Activity mContext = null;
    private Handler mHandle = null;
    

	public EJTaskMgr(Activity context) {
		mContext = context;
		
		// Bound to the main looper, so runOnUI runs on the UI thread whichever thread calls
		// create.
		mHandle = new JniHandler(context.getMainLooper(), this);
		initCommonTask();
	}
	
	public void initCommonTask() {
	    // The game pad and album capture tasks are registered up front so they receive lifecycle
	    // events, and createTask returns these same instances for their names.
	    mNewGamePadTask = new EJNewGamePadTask(mContext);
	    add(mNewGamePadTask);
	    
	    mAlbumCaptureTask = new EJAlbumCaptureTask(mContext);
	    add(mAlbumCaptureTask);
	}
	
	public void setTaskContext(EJTaskContext taskContext) {
		mTaskContext = taskContext;
		// Registering the context sends it lifecycle events too; each call adds it again.
		add(mTaskContext);
	}
	
	public EJTaskContext getTaskContext() {
		return mTaskContext;
	}
	
	private void add(EJTask task) {
		mTasks.add(task);
		// add sets the task's back-pointer and remove clears it, and both bump the version so the
		// next copyList rebuilds the snapshot.
		task.setTaskMgr(this);
		mTasksVer++;
	}
	
	public void remove(EJTask task) {
		task.setTaskMgr(null);
		mTasks.remove(task);
		mTasksVer++;
	}
	
	// Refreshes the iteration snapshot when the task list changed, unless an iteration is in progress.
	private void copyList() {
		// Suppose a hook removes a task during onPause (version 5 to 6) and then re-enters another
		// lifecycle method. This branch logs and leaves mTasksIter unchanged, because clearing the
		// list the outer loop is iterating would break that loop. The rebuild happens on the next
		// call after the loop ends.
		if (mLock && mTasksVer != mTasksIterVer) {
			Log.e("zyp", "task mgr enter again");
		} else if (mTasksIterVer != mTasksVer) {
			mTasksIter.clear();
			for (EJTask task : mTasks) {
				mTasksIter.add(task);
			}
			mTasksIterVer = mTasksVer;
		}
	}
	
	public void create(String func, int arg1, int arg2, String arg3, String callback) {
		// The context gets the first chance at every name, so it can replace any built-in task.
		EJTask task = mTaskContext.createTask(func, arg1, arg2, arg3, callback);
		if (task == null)
			task = createTask(func, arg1, arg2, arg3, callback);
		if (task != null) {
		    try {
	            // setArgs is needed for the shared instances such as mNewGamePadTask and for tasks
	            // built without arguments, such as EJOpenUrlTask; each request overwrites the
	            // previous request's values.
	            task.setArgs(arg1, arg2, arg3, callback);
	            Message msg = mHandle.obtainMessage();
	            msg.obj = task;
	            // create returns right away; the task runs later when the main looper handles the
	            // message.
	            mHandle.sendMessage(msg);
	            
		      } catch (Exception e) {
		        Log.d("zyp", " runOnUi runOnUiThread ");
		      }
		} else {
		    // For an unsupported name nothing is posted and no callback fires, so native code gets
		    // no reply.
		    Log.d("zyp", func+" not support");
		}
	}

	/**
	 * Returns a new task for CopyToClip, GetRunnigAppName, OpenUrl and OpenNewWebView, and a
	 * stored field for GMShowView, NewGamePad, Push and AlbumCapture; if that field is null,
	 * create treats the request as unsupported. func must not be null, since equals is called on
	 * it.
	 */
	protected EJTask createTask(String func, int arg1, int arg2, String arg3, String callback) {
		EJTask task = null;
		if (func.equals(CopyToClip))
			task = new EJCopyClipTask(mContext, arg1, arg2, arg3, callback);
		else if(func.equals(GetRunnigAppName))
			task = new EJRunnigAppNameGetTask(mContext,arg1,arg2,arg3,callback);
		else if(func.equals(GMShowView))
		    task = mGMFeedBackTask;
        else if(func.equals(OpenUrl))
            task = new EJOpenUrlTask(mContext); 
        else if (func.equals(NewGamePad))
            task = mNewGamePadTask;
        else if (func.equals(Push))
            task = mPushTask;
        else if (func.equals(OpenNewWebView))
            task = new EJOpenWebView(mContext, arg1, arg2, arg3, callback);
        else if (func.equals(AlbumCapture))
            task = mAlbumCaptureTask;
		return task;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d("zyp", "onCreate  begin ");
		// Every lifecycle method follows this pattern: refresh the snapshot, set mLock, call the
		// matching hook on each task in registration order, then clear mLock.
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onCreate(savedInstanceState);
		}
		mLock = false;
	}
	
	public void onStart() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onStart();
		}
		mLock = false;
	}

	public void onPause() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onPause();
		}
		mLock = false;
	}
	
	public void onResume() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onResume();
		}
		mLock = false;
	}
	
	public void onStop() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onStop();
		}
		mLock = false;
	}
	
	public void onDestroy() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onDestroy();
		}
		mLock = false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			// Each task gets every activity result, so each must check requestCode itself to find
			// its own.
			task.onActivityResult(requestCode, resultCode, data);
		}
		mLock = false;
	}
	
	public void onRestart() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onRestart();
		}
		mLock = false;
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onWindowFocusChanged(hasFocus);
		}
		mLock = false;
	}
	
	public void onConfigurationChanged(Configuration config) {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onConfigurationChanged(config);
		}
		mLock = false;
	}
	
	public void onNewIntent(Intent intent) {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onNewIntent(intent);
		}
		mLock = false;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			// All tasks write into the same Bundle, so their keys must not clash.
			task.onSaveInstanceState(outState);
		}
		mLock = false;
	}

	public void onBackPressed() {
		copyList();
		mLock = true;
		for (EJTask task : mTasksIter) {
			task.onBackPressed();
		}
		mLock = false;
	}
	
	// Runs posted tasks on the main thread.
	private static class JniHandler extends Handler {
	    private EJTaskMgr mTaskMgr = null;

	    public JniHandler(Looper looper, EJTaskMgr taskMgr) {
	      super(looper);
	      mTaskMgr = taskMgr;
	    }

	    @Override
	    public void handleMessage(Message msg) {
	      // msg.obj always holds an EJTask, because create is the only code that sends to this
	      // handler.
	      EJTask task = (EJTask)msg.obj;
	      task.runOnUI();
	    }
	  }
}
