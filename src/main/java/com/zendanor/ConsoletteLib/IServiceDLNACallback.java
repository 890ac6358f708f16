/*
 * Defines the one-way binder callback through which the service reports device search outcomes and
 * device list changes to the client, with its Stub and Proxy. The client extends Stub and passes
 * it to IServiceDLNA.registerCallback. The service wraps the binder it receives with
 * Stub.asInterface, and each Proxy call sends an argument-less one-way transaction that onTransact
 * maps back to the matching method. No method carries data or returns a value, so a notification
 * tells only that the event happened.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for device search results (Consolette Service to GUI Controller).
 */
public interface IServiceDLNACallback extends IInterface {
	/**
	 * More than one D&M unit was found.
	 * @throws RemoteException
	 */
	public void onMultiHitDevice() throws RemoteException;
	/**
	 * Exactly one D&M unit was found. It is the current device.
	 * @throws RemoteException
	 */
	public void onOneHitDevice() throws RemoteException;
	/**
	 * The unit used last time was found again. It is the current device.
	 * @throws RemoteException
	 */
	public void onLastOneHitDevice() throws RemoteException;
	/**
	 * No D&M unit was found.
	 * @throws RemoteException
	 */
	public void onNoHitDevice() throws RemoteException;
	/**
	 * A unit joined the device list.
	 * @throws RemoteException
	 */
	public void onAddDevice() throws RemoteException;
	/**
	 * A unit left the device list.
	 * @throws RemoteException
	 */
	public void onRemoveDevice() throws RemoteException;
	/**
	 * A device list refresh has finished.
	 * @throws RemoteException
	 */
	public void onRefreshComplete() throws RemoteException;

	/**
	 * Binder side of the callback. Every method is one-way.
	 */
	public static abstract class Stub extends Binder implements IServiceDLNACallback {
		/**
		 * Token written by Proxy.send and checked by enforceInterface; it must match exactly on
		 * both sides.
		 */
		private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceDLNACallback";

		/**
		 * Codes run +0 to +6 in declaration order. The range check in onTransact and its default
		 * branch depend on onRefreshComplete being the last one.
		 */
		static final int TRANSACTION_onMultiHitDevice = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_onOneHitDevice = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_onLastOneHitDevice = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_onNoHitDevice = IBinder.FIRST_CALL_TRANSACTION+3;
		static final int TRANSACTION_onAddDevice = IBinder.FIRST_CALL_TRANSACTION+4;
		static final int TRANSACTION_onRemoveDevice = IBinder.FIRST_CALL_TRANSACTION+5;
		static final int TRANSACTION_onRefreshComplete = IBinder.FIRST_CALL_TRANSACTION+6;

		public Stub() {
			// Lets asInterface called in the same process return this object directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local Stub when the binder is in the same process,
		 * and otherwise a Proxy.
		 */
		public static IServiceDLNACallback asInterface(IBinder obj) {
			if ( obj == null ) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ( iin != null && iin instanceof IServiceDLNACallback ) {
				return (IServiceDLNACallback)iin;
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
			// Codes outside +0..+6 are passed to Binder's own handling, so the default branch
			// below is reached only by TRANSACTION_onRefreshComplete.
			if ( code < TRANSACTION_onMultiHitDevice || TRANSACTION_onRefreshComplete < code ) {
				return super.onTransact(code, data, reply, flags);
			}

			// Rejects a parcel without the token by throwing SecurityException.
			data.enforceInterface(DESCRIPTOR);
			switch ( code ) {
			case TRANSACTION_onMultiHitDevice:
				this.onMultiHitDevice();
				break;
			case TRANSACTION_onOneHitDevice:
				this.onOneHitDevice();
				break;
			case TRANSACTION_onLastOneHitDevice:
				this.onLastOneHitDevice();
				break;
			case TRANSACTION_onNoHitDevice:
				this.onNoHitDevice();
				break;
			case TRANSACTION_onAddDevice:
				this.onAddDevice();
				break;
			case TRANSACTION_onRemoveDevice:
				this.onRemoveDevice();
				break;
			default:
				this.onRefreshComplete();
				break;
			}
			// No reply is written, because every sender transacts one-way with a null reply
			// parcel.
			return true;
		}

		private static class Proxy implements IServiceDLNACallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends a one-way call that has no arguments.
			 */
			private void send(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One-way: transact returns without waiting for the client's method to run, so
					// the sending side is not held up by a slow callback.
					mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycled even when transact throws, for example when the client's process
					// has gone.
					_data.recycle();
				}
			}

			@Override
			public void onMultiHitDevice() throws RemoteException {
				send(Stub.TRANSACTION_onMultiHitDevice);
			}

			@Override
			public void onOneHitDevice() throws RemoteException {
				send(Stub.TRANSACTION_onOneHitDevice);
			}

			@Override
			public void onLastOneHitDevice() throws RemoteException {
				send(Stub.TRANSACTION_onLastOneHitDevice);
			}

			@Override
			public void onNoHitDevice() throws RemoteException {
				send(Stub.TRANSACTION_onNoHitDevice);
			}

			@Override
			public void onAddDevice() throws RemoteException {
				send(Stub.TRANSACTION_onAddDevice);
			}

			@Override
			public void onRemoveDevice() throws RemoteException {
				send(Stub.TRANSACTION_onRemoveDevice);
			}

			@Override
			public void onRefreshComplete() throws RemoteException {
				send(Stub.TRANSACTION_onRefreshComplete);
			}
		}
	}

}
