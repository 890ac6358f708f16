/*
 * Turns the value element of a display setting response into a Display.Type. The text is parsed as
 * an integer, mapped with getObject, and that type's string is stored for getValue.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.Display;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetDispSetting extends ApiCommand{

	//XML
	private final String kTagValue	 = "value";

	//Parameter
	private String value;		//Display.Type

	public GetDispSetting()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetDispSetting";
	}

	public void xmlDidEndElement( String elementName, String value)
	{
		if( kTagValue.equals( elementName ) )
		{
			// A non-numeric value or any exception from the mapping is swallowed, leaving value as
			// it was before.
			try {
				int nVal = Integer.parseInt(value);
				Display.Type disp = Display.Type.getObject(nVal);
				this.value = disp.getString();

			} catch (Exception e) {
				; // nothing to do
			}
		}

		super.xmlDidEndElement(  elementName,  value );
	}
	//=========================================
	// utils
	//=========================================
	public String getValue() {
		return value;
	}
}
