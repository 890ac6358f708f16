/*
 * Adds a main URL and a backup URL for subclasses whose parse methods map their own tag names onto
 * setUrl and setUrlBackUp.
 */
package com.zendanor.Consolette.iradio.data;

public abstract class ItemWithUrl extends ItemBase {

	private String url;
	private String urlBackUp;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlBackUp() {
		return urlBackUp;
	}

	public void setUrlBackUp(String urlBackUp) {
		this.urlBackUp = urlBackUp;
	}

	@Override
	public String description() {
		return super.doDescription(this, getClass());
	}

}
