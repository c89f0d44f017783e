/*
 * Checks the pad protocol classes without a device. Input reports parse raw bytes and, through
 * emitChanges, turn the difference from the previous report into key and motion events. Command
 * frames serialize with their length in byte 1. Device_UsbXbox360.isValidDevice accepts only a
 * given vendor, product and interface shape, tested on devices built by GameHost.usbDevice.
 */
package com.obvotor.pad.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConstants;
import android.view.KeyEvent;

import com.belrinix.mshztw.android.GameHost;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadProtocolTest {

    /**
     * parse must succeed; a null last compares against no earlier report, and the events are read
     * after emitChanges.
     */
    private static UsbXbox360Protocol.UsbInputReport usb(byte[] data, UsbXbox360Protocol.UsbInputReport last) {
        UsbXbox360Protocol.UsbInputReport report = new UsbXbox360Protocol.UsbInputReport();
        assertTrue(report.parse(data));
        report.emitChanges(last);
        return report;
    }

    @Test
    public void usbReportsGiveOnlyWhatChanged() {
        byte[] data = new byte[20];
        // 20 bytes is enough to parse; the BLE test shows 10 is not.
        data[3] = 0x10; // A down, all else at rest
        UsbXbox360Protocol.UsbInputReport first = usb(data, null);
        assertEquals(1, first.getKeyEvents().size());
        PadKeyEvent down = first.getKeyEvents().get(0);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertTrue(first.getMotionEvents().isEmpty());

        // A clone, so equal content rather than the same array yields no key event.
        UsbXbox360Protocol.UsbInputReport same = usb(data.clone(), first);
        assertTrue(same.getKeyEvents().isEmpty());

        data[3] = 0;
        // 0x7F in byte 9 gives the motion with keyCode 200 and Y 1.0, alongside A's ACTION_UP.
        data[9] = 0x7F; // left stick Y up
        UsbXbox360Protocol.UsbInputReport next = usb(data, same);
        assertEquals(KeyEvent.ACTION_UP, next.getKeyEvents().get(0).getAction());
        PadMotionEvent stick = next.getMotionEvents().get(0);
        assertEquals(200, stick.getKeyCode());
        assertEquals(1.0f, stick.getY(), 0.001f);
    }

    @Test
    public void bleReportsFlipYAndGiveOnlyWhatChanged() {
        byte[] data = new byte[20];
        // With 0x80 in bytes 7, 11 and 13 and 0xFF in byte 9, the first report yields no key
        // event, X 0.0 and Y -1.0.
        data[7] = (byte) 0x80; // left stick X and Y at rest
        data[9] = (byte) 0xFF;
        data[11] = (byte) 0x80;
        data[13] = (byte) 0x80;
        BleProtocol.BleInputReport first = new BleProtocol.BleInputReport();
        assertTrue(first.parse(data));
        first.emitChanges(null);
        assertTrue(first.getKeyEvents().isEmpty());
        assertEquals(-1.0f, first.getMotionEvents().get(0).getY(), 0.001f);
        assertEquals(0.0f, first.getMotionEvents().get(0).getX(), 0.001f);

        BleProtocol.BleInputReport same = new BleProtocol.BleInputReport();
        assertTrue(same.parse(data.clone()));
        same.emitChanges(first);
        // An unchanged report emits no motion.
        assertTrue(same.getMotionEvents().isEmpty());
        // Ten bytes are too few to parse.
        assertFalse(new BleProtocol.BleInputReport().parse(new byte[10]));
    }

    @Test
    public void framesCarryTheirLengthInByteOne() {
        // USB frame: type 1, length 3, the payload byte.
        UsbXbox360Protocol.UsbCommandType1 led = new UsbXbox360Protocol.UsbCommandType1();
        led.setPayload(new byte[] { 1 });
        assertArrayEquals(new byte[] { 1, 3, 1 }, led.toBytes());
        // BLE frames begin with 32, then the total length, then the type: 5 bytes for type 2 with
        // two payload bytes, and 3 for type 6 with none.
        BleProtocol.BleCommandType2 ble = new BleProtocol.BleCommandType2();
        ble.setPayload(new byte[] { 5, 6 });
        assertArrayEquals(new byte[] { 32, 5, 2, 5, 6 }, ble.toBytes());
        assertArrayEquals(new byte[] { 32, 3, 6 }, new BleProtocol.BleCommandType6().toBytes());
    }

    @Test
    public void onlyThePadsShapeIsAValidDevice() {
        int xfer = UsbConstants.USB_ENDPOINT_XFER_INT;
        // Vendor 0x1438 with product 0xF801, four interfaces and interrupt endpoints is valid;
        // changing vendor, the interface count or the endpoint type, or passing null, is not.
        assertTrue(Device_UsbXbox360.isValidDevice(GameHost.usbDevice(0x1438, 0xF801, 4, xfer)));
        assertFalse(Device_UsbXbox360.isValidDevice(GameHost.usbDevice(0x045E, 0xF801, 4, xfer)));
        assertFalse(Device_UsbXbox360.isValidDevice(GameHost.usbDevice(0x045E, 0x028E, 3, xfer)));
        assertFalse(Device_UsbXbox360.isValidDevice(GameHost.usbDevice(0x045E, 0x028E, 4, UsbConstants.USB_ENDPOINT_XFER_BULK)));
        assertFalse(Device_UsbXbox360.isValidDevice(null));
    }
}
