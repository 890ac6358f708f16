/*
 * Wraps android.util.Log so each message is tagged with the caller's simple class name and
 * prefixed with the caller's method and line number, both read from the current thread's stack
 * trace. Every level method funnels into log, which drops levels above LOGLEVEL. The formatX
 * helpers only build "name:value" style strings to use as messages.
 */
package com.zendanor.Consolette.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class LogUtil {
	/** NullPointerException回避と、IndexOutOfBoundsException回避 */
	private static final StackTraceElement NULL_STACKTRACEELEMENT=new StackTraceElement("","","",0);

	/** スタックトレース情報の中身位置 */
	private static final int STARTINDEX=4;

	//■ログレベル
	private static final int LOG_LEVEL_NONE    = 0; //none
	private static final int LOG_LEVEL_ERR     = 1; //error
	private static final int LOG_LEVEL_WARN    = 2; //warn
	private static final int LOG_LEVEL_INFO    = 3; //info
	private static final int LOG_LEVEL_DBG     = 4; //debug
	private static final int LOG_LEVEL_VERBOSE = 5; //verbose

	/** このレベルを変更する事で出力抑制が可能です。 */
	private static final int LOGLEVEL=LOG_LEVEL_INFO;

	//コンストラクタ非公開
	private LogUtil() {}

	/**
	 * Log.e
	 */
	public static void e(String msg){
		// Each public level method calls log directly, so the caller always sits at the same stack
		// depth, which STARTINDEX relies on.
		log(LOG_LEVEL_ERR,msg,null);
	}
	/**
	 * Log.e
	 */
	public static void e(String msg,Throwable tr){
		log(LOG_LEVEL_ERR,msg,tr);
	}

	/**
	 * Log.w
	 */
	public static void w(String msg){
		log(LOG_LEVEL_WARN,msg,null);
	}
	/**
	 * Log.w
	 */
	public static void w(String msg,Throwable tr){
		log(LOG_LEVEL_WARN,msg,tr);
	}

	/**
	 * Log.i
	 */
	public static void i(String msg){
		log(LOG_LEVEL_INFO,msg,null);
	}

	/**
	 * Log.d
	 */
	public static void d(String msg){
		log(LOG_LEVEL_DBG,msg,null);
	}

	/**
	 * Log.v
	 */
	public static void v(String msg){
		log(LOG_LEVEL_VERBOSE,msg,null);
	}

	/**
	 * 進入時タグ<br>
	 * 現在は何も出力しない。
	 */
	public static  void IN(String... params){
	}
	/**
	 * 脱出時タグ<br>
	 * ロギングには影響しません。
	 */
	public static void OUT(){
	}

	/**
	 * ログ出力共通
	 * @param cmd
	 * @param msg
	 * @param tr
	 */
	private static void log(int cmd, String msg ,Throwable tr){
		// The frame at STARTINDEX is taken as the caller of the public level method. This lookup
		// runs before the level check, so even dropped messages pay for it.
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		StackTraceElement elem = (ste.length>STARTINDEX) ? ste[STARTINDEX] : NULL_STACKTRACEELEMENT;

		// クラス名を取得
		String className = extractClassName(elem.getClassName());
		// メソッド名を取得
		String methodName = elem.getMethodName();
		// 行番号を取得
		int lineNumber = elem.getLineNumber();

		// ログレベルにより処理を分岐
		if (cmd<=LOGLEVEL) {
			// ログ出力用文字列生成
			String s="["	+methodName
					+" (line "+lineNumber+")] : "
					+msg;

			//ログ出力
			switch (cmd) {
			case LOG_LEVEL_ERR:
				if(tr==null){
					Log.e(className, s);
				}else{
					Log.e(className, s,tr);
				}
				break;
			case LOG_LEVEL_WARN:
				if(tr==null){
					Log.w(className, s);
				}else{
					Log.w(className, s,tr);
				}
				break;
			case LOG_LEVEL_INFO:
				Log.i(className, s);
				break;
			case LOG_LEVEL_DBG:
				Log.d(className, s);
				break;
			case LOG_LEVEL_VERBOSE:
				Log.v(className, s);
				break;
			}
		}
	}

	// クラス名を取得
	private static String extractClassName(String rawName){
		String className;
		// Example: "a.b.Foo" becomes "Foo". A name without dots, including the placeholder's empty
		// name, is kept whole.
		int lastDot = rawName.lastIndexOf('.');
		if (lastDot >= 0) {
			className = rawName.substring(lastDot + 1);
		} else {
			className = rawName;
		}
		return className;
	}

	/**
	 * Example: formatInt("count", 3) gives "count:3".
	 */
	public static String formatInt(String name, int i) {
		return name + ":" + Integer.toString(i);
	}

	public static String formatFloat(String name, float f) {
		return name + ":" + Float.toString(f);
	}

	public static String formatViewVisible(String name, int i) {
		String strVisAttr = null;

		switch (i) {
		case View.VISIBLE:
			strVisAttr = "View.VISIBLE";
			break;
		case View.INVISIBLE:
			strVisAttr = "View.INVISIBLE";
			break;
		case View.GONE:
			strVisAttr = "View.GONE";
			break;
		default:
			// A value other than the three visibility constants keeps its raw number, so 5 gives
			// "name:unknown[5]".
			strVisAttr = "unknown["+i+"]";
			break;
		}

		return name + ":" + strVisAttr;
	}

	public static String formatMotionEventAction(int action) {
		String strActionAttr = null;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			strActionAttr = "MotionEvent.ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			strActionAttr = "MotionEvent.ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			strActionAttr = "MotionEvent.ACTION_MOVE";
			break;
		default:
			// Only down, up and move are named, so ACTION_CANCEL gives
			// "event.getAction():unknown(3)".
			strActionAttr = "unknown(" + action + ")";
			break;
		}

		return "event.getAction():" + strActionAttr;
	}

	public static String formatObject(String name, Object obj){
		// A null obj prints as "null" via String.valueOf, giving "name (null)".
		String r = String.valueOf(obj);
		if(null != obj){
			r = obj.toString();
		}
		return name + " (" + r + ")";
	}

	public static String formatObject(Object obj){
		String r = String.valueOf(obj);
		if(null != obj){
			r = obj.toString();
		}
		return " (" + r + ")";
	}


	/**
	 * Example: formatBoolean("ready", true) gives "ready is: true".
	 */
	public static String formatBoolean(String name, boolean bValue){
		String result="";

		result = name + " is: " + bValue;

		return result;
	}
}
