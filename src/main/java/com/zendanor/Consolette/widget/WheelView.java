/*
 * A vertical picker wheel that draws a window of text values around a selected index and lets the
 * user drag, fling or tap to change it. Touch events go through a GestureDetector whose listener
 * adds pixel deltas to an offset in onScrolling, and onScrolling moves whole rows into the
 * selected index. Flings and taps start a Scroller, which AnimeHandler polls by reposting messages
 * to itself and feeds back into onScrolling. When a scroll animation ends, onJustify snaps the
 * offset to a row with a second animation, and finishScrolling then resets the offset and layouts.
 * Every draw rebuilds a StaticLayout of neighbouring values; while idle with a label set, a
 * separate layout draws the current value with that label.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zendanor.Consolette.R;

public class WheelView extends View {
	public static final String TAG = WheelView.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	
	
	private TextPaint mValuesPaint;
	private TextPaint mCurrentValuePaint;

	public static final int DEFAULT_VISIBLE = 5;
	/**
	 * Number of rows shown; createLayout divides by mVisibleValues - 1, so this must be at least
	 * 2.
	 */
	private int mVisibleValues;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private boolean mCycle;

	private int mOldValueIndex;
	private int mCurrentValueIndex;
	/**
	 * Pixel displacement of the wheel from the row at mCurrentValueIndex; onScrolling moves whole
	 * rows into the index and keeps only the remainder here.
	 */
	private int mScrollOffset;
	/**
	 * Last Scroller y seen, so each handler step or justify can turn a position into a delta.
	 */
	private int mLastScrollY;

	/**
	 * True while a drag or animation is in progress; isFinished returns its negation, and it
	 * decides both how values are laid out and where the current value is drawn.
	 */
	private boolean mScrollPerformed;
	
	private int mValueWidth;
	private int mCurrentValueWidth;
	/**
	 * Row height in pixels, filled lazily by getValueHeight.
	 */
	private int mValueHeight = 0;
	
	private OnWheelChangedListener mChangedListener;
	private OnUpdateListener mUpdateListener;

	public static final int MSG_SCROLL = 0;
	public static final int MSG_JUSTIFY = 1;

	public static final int SCROLL_DURATION = 400;
	public static final int MIN_SCROLL_DELTA = 1;

	private CharSequence[] mValues = null;
	private CharSequence mLabel;

	private AnimeHandler mhHandler;

	private TextLayout mValuesLayout;
	private TextLayout mCurrentValueLayout;
	
	/**
	 * Makes eraseLayout enter scrolling mode only once until a single tap clears it.
	 */
	private boolean isTouch = false;

	/**
	 * A centred StaticLayout whose lineSpacing is added to each line in pixels.
	 */
	private class TextLayout extends StaticLayout {
		public TextLayout(CharSequence text,
				TextPaint paint, int lineSpacing, int width) {
			super(text, paint, width, Alignment.ALIGN_CENTER, 1.0f, lineSpacing, false);
		}
	}

	/**
	 * Each message advances the Scroller one step and passes old y minus new y to onScrolling. The
	 * same message is reposted until the scroller finishes. A finished MSG_SCROLL hands over to
	 * onJustify, and a finished MSG_JUSTIFY ends with finishScrolling.
	 */
	private class AnimeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int y;
			mScroller.computeScrollOffset();
			y = mScroller.getCurrY();
			int delta = mLastScrollY - y;
			
			mLastScrollY = y;
			if (delta != 0) {
				onScrolling(delta);
			}
			// For int positions this holds only once y equals the final y, and the scroller is
			// then forced finished.
			if (Math.abs(y - mScroller.getFinalY()) < MIN_SCROLL_DELTA) {
				y = mScroller.getFinalY();
				mScroller.forceFinished(true);
			}
			if (!mScroller.isFinished()) {
				sendEmptyMessage(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				onJustify();
			} else {
				finishScrolling();
			}
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch-down during a scroll halts the scroller and drops pending steps, freezing
			// the wheel where it is.
			if (mScrollPerformed) {
				mScroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			onScrolling(-distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts from the absolute position, e.g. index 3, 40 px rows and offset 10
			// give y = 130. Without cycling it is bounded to 0..values.length rows. Velocity is
			// halved and negated so a downward fling, like a downward drag, produces positive
			// deltas and moves toward lower indices.
			mLastScrollY = mCurrentValueIndex * getValueHeight() + mScrollOffset;
			int maxY = (mCycle ? 0x7FFFFFFF : mValues.length * getValueHeight());
			int minY = (mCycle ? -maxY : 0);
			mScroller.fling(0, mLastScrollY, 0, (int) (-velocityY / 2), 0, 0, minY, maxY);
			setMessage(MSG_SCROLL);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			isTouch = false;
			// The middle row is tested first. A tap above or below it scans outward for the row
			// whose band contains y, and a tap on the middle row just leaves scrolling mode.
			int line = mVisibleValues / 2;
			Rect bounds = new Rect();
			mValuesLayout.getLineBounds(line, bounds);
			
			int y = (int) e.getY();
			if (y < bounds.top) {
				for (line -= 1; line >= 0; line--) {
					mValuesLayout.getLineBounds(line, bounds);
					if (y >= bounds.top && y <= bounds.bottom) {
						break;
					}
				}
			} else if (y > bounds.bottom) {
				for (line += 1; line <= mVisibleValues; line++) {
					mValuesLayout.getLineBounds(line, bounds);
					if (y >= bounds.top && y <= bounds.bottom) {
						break;
					}
				}
			} else {
				mScrollPerformed = false;
				return true;
			}
			
			invalidate();
		    if (mUpdateListener != null) {
		    	mUpdateListener.onInvalidate();
		    }
			
			// Scroll by the row difference times row height plus the current offset. Tapping one
			// row below the middle with 40 px rows and offset 0 scrolls 40 px, and the handler's
			// negative deltas raise the index by one.
			int offset = (line - mVisibleValues / 2)
			    		* getValueHeight() + mScrollOffset;
			mScroller.startScroll(0, mLastScrollY, 0, offset);
			setMessage(MSG_SCROLL);
			return true;
		}
	}

	 public interface OnUpdateListener {
		        void onInvalidate();
	 }

	 public interface OnWheelChangedListener {
		        void onWheelChanged(CharSequence oldValue, CharSequence newValue);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);

		TypedArray styleable = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		// Attributes are read by index: text size (default 12 px), colour, values, label, visible
		// count, cycle. initValueWidth reads mValues.length, so values must come from the
		// attributes.
		int textSize = styleable.getDimensionPixelSize(0, 12);
		int textColor = styleable.getColor(1, Color.BLACK);
		
		mValues = styleable.getTextArray(2);
		mLabel = styleable.getString(3);

		mVisibleValues = styleable.getInt(4, DEFAULT_VISIBLE);
		mCycle = styleable.getBoolean(5, false);
		styleable.recycle();
		mValuesPaint = createPaint(textSize, textColor);
		// Width of the longest non-empty value by character count, rounded up; it sizes the values
		// layout and centres it.
		mValueWidth = initValueWidth();

		mCurrentValuePaint = createPaint(textSize, textColor);

		mGestureDetector = new GestureDetector(context, new GestureListener());
		mGestureDetector.setIsLongpressEnabled(false);
		mScroller = new Scroller(context);
		mhHandler = new AnimeHandler();
	}

	private int initValueWidth() {
		CharSequence longestValue = "";
		int length = mValues.length;
		for (int i = 0; i < length; i++) {
			CharSequence value = mValues[i];
			if (!TextUtils.isEmpty(value) && value.length() > longestValue.length()) {
				longestValue = value;
			}
		}
		float width = Layout.getDesiredWidth(longestValue, mValuesPaint);
		return (int)FloatMath.ceil(width);
	}

	private TextPaint createPaint(int textSize, int color) {
		TextPaint paint = new TextPaint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.drawableState = getDrawableState();
		return paint;
	}

	public int getValueHeight() {
		if (mValueHeight == 0) {
			if (mValuesLayout != null && mValuesLayout.getLineCount() > 1) {
				mValueHeight = mValuesLayout.getLineTop(2) - mValuesLayout.getLineTop(1);
			} else {
				mValueHeight = getHeight() / mVisibleValues;
			}
		}
		return mValueHeight;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mValues == null || mValues.length == 0) {
			return true;
		}
		boolean scroll = mGestureDetector.onTouchEvent(event);
		// An ACTION_UP the detector did not consume, such as the end of a drag, snaps the wheel to
		// a row.
		if (event.getAction() == MotionEvent.ACTION_UP && !scroll) {
			onJustify();
		}
		eraseLayout();
		return true;
	}
	
	/**
	 * Snaps the remaining offset. With 40 px rows, an offset of 15 scrolls y from 0 to 15, and the
	 * deltas total -15, leaving offset 0. An offset of 25 exceeds half a row and becomes 25 - 41 =
	 * -16. The deltas then total +16, so onScrolling sees 41, moves the index down one row and
	 * keeps 1.
	 */
	private void onJustify() {
		mLastScrollY = 0;
		int offset = mScrollOffset;
		int height = getValueHeight();
		int next;
        // Outside cycle mode, next decides whether snapping may cross into the neighbouring row.
        if (offset > 0) {
            next = mCurrentValueIndex < mValues.length ? 1 : 0;
        } else {
            next = mCurrentValueIndex > 0 ? 1 : 0;
        }
		if ((mCycle || next != 0) && Math.abs((float) offset) > height / 2) {
			if (offset < 0) {
				offset += height + 1;
			} else {
				offset -= height + 1;
			}
		}
		// Offsets of 1 px or less finish at once without animation.
		if (Math.abs(offset) > MIN_SCROLL_DELTA) {
			mScroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			setMessage(MSG_JUSTIFY);
		} else {
			finishScrolling();
		}
	}
	
	public boolean isFinished() {
		return !mScrollPerformed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Layouts are rebuilt on every draw; the current value is drawn over the value strip.
		createLayout();
		onDrawValues(canvas);
		onDrawValue(canvas);
	}

	private void onDrawValue(Canvas canvas) {
		if (mCurrentValueLayout != null) {
			Rect bounds = new Rect();
			mValuesLayout.getLineBounds(mVisibleValues / 2, bounds);

			// The current value is drawn at the top of the middle row: right of the value column
			// while scrolling, otherwise centred on its own measured width.
			int x = 0;
			if (mScrollPerformed) {
				// touch mode
				x = getWidth() / 2 + (mValueWidth / 2) + 2;
			} else {
				// not touch mode
				x = getWidth() / 2 - (mCurrentValueWidth / 2);
			}
			int y = bounds.top;
			canvas.save();
			canvas.translate(x, y);
			mCurrentValueLayout.draw(canvas);
			canvas.restore();
		}
	}

	private void onDrawValues(Canvas canvas) {
		if (mValuesLayout != null) {
			int left = getWidth() / 2 - mValueWidth / 2;
			int top = mScrollOffset - mValuesLayout.getLineTop(1);
			canvas.save();
			canvas.translate(left, top);

			mValuesLayout.draw(canvas);
			canvas.restore();
		}
	}

	private void createLayout() {
		Paint.FontMetrics fm = mValuesPaint.getFontMetrics();
		int valueHeight = (int)FloatMath.ceil(fm.descent - fm.ascent);
		// Spreads rows evenly over the view: height 200 with five 24 px rows gives (200 - 120) / 4
		// = 20 px of added spacing.
		int lineSpacing = (getMeasuredHeight() - mVisibleValues * valueHeight) / (mVisibleValues - 1);
		
		if (mScrollPerformed) {
			String values = buildValues(isFinished());
			mValuesLayout = new TextLayout(values, mValuesPaint, lineSpacing, mValueWidth);
		} else {
			String values = buildValues(isFinished());
			mValuesLayout = new TextLayout(values, mValuesPaint, lineSpacing, mValueWidth);
		}
		if (!TextUtils.isEmpty(mLabel)) {
			if (mCurrentValueLayout == null) {
				String value = null;
				if (!mScrollPerformed) {
					// Only while idle is the value joined with the label. The padding step below
					// parses the current value with Integer.valueOf, so with a label set every
					// value must be decimal integer text or drawing throws NumberFormatException.
					value = getValue(mCurrentValueIndex).toString() + " " + mLabel.toString();
				} if (value != null) {

					// width is measured on the zero-padded three-digit form
					String valueLabel = String.format("%03d", Integer.valueOf(getValue(mCurrentValueIndex).toString())) + " " + mLabel.toString();
					mCurrentValueWidth = (int)FloatMath.ceil(Layout.getDesiredWidth(valueLabel, mCurrentValuePaint));

					mCurrentValueLayout = new TextLayout(value, mCurrentValuePaint, lineSpacing, mCurrentValueWidth);
				}
			} else if (!isFinished()) {
				// Once scrolling starts the label layout is dropped, so it is rebuilt with the new
				// value when scrolling ends.
				mCurrentValueLayout = null;
			}
		}
	}


	private void eraseLayout() {
		// The first touch while idle enters scrolling mode, which puts the middle value back into
		// the strip and hides the label layout.
		if (isFinished() && isTouch == false){
			startScrolling();
			isTouch = true;
		}
	}

	private String buildValues(boolean erase) {
		// Builds mVisibleValues / 2 + 1 lines on each side of the current index, e.g.
		// index-3..index+3 (seven lines) for five rows. Out-of-range entries give empty lines, and
		// with a label set while idle the middle line is left blank for the label layout. The
		// trailing newline is removed.
		int linesLeft = mVisibleValues / 2 + 1;

		StringBuilder value = new StringBuilder();
		for (int i = mCurrentValueIndex - linesLeft; i <= mCurrentValueIndex + linesLeft; i++) {
			CharSequence s = getValue(i);
			if (!TextUtils.isEmpty(mLabel) && erase && i == mCurrentValueIndex) {
				value.append("\n");
       		} else {
       			value.append(s.toString());
       			value.append("\n");
       		}
		}
		int length = value.length();
		int start = length - "\n".length();
		value.delete(start, length);

		return value.toString();
	}

	private CharSequence getValue(int index) {
		// Without cycling, indices outside the array give "". Values longer than four characters
		// are shortened to three plus ".", e.g. "12345" becomes "123.".
		if (mValues == null || !mCycle && (index < 0 || index > mValues.length)) {
			return "";
		}
		int idx = getValueIndex(index);
		CharSequence value;
		if (idx < mValues.length) {
			CharSequence s = mValues[idx];
			if (s.length() > 4) {
				value = s.subSequence(0, 3) + ".";
			} else {
				value = s;
			}
		} else {
			value = "";
		}
		return value;
	}

	private int getValueIndex(int index) {
		int count = mValues.length;
		// Negative indices wrap by adding the length; only cycle mode also reduces large indices
		// modulo the length.
		while (index < 0) {
			index += count;
		}
		if (mCycle) {
			return index % count;
		}
		return index;
	}

	private void startScrolling() {
		if (!mScrollPerformed) {
			mScrollPerformed = true;
		}
	}

	/**
	 * Leaves scrolling mode, discards layouts and offset, and redraws, also telling the update
	 * listener.
	 */
	private void finishScrolling() {
		if (mScrollPerformed) {
			mScrollPerformed = false;
		}
		invalidLayouts();
		invalidate();
		if (mUpdateListener != null) {
			mUpdateListener.onInvalidate();
		}
	}

	private void invalidLayouts() {
		mValuesLayout = null;
		mCurrentValueLayout = null;
		mScrollOffset = 0;
	}

	private void onScrolling(float delta) {
		mScrollOffset += delta;
		// Whole rows in the offset move the index. With 40 px rows, index 5 and offset 50, count
		// is 1 and pos is 4. Without cycling, a drag past an end clamps pos and keeps the
		// overshoot in the offset, which onJustify later pulls back.
		int count = mScrollOffset / getValueHeight();
		int pos = mCurrentValueIndex - count;
		if (mValues.length > 0 && mCycle) {
			 pos = getValueIndex(pos);
		} else if (mScrollPerformed) { 
			if (pos < 0) {
				count = mCurrentValueIndex;
				pos = 0;
			} else if (pos >= mValues.length) {
				count = mCurrentValueIndex - mValues.length + 1;
				pos = mValues.length - 1;
			}
		} else {
			pos = Math.min(Math.max(pos, 0), mValues.length - 1);
		}
		// setValue resets mScrollOffset through invalidLayouts, so the offset is saved here and
		// reduced by whole rows afterwards: 50 - 40 = 10.
		int offset = mScrollOffset;
		if (pos != mCurrentValueIndex) {
			setValue(pos, false);
		} else {
			invalidate();
			if (mUpdateListener != null) {
				mUpdateListener.onInvalidate();
			}
		}
		int height = getHeight();
		mScrollOffset = offset - getValueHeight() * count;
		if (mScrollOffset > height) {
			// An offset beyond the view height is folded: height 200 and offset 450 give 50 + 200
			// = 250.
			mScrollOffset = mScrollOffset % height + height;
		}
	}

	private void setValue(int index, boolean invalidateWheel) {
		if (mValues == null || mValues.length == 0) {
			return;
		}
		// Without cycling, out-of-range indices are ignored.
		if (!mCycle && (index < 0 || index >= mValues.length)) {
			return;
		}
		index = getValueIndex(index);
		if (index != mCurrentValueIndex) {
			// With invalidateWheel the change is animated as a scroll over the row difference,
			// less the current offset. Otherwise the index switches at once and the changed
			// listener receives the old and new values.
			if (invalidateWheel) {
				mScroller.forceFinished(true);
				mLastScrollY = mScrollOffset;
				int n;
				if (index < mCurrentValueIndex) {
					n = index - mCurrentValueIndex;
				} else {
					n = index - mCurrentValueIndex;
				}
				int delta = n * getValueHeight() - mLastScrollY;
				mScroller.startScroll(0, mLastScrollY, 0, delta, SCROLL_DURATION);
				setMessage(MSG_SCROLL);
				startScrolling();
			} else {
				invalidLayouts();
				mOldValueIndex = mCurrentValueIndex;
				mCurrentValueIndex = index;
				if (mChangedListener != null) {
					mChangedListener.onWheelChanged(getOldValue(), getCurrentValue());
				}

				invalidate();
				if (mUpdateListener != null) {
					mUpdateListener.onInvalidate();
				}
			}
		}
	}

	public void setCurrentValue(int index) {
		setValue(index, false);
	}

	public void setCurrentValue(CharSequence value) {
		if (mValues != null) {
			for (int i = 0; i < mValues.length; i++) {
				// The first equal entry is selected; with no match nothing changes.
				if (mValues[i].equals(value)) {
					setValue(i, false);
					break;
				}
			}
		}
	}

	public void setWheelValues(CharSequence[] values) {
		// Only the array is replaced; mValueWidth keeps the width measured from the constructor's
		// values.
		mValues = values;
	}

	private void setMessage(int msgId) {
		// Pending messages of both kinds are removed first, so only one animation loop runs.
		clearMessages();
		mhHandler.sendEmptyMessage(msgId);
	}

	private void clearMessages() {
		mhHandler.removeMessages(MSG_SCROLL);
		mhHandler.removeMessages(MSG_JUSTIFY);
	}

	public CharSequence getOldValue() {
		return getValue(mOldValueIndex);
	}

	public CharSequence getCurrentValue() {
		return getValue(mCurrentValueIndex);
	}

	public void setOnUpdateListener(OnUpdateListener updateListener) {
		mUpdateListener = updateListener;
	}

	public void setOnChangedListener(OnWheelChangedListener changedListener) {
		mChangedListener = changedListener;
	}
}
