/*
 * Frames outgoing USB gamepad commands and decodes incoming input packets. UsbMessage builds a
 * two-byte header of type and total length, followed by an optional payload; UsbCommandType0 and
 * UsbCommandType1 only choose the type. UsbInputReport decodes one packet into button, trigger and
 * stick fields. Its emitChanges compares the packet with the previously decoded report so that
 * only the differences become PadKeyEvent and PadMotionEvent objects, which are read back with
 * getKeyEvents and getMotionEvents.
 */
package com.obvotor.pad.server;

import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class UsbXbox360Protocol {

    public static abstract class UsbMessage {

        protected byte[] payload = null;
        protected byte[] buffer = null;
        /**
         * Set once at construction and shared by every event from this report.
         */
        protected long timestamp = System.currentTimeMillis();
        /**
         * Defaults to 1. Events copy it when they are created, so setDeviceId must be called
         * before emitChanges.
         */
        protected int deviceId = 1;

        public abstract int getType();

        public void setDeviceId(int deviceID) {
            deviceId = deviceID;
        }

        /**
         * Only the type byte is filled here; byte 1 is left for toBytes to write the final length.
         */
        protected void buildHeader() {
            buffer = new byte[2];
            buffer[0] = (byte) this.getType();
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        /**
         * Byte 1 holds the length of the whole frame: a one-byte payload gives {type, 3, payload},
         * and no payload gives the bare header {type, 2}. The header array is rebuilt on each
         * call, and the byte cast keeps only the low eight bits of the length.
         */
        public byte[] toBytes() {
            buildHeader();
            byte[] result;
            if (this.payload != null) {
                result = ByteUtil.concat(buffer, payload);
            } else {
                result = buffer;
            }
            result[1] = (byte) result.length;
            return result;
        }

        /**
         * Commands have nothing to decode, so the base returns false; only UsbInputReport
         * overrides it.
         */
        public boolean parse(byte[] data) {
            return false;
        }
    }

    public static class UsbCommandType0 extends UsbMessage {
        @Override
        public int getType() {
            return 0x00;
        }
    }

    public static class UsbCommandType1 extends UsbMessage {
        @Override
        public int getType() {
            return 0x01;
        }
    }

    // input report
    public static class UsbInputReport extends UsbMessage {

        ArrayList<PadKeyEvent> keyEvents = new ArrayList<>();
        ArrayList<PadMotionEvent> motionEvents = new ArrayList<>();

        /**
         * Holds 32 zeros until parse stores a copy of the packet, so a fresh report acts as an
         * all-released previous state.
         */
        byte[] rawReport = new byte[32];

        boolean dpadUp = false;
        boolean dpadDown = false;
        boolean dpadLeft = false;
        boolean dpadRight = false;
        boolean start = false;
        boolean back = false;
        boolean leftThumb = false;
        boolean rightThumb = false;
        boolean extraButton198 = false;
        boolean extraButton199 = false;
        boolean buttonA = false;
        boolean buttonB = false;
        boolean buttonX = false;
        boolean buttonY = false;
        boolean buttonL1 = false;
        boolean buttonR1 = false;

        int leftTrigger = 0;
        int rightTrigger = 0;

        /**
         * 128 is the centre value that toAxisValue maps to exactly 0, so a first packet with
         * centred sticks produces no motion event.
         */
        int leftStickX = 128;
        int leftStickY = 128;
        int rightStickX = 128;
        int rightStickY = 128;

        @Override
        public int getType() {
            // Type 0 is also the value the device class checks in the first byte of incoming
            // packets before decoding them with this class.
            return 0x00;
        }

        @Override
        public boolean parse(byte[] data) {
            boolean ret = true;
            Log.d("Protocol_UsbXbox360", ByteUtil.toHexString(data));

            try {
                // The copy keeps this report's comparison bytes stable when the caller reuses its
                // read buffer for the next packet.
                rawReport = new byte[data.length];
                System.arraycopy(data, 0, rawReport, 0, rawReport.length);

                dpadUp = (data[2] & 0x01) > 0;
                dpadDown = (data[2] & 0x02) > 0;
                dpadLeft = (data[2] & 0x04) > 0;
                dpadRight = (data[2] & 0x08) > 0;
                start = (data[2] & 0x010) > 0;
                back = (data[2] & 0x20) > 0;
                leftThumb = (data[2] & 0x40) > 0;
                rightThumb = (data[2] & 0x80) > 0;

                buttonL1 = (data[3] & 0x01) > 0;
                buttonR1 = (data[3] & 0x02) > 0;
                extraButton198 = (data[3] & 0x04) > 0;
                extraButton199 = (data[3] & 0x08) > 0;
                buttonA = (data[3] & 0x10) > 0;
                buttonB = (data[3] & 0x20) > 0;
                buttonX = (data[3] & 0x40) > 0;
                buttonY = (data[3] & 0x80) > 0;

                leftTrigger = ByteUtil.toUnsigned(data[4]);
                rightTrigger = ByteUtil.toUnsigned(data[5]);

                leftStickX = ByteUtil.toCenteredValue(data[7]);
                leftStickY = ByteUtil.toCenteredValue(data[9]);
                rightStickX = ByteUtil.toCenteredValue(data[11]);
                rightStickY = ByteUtil.toCenteredValue(data[13]);

            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        /**
         * Clamps and scales 0..255 to 0..1: 51 gives 0.2, 255 or more gives 1, and 0 or less gives
         * 0.
         */
        public float triggerValue(int value) {
            float ret = 0.0f;
            if (value <= 0x00) {
                ret = 0.0f;
            } else if (value < 0xFF) {
                ret = (1.0f * value) / 0xFF;
            } else {
                ret = 1.0f;
            }

            return ret;
        }

        /**
         * Maps 0..255 to -1..1 around 128, dividing by 127 above the centre and by 128 below it so
         * both ends reach ±1. For example, 255 gives 1, 192 gives about 0.504, and 64 gives -0.5.
         * Unlike the BLE report, the Y axis is not negated.
         */
        private float toAxisValue(int value) {
            float ret = 0.0f;
            if (value == 128) {
                ret = 0.0f;
                return ret;
            }

            if (value <= 0x00) {
                ret = -1.0f;
            } else if (value >= 0xFF) {
                ret = 1.0f;
            } else {
                if (value > 128) {
                    ret = (1.0f * (value - 128)) / 0x7F;
                } else {
                    ret = (1.0f * (value - 128)) / 0x80;
                }
            }

            return ret;
        }

        private void addButtonEvent(int keyCode, boolean on) {
            addKeyEvent(keyCode, on ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, 1.0f);
        }

        /**
         * Trigger events use action -1 rather than down or up, with the scaled pressure as the
         * value.
         */
        private void addTriggerEvent(int keyCode, int value) {
            addKeyEvent(keyCode, -1, triggerValue(value));
        }

        private void addKeyEvent(int keyCode, int action, float value) {
            PadKeyEvent event = new PadKeyEvent(timestamp, deviceId, keyCode, action, value);
            keyEvents.add(event);
        }

        private void addStickEvent(int keyCode, int value_x, int value_y) {
            PadMotionEvent event = new PadMotionEvent(timestamp, deviceId, keyCode, toAxisValue(value_x), toAxisValue(value_y));
            motionEvents.add(event);
        }

        /**
         * A null previous report is replaced by a fresh one, so the first packet is compared with
         * released buttons, zero triggers and centred sticks. Whole bytes are compared before
         * single flags; for example, byte 3 going from 0x00 to 0x10 appends one DOWN event for
         * BUTTON_A. Each call appends to the event lists, and a stick emits one event with both
         * axes when either axis changes.
         */
        public void emitChanges(UsbInputReport lastReport) {
            lastReport = lastReport == null ? new UsbInputReport() : lastReport;

            if (rawReport[2] != lastReport.rawReport[2]) {
                if (dpadUp != lastReport.dpadUp) {
                    addButtonEvent(KeyEvent.KEYCODE_DPAD_UP, dpadUp);
                }
                if (dpadDown != lastReport.dpadDown) {
                    addButtonEvent(KeyEvent.KEYCODE_DPAD_DOWN, dpadDown);
                }
                if (dpadLeft != lastReport.dpadLeft) {
                    addButtonEvent(KeyEvent.KEYCODE_DPAD_LEFT, dpadLeft);
                }
                if (dpadRight != lastReport.dpadRight) {
                    addButtonEvent(KeyEvent.KEYCODE_DPAD_RIGHT, dpadRight);
                }
                if (back != lastReport.back) {
                    addButtonEvent(KeyEvent.KEYCODE_BACK, back);
                }
                if (start != lastReport.start) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_START, start);
                }

                if (leftThumb != lastReport.leftThumb) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_THUMBL, leftThumb);
                }
                if (rightThumb != lastReport.rightThumb) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_THUMBR, rightThumb);
                }
            }


            if (rawReport[3] != lastReport.rawReport[3]) {
                if (extraButton198 != lastReport.extraButton198) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_11, extraButton198);
                }
                if (extraButton199 != lastReport.extraButton199) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_12, extraButton199);
                }
                if (buttonA != lastReport.buttonA) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_A, buttonA);
                }
                if (buttonB != lastReport.buttonB) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_B, buttonB);
                }
                if (buttonX != lastReport.buttonX) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_X, buttonX);
                }
                if (buttonY != lastReport.buttonY) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_Y, buttonY);
                }
                if (buttonL1 != lastReport.buttonL1) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_L1, buttonL1);
                }
                if (buttonR1 != lastReport.buttonR1) {
                    addButtonEvent(KeyEvent.KEYCODE_BUTTON_R1, buttonR1);
                }
            }

            if (leftTrigger != lastReport.leftTrigger) {
                addTriggerEvent(KeyEvent.KEYCODE_BUTTON_L2, leftTrigger);
            }

            if (rightTrigger != lastReport.rightTrigger) {
                addTriggerEvent(KeyEvent.KEYCODE_BUTTON_R2, rightTrigger);
            }

            if (leftStickX != lastReport.leftStickX || leftStickY != lastReport.leftStickY) {
                addStickEvent(200, leftStickX, leftStickY);
            }

            if (rightStickX != lastReport.rightStickX || rightStickY != lastReport.rightStickY) {
                addStickEvent(201, rightStickX, rightStickY);
            }
        }

        public List<PadKeyEvent> getKeyEvents() {
            return keyEvents;
        }

        public List<PadMotionEvent> getMotionEvents() {
            return motionEvents;
        }
    }
}
