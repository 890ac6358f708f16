/*
 * Declares the binder interface through which a client controls the service: demo mode, polling,
 * device selection, cached volume and input-source readings, and registration of
 * IServiceFunctionCallback listeners. Stub.asInterface gives a client either the in-process
 * implementation or a Proxy that wraps a remote binder. Proxy methods that return nothing send
 * their arguments one-way and return at once, while the getters and requestReStartPolling make a
 * blocking call and read a reply. On the service side, Stub.onTransact checks the interface token,
 * reads the arguments in the order the Proxy wrote them and calls the implementation; for blocking
 * calls it then writes a no-exception marker followed by the result.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.List;

/**
 * Interface for Consolette Service used by DLNA Activity.
 */
public interface IServiceFunction extends IInterface {
	/**
	 * Set target D&M unit mode.
	 * @param isDemoMode true = DEMO, false = NORMAL
	 * @throws RemoteException
	 */
	public void setDemoMode(boolean isDemoMode) throws RemoteException;

	/**
	 * Whether target D&M unit is in demo mode.
	 * @return true = DEMO, false = NORMAL
	 * @throws RemoteException
	 */
	public boolean isDemoMode() throws RemoteException;


	/**
	 * Start polling.
	 * @param disp Parameter to perform a particular polling after start of polling
	 * @throws RemoteException
	 */
	public void requestStartPolling(PollingType disp) throws RemoteException;

	/**
	 * Pause polling
	 * @throws RemoteException
	 */
	public void requestStopPolling() throws RemoteException;

	/**
	 * Re-start polling.
	 * @return true if polling has restarted
	 * @throws RemoteException
	 */
	public boolean requestReStartPolling() throws RemoteException;



	/**
	 * Return currently selected DSD DLNA device (unit)
	 * @return DSDDevice object representing selected DLNA device, or null
	 * @throws RemoteException
	 */
	public DSDDevice getCurrentDevice() throws RemoteException;
	
	/**
	 * Return the known DSD DLNA devices (units)
	 * @return DSDDevice List
	 * @throws RemoteException
	 */
	public List<DSDDevice> getDevices() throws RemoteException;

	/**
	 * Return most recently obtained volume
	 * @return Volume object, or null
	 * @throws RemoteException
	 */
	public Volume getLastMV() throws RemoteException;

	/**
	 * Return most recently obtained input source status
	 * @return InputSource object, or null
	 * @throws RemoteException
	 */
	public InputSource getLastSIStatus() throws RemoteException;

	/**
	 * Request device information.
	 * @param isLastOne whether only one device remains
	 * @throws RemoteException
	 */
	public void getDeviceInfomation(boolean isLastOne) throws RemoteException;

	/**
	 * Request a particular DSD device to be selected as the current device.
	 * @param dsdDevice the device to be selected
	 * @throws RemoteException
	 */
	public void selectedCurrentDevice(DSDDevice dsdDevice) throws RemoteException;

	/**
	 * Register callback to receive notifications;
	 * typically upon creation of an Activity.
	 * @param cb Stub object that implements callback methods
	 * @throws RemoteException
	 */
	public void registerCallback(IServiceFunctionCallback cb) throws RemoteException;

	/**
	 * Un-register callback to no longer receive notifications;
	 * typically upon destruction of an Activity.
	 * @param cb Stub object that implements callback methods
	 * @throws RemoteException
	 */
	public void unregisterCallback(IServiceFunctionCallback cb) throws RemoteException;


	/**
	 * The service subclasses this and implements the interface methods; clients reach it either
	 * directly in-process or through Proxy transactions.
	 */
	public static abstract class Stub extends Binder implements IServiceFunction {
		private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceFunction";

