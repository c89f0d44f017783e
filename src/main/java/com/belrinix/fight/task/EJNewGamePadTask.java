/*
 * Connects a game controller service and the game in both directions. runOnUI reads a command code
 * from mArg1. The command registers or removes this object as the controller listener, sets left
 * or right vibration, or fetches connected pad info. It answers through runOnGL with a status, the
 * code and a text payload. Once registered, the listener callbacks turn key, stick, sensor and
 * state events into JSON strings sent through runOnGL, tagged with an event code. vibrate_Left and
 * vibrate_Right persist between calls, so each vibrate command resends the other motor's last
 * value.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.os.Handler;

import com.obvotor.pad.ControllerListener;
import com.obvotor.pad.PadInfo;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadSensorEvent;
import com.obvotor.pad.PadServiceBinder;
import com.obvotor.pad.PadStateEvent;

import org.json.JSONObject;

public class EJNewGamePadTask extends EJTask implements ControllerListener{
	/**
	 * Codes 1001 to 1006 arrive in mArg1 as commands; 1007 to 1013 tag outgoing events as the
	 * second runOnGL argument.
	 */
	private  int AddListener = 1001;
	private  int RemoveListener = 1002;
	private  int SetVibrate_Left = 1003;
	private  int SetVibrate_Right = 1004;
	private  int CheckIsKeysDown = 1005;
	private  int GetPadInfo = 1006;  	  
	private  int OnKeyUp = 1007;
	private  int OnKeyDown = 1008;
	private  int OnKeyPressure = 1009;
	private  int OnLeftStick = 1010;
	private  int OnRightStick = 1011;
	private  int OnSensorEvent = 1012;
	private  int OnStateEvent = 1013;
	private  String NONE_STRING = "";
	private  float vibrate_Right = 0;
	private  float vibrate_Left = 0;
	/**
	 * Arg_Ok and Arg_ERROR are the status values sent as the first runOnGL argument.
	 */
	private  String Succ = "succ";
	private  int Arg_Ok = 0;
	private  int Arg_ERROR = 1;
	
	public EJNewGamePadTask(Activity context) {
	    super(context);
	}

	@Override
	public void runOnUI() {
		if(AddListener == mArg1){
			// The Handler is created on the thread running runOnUI and handed to the pad service
			// along with this listener.
			PadServiceBinder.getInstance(mContext).setListener(this, new Handler());
		}
		else if(RemoveListener == mArg1){
			PadServiceBinder.getInstance(mContext).removeListener(); 
		}
		else if(SetVibrate_Left == mArg1){
		    // mArg3 holds the strength and mArg2 the target pad. The value is clamped to 0..1, so
		    // "1.5" becomes 1 and "-0.2" becomes 0. A non-numeric string throws
		    // NumberFormatException.
		    vibrate_Left = Float.parseFloat(mArg3) ;
            if(vibrate_Left > 1)
            	vibrate_Left = 1 ;
            else if(vibrate_Left < 0)
            	vibrate_Left = 0 ;
		    
			PadServiceBinder.getInstance(mContext).setVibrate(mArg2, vibrate_Left
					, vibrate_Right);
		}
		else if(SetVibrate_Right== mArg1){
		    vibrate_Right = Float.parseFloat(mArg3) ;
            if(vibrate_Right > 1)
            	vibrate_Right = 1 ;
            else if(vibrate_Right < 0)
            	vibrate_Right = 0 ;
		    
			PadServiceBinder.getInstance(mContext).setVibrate(mArg2, vibrate_Left
					, vibrate_Right);
		}
		else if(CheckIsKeysDown== mArg1){
			// Always answered with an error status; this request never reaches the pad service.
			runOnGL(Arg_ERROR , mArg1, "isKeysDown not support");
			return ;
		}
		else if(GetPadInfo== mArg1){
			PadInfo[] padInfos = PadServiceBinder.getInstance(mContext)
					.getPadList();    
			if (padInfos == null) {
				runOnGL(Arg_ERROR , mArg1, "padInfos == null");
				return ;
			}

			// Keys are numbered from 1 for each pad, so two pads give name1 to id1 and name2 to
			// id2 in one flat object; an empty list yields {}.
			JSONObject data = new JSONObject();  
			int i = 0 ;
			for ( PadInfo padInfo : padInfos) {
				 ++i ;
				   try{  
					  String keyName = "name" + i; 
					  data.put(keyName, padInfo.getName());   
					  keyName = "version" + i; 
					  data.put(keyName, padInfo.getVersion());  
					  keyName = "factory" + i; 
					  data.put(keyName, padInfo.getFactory());  
					  keyName = "hardware" + i; 
					  data.put(keyName, padInfo.getHardware());  
					  keyName = "id" + i;
					  data.put(keyName, padInfo.getID());			  		 
			   }catch (Exception e){
				   // A failed put sends this text with Arg_Ok and the loop goes on, so the final
				   // result message still follows.
				   runOnGL(Arg_Ok , mArg1, "ERR_FORMAT_JSON_ERR");
			   }  
			}  
			
			String ret = data.toString();
			runOnGL(Arg_Ok , mArg1, ret);

			return ;
		}
		// Listener, vibrate and any unrecognised command codes all end here and report "succ".
		runOnGL(Arg_Ok , mArg1, Succ);
	}

	@Override
 	public void onKeyDown(int keyCode, PadKeyEvent keyEvent) {
 		broadKeyEvent(OnKeyDown , keyCode, keyEvent , NONE_STRING , 0);
    }
	@Override
    public void onKeyPressure(int keyCode, float pressure, PadKeyEvent keyEvent) {
    	// Pressure is scaled to an int, e.g. 0.75 becomes 75, and stored under "pressure",
    	// replacing the float pressure that broadKeyEvent first wrote from keyEvent.
    	broadKeyEvent(OnKeyPressure , keyCode, keyEvent , "pressure" , changeFloatToMyInt(pressure));
    }
	@Override
    public void onKeyUp(int keyCode, PadKeyEvent keyEvent) {
    	broadKeyEvent(OnKeyUp , keyCode, keyEvent ,  NONE_STRING , 0);
	}
    /**
     * Builds one JSON event from the key event's fields plus one extra field named argName; if any
     * step fails, an error text is sent instead of the event.
     */
    private void broadKeyEvent(int eventType ,int keyCode, PadKeyEvent keyEvent , String argName , int arg)
	{
		JSONObject data = new JSONObject();  
		try{
			data.put("keyCode", keyCode);
			data.put("pressure", keyEvent.getPressure());
			data.put("controllerId", keyEvent.getControllerId());
			data.put("eventTime", keyEvent.getEventTime());
			data.put("eventKeyCode", keyEvent.getKeyCode());
			data.put(argName, arg);
			String ret = data.toString();
			runOnGL(Arg_Ok , eventType , ret);
		}catch (Exception e) {
			  runOnGL(Arg_ERROR , eventType , "ERR_FORMAT_JSON_ERR");
		}
	}
    // 将浮点值放大100倍后取整
    private int changeFloatToMyInt(float value)
    {
        // The cast truncates toward zero, e.g. 0.756 becomes 75 and -0.5 becomes -50.
        return (int) (value * 100.0f);
    }

	@Override
	public void onLeftStick(float x, float y, PadMotionEvent motionEvent) {
		broadMotionEvent(OnLeftStick , x,y,motionEvent);
	}

	@Override
	public void onRightStick(float x, float y, PadMotionEvent motionEvent) {
		broadMotionEvent(OnRightStick , x,y,motionEvent);
	}
	
	/**
	 * x and y come from the callback arguments, while motionEventx and motionEventy come from the
	 * event object; all four are scaled by 100.
	 */
	private void broadMotionEvent(int eventType ,float x, float y, PadMotionEvent keyEvent)
	{
		JSONObject data = new JSONObject();  
		try{
			data.put("controllerId", keyEvent.getControllerId());
			data.put("eventTime", keyEvent.getEventTime());
			data.put("eventKeyCode", keyEvent.getKeyCode());
			data.put("x", changeFloatToMyInt(x));
			data.put("y", changeFloatToMyInt(y));
			data.put("motionEventx", changeFloatToMyInt(keyEvent.getX()));
			data.put("motionEventy", changeFloatToMyInt(keyEvent.getY()));
			
			String ret = data.toString();
			runOnGL(Arg_Ok , eventType , ret);
			
		} catch (Exception e) {
			 runOnGL(Arg_ERROR , eventType , "ERR_FORMAT_JSON_ERR");
		}
	}
	
	@Override
	public void onSensorEvent(PadSensorEvent sensorEvent) {  		
		// Only the controller id and the event time are forwarded; no sensor readings are
		// included.
		JSONObject data = new JSONObject();  
		try{
			data.put("controllerId", sensorEvent.getControllerId());
			data.put("eventTime", sensorEvent.getEventTime());
			String ret = data.toString();
			runOnGL(Arg_Ok , OnSensorEvent , ret);
			
		} catch (Exception e) {
			  runOnGL(Arg_ERROR , OnSensorEvent , "ERR_FORMAT_JSON_ERR");
		}              
	}

	@Override
	public void onStateEvent(PadStateEvent stateEvent) {
		JSONObject data = new JSONObject();  
		try{
			// State and the MAC address are sent as received, with no scaling.
			data.put("controllerId", stateEvent.getControllerId());
			data.put("eventTime", stateEvent.getEventTime());
			data.put("state", stateEvent.getState());
			data.put("macAddr", stateEvent.getMac());
			String ret = data.toString();
			runOnGL(Arg_Ok , OnStateEvent , ret);
			
		} catch (Exception e) {
			  runOnGL(Arg_ERROR , OnStateEvent , "ERR_FORMAT_JSON_ERR");
		}    	
	}


}
