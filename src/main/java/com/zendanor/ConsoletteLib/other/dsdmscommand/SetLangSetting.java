/*
 * Marks SetLangSetting as a control-target command and keeps the text of the reply's value element
 * as the result.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand;

import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

public class SetLangSetting extends ApiCommand {

    public SetLangSetting(){
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetLangSetting";
    }
    
    @Override
    public void xmlDidEndElement(String elementName, String element) {
        // Set value
        if ("value".equals(elementName)) {
            resValue = element;
        }
        
        // Every element goes on to the base class after the value check.
        super.xmlDidEndElement(elementName, element);
    }
    
}
