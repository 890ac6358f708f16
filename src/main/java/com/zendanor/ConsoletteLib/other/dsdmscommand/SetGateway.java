/*
 * Configures SetGateway as a control-target request; the value element text of the reply becomes
 * its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetGateway extends ApiCommand {
    public SetGateway(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetGateway";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Hands each element on to the base class after the check.
        super.xmlDidEndElement(elementName, element);
    }
}
