/*
 * The app's log front over android.util.Log. Callers pass a level: the android.util.Log levels
 * (6 = ERROR) go to that level, 11 is a routine trace (debug) and 21 an error. A null message is
 * logged as "null" rather than thrown on.
 */
package com.melrilia.logger;

import android.util.Log;

public class Logger {

	private static final int TRACE = 11;
	private static final int ERROR = 21;

	public static void printMessage(String tag, String message, int level) {
		if (level == TRACE) {
			level = Log.DEBUG;
		} else if (level == ERROR || level > Log.ASSERT) {
			level = Log.ERROR;
		} else if (level < Log.VERBOSE) {
			level = Log.VERBOSE;
		}
		Log.println(level, tag, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		printMessage(tag, message, Log.DEBUG);
	}

	private Logger() {
	}
}
