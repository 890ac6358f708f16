/*
 * Prepares SetIdeviceName as a control-target command and takes its result from the reply's value
 * element text.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIdeviceName extends ApiCommand {
    public SetIdeviceName(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIdeviceName";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Base handling runs for every element after the value check.
        super.xmlDidEndElement(elementName, element);
    }

}
