/*
 * Configures the SetClockTimeZone control-target command, taking the reply's value element text as
 * its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetClockTimeZone extends ApiCommand {
    public SetClockTimeZone(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetClockTimeZone";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Delegates each element to the base class once the value check is done.
        super.xmlDidEndElement(elementName, element);
    }
}
