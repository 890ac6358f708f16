/*
 * Marks SetClockSummer as a control-target command and stores the reply's value text in the
 * inherited result field.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetClockSummer extends ApiCommand {
    public SetClockSummer(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetClockSummer";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Every element is still passed to the base class after the value check.
        super.xmlDidEndElement(elementName, element);
    }

}
