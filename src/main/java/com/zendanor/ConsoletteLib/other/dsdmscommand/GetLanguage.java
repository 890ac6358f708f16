package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.Language;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

/**
 * <pre>
 * The WebAPI command class with the function of the get Language.
 *
 * </pre>
 */
public class GetLanguage extends ApiCommand
{
	//XML
	private static final String kTagValue = "value";

	//Parameter
	private String value;

	public GetLanguage()
	{
		// Marks this as a status-response command. controlCmd is the command name.
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetLanguage";
	}

	@Override
	public void xmlDidEndElement(String elementName, String value) {
		if (kTagValue.equals(elementName))
		{
			// The received XML string is round-tripped through Language.Type. An unknown language
			// leaves value unchanged, as getValue documents.
			try
			{
				Language.Type type = Language.Type.getXMLObject(value);
				this.value = type.getXMLString();
			}
			catch (Exception e)
			{
				//nothing to do
			}
		}
		super.xmlDidEndElement(elementName, value);
	}

	/**
	 * Gets the value of the initialized variable in this class.
	 * @return The XML string of the Language.Type received from the device,
	 * 		   or null if none was received or it could not be parsed.
	 */
	public String getValue() {
		return value;
	}
}
