/*
 * Shared constants for the device's XML web API: enums for command type, command id and response
 * type, element names for request and response documents, and command-name strings. Classes
 * implementing this interface can use the constants without qualification. Two of the enums give
 * each constant an explicit numeric code through getValue instead of relying on ordinal order.
 */
package com.zendanor.ConsoletteLib.other.webapi;

public interface ApiConstants {
    /* command type */
    public enum WEB_API_TYPE {
        /**
         * Each constant overrides getValue, so its code stays fixed even if constants are
         * reordered; the first type is 1, not ordinal 0.
         */
        WEB_API_TYPE_CTRL_TGT { public int getValue() {return 1;}}, // control target
        WEB_API_TYPE_RESP_STS { public int getValue() {return 2;}}, // Response status
        WEB_API_TYPE_DEV_INFO { public int getValue() {return 3;}}; // device information
        /**
         * Being abstract, it forces every new constant to supply its own code.
         */
        public abstract int getValue();
    }

    /* command id */
    public enum WEB_API_CMD_ID {
        /**
         * ApiCommand.commandXml picks the command format for ID_1 and the AMX format for any other
         * id; ApiCommand's constructor defaults to ID_1.
         */
        WEB_API_CMD_ID_1 { public int getValue() {return 1;}},
        WEB_API_CMD_ID_2 { public int getValue() {return 2;}};
        public abstract int getValue();
    }

    /* Response type */
    public enum WEB_API_RESPONSE_TYPE {
        /**
         * These constants carry no numeric code; only their identity and ordinal are available.
         */
        WEB_API_RESPONSE_TYPE_OK,
        WEB_API_RESPONSE_TYPE_ERR_1,
        WEB_API_RESPONSE_TYPE_ERR_2,
        WEB_API_RESPONSE_TYPE_ERR_3,
        WEB_API_RESPONSE_TYPE_UNKNOWN
    }

    /* API common */
    public static final String kDMApiResValueOk = "OK";

    /**
     * Element names for request documents.
     */
    public static final String kDMApiReqTagTx = "tx";
    /**
     * Same text as kDMApiResTagCmd but a separate constant; changing one does not change the
     * other.
     */
    public static final String kDMApiReqTagCmd = "cmd";
    public static final String kDMApiReqTagControl = "control";
    public static final String kDMApiReqTagValue = "value";

    public static final String kDMApiResTagRx = "rx";
    /**
     * Matched case-insensitively by ApiCommand.parseXml(XmlPullParser), which returns at this end
     * tag and leaves the rest of the stream for the caller.
     */
    public static final String kDMApiResTagCmd = "cmd";
    public static final String kDMApiResTagValue = "value";
    public static final String kDMApiResTagList = "list";
    /**
     * Compared case-sensitively in ApiCommand.xmlCheckErrorTag; the text of this element is stored
     * as resError.
     */
    public static final String kDMApiResTagErr = "err";

    /* command delay [ms] */
    public static final int COMMAND_DELAY_MS = 1000;

    /**
     * ApiCommand.equals(String) compares controlCmd with exact, case-sensitive equality, so a
     * command name must match these strings character for character.
     */
    public static final String kCmdSetIPAddress = "SetIPAddress";
    public static final String kCmdSetSubnetMask = "SetSubnetMask";
    public static final String kCmdSetGateway = "SetGateway";
    public static final String kCmdSetPrimaryDNS = "SetPrimaryDNS";
    public static final String kCmdSetSecondaryDNS = "SetSecondaryDNS";
    public static final String kCmdSetFriendlyName = "SetFriendlyName";
    public static final String kCmdSetProxyStatus = "SetProxyStatus";
    public static final String kCmdSetDHCPStatus = "SetDHCPStatus";
    public static final String kCmdSetProxyAddress = "SetProxyAddress";
    public static final String kCmdSetProxyPort = "SetProxyPort";
    public static final String kCmdSetProxyName = "SetProxyName";
    public static final String kCmdSetServerName = "SetServerName";
    public static final String kCmdGetNetworkSetting = "GetNetworkSetting";
    public static final String kCmdGetFriendlyName = "GetFriendlyName";
    public static final String kCmdGetSleepStatus = "GetSleepStatus";
    public static final String kCmdSetSleepTimer = "SetSleepTimer";
    public static final String kCmdGetLanguage = "GetLanguage";
    public static final String kCmdSetLangSetting = "SetLangSetting";
    public static final String kCmdDeviceInformation = "DeviceInformation";
    public static final String kCmdGetDispSetting = "GetDispSetting";
    public static final String kCmdSetDisplaySetting = "SetDisplaySetting";
    public static final String kCmdGetClockStatus = "GetClockStatus";
    public static final String kCmdSetClockManual = "SetClockManual";
    public static final String kCmdSetClockTimeMode = "SetClockTimeMode";
    public static final String kCmdSetClockTimeZone = "SetClockTimeZone";
    public static final String kCmdSetClockSummer = "SetClockSummer";
    public static final String kCmdGetStartVolStatus = "GetStartVolStatus";
    public static final String kCmdSetStartVolume = "SetStartVolume";
    public static final String kCmdGetVolLimStatus = "GetVolLimStatus";
    public static final String kCmdSetVolLimit = "SetVolLimit";
    public static final String kCmdGetColorStatus = "GetColorStatus";
    public static final String kCmdGetMVStatus = "GetMVStatus";
    public static final String kCmdSetMasterVolume = "SetMasterVolume";
    public static final String kCmdGetBatStatus = "GetBatStatus";
    public static final String kCmdSetInputSource = "SetInputSource";
    public static final String kCmdGetSourceName = "GetSourceName";
    public static final String kCmdSetUsbName = "SetUsbName";
    public static final String kCmdSetAuxName = "SetAuxName";
    public static final String kCmdGetSIStatus = "GetSIStatus";
    /**
     * Six numbered variants, one per suffix 1 to 6, alongside the unnumbered kCmdSetIradioName
     * below.
     */
    public static final String kCmdSetIradio1Name = "SetIradio1Name";
    public static final String kCmdSetIradio2Name = "SetIradio2Name";
    public static final String kCmdSetIradio3Name = "SetIradio3Name";
    public static final String kCmdSetIradio4Name = "SetIradio4Name";
    public static final String kCmdSetIradio5Name = "SetIradio5Name";
    public static final String kCmdSetIradio6Name = "SetIradio6Name";
    public static final String kCmdSetVtunerURL = "SetVtunerURL";
    public static final String kCmdSetVtunerMimeType = "SetVtunerMimeType";
    public static final String kCmdSetVtunerTitle = "SetVtunerTitle";
    public static final String kCmdGetIRadioStatus = "GetIRadioStatus";
    public static final String kCmdSetIradioName = "SetIradioName";
    public static final String kCmdGetNetStatus = "GetNetStatus";
    public static final String kCmdSetNetControl = "SetNetControl";
    public static final String kCmdSetIdeviceName = "SetIdeviceName";

}
