/*
 * Builds one Volume from a GetMVStatus response. The volume, dispvalue and limitvalue elements are
 * parsed as integers and accepted only between 0 and the current device's maximum volume. That
 * check needs both a current device and its DeviceInformation; without either, those three
 * elements are skipped. disptype is kept only when it reads ABSOLUTE, and limitcontrol only when
 * it is "0" or "1". Accepted text goes onto the Volume that getVolume returns.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetMVStatus extends ApiCommand
{
	//Parameter
	private Volume mVolume=new Volume();

	//XML
	private final String kTagVolume         = "volume";
	private final String kTagDispvalue      = "dispvalue";
	private final String kTagDisptype       = "disptype";
	private final String kTagLimitcontrol   = "limitcontrol";
	private final String kTagLimitvalue     = "limitvalue";

	/**
	 * This is the only disptype text accepted into the Volume.
	 */
	private String DISPTYPE_VALUE      = "ABSOLUTE";

	public GetMVStatus()
	{
		apiType    = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetMVStatus";
	}

	@Override
	public void xmlDidEndElement(String elementName, String value)
	{
		if( kTagVolume.equals(elementName) )
		{
			int nVal = 0;
			try
			{
				nVal = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				LogUtil.d("NumberFormatException: \"" + value + "\"");
			}

			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if( device != null )
			{
				DeviceInformation di = device.getDeviceInfomation();
				if( di != null )
				{
					// The range check is inclusive at both ends. For example, with a maximum of
					// 60, "60" is stored while "61" and "-1" are ignored.
					int maxVol = di.getMaxVolume();
					if( nVal>=0 && nVal<= maxVol )
						mVolume.setVolume( value );
				}
			}
		}
		else if( kTagDispvalue.equals(elementName) )
		{
			int nVal = 0;
			try
			{
				nVal = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				LogUtil.d("NumberFormatException: \"" + value + "\"");
			}

			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if( device != null )
			{
				DeviceInformation di = device.getDeviceInfomation();
				if( di != null )
				{
					int maxVol = di.getMaxVolume();
					// Uses the same device maximum as the volume element, so a dispvalue above it
					// is dropped.
					if( nVal>=0 && nVal<= maxVol )
						mVolume.setDispValue( value );
				}
			}
		}
		else if( kTagDisptype.equals(elementName) )
		{
			if( DISPTYPE_VALUE.equals( value ) )
				mVolume.setDispType( value );
		}
		else if( kTagLimitcontrol.equals(elementName) )
		{
			if( value.equals("0") || value.equals("1") )
				mVolume.setLimitControl(Integer.parseInt(value));
		}
		else if( kTagLimitvalue.equals(elementName) )
		{
			int nVal = 0;
			try
			{
				nVal = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				LogUtil.d("NumberFormatException: \"" + value + "\"");
			}

			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if( device != null )
			{
				DeviceInformation di = device.getDeviceInfomation();
				if( di != null )
				{
					int maxVol = di.getMaxVolume();
					// Uses the same inclusive bound against the device maximum as volume and
					// dispvalue.
					if( nVal>=0 && nVal<= maxVol )
						mVolume.setLimitValue( value );
				}
			}
		}

		super.xmlDidEndElement(  elementName,  value );
	}

	//=====================================================
	// utils
	//=====================================================
	public Volume getVolume() {
		return mVolume;
	}
}
