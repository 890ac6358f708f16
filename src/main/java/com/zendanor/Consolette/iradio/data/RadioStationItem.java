/*
 * Models a radio station read from key/value pairs. parse routes each recognised tag to a setter,
 * converts the mime value through the nested MimeType enum and turns the flag tags into booleans,
 * while the id and preset state are set only by outside callers. ShowEpisodeItem reuses these
 * fields under its own tag names. description prints the String fields that are non-null and
 * leaves out the booleans and the int id.
 */
package com.zendanor.Consolette.iradio.data;

public class RadioStationItem extends ItemBase {

	/**
	 * Maps a loose mime label to the web API's identifier string, with Unknown as the fallback for
	 * anything unmatched.
	 */
	public enum MimeType {

		MP3 {
			@Override
			public String getWebApiMime() {
				return "mtMp3";
			}
		},
		AAC {
			@Override
			public String getWebApiMime() {
				return "mtAac";
			}
		},
		WMA {
			@Override
			public String getWebApiMime() {
				return "mtMmsWma";
			}
		},
		Unknown {
			@Override
			public String getWebApiMime() {
				return "mtUnknown";
			}
		}
		;

		/**
		 * Compares case-insensitively against the constant names, so "aac" gives AAC, while null
		 * or an unlisted value such as "ogg" gives Unknown.
		 */
		public static MimeType getMimeType(String mime) {
			for (MimeType type : values()) {
				if (type.name().equalsIgnoreCase(mime))
					return type;
			}
			return Unknown;
		}

		public abstract String getWebApiMime();
	}

	private static final String DEFAULT_FORMAT = "variety";

	private static final String STATION_NAME_TAG = "StationName";
	private static final String STATION_FORMAT_TAG = "StationFormat";
	private static final String STATION_WEBSITE_URL_TAG = "HURL";
	private static final String STATION_LOCATION_TAG = "StationLocation";
	private static final String STATION_DESCRIPTION_TAG = "StationDesc";
	private static final String STATION_URL_TAG = "StationUrl";
	private static final String STATION_LOGO = "Logo";
	private static final String STATION_ID = "StationId";
	private static final String STATION_MIME = "StationMime";
	private static final String SPONSORED = "Sponsored";
	private static final String BOOKMARK = "Bookmark";
	private static final String HAS_SCHEDULE = "HasSchedule";
	private static final String HAS_PODCAST = "HasPod";

	private String name;
	private String format = DEFAULT_FORMAT;
	private String description = "";
	private String websiteUrl = "";
	private String stationLocation = "";
	/**
	 * Holds the web API identifier, for example "mtMp3", not the raw label that was received.
	 */
	private String mimeType = "";
	
	private String bookmark;	

	private String stationId;
	private String stationLogo;
	private String stationUrl;
	
	/**
	 * Filled by the StationLocation tag, while stationLocation above is set only through its own
	 * setter.
	 */
	private String location;

	private boolean hasSchedule = false;
	private boolean hasPodcast = false;
	private boolean isSponsored = false;

	/**
	 * Not read from the parsed data and set only through setPresetOnApp.
	 */
	private boolean isPresetOnApp = false;

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	/**
	 * parse never sets it, and doDescription skips it because it is not a String.
	 */
	private int _id;

	public boolean hasPodcast() {
		return hasPodcast;
	}

	public void setHasPodcast(boolean hasPodcast_) {
		this.hasPodcast = hasPodcast_;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String url) {
		websiteUrl = url;
	}

	public String getStationLocation() {
		return stationLocation;
	}

	public void setStationLocation(String location) {
		stationLocation = location;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationLogo() {
		return stationLogo;
	}

	public void setStationLogo(String stationLogo) {
		this.stationLogo = stationLogo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimetype) {
		// For example, "MP3" gives MimeType.MP3 and is stored as "mtMp3", while "flac" gives
		// Unknown and is stored as "mtUnknown".
		this.mimeType = MimeType.getMimeType(mimetype).getWebApiMime();
	}

	/**
	 * Stores the value unchanged, for callers that already hold the web API string.
	 */
	public void setMimeTypeForWebApiMime(String mimetype) {
		this.mimeType = mimetype;
	}

	@Override
	public void parse(String key, String value) {
		if (STATION_NAME_TAG.equals(key)) {
			setName(value);
		} else if (STATION_FORMAT_TAG.equals(key)) {
			setFormat(value);
		} else if (STATION_LOCATION_TAG.equals(key)) {
			setLocation(value);
		} else if (STATION_DESCRIPTION_TAG.equals(key)) {
			setDescription(value);
		} else if (STATION_URL_TAG.equals(key)) {
			setStationUrl(value);
		} else if (STATION_LOGO.equals(key)) {
			setStationLogo(value);
		} else if (STATION_ID.equals(key)) {
			setStationId(value);
		} else if (SPONSORED.equals(key)) {
			// Only the exact string "Y" sets the flag. Any other value leaves it as it was, since
			// no branch clears it.
			if(value.equals("Y")) {
				setSponsored(true);
			}
		} else if (HAS_SCHEDULE.equals(key)) {
			// This is a substring test, so both "true" and "is true" set the flag, and parse never
			// resets it to false.
			if(value.contains("true")) {
				setSchedule(true);
			}
		} else if (HAS_PODCAST.equals(key)) {
			if(value.contains("true")) {
				setHasPodcast(true);
			}
		}
		else if (BOOKMARK.equals(key)) {
			setBookmark(value);
		} else if (STATION_WEBSITE_URL_TAG.equals(key)) {
			setWebsiteUrl(value);
		} else if (STATION_MIME.equals(key)) {
			setMimeType(value);
		}
	}

	public boolean isSponsored() {
		return isSponsored;
	}

	public void setSponsored(boolean isSponsored_) {
		this.isSponsored = isSponsored_;
	}

	public void setStationUrl(String url) {
		stationUrl = url;
	}

	public String getBookmark() {return bookmark;}
	public void setBookmark(String bookmark_) {this.bookmark = bookmark_;}

	public String getStationUrl() {
		return stationUrl;
	}	

	public boolean hasSchedule() {
		return hasSchedule;
	}

	public void setSchedule(boolean hasSchedule) {
		this.hasSchedule = hasSchedule;
	}	

	public boolean isPresetOnApp() {
		return isPresetOnApp;
	}

	public void setPresetOnApp(boolean isPresetOnApp) {
		this.isPresetOnApp = isPresetOnApp;
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
