/*
 * Copies the function and name elements of a GetSIStatus response into one InputSource without
 * validation. Each occurrence of a tag is passed to its setter in turn, and getInputSource returns
 * that same object.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetSIStatus extends ApiCommand
{
	//Parameter
	private InputSource mInputSource=new InputSource();
	
	//XML
	private final String kTagFunction	= "function";
	private final String kTagName	 	= "name";
	
	public GetSIStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetSIStatus";
	}

	@Override
	public void xmlDidEndElement(String elementName, String value)
	{
		if(kTagFunction.equals(elementName))
		{
			mInputSource.setFunction(value);
		}
		else if(kTagName.equals(elementName))
		{
			mInputSource.setName(value);
		}

		// The base handling also runs for both recognised and unrecognised elements.
		super.xmlDidEndElement(  elementName,  value );
	}

	//=====================================================
	// utils
	//=====================================================
	public InputSource getInputSource() {
		return mInputSource;
	}
}
