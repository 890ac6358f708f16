/*
 * Sets up SetInputSource as a control-target command and stores the reply's value element text as
 * its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetInputSource extends ApiCommand {
    public SetInputSource(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetInputSource";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            // The text is kept as sent by the device, without validation.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
