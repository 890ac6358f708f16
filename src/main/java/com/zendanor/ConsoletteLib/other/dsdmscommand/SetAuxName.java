/*
 * Issues SetAuxName as a control-target request and keeps the text of the reply's value element as
 * its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetAuxName extends ApiCommand {
    public SetAuxName(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetAuxName";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Runs after the check, so the base handler still sees every element, value included.
        super.xmlDidEndElement(elementName, element);
    }
}
