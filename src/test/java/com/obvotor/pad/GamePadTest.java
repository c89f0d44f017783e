/*
 * Plays a USB pad end to end: GameHost attaches a pad, binds the real GamePadService and starts
 * the game, then tests write raw input reports into the shadow USB connection and read the game's
 * callbacks (code 0, an event code, JSON). The order in setUp matters, because the pad must be
 * attached and the service bound before start for the service's private pads map to hold the pad.
 * The "NewGamePad" 1001 call is answered "succ" and comes before every event the tests wait for.
 */
package com.obvotor.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;

import com.belrinix.fight.task.ShadowEJTask;
import com.belrinix.mshztw.android.GameHost;
import com.obvotor.pad.server.GamePadService;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamePadTest {
    private GamePadService service;
    private Object pad;
    private UsbDeviceConnection connection;

    @Before
    public void setUp() {
        GameHost.addPad();
        service = GameHost.bindPadService();
        GameHost.start();
        Map<?, ?> pads = ReflectionHelpers.getField(service, "pads");
        // Takes the first key of pads; this needs the service to have found at least one pad.
        pad = pads.keySet().iterator().next();
        // The pad's connection, whose shadow lets the test feed incoming reports and read the
        // frames sent out.
        connection = ReflectionHelpers.getField(pad, "usbConnection");
        GameHost.call("NewGamePad", 1001, 0, null);
    }

    // An input report of the pad: buttons byte 3, left trigger byte 4, left stick X high byte 7.
    private void report(int buttons, int trigger, int stickX) throws InterruptedException {
        // 32 bytes, the packet size GameHost gives the pad's endpoints.
        byte[] report = new byte[32];
        report[1] = 0x14;
        report[3] = (byte) buttons;
        report[4] = (byte) trigger;
        report[7] = (byte) stickX;
        // writeIncomingData throws IllegalStateException until the pad's reader waits on the
        // connection; retries every 10 ms, rethrowing at i 201, after about 2 s.
        for (int i = 0;; i++) {
            try {
                shadowOf(connection).writeIncomingData(report);
                return;
            } catch (IllegalStateException readerNotStarted) {
                if (i > 200) {
                    throw readerNotStarted;
                }
                Thread.sleep(10);
            }
        }
    }

    private static JSONObject event(String code) throws Exception {
        // Events use callback code 0; if waitFor times out it returns null, and substring then
        // throws NullPointerException.
        String prefix = "gloabelCallback cb 0 " + code + " ";
        return new JSONObject(GameHost.waitFor(prefix).substring(prefix.length()));
    }

    @Test
    public void padKeysTriggersAndSticksReachTheGame() throws Exception {
        // Button bit 0x10 gives keyCode 96 (KEYCODE_BUTTON_A) as event 1008; controllerId 0 is the
        // first pad.
        report(0x10, 0, 0);
        JSONObject down = event("1008");
        assertEquals(96, down.getInt("keyCode"));
        assertEquals(0, down.getInt("controllerId"));
        report(0, 0, 0);
        assertEquals(96, event("1007").getInt("keyCode"));
        // A full trigger gives keyCode 104 (KEYCODE_BUTTON_L2) with pressure 100.
        report(0, 0xFF, 0);
        JSONObject trigger = event("1009");
        assertEquals(104, trigger.getInt("keyCode"));
        assertEquals(100, trigger.getInt("pressure"));
        // The trigger stays at 0xFF so that only the stick changes; 0x7F in the X high byte gives
        // x 100.
        report(0, 0xFF, 0x7F);
        JSONObject stick = event("1010");
        assertEquals(100, stick.getInt("x"));
        assertEquals(0, stick.getInt("y"));
    }

    @Test
    public void padListRumbleAndKeysDownAnswers() throws Exception {
        GameHost.call("NewGamePad", 1006, 0, null);
        // hardware1 is vendor and product in decimal: 0x045E is 1118 and 0x028E is 654.
        JSONObject list = event("1006");
        assertEquals("xbox360", list.getString("name1"));
        assertEquals("1118.654", list.getString("hardware1"));
        assertEquals(0, list.getInt("id1"));

        GameHost.call("NewGamePad", 1003, 0, "1.5");
        InputStream written = shadowOf(connection).getOutgoingDataStream();
        byte[] frames = new byte[11];
        // Byte 1 of each frame is its length, 3 then 8, making 11 bytes written.
        assertEquals(11, written.read(frames));
        // The LED frame of controller 0, then the rumble with the left motor at full.
        assertArrayEquals(new byte[] { 1, 3, 1, 0, 8, 0, -1, 0, 0, 0, 0 }, frames);

        ShadowEJTask.calls.clear();
        GameHost.call("NewGamePad", 1005, 0, null);
        // 1005 answers code 1 with a fixed message instead of key states.
        assertEquals(Arrays.asList("gloabelCallback cb 1 1005 isKeysDown not support"), ShadowEJTask.calls);
    }

    @Test
    public void removedListenerGetsNoMoreEvents() throws Exception {
        // After 1002 a press still updates keyStates, but no event is called back.
        GameHost.call("NewGamePad", 1002, 0, null);
        report(0x10, 0, 0);
        Map<Integer, Boolean> keyStates = ReflectionHelpers.getField(pad, "keyStates");
        // keyStates is filled on the reader's thread, so it is polled for up to 5 s; idle then
        // runs any posted callback before the list is checked.
        for (int i = 0; i < 500 && keyStates.get(96) == null; i++) {
            Thread.sleep(10);
        }
        GameHost.idle();
        assertEquals(true, keyStates.get(96));
        assertEquals(Arrays.asList("gloabelCallback cb 0 1001 succ", "gloabelCallback cb 0 1002 succ"), ShadowEJTask.calls);
    }

    @Test
    public void homeReleasesHeldKeys() throws Exception {
        report(0x10, 0, 0);
        event("1008");
        // ACTION_HOME, sent straight to onStartCommand, releases the held key as event 1007.
        service.onStartCommand(new Intent(GamePadService.ACTION_HOME), 0, 1);
        assertEquals(96, event("1007").getInt("keyCode"));
    }

    @Test
    public void homeKeyReceiverStartsAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that getNextStartedService returns only what the broadcasts start.
        shadowOf(app).clearStartedServices();
        // Reason "homekey" starts the service with ACTION_HOME.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        GameHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GamePadService.ACTION_HOME, started.getAction());
        assertEquals(GamePadService.class.getName(), started.getComponent().getClassName());

        // Reason "recentapps" starts nothing, and a stop naming this app's package stops nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(GamePadService.ACTION_STOP).putExtra("PACKAGE_NAME", app.getPackageName()));
        GameHost.idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());

        // A stop naming another package does stop the service.
        app.sendBroadcast(new Intent(GamePadService.ACTION_STOP).putExtra("PACKAGE_NAME", "com.other.game"));
        GameHost.idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
    }
}
