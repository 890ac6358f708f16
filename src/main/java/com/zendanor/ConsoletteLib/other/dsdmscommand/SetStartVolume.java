/*
 * Configures the control-target API command "SetStartVolume"; while its XML reply is parsed, each
 * closing "value" element overwrites resValue with its text, then the base class handles it.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetStartVolume extends ApiCommand
{

	public SetStartVolume() {
		this.apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
		this.controlCmd = "SetStartVolume";
	}

	@Override
	public void xmlDidEndElement(String element, String value) {
		if("value".equals(element)){
			resValue = value;
		}
		super.xmlDidEndElement(element, value);
	}

}
