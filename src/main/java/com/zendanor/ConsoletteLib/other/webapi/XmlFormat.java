/*
 * Builds request and response XML by string concatenation: addCommonTags adds the declaration and
 * the tx root, and the other helpers produce one indented cmd block each. Arguments are inserted
 * as given, with no escaping, so markup characters in a value become markup.
 */
package com.zendanor.ConsoletteLib.other.webapi;

public class XmlFormat {

	/**
	 * ApiOperationDemo wraps the joined command replies with this before parsing.
	 */
	public static String addCommonTags(String ctrlFmtValue) {
		StringBuffer ret;

		ret = new StringBuffer();

		ret.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
		ret.append("<tx>\n");
		ret.append(ctrlFmtValue);
		ret.append("</tx>");

		return ret.toString();
	}

	/**
	 * For control "SetMasterVolume" and value "-40" the output is the cmd line, then "
	 * <control>SetMasterVolume</control>", "    <value>-40</value>" and "</cmd>", each ending with
	 * a newline.
	 */
	public static String getCtrlTargetDataCmdFmt(
			ApiConstants.WEB_API_CMD_ID ctrlCmdFmtId,
			String ctrlCmdFmtControl,
			String ctrlCmdFmtValue) {
		StringBuffer ret;

		ret = new StringBuffer();

		ret.append("  ");
		ret.append("<cmd id=\"" + ctrlCmdFmtId.getValue() + "\">\n");
		ret.append("    <control>" +  ctrlCmdFmtControl + "</control>\n");
		ret.append("    <value>" +  ctrlCmdFmtValue + "</value>\n");
		ret.append("</cmd>\n");

		return ret.toString();
	}

	/**
	 * The caller supplies the complete inner XML, and it is placed between the cmd tags unchanged.
	 */
	public static String getCtrlTargetDataAmxFmt(
			ApiConstants.WEB_API_CMD_ID ctrlAmxFmtId,
			String ctrlAmxFmtValue) {
		StringBuffer ret;

		ret = new StringBuffer();

		ret.append("  ");
		ret.append("<cmd id=\"" + ctrlAmxFmtId.getValue() + "\">\n");
		ret.append(ctrlAmxFmtValue);
		ret.append("</cmd>\n");
		
		return ret.toString();
	}

	/**
	 * Same layout as getCtrlTargetDataAmxFmt: the id attribute comes from getValue and the body is
	 * inserted verbatim.
	 */
	public static String getReqStatusDataCmdFmt(
			ApiConstants.WEB_API_CMD_ID reCmdFmtId,
			String reCmdFmtValue) {
		StringBuffer ret;

		ret = new StringBuffer();

		ret.append("  ");
		ret.append("<cmd id=\"" + reCmdFmtId.getValue() + "\">\n");
		ret.append(reCmdFmtValue);
		ret.append("</cmd>\n");
		
		return ret.toString();
	}

	
	/**
	 * Same layout as the two methods above; only the parameter names differ.
	 */
	public static String getReqStatusDataAmxFmt(
			ApiConstants.WEB_API_CMD_ID reAmxCmdId,
			String reAmxCmdValue) {
		StringBuffer ret;

		ret = new StringBuffer();

		ret.append("  ");
		ret.append("<cmd id=\"" + reAmxCmdId.getValue() + "\">\n");
		ret.append(reAmxCmdValue);
		ret.append("</cmd>\n");
		
		return ret.toString();
	}

}
