/*
 * Records the colour status from a response, but only when a current device is known. If that
 * device's information reports colour support, the text is kept when it is "0" or "1". Otherwise
 * status is set to "1", whatever text was received.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetColorStatus  extends ApiCommand{


	//XML
	private final String kTagStatus	 = "status";

	//Parameter
	private String status;

	public GetColorStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetColorStatus";
	}

	public void xmlDidEndElement(String elementName, String value)
	{
		if(kTagStatus.equals(elementName) )
		{
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if( device != null )
			{
				if(device.getDeviceInfomation().isDeviceColorSupport())
				{
					// Any other text leaves the earlier status in place.
					if(value.equals("0")||value.equals("1"))
						status=value;
				}
				else
				{
					status="1";
				}
			}
		}

		super.xmlDidEndElement(  elementName,  value );
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
}
