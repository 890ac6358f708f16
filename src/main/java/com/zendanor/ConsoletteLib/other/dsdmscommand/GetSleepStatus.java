/*
 * Reads a GetSleepStatus response into one Sleep. status is kept when it is "0" or "1". time is
 * kept only when it is exactly two digits whose value is from 1 to 90. Rejected text leaves the
 * Sleep untouched.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.Sleep;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

import java.util.regex.Pattern;

public class GetSleepStatus extends ApiCommand
{
	//Parameter
	private Sleep mSleep=new Sleep();
	
	//XML
	private final String kTagStatus	= "status";
	private final String kTagTime	= "time";
	
	public GetSleepStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetSleepStatus";
	}
	
	public void xmlDidEndElement(String elementName, String value)
	{
		 if(kTagStatus.equals(elementName))
		     {
		      if(value.equals("0") || value.equals("1"))
		    	  mSleep.setStatus(value);
		     }
		     else if(kTagTime.equals(elementName))
		     {
		      // The two-digit pattern means parseInt cannot fail below. "05" becomes 5 and is
		      // stored, while "5", "00" and "95" are rejected.
		      boolean isNum = Pattern.compile("\\d{2}").matcher(value).matches();
		      if(isNum)
		      {
		       int nVal = Integer.parseInt(value);
		       if( nVal>0 && nVal<91 )
		    	   mSleep.setTime(value);
		      }
		     }

		super.xmlDidEndElement(  elementName,  value );
	}

	//=====================================================
	// utils
	//=====================================================
	public Sleep getSleep() {
		return mSleep;
	}
}
