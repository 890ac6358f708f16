/*
 * Builds SetIradio2Name as a control-target request whose result is the reply's value element
 * text.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio2Name extends ApiCommand {
    public SetIradio2Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio2Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            // Only the element named value sets the result; the last such element wins.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
    
  
}
