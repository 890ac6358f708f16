/*
 * Defines the binder contract through which a GUI client drives the service for device search,
 * media server browsing and DLNA playback, together with its Stub and Proxy. A client wraps the
 * service's IBinder with Stub.asInterface and gets a Proxy. Each Proxy method writes the interface
 * token and its arguments into a Parcel and transacts with a fixed code. The service's
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * service's own implementation. Most calls are one-way and return at once; only the two content
 * list starters and isPlaybackControlling block for a reply, and the other requests answer through
 * the callbacks registered with registerCallback and registerCallback2.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for Consolette Service used for device search, media servers and DLNA playback.
 */
public interface IServiceDLNA extends IInterface {
	/**
	 * Register a callback for device search results.
	 * @throws RemoteException
	 */
	public void registerCallback(IServiceDLNACallback cb) throws RemoteException;
	/**
	 * Takes the same callback object that was passed to registerCallback. Like registering, the
	 * call is one-way, so it returns before the service has handled it.
	 */
	public void unregisterCallback(IServiceDLNACallback cb) throws RemoteException;
	/**
	 * Register a callback for media server and playback notifications.
	 * @throws RemoteException
	 */
	public void registerCallback2(IServiceDLNACallback2 cb) throws RemoteException;
	/**
	 * Takes the same callback object that was passed to registerCallback2; one-way like the other
	 * register and unregister calls.
	 */
	public void unregisterCallback2(IServiceDLNACallback2 cb) throws RemoteException;

	/**
	 * Search D&M units. The result arrives through IServiceDLNACallback.
	 * @throws RemoteException
	 */
	public void deviceSearch() throws RemoteException;
	/**
	 * Refresh the unit list: onAddDevice/onRemoveDevice, then onRefreshComplete.
	 * @throws RemoteException
	 */
	public void refreshDeviceList() throws RemoteException;
	/**
	 * Refresh the media server list.
	 * @throws RemoteException
	 */
	public void refreshServerList() throws RemoteException;

	/**
	 * Start loading the content list of a container.
	 * @return operation id
	 * @throws RemoteException
	 */
	public int startGetContentList(String serverUdn, String objectId, String isReAssignTrackNumber) throws RemoteException;
	/**
	 * Start a search under a container.
	 * @return operation id
	 * @throws RemoteException
	 */
	public int startSearchContentList(String serverUdn, String objectId, String searchText) throws RemoteException;
	/**
	 * Takes an id returned by startGetContentList or startSearchContentList. The call is one-way,
	 * so it returns before the service has handled the cancellation.
	 */
	public void cancelContentListOperation(int oprID) throws RemoteException;
	/**
	 * Cancels every pending content list operation; one-way like the single cancel.
	 */
	public void cancelAllContentListOperation() throws RemoteException;

	/**
	 * Request the playback status. It arrives through onPlaybackStatusObtained.
	 * @throws RemoteException
	 */
	public void requestPlaybackStatus() throws RemoteException;
	/**
	 * The events array is written with writeStringArray, so a null array decodes as null on the
	 * service side; background travels as an int, 1 for true and 0 for false.
	 */
	public void registerPlaybackNotificationEvents(String[] events, boolean background) throws RemoteException;
	public void unregisterPlaybackNotificationEvents(String[] events, boolean background) throws RemoteException;
	/**
	 * Execute a playback command. The result arrives through onPlaybackStatusChange.
	 * @throws RemoteException
	 */
	public void executePlaybackCommand(Bundle command) throws RemoteException;
	/**
	 * Whether the app is controlling playback on the unit.
	 * @throws RemoteException
	 */
	public boolean isPlaybackControlling() throws RemoteException;

	/**
	 * Home has finished building its view.
	 * @throws RemoteException
	 */
	public void viewHomeFinish() throws RemoteException;

