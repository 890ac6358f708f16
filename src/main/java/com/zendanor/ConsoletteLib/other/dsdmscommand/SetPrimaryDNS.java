/*
 * Defines SetPrimaryDNS as a control-target command and keeps the reply's value element text as
 * the result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetPrimaryDNS extends ApiCommand {  
    public SetPrimaryDNS(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetPrimaryDNS";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            // Kept as plain text, and any later value element replaces it.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
