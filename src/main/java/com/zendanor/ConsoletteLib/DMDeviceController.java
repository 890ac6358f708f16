/*
 * Front object for media-server browsing and playback control that forwards its operations to a
 * swappable Implementation, either the demo one or the real one chosen by setIsDemoMode. The
 * listener is kept here so it survives a swap and is handed to each new implementation. Playback
 * notification events are reference-counted across callers, and each register or unregister passes
 * the whole current event set down to the implementation. setIsDemoMode must be called before the
 * methods that use the implementation without a null check.
 */
package com.zendanor.ConsoletteLib;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.zendanor.ConsoletteLib.dmdevice.DMDeviceControllerImpl;
import com.zendanor.ConsoletteLib.dmdevice.DemoDMDeviceControllerImpl;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.HashMap;

public final class DMDeviceController
{
	public static interface NotificationListener {
		public void onServerLost(final String udn);
		public void onPlayStatusChange(final Bundle status);
		public void onPlayStatusObtained(final Bundle status);
	}

	public static interface Implementation {
		public void refreshServerList();
		public int startGetContentList(final String udn, final String objectId, final String isReAssignTrackNumber);
		public int startSearchContentList(final String udn, final String objectId, final String searchText);
		public void cancelContentListOperation(int id);
		public void cancelAllContentListOperation();
		public void setControlDevice(final DSDDevice device);
		public boolean isPlaybackControlling();
		public void setPlaybackNotificationEvents(final String[] events, final boolean enable);
		public void requestPlaybackStatus();
		public void executePlaybackCommand(final Bundle bundle);
		public void shutdown();
		public void setNotificationListener(final NotificationListener listener);
	}

	private Context mContext;
	private Looper mLooper;

	private Implementation mImpl;

	/**
	 * Outstanding registrations per event name; an event stays in the map only while its count is
	 * above zero.
	 */
	private HashMap<String, Integer> mNotificationEvents = new HashMap<String, Integer>();

	private NotificationListener mListener;

	public DMDeviceController(final Context context, final Looper looper) {
		mContext = context;
		mLooper = looper;
	}

	/**
	 * True once any implementation, demo or real, has been installed; it does not say which kind.
	 */
	public boolean isSetDemoMode() {
		if( mImpl != null ) {
			return true;
		}

		return false;
	}

	/**
	 * Requesting the mode already in use keeps the current implementation; otherwise the old one
	 * is detached from the listener before shutdown so it can raise no more callbacks, and the
	 * stored listener is attached to the replacement.
	 */
	public void setIsDemoMode(final boolean enable) {
		if( mImpl != null ) {
			if( (mImpl instanceof DemoDMDeviceControllerImpl) == enable ) {
				return;
			}
		
			mImpl.setNotificationListener(null);
			mImpl.shutdown();
		}
		
		mImpl = enable ? new DemoDMDeviceControllerImpl(mContext, mLooper) : new DMDeviceControllerImpl(mContext, mLooper);

		if( mListener != null ) {
			mImpl.setNotificationListener(mListener);
		}
	}

	public void setNotificationListener(final NotificationListener listener) {
		mListener = listener;

		if( mImpl != null ) {
			mImpl.setNotificationListener(listener);
		}
	}

	public void shutdown() {
		if( mImpl != null ) {
			mImpl.shutdown();
		}
	}

	/**
	 * From here on mImpl is dereferenced without a check, so setIsDemoMode must have run first or
	 * a NullPointerException follows.
	 */
	public void refreshServerList() {
		mImpl.refreshServerList();
	}

	public int startGetContentList(final String udn, final String objectId, final String isReAssignTrackNumber) {
		return mImpl.startGetContentList(udn, objectId, isReAssignTrackNumber);
	}

	public int startSearchContentList(final String udn, final String objectId, final String searchText) {
		return mImpl.startSearchContentList(udn, objectId, searchText);
	}

	public void cancelContentListOperation(int id) {
		mImpl.cancelContentListOperation(id);
	}

	public void cancelAllContentListOperation() {
		mImpl.cancelAllContentListOperation();
	}

	public void setControlDevice(final DSDDevice device) {
		if( mImpl != null ) {
			mImpl.setControlDevice(device);
		}
	}

	/**
	 * Registering ["A"] twice leaves A with count 2; the implementation is then told about every
	 * key in the map, not only the events passed in.
	 */
	public void registerPlaybackNotificationEvents(final String[] events, final boolean enable) {
		for( String event : events ) {
			if( mNotificationEvents.containsKey(event) == false ) {
				mNotificationEvents.put(event, 1);
			} else {
				int count = mNotificationEvents.get(event).intValue();
				mNotificationEvents.put(event, count + 1);
			}
		}

		String[] keys = mNotificationEvents.keySet().toArray(new String[0]);
		mImpl.setPlaybackNotificationEvents(keys, enable);
	}

	/**
	 * Unregistering ["A"] when A has count 2 leaves it at 1 and still reported; at count 1 it is
	 * removed. Names never registered are ignored, and when nothing is registered the
	 * implementation is not called at all.
	 */
	public void unregisterPlaybackNotificationEvents(final String[] events, final boolean enable) {
		if( mNotificationEvents.isEmpty() == false ) {
			for( String event : events ) {
				Integer countObj = mNotificationEvents.get(event);
				if( countObj != null ) {
					int count = countObj.intValue();
					count--;
					if( count == 0 ) {
						mNotificationEvents.remove(event);
					} else {
						mNotificationEvents.put(event, count);
					}
				}
			}
		} else {
			return;
		}

		String[] keys = mNotificationEvents.keySet().toArray(new String[0]);
		mImpl.setPlaybackNotificationEvents(keys, enable);
	}

	public void requestPlaybackStatus() {
		mImpl.requestPlaybackStatus();
	}

	public void executePlaybackCommand(final Bundle bundle) {
		// Commands without an "action" key, or sent before an implementation exists, are silently
		// dropped.
		if( mImpl != null && bundle != null && bundle.containsKey("action") ) {
			mImpl.executePlaybackCommand(bundle);
		}
	}

	public boolean isPlaybackControlling() {
		boolean ret = false;

		if( mImpl != null ) {
			ret = mImpl.isPlaybackControlling();
		}
		
		return ret;
	}
}
