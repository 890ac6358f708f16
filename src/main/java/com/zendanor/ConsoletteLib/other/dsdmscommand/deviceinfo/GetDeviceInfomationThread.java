/*
 * Loads the current device's information on a background thread, either by replaying the XML
 * cached in AppSettings or by an HTTP request with two retries. XML that the device parses into a
 * non-null DeviceInformation is cached again and reported to the callback as success. A null parse
 * or an HTTP error reports false, and run reports nothing when no device is current.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo;

import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.DSDController;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.http.HttpController;
import com.zendanor.ConsoletteLib.other.http.HttpEventListener;
import com.zendanor.ConsoletteLib.other.http.HttpResult;

public class GetDeviceInfomationThread extends Thread implements HttpEventListener {

	protected final int mRetryCnt = 2;

	protected HttpController mHttpControl;
	protected DSDController mController;
	protected DSDController mCallback;
	protected boolean mIsLastOne;

	public GetDeviceInfomationThread(boolean isLastOne, DSDController controller,DSDController callback)
	{
		this.mHttpControl = new HttpController();
		this.mIsLastOne = isLastOne;
		this.mController = controller;
		this.mCallback = callback;
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{
		super.run();
		LogUtil.v("do run");
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if(device != null){
			String lastXml = AppSettings.getDeviceInfomation(mController.getApplicationContext());
			// Cached XML is replayed only when isLastOne is set; otherwise, or with no cache, the
			// device is queried and this object gets the HTTP callbacks.
			if(lastXml != null && this.mIsLastOne){
				HttpResult lastOneResult = new HttpResult();
				lastOneResult.xml = lastXml;
				onSuccess(lastOneResult);
			}else{
				this.mHttpControl.setListener(this);
				this.mHttpControl.getDeviceInfomation(device.getIpAddress(), mRetryCnt);
			}
		}
	}


	@Override
	public void onSuccess(HttpResult result)
	{
		LogUtil.v("do onSuccess");
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if(device != null){
			// The XML is stored only after parsing succeeds, so a bad reply never replaces the
			// cache.
			DeviceInformation di = device.createDeviceInfomation(result.xml);
			if(di != null){
				AppSettings.setDeviceInfomation(this.mController.getApplicationContext(),result.xml);
				if(this.mCallback != null){
					this.mCallback.notifyDeviceInfomation(this.mIsLastOne, true);
				}
				return;
			}
		}
		onError(result);
	}

	@Override
	public void onError(HttpResult result) {
		LogUtil.v("do onError");
		if(this.mCallback != null){
			this.mCallback.notifyDeviceInfomation(this.mIsLastOne, false);
		}
	}

}
