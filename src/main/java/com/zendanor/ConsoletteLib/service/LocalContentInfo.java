/*
 * Holds one local media item (music track, photo, movie or other type) with its file path, MIME
 * type, publish URI and extra attributes, and renders it as a DIDL-Lite item document for
 * UPnP/DLNA clients. The full constructor strips XML special characters from title, album and
 * artist, and each constructor decides whether an artwork file path is kept. getArtworkMimetype
 * probes that file lazily and sets the thumbnail profile that the XML then carries. getMetadataXml
 * builds the XML on first call and caches it, with writeElement and escape emitting each element.
 */
package com.zendanor.ConsoletteLib.service;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

/**
 * ローカルコンテンツ情報
 *
 *
 */
public class LocalContentInfo extends ContentInfo {

	private String mParentId;
	private String mContentUri;
	private String mFilepath;
	private String mMimetype;
	private String mArtworkFilepath;
	private String mArtworkMimetype;
	/**
	 * Cached DIDL-Lite output; null means it has not been built yet.
	 */
	private String mMetadataXml;
	/**
	 * DLNA profile ID for the artwork, set only by getArtworkMimetype when it detects JPEG or PNG,
	 * and null until then.
	 */
	private String mArtworkProfile;
	/**
	 * Extra metadata keyed by the KEY_ constants below: buildMetadataXml reads genre, date, size
	 * and resolution from it, and the full constructor reads the artwork path.
	 */
	private ContentValues mAttributes;
	
	public final static String KEY_DATE = "date";
	public final static String KEY_GENRE = "genre";
	public final static String KEY_RESOLUTION = "resolution";
	public final static String KEY_FILESIZE = "size";
	public final static String KEY_ARTWORK_FILEPATH = "artworkpath";
	
	/**
	 * コンストラクタ
	 * @param objectId 項目
	 * @param name 名前
	 * @param type 種別
	 */
	public LocalContentInfo(String objectId, String name, int type) {
		// The empty art URI makes the delegated constructor leave the artwork path null.
		this(objectId, name, "", "", type);
	}

	/**
	 * コンストラクタ
	 * @param objectId 項目
	 * @param name 名前
	 */
	public LocalContentInfo(String objectId, String name) {
		this(objectId, name, 7);
	}

	/**
	 * コンストラクタ
	 * @param objectId 項目
	 * @param name 名前
	 * @param albumArtUri アルバムアート URI
	 * @param artworkFilepath アルバムアートイメージファイルパス
	 * @param type 種別
	 */
	public LocalContentInfo(String objectId, String name, String albumArtUri,
			String artworkFilepath, int type) {
		super(objectId, name, "", "", -1, -1, albumArtUri, true, type, "", false);
		
		// An artwork path is kept only when there is an art URI, and the MIME type stays null so
		// getArtworkMimetype detects it from the file on first use.
		if (TextUtils.isEmpty(albumArtUri)) {
			mArtworkFilepath = null;
			mArtworkMimetype = null;
		} else {
			mArtworkFilepath = artworkFilepath;
			mArtworkMimetype = null;
		}
	}

	/**
	 * コンストラクタ
	 * @param objectId 項目
	 * @param title タイトル
	 * @param albumName アルバム
	 * @param artistName アーティスト
	 * @param totalTime 再生時間
	 * @param trackNumber トラックナンバー
	 * @param albumArtUri アルバムアートURI
	 * @param type 種別
	 * @param logCode ロゴコード
	 * @param parentId 親ID
	 * @param contentUri コンテンツURI
	 * @param filepath ファイルパス
	 * @param mimetype MIMEタイプ
	 * @param attributes メタ情報
	 */
	public LocalContentInfo(String objectId, String title, String albumName, String artistName,
			int totalTime, int trackNumber, String albumArtUri, int type, String logCode,
			String parentId, String contentUri, String filepath, String mimetype, ContentValues attributes) {
		// Title, album and artist are stripped of <, >, &, " and ' before being stored, so the
		// getters return the cleaned text.
		super(objectId, normalization(title), normalization(albumName), normalization(artistName), totalTime, trackNumber,
				albumArtUri, false, type, logCode, true);
		mParentId = parentId;
		mContentUri = contentUri;
		mFilepath = filepath;
		mMimetype = mimetype;
		mAttributes = attributes;
		// The artwork path comes from the attributes under KEY_ARTWORK_FILEPATH, and only when an
		// art URI is given.
		mArtworkFilepath = (TextUtils.isEmpty(albumArtUri) ? null : attributes.getAsString(KEY_ARTWORK_FILEPATH));
		mArtworkMimetype = null;
		mMetadataXml = null;
	}
	
