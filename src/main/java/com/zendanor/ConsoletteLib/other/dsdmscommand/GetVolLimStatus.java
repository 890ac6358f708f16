/*
 * Asks the device for its volume-limit status as a response-status call and fills a single Volume
 * object from the reply as each XML element ends. A status of 0 or 1 maps to OFF or ON. Volume and
 * dispvalue must parse into the range 0 to the selected device's maximum volume, and disptype must
 * equal ABSOLUTE. Otherwise the field keeps its previous value. The filled object is read through
 * getVolume after parsing.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetVolLimStatus extends ApiCommand {
    /**
     * One instance collects every accepted field of the reply; it is never replaced, only
     * modified.
     */
    private Volume mVolume = new Volume();

    private final String kTagStatus = "status";
    private final String kTagVolume = "volume";
    private final String kTagDisptype = "disptype";
    private final String kTagDispvalue = "dispvalue";

    private String DISPTYPE_VALUE = "ABSOLUTE";
    
    public GetVolLimStatus(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetVolLimStatus";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        if (kTagStatus.equals(elementName)) {
            // Status texts other than 0 and 1 are ignored rather than mapped.
            if(element.equals("0") || element.equals("1")) {
                if ( element.equals("0") ) {
                    mVolume.setStatus("OFF");
                } else{
                    mVolume.setStatus("ON");
                    }
                }
            }
        else if (kTagVolume.equals(elementName)) {
            int nVal = 0;
            try {
                // A non-numeric value is logged and treated as 0 for the bound check that follows.
                nVal = Integer.parseInt(element);
            }catch( NumberFormatException nfe ){
                LogUtil.d( "NumberFormatException: \"" + element + "\"" );
                nVal = 0;
                }
            // Without a current device or its device information there is no maximum, and the
            // value is not stored.
            DSDDevice device =  DSDDeviceManager.Instance().getCurrentDevice();
            if (device != null) {
                DeviceInformation di = device.getDeviceInfomation();
                if (di != null) {
                    int maxVol = di.getMaxVolume();
                    // Example with a maximum of 40: "40" is stored and "41" is skipped; the stored
                    // form is the received text, not the parsed number.
                    if (nVal >= 0 && nVal <= maxVol) {
                        mVolume.setVolume(element);
                    }
                }
            }
        }
        else if (kTagDisptype.equals(elementName)) {
            // Only the ABSOLUTE display type is kept.
            if (DISPTYPE_VALUE.equals(element)) {
                mVolume.setDispType(element);
            }
        }
        else if (kTagDispvalue.equals(elementName)) {
            int nVal = 0;
            try {
                nVal = Integer.parseInt(element);
            }catch( NumberFormatException nfe ){
                LogUtil.d( "NumberFormatException: \"" + element + "\"" );
                nVal = 0;
                }
            DSDDevice device =  DSDDeviceManager.Instance().getCurrentDevice();
            if (device != null) {
                DeviceInformation di = device.getDeviceInfomation();
                if (di != null) {
                    int maxVol = di.getMaxVolume();
                    // Same inclusive bound as the volume tag, checked against the same device
                    // maximum.
                    if (nVal >= 0 && nVal <= maxVol) {
                        mVolume.setDispValue(element);
                    }
                }
            }
        }
        
        // The base class is called for every element, whether or not a tag above matched.
        super.xmlDidEndElement(elementName, element);
    }

    /**
     * Gives out the field itself, not a copy.
     */
    public Volume getVolume() {
        return mVolume;
    }
}
