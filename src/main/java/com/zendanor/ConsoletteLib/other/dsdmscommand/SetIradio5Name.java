/*
 * Configures SetIradio5Name as a control-target command and takes its result from the reply's
 * value element text.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetIradio5Name extends ApiCommand {
    public SetIradio5Name(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio5Name";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // The base handler is still called for each element after the check.
        super.xmlDidEndElement(elementName, element);
    }

}
