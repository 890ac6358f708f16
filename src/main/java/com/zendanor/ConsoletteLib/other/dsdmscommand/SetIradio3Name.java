/*
 * Declares SetIradio3Name a control-target command and keeps the reply's value element text as its
 * result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio3Name extends ApiCommand {
    public SetIradio3Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio3Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Delegates every element to the base class once the value check is done.
        super.xmlDidEndElement(elementName, element);
    }

}
