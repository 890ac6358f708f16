/*
 * Fills one Network from a GetNetworkSetting response. The dhcp and proxy flags become booleans
 * that are true only for the exact text "1". The ipaddress, subnet, gateway, pdns, sdns and
 * proxyaddress elements are copied without checks. proxyname is kept only when it is shorter than
 * 256 characters, and port only when it parses to a number from 0 through 65535.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.command.Network;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetNetworkSetting extends ApiCommand
{
	//Parameter
	private Network mNetwork=new Network();

	//XML
	private final String kTagDhcp			= "dhcp";
	private final String kTagIpaddress		= "ipaddress";
	private final String kTagSubnet			= "subnet";
	private final String kTagGateway	 	= "gateway";
	private final String kTagPdns	 		= "pdns";
	private final String kTagSdns	 		= "sdns";
	private final String kTagProxy	 		= "proxy";
	private final String kTagProxyaddress	= "proxyaddress";
	private final String kTagProxyname	 	= "proxyname";
	private final String kTagPort	 		= "port";

	public GetNetworkSetting()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetNetworkSetting";
	}

	@Override
	public void xmlDidEndElement(String elementName, String value)
	{
		if(kTagDhcp.equals(elementName))
		{
			// Any text other than "1", such as "0" or "true", sets false rather than leaving the
			// flag unchanged.
			mNetwork.setDhcp(value.equals("1")?true:false);
		}
		else if(kTagIpaddress.equals(elementName))
		{
			mNetwork.setIpaddress(value);
		}
		else if(kTagSubnet.equals(elementName))
		{
			mNetwork.setSubnet(value);
		}
		else if(kTagGateway.equals(elementName))
		{
			mNetwork.setGateway(value);
		}
		else if(kTagPdns.equals(elementName))
		{
			mNetwork.setPdns(value);
		}
		else if(kTagSdns.equals(elementName))
		{
			mNetwork.setSdns(value);
		}
		else if(kTagProxy.equals(elementName))
		{
			// Follows the same rule as dhcp: only "1" yields true.
			mNetwork.setProxy(value.equals("1")?true:false);
		}
		else if(kTagProxyaddress.equals(elementName))
		{
			mNetwork.setProxyaddress(value);
		}
		else if(kTagProxyname.equals(elementName))
		{
			if( value.length() < 256 )
				mNetwork.setProxyname(value);
		}
		else if(kTagPort.equals(elementName))
		{
			try
			{
				// A non-numeric port makes parseInt throw, and the empty catch swallows it. So
				// "8080" is stored, "70000" fails the range and "abc" is ignored.
				if(Integer.parseInt(value)>=0 && Integer.parseInt(value)<65536)
					mNetwork.setPort(value);
			}
			catch (Exception e)
			{
			}
		}

		super.xmlDidEndElement(  elementName,  value );
	}

	//=====================================================
	// utils
	//=====================================================
	public Network getNetwork() {
		return mNetwork;
	}
}
