/*
 * Fills one Clock from a GetClockStatus response. The status, time and summer elements are copied
 * into it only when their text passes a format check, and rejected text leaves the Clock as it
 * was. getClock returns that same instance.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetClockStatus extends ApiCommand
{
	//Parameter
	private Clock mClock=new Clock();

	//XML
	private final String kTagStatus = "status";
	private final String kTagTime   = "time";
	private final String kTagSummer   = "summer";

	public GetClockStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetClockStatus";
	}

	@Override
	public void xmlDidEndElement(String elementName, String value)
	{
		if( kTagStatus.equals(elementName) )
		{
			if( value.equals("0") || value.equals("1") )
				mClock.setMode( value );
		}
		else if (kTagTime.equals(elementName))
		{
			// Accepts four-digit text that reads as a number from 0 to 2359. For example, "0930"
			// parses to 930 and passes, while "2400" fails the upper bound.
			if( value.length() == 4 && Integer.parseInt(value) >= 0 && Integer.parseInt(value) < 2360 )
				mClock.setClockManual( value );
		}
		else if(kTagSummer.equals(elementName))
	    {
            if(value.equals("0") || value.equals("1"))
        		mClock.setSummer(value);
	    }

		super.xmlDidEndElement(  elementName,  value );
	}

	public Clock getClock() {
		return mClock;
	}

}
