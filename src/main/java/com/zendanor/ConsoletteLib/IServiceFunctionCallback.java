/*
 * Declares a Binder callback contract with three calls, plus both ends of the transport that
 * carries them. A sender passes an IBinder to Stub.asInterface and gets back either the local
 * object or a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel
 * and sends them one-way under codes 1 to 3. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments back in the same order and calls the abstract method that a subclass
 * implements.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceFunctionCallback extends IInterface {
  public static abstract class Stub extends Binder implements IServiceFunctionCallback {

    /**
     * Every Proxy call writes this token first, and onTransact checks it with enforceInterface
     * before reading any argument, so a parcel carrying another token is rejected.
     */
    private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceFunctionCallback";
    static final int TRANSACTION_onAlarmSwitchStateChange = 1;
    static final int TRANSACTION_onGetDeviceInfoError = 3;
    static final int TRANSACTION_onGetDeviceInfoSuccess = 2;

    public Stub() {
      attachInterface(this, "com.zendanor.ConsoletteLib.IServiceFunctionCallback");
    }

    /**
     * A null binder gives null. If the binder lives in this process, queryLocalInterface returns
     * the Stub itself and calls skip marshalling; otherwise a Proxy sends each call across the
     * Binder.
     */
    public static IServiceFunctionCallback asInterface(IBinder obj) {
      IServiceFunctionCallback callback;
      if (obj == null) {
        callback = null;
      } else {
        IInterface localInterface = obj.queryLocalInterface("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
        if (localInterface != null && localInterface instanceof IServiceFunctionCallback) {
          callback = (IServiceFunctionCallback) localInterface;
        } else {
          callback = new Proxy(obj);
        }
      }
      return callback;
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result = true;
    
      switch (code) {
        case 1: {
          data.enforceInterface("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          int _arg0 = data.readInt();
          boolean _arg1;
          // Booleans travel as ints, and any nonzero value reads as true; Proxy writes 1 for true
          // and 0 for false.
          if (data.readInt() != 0) {
            _arg1 = true;
          } else {
            _arg1 = false;
          }
          onAlarmSwitchStateChange(_arg0, _arg1);
        }
          break;
        case 2: {
          data.enforceInterface("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          boolean _arg0;
          if (data.readInt() != 0) {
            _arg0 = true;
          } else {
            _arg0 = false;
          }
          onGetDeviceInfoSuccess(_arg0);
        }
          break;
        case 3: {
          data.enforceInterface("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          onGetDeviceInfoError();
        }
          break;
        // Descriptor queries are answered with DESCRIPTOR in reply, and any other unknown code
        // goes to Binder's default handling, whose result is returned.
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          break;
        default:
          result = super.onTransact(code, data, reply, flags);
      }
      return result;
    }

    private static class Proxy implements IServiceFunctionCallback {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return "com.zendanor.ConsoletteLib.IServiceFunctionCallback";
      }

      public void onAlarmSwitchStateChange(int id, boolean state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          _data.writeInt(id);
          _data.writeInt(!state ? 0 : 1);
          // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the handler and
          // no reply parcel is passed.
          mRemote.transact(1, _data, null, 1);
        } finally {
          // Recycling in finally returns the parcel to the pool even when writing or transact
          // throws.
          _data.recycle();

        }
      }

      public void onGetDeviceInfoError() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          mRemote.transact(3, _data, null, 1);
        } finally {
          _data.recycle();
        }
      }

      public void onGetDeviceInfoSuccess(boolean needsSerial) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.zendanor.ConsoletteLib.IServiceFunctionCallback");
          // Fills the single int slot that case 2 of onTransact reads back.
          _data.writeInt(!needsSerial ? 0 : 1);
          mRemote.transact(2, _data, null, 1);
        } finally {
          _data.recycle();
        }
      }

    }

  }

  /**
   * The receiver gets id and state in the order Proxy wrote them: id first, then state as an int.
   */
  public abstract void onAlarmSwitchStateChange(int id, boolean state) throws RemoteException;

  public abstract void onGetDeviceInfoError() throws RemoteException;

  public abstract void onGetDeviceInfoSuccess(boolean needsSerial) throws RemoteException;

}
