/*
 * Holds one directory entry of a listing. parse maps the Title, UrlDir, UrlDirBackUp and IconTitle
 * keys onto fields, with the URL pair kept in ItemWithUrl. description prints those inherited URL
 * fields before its own.
 */
package com.zendanor.Consolette.iradio.data;

public class DirectoryItem extends ItemWithUrl {

	private static final String TITLE_TAG = "Title";

	private static final String URL_TAG = "UrlDir";
	private static final String URL_BACKUP_TAG = "UrlDirBackUp";

	private static final String ICON_TAG = "IconTitle";
	private static final String DEFAULT_ICON_TITLE = "variety";

	private String title = "FIXME: NO TITLE";
	/**
	 * Stays "variety" unless an IconTitle key is parsed or setIconTitle is called.
	 */
	private String iconTitle = DEFAULT_ICON_TITLE;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconTitle() {
		return iconTitle;
	}

	public void setIconTitle(String logo) {
		this.iconTitle = logo;
	}

	@Override
	public void parse(String key, String value) {
		if (TITLE_TAG.equals(key)) {
			setTitle(value);
		} else if (URL_TAG.equals(key)) {
			setUrl(value);
		} else if (URL_BACKUP_TAG.equals(key)){
			setUrlBackUp(value);
		} else if (ICON_TAG.equals(key)) {
			setIconTitle(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
