/*
 * Sets up SetIradio4Name as a control-target request and records the reply's value element text as
 * the result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio4Name extends ApiCommand {
    public SetIradio4Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio4Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            // Stored unchanged; other element names are not captured here.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
