/*
 * Configures SetIradio1Name as a control-target command and captures the reply's value element
 * text as its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio1Name extends ApiCommand {
    public SetIradio1Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio1Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // The base class receives each element after this check.
        super.xmlDidEndElement(elementName, element);
    }
}