	/**
	 * コンテンツ公表URIの取得
	 * @return コンテンツURI
	 */
	public String getPublishUri() {
		return mContentUri;
	}
	
	/**
	 * コンテンツファイルパス取得
	 * @return コンテンツファイルパス
	 */
	public String getFilepath() {
		return mFilepath;
	}
	
	/**
	 * ファイルのMIMEタイプ取得
	 * @return MIMEタイプ
	 */
	public String getMimetype() {
		return mMimetype;
	}

	/**
	 * アートワークファイルパス取得
	 * @return アートワークファイルパス
	 */
	public String getArtworkFilepath() {
		return mArtworkFilepath;
	}
	
	/**
	 * アートワークMIMEタイプ取得
	 * @return アートワークMIMEタイプ
	 */
	public String getArtworkMimetype() {
		if (mArtworkMimetype == null && mArtworkFilepath != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the image header is decoded, so outMimeType is filled without allocating the
			// bitmap.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mArtworkFilepath, opt);
			mArtworkMimetype = opt.outMimeType;
			if ("image/jpeg".equals(mArtworkMimetype)) {
				mArtworkProfile = PROFILE_JPG;
			} else if ("image/png".equals(mArtworkMimetype)) {
				mArtworkProfile = PROFILE_PNG;
			} else {
				// Any type other than JPEG or PNG is dropped back to null, so the probe repeats on
				// the next call and no profile is set.
				mArtworkMimetype = null;
			}
		}
		return mArtworkMimetype;
	}
	
	/**
	 * メタ情報XML取得
	 * @return メタ情報XML
	 */
	public String getMetadataXml() {
		// Built once per object; for types with no case in buildMetadataXml the cached value is
		// the empty string, which is kept and not rebuilt.
		if (mMetadataXml == null) {
			mMetadataXml = buildMetadataXml();
		}
		return mMetadataXml;
	}

