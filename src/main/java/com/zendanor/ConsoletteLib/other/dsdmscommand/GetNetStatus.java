/*
 * Collects a GetNetStatus response into one NetControl. playstatus, mode and chflag must match an
 * entry in their allowed-value arrays through check. art and netp must be "0" or "1", rep must be
 * Off, All or One, and ran and mute must be Off or On. szline is stored without any check. Text
 * that fails its check is dropped, and the NetControl keeps its earlier value.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetNetStatus extends ApiCommand
{
	/*
	 *   Playstatus
	 */
	private static final String[] NetStatus_Playstatus_Response   = { "Play", "Pause", "Stop" };
	/*
	 *   Mode
	 */
	private static final String[] NetStatus_Mode_Response   = { "PlayView", "Browse" , "Edit"};
	/*
	 *  Chflag
	 */
	private static final String[] NetStatus_Chflag_Response = { "s", "d", "p", "i", "q", "B", "D", "E", "F", "S" };

	//XML
	private static final String kTagPlaystatus	= "playstatus";
	private static final String kTagMode	 	= "mode";
	private static final String kTagChflag	 	= "chflag";
	private static final String kTagSzline	 	= "szline";
	private static final String kTagArt	 		= "art";
	private static final String kTagRep	 		= "rep";
	private static final String kTagRan	 		= "ran";
	private static final String kTagNetp	 	= "netp";
	private static final String kTagMute	 	= "mute";

	//Parameter
	private NetControl mNetControl=new NetControl();

	public GetNetStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetNetStatus";
	}

	public void xmlDidEndElement(String elementName, String value)
	{
		if(kTagPlaystatus.equals(elementName))
		{
			if( check(NetStatus_Playstatus_Response, value) )
				mNetControl.setPlayStatus(value);
		}
		else if(kTagMode.equals(elementName))
		{
			if(check(NetStatus_Mode_Response, value) )
			{
				mNetControl.setMode(value);
			}
		}
		else if(kTagChflag.equals(elementName))
		{
			if(check(NetStatus_Chflag_Response, value) )
				mNetControl.setChFlag(value);
		}
		else if(kTagSzline.equals(elementName))
		{
			// This element is stored unvalidated, so any text received replaces the earlier line.
			mNetControl.setSzLine(value);
		}
		else if(kTagArt.equals(elementName))
		{
			if(value.equals("0") || value.equals("1"))
				mNetControl.setArt(value);
		}
		else if(kTagRep.equals(elementName))
		{
			if(value.equals("Off") || value.equals("All") || value.equals("One"))
				mNetControl.setRep(value);
		}
		else if(kTagRan.equals(elementName))
		{
			if(value.equals("Off") || value.equals("On"))
				mNetControl.setRan(value);
		}
		else if(kTagNetp.equals(elementName))
		{
			if(value.equals("0") || value.equals("1"))
				mNetControl.setNetp(value);
		}
		else if(kTagMute.equals(elementName))
		{
			if(value.equals("Off") || value.equals("On"))
				mNetControl.setMute(value);
		}
		super.xmlDidEndElement(  elementName,  value );
	}

	/**
	 * Does a linear, case-sensitive search of the allowed values. For example, "Pause" matches
	 * index 1 of the playstatus array and returns true, while "pause" matches nothing and returns
	 * false.
	 */
	private boolean check(String[] RESPONSE_VALUE,String string)
	{
		for (int i = 0; i < RESPONSE_VALUE.length; i++)
		{
			if (string.equals(RESPONSE_VALUE[i]))
				return true;
		}
		return false;
	}

	//=====================================================
	// utils
	//=====================================================
	public NetControl getNetControl() {
		return mNetControl;
	}
}
