/*
 * Sets up SetDHCPStatus as a control-target command whose result is the text of the reply's value
 * element.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetDHCPStatus extends ApiCommand {

    public SetDHCPStatus(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetDHCPStatus";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            // Stored as received text; no parsing or range check is applied here.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
