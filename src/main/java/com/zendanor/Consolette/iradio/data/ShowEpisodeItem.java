/*
 * Reuses RadioStationItem's fields for a show episode. parse maps episode tags onto the inherited
 * setters in place of the station tags, so a StationName key, for instance, is ignored here, and
 * description lists the station fields.
 */
package com.zendanor.Consolette.iradio.data;

public class ShowEpisodeItem extends RadioStationItem {

	private static final String SHOW_EPISODE_ID = "ShowEpisodeID";
	private static final String SHOW_EPISODE_NAME = "ShowEpisodeName";
	private static final String SHOW_EPISODE_DESC = "ShowDesc";
	private static final String SHOW_EPISODE_URL = "ShowEpisodeURL";
	private static final String SHOW_EPISODE_LOGO = "Logo";
	private static final String BOOKMARK_SHOW = "BookmarkShow";
	private static final String SHOW_FORMAT = "ShowFormat";
	private static final String SHOW_COUNTRY = "Country";
	private static final String SHOW_WEBSITE_URL = "ShowEpisodeURL";
	private static final String SHOW_MIME = "ShowMime";

	/**
	 * Country fills location, and ShowMime goes through the same MimeType conversion as
	 * StationMime. Checks stop at the first matching tag, and unknown keys are ignored.
	 */
	@Override
	public void parse(String key, String value) {
		if (SHOW_EPISODE_ID.equals(key)) {
			setStationId(value);
		} else if (SHOW_EPISODE_NAME.equals(key)) {
			setName(value);
		} else if (SHOW_EPISODE_DESC.equals(key)) {
			setDescription(value);
		} else if (SHOW_EPISODE_URL.equals(key)) {
			setStationUrl(value);
		} else if (SHOW_EPISODE_LOGO.equals(key)) {
			setStationLogo(value);
		} else if (BOOKMARK_SHOW.equals(key)) {
			setBookmark(value);
		} else if (SHOW_FORMAT.equals(key)) {
			setFormat(value);
		} else if (SHOW_COUNTRY.equals(key)) {
			setLocation(value);
		} else if (SHOW_WEBSITE_URL.equals(key)) {
			setWebsiteUrl(value);
		} else if (SHOW_MIME.equals(key)) {
			setMimeType(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
