/*
 * Defines a binder callback through which a remote side pushes media-server loss and playback
 * status notifications to a listener. Stub.asInterface hands back the local object when the binder
 * lives in the same process, and otherwise wraps it in a Proxy. Each Proxy method writes the
 * interface token and its argument into a Parcel and sends it one-way, so the caller never waits
 * and no reply is read. Stub.onTransact reverses this on the receiving side: it checks the token,
 * rebuilds the argument and calls the matching method.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for media server and playback status notifications.
 */
public interface IServiceDLNACallback2 extends IInterface {
	/**
	 * GUI Controller has lost a connection with one of the media servers
	 * @param udn UDN of the server.
	 * @throws RemoteException
	 */
	public void onServerLost(String udn) throws RemoteException;
	/**
	 * GUI Controller has received playback status change notification
	 * @param changeset Bundle representing the changeset.
	 * @throws RemoteException
	 */
	public void onPlaybackStatusChange(Bundle changeset) throws RemoteException;
	/**
	 * GUI Controller has successfully obtained the playback status
	 * @param status Bundle representing the playback status.
	 * @throws RemoteException
	 */
	public void onPlaybackStatusObtained(Bundle status) throws RemoteException;
	
	/**
	 * A subclass implements the three callbacks and hands itself to the sending side through
	 * asBinder; incoming transactions reach it through onTransact.
	 */
	public static abstract class Stub extends Binder implements IServiceDLNACallback2 {
		private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceDLNACallback2";
		
		/**
		 * Proxy and onTransact must use the same offset for each callback, so a new callback
		 * should take the next free offset rather than shift these.
		 */
		static final int TRANSACTION_onServerLost = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_onPlaybackStatusChange = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_onPlaybackStatusObtained = IBinder.FIRST_CALL_TRANSACTION+2;
		
		public Stub() {
			// Registering the descriptor makes queryLocalInterface on this binder return this
			// object, which is what lets asInterface skip the Proxy in-process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IServiceDLNACallback2 asInterface(IBinder obj) {
			if ( obj == null ) {
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ( iin != null && iin instanceof IServiceDLNACallback2 ) {
				return (IServiceDLNACallback2)iin;
			}
			
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch ( code ) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_onServerLost:
				data.enforceInterface(DESCRIPTOR);
				String udn = data.readString();
				this.onServerLost(udn);
				break;
				
			case TRANSACTION_onPlaybackStatusChange:
				data.enforceInterface(DESCRIPTOR);
				Bundle changeset = null;
				// A leading int tells whether a Bundle follows; 0 means the sender passed null, so
				// the callback receives null.
				if ( data.readInt() != 0 ) {
					changeset = Bundle.CREATOR.createFromParcel(data);
				}
				this.onPlaybackStatusChange(changeset);
				break;
				
			case TRANSACTION_onPlaybackStatusObtained:
				data.enforceInterface(DESCRIPTOR);
				Bundle status = null;
				if ( data.readInt() != 0 ) {
					status = Bundle.CREATOR.createFromParcel(data);
				}
				this.onPlaybackStatusObtained(status);
				break;

			default:
				return super.onTransact(code, data, reply, flags);
			}
			
			// No reply is written for these callbacks because the Proxy sends them one-way.
			return true;
		}
		
		private static class Proxy implements IServiceDLNACallback2 {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void onServerLost(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					// FLAG_ONEWAY returns once the transaction is queued, so exceptions thrown by
					// the receiver do not reach this caller.
					mRemote.transact(Stub.TRANSACTION_onServerLost, _data, null, IBinder.FLAG_ONEWAY);					
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onPlaybackStatusChange(Bundle changeset) throws RemoteException {
				Parcel _data = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ( changeset != null ) {
						_data.writeInt(1);
						changeset.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					
					mRemote.transact(Stub.TRANSACTION_onPlaybackStatusChange, _data, null, IBinder.FLAG_ONEWAY);					
				} finally {
					_data.recycle();
				}				
			}
			
			@Override
			public void onPlaybackStatusObtained(Bundle status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ( status != null ) {
						_data.writeInt(1);
						status.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					
					mRemote.transact(Stub.TRANSACTION_onPlaybackStatusObtained, _data, null, IBinder.FLAG_ONEWAY);					
				} finally {
					_data.recycle();
				}				
			}			
		}
	}
	
}
