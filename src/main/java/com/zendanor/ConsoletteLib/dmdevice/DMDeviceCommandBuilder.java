/*
 * Collects a playback command in a Bundle, using the key and value names that
 * AbstractDMDeviceControllerImpl.executePlaybackCommandImpl reads. The action methods set
 * PARAM_ACTION and the with* methods add optional values, each returning the builder for chaining,
 * and build hands out a copy.
 */
package com.zendanor.ConsoletteLib.dmdevice;

import android.os.Bundle;

public class DMDeviceCommandBuilder {

	public static final String PARAM_ACTION = "action";
	public static final String PARAM_REPEAT_MODE = "repeat_mode";
	public static final String PARAM_VOLUME_VALUE = "volume_value";
	public static final String PARAM_SHUFFLE_ENABLED = "shuffle";
	public static final String PARAM_POSITION = "position";
	public static final String PARAM_OBJECT_ID = "object_id";
	public static final String PARAM_END_PLAYBACK_CONTROL = "end_control";

	// Action values
	public static final int ACTION_PLAY = 0;
	public static final int ACTION_PAUSE = 1;
	public static final int ACTION_STOP = 2;
	public static final int ACTION_SEEK = 3;
	public static final int ACTION_NEXT_CONTENT = 4;
	public static final int ACTION_PREV_CONTENT = 5;
	public static final int ACTION_SET_REPEAT = 6;
	public static final int ACTION_SET_SHUFFLED = 7;
	public static final int ACTION_SET_VOLUME = 8;
	public static final int ACTION_PLAY_AGAIN_FROM_BEGINNING = 9;

	// Repeat modes
	public static final int REPEAT_OFF = 0xB0;
	/**
	 * Passed through unchanged in PARAM_REPEAT_MODE; getNextPrevPlaybackObjectId compares against
	 * REPEAT_ONE and REPEAT_ALL.
	 */
	public static final int REPEAT_ONE = 0xB1;
	public static final int REPEAT_ALL = 0xB2;

	/**
	 * Kept across build calls until reset; a new action replaces PARAM_ACTION but leaves earlier
	 * values, so seek(5) then pause() still carries position 5.
	 */
	private Bundle mParams = new Bundle();

	public Bundle build() {
		// With no action set there is no command, and null is returned.
		if (!mParams.containsKey(PARAM_ACTION)) {
			return null;
		}

		// A copy, so later changes to this builder do not show in a Bundle already returned.
		return new Bundle(mParams);
	}

	public DMDeviceCommandBuilder reset() {
		mParams.clear();
		return this;
	}

	private DMDeviceCommandBuilder set(String key, int value) {
		mParams.putInt(key, value);
		return this;
	}

	private DMDeviceCommandBuilder set(String key, String value) {
		mParams.putString(key, value);
		return this;
	}

	private DMDeviceCommandBuilder set(String key, boolean value) {
		mParams.putBoolean(key, value);
		return this;
	}

	private DMDeviceCommandBuilder setAction(int action) {
		return set(PARAM_ACTION, action);
	}

	/**
	 * Add withContent, withRepat or withShuffled to have the repeat mode, shuffle flag and object
	 * id applied before playback starts.
	 */
	public DMDeviceCommandBuilder play() {
		return setAction(ACTION_PLAY);
	}

	public DMDeviceCommandBuilder pause() {
		return setAction(ACTION_PAUSE);
	}

	/**
	 * Combine with withEndPlaybackControl to have stopPlaybackControl called instead of stop.
	 */
	public DMDeviceCommandBuilder stop() {
		return setAction(ACTION_STOP);
	}

	public DMDeviceCommandBuilder next() {
		return setAction(ACTION_NEXT_CONTENT);
	}

	public DMDeviceCommandBuilder previous() {
		return setAction(ACTION_PREV_CONTENT);
	}

	public DMDeviceCommandBuilder seek(int position) {
		return setAction(ACTION_SEEK).set(PARAM_POSITION, position);
	}

	public DMDeviceCommandBuilder setRepeat(int repeatMode) {
		return setAction(ACTION_SET_REPEAT).withRepat(repeatMode);
	}

	public DMDeviceCommandBuilder setShuffleEnabled(boolean enabled) {
		return setAction(ACTION_SET_SHUFFLED).withShuffled(enabled);
	}

	public DMDeviceCommandBuilder setVolume(String value) {
		return setAction(ACTION_SET_VOLUME).set(PARAM_VOLUME_VALUE, value);
	}

	public DMDeviceCommandBuilder setVolume(int value) {
		// Converted to a decimal string, for example 25 becomes "25".
		return setVolume(String.valueOf(value));
	}

	public DMDeviceCommandBuilder playAgainFromBeginning() {
		return setAction(ACTION_PLAY_AGAIN_FROM_BEGINNING);
	}

	public DMDeviceCommandBuilder withContent(String objectId) {
		return set(PARAM_OBJECT_ID, objectId);
	}

	public DMDeviceCommandBuilder withRepat(int repeatMode) {
		return set(PARAM_REPEAT_MODE, repeatMode);
	}

	public DMDeviceCommandBuilder withShuffled(boolean enabled) {
		return set(PARAM_SHUFFLE_ENABLED, enabled);
	}

	public DMDeviceCommandBuilder withEndPlaybackControl() {
		// The receiver checks only that the key is present, not its value.
		return set(PARAM_END_PLAYBACK_CONTROL, true);
	}

}