	/**
	 * Service-side base class: the service extends it and implements the interface methods, and
	 * onTransact turns each incoming transaction into a call on those methods.
	 */
	public static abstract class Stub extends Binder implements IServiceDLNA {
		/**
		 * Interface token. Proxy writes it first in every request and onTransact checks it with
		 * enforceInterface, so both sides must use exactly this string; it is also the key that
		 * queryLocalInterface looks up.
		 */
		private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceDLNA";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, +0 to +16. onTransact relies on
		 * this order for its range check and its default branch, so a new method must take the
		 * next number and become the new upper bound of that check.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_registerCallback2 = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_unregisterCallback2 = IBinder.FIRST_CALL_TRANSACTION+3;
		static final int TRANSACTION_deviceSearch = IBinder.FIRST_CALL_TRANSACTION+4;
		static final int TRANSACTION_refreshDeviceList = IBinder.FIRST_CALL_TRANSACTION+5;
		static final int TRANSACTION_refreshServerList = IBinder.FIRST_CALL_TRANSACTION+6;
		static final int TRANSACTION_startGetContentList = IBinder.FIRST_CALL_TRANSACTION+7;
		static final int TRANSACTION_startSearchContentList = IBinder.FIRST_CALL_TRANSACTION+8;
		static final int TRANSACTION_cancelContentListOperation = IBinder.FIRST_CALL_TRANSACTION+9;
		static final int TRANSACTION_cancelAllContentListOperation = IBinder.FIRST_CALL_TRANSACTION+10;
		static final int TRANSACTION_requestPlaybackStatus = IBinder.FIRST_CALL_TRANSACTION+11;
		static final int TRANSACTION_registerPlaybackNotificationEvents = IBinder.FIRST_CALL_TRANSACTION+12;
		static final int TRANSACTION_unregisterPlaybackNotificationEvents = IBinder.FIRST_CALL_TRANSACTION+13;
		static final int TRANSACTION_executePlaybackCommand = IBinder.FIRST_CALL_TRANSACTION+14;
		static final int TRANSACTION_isPlaybackControlling = IBinder.FIRST_CALL_TRANSACTION+15;
		static final int TRANSACTION_viewHomeFinish = IBinder.FIRST_CALL_TRANSACTION+16;

