/*
 * Builds and decodes the BLE gamepad packets. BleMessage frames an outgoing command as a
 * three-byte header plus an optional payload. BleInputReport decodes one incoming input packet
 * into button, trigger and stick fields. A caller parses a packet into a fresh BleInputReport,
 * then calls emitChanges with the previously parsed report, so only the differences become
 * PadKeyEvent and PadMotionEvent objects, which are read back through getKeyEvents and
 * getMotionEvents. The command subclasses differ only in the type byte they put in the header.
 */
package com.obvotor.pad.server;

import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class BleProtocol {

    /**
     * Base for every packet: subclasses supply only the type byte through getType, and toBytes
     * assembles the frame.
     */
    public static abstract class BleMessage {

        protected byte[] payload = null;
        protected byte[] buffer = null;
        /**
         * Captured once at construction, and every event this report emits carries this same time,
         * so build one report per packet.
         */
        protected long timestamp = System.currentTimeMillis();
        /**
         * Defaults to 1 until setDeviceId is called. Events copy the value when they are created,
         * so set it before emitChanges.
         */
        protected int deviceId = 1;

        public abstract int getType();

        public void setDeviceId(int deviceID) {
            deviceId = deviceID;
        }

        /**
         * Fills byte 0 with the fixed value 32 and byte 2 with the type. Byte 1 stays zero here
         * and is written by toBytes once the final length is known.
         */
        protected void buildHeader() {
            buffer = new byte[3];
            buffer[0] = 32;
            buffer[2] = (byte) this.getType();
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        /**
         * Rebuilds the header on every call. Byte 1 becomes the length of the whole frame, header
         * included: a two-byte payload gives a five-byte frame with result[1] = 5, and no payload
         * gives the bare three-byte header with result[1] = 3. The byte cast keeps only the low
         * eight bits of the length.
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
         * Outgoing commands have nothing to decode, so the base returns false; only the input
         * report overrides this.
         */
        public boolean parse(byte[] data) {
            return false;
        }
    }

    // input report
    public static class BleInputReport extends BleMessage {

        /**
         * Events accumulate across calls to emitChanges, and nothing clears these lists.
         */
        ArrayList<PadKeyEvent> keyEvents = new ArrayList<>();
        ArrayList<PadMotionEvent> motionEvents = new ArrayList<>();

        /**
         * Holds 32 zero bytes until parse replaces it with a copy of the packet, so a fresh report
         * compares as all buttons released when used as the previous state.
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
         * Sticks start at 128, which toAxisValue maps to exactly 0, and triggers start at 0. A
         * first packet with centred sticks and released triggers therefore emits no stick or
         * trigger event.
         */
        int leftStickX = 128;
        int leftStickY = 128;
        int rightStickX = 128;
        int rightStickY = 128;

        @Override
        public int getType() {
            return 0x01;
        }

        @Override
        public boolean parse(byte[] data) {
            boolean ret = true;
            Log.d("PadProtocol_Ble", ByteUtil.toHexString(data));

            try {
                // Copied rather than referenced, so a caller that reuses its read buffer for the
                // next packet cannot change what this report compares against.
                rawReport = new byte[data.length];
                System.arraycopy(data, 0, rawReport, 0, rawReport.length);

                dpadUp = (data[3] & 0x01) > 0;
                dpadDown = (data[3] & 0x02) > 0;
                dpadLeft = (data[3] & 0x04) > 0;
                dpadRight = (data[3] & 0x08) > 0;
                start = (data[3] & 0x10) > 0;
                back = (data[3] & 0x20) > 0;
                leftThumb = (data[3] & 0x40) > 0;
                rightThumb = (data[3] & 0x80) > 0;

                extraButton198 = (data[4] & 0x01) > 0;
                extraButton199 = (data[4] & 0x02) > 0;
                buttonA = (data[4] & 0x04) > 0;
                buttonB = (data[4] & 0x08) > 0;
                buttonX = (data[4] & 0x10) > 0;
                buttonY = (data[4] & 0x20) > 0;
                buttonL1 = (data[4] & 0x40) > 0;
                buttonR1 = (data[4] & 0x80) > 0;

                leftTrigger = ByteUtil.toUnsigned(data[5]);
                rightTrigger = ByteUtil.toUnsigned(data[6]);

                leftStickX = ByteUtil.toUnsigned(data[7]);
                leftStickY = ByteUtil.toUnsigned(data[9]);
                rightStickX = ByteUtil.toUnsigned(data[11]);
                rightStickY = ByteUtil.toUnsigned(data[13]);

            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        /**
         * Scales 0..255 to 0..1 and clamps at both ends: 128 gives 128/255 ≈ 0.502, 0 or below
         * gives 0, and 255 or above gives 1.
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
         * Maps a 0..255 reading to -1..1, with 128 as exact zero. The upper half divides by 127
         * and the lower half by 128, so both ends reach ±1: 192 gives 64/127 ≈ 0.504 and 64 gives
         * -64/128 = -0.5. When negative is set the sign is flipped, and addStickEvent sets it for
         * the Y axis only. The early return at 128 skips the flip.
         */
        private float toAxisValue(int value, boolean negative) {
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

            ret = negative ? -ret : ret;

            return ret;
        }

        private void addButtonEvent(int keyCode, boolean on) {
            addKeyEvent(keyCode, on ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, 1.0f);
        }

        /**
         * Triggers are reported with action -1 instead of down or up, carrying the scaled pressure
         * as the value.
         */
        private void addTriggerEvent(int keyCode, int value) {
            addKeyEvent(keyCode, -1, triggerValue(value));
        }

        private void addKeyEvent(int keyCode, int action, float value) {
            PadKeyEvent event = new PadKeyEvent(timestamp, deviceId, keyCode, action, value);
            keyEvents.add(event);
        }

        private void addStickEvent(int keyCode, int value_x, int value_y) {
            PadMotionEvent event = new PadMotionEvent(timestamp, deviceId, keyCode, toAxisValue(value_x, false), toAxisValue(value_y, true));
            motionEvents.add(event);
        }

        /**
         * A null previous report is treated as a fresh one, so the first packet is compared
         * against released buttons, zero triggers and centred sticks. Each button byte is compared
         * as a whole first, and the single flags are checked only when it differs. For example,
         * byte 3 going from 0x01 to 0x05 leaves dpadUp unchanged and appends one DOWN event for
         * DPAD_LEFT. A stick emits one motion event with both axes when either axis moved.
         */
        public void emitChanges(BleInputReport lastReport) {
            lastReport = lastReport == null ? new BleInputReport() : lastReport;

            if (rawReport[3] != lastReport.rawReport[3]) {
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


            if (rawReport[4] != lastReport.rawReport[4]) {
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

    public static class BleCommandType2 extends BleMessage {
        @Override
        public int getType() {
            return 0x02;
        }
    }

    public static class BleCommandType6 extends BleMessage {
        @Override
        public int getType() {
            return 0x06;
        }
    }

    /**
     * BleCommandType8a and BleCommandType8b produce identical frames, both with type byte 0x08.
     */
    public static class BleCommandType8a extends BleMessage {
        @Override
        public int getType() {
            return 0x08;
        }
    }

    public static class BleCommandType8b extends BleMessage {
        @Override
        public int getType() {
            return 0x08;
        }
    }

    public static class BleCommandType11 extends BleMessage {
        @Override
        public int getType() {
            return 0x0B;
        }
    }
}
