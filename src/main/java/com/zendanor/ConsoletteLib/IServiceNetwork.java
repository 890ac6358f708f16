/*
 * Defines a cross-process call contract for reading and changing device settings, and carries each
 * call across the Android Binder. Stub runs on the service side. It turns each incoming
 * transaction code back into a call on the local implementation, and asInterface hands a client
 * either that local object or a Proxy. Proxy runs on the client side. It packs the interface token
 * and the arguments into a Parcel and sends them as a one-way transaction, without waiting for or
 * reading any reply. So the get... methods return nothing, and any answer must reach the caller
 * some other way, such as through a callback object registered with registerCallback. The Proxy
 * write order, the Stub read order and the shared TRANSACTION_ codes must stay in step.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Vtuner;

/**
 * Every method returns void, so the remote service gives the caller no value and no
 * acknowledgement through these calls. RemoteException can come only from the Binder transport
 * itself.
 */
public interface IServiceNetwork extends IInterface
{
	/**
	 * Sends only the transaction code and token. Whatever state it requests is not returned here.
	 */
	void getDispSetting() throws RemoteException;

	void setDisplaySetting(String data) throws RemoteException;

	void getLanguage() throws RemoteException;

	void setLangSetting(String data) throws RemoteException;

	void getSIStatus() throws RemoteException;

	void setInputSource(String data) throws RemoteException;

	void getNetStatus() throws RemoteException;

	void setNetControl(String data) throws RemoteException;

	void getNetworkSetting() throws RemoteException;

	/**
	 * A null Network is allowed: the proxy writes a 0 presence flag and the stub passes null on to
	 * the implementation.
	 */
	void setNetworkSetting(Network data) throws RemoteException;

	void getSourceName() throws RemoteException;

	void setSourceName(SourceName data) throws RemoteException;

	void getClockStatus() throws RemoteException;

	void setClock(Clock data) throws RemoteException;

	void setVtuner(Vtuner data) throws RemoteException;

	void getMVStatus() throws RemoteException;

	void setMasterVolume(String data) throws RemoteException;

	void getVolLimStatus() throws RemoteException;

	void setVolLimit(String data) throws RemoteException;

	void getStartVolStatus() throws RemoteException;

	void setStartVolume(String data) throws RemoteException;

	void getVolLimitAndStartVol() throws RemoteException;

	/**
	 * Both strings travel in one transaction, limit first and then vol. The stub reads them back
	 * in the same order, so swapping either side would silently exchange the two values.
	 */
	void setVolLimitAndStartVol(String limit, String vol) throws RemoteException;

	void getFriendlyName() throws RemoteException;

	void setFriendlyName(String data) throws RemoteException;

	void getSleepStatus() throws RemoteException;

	void setSleepTimer(String data) throws RemoteException;

	void getBatStatus() throws RemoteException;

	void getColorStatus() throws RemoteException;

	void getIRadioStatus() throws RemoteException;

	/**
	 * The proxy sends the callback as a Binder object, or a null Binder when cb is null. The stub
	 * rebuilds it with IServiceNetworkCallback.Stub.asInterface before calling the implementation.
	 */
	void registerCallback(IServiceNetworkCallback cb) throws RemoteException;

	void unregisterCallback(IServiceNetworkCallback cb) throws RemoteException;

	/**
	 * Service-side base class: a subclass supplies the interface methods, and this class decodes
	 * incoming transactions into calls on them. Because it is itself a Binder, an instance can be
	 * returned from a service's bind callback.
	 */
	public static abstract class Stub extends Binder implements IServiceNetwork
	{
		/**
		 * The proxy writes this token first in every request, and the stub checks it with
		 * enforceInterface. Both processes must be built with the identical string, or every call
		 * is rejected.
		 */
		private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceNetwork";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registers this object under DESCRIPTOR so that queryLocalInterface, used in
			// asInterface, can find it when client and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.zendanor.ConsoletteLib.IServiceNetwork interface,
		 * generating a proxy if needed.
		 */
		public static IServiceNetwork asInterface(IBinder obj)
		{
			// A null binder, for example from a service that is not connected, gives a null
			// interface rather than a Proxy around null.
			if (obj == null)
			{
				return null;
			}
			// Within the same process this returns the Stub itself, so calls become direct
			// synchronous Java calls on the caller's thread. No Parcel is built and the one-way
			// flag does not apply.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IServiceNetwork)
			{
				return (IServiceNetwork) iin;
			}
			// The binder belongs to another process, so calls must be marshalled through a Proxy.
			// A new Proxy is created on each call here.
			return new Proxy(obj);
		}

		/** Returns the native binder object serving the IServiceNetwork */
		@Override
		public IBinder asBinder()
		{
			// A stub is its own Binder, so the object handed out for IPC is this instance.
			return this;
		}