		public Stub() {
			// Registers this object under DESCRIPTOR, so that asInterface called in the same
			// process finds it and skips the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, this Stub when the binder lives in the same process, and
		 * otherwise a new Proxy that marshals every call.
		 */
		public static IServiceDLNA asInterface(IBinder obj) {
			if ( obj == null ) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ( iin != null && iin instanceof IServiceDLNA ) {
				return (IServiceDLNA)iin;
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if ( code == INTERFACE_TRANSACTION ) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside +0..+16 are passed to Binder's own handling. This is also why the
			// switch's default branch can only be reached by TRANSACTION_viewHomeFinish.
			if ( code < TRANSACTION_registerCallback || TRANSACTION_viewHomeFinish < code ) {
				return super.onTransact(code, data, reply, flags);
			}

			// Throws SecurityException if the parcel does not start with DESCRIPTOR, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch ( code ) {
			case TRANSACTION_registerCallback:
				// A null binder sent by the caller comes back from asInterface as a null callback.
				this.registerCallback(IServiceDLNACallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterCallback:
				this.unregisterCallback(IServiceDLNACallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_registerCallback2:
				this.registerCallback2(IServiceDLNACallback2.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterCallback2:
				this.unregisterCallback2(IServiceDLNACallback2.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_deviceSearch:
				this.deviceSearch();
				break;
			case TRANSACTION_refreshDeviceList:
				this.refreshDeviceList();
				break;
			case TRANSACTION_refreshServerList:
				this.refreshServerList();
				break;
			// Both starters use the same wire layout of three strings and differ only in which
			// method receives them. The third string is isReAssignTrackNumber for one and
			// searchText for the other.
			case TRANSACTION_startGetContentList:
			case TRANSACTION_startSearchContentList:
				String serverUdn = data.readString();
				String objectId = data.readString();
				String text = data.readString();
				int oprID = (code == TRANSACTION_startGetContentList)
						? this.startGetContentList(serverUdn, objectId, text)
						: this.startSearchContentList(serverUdn, objectId, text);
				// These are the blocking calls. The Proxy reads an exception header before the
				// int, so writeNoException must come before the result; the one-way cases write
				// nothing into reply.
				reply.writeNoException();
				reply.writeInt(oprID);
				break;
			case TRANSACTION_cancelContentListOperation:
				this.cancelContentListOperation(data.readInt());
				break;
			case TRANSACTION_cancelAllContentListOperation:
				this.cancelAllContentListOperation();
				break;
			case TRANSACTION_requestPlaybackStatus:
				this.requestPlaybackStatus();
				break;
			case TRANSACTION_registerPlaybackNotificationEvents:
				// The read order mirrors the Proxy: first the string array, then the int flag,
				// where any nonzero value means true.
				String[] events = data.createStringArray();
				this.registerPlaybackNotificationEvents(events, data.readInt() != 0);
				break;
			case TRANSACTION_unregisterPlaybackNotificationEvents:
				events = data.createStringArray();
				this.unregisterPlaybackNotificationEvents(events, data.readInt() != 0);
				break;
			case TRANSACTION_executePlaybackCommand:
				Bundle command = null;
				// Presence flag written by the Proxy: 0 means null was sent.
				if ( data.readInt() != 0 ) {
					command = Bundle.CREATOR.createFromParcel(data);
				}
				this.executePlaybackCommand(command);
				break;
			case TRANSACTION_isPlaybackControlling:
				boolean controlling = this.isPlaybackControlling();
				reply.writeNoException();
				// Booleans travel as ints; the Proxy treats any nonzero value as true.
				reply.writeInt(controlling ? 1 : 0);
				break;
			default:
				// Only TRANSACTION_viewHomeFinish gets here, because the range check above has
				// already sent every other unmatched code elsewhere.
				this.viewHomeFinish();
				break;
			}
			return true;
		}

		/**
		 * Client-side implementation used from another process. It holds no state beyond the
		 * remote binder.
		 */
		private static class Proxy implements IServiceDLNA {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Starts a parcel with the interface token.
			 */
			private Parcel obtain() {
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			/**
			 * Sends a one-way call and recycles its parcel.
			 */
			private void send(int code, Parcel _data) throws RemoteException {
				try {
					// With FLAG_ONEWAY, transact returns without waiting for the service. No reply
					// parcel is used, so an exception thrown by the service is never seen here.
					mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Sends a blocking call and returns the int the service replied.
			 */
			private int call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				try {
					mRemote.transact(code, _data, _reply, 0);
					// If the service wrote an exception into the reply header, it is rethrown
					// here, and the int is never read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					// Both parcels are recycled even when transact or readException throws, so
					// callers must not touch _data after send or call returns.
					_data.recycle();
				}
			}

			private void sendBinder(int code, IInterface cb) throws RemoteException {
				Parcel _data = obtain();
				// A null callback is sent as a null binder, which the Stub turns back into null.
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				send(code, _data);
			}

			@Override
			public void registerCallback(IServiceDLNACallback cb) throws RemoteException {
				sendBinder(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(IServiceDLNACallback cb) throws RemoteException {
				sendBinder(Stub.TRANSACTION_unregisterCallback, cb);
			}

			@Override
			public void registerCallback2(IServiceDLNACallback2 cb) throws RemoteException {
				sendBinder(Stub.TRANSACTION_registerCallback2, cb);
			}

			@Override
			public void unregisterCallback2(IServiceDLNACallback2 cb) throws RemoteException {
				sendBinder(Stub.TRANSACTION_unregisterCallback2, cb);
			}

			@Override
			public void deviceSearch() throws RemoteException {
				send(Stub.TRANSACTION_deviceSearch, obtain());
			}

			@Override
			public void refreshDeviceList() throws RemoteException {
				send(Stub.TRANSACTION_refreshDeviceList, obtain());
			}

			@Override
			public void refreshServerList() throws RemoteException {
				send(Stub.TRANSACTION_refreshServerList, obtain());
			}

			@Override
			public int startGetContentList(String serverUdn, String objectId, String isReAssignTrackNumber) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(serverUdn);
				_data.writeString(objectId);
				_data.writeString(isReAssignTrackNumber);
				// Blocks until the service replies with the operation id, the value that
				// cancelContentListOperation later takes.
				return call(Stub.TRANSACTION_startGetContentList, _data);
			}

			@Override
			public int startSearchContentList(String serverUdn, String objectId, String searchText) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(serverUdn);
				_data.writeString(objectId);
				_data.writeString(searchText);
				return call(Stub.TRANSACTION_startSearchContentList, _data);
			}

			@Override
			public void cancelContentListOperation(int oprID) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(oprID);
				send(Stub.TRANSACTION_cancelContentListOperation, _data);
			}

			@Override
			public void cancelAllContentListOperation() throws RemoteException {
				send(Stub.TRANSACTION_cancelAllContentListOperation, obtain());
			}

			@Override
			public void requestPlaybackStatus() throws RemoteException {
				send(Stub.TRANSACTION_requestPlaybackStatus, obtain());
			}

			@Override
			public void registerPlaybackNotificationEvents(String[] events, boolean background) throws RemoteException {
				Parcel _data = obtain();
				_data.writeStringArray(events);
				_data.writeInt(background ? 1 : 0);
				send(Stub.TRANSACTION_registerPlaybackNotificationEvents, _data);
			}

			@Override
			public void unregisterPlaybackNotificationEvents(String[] events, boolean background) throws RemoteException {
				Parcel _data = obtain();
				_data.writeStringArray(events);
				_data.writeInt(background ? 1 : 0);
				send(Stub.TRANSACTION_unregisterPlaybackNotificationEvents, _data);
			}

			@Override
			public void executePlaybackCommand(Bundle command) throws RemoteException {
				Parcel _data = obtain();
				// Writes a presence flag before the Bundle: 1 followed by its contents, or a lone
				// 0 for null, matching the read in onTransact.
				if ( command != null ) {
					_data.writeInt(1);
					command.writeToParcel(_data, 0);
				} else {
					_data.writeInt(0);
				}
				send(Stub.TRANSACTION_executePlaybackCommand, _data);
			}

			@Override
			public boolean isPlaybackControlling() throws RemoteException {
				// Blocking call; any nonzero reply means true.
				return call(Stub.TRANSACTION_isPlaybackControlling, obtain()) != 0;
			}

			@Override
			public void viewHomeFinish() throws RemoteException {
				send(Stub.TRANSACTION_viewHomeFinish, obtain());
			}
		}
	}

}
