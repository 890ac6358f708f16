/*
 * Prepares SetDisplaySetting as a control-target command and saves the reply's value element text
 * as its result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetDisplaySetting extends ApiCommand {
    public SetDisplaySetting(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetDisplaySetting";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        // Called for every element, matched or not, so the base parsing is not skipped.
        super.xmlDidEndElement(elementName, element);
    }
}
