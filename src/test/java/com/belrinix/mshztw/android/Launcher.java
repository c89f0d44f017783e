/*
 * The start: launches the app under Robolectric as its manifest does (EJGlobalApplication, then
 * EJFight through create, start, resume), with a USB pad attached, then plays the native game's
 * calls from the file named by -Dcalls, one a line, fields split by '|' and taken as written
 * ("null" for null):
 *   callFuncGloabel|func|arg1|arg2|arg3|callback
 *   copyToClipBoard|text    initCrashReport|json    testJavaCrash
 * Each gloabelCallback line and the stand-ins' log lines are printed.
 */
package com.belrinix.mshztw.android;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		GameHost.addPad();
		GameHost.bindPadService();
		GameHost.start();
		int shown = printLogs(0);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				play(line.split("\\|", -1));
			} catch (Throwable e) {
				System.out.println("exception: " + e);
			}
			GameHost.idle();
			Thread.sleep(300);
			GameHost.idle();
			shown = printLogs(shown);
		}
	}

	private static String arg(String field) {
		return field.equals("null") ? null : field;
	}

	private static void play(String[] fields) {
		switch (fields[0]) {
		case "callFuncGloabel":
			EJFight.callFuncGloabel(fields[1], Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
					arg(fields[4]), arg(fields[5]));
			break;
		case "copyToClipBoard":
			EJFight.copyToClipBoard(arg(fields[1]));
			break;
		case "initCrashReport":
			EJFight.initCrashReport(arg(fields[1]));
			break;
		case "testJavaCrash":
			EJFight.testJavaCrash();
			break;
		default:
			System.out.println("unknown entry point " + fields[0]);
		}
	}

	private static int printLogs(int shown) {
		List<String> calls = GameHost.oasis();
		for (int i = shown; i < calls.size(); i++) {
			System.out.println("OASIS " + calls.get(i));
		}
		return calls.size();
	}
}