		/**
		 * Dispatches on the transaction code. Each case checks the interface token, reads
		 * arguments in the exact order the matching Proxy method wrote them, and calls the
		 * implementation. It returns true to mark the code as handled. No case writes to reply
		 * except INTERFACE_TRANSACTION, which suits the null reply Parcel the one-way proxy calls
		 * send.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			String arg;
			IServiceNetworkCallback icb;

			switch (code)
			{
			// Answers the Binder framework's descriptor query by writing DESCRIPTOR into the
			// reply.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getDispSetting:
				// enforceInterface reads the token the proxy wrote and throws SecurityException if
				// it is not DESCRIPTOR. It must run before any argument is read, because the token
				// comes first in the Parcel.
				data.enforceInterface(DESCRIPTOR);
				this.getDispSetting();
				return true;
			case TRANSACTION_setDisplaySetting:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setDisplaySetting(arg);
				return true;
			case TRANSACTION_getLanguage:
				data.enforceInterface(DESCRIPTOR);
				this.getLanguage();
				return true;
			case TRANSACTION_setLangSetting:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setLangSetting(arg);
				return true;
			case TRANSACTION_getSIStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getSIStatus();
				return true;
			case TRANSACTION_setInputSource:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setInputSource(arg);
				return true;
			case TRANSACTION_getNetStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getNetStatus();
				return true;
			case TRANSACTION_setNetControl:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setNetControl(arg);
				return true;
			case TRANSACTION_getNetworkSetting:
				data.enforceInterface(DESCRIPTOR);
				this.getNetworkSetting();
				return true;
			case TRANSACTION_setNetworkSetting:
				data.enforceInterface(DESCRIPTOR);
				Network net;
				// A non-zero int means a Network object follows in the Parcel, matching the
				// proxy's writeInt(1) before writeToParcel. A 0 means the caller passed null and
				// nothing else follows.
				if (0 != data.readInt())
				{
					net = Network.CREATOR.createFromParcel(data);
				}
				else
				{
					net = null;
				}
				this.setNetworkSetting(net);
				return true;
			case TRANSACTION_getSourceName:
				data.enforceInterface(DESCRIPTOR);
				this.getSourceName();
				return true;
			case TRANSACTION_setSourceName:
				data.enforceInterface(DESCRIPTOR);
				SourceName input_source;
				// Same presence-flag pattern as for Network: 1 then the SourceName fields, or 0
				// and null.
				if (0 != data.readInt())
				{
					input_source = SourceName.CREATOR.createFromParcel(data);
				}
				else
				{
					input_source = null;
				}
				this.setSourceName(input_source);
				return true;
			case TRANSACTION_getClockStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getClockStatus();
				return true;
			case TRANSACTION_setClock:
				data.enforceInterface(DESCRIPTOR);
				Clock clk;
				// Same presence-flag pattern: 1 then the Clock fields, or 0 and null.
				if (0 != data.readInt())
				{
					clk = Clock.CREATOR.createFromParcel(data);
				}
				else
				{
					clk = null;
				}
				this.setClock(clk);
				return true;
			case TRANSACTION_setVtuner:
				data.enforceInterface(DESCRIPTOR);
				Vtuner vt;
				// Same presence-flag pattern: 1 then the Vtuner fields, or 0 and null.
				if (0 != data.readInt())
				{
					vt = Vtuner.CREATOR.createFromParcel(data);
				}
				else
				{
					vt = null;
				}
				this.setVtuner(vt);
				return true;
			case TRANSACTION_getMVStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getMVStatus();
				return true;
			case TRANSACTION_setMasterVolume:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setMasterVolume(arg);
				return true;
			case TRANSACTION_getVolLimStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getVolLimStatus();
				return true;
			case TRANSACTION_setVolLimit:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setVolLimit(arg);
				return true;
			case TRANSACTION_getStartVolStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getStartVolStatus();
				return true;
			case TRANSACTION_setStartVolume:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setStartVolume(arg);
				return true;
			case TRANSACTION_getVolLimitAndStartVol:
				data.enforceInterface(DESCRIPTOR);
				this.getVolLimitAndStartVol();
				return true;
			case TRANSACTION_setVolLimitAndStartVol:
				data.enforceInterface(DESCRIPTOR);
				// Read in the order Proxy.setVolLimitAndStartVol writes them: limit, then vol.
				String limit = data.readString();
				String vol = data.readString();
				this.setVolLimitAndStartVol(limit, vol);
				return true;
			case TRANSACTION_getFriendlyName:
				data.enforceInterface(DESCRIPTOR);
				this.getFriendlyName();
				return true;
			case TRANSACTION_setFriendlyName:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setFriendlyName(arg);
				return true;
			case TRANSACTION_getSleepStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getSleepStatus();
				return true;
			case TRANSACTION_setSleepTimer:
				data.enforceInterface(DESCRIPTOR);
				arg = data.readString();
				this.setSleepTimer(arg);
				return true;
			case TRANSACTION_getBatStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getBatStatus();
				return true;
			case TRANSACTION_getColorStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getColorStatus();
				return true;
			case TRANSACTION_getIRadioStatus:
				data.enforceInterface(DESCRIPTOR);
				this.getIRadioStatus();
				return true;
			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);
				// readStrongBinder gives the caller's callback Binder. asInterface then yields the
				// local callback object if it lives in this process, or a proxy to it otherwise.
				icb = IServiceNetworkCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(icb);
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				icb = IServiceNetworkCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(icb);
				return true;
			}
			// Codes outside this interface go to Binder's default handling, which returns false
			// for codes it does not recognise.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation. Every method builds a fresh Parcel, writes DESCRIPTOR and
		 * then its arguments, and sends it with FLAG_ONEWAY and no reply Parcel. It recycles the
		 * Parcel in a finally block.
		 */
		private static class Proxy implements IServiceNetwork
		{
			/**
			 * Binder of the remote service. All transactions go through it, and asBinder hands it
			 * back out.
			 */
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}

