/*
 * Holds a text-only row of a directory list. parse keeps the value of the Display element and
 * ignores every other key, and description is built by the base class's doDescription.
 */
package com.zendanor.Consolette.iradio.data;

/**
 * A line of text from the directory. It has no URL and is not a station, so a click on its row
 * does nothing.
 */
public class DisplayItem extends ItemBase {

	private static final String DISPLAY_TAG = "Display";

	/**
	 * Stays null until the Display key is parsed.
	 */
	private String text;

	public String getText() {
		return text;
	}

	@Override
	public void parse(String key, String value) {
		if (DISPLAY_TAG.equals(key)) {
			text = value;
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
