/*
 * Keeps the status element of a GetIRadioStatus response only when its text is exactly "0" or "1".
 * Any other text, including a different case or surrounding spaces, is dropped, and status keeps
 * its previous value, which is null until set.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetIRadioStatus extends ApiCommand
{
	//XML
	private final String kTagStatus	 = "status";

	//Parameter
	private String status;

	public GetIRadioStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetIRadioStatus";
	}

	public void xmlDidEndElement(String elementName, String value)
	{
		if(kTagStatus.equals(elementName) )
		{
			if(value.equals("0")||value.equals("1"))
				status=value;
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
