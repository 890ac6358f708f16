/*
 * Drives a native content server from the cserver library, shared as a single instance per
 * process. start must come first: it creates the LocalContentDirectory that answers listing and
 * search queries and launches the native server on the given address and port. Each list or search
 * result then goes through addArtworkContents, which registers every item's artwork file with the
 * native server and grants access to it for the stored address and fixed UDN. findLocalAddresses
 * offers IPv4 addresses that can be passed to start.
 */
package com.zendanor.ConsoletteLib.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zendanor.Consolette.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * ローカルコンテンツサーバ
 *
 *
 */
public class LocalContentsServer {

	static {
		// Loaded when the class initialises, before any of the native JNI_ methods can be called.
		System.loadLibrary("cserver");
	}
	
	private static final String SERVER_NAME = "ContentsServer"; /**< サーバ名 */
	private static final String UDN = "dandmlcs";
	
	private Context mContext;
	private ServerInfo mServerInfo;
	private LocalContentDirectory mLcds = null;
	private String mAddress;
	
	private static LocalContentsServer sInstance;

	/**
	 * Collects IPv4 addresses of every non-loopback interface; IPv6 addresses are skipped, the
	 * array may be empty, and null is returned if the interface list cannot be read.
	 */
	public static String[] findLocalAddresses() {
		try {
			ArrayList<String> addrs = new ArrayList<String>();
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface nic = e.nextElement();
				Enumeration<InetAddress> nicaddrs = nic.getInetAddresses();
				if (nic.isLoopback()) {
					continue;
				}
				while (nicaddrs.hasMoreElements()) {
					InetAddress addr = nicaddrs.nextElement();
					if (addr instanceof Inet4Address) {
						addrs.add(addr.getHostAddress());
					}
				}
			}
			return addrs.toArray(new String[0]);
		} catch (SocketException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private LocalContentsServer(Context context) {
		mContext = context;
		// The friendly name comes from a string resource, and title, artist and album search are
		// all reported as supported.
		mServerInfo = new ServerInfo(UDN, context.getString(R.string.local_contents), true, true, true);
	}
	
	/**
	 * ローカルコンテンツサーバのインスタンス取得
	 * @param context コンテキスト
	 * @return ローカルコンテンツサーバ
	 */
	public static synchronized LocalContentsServer getInstance(Context context) {
		// The first caller's context is kept; later calls return the same instance and ignore
		// their context.
		synchronized (UDN) {
			if (sInstance == null) {
				sInstance = new LocalContentsServer(context);
			}
		}
		return sInstance;
	}
	
	/**
	 * ローカルコンテンツサーバの起動
	 */
	public boolean start(String terminal, short port) {
		// Each start replaces the directory, and the terminal address is kept for the
		// access-control calls in addArtworkContents.
		mLcds = new LocalContentDirectory(mContext, terminal, port);
		mAddress = terminal;
		return JNI_start(terminal, port, SERVER_NAME);
	}

	/**
	 * ローカルコンテンツサーバの停止
	 * @param timeout タイムアウト
	 */
	public void stop(long timeout) {
		// The full timeout is waited after the stop request; an interrupt only ends the wait
		// early.
		JNI_stop();
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {}
	}

	public boolean addContent(String objPath, String filePath, String mimeType) {
		return JNI_addContent(objPath, filePath, mimeType);
	}

	/**
	 * アクセス許可リストへの追加。
	 * @param dmrIp DMRのIPアドレス
	 * @param dmrUdn DMRのUDN
	 * @param objPath コンテンツのオブジェクトパス
	 */
	public void setRendererAccessControl(String dmrIp, String dmrUdn, String objPath) {
		JNI_setRendererAccessControl(dmrIp, dmrUdn, objPath);
	}
	
	/**
	 * サーバ情報取得
	 * @return サーバ情報
	 */
	public ServerInfo getServerInfo() {
		return mServerInfo;
	}
	
	public String getPseudoUdn() {
		return mServerInfo.getUdn();
	}
	
	/**
	 * コンテンツリストの取得
	 * @param objectId 項目
	 * @param openFrom 開始番地
	 * @param requestCount コンテンツ数
	 */
	public ContentInfo[] getContentList(String objectId, int openFrom, int requestCount, String filter) {
		ContentInfo[] contents = null;

		// Before start there is no directory, so null is returned.
		if (mLcds != null) {
			contents = mLcds.getContents(objectId, openFrom, requestCount, filter);
			addArtworkContents(contents);
		}
		return contents;
	}
	
	/**
	 * コンテンツリストの取得
	 * @param objectId 項目
	 * @param openFrom 開始番地
	 * @param requestCount コンテンツ数
	 */
	public ContentInfo[] searchContentList(String objectId, int openFrom, int requestCount, String filter, String key, int searchType) {
		ContentInfo[] contents = null;

		if (mLcds != null) {
			contents = mLcds.searchContents(objectId, openFrom, requestCount, filter, key, searchType);
			addArtworkContents(contents);
		}
		return contents;
	}

	/**
	 * コンテンツリストの列挙目標数の取得
	 * @return 列挙目標数
	 */
	public int getLastContentListCount() {
		// -1 means start has not been called.
		int count = -1;
		if (mLcds != null) {
			count = mLcds.getLastContentListCount();
		}
		return count;
	}

	/**
	 * コンテンツ情報を取得する
	 * @param objectId オブジェクトID
	 * @return コンテンツ情報
	 */
	public LocalContentInfo getContentInfo(String objectId){
		LocalContentInfo retval = null;

		// Asks for only the first entry, starting at 0 with filter *; the result is cast, so the
		// directory must return LocalContentInfo objects.
		ContentInfo cis[] = getContentList(objectId, 0, 1, "*");
		if (cis != null && cis.length > 0) {
			retval = (LocalContentInfo) cis[0];
	        }

		return retval;
	}
	
	/**
	 * コンテンツのアートワークを追加してゆく。
	 * 
	 * @param contents コンテンツ一覧
	 */
	private void addArtworkContents(ContentInfo[] contents) {
		for (ContentInfo ci : contents) {
			LocalContentInfo li = (LocalContentInfo) ci;
			String aw = li.getArtworkUri();
			if (!TextUtils.isEmpty(aw)) {
				// Only the encoded path of the artwork URI becomes the object path, with scheme,
				// host and port dropped.
				String awloc = Uri.parse(aw).getEncodedPath();
				addContent(awloc, li.getArtworkFilepath(), li.getArtworkMimetype());
				// Access is granted for the address passed to start and this server's own UDN, not
				// a renderer's.
				setRendererAccessControl(mAddress, UDN, awloc);
			}
		}
	}
	
	private native boolean JNI_start(String terminal, short port, String servername);
	private native boolean JNI_stop();
	private native boolean JNI_addContent(String objPath, String filePath, String mimeType);
	private native void JNI_setRendererAccessControl(String dmrIp, String dmrUdn, String objPath);
}
