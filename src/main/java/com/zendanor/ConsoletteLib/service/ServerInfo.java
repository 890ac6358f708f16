package com.zendanor.ConsoletteLib.service;

/**
 * ローカルコンテンツサーバ情報
 *
 *
 */
public class ServerInfo {

	/**
	 * Values are fixed at construction. The constructor is package-private, so instances are
	 * created only inside this package, for example by LocalContentsServer with all three search
	 * flags set to true.
	 */
	private String mUdn;
	private String mFriendlyName;
	private boolean mIsSearchableByTitle;
	private boolean mIsSearchableByArtist;
	private boolean mIsSearchableByAlbum;

	/**
	 * コンストラクタ
	 * @param udn UDN
	 * @param friendlyName フレンドリーネーム
	 * @param isSearchableByTitle タイトル検索フラグ
	 * @param isSearchableByArtist アーティスト検索フラグ
	 * @param isSearchableByAlbum アルバム検索フラグ
	 */
	ServerInfo(String udn, String friendlyName, boolean isSearchableByTitle, boolean isSearchableByArtist, boolean isSearchableByAlbum) {
		mUdn = udn;
		mFriendlyName = friendlyName;
		mIsSearchableByTitle = isSearchableByTitle;
		mIsSearchableByArtist = isSearchableByArtist;
		mIsSearchableByAlbum = isSearchableByAlbum;
	}

	/**
	 * UDN取得
	 * @return UDN
	 */
	public String getUdn() {
		return mUdn;
	}
	
	/**
	 * フレンドリーネーム取得
	 * @return フレンドリーネーム
	 */
	public String getFriendlyName() {
		return mFriendlyName;
	}

	/**
	 * タイトル検索フラグの取得
	 * @return タイトル検索フラグ
	 */
	public boolean isSearchableByTitle() {
		return mIsSearchableByTitle;
	}
	
	/**
	 * アーティスト検索フラグの取得
	 * @return アーティスト検索フラグ
	 */
	public boolean isSearchableByArtist() {
		return mIsSearchableByArtist;
	}
	
	/**
	 * アルバム検索フラグの取得
	 * @return アルバム検索フラグ
	 */
	public boolean isSearchableByAlbum() {
		return mIsSearchableByAlbum;
	}
}
