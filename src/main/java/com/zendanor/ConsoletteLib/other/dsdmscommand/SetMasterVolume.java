/*
 * Builds SetMasterVolume as a control-target command and stores the reply's value element text,
 * unchecked, as its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetMasterVolume extends ApiCommand {
    public SetMasterVolume(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetMasterVolume";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        //Set value
        if ("value".equals(elementName)) {
            // Unlike the status readers, no bound against a maximum volume is applied here.
            resValue = element;
        }
        
        super.xmlDidEndElement(elementName, element);
    }
}
