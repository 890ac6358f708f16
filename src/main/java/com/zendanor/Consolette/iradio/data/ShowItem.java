/*
 * Holds the current and next show of a schedule as plain strings. parse copies each of its seven
 * tags into a matching field. description lists only these fields, because ItemBase is the direct
 * superclass. Start and end times are stored exactly as received, with no parsing or checking.
 */
package com.zendanor.Consolette.iradio.data;

public class ShowItem extends ItemBase {

	private static final String SHOW_ID = "ShowId";
	private static final String SHOW_START = "ShowStart";
	private static final String SHOW_END = "ShowEnd";
	private static final String SHOW_NAME = "ShowName";
	/**
	 * These next-show tags are distinct strings from the current-show ones, and equals matches
	 * exactly, so ShowName never matches ShowNameNext.
	 */
	private static final String SHOW_NAME_NEXT = "ShowNameNext";
	private static final String SHOW_START_NEXT = "ShowStartNext";
	private static final String SHOW_END_NEXT = "ShowEndNext";

	/**
	 * Every field stays null until its tag is parsed, and doDescription leaves null fields out of
	 * its text.
	 */
	private String showId;
	private String showStart;
	private String showEnd;
	private String showName;
	private String showNameNext;
	private String showStartNext;
	private String showEndNext;

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getShowStart() {
		return showStart;
	}

	public void setShowStart(String showStart) {
		this.showStart = showStart;
	}

	public String getShowEnd() {
		return showEnd;
	}

	public void setShowEnd(String showEnd) {
		this.showEnd = showEnd;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getShowNameNext() {
		return showNameNext;
	}

	public void setShowNameNext(String showNameNext) {
		this.showNameNext = showNameNext;
	}

	public String getShowStartNext() {
		return showStartNext;
	}

	public void setShowStartNext(String showStartNext) {
		this.showStartNext = showStartNext;
	}

	public String getShowEndNext() {
		return showEndNext;
	}

	public void setShowEndNext(String showEndNext) {
		this.showEndNext = showEndNext;
	}

	@Override
	public void parse(String key, String value) {
		if (SHOW_ID.equals(key)) {
			setShowId(value);
		} else if (SHOW_START.equals(key)) {
			setShowStart(value);
		} else if (SHOW_END.equals(key)) {
			setShowEnd(value);
		} else if (SHOW_NAME.equals(key)) {
			setShowName(value);
		} else if (SHOW_NAME_NEXT.equals(key)) {
			setShowNameNext(value);
		} else if (SHOW_START_NEXT.equals(key)) {
			setShowStartNext(value);
		} else if (SHOW_END_NEXT.equals(key)) {
			setShowEndNext(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
