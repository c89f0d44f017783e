/*
 * Drives a wired gamepad through Android's USB host API. isValidDevice screens a UsbDevice by
 * vendor/product pair and endpoint layout, connect claims interface 0 and starts this object as a
 * reader thread, and run passes each 32-byte interrupt transfer to handleInputReport. Packets of
 * kind 0 are decoded with UsbXbox360Protocol.UsbInputReport and compared with the last accepted
 * report; the resulting key and motion events go to the callback while key states are recorded.
 * Outgoing commands are framed by the same protocol class and written through writeToDevice, which
 * shares this object's lock with connect and disconnect.
 */
package com.obvotor.pad.server;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.util.ByteUtil;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public class Device_UsbXbox360 extends BaseDevice implements Runnable {

    public static final String TAG = "Device_UsbXbox360";
    /**
     * Vendor and product id pairs accepted by isValidDevice. Matching a pair is necessary, but the
     * interface and endpoint checks must pass as well.
     */
    public final static int[][] VALID_DEVICES = new int[][]{{0x1438, 0xF801}, {0x045E, 0x028E}};
    /**
     * Index of the interface used by both the validity check and connect.
     */
    private static int interfaceIndex = 0;

    private UsbDevice usbDevice;
    private UsbManager usbManager;
    private UsbInterface usbInterface;

    private UsbDeviceConnection usbConnection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    private UsbXbox360Protocol.UsbInputReport lastInputReport = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Device_UsbXbox360(Context context, IPadCallback listener, UsbDevice device) {
        super(context, listener, device.getVendorId() + "." + device.getProductId());
        this.setName("xbox360");
        this.usbDevice = device;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        devicePath = this.usbDevice.getDeviceName();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean isValidDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        // Logged at error level on every call, whether the device matches or not.
        Log.e(TAG, "VendorId " + device.getVendorId() + " ProductId " + device.getProductId() + " Interface counts " + device.getInterfaceCount());
        for (int i = 0; i < VALID_DEVICES.length; i++) {
            if (device.getVendorId() == VALID_DEVICES[i][0] && device.getProductId() == VALID_DEVICES[i][1]) {
                // continue moves on to the next id pair. The same device's ids are compared each
                // time, so a device failing these layout checks cannot match another pair, and the
                // method ends with false.
                if (device.getInterfaceCount() != 4) {
                    Log.e(TAG, "isValidUsbDevice: could not find interface " + device.getInterfaceCount());
                    continue;
                }
                UsbInterface inf = device.getInterface(interfaceIndex);
                if (inf.getEndpointCount() != 2) {
                    Log.e(TAG, "isValidUsbDevice: could not find endpoint" + inf.getEndpointCount());
                    continue;
                }
                // Endpoint 0 is taken as input and endpoint 1 as output, the same order connect
                // relies on. Only their transfer type is checked, not their direction.
                UsbEndpoint inEndpoint = inf.getEndpoint(0);
                UsbEndpoint outEndpoint = inf.getEndpoint(1);
                if (inEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && outEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    return true;
                } else {
                    Log.e(TAG, "isValidUsbDevice: endpoint is not interrupt type");
                }
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public synchronized void disconnect() {
        super.disconnect();
        Log.d(TAG, "disConnect");
        // The state event goes out before the connection is closed, which happens even if the
        // callback throws.
        PadStateEvent evt = new PadStateEvent(System.currentTimeMillis(), deviceId, 0, 0);
        evt.setMac(mac);
        try {
            callback.onStateEvent(evt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.usbConnection != null) {
                this.usbConnection.close();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public synchronized void connect() {
        super.connect();
        Log.d(TAG, "connect");

        // setControllerID is overridden below to also send an LED command, so this call writes a
        // type-1 command whose payload byte is -1 + 1 = 0.
        protocolType = 2;
        setControllerID(-1);
        boolean ret = false;
        UsbDeviceConnection conn = null;

        try {
            UsbInterface inf = usbDevice.getInterface(interfaceIndex);
            conn = usbManager.openDevice(this.usbDevice);
            // Passing true to claimInterface lets Android detach a kernel driver bound to the
            // interface. A null connection or a failed claim goes to the failure branch.
            ret = (conn != null && conn.claimInterface(inf, true));
            if (ret) {
                Log.d(TAG, "open SUCCESS");
                this.usbInterface = inf;
                this.usbConnection = conn;
                inEndpoint = usbInterface.getEndpoint(0);
                outEndpoint = usbInterface.getEndpoint(1);
                // The reader thread starts before the state becomes connected, so input can reach
                // handleInputReport before the connected state event is sent.
                Thread usbReadFunction = new Thread(this);
                usbReadFunction.start();
                this.setConnectionState(STATE_CONNECTED);
                // Sent with 1, 1, where disconnect sends 0, 0. A callback that throws is logged
                // and does not undo the connection.
                PadStateEvent evt = new PadStateEvent(System.currentTimeMillis(), this.deviceId, 1, 1);
                evt.setMac(mac);

                try {
                    callback.onStateEvent(evt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "open FAIL");
                // Both failure paths close the opened device and clear every handle so no endpoint
                // from an earlier session is reused.
                if (conn != null) {
                    conn.close();
                }
                this.usbInterface = null;
                this.usbConnection = null;
                inEndpoint = null;
                outEndpoint = null;
                this.setConnectionState(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "open FAIL");
            if (conn != null) {
                conn.close();
            }
            this.usbInterface = null;
            this.usbConnection = null;
            inEndpoint = null;
            outEndpoint = null;
            this.setConnectionState(0);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void run() {
        Log.d(TAG, "Read thread start.");
        // One buffer is reused for every transfer, and buffer.array() hands out the same backing
        // array each time. This works only because UsbInputReport.parse copies the bytes it keeps.
        ByteBuffer buffer = ByteBuffer.allocate(32);
        UsbRequest request = new UsbRequest();
        request.initialize(this.usbConnection, this.inEndpoint);
        byte[] b;
        // queue a request on the interrupt endpoint
        while (true) {
            buffer.clear();
            request.queue(buffer, 32);
            // requestWait blocks until any queued request on the connection completes. Any other
            // result, such as null when the connection fails or is closed, ends the loop and
            // closes the request.
            if (this.usbConnection.requestWait() == request) {
                b = buffer.array();
                this.handleInputReport(b);
            } else {
                Log.e(TAG, "read requestWait failed, exiting");
                Log.e(TAG, "mIsConnecting is false");
                break;
            }
        }
        request.close();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected boolean writeToDevice(byte[] msg) {
        synchronized (this) {
            if (this.usbConnection == null) {
                Log.e(TAG, "mUsbDeviceConnection is null");
            } else {
                // Returns true only when every byte was transferred within 3000 ms; a short
                // transfer or an error result gives false. Holding the lock stops connect or
                // disconnect from replacing or closing the connection during the write.
                if (this.usbConnection.bulkTransfer(this.outEndpoint, msg, msg.length, 3000) == msg.length) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean sendCommand(int action) {
        return execCommand(action, null);
    }

    /**
     * Only actions 0 and 1 build a frame; any other action falls through and returns false.
     * toBytes runs twice, once for the log and once for the write, and rebuilds the header each
     * time. For example, action 1 with payload {0x02} writes {0x01, 0x03, 0x02}.
     */
    @Override
    public boolean execCommand(int action, byte[] data) {
        boolean ret = false;
        Log.d(TAG, "execCommand: type = " + action);

        try {
            UsbXbox360Protocol.UsbMessage message;
            switch (action) {
                case 0:
                    message = new UsbXbox360Protocol.UsbCommandType0();
                    message.setPayload(data);
                    Log.d(TAG, ByteUtil.toHexString(message.toBytes()));
                    ret = writeToDevice(message.toBytes());
                    break;

                case 1:
                    message = new UsbXbox360Protocol.UsbCommandType1();
                    message.setPayload(data);
                    Log.d(TAG, ByteUtil.toHexString(message.toBytes()));
                    ret = writeToDevice(message.toBytes());
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, mac + " type " + action + " sendMessage fail: " + e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void handleInputReport(final byte[] data) {
        if (data != null && data.length >= 2) {
            // At most one wake-lock request is scheduled per five seconds of input. It runs 100 ms
            // later and holds the lock for ten seconds.
            if (System.currentTimeMillis() - lastWakeTime > 5000) {
                lastWakeTime = System.currentTimeMillis();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        wakeLock.acquire(10000);
                    }
                }, 100);
            }

            // The first byte selects the packet kind, and only kind 0 is decoded; packets of other
            // kinds are only logged.
            byte type = data[0];

            try {
                UsbXbox360Protocol.UsbInputReport keyInfo;
                switch (type) {
                    case 0: // input report
                        keyInfo = new UsbXbox360Protocol.UsbInputReport();
                        keyInfo.setDeviceId(deviceId);
                        if (keyInfo.parse(data)) {
                            // Only differences from the last accepted report become events. A
                            // packet that fails to parse leaves lastInputReport unchanged, so the
                            // next packet is compared against the last good one.
                            keyInfo.emitChanges(this.lastInputReport);

                            for (PadKeyEvent keyEvt : keyInfo.getKeyEvents()) {
                                callback.onKeyEvent(keyEvt);
                                // Trigger events carry action -1, so their key code is stored as
                                // not pressed whatever the pressure.
                                keyStates.put(keyEvt.getKeyCode(), keyEvt.getAction() == KeyEvent.ACTION_DOWN);
                            }

                            for (PadMotionEvent motionEvt : keyInfo.getMotionEvents()) {
                                callback.onMotionEvent(motionEvt);
                            }

                            this.lastInputReport = keyInfo;
                        }

                        break;
                }

                Log.d(TAG, ByteUtil.toHexString(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setControllerID(int controllerID) {
        super.setControllerID(controllerID);
        setLedIndex(controllerID);
    }

    /**
     * Sends the one-byte payload controllerId + 1 as a type-1 command; for example, controller 0
     * writes {0x01, 0x03, 0x01}.
     */
    public void setLedIndex(int controllerId) {
        byte[] buffer = new byte[]{(byte) (controllerId + 1)};
        this.execCommand(1, buffer);
    }
}