			/**
			 * Not part of IServiceNetwork. It exposes the same token the proxy writes into each
			 * request.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void getDispSetting() throws RemoteException
			{
				// Parcel.obtain takes a Parcel from the platform pool. The finally block recycles
				// it even when transact throws, so a failed call does not leak it.
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY with a null reply means transact returns without waiting for the
					// service to run the method. Exceptions thrown inside the implementation are
					// therefore not reported back to this caller.
					this.remote.transact(Stub.TRANSACTION_getDispSetting, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setDisplaySetting(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The string argument follows the token. The stub reads exactly one string
					// after enforceInterface.
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setDisplaySetting, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getLanguage() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getLanguage, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setLangSetting(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setLangSetting, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getSIStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getSIStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setInputSource(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setInputSource, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getNetStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getNetStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setNetControl(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setNetControl, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getNetworkSetting() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getNetworkSetting, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setNetworkSetting(final Network data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes a presence flag so the stub can tell a null argument from a real one:
					// 1 and the object's fields, or 0 alone.
					if (null != data)
					{
						_data.writeInt(1);
						// Flags 0 is the ordinary write. The stub decodes with Network.CREATOR, so
						// the two must agree on the field layout.
						data.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					// Sent like every other call here, as a one-way transaction whose outcome the
					// caller never learns.
					this.remote.transact(Stub.TRANSACTION_setNetworkSetting, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getSourceName() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getSourceName, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setSourceName(final SourceName data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (null != data)
					{
						_data.writeInt(1);
						// Layout written here must match SourceName.CREATOR on the service side.
						data.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					this.remote.transact(Stub.TRANSACTION_setSourceName, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getClockStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getClockStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setClock(final Clock data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (null != data)
					{
						_data.writeInt(1);
						// Layout written here must match Clock.CREATOR on the service side.
						data.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					this.remote.transact(Stub.TRANSACTION_setClock, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setVtuner(final Vtuner data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (null != data)
					{
						_data.writeInt(1);
						// Layout written here must match Vtuner.CREATOR on the service side.
						data.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					this.remote.transact(Stub.TRANSACTION_setVtuner, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getMVStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getMVStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setMasterVolume(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setMasterVolume, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getVolLimStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getVolLimStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setVolLimit(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setVolLimit, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getStartVolStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getStartVolStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setStartVolume(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setStartVolume, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getVolLimitAndStartVol() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getVolLimitAndStartVol, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setVolLimitAndStartVol(final String limit, final String vol) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Write order, limit then vol, is the order the stub reads them in.
					_data.writeString(limit);
					_data.writeString(vol);
					this.remote.transact(Stub.TRANSACTION_setVolLimitAndStartVol, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getFriendlyName() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getFriendlyName, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setFriendlyName(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setFriendlyName, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getSleepStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getSleepStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setSleepTimer(final String data) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					this.remote.transact(Stub.TRANSACTION_setSleepTimer, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getBatStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getBatStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getColorStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getColorStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void getIRadioStatus() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACTION_getIRadioStatus, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(IServiceNetworkCallback cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null Binder instead of failing on
					// cb.asBinder().
					_data.writeStrongBinder((null != cb) ? cb.asBinder() : null);
					this.remote.transact(Stub.TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IServiceNetworkCallback cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the same Binder as registerCallback, so the service side can match it
					// against the one it registered earlier.
					_data.writeStrongBinder((null != cb) ? cb.asBinder() : null);
					this.remote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
		}

		/**
		 * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so
		 * getDispSetting is 1 and setClock is 1 + 13 = 14. Proxy and Stub in different builds must
		 * agree on every number. Inserting or reordering a code shifts the later ones and sends
		 * calls to the wrong method.
		 */
		static final int TRANSACTION_getDispSetting = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setDisplaySetting = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getLanguage = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setLangSetting = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getSIStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setInputSource = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getNetStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setNetControl = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getNetworkSetting = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setNetworkSetting = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getSourceName = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setSourceName = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getClockStatus = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setClock = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_setVtuner = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getMVStatus = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_setMasterVolume = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_getVolLimStatus = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_setVolLimit = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_getStartVolStatus = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_setStartVolume = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_getVolLimitAndStartVol = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_setVolLimitAndStartVol = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_getFriendlyName = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_setFriendlyName = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_getSleepStatus = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_setSleepTimer = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_getBatStatus = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getColorStatus = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_getIRadioStatus = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 30;
		/**
		 * Last offset is 31, giving 32 codes in all, one for each interface method.
		 */
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 31;
	}
}
