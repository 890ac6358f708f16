/*
 * Gives receivers of these callbacks a base in which each of the three handlers ignores its
 * arguments and returns after a verbose log line naming the call. Because it extends Stub, an
 * instance is itself the binder that the remote side calls into. A subclass overrides only the
 * calls it needs to act on.
 */
package com.zendanor.ConsoletteLib;

import android.os.RemoteException;

import com.zendanor.Consolette.util.LogUtil;

// ----------------------------------------------------------------------------
//
/**
 * Callback stub whose default handlers only log the call.
 */
// ----------------------------------------------------------------------------
public abstract class IServiceFunctionCallbackStub extends IServiceFunctionCallback.Stub {
	// ------------------------------------------------------------------------
	//
	/* (non-Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceFunctionCallback#onAlarmSwitchStateChange(int, boolean)
     */
	//
	// ------------------------------------------------------------------------
	public void onAlarmSwitchStateChange(int id, boolean state)  throws RemoteException
	{
		// Neither id nor state is read, so the alarm switch change is lost unless a subclass
		// overrides this.
		LogUtil.v("do onAlarmSwitchStateChange");
	};
	
	// ------------------------------------------------------------------------
	//
	/* (non-Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceFunctionCallback#onGetDeviceInfoSuccess(boolean)
     */
	//
	// ------------------------------------------------------------------------
	public void onGetDeviceInfoSuccess(boolean needsSerial)  throws RemoteException
	{
		// The needsSerial flag is dropped here, so nothing follows a successful device-info report
		// unless overridden.
		LogUtil.v("do onGetDeviceInfoSuccess");
	};
	
	// ------------------------------------------------------------------------
	//
	/* (non-Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceFunctionCallback#onGetDeviceInfoError()
     */
	//
	// ------------------------------------------------------------------------
	public void onGetDeviceInfoError()  throws RemoteException
	{
		// The error call carries no arguments, so only its arrival is recorded.
		LogUtil.v("do onGetDeviceInfoError");
	};
}
