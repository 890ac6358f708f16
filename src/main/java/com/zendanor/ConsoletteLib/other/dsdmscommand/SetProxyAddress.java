/*
 * Sets up SetProxyAddress as a control-target command and records the reply's value element text
 * as its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetProxyAddress extends ApiCommand {  
    public SetProxyAddress(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetProxyAddress";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Base handling follows the check for every element, whatever its name.
        super.xmlDidEndElement(elementName, element);
    }
}