	private String buildMetadataXml() {
		ContentValues v = mAttributes;
		
		String upnpclass;
		String size = "";
		String duration = "";
		String resolution = "";
		// Type 1 becomes a music track with duration, 2 a photo, and 3 a movie with duration and
		// resolution; any other type yields no XML.
		switch (getType()) {
		case 1:
			upnpclass = "object.item.audioItem.musicTrack";
			duration = formatDuration(getTotalTime());
			break;
		case 2:
			upnpclass = "object.item.imageItem.photo";
			break;
		case 3:
			upnpclass = "object.item.videoItem.movie";
			duration = formatDuration(getTotalTime());
			resolution = formatResolution(v.getAsString(KEY_RESOLUTION));
			break;
		default:
			return "";
		}
		// When no size is stored it stays empty, and writeElement then omits the attribute.
		if (v.containsKey(KEY_FILESIZE)) {
			size = v.getAsString(KEY_FILESIZE);
		}
		String xml;
		StringBuilder sb = new StringBuilder();
		String id = getObjectId();
		String parent = mParentId;
		sb.append("<DIDL-Lite");
		sb.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		sb.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"");
		sb.append(" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"");
		sb.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">");
		sb.append("<item id=\"").append(id).append("\" parentID=\"").append(parent)
				.append("\" restricted=\"1\">");
		// Text values are stripped again here, whichever constructor set them, before escape runs
		// inside writeElement.
		if (!TextUtils.isEmpty(getTitle())) {
			writeElement(sb, "dc:title", normalization(getTitle()));
		}
		if (!TextUtils.isEmpty(getArtistName())) {
			writeElement(sb, "upnp:artist", normalization(getArtistName()));
		}
		if (!TextUtils.isEmpty(getAlbumName())) {
			writeElement(sb, "upnp:album", normalization(getAlbumName()));
		}
		if (v.containsKey(KEY_GENRE)) {
			writeElement(sb, "upnp:genre", v.getAsString(KEY_GENRE));
		}
		if (v.containsKey(KEY_DATE)) {
			writeElement(sb, "dc:date", v.getAsString(KEY_DATE));
		}
		if (getTrackNumber() > 0) {
			writeElement(sb, "upnp:originalTrackNumber", getTrackNumber() + "");
		}
		// Album art is listed only for music tracks; the dlna:profileID attribute appears only
		// after getArtworkMimetype has set mArtworkProfile, because writeElement drops empty or
		// null attribute values.
		if (!TextUtils.isEmpty(getArtworkUri()) && getType() == 1) {
			writeElement(sb, "upnp:albumArtURI", getArtworkUri(), "dlna:profileID", mArtworkProfile);
		}
		String protinfo;
		// A URI starting with rtsp is announced for RTSP streaming and any other as HTTP GET; with
		// MIME type audio/mpeg the result is http-get:*:audio/mpeg:*.
		if (getPublishUri().startsWith("rtsp")) {
			protinfo = "rtsp-rtp-udp:*:";
		} else {
			protinfo = "http-get:*:";
		}
		protinfo += mMimetype + ":*";
		// Empty size, duration or resolution values are left out of the res element.
		writeElement(sb, "res", getPublishUri(),
				"size", size,
				"duration", duration,
				"resolution", resolution,
				"protocolInfo", protinfo);
		writeElement(sb, "upnp:class", upnpclass);
		sb.append("</item>");
		sb.append("</DIDL-Lite>");
		
		xml = sb.toString();
		return xml;
	}

	private static String normalization(String value) {
		// Removes rather than escapes the special characters, so "Rock & Roll" becomes "Rock
		// Roll".
		return value.replace("<", "").replace(">", "").replace("&", "").replace("\"","").replace("'", "");
	}

	private static void writeElement(StringBuilder sb, String name, String value,
			String...attrs) {
		sb.append("<").append(name);
		// attrs holds name/value pairs; with an odd count the last unpaired entry is ignored, and
		// a pair with an empty name or value is skipped.
		int N = attrs.length / 2;
		for (int i=0; i<N; i++) {
			if (TextUtils.isEmpty(attrs[i*2]) || TextUtils.isEmpty(attrs[i*2+1])) {
				continue;
			}
			sb.append(" ").append(attrs[i*2]).append("=\"")
					.append(escape(attrs[i*2+1])).append("\"");
		}
		sb.append(">").append(escape(value)).append("</").append(name).append(">");
	}

	private static String escape(String value) {
		// & must be replaced first; otherwise the & inside &lt; and the other entities would be
		// escaped again.
		return value.replace("&" /* U+0026 */, "&amp;" )
				.replace("<" /* U+003C */, "&lt;")
				.replace(">" /* U+003E */, "&gt;")
				.replace("\"" /* U+0022 */, "&quot;")
				.replace("'" /* U+0027 */, "&apos;");
	}

	private static String formatDuration(int duration) {
		// Milliseconds to seconds, dropping the fraction. For example, 125500 ms becomes 125 s,
		// formatted as "0:02:05".
		long seconds = duration / 1000;
		String elapsed = DateUtils.formatElapsedTime(seconds);
		// DateUtils gives MM:SS below one hour and H:MM:SS from one hour up, so only short
		// durations get the 0: hour prefix; 3725 s stays 1:02:05.
		return seconds < 3600 ? "0:" + elapsed : elapsed;
	}

	private static String formatResolution(String res) {
		// Passes the resolution through unchanged.
		return res;
	}
	
	/** JPEG ThumbNail プロファイル */
	private final static String PROFILE_JPG = "JPEG_TN";
	
	/** PNG ThumbNail プロファイル */
	private final static String PROFILE_PNG = "PNG_TN";
}
