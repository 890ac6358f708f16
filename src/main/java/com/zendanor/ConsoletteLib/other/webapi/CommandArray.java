/*
 * Holds up to ten ApiCommand objects for one request and reads their results back. parseCmd passes
 * a single XmlPullParser over the whole response to each command in turn, so each parseXml
 * continues where the previous command stopped. Lookups compare each command with
 * cmd.equals(cmdName), so matching depends on how ApiCommand handles a String.
 */
package com.zendanor.ConsoletteLib.other.webapi;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommandArray implements ApiConstants {
	/**
	 * コマンドは最大数10までとする
	 */
	private static final int COMMAND_MAX = 10;
	private List<ApiCommand> mCmds = new ArrayList<ApiCommand>();
	private PollingType mPollingType = PollingType.NONE;

	/**
	 * コマンドを追加する
	 * @param command コマンド
	 * @return true：コマンド追加成功 false:コマンドが10を超えている
	 */
	public boolean addCommands(ApiCommand command) {
		// An eleventh command is rejected with false and not added.
		boolean ret;

		ret = false;
		if(mCmds.size() < COMMAND_MAX){
			mCmds.add(command);
			ret = true;
		}
		return ret;

	}

	/**
	 * If one command fails to parse, the stack trace is printed and the next command reuses the
	 * same parser. If the parser cannot be created, every command stays unparsed. The internal
	 * list is returned either way.
	 */
	public List<ApiCommand> parseCmd(String xml) {
		LogUtil.v("do parseCmd ");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			Reader reader = new StringReader(xml);
			parser.setInput(reader);
			for (ApiCommand cmd : mCmds) {
				try {
					cmd.parseXml(parser);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return mCmds;
	}

	/**
	 * Returns the internal list itself, so changes to it affect this array.
	 */
	public List<ApiCommand> getCmds() {
		return mCmds;
	}

	public boolean isFindCmd(String cmdName) {
		boolean ret;

		ret = false;
		for (ApiCommand cmd : mCmds) {
			if (cmd.equals(cmdName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Unlike isFindCmd, throws a RuntimeException when no command matches.
	 */
	public 	ApiCommand findCmd(String cmdName) {
		for (ApiCommand cmd : mCmds) {
			if(cmd.equals(cmdName)){
				return cmd;
			}
		}
		throw new RuntimeException("Error CommandArray#findCmd " + cmdName);

	}

	/**
	 * True as soon as any command has a non-null getResError, and false for an empty array.
	 */
	public boolean isError() {
		boolean ret;

		ret = false;
		for (ApiCommand cmd : mCmds) {
			if (cmd.getResError() != null) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public PollingType getPollingType() {
		return mPollingType;
	}

	public void setPollingType(PollingType polling) {
		this.mPollingType = polling;
	}

}
