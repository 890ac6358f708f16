/*
 * Configures the control-target API command "SetVolLimit"; while its XML reply is parsed, each
 * closing "value" element overwrites resValue with its text, then the base class handles it.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetVolLimit extends ApiCommand
{

	public SetVolLimit() {
		this.apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
		this.controlCmd = "SetVolLimit";
	}

	@Override
	public void xmlDidEndElement(String element, String value) {
		if("value".equals(element)){
			resValue = value;
		}
		super.xmlDidEndElement(element, value);
	}

}
