/*
 * Runs the playback controller's requests on the Looper thread this Handler was built with. Each
 * public method wraps its arguments in a Message, and handleMessage unpacks it and calls the
 * matching abstract *Impl method, so requests are handled one at a time in the order they were
 * sent. A playback command arrives as a Bundle of DMDeviceCommandBuilder keys, and
 * executePlaybackCommandImpl turns it into calls to abstract primitives such as play, seek or
 * skip. Static helpers read the local playback list, in play order or shuffled order, to pick the
 * first, next or previous object id and its server.
 */
package com.zendanor.ConsoletteLib.dmdevice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.DMDeviceController;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.provider.LocalData;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

/**
 * Implementation of the basic functions for the {@link DMDeviceController}.
 */
public abstract class AbstractDMDeviceControllerImpl extends Handler implements DMDeviceController.Implementation {

	/**
	 * Codes for the four queued requests; handleMessage ignores any other code.
	 */
	protected static final int MSG_SET_CONTROL_DEVICE = 0x8001;
	protected static final int MSG_SET_DEVICE_NOTIFICATION_EVENTS = 0x8002;
	protected static final int MSG_REQUEST_PLAY_STATUS = 0x8003;
	protected static final int MSG_EXECUTE_COMMAND = 0x8004;

	protected static final Uri SERVER_URI = RemoteDataCache.MediaServer.CONTENT_URI;

	/**
	 * Listener set by the caller; shutdown sets it back to null.
	 */
	protected DMDeviceController.NotificationListener mListener;

	protected AbstractDMDeviceControllerImpl(Looper looper) {
		super(looper);
	}

	@Override
	public void shutdown() {
		// Only the listener is dropped; messages already queued on this handler still run.
		setNotificationListener(null);
	}

	@Override
	public void setNotificationListener(DMDeviceController.NotificationListener listener) {
		mListener = listener;
	}

	// Removes all server list information from the local database.
	protected void clearServerList(ContentResolver resolver) {
		// The condition "1" is true for every row, so all rows under SERVER_URI are removed.
		String where = "1";
		resolver.delete(SERVER_URI, where, null);
	}

	protected Message buildMessage(final int what, final Object data) {
		// obtainMessage takes a pooled Message whose target is already this handler.
		Message msg = this.obtainMessage();
		msg.what = what;
		msg.obj = data;

		return msg;
	}

	@Override
	public void setControlDevice(DSDDevice device) {
		// The public request methods only queue a message and return; the work runs later on this
		// handler's thread.
		sendMessage(buildMessage(MSG_SET_CONTROL_DEVICE, device));
	}

	@Override
	public void setPlaybackNotificationEvents(String[] eventKeys, boolean isPause) {
		Bundle b = new Bundle();
		// These key names must match the ones read back in handleMessage.
		b.putStringArray("eventKeys", eventKeys);
		b.putBoolean("isPause", isPause);
		sendMessage(buildMessage(MSG_SET_DEVICE_NOTIFICATION_EVENTS, b));
	}

	@Override
	public void requestPlaybackStatus() {
		sendMessage(buildMessage(MSG_REQUEST_PLAY_STATUS, null));
	}

