package com.zendanor.ConsoletteLib.other.webapi;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Web API command
 */
public abstract class ApiCommand extends ApiRule {
    protected ApiConstants.WEB_API_TYPE apiType; // API type
    protected ApiConstants.WEB_API_CMD_ID cmdId; // command id
    protected String controlCmd; // command
    protected String parameter; // parameter
    protected String amxCmd; // AMX command
    protected String resValue; // response value
    protected String resError; // <err> tag value

	/**
	 * This constructor runs before any subclass field initializers, so cmdId is always null here.
	 * It becomes ID_1 unless a subclass assigns it afterwards.
	 */
	public ApiCommand() {
		if (cmdId == null) {
			cmdId = ApiConstants.WEB_API_CMD_ID.WEB_API_CMD_ID_1;
		}
	}

    /**
     * Generate XML string
     * 
     * @return Generated XML string
     */
    @Override
    public String commandXml() {
        // Stays null for WEB_API_TYPE_DEV_INFO. A null apiType throws NullPointerException from
        // the switch.
        String xml = null;
        switch (apiType) {
            case WEB_API_TYPE_CTRL_TGT:
                // Send control commands to the target
                if (cmdId == ApiConstants.WEB_API_CMD_ID.WEB_API_CMD_ID_1) {
                    xml = XmlFormat.getCtrlTargetDataCmdFmt(cmdId, controlCmd, parameter);
                } else {
                    // Non-ID_1 commands build the AMX form from parameter and ignore controlCmd.
                    xml = XmlFormat.getCtrlTargetDataAmxFmt(cmdId, parameter);
                }

                break;

            case WEB_API_TYPE_RESP_STS:
                // Request the status
                if (cmdId == ApiConstants.WEB_API_CMD_ID.WEB_API_CMD_ID_1) {
                    xml = XmlFormat.getReqStatusDataCmdFmt(cmdId, controlCmd);
                } else {
                    xml = XmlFormat.getReqStatusDataAmxFmt(cmdId, parameter);
                }
                break;

            default:
                break;
        }
        return xml;
    }

    // XML parse start tag detection
    @Override
	public void xmlDidStartElement(String elementName) {
    }

    // XML parse end tag detection
    @Override
	public void xmlDidEndElement(String elementName, String string) {
        xmlCheckErrorTag(elementName, string);
    }

    // XML File parsing
    public void parseXml(Reader xml) throws XmlPullParserException, IOException {
        // Instantiate pull Xml parser
        XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
        // Set the stream
        xrp.setInput(xml);

        // Get an event
        int event = xrp.next();

        // Holds the text seen since the last tag event. For <err>1</err> the end handler receives
        // ("err", "1").
        StringBuffer value = new StringBuffer();
        // Loop until END_DOCUMENT
        while (event != XmlPullParser.END_DOCUMENT) {
            // Choose as appropriate to an event
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Notify the start tag and reset the collected text
                    xmlDidStartElement(xrp.getName());
                    // Clearing on each start tag drops parent text that comes before a child
                    // element.
                    value.delete(0, value.length());
                    break;

                case XmlPullParser.END_TAG:
                    // Pass the collected text with the end tag
                    xmlDidEndElement(xrp.getName(), value.toString());
                    value.delete(0, value.length());
                    break;
                case XmlPullParser.TEXT:
                    value.append(xrp.getText());
                    break;

                default:
                    break;
            }
            // Event to match the next node
            event = xrp.next();
        }
    }

    // XML parsing up to the end of the current <cmd> element
    public void parseXml(XmlPullParser xrp) throws XmlPullParserException, IOException {
        // Get an event
        int event = xrp.next();

        StringBuffer value = new StringBuffer();
        // Loop until END_DOCUMENT
        while (event != XmlPullParser.END_DOCUMENT) {
            // Choose as appropriate to an event
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Notify the start tag and reset the collected text
                    xmlDidStartElement(xrp.getName());
                    value.delete(0, value.length());
                    break;

                case XmlPullParser.END_TAG:
                    // Pass the collected text with the end tag
                    xmlDidEndElement(xrp.getName(), value.toString());
                    value.delete(0, value.length());
                    // The match is case-insensitive. Returning here leaves the parser positioned
                    // after this </cmd>, so the caller can go on with the next element.
                    if (ApiConstants.kDMApiResTagCmd.equalsIgnoreCase(xrp.getName())) {
                        return;
                    }
                    break;
                case XmlPullParser.TEXT:
                    value.append(xrp.getText());
                    break;

                default:
                    break;
            }
            // Event to match the next node
            event = xrp.next();
        }
    }

    /**
     * Stores the value of an error tag
     * 
     * @param elementName Element name
     * @param string Element value
     */
    public void xmlCheckErrorTag(String elementName, String string) {
        // The match is case-sensitive, and a later <err> overwrites an earlier one.
        if (ApiConstants.kDMApiResTagErr.equals(elementName)) {
            resError = string;
        }
    }

    /**
     * This overloads Object.equals rather than overriding it. It throws NullPointerException if
     * controlCmd is null.
     */
    public boolean equals(String cmd) {
        return controlCmd.equals(cmd);
    }

    public String description() {
        StringBuffer ret = new StringBuffer();
        // getFields returns only public fields, so the protected fields above are never listed.
        Field fs[] = this.getClass().getFields();
        for (Field f : fs) {
            ret.append(f.getName() + " = " + f.toGenericString());
        }
        return ret.toString();
    }

    public ApiConstants.WEB_API_TYPE getApiType() {
        return apiType;
    }

    public ApiConstants.WEB_API_CMD_ID getCmdId() {
        return cmdId;
    }

    public String getControlCmd() {
        return controlCmd;
    }

    public String getParameter() {
        return parameter;
    }

    // =====================================================================
    // Setter
    // =====================================================================
    public void setParameter(String format, int parameter) {
        // Formats with the given format: with "%03d", 7 becomes "007".
        this.parameter = String.format(format, parameter);
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setParameter(String format, String parameter) {
        // Stays "" when the parameter is not an integer. With format "%02d", "5" becomes "05".
        this.parameter = "";
        try {
            int i = Integer.parseInt(parameter);
            this.parameter = String.format(format, i);
        } catch (Exception e) {
        }
    }

    public void setAddressParam(String parameter) {
        this.parameter = "";
        try {
            String[] arr = parameter.split("\\.");
            if ((arr != null) && (arr.length == 4)) {
                StringBuffer sb = new StringBuffer();
                for (String a : arr) {
                    int i = Integer.parseInt(a);
                    sb.append(String.format("%03d", i));
                }
                this.parameter = sb.toString();
            }
        } catch (Exception e) {
        }
        if (this.parameter.length() < 12) {
            // Eleven spaces followed by "0", 12 characters in total.
            this.parameter = String.format("%12d", 0);
        }
    }

    public String getAmxCmd() {
        return amxCmd;
    }

    public String getResValue() {
        return resValue;
    }

    public String getResError() {
        return resError;
    }

}
