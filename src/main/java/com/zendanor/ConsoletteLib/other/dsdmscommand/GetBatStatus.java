/*
 * Parses the battery response. When a closing value element arrives and the current device reports
 * battery support, the text is looked up as a BatteryLevel and that level's XML string is kept for
 * getValue. With no current device, no device information, no battery support, or a lookup that
 * throws, value keeps what it held before, which is null on a fresh instance.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.constant.BatteryLevel;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetBatStatus extends ApiCommand{

	//XML
	private final String kTagValue	 = "value";

	//Parameter
	private String value;

	public GetBatStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetBatStatus";
	}

	public void xmlDidEndElement( String elementName, String value)
	{
		if( kTagValue.equals( elementName ) )
		{
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if( device != null && device.getDeviceInfomation() != null )
			{
				boolean isBatterySupport = device.getDeviceInfomation().isBatterySupport();
				if( isBatterySupport )
				{
					try{
						BatteryLevel bl = BatteryLevel.find(value);
						this.value = bl.getXmlString();
					}catch (Exception e){
						// nothing to do
					}
				}
			}
		}
		// The base handling runs for every element, whether or not it matched above.
		super.xmlDidEndElement(  elementName,  value );
	}


	//=====================================================
	// utils
	//=====================================================
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
