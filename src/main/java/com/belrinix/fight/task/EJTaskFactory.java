/*
 * Maps a function name and its arguments to a task, or to null when the name is unsupported.
 */
package com.belrinix.fight.task;

public interface EJTaskFactory {
	public EJTask createTask(String func, int a, int b, String bundle, String callback);
}
