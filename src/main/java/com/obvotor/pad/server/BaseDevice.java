package com.obvotor.pad.server;

import android.content.Context;
import android.os.PowerManager;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.util.LogUtil;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What every pad has: its callback, its controller id (the id its events carry), its connection
 * state and the keys it holds down.
 */
public abstract class BaseDevice {

    public static final String TAG = "BaseDevice";
    public static final int STATE_CONNECTED = 3;

    protected final IPadCallback callback;
    protected final String hardware;
    protected String name;
    protected String devicePath;
    protected String mac;
    protected int deviceId = -1;
    protected int protocolType;
    protected int connectionState = 0;
    protected long lastWakeTime = 0;
    protected final Timer timer = new Timer(true);
    protected final PowerManager.WakeLock wakeLock;
    // Key code to down, written by the read thread and read when HOME releases the keys.
    protected final Map<Integer, Boolean> keyStates = new ConcurrentHashMap<>();

    public BaseDevice(Context context, IPadCallback callback, String hardware) {
        this.callback = callback;
        this.hardware = hardware;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pad:" + hardware);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnectionState(int state) {
        connectionState = state;
    }

    public void connect() {
        LogUtil.log(TAG, "connect " + name + " " + hardware);
    }

    public void disconnect() {
        LogUtil.log(TAG, "disconnect " + name + " " + deviceId);
        setConnectionState(0);
    }

    public void setControllerID(int controllerID) {
        deviceId = controllerID;
    }

    protected abstract boolean writeToDevice(byte[] msg);

    public abstract boolean sendCommand(int action);

    public abstract boolean execCommand(int action, byte[] data);

    protected abstract void handleInputReport(byte[] data);
}
