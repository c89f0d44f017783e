package com.obvotor.pad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;

import com.obvotor.pad.server.GamePadService;

/**
 * The app's link to GamePadService: hands the pads' events to one listener on its handler, and
 * the listener's commands to the pads.
 */
public class PadServiceBinder implements ServiceConnection, IPadCallback {

    private static PadServiceBinder instance;

    private final Context context;
    private volatile GamePadService service;
    private volatile ControllerListener listener;
    private volatile Handler handler;

    private PadServiceBinder(Context context) {
        this.context = context;
        context.bindService(new Intent(context, GamePadService.class), this, Context.BIND_AUTO_CREATE);
    }

    // One per process, that is per application.
    public static synchronized PadServiceBinder getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PadServiceBinder(application);
        }
        return instance;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.handler = handler;
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void setVibrate(int controllerId, float left, float right) {
        if (service != null) {
            service.setVibrate(controllerId, left, right);
        }
    }

    // null while the service is not bound.
    public PadInfo[] getPadList() {
        return service == null ? null : service.getPadList();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((GamePadService.PadBinder) binder).getService();
        service.setClient(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onKeyEvent(PadKeyEvent event) {
        post(event);
    }

    @Override
    public void onMotionEvent(PadMotionEvent event) {
        post(event);
    }

    @Override
    public void onStateEvent(PadStateEvent event) {
        post(event);
    }

    private void post(final Object event) {
        Handler target = handler;
        if (target == null || listener == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                ControllerListener current = listener;
                if (current != null) {
                    deliver(current, event);
                }
            }
        });
    }

    private void deliver(ControllerListener listener, Object event) {
        if (event instanceof PadKeyEvent) {
            PadKeyEvent keyEvent = (PadKeyEvent) event;
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onKeyDown(keyEvent.getKeyCode(), keyEvent);
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                listener.onKeyUp(keyEvent.getKeyCode(), keyEvent);
            } else {
                listener.onKeyPressure(keyEvent.getKeyCode(), keyEvent.getPressure(), keyEvent);
            }
        } else if (event instanceof PadMotionEvent) {
            PadMotionEvent motionEvent = (PadMotionEvent) event;
            if (motionEvent.getKeyCode() == 200) {
                listener.onLeftStick(motionEvent.getX(), motionEvent.getY(), motionEvent);
            } else if (motionEvent.getKeyCode() == 201) {
                listener.onRightStick(motionEvent.getX(), motionEvent.getY(), motionEvent);
            }
        } else {
            listener.onStateEvent((PadStateEvent) event);
        }
    }
}
