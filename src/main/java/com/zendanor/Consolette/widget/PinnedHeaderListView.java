/*
 * Draws a section header over the top of a list without adding it as a child. onMeasure sizes it
 * to the list width. onLayout, and the adapter's scroll callbacks, call configureHeaderView to
 * place it, and dispatchDraw paints it after the rows. For each first visible position the adapter
 * decides whether the header is gone, shown or pushed up, and it receives the alpha used to fade
 * the header. mHeaderViewVisible carries that decision from configureHeaderView to the next draw.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned over the list. The adapter
 * implements PinnedHeaderAdapter; when it is also an OnScrollListener it becomes the list's
 * scroll listener and calls configureHeaderView on each scroll. At the last row of a section the
 * next section pushes the pinned header up.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Adapter of a PinnedHeaderListView.
	 */
	public interface PinnedHeaderAdapter {
		/** No pinned header. */
		int PINNED_HEADER_GONE = 0;
		/** The pinned header is shown at the top. */
		int PINNED_HEADER_VISIBLE = 1;
		/** The row at the top is the last of its section: the header is pushed up. */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * @param position the first visible list position.
		 * @return one of the PINNED_HEADER_ states.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Sets the pinned header up for the section of the position.
		 * @param alpha 0 (faded out) to 255, falling while the header is pushed up.
		 */
		void configurePinnedHeader(View header, int position, int alpha);

		/**
		 * @return true when section headers are shown.
		 */
		boolean isDisplaySectionHeader();

		/**
		 * Shows or hides the section header inside a row.
		 */
		void configureItemHeaderVisibility(View item, boolean isDisplaySectionHeader);
	}

	private static final int MAX_ALPHA = 255;

	/**
	 * Null when the adapter does not implement PinnedHeaderAdapter; configureHeaderView then
	 * returns at once.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param view the header drawn pinned over the top of the list; it is not a child of the list.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// requestLayout leads to onMeasure measuring the new header and onLayout placing it
		// through configureHeaderView.
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any ListAdapter may be set, but only one that implements PinnedHeaderAdapter drives the
		// header.
		mAdapter = (adapter instanceof PinnedHeaderAdapter) ? (PinnedHeaderAdapter) adapter : null;
		if (adapter instanceof AbsListView.OnScrollListener) {
			setOnScrollListener((AbsListView.OnScrollListener) adapter);
		}
	}

	/**
	 * Lays the pinned header out for the first visible position.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// The height comes from onMeasure, so it is 0 until the list has been measured once.
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = MAX_ALPHA;
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			// Returning before layout leaves the header where it was, but dispatchDraw no longer
			// paints it.
			mHeaderViewVisible = false;
			return;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The caller passes the first visible position, so child 0 is the row at that
			// position.
			View first = getChildAt(0);
			// The header moves up with the bottom of the section's last row and fades as it goes.
			if (first != null && first.getBottom() < height) {
				// With a header 40 high and the row's bottom at 10, y is -30 and alpha is 255 * 10
				// / 40 = 63, so three quarters of the header are off the top.
				y = first.getBottom() - height;
				alpha = MAX_ALPHA * first.getBottom() / height;
			}
			break;
		}
		mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		// layout stores y as the header's top, which dispatchDraw reads back to translate the
		// canvas.
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		mHeaderViewVisible = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The width is exactly the list's and the height is unconstrained, so the header takes
			// its natural height.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Placing the header again after every layout keeps it in step when rows change without a
		// scroll.
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Painting after super.dispatchDraw puts the header over the rows; save and restore keep
		// the translation from reaching later drawing.
		if (mHeaderViewVisible) {
			canvas.save();
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
