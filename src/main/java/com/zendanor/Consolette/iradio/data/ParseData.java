/*
 * Holds one parsed listing: its title, a declared item count, a saved vertical scroll offset and
 * the item list, which starts empty.
 */
package com.zendanor.Consolette.iradio.data;

import java.util.ArrayList;
import java.util.List;

public class ParseData {

	private String mTitle;

	/**
	 * Set separately from mItems, so it need not equal the list size.
	 */
	private int mItemCount;

	private int mScrollY;

	private List<ItemBase> mItems = new ArrayList<ItemBase>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getItemCount() {
		return mItemCount;
	}

	public void setItemCount(int itemCnt) {
		this.mItemCount = itemCnt;
	}

	public List<ItemBase> getItems() {
		return mItems;
	}

	public void setItems(List<ItemBase> item) {
		this.mItems = item;
	}

	public int getScrollY() {
		return mScrollY;
	}

	public void setScrollY(int ScrollY_) {
		this.mScrollY = ScrollY_;
	};
}
