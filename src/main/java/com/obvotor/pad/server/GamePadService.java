package com.obvotor.pad.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.view.KeyEvent;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadInfo;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the USB pads attached when it is created and hands their events to its client.
 */
public class GamePadService extends Service implements IPadCallback {

    public static final String TAG = "GamePadService";
    public static final String ACTION_HOME = "com.obvotor.pad.server.PadService.Home";
    public static final String ACTION_STOP = "com.obvotor.pad.server.PadService.Stop";

    // Each connected pad with its USB device, in the order of their controller ids.
    private final Map<Device_UsbXbox360, UsbDevice> pads = new LinkedHashMap<>();
    private volatile IPadCallback client;

    public class PadBinder extends Binder {
        public GamePadService getService() {
            return GamePadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Another app's pad service lets the pads go; HomeKeyReceiver ignores this app's own.
        sendBroadcast(new Intent(ACTION_STOP).putExtra("PACKAGE_NAME", getPackageName()));
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (Device_UsbXbox360.isValidDevice(usbDevice)) {
                Device_UsbXbox360 pad = new Device_UsbXbox360(this, this, usbDevice);
                pad.connect();
                if (pad.connectionState == BaseDevice.STATE_CONNECTED) {
                    pad.setControllerID(pads.size());
                    pads.put(pad, usbDevice);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_HOME.equals(intent.getAction())) {
            releaseKeys();
        }
        return START_STICKY;
    }

    // HOME leaves the game: every key a pad still holds down goes up.
    private void releaseKeys() {
        for (Device_UsbXbox360 pad : pads.keySet()) {
            for (Map.Entry<Integer, Boolean> key : pad.keyStates.entrySet()) {
                if (key.getValue()) {
                    key.setValue(false);
                    onKeyEvent(new PadKeyEvent(System.currentTimeMillis(), pad.deviceId, key.getKey(), KeyEvent.ACTION_UP, 1.0f));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        for (Device_UsbXbox360 pad : pads.keySet()) {
            pad.disconnect();
        }
        pads.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PadBinder();
    }

    public void setClient(IPadCallback client) {
        this.client = client;
    }

    // The Xbox 360 rumble: command type 0 with the left and right motor levels.
    public void setVibrate(int controllerId, float left, float right) {
        for (Device_UsbXbox360 pad : pads.keySet()) {
            if (pad.deviceId == controllerId) {
                pad.execCommand(0, new byte[]{0, (byte) (left * 255), (byte) (right * 255), 0, 0, 0});
            }
        }
    }

    public PadInfo[] getPadList() {
        List<PadInfo> padInfos = new ArrayList<>();
        for (Map.Entry<Device_UsbXbox360, UsbDevice> pad : pads.entrySet()) {
            UsbDevice usbDevice = pad.getValue();
            padInfos.add(new PadInfo(pad.getKey().name, usbDevice.getVersion(), usbDevice.getManufacturerName(),
                    pad.getKey().hardware, pad.getKey().deviceId));
        }
        return padInfos.toArray(new PadInfo[0]);
    }

    @Override
    public void onKeyEvent(PadKeyEvent event) {
        IPadCallback target = client;
        if (target != null) {
            target.onKeyEvent(event);
        }
    }

    @Override
    public void onMotionEvent(PadMotionEvent event) {
        IPadCallback target = client;
        if (target != null) {
            target.onMotionEvent(event);
        }
    }

    @Override
    public void onStateEvent(PadStateEvent event) {
        LogUtil.log(TAG, "pad " + event.getControllerId() + " state " + event.getState());
        IPadCallback target = client;
        if (target != null) {
            target.onStateEvent(event);
        }
    }
}
