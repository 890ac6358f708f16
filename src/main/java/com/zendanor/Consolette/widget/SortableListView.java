/*
 * Lets the user drag a list row to another place. startDrag takes a picture of the row and asks
 * the listener where the row now is. While that picture exists, the list intercepts all touches,
 * draws the picture under the finger, reports each move through onDuringDrag, scrolls near the
 * edges and ends the drag on release or cancel. mDragBitmap is the one flag that startDrag, touch
 * handling and drawing all test to know whether a drag is running.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A drag starts with startDrag, called by a
 * row's touch listener on ACTION_DOWN; a picture of the row then follows the finger, the list
 * scrolls when the finger nears its top or bottom, and the DragListener is told of each move and
 * of the drop.
 */
public class SortableListView extends ListView {

	/**
	 * Receives the drag. All positions are list positions, header views included.
	 */
	public interface DragListener {
		/**
		 * @param position the dragged row.
		 * @return the position the dragged row has from now on.
		 */
		int onStartDrag(int position);

		/**
		 * @param positionFrom the dragged row's current position.
		 * @param positionTo the row under the finger, or -1 (INVALID_POSITION) if there is none.
		 * @return the dragged row's position after the move; it is positionFrom of the next call.
		 */
		int onDuringDrag(int positionFrom, int positionTo);

		/**
		 * @param positionFrom the dragged row's current position.
		 * @param positionTo the row under the finger at the drop, or -1.
		 * @return true if the drop was taken.
		 */
		boolean onStopDrag(int positionFrom, int positionTo);
	}

	/** Part of the height at the top and the bottom where a drag scrolls the list. */
	private static final float SCROLL_AREA = 0.2f;
	/** Pixels scrolled per move event at the very edge. */
	private static final int SCROLL_STEP = 24;

	private boolean mSortable;
	private DragListener mDragListener;
	/** The picture of the dragged row, or null when no drag is running. */
	private Bitmap mDragBitmap;
	/**
	 * Reused for every drag; its alpha makes the picture translucent.
	 */
	private final Paint mDragPaint = new Paint();
	/**
	 * The dragged row's position as the listener last returned it, passed back as positionFrom on
	 * the next call.
	 */
	private int mPositionFrom;
	/** The finger's y and its distance from the top of the dragged row. */
	private int mTouchY;
	private int mGrabOffsetY;

	public SortableListView(Context context) {
		super(context);
	}

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param sortable true to let startDrag start drags.
	 */
	public void setSortable(boolean sortable) {
		mSortable = sortable;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	/**
	 * Starts dragging a row.
	 * @param row the row, a child of this list.
	 * @param position the row's list position.
	 * @param downEvent the ACTION_DOWN event, in the row's coordinates.
	 * @return true if the drag started.
	 */
	public boolean startDrag(View row, int position, MotionEvent downEvent) {
		// A second startDrag while one is running is refused, as is any drag when sorting is off
		// or no listener is set.
		if (!mSortable || mDragListener == null || mDragBitmap != null) {
			return false;
		}
		mGrabOffsetY = (int) downEvent.getY();
		// getY is relative to the row, so adding the row's top gives list coordinates; a top of
		// 120 and a y of 15 give mTouchY 135 and mGrabOffsetY 15.
		mTouchY = row.getTop() + mGrabOffsetY;
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		// The picture shows the row as drawn at this moment, so later changes to the row do not
		// appear in it.
		row.draw(new Canvas(mDragBitmap));
		mDragPaint.setAlpha(0xc0);
		// The listener may move the row at once, so its returned position, not the one passed in,
		// becomes the first positionFrom.
		mPositionFrom = mDragListener.onStartDrag(position);
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, the moves come to onTouchEvent even over a row that took the down.
		return mDragBitmap != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		// Here ev is in list coordinates, unlike the down event given to startDrag.
		mTouchY = (int) ev.getY();
		int positionTo = pointToPosition((int) ev.getX(), mTouchY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mPositionFrom = mDragListener.onDuringDrag(mPositionFrom, positionTo);
			int height = getHeight();
			// SCROLL_AREA of 0.2 makes each band a fifth of the height: a list 1000 high gets
			// bands of 200.
			int area = (int) (height * SCROLL_AREA);
			if (mTouchY < area) {
				// With area 200, y 50 scrolls by -24 * 150 / 200 = -18 and y 0 by the full -24,
				// while y 195 scrolls by 0 because integer division drops the small step.
				scrollListBy(-SCROLL_STEP * (area - mTouchY) / area);
			} else if (mTouchY > height - area) {
				scrollListBy(SCROLL_STEP * (mTouchY - height + area) / area);
			}
			break;
		case MotionEvent.ACTION_UP:
			// positionTo is -1 when the finger is released outside the rows; the listener decides
			// what that drop means.
			stopDrag(positionTo);
			break;
		case MotionEvent.ACTION_CANCEL:
			// The row goes back where it is now.
			stopDrag(mPositionFrom);
			break;
		}
		// Redrawing on every event makes the picture follow the finger and vanish after the drop.
		invalidate();
		// Every event is consumed while dragging, so the list does not scroll by touch then.
		return true;
	}

	private void stopDrag(int positionTo) {
		// The bitmap is freed and cleared before the listener runs, so the drag is already over if
		// onStopDrag starts another; the listener's return value is not used.
		mDragBitmap.recycle();
		mDragBitmap = null;
		mDragListener.onStopDrag(mPositionFrom, positionTo);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// The picture is drawn from x 0 over the rows, with its top kept mGrabOffsetY above
			// the finger.
			canvas.drawBitmap(mDragBitmap, 0, mTouchY - mGrabOffsetY, mDragPaint);
		}
	}
}
