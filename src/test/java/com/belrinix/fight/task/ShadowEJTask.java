/*
 * Stand-in for the game's native (C++) side, whose library is not here: EJTask.gloabelCallback is
 * native. This Robolectric shadow, registered in robolectric.properties, prints each call as one
 * line and keeps it for a test to read.
 */
package com.belrinix.fight.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EJTask.class)
public class ShadowEJTask {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	public static void gloabelCallback(String function, int arg1, int arg2, String arg3) {
		String line = "gloabelCallback " + function + " " + arg1 + " " + arg2 + " " + arg3;
		System.out.println(line);
		calls.add(line);
	}
}
