/*
 * Maps successive name elements of a GetSourceName response onto SourceName fields by their
 * position. mIdx counts the non-null name elements seen so far.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

/**
 *  <pre>
 *  The WebAPI command class with the function of the Get Source Name.
 *
 *  </pre>.
 */
public class GetSourceName extends ApiCommand
{
	//Parameter
	private SourceName mSourceName=new SourceName();

	//XML
	private final String kTagName = "name";

	//members
	private int mIdx;

	public GetSourceName()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetSourceName";
	}

	public void xmlDidEndElement( String elementName, String value)
	{
		if( kTagName.equals( elementName) && value != null )
		{
			// mIdx starts at 0, so the first name is counted but stored nowhere. Names 2 to 9 fill
			// iDevice, iRadio1 to iRadio6 and Usb. The tenth name (index 9) is skipped, the
			// eleventh goes to Aux, and any later names are ignored.
			switch( mIdx )
			{
				case 1:
					mSourceName.setiDevice( value );
					break;
				case 2:
					mSourceName.setiRadio1( value );
					break;
				case 3:
					mSourceName.setiRadio2( value );
					break;
				case 4:
					mSourceName.setiRadio3( value );
					break;
				case 5:
					mSourceName.setiRadio4( value );
					break;
				case 6:
					mSourceName.setiRadio5( value );
					break;
				case 7:
					mSourceName.setiRadio6( value );
					break;
				case 8:
					mSourceName.setUsb( value );
					break;
				case 10:
					mSourceName.setAux( value );
					break;
				default:
					break;
			}
			// The counter advances even for skipped positions, and it is not reset here, so a
			// reused instance continues counting from where it stopped.
			mIdx++;
		}

		super.xmlDidEndElement(  elementName,  value );
	}

	//=====================================================
	// utils
	//=====================================================
	public SourceName getSourceName()
	{
		return mSourceName;
	}
}
