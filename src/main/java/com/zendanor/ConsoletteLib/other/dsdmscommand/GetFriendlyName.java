/*
 * Captures the friendly name by storing the value element's text as it is, with no check. A later
 * value element overwrites an earlier one, and setValue lets callers replace it.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetFriendlyName extends ApiCommand
{
	private static final String kTagValue   = "value";

	//Parameter
	private String value;

	public GetFriendlyName()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetFriendlyName";
	}

	public void xmlDidEndElement(String elementName, String text)
	{
		if( kTagValue.equals(elementName) )
		{
			value = text;
		}

		// The base handling runs for every element after the local capture.
		super.xmlDidEndElement(  elementName,  text );
	}

	//----------------------------------------------------------------------------
	// accessor
	//----------------------------------------------------------------------------
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
}
