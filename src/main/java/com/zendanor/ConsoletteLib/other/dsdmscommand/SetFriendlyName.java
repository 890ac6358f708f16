/*
 * Defines SetFriendlyName as a control-target command and records the text of the reply's value
 * element as its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetFriendlyName extends ApiCommand {
    public SetFriendlyName(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetFriendlyName";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            // Elements with any other name leave the result untouched.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
