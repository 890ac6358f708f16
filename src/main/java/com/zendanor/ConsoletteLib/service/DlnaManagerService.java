/*
 * Wraps a native DLNA controller that discovers renderers on the network. Start, stop, search and
 * refresh are thin logged calls into native code. Native code reports renderer arrivals and
 * departures through onRendererNotify, which keeps the shared DSDDeviceManager registry up to
 * date.
 */
package com.zendanor.ConsoletteLib.service;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;

public class DlnaManagerService  {

	/**
	 * Start
	 */
	public void start(String lastDevice) {
		LogUtil.v("do Start");
		// This instance is passed to native code as the target of the onRendererNotify callbacks.
		JNI_start(this,lastDevice);
	}

	/**
	 * Stop
	 */
	public void stop() {
		LogUtil.v("do Stop");
		JNI_stop();
	}

	/**
	 * SearchDevice
	 */
	public void searchDevice() {
		LogUtil.v("do searchDevice");
		JNI_searchDevice();
	}

	/**
	 * Refresh Device List
	 */
	public void refreshDeviceList() {
		LogUtil.v("do refreshDeviceList");
		JNI_refreshDmrInfoList();
	}

	/**
	 * Get Renderer By UDN
	 * @param udn
	 */
	public DSDDevice getRendererByUdn(String udn) {
		LogUtil.v("do GetRendererByUdn " + udn);
		return JNI_getRendererByUdn(udn);
	}

	/**
	 * Is Last Device Find ?
	 * @param ipAddress Ip Address
	 * @return result
	 */
	public boolean isLastDeviceFind(String ipAddress){
		LogUtil.v("do isLastDeviceFind " + ipAddress);
		return JNI_isLastDeviceFind(ipAddress);
	}

	// ----------------------------------------------------
	// For Callback function from JNI
	// ----------------------------------------------------
	public void onRendererNotify(String udn, boolean isAlive) {
		LogUtil.v("do onRendererNotify " + isAlive);
		// An arriving renderer is added only when its UDN resolves to a device, and a departing
		// one is removed by UDN alone.
		if (isAlive) {
			DSDDevice renderer = getRendererByUdn(udn);
			if (renderer != null) {
				DSDDeviceManager.Instance().add(renderer);
				LogUtil.v(String.valueOf(isAlive) + " | " + renderer.description());
			}
		} else {
			DSDDeviceManager.Instance().remove(udn);
		}
	}


	// ----------------------------------------------------
	// JNI Functions
	// ----------------------------------------------------
	private native int JNI_start(Object obj,String lastDevice);
	private native void JNI_stop();
	private native void JNI_searchDevice();
	private native void JNI_refreshDmrInfoList();
	private native DSDDevice JNI_getRendererByUdn(String udn);
	private native boolean JNI_isLastDeviceFind(String ipAddress);
}
