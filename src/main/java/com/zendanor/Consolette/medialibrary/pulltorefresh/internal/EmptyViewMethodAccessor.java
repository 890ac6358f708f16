package com.zendanor.Consolette.medialibrary.pulltorefresh.internal;

import android.view.View;

/**
 * Basic interface that provides access to methods for setting an empty
 * view on Adapter Views.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the internal method of a Adapter View to set the empty view.
	 * 
	 * @param emptyView
	 *            - Empty View to set.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Calls the Setter for the empty view.
	 * 
	 * @param emptyView
	 *            - Empty View to set.
	 */
	public void setEmptyView(View emptyView);
}
