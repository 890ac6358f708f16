package com.zendanor.ConsoletteLib;

import android.os.RemoteException;

import com.zendanor.Consolette.util.LogUtil;

/**
 * Methods that can be called by the DLNA server (Consolette Service).
 */
public abstract class IServiceDLNACallbackStub extends IServiceDLNACallback.Stub {

	/**
	 * Multiple DLNA devices found. Function list should be updated.
	 */
	@Override
	public void onMultiHitDevice() throws RemoteException {
		// Each default only logs. Subclasses override just the notifications they handle.
		LogUtil.v("do onMultiHitDevice");
	}

	/**
	 * 1 DLNA device found. Function list should be updated.
	 */
	@Override
	public void onOneHitDevice() throws RemoteException {
		LogUtil.v("do onOneHitDevice");
	}

	/**
	 * 1 DLNA device remained. Function list should be updated.
	 */
	@Override
	public void onLastOneHitDevice() throws RemoteException {
		LogUtil.v("do onLastOneHitDevice");
	}

	/**
	 * No DLNA device found. Function list should be updated.
	 */
	@Override
	public void onNoHitDevice() throws RemoteException {
		LogUtil.v("do onNoHitDevice");
	}

	/**
	 * Device added. Function list should be updated.
	 */
	@Override
	public void onAddDevice() throws RemoteException {
		LogUtil.v("do onAddDevice");
	}

	/**
	 * Device removed. Function list should be updated.
	 */
	@Override
	public void onRemoveDevice() throws RemoteException {
		LogUtil.v("do onRemoveDevice");
	}

	/**
	 * Refresh complete. Function list update required and finished.
	 */
	@Override
	public void onRefreshComplete() throws RemoteException {
		// Only logged here. A subclass that rebuilds its function list on refresh must override
		// this.
		LogUtil.v("do onRefreshComplete");
	}

}
