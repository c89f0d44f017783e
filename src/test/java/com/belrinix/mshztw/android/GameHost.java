/*
 * The host's part under Robolectric, for the tests and the Launcher: starts the app as its
 * manifest does and gives what a device would: a signing certificate for the installed app, a USB
 * pad (a stand-in for the device, built on Robolectric's USB shadows) and the pad service bound
 * for real, which Robolectric does not create by itself.
 */
package com.belrinix.mshztw.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.belrinix.fight.task.ShadowEJTask;
import com.obvotor.pad.server.GamePadService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class GameHost {

	public static EJFight start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
		ShadowEJTask.calls.clear();
		return Robolectric.buildActivity(EJFight.class).create().start().resume().get();
	}

	// The native game's call, answered to "cb", run as the main thread runs it.
	public static void call(String func, int arg1, int arg2, String arg3) {
		EJFight.callFuncGloabel(func, arg1, arg2, arg3, "cb");
		idle();
	}

	// What the OASIS stand-in was asked, as "name[args]".
	public static List<String> oasis() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OASIS")) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main looper until the game is called back with a line starting with prefix, or 5 s pass.
	public static String waitFor(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			synchronized (ShadowEJTask.calls) {
				for (String call : ShadowEJTask.calls) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	public static UsbDevice usbDevice(int vendorId, int productId, int interfaceCount, int endpointType) {
		UsbInterface[] interfaces = new UsbInterface[interfaceCount];
		for (int i = 0; i < interfaceCount; i++) {
			interfaces[i] = new UsbInterface(i, 0, "pad", 0xFF, 0x5D, 0x01);
			interfaces[i].setEndpoints(new Parcelable[0]);
		}
		interfaces[0].setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, endpointType, 32, 4),
				new UsbEndpoint(0x01, endpointType, 32, 8) });
		UsbConfiguration configuration = new UsbConfiguration(1, "pad", 0xA0, 250);
		configuration.setInterfaces(interfaces);
		return new UsbDevice.Builder("/dev/bus/usb/001/00" + vendorId % 10, vendorId, productId, 0xFF, 0xFF, 0xFF,
				"Microsoft", "Controller", "1.14", new UsbConfiguration[] { configuration }, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	// A pad shaped like the Xbox 360 one, attached with the app's permission.
	public static UsbDevice addPad() {
		UsbDevice pad = usbDevice(0x045E, 0x028E, 4, UsbConstants.USB_ENDPOINT_XFER_INT);
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usbManager).addOrUpdateUsbDevice(pad, true);
		return pad;
	}

	public static GamePadService bindPadService() {
		Application app = RuntimeEnvironment.getApplication();
		GamePadService service = Robolectric.buildService(GamePadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GamePadService.class),
				service.onBind(new Intent()));
		return service;
	}
}
