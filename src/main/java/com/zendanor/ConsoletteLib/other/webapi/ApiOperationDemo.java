/*
 * Answers web API command batches offline: post looks up a prepared reply for each queued command,
 * patches it to match earlier Set commands and the current screen's polling type, and joins the
 * replies. It then wraps the result with XmlFormat.addCommonTags and feeds it to onSuccess, which
 * parses it into the same CommandArray and calls the listener. The single instance keeps the reply
 * cache, input source, station title and polling type across calls, so a SetInputSource changes
 * what later GetSIStatus replies show. post runs under mLock and must be called before onSuccess
 * or onError, which use the commands and listener it stored.
 */
package com.zendanor.ConsoletteLib.other.webapi;

import android.content.Context;
import android.content.res.Resources;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FileUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.other.http.HttpEventListener;
import com.zendanor.ConsoletteLib.other.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class ApiOperationDemo extends CommandArray implements HttpEventListener {
	private static ApiOperationDemo instance = new ApiOperationDemo();
	protected CommandArray mCmds;
	protected ApiOperation.OnApiOperationResult mListener;
	private Object mLock = new Object();
	/**
	 * Starts on the home screen type; a post with PollingType.NONE leaves the last non-NONE value
	 * in place.
	 */
	private PollingType mPollingType = PollingType.H01;
	private String mInputSrc = "IRADIO";
	private String mStationTitle = "Blues Radio";
	/**
	 * Command name to reply text, holding either the loaded file or the last version stored
	 * through UpdateXml.
	 */
	private Map<String, String> mCmdResultXml = new HashMap<String, String>();
	private Map<String, String> mHomeScreenInputSrc = new HashMap<String, String>();
	private Map<String, String> mInputSrcToName = new HashMap<String, String>();

	private ApiOperationDemo() {
	}

	public static ApiOperationDemo getInstance() {
		return instance;
	}

	/**
	 * Each map is filled from string resources only while it is empty, so later calls cost
	 * nothing. Only the name map has the preset keys IRADIO1 to IRADIO6; the home-screen map
	 * covers just the five base sources.
	 */
	protected void createDummyItems(Context context) {
		Resources r;
		if (mInputSrcToName.isEmpty()) {
			r = context.getResources();
			mInputSrcToName.put("IDEVICE",
					r.getString(R.string.I17_idevice));
			mInputSrcToName.put("USB",
					r.getString(R.string.I18_usb));
			mInputSrcToName.put("AUX",
					r.getString(R.string.H01_source_linein));
			mInputSrcToName.put("IRADIO",
					r.getString(R.string.I15_internet_radio));
			mInputSrcToName.put("IRADIO1",
					r.getString(R.string.I11_preset_1));
			mInputSrcToName.put("IRADIO2",
					r.getString(R.string.I11_preset_2));
			mInputSrcToName.put("IRADIO3",
					r.getString(R.string.I11_preset_3));
			mInputSrcToName.put("IRADIO4",
					r.getString(R.string.I11_preset_4));
			mInputSrcToName.put("IRADIO5",
					r.getString(R.string.I11_preset_5));
			mInputSrcToName.put("IRADIO6",
					r.getString(R.string.I11_preset_6));
			mInputSrcToName.put("SERVER",
					r.getString(R.string.M01_source_medialibrary));
		}
		if (mHomeScreenInputSrc.isEmpty()) {
			r = context.getResources();
			mHomeScreenInputSrc.put("IDEVICE",
					r.getString(R.string.H01_source_idevice));
			mHomeScreenInputSrc.put("USB",
					r.getString(R.string.H01_source_usb));
			mHomeScreenInputSrc.put("AUX",
					r.getString(R.string.H01_source_linein));
			mHomeScreenInputSrc.put("IRADIO",
					r.getString(R.string.H01_source_internetradio));
			mHomeScreenInputSrc.put("SERVER",
					r.getString(R.string.H01_source_medialibrary));
		}
	}

	/**
	 * A command's reply file is its name plus ".txt" (GetMVStatus reads GetMVStatus.txt), except
	 * that every "Set…" command shares SetCommand.txt. Whatever is loaded is cached under the
	 * command name, so each file is read at most once per name.
	 */
	protected String ReadXml(Context context, String cmd) {
		String xml;
		String file;

		createDummyItems(context);
		if (mCmdResultXml.containsKey(cmd)) {
			xml = mCmdResultXml.get(cmd);
		} else {
			file = cmd + ".txt";
			if (cmd.startsWith("Set")) {
				file = "SetCommand.txt";
			}
			xml = FileUtil.getFileString(context, file);
			mCmdResultXml.put(cmd, xml);
		}
		return xml;
	}

	/**
	 * Overwrites the cache so the next ReadXml for cmd returns the edited text; context is not
	 * used.
	 */
	protected void UpdateXml(Context context, String cmd, String xml) {
		mCmdResultXml.put(cmd, xml);
	}

	/**
	 * Replaces the text between the first matcher+"<tag>" and the first "</tag>"+matcher, so only
	 * one element changes. For example, "<a><value>x</value></a>" with tag "value" and an empty
	 * matcher gives "<a><value>NEW</value></a>". If either marker is missing, or the closing one
	 * comes first, the input is returned unchanged.
	 */
	private String ReplaceElement(String xml, String tag, String matcher,
			String val) {
		String ret = xml;
		String firstElement;
		int first;
		String secondElement;
		int second;
		String head;
		String tail;

		firstElement = matcher + "<" + tag + ">";
		first = xml.indexOf(firstElement);
		secondElement = "</" + tag + ">" + matcher;
		second = xml.indexOf(secondElement);
		if (first >= 0 && second >= 0) {
			if (first < second) {
				head = xml.substring(0, first + firstElement.length());
				tail = xml.substring(second);
				ret = head + val + tail;
			}
		}
		return ret;
	}

	protected String ReplaceElement(String xml, String tag, String val){
		return ReplaceElement(xml, tag, "", val);
	}

	/**
	 * With lineNum 2 the markers are "<!--2--><szline>" and "</szline><!--2-->", which picks one
	 * of several szline elements.
	 */
	protected String ReplaceElement(String xml, String tag, int lineNum,
			String val){
		String matcher;

		// 行番号コメントで要素を特定する
		matcher = "<!--" + String.valueOf(lineNum) + "-->";
		return ReplaceElement(xml, tag, matcher, val);
	}

	/**
	 * The commands and listener are kept in fields for onSuccess. Commands are handled in array
	 * order, so a Set placed before a Get in the same batch is already reflected in that Get's
	 * reply.
	 */
	public void post(Context context, ApiOperation.OnApiOperationResult listener,
			CommandArray cmds, PollingType pollingType) {
		String xml;
		String tmp;
		String prevXml;
		HttpResult result;

		LogUtil.v("do post");
		synchronized (mLock) {
			mCmds = cmds;
			mListener = listener;
			if (pollingType != PollingType.NONE) {
				mPollingType = pollingType;
			}
			result = new HttpResult();
			for (ApiCommand cmd : cmds.getCmds()) {
				xml = ReadXml(context, cmd.controlCmd);
				if (cmd.controlCmd.equals("GetFriendlyName")) {
					xml = ReplaceElement(xml, "value",
							context.getString(R.string.demo_friendly_name));
				}
				// Playback shows Play only on the I13 and I15 screens. The I11 and M01–M03 screens
				// also force the input source and rewrite the cached GetSIStatus reply to match.
				if (cmd.controlCmd.equals("GetNetStatus")) {
					if (mPollingType == PollingType.I13
							|| mPollingType == PollingType.I13_01
							|| mPollingType == PollingType.I15
							|| mPollingType == PollingType.I15_01) {
						xml = ReplaceElement(xml, "playstatus",
								"Play");
					} else {
						xml = ReplaceElement(xml, "playstatus",
								"Stop");
					}
					if (mPollingType == PollingType.I11) {
						mInputSrc = "IRADIO";
						tmp = ReadXml(context, "GetSIStatus");
						tmp = ReplaceElement(tmp, "function", mInputSrc);
						tmp = ReplaceElement(tmp, "name", mInputSrcToName
								.get(mInputSrc));
						UpdateXml(context, "GetSIStatus", tmp);
					}
					if (mPollingType == PollingType.M01
							|| mPollingType == PollingType.M02
							|| mPollingType == PollingType.M03) {
						mInputSrc = "SERVER";
						tmp = ReadXml(context, "GetSIStatus");
						tmp = ReplaceElement(tmp, "function", mInputSrc);
						tmp = ReplaceElement(tmp, "name", mInputSrcToName
								.get(mInputSrc));
						UpdateXml(context, "GetSIStatus", tmp);
					}
					// Applies to the base IRADIO source and to every preset key IRADIO1 to
					// IRADIO6.
					if (mInputSrc.startsWith("IRADIO")) {
						xml = ReplaceElement(xml, "szline", 2,
								mStationTitle);
					}
				}
				// On the home screen, the short label is written only into the returned copy; the
				// cached reply keeps the longer name.
				if (cmd.controlCmd.equals("GetSIStatus")) {
					if ((mPollingType == PollingType.H01
							|| mPollingType == PollingType.H01_01)
							&& mHomeScreenInputSrc.containsKey(mInputSrc)) {
						xml = ReplaceElement(xml, "name",
								mHomeScreenInputSrc.get(mInputSrc));
					}
				}
				// A Set command's own reply is the shared SetCommand.txt. Its effect goes into the
				// cached status reply, with the raw parameter used for both volume and dispvalue.
				if (cmd.controlCmd.startsWith("SetMasterVolume")) {
					tmp = ReadXml(context, "GetMVStatus");
					tmp = ReplaceElement(tmp, "volume", cmd.parameter);
					tmp = ReplaceElement(tmp, "dispvalue", cmd.parameter);
					UpdateXml(context, "GetMVStatus", tmp);
				}
				if (cmd.controlCmd.startsWith("SetInputSource")) {
					mInputSrc = cmd.parameter;
					tmp = ReadXml(context, "GetSIStatus");
					tmp = ReplaceElement(tmp, "function", cmd.parameter);
					tmp = ReplaceElement(tmp, "name", mInputSrcToName
							.get(cmd.parameter));
					UpdateXml(context, "GetSIStatus", tmp);
				}
				if (cmd.controlCmd.startsWith("SetVtunerTitle")) {
					mStationTitle = cmd.parameter;
				}

				// A command with no reply text adds nothing to the joined result.
				if (xml != null) {
					prevXml = result.xml;
					result.xml = prevXml + xml;
				}
			}
			// The wrapped text is delivered synchronously, while mLock is still held.
			result.xml = XmlFormat.addCommonTags(result.xml);
			onSuccess(result);
		}
	}

	/**
	 * Parses the joined reply into the stored commands. If any command reports an error, the
	 * listener gets onError; otherwise it gets the same CommandArray.
	 */
	@Override
	public void onSuccess(HttpResult result) {
		LogUtil.v("do onSuccess" + result.xml);
		mCmds.parseCmd(result.xml);
		if (mCmds.isError()) {
			mListener.onError();
		} else {
			mListener.onSuccess(mCmds);
		}
	}

	/**
	 * post itself does not call this; it only forwards to the stored listener.
	 */
	@Override
	public void onError(HttpResult result) {
		LogUtil.v("do onError");
		mListener.onError();

	}

}
