/*
 * Supplies a ListView to the pull-to-refresh wrapper. It decides that a pull may start only when
 * the list shows its first or last row fully, or holds no rows.
 */
package com.zendanor.Consolette.medialibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled. The pull header is not one of the list's header views,
 * so list positions and getHeaderViewsCount() are those of the list alone.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The wrapper keeps the id given in the layout.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at both ends, so it can be pulled either way.
		if (lv.getCount() == 0) {
			return true;
		}
		View first = lv.getChildAt(0);
		// True only when row 0 is shown with its top not above the top padding, that is, not
		// scrolled at all. A missing child before layout gives false.
		return lv.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The last row must be shown with its bottom not below the bottom padding edge.
		return lv.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
