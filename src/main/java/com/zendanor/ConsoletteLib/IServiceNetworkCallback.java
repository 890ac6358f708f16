/*
 * Defines a binder callback contract through which one process reports send results and device
 * status values to a callback object in another. Stub.onTransact receives a call, checks the
 * interface token, unpacks the argument for that transaction code and invokes the matching
 * abstract method. Proxy does the reverse: it writes the token and argument into a Parcel and
 * calls transact with the same code. asInterface chooses between the local object and a Proxy.
 * Every proxied call is one-way except isAvailableGetCmd, which blocks for a boolean reply, so
 * both sides must agree on the codes and the argument layout.
 */
package com.zendanor.ConsoletteLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.Sleep;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;

/**
 * Implementations receive these calls by extending Stub, and callers in other processes reach them
 * through a Proxy returned by Stub.asInterface.
 */
public interface IServiceNetworkCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IServiceNetworkCallback
    {
        /**
         * Interface token written at the start of every outgoing Parcel and checked by
         * enforceInterface on arrival. It is also the key for queryLocalInterface. A peer using a
         * different string fails the token check on every call.
         */
        private static final String DESCRIPTOR = "com.zendanor.ConsoletteLib.IServiceNetworkCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly, which is how asInterface avoids building a Proxy for a
            // local object.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceNetworkCallback interface,
         * generating a proxy if needed.
         */
        public static IServiceNetworkCallback asInterface(IBinder obj)
        {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder belongs to this process, the object itself is returned and every
            // call becomes a plain Java method call on the caller's thread, with no Parcel round
            // trip.
            if (((iin != null) && (iin instanceof IServiceNetworkCallback))) {
                return ((IServiceNetworkCallback) iin);
            }
            // Otherwise the binder belongs to another process, and each call is marshalled through
            // a Proxy.
            return new Proxy(obj);
        }

        @Override
		public IBinder asBinder()
        {
            // The Stub is itself the Binder, so handing it to another process hands over this
            // object.
            return this;
        }

        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each case reads exactly what the matching Proxy method wrote, in the same order: the
            // token first, then at most one argument.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the system's descriptor query with no token check and no argument.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_useSetCmd: {
                    // Consumes and checks the token written by writeInterfaceToken. It must come
                    // before any argument is read, because the token sits first in the Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    WaitCommand _arg0;
                    // A Parcelable argument is preceded by an int flag. Zero means the sender
                    // passed null and nothing follows; any nonzero value means the object's fields
                    // follow. This mirrors the 1 or 0 that Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = WaitCommand.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // No reply is written, because the Proxy sends this call one-way with a null
                    // reply Parcel.
                    this.useSetCmd(_arg0);
                    return true;
                }
                case TRANSACTION_isAvailableGetCmd: {
                    data.enforceInterface(DESCRIPTOR);
                    WaitCommand _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = WaitCommand.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // This is the only transaction that returns a value, so it alone writes a
                    // reply.
                    boolean _result = this.isAvailableGetCmd(_arg0);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    // The boolean travels as an int. For example, true is written as 1, and the
                    // Proxy's test 0 != 1 turns it back into true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Carries no payload beyond the token.
                    this.onSuccess();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onError();
                    return true;
                }
                case TRANSACTION_onGetDispSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Strings are written without a presence flag, because writeString and
                    // readString carry null themselves.
                    _arg0 = data.readString();
                    this.onGetDispSetting(_arg0);
                    return true;
                }
                case TRANSACTION_onGetLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onGetLanguage(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSIStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    InputSource _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = InputSource.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetSIStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetNetStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the fully qualified name, but this is the same NetControl type as the
                    // import.
                    com.zendanor.Consolette.util.command.NetControl _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.zendanor.Consolette.util.command.NetControl.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetNetStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetNetworkSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    Network _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Network.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetNetworkSetting(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSourceName: {
                    data.enforceInterface(DESCRIPTOR);
                    SourceName _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.zendanor.Consolette.util.command.SourceName.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetSourceName(_arg0);
                    return true;
                }
                case TRANSACTION_onGetClockStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Clock _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Clock.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetClockStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetMVStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _arg0;
                    if ((0 != data.readInt())) {
                        // The three Volume transactions share one Parcelable type and layout; only
                        // the transaction code tells them apart.
                        _arg0 = Volume.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetMVStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetVolLimStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Volume.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetVolLimStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetStartVolStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Volume.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetStartVolStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetFriendlyName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onGetFriendlyName(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSleepStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Sleep _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Sleep.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onGetSleepStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetBatStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onGetBatStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetColorStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onGetColorStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetIRadioStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onGetIRadioStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onRemainSleepTime: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // An int argument is read raw, with no presence flag, so it can never arrive
                    // as null.
                    _arg0 = data.readInt();
                    this.onRemainSleepTime(_arg0);
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the framework's own
            // codes and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceNetworkCallback
        {
            /**
             * The remote binder that receives every transact call made by this proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
			public IBinder asBinder()
            {
                // Returns the remote binder rather than the proxy, so passing this object over
                // binder again reaches the original callback.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
			public void useSetCmd(WaitCommand cmd) throws RemoteException
            {
                // Parcels come from a shared pool. The finally block returns this one even when
                // writing or transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cmd != null)) {
                        _data.writeInt(1);
                        cmd.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for the
                    // remote method to run. The caller gets neither a result nor the method's
                    // exceptions.
                    mRemote.transact(Stub.TRANSACTION_useSetCmd, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public boolean isAvailableGetCmd(WaitCommand cmd) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // A reply Parcel is needed here because this call waits for the remote result.
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cmd != null)) {
                        _data.writeInt(1);
                        cmd.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call: the thread waits until the remote
                    // onTransact has finished and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_isAvailableGetCmd, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply, before the
                    // result is read.
                    _reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    // Both Parcels go back to the pool whether the call succeeded or threw.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
			public void onSuccess() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, since this notification has no argument.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onError() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetDispSetting(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null value reaches the Stub as null.
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetDispSetting, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetLanguage(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetLanguage, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetSIStatus(InputSource value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null value is sent as the flag 0 with no body, and the Stub then passes
                    // null to onGetSIStatus.
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetSIStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetNetStatus(com.zendanor.Consolette.util.command.NetControl value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetNetStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetNetworkSetting(Network value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetNetworkSetting, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetSourceName(SourceName value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetSourceName, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetClockStatus(Clock value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetClockStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetMVStatus(Volume value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetMVStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetVolLimStatus(Volume value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetVolLimStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetStartVolStatus(Volume value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetStartVolStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetFriendlyName(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a bare string, like the other String callbacks, with no presence
                    // flag.
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetFriendlyName, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetSleepStatus(Sleep value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((value != null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGetSleepStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetBatStatus(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetBatStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetColorStatus(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetColorStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onGetIRadioStatus(String value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onGetIRadioStatus, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
			public void onRemainSleepTime(int remainTime) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written directly, and the Stub reads it back with readInt in the
                    // same position.
                    _data.writeInt(remainTime);
                    mRemote.transact(Stub.TRANSACTION_onRemainSleepTime, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, shared by the
         * Stub switch and the Proxy. A peer process built with a different numbering would
         * dispatch calls to the wrong method.
         */
        static final int TRANSACTION_useSetCmd = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isAvailableGetCmd = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onGetDispSetting = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onGetLanguage = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onGetSIStatus = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onGetNetStatus = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onGetNetworkSetting = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onGetSourceName = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onGetClockStatus = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onGetMVStatus = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onGetVolLimStatus = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_onGetStartVolStatus = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_onGetFriendlyName = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_onGetSleepStatus = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_onGetBatStatus = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_onGetColorStatus = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_onGetIRadioStatus = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_onRemainSleepTime = (IBinder.FIRST_CALL_TRANSACTION + 19);
    }

    /**
     * Sent one-way by the Proxy, so the caller does not learn when or whether the callback ran.
     */
    public void useSetCmd(WaitCommand cmd) throws android.os.RemoteException;

    /**
     * 送信可否に問い合わせ
     * @param cmd 命令・設定
     */
    public boolean isAvailableGetCmd(WaitCommand cmd) throws android.os.RemoteException;

    /**
     * 送信成功を通知
     */
    public void onSuccess() throws android.os.RemoteException;

    /**
     * 送信失敗を通知
     */
    public void onError() throws android.os.RemoteException;

    /**
     * DispSetting  を取得した時セットする
     */
    public void onGetDispSetting(java.lang.String value) throws android.os.RemoteException;

    /**
     * Language  を取得した時セットする
     */
    public void onGetLanguage(java.lang.String value) throws android.os.RemoteException;

    /**
     * SIStatus  を取得した時セットする
     */
    public void onGetSIStatus(InputSource value) throws android.os.RemoteException;

    /**
     * 受信したNetステータスを更新する
     */
    public void onGetNetStatus(com.zendanor.Consolette.util.command.NetControl value) throws RemoteException;

    /**
     * ネットワーク情報
     */
    public void onGetNetworkSetting(Network value) throws RemoteException;

    /**
     * SourceName  を取得した時セットする
     */
    public void onGetSourceName(SourceName value) throws android.os.RemoteException;

    /**
     * 時計情報
     */
    public void onGetClockStatus(Clock value) throws RemoteException;

    /**
     * MVStatus  を取得した時セットする
     */
    public void onGetMVStatus(Volume value) throws android.os.RemoteException;

    /**
     * VolLimStatus  を取得した時セットする
     */
    public void onGetVolLimStatus(Volume value) throws android.os.RemoteException;

    /**
     * StartVolStatus  を取得した時セットする
     */
    public void onGetStartVolStatus(Volume value) throws android.os.RemoteException;

    /**
     * 受信したFriendlyNameを更新する
     */
    public void onGetFriendlyName(java.lang.String value) throws android.os.RemoteException;

    /**
     * Sleepの情報
     */
    public void onGetSleepStatus(Sleep value) throws RemoteException;

    /**
     * 受信したバッテリ情報を更新する
     */
    public void onGetBatStatus(java.lang.String value) throws android.os.RemoteException;

    /**
     * 受信したカラー情報を更新する
     */
    public void onGetColorStatus(java.lang.String value) throws android.os.RemoteException;

    /**
     * 受信したIRadio情報を更新する
     */
    public void onGetIRadioStatus(java.lang.String value) throws android.os.RemoteException;

    /**
     * スリープ時間残量をセットする
     */
    public void onRemainSleepTime(int remainTime) throws android.os.RemoteException;
}