		/**
		 * The codes run from offset 0 to 12; Proxy and onTransact must agree on each one, so a new
		 * method should take the next free offset rather than shift the existing ones.
		 */
		static final int TRANSACTION_setDemoMode = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_isDemoMode = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_requestStartPolling = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_requestStopPolling = IBinder.FIRST_CALL_TRANSACTION+3;
		static final int TRANSACTION_requestReStartPolling = IBinder.FIRST_CALL_TRANSACTION+4;
		static final int TRANSACTION_getCurrentDevice = IBinder.FIRST_CALL_TRANSACTION+5;
		static final int TRANSACTION_getDevices = IBinder.FIRST_CALL_TRANSACTION+6;
		static final int TRANSACTION_getLastMV = IBinder.FIRST_CALL_TRANSACTION+7;
		static final int TRANSACTION_getLastSIStatus = IBinder.FIRST_CALL_TRANSACTION+8;
		static final int TRANSACTION_getDeviceInfomation = IBinder.FIRST_CALL_TRANSACTION+9;
		static final int TRANSACTION_selectedCurrentDevice = IBinder.FIRST_CALL_TRANSACTION+10;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION+11;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION+12;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so asInterface
			// can return it without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IServiceFunction asInterface(IBinder obj) {
			if ( obj == null ) {
				return null;
			}

			// In the same process this returns the Stub itself, so calls become direct method
			// calls with no Parcel copying; otherwise it is null and a Proxy is built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ( iin != null && iin instanceof IServiceFunction ) {
				return (IServiceFunction)iin;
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

			case TRANSACTION_setDemoMode:
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, and any non-zero value reads as true.
				boolean isDemoMode = data.readInt() != 0;
				this.setDemoMode(isDemoMode);
				break;

			case TRANSACTION_isDemoMode:
				data.enforceInterface(DESCRIPTOR);
				// This reuses the isDemoMode local declared in the previous case, because all
				// cases share one switch scope.
				isDemoMode = this.isDemoMode();
				// The marker has to come before the result because the Proxy calls readException
				// before it reads the int.
				reply.writeNoException();
				reply.writeInt(isDemoMode ? 1 : 0);
				break;

			case TRANSACTION_requestStartPolling:
				data.enforceInterface(DESCRIPTOR);
				PollingType disp = null;
				// A presence int comes before the PollingType; 0 means the client passed null, and
				// the call goes through with null.
				if ( data.readInt() != 0 ) {
					disp = PollingType.CREATOR.createFromParcel(data);
				}
				this.requestStartPolling(disp);
				break;

			case TRANSACTION_requestStopPolling:
				data.enforceInterface(DESCRIPTOR);
				this.requestStopPolling();
				break;

			case TRANSACTION_requestReStartPolling:
				data.enforceInterface(DESCRIPTOR);
				boolean requested = this.requestReStartPolling();
				reply.writeNoException();
				reply.writeInt(requested ? 1 : 0);
				break;