	@Override
	public void executePlaybackCommand(Bundle command) {
		sendMessage(buildMessage(MSG_EXECUTE_COMMAND, command));
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case MSG_SET_CONTROL_DEVICE: {
				DSDDevice device = (DSDDevice) msg.obj;
				setControlDeviceImpl(device);
				break;
			}

			case MSG_SET_DEVICE_NOTIFICATION_EVENTS: {
				Object params = msg.obj;
				Bundle b = (Bundle) params;
				boolean isPause = b.getBoolean("isPause");

				String[] eventKeys = b.getStringArray("eventKeys");
				// This path always passes false for resetPlaybackInfo.
				setPlaybackNotificationEventsImpl(eventKeys, false, isPause);
				break;
			}

			case MSG_REQUEST_PLAY_STATUS: {
				requestPlaybackStatusImpl();
				break;
			}

			case MSG_EXECUTE_COMMAND: {
				Object param = msg.obj;
				Bundle command = (Bundle) param;
				executePlaybackCommandImpl(command);
				break;
			}

			default:
				break;
		}
	}

	protected void executePlaybackCommandImpl(Bundle command) {
		// A Bundle without an action key reads as 0, which is ACTION_PLAY.
		int action = command.getInt(DMDeviceCommandBuilder.PARAM_ACTION);

		switch (action) {
		case DMDeviceCommandBuilder.ACTION_PLAY: {
			LogUtil.i("ACTION_PLAY");
			// contentSet turns true when the command carries a repeat mode, a shuffle flag or an
			// object id, and play receives that flag.
			boolean contentSet = false;

			// "Set repeat mode" and "Shuffle mode" should be done before playing.
			if (command.containsKey(DMDeviceCommandBuilder.PARAM_REPEAT_MODE)) {
				int mode = command.getInt(DMDeviceCommandBuilder.PARAM_REPEAT_MODE);
				// Passes false for immediateExec here, unlike the standalone ACTION_SET_REPEAT and
				// ACTION_SET_SHUFFLED cases, which pass true.
				setRepeatMode(mode, false);
				contentSet = true;
			}

			boolean shuffle = false;
			if (command.containsKey(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED)) {
				shuffle = command.getBoolean(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED);
				setShuffled(shuffle, false);
				contentSet = true;
			}

			if (command.containsKey(DMDeviceCommandBuilder.PARAM_OBJECT_ID)) {
				String objectId = command.getString(DMDeviceCommandBuilder.PARAM_OBJECT_ID);
				setPlaybackContent(objectId);
				contentSet = true;
			} else if (shuffle) {
				// Reached only when shuffle is true, which has already set contentSet; the
				// implementation receives a null object id.
				setPlaybackContent(null);
			}

			play(contentSet);
			break;
		}
		case DMDeviceCommandBuilder.ACTION_PAUSE:
			LogUtil.i("ACTION_PAUSE");
			pause();
			break;
		case DMDeviceCommandBuilder.ACTION_STOP:
			LogUtil.i("ACTION_STOP");
			// Only the presence of the key is checked, so withEndPlaybackControl turns a stop into
			// stopPlaybackControl.
			if (command.containsKey(DMDeviceCommandBuilder.PARAM_END_PLAYBACK_CONTROL)) {
				stopPlaybackControl();
			} else {
				stop();
			}
			break;
		case DMDeviceCommandBuilder.ACTION_SEEK:
			LogUtil.i("ACTION_SEEK");
			// A missing position reads as 0.
			int position = command.getInt(DMDeviceCommandBuilder.PARAM_POSITION);
			seek(position);
			break;
		case DMDeviceCommandBuilder.ACTION_NEXT_CONTENT:
			LogUtil.i("ACTION_NEXT_CONTENT");
			// skip takes a prev flag: next passes false, previous passes true.
			skip(false);
			break;
		case DMDeviceCommandBuilder.ACTION_PREV_CONTENT:
			LogUtil.i("ACTION_PREV_CONTENT");
			skip(true);
			break;
		case DMDeviceCommandBuilder.ACTION_SET_REPEAT:
			LogUtil.i("ACTION_SET_REPEAT");
			int repeat = command.getInt(DMDeviceCommandBuilder.PARAM_REPEAT_MODE);
			setRepeatMode(repeat, true);
			break;
		case DMDeviceCommandBuilder.ACTION_SET_SHUFFLED:
			LogUtil.i("ACTION_SET_SHUFFLED");
			boolean shuffle = command.getBoolean(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED);
			setShuffled(shuffle, true);
			break;
		case DMDeviceCommandBuilder.ACTION_SET_VOLUME:
			LogUtil.i("ACTION_SET_VOLUME");
			// The volume travels as a string; the builder's int overload converts it first.
			String volume = command.getString(DMDeviceCommandBuilder.PARAM_VOLUME_VALUE);
			setVolume(volume);
			break;
		case DMDeviceCommandBuilder.ACTION_PLAY_AGAIN_FROM_BEGINNING:
			LogUtil.i("ACTION_PLAY_AGAIN_FROM_BEGINNING");
			playAgainFromBeginning();
			break;
		default:
			break;
		}
	}

	protected abstract void setControlDeviceImpl(DSDDevice device);

	protected abstract void setPlaybackNotificationEventsImpl(String[] eventKeys, boolean resetPlaybackInfo, boolean isPause);

	protected abstract void requestPlaybackStatusImpl();

	protected abstract void play(boolean contentSet);

	protected abstract void pause();

	protected abstract void stop();

	protected abstract void stopPlaybackControl();

	protected abstract void seek(int position);

	protected abstract void skip(boolean prev);

	protected abstract void setRepeatMode(int repeat, boolean immediateExec);

	protected abstract void setShuffled(boolean shuffle, boolean immediateExec);

	protected abstract void setVolume(String volume);

	protected abstract void setPlaybackContent(String objectId);

	protected abstract void playAgainFromBeginning();


	/* constant values for playback project ----> */
	private static final String[] PROJECTION_PLAYBACK_OBJID = new String[] { "object_id" };
	private static final String[] PROJECTION_PLAYBACK_SERVER_UDN = new String[] { "server_udn" };

	/* utility methods for playback project ----> */

	protected static String getFirstPlaybackObjectId(Context context, boolean randomAccess) {
		String result = null;

		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String sort = randomAccess ? "shuffled_order" : "play_order";
			cursor = resolver.query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
					PROJECTION_PLAYBACK_OBJID,
					null, null, sort);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * Unless ignoreRepeat is set, REPEAT_ONE returns the given id unchanged. Otherwise the list is
	 * sorted descending for prev and ascending for next, so in both cases the wanted item is the
	 * row after objectId. Example with play_order A, B, C: next from B gives C; prev from A sorts
	 * C, B, A, finds A on the last row, and gives C under REPEAT_ALL or null otherwise. An
	 * objectId not in the list also gives null.
	 */
	protected static String getNextPrevPlaybackObjectId(Context context, String objectId, boolean prev, boolean ignoreRepeat, int repeatMode,
			boolean randomAccess) {
		if (ignoreRepeat
				|| DMDeviceCommandBuilder.REPEAT_ONE != repeatMode) {
			String result = null;
			Cursor cursor = null;

			try {
				ContentResolver resolver = context.getContentResolver();
				String sort = randomAccess ? "shuffled_order" : "play_order";
				sort += (prev ? " DESC" : " ASC");
				cursor = resolver.query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
						PROJECTION_PLAYBACK_OBJID,
						null, null, sort);
				if (cursor != null && cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						String tmpObjectId = cursor.getString(0);
						if (tmpObjectId.equals(objectId)) {
							// Both branches are the same because the direction is already set by
							// the sort order.
							if (prev) {
								if (cursor.getCount() - 1 != cursor.getPosition()) {
									cursor.moveToNext();
									result = cursor.getString(0);
								} else if (DMDeviceCommandBuilder.REPEAT_ALL == repeatMode) {
									cursor.moveToFirst();
									result = cursor.getString(0);
								}
							} else {
								if (cursor.getCount() - 1 != cursor.getPosition()) {
									cursor.moveToNext();
									result = cursor.getString(0);
								} else if (DMDeviceCommandBuilder.REPEAT_ALL == repeatMode) {
									cursor.moveToFirst();
									result = cursor.getString(0);
								}
							}
							break;
						}
					}
				}
			} finally {
				closeCursor(cursor);
			}

			return result;
		} else {
			return objectId;
		}
	}

	protected static String getServerUdnForPlaybackContent(Context context, String objectId) {
		Cursor cursor = null;

		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
					PROJECTION_PLAYBACK_SERVER_UDN,
					"object_id=?", new String[] { objectId }, null);
			// Takes the server_udn of the first row whose object_id matches, or null; the finally
			// block closes the cursor even on the early return.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Accepts null so callers can close in finally after a query that returned no cursor or threw
	 * first.
	 */
	protected static void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}
}
