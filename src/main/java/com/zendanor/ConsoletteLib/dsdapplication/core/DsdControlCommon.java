/*
 * Static logging helpers that pass a message to the Android log with an empty tag: DMALog and
 * DMPass log at info level, DMDLog and DMFLog at debug level.
 */
package com.zendanor.ConsoletteLib.dsdapplication.core;

import android.util.Log;

public class DsdControlCommon {

	public static void DMALog(String msg) {
		Log.i("", msg);
	}

	public static void DMDLog(String msg) {
		Log.d("", msg);
	}

	public static void DMFLog(String msg) {
		Log.d("", msg);
	}

	public static void DMPass(String msg) {
		Log.i("", msg);
	}

}
