/*
 * Back-link entry. parse stores only the UrlPrevious and UrlPreviousBackUp values into the
 * inherited URL pair and ignores every other key, so it has no fields of its own.
 */
package com.zendanor.Consolette.iradio.data;

public class PreviousItem extends ItemWithUrl {

	private static final String PREVIOUS_URL_TAG = "UrlPrevious";
	private static final String PREVIOUS_URL_BACKUP_TAG = "UrlPreviousBackUp";

	@Override
	public void parse(String key, String value) {
		if (PREVIOUS_URL_TAG.equals(key)) {
			setUrl(value);
		} else if (PREVIOUS_URL_BACKUP_TAG.equals(key)){
			setUrlBackUp(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
