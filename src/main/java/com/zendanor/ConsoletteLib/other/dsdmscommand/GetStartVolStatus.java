/*
 * Asks the device for its start-volume status as a response-status API call and fills one Volume
 * object from the reply XML as each element closes. The status tag becomes ON or OFF. Volume and
 * dispvalue are kept only when they fall between 0 and the current device's maximum volume, and
 * disptype only when it reads ABSOLUTE. A value that fails its check leaves the earlier field as
 * it was. Callers read the result through getVolume once parsing has finished.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class GetStartVolStatus extends ApiCommand {
    /**
     * Created once and updated in place, so fields taken from separate elements build up in the
     * same object.
     */
    private Volume mVolume = new Volume();

    private final String kTagStatus = "status";
    private final String kTagVolume = "volume";
    private final String kTagDisptype = "disptype";
    private final String kTagDispvalue = "dispvalue";

    private String DISPTYPE_VALUE = "ABSOLUTE";
    
    public GetStartVolStatus(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetStartVolStatus";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        if (kTagStatus.equals(elementName)) {
            // Only the texts 0 and 1 are accepted; any other status text leaves the stored status
            // unchanged.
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
                // Text that does not parse is logged and counted as 0 for the range check below.
                nVal = Integer.parseInt(element);
            }catch( NumberFormatException nfe ){
                LogUtil.d( "NumberFormatException: \"" + element + "\"" );
                nVal = 0;
                }
            // The upper bound comes from the currently selected device; with no device or no
            // device information the volume is dropped.
            DSDDevice device =  DSDDeviceManager.Instance().getCurrentDevice();
            if (device != null) {
                DeviceInformation di = device.getDeviceInfomation();
                if (di != null) {
                    int maxVol = di.getMaxVolume();
                    // The range is inclusive: with a maximum of 50, "50" is kept while "51" or
                    // "-3" is ignored, and the original string is stored rather than nVal.
                    if (nVal >= 0 && nVal <= maxVol) {
                        mVolume.setVolume(element);
                    }
                }
            }
        }
        else if (kTagDisptype.equals(elementName)) {
            // Any display type other than ABSOLUTE is discarded.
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
                    // The display value is held to the same 0-to-maximum bound as the volume.
                    if (nVal >= 0 && nVal <= maxVol) {
                        mVolume.setDispValue(element);
                    }
                }
            }
        }
        
        // Runs after the tag handling so the base class still receives every element.
        super.xmlDidEndElement(elementName, element);
    }

    /**
     * Returns the live field, so elements parsed later keep changing the object the caller holds.
     */
    public Volume getVolume() {
        return mVolume;
    }
}
