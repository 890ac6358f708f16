/*
 * Search entry. parse stores SearchURL and SearchURLBackUp in the inherited URL pair and ignores
 * all other keys, so description lists only those two fields.
 */
package com.zendanor.Consolette.iradio.data;

public class SearchItem extends ItemWithUrl {

	private static final String SEARCH_URL = "SearchURL";
	private static final String SEARCH_URL_BACKUP = "SearchURLBackUp";

	@Override
	public void parse(String key, String value) {
		if (SEARCH_URL.equals(key)) {
			setUrl(value);
		} else if(SEARCH_URL_BACKUP.equals(key)) {
			setUrlBackUp(value);
		}
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
