package com.zendanor.ConsoletteLib.other.webapi;

/**
 * Parser callbacks per element, plus the request XML for each command.
 */
public abstract class ApiRule implements ApiConstants {
	/**
	 * XML要素の開始時の処理
	 * @param name 要素名
	 */
	public abstract void xmlDidStartElement(String name);
	
	/**
	 * XML要素の終了時の処理
	 * @param name 要素名
	 * @param value 値
	 */
	public abstract void xmlDidEndElement(String name, String value);
	
	/**
	 * コマンドのXMLを返す
	 * @return コマンドのXML
	 */
	public abstract String commandXml();
	
}
