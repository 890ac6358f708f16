/*
 * Defines the Bundle keys and integer codes that describe a device's playback status, plus two
 * helpers. filter returns a copy of a Bundle cut down to chosen keys, and parseVolume turns volume
 * text into a non-negative Integer or null.
 */
package com.zendanor.ConsoletteLib.dmdevice;

import android.os.Bundle;

import com.zendanor.Consolette.util.LogUtil;

import java.util.HashSet;

public class DMDevicePlaybackStatus {
	public static final String KEY_DEVICE_UDN = "udn";
	public static final String KEY_PLAY_STATE = "play_state";
	public static final String KEY_PLAY_POSITION = "play_position";
	public static final String KEY_PLAY_DURATION = "play_duration";
	public static final String KEY_SHUFFLE_ENABLED = "shuffled";
	public static final String KEY_REPEAT_MODE = "repeat";
	public static final String KEY_PLAYING_CONTENT = "play_content";
	public static final String KEY_COMMAND_RESULT = "command_result";
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_CONTROLLING_PLAYBACK = "have_control";
	public static final String KEY_AVAILABLE_ACTIONS = "actions";

	/**
	 * Each code group has its own range (states 128–143, results 144–148, actions 160–165, repeat
	 * 176–178), so no code from one group equals a code from another.
	 */
	public final static int STATE_STOPPED = 128;
	public final static int STATE_TRANSITIONING = 129;
	public final static int STATE_PLAYING = 130;
	public final static int STATE_PAUSED = 131;
	public final static int STATE_UNKNOWN = 143;

	public final static int RESULT_OK = 144;
	public final static int RESULT_FAILED = 145;
	public final static int RESULT_TIMEOUT = 146;
	public final static int RESULT_INVALID_STATE = 148;

	public final static int ACTION_PLAY = 160;
	public final static int ACTION_PAUSE = 161;
	public final static int ACTION_STOP = 162;
	public final static int ACTION_SKIP_NEXT = 163;
	public static final int ACTION_SKIP_PREVIOUS = 164;
	public static final int ACTION_SEEK = 165;

	public final static int REPEAT_OFF = 176;
	public final static int REPEAT_ONE = 177;
	public final static int REPEAT_ALL = 178;

	/**
	 * Keeps only keys named in any of the arrays and leaves orig unchanged. For example, keys udn,
	 * volume and repeat filtered with {KEY_VOLUME} leave only volume. Null arrays or entries are
	 * logged and skipped, and passing no arrays gives an empty Bundle.
	 */
	static public Bundle filter(Bundle orig, String[]... keys) {
		Bundle ret = new Bundle(orig);
		// Starts from every key and then drops the wanted ones, which leaves the set of keys to
		// remove.
		HashSet<String> needlessKeys = new HashSet<String>(ret.keySet());

		if (needlessKeys != null) {
			for (String[] k1 : keys) {
				if (k1 != null) {
					for (String k2 : k1) {
						if (k2 != null) {
							needlessKeys.remove(k2);
						} else {
							LogUtil.w("needlessKeys::keys::key is null");
						}
					}
				} else {
					LogUtil.w("needlessKeys::keys is null");
				}
			}
			for (String k : needlessKeys) {
				if (k != null) {
					ret.remove(k);
				} else {
					LogUtil.w("needlessKeys::key is null");
				}
			}
		}

		return ret;
	}

	/**
	 * Returns null for null, "--", non-numeric or negative text, so "42" gives 42 and "-3" gives
	 * null.
	 */
	public static Integer parseVolume(String s) {
		Integer ret = null;

		if (s != null && !s.equals("--")) {
			try {
				int volume = Integer.parseInt(s);

				if (volume >= 0) {
					ret = volume;
				}
			} catch (NumberFormatException ignored) {}
		}

		return ret;
	}
}
