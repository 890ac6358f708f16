/*
 * On-demand show entry. parse stores its id, name and bookmark in its own fields and its two URLs
 * in the inherited ItemWithUrl pair, and description prints the URL fields before these.
 */
package com.zendanor.Consolette.iradio.data;

public class ShowOnDemandItem extends ItemWithUrl {

	private static final String SHOW_ON_DEMAND_ID = "ShowOnDemandID";
	private static final String SHOW_ON_DEMAND_NAME = "ShowOnDemandName";
	private static final String SHOW_ON_DEMAND_URL = "ShowOnDemandURL";
	private static final String SHOW_ON_DEMAND_URL_BACK_UP = "ShowOnDemandURLBackUp";
	/**
	 * Same tag text as in ShowEpisodeItem, so both types take their bookmark from a BookmarkShow
	 * key.
	 */
	private static final String BOOKMARK_SHOW = "BookmarkShow";
	/**
	 * Kept as the string received, unlike the int id of RadioStationItem.
	 */
	private String id;
	private String name;
	private String bookmark;	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookmark() {return bookmark;}
	public void setBookmark(String bookmark_) {this.bookmark = bookmark_;}

	@Override
	public void parse(String key, String value) {
		if (SHOW_ON_DEMAND_ID.equals(key)) {
			setId(value);
		} else if (SHOW_ON_DEMAND_NAME.equals(key)) {
			setName(value);
		} else if (SHOW_ON_DEMAND_URL.equals(key)) {
			setUrl(value);
		} else if (SHOW_ON_DEMAND_URL_BACK_UP.equals(key)){
			setUrlBackUp(value);
		} else if (BOOKMARK_SHOW.equals(key)) {
			setBookmark(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
