/*
 * Configures SetNetControl as a control-target request whose result is the reply's value element
 * text.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetNetControl extends ApiCommand {
    public SetNetControl(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetNetControl";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Runs for every element so the base class still sees them all.
        super.xmlDidEndElement(elementName, element);
    }
}
