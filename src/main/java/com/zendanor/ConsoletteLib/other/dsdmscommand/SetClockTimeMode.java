/*
 * Builds the SetClockTimeMode control-target command and captures the reply's value element text
 * as the result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetClockTimeMode extends ApiCommand {
    public SetClockTimeMode(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetClockTimeMode";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
