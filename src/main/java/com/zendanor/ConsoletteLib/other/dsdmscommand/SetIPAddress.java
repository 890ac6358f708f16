/*
 * Names the SetIPAddress control-target command and keeps the reply's value element text as the
 * result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIPAddress extends ApiCommand {  
    public SetIPAddress(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIPAddress";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            // A later value element replaces any earlier one.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
