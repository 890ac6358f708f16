/*
 * Issues SetClockManual as a control-target request; the reply's value element text becomes the
 * result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetClockManual extends ApiCommand {
    public SetClockManual(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetClockManual";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
 // Set value
        if ("value".equals(elementName)) {
            // When several value elements arrive, the last one overwrites the earlier ones.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