			case TRANSACTION_getCurrentDevice:
				data.enforceInterface(DESCRIPTOR);
				DSDDevice current = this.getCurrentDevice();
				reply.writeNoException();
				// A presence int is written first, then the device with flag 1
				// (PARCELABLE_WRITE_RETURN_VALUE) because it is a return value; the Proxy reads
				// the int before building a DSDDevice.
				if ( current != null ) {
					reply.writeInt(1);
					current.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				break;
				
			case TRANSACTION_getDevices:
				data.enforceInterface(DESCRIPTOR);
				List<DSDDevice> list = this.getDevices();
				reply.writeNoException();
				// writeTypedList writes a count (-1 for a null list) followed by the elements,
				// which the Proxy reads back with createTypedArrayList.
				reply.writeTypedList(list);
				break;				

			case TRANSACTION_getLastMV:
				data.enforceInterface(DESCRIPTOR);
				Volume status = this.getLastMV();
				reply.writeNoException();
				// Same presence-int scheme as getCurrentDevice, so a missing reading arrives at
				// the client as null.
				if ( status != null ) {
					reply.writeInt(1);
					status.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				break;
				
			case TRANSACTION_getLastSIStatus:
				data.enforceInterface(DESCRIPTOR);
				InputSource iStatus = this.getLastSIStatus();
				reply.writeNoException();
				if ( iStatus != null ) {
					reply.writeInt(1);
					iStatus.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				break;
				
			case TRANSACTION_getDeviceInfomation:
				data.enforceInterface(DESCRIPTOR);
				boolean isLastOne = data.readInt() != 0;
				this.getDeviceInfomation(isLastOne);
				break;

			case TRANSACTION_selectedCurrentDevice:
				data.enforceInterface(DESCRIPTOR);
				DSDDevice dsdDevice = null;
				if ( data.readInt() != 0 ) {
					dsdDevice = DSDDevice.CREATOR.createFromParcel(data);
				}
				this.selectedCurrentDevice(dsdDevice);
				break;

			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a raw binder and is turned back into an
				// IServiceFunctionCallback so the service can call into the client.
				IServiceFunctionCallback dlnaCallback = IServiceFunctionCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(dlnaCallback);
				break;

			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				dlnaCallback = IServiceFunctionCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(dlnaCallback);
				break;

			default:
				// Unknown codes go to Binder's default handling, which covers framework codes and
				// returns false for the rest.
				return super.onTransact(code, data, reply, flags);
			}

			// One-way cases write nothing to reply because the Proxy sends them without waiting
			// for one.
			return true;
		}

		private static class Proxy implements IServiceFunction {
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
			public void setDemoMode(boolean isDemoMode) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(isDemoMode ? 1 : 0);

					// One-way, so this returns once the call is queued and the caller cannot tell
					// when the mode change takes effect.
					mRemote.transact(Stub.TRANSACTION_setDemoMode, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public boolean isDemoMode() throws RemoteException {
				boolean isDemoMode = false;

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					// Flag 0 makes this a blocking call that waits until onTransact has filled
					// _reply.
					mRemote.transact(Stub.TRANSACTION_isDemoMode, _data, _reply, 0);

					// readException rethrows an exception that the service recorded in the reply;
					// after writeNoException it returns normally and the int can be read.
					_reply.readException();
					isDemoMode = _reply.readInt() != 0;
				} finally {
					// Both Parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}

				return isDemoMode;
			}

			@Override
			public void requestStartPolling(PollingType disp) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ( disp != null ) {
						_data.writeInt(1);
						// Flag 0 because the object is written as an argument, not as a return
						// value.
						disp.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_requestStartPolling, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void requestStopPolling() throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_requestStopPolling, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public boolean requestReStartPolling() throws RemoteException {
				boolean requested = false;

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(Stub.TRANSACTION_requestReStartPolling, _data, _reply, 0);

					_reply.readException();
					requested = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return requested;
			}

			@Override
			public DSDDevice getCurrentDevice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				DSDDevice status = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(Stub.TRANSACTION_getCurrentDevice, _data, _reply, 0);

					_reply.readException();
					// Zero means the service had no current device, and null is returned.
					if ( _reply.readInt() != 0 ) {
						status = DSDDevice.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return status;
			}
			
			@Override
			public List<DSDDevice> getDevices() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				List<DSDDevice> status = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(Stub.TRANSACTION_getDevices, _data, _reply, 0);

					_reply.readException();
					// This gives null when the service sent a null list, and otherwise a new
					// ArrayList of rebuilt devices.
					status = _reply.createTypedArrayList(DSDDevice.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return status;
			}

			@Override
			public Volume getLastMV() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				Volume status = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(Stub.TRANSACTION_getLastMV, _data, _reply, 0);

					_reply.readException();
					if ( _reply.readInt() != 0 ) {
						status = Volume.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return status;
			}

			@Override
			public InputSource getLastSIStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				InputSource status = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(Stub.TRANSACTION_getLastSIStatus, _data, _reply, 0);

					_reply.readException();
					if ( _reply.readInt() != 0 ) {
						status = InputSource.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return status;
			}
			
			@Override
			public void getDeviceInfomation(boolean isLastOne) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// isLastOne is sent as 1 or 0 and read back as non-zero on the service side.
					_data.writeInt(isLastOne ? 1 : 0);

					mRemote.transact(Stub.TRANSACTION_getDeviceInfomation, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void selectedCurrentDevice(DSDDevice dsdDevice) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ( dsdDevice != null ) {
						_data.writeInt(1);
						dsdDevice.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_selectedCurrentDevice, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(IServiceFunctionCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the callback's binder crosses the process boundary, and a null callback
					// is sent as a null binder.
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IServiceFunctionCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}
	}

}
