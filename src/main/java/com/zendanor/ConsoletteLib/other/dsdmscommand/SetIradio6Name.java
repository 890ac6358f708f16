/*
 * Prepares SetIradio6Name as a control-target command and saves the reply's value element text as
 * its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio6Name extends ApiCommand {
    public SetIradio6Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio6Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            // A repeated value element overwrites the result stored before it.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }

}
