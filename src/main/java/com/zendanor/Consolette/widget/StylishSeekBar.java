/*
 * Draws a horizontal seek bar whose thumb can follow a curve instead of a straight line, using a
 * set of (x, y) control points in fractions of the padded content area. The constructor with
 * attributes loads the thumb, the key step and the control points, and any skin change reloads the
 * thumb by resource name. Progress changes come from touch drags, taps on the track or the left
 * and right d-pad keys; each goes through onProgressRefresh, which moves the thumb and tells the
 * listener. When enabled, onDraw also overlays the control curve as red line segments.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zendanor.Consolette.R;

import java.util.SortedMap;
import java.util.TreeMap;

public class StylishSeekBar extends StylishProgressBar {
	
	/**
	 * Receives progress changes and drag start and stop; null means nobody is told.
	 */
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	
	boolean mIsUserSeekable = true;
	private Drawable mThumbDrawable;
	private float mTouchDownX;
	private int mProgressAtLastTouchDown;
	float mTouchProgressOffset;

	private int mScaledTouchSlop;
	private Rect mTmpRect = new Rect();
	private Rect mTmpRect2 = new Rect();

	private int mKeyProgressIncrement;

	private boolean mIsDragging;

	/**
	 * Control points sorted by x fraction, each mapping to the thumb's vertical centre as a
	 * fraction of the track height; fewer than two points leave the thumb centred.
	 */
	private SortedMap<Float, Float> mThumbYScales = new TreeMap<Float, Float>();
	/**
	 * Four floats (x0, y0, x1, y1) per segment between neighbouring points, sized by
	 * buildThumbOffsetLinePoints and filled again in each onDraw.
	 */
	private float[] mThumbOffsetLinePoints;
	private Paint mPenForDrawThumbOffsets;
	private boolean mShowThumbOffsets = false;
	
	private String mSkinThumb;

	public StylishSeekBar(Context context) {
		super(context);
		initialize();
	}

	public StylishSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public StylishSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	private void initialize() {
		
	}

	private void initialize(AttributeSet attrs) {

		initialize();

		// The thumb comes from the android:thumb attribute, with the platform small button
		// drawable when it is absent.
		setThumb(getContext().getResources().getDrawable(
				attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "thumb", android.R.drawable.btn_default_small)));

		mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.StylishSeekBar);
		if (attr != null) {
			
			// skin thumb resource name
			mSkinThumb = attr.getString(3);
			
			// key progress increment
			mKeyProgressIncrement = attr.getInt(1, 1);

			// thumb offset scales, "x:y,x:y,..."
			String thumbOffsetScales = attr.getString(0);
			// Only a string with at least two comma-separated tokens replaces the points; tokens
			// without a colon are skipped, and a number that does not parse throws
			// NumberFormatException. For example "0:0.5,1:0.7" yields two points.
			if (thumbOffsetScales != null) {
				String[] tokens = thumbOffsetScales.split(",");
				if (tokens != null && tokens.length > 1) {
					mThumbYScales.clear();
					for (String s : tokens) {
						String[] kvs = s.split(":");
						if (2 <= kvs.length) {
							float xscale = Float.parseFloat(kvs[0].trim());
							float yscale = Float.parseFloat(kvs[1].trim());
							mThumbYScales.put(xscale, yscale);
						}
					}
					// The sorted key array must be rebuilt by calcThumbYScale after the map
					// changes.
					mCacheThumbYScaleKeys = null;
				}
			}

			// show thumb offsets
			setShowThumbOffsets(attr.getBoolean(2, false));

			attr.recycle();
			
			// A skin thumb name given in XML wins over the android:thumb drawable set above.
			onSkinChangedInternal();
		}

	}
	
	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		onSkinChangedInternal();
	}
	
	private void onSkinChangedInternal() {
		setThumbResource(mSkinThumb);
	}
	
	public void setThumbResourceSkin(String thumb) {
		mSkinThumb = thumb;
		setThumbResource(thumb);
	}
	
	/**
	 * An empty or null name keeps the current thumb; otherwise the name is resolved to a resource
	 * id through mOperation.
	 */
	private void setThumbResource(String thumb) {
		if (!TextUtils.isEmpty(thumb)) {
			setThumb(getContext().getResources().getDrawable(
					mOperation.getResourceId(thumb)));
		}
	}
	
	/**
	 * Reads the array as x, y pairs; an odd trailing value is ignored and a repeated x keeps its
	 * last y.
	 */
	public synchronized void setThumbOffsetScales(float[] coords) {

		if (coords != null) {
			mThumbYScales.clear();
			for (int it = 0; it < coords.length / 2; ++it) {
				mThumbYScales.put(coords[it * 2], coords[it * 2 + 1]);
			}
			buildThumbOffsetLinePoints();
			mCacheThumbYScaleKeys = null;
		}

	}

	/**
	 * The red stroke paint is created once, on first enable, and the line buffer is resized to the
	 * current point count.
	 */
	public synchronized void setShowThumbOffsets(boolean show) {
		mShowThumbOffsets = show;
		if (mShowThumbOffsets) {
			if (mPenForDrawThumbOffsets == null) {
				mPenForDrawThumbOffsets = new Paint();
				mPenForDrawThumbOffsets.setStyle(Paint.Style.STROKE);
				mPenForDrawThumbOffsets.setColor(0xFFFF0000);
			}
			buildThumbOffsetLinePoints();
		}
	}

	public synchronized boolean isShowThumbOffsets() {
		return mShowThumbOffsets;
	}

	/**
	 * Needs both the overlay flag and at least two points, so it must run again whenever either
	 * changes, or onDraw would index a buffer of the wrong length.
	 */
	private void buildThumbOffsetLinePoints() {
		if (mShowThumbOffsets && mThumbYScales.size() > 1) {
			mThumbOffsetLinePoints = new float[(mThumbYScales.size() - 1) * 4];
		}
	}

	private Float[] mCacheThumbYScaleKeys;

	/**
	 * Interpolates linearly between the two neighbouring points around the x fraction and
	 * extrapolates along the first or last segment outside them. With points 0:0.5 and 1:0.7,
	 * scale 0.5 gives (0.5 - 0) * 0.2 / 1 + 0.5 = 0.6.
	 */
	private float calcThumbYScale(float scale) {

		if (mThumbYScales.size() >= 2) {
			if (mCacheThumbYScaleKeys == null) {
				mCacheThumbYScaleKeys = mThumbYScales.keySet().toArray(new Float[0]);
			}

			Float[] keys = mCacheThumbYScaleKeys;
			for (int it = 1; it < keys.length; ++it) {
				if (keys[it - 1] <= scale && scale <= keys[it]) {
					float y0 = mThumbYScales.get(keys[it - 1]);
					float y1 = mThumbYScales.get(keys[it]);
					return (scale - keys[it - 1]) * (y1 - y0) / (keys[it] - keys[it - 1]) + y0;
				}
			}
			if (scale <= keys[0]) {
				float x0 = keys[0];
				float y0 = mThumbYScales.get(x0);
				float x1 = keys[1];
				float y1 = mThumbYScales.get(x1);
				return (scale - x0) * (y1 - y0) / (x1 - x0) + y0;
			} else {
				int idx = keys.length - 1;
				float x0 = keys[idx - 1];
				float x1 = keys[idx];
				float y0 = mThumbYScales.get(x0);
				float y1 = mThumbYScales.get(x1);
				return (scale - x0) * (y1 - y0) / (x1 - x0) + y0;
			}
		} else {
			return 0.5f;
		}
	}

	/**
	 * Turns the touch into fractions of the padded area and accepts it within one thumb height (or
	 * a third of the track when there is no thumb) above or below the curve's centre at that x.
	 */
	private boolean isOnTrack(float x, float y) {

		int pl = getPaddingLeft();
		int pt = getPaddingTop();
		int width = getWidth() - pl - getPaddingRight();
		int height = getHeight() - pt - getPaddingBottom();

		float xscale = (x - pl) / width;
		float yscale = (y - pt) / height;

		float threshold = (mThumbDrawable == null ? height / 3.0f : mThumbDrawable.getIntrinsicHeight()) / height;

		float center = calcThumbYScale(xscale);

		return center - threshold < yscale && yscale < center + threshold;
	}

	/**
	 * Shrinks the thumb's shifted bounds by a tenth of its size on each side and grows the touch
	 * point into a box of plus or minus a fifth of the thumb size; any overlap counts as a hit. A
	 * 50 by 50 thumb loses 5 px per side and the touch box is 20 by 20.
	 */
	private boolean isOnThumb(float x, float y) {
		boolean on = false;

		if (mThumbDrawable == null) {
			on = true;
		} else {
			mTmpRect.set(mThumbDrawable.getBounds());

			/*
			 * The thumb is drawn shifted left by the thumb offset, so apply
			 * the same shift to its bounds
			 */
			int offset = getThumbOffset();
			mTmpRect.left -= offset;
			mTmpRect.right -= offset;

			int dw = mTmpRect.width() / 5;
			int dh = mTmpRect.height() / 5;
			mTmpRect.top += dh / 2;
			mTmpRect.left += dw / 2;
			mTmpRect.right -= dw / 2;
			mTmpRect.bottom -= dh / 2;

			// Thumb bounds are relative to the padded area, so the touch point is moved into the
			// same frame.
			x -= getPaddingLeft();
			y -= getPaddingTop();
			mTmpRect2.set((int) (x - dw), (int) (y - dh), (int) (dw + x), (int) (dh + y));

			on = Rect.intersects(mTmpRect, mTmpRect2);
		}
		return on;
	}

	public boolean isDragging() {
		return mIsDragging;
	}

	/**
	 * Called after progress changes; moves the thumb to the new fraction before the listener runs,
	 * so the listener sees the final position.
	 */
	@Override
	void onProgressRefresh(float scale, boolean fromUser) {
		super.onProgressRefresh(scale, fromUser);

		Drawable thumb = mThumbDrawable;
		if (thumb != null) {
			setThumbPos(getWidth(), thumb, scale);
			invalidate();
		}

		if (mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	public void setOnSliderChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	void onStartTrackingTouch() {
		super_onStartTrackingTouch();

		if (mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onStartTrackingTouch(this);
		}
	}

	void onStopTrackingTouch() {
		super_onStopTrackingTouch();

		if (mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}

	public void setThumb(Drawable thumb) {
		
		boolean needUpdate;
		// Only a different drawable triggers a relayout check and a position
		// update
		if (mThumbDrawable != null && thumb != mThumbDrawable) {
			// Detaching the old drawable stops its invalidations from reaching this view.
			mThumbDrawable.setCallback(null);
			needUpdate = true;
		} else {
			needUpdate = false;
		}

		if (thumb != null) {
			thumb.setCallback(this);
			if (needUpdate && (thumb.getIntrinsicWidth() != mThumbDrawable.getIntrinsicWidth()
					|| thumb.getIntrinsicHeight() != mThumbDrawable.getIntrinsicHeight())) {
				requestLayout();
			}
		}
		mThumbDrawable = thumb;

		invalidate();

		// State and position are copied only for a replaced thumb; the first thumb is placed later
		// by onSizeChanged.
		if (needUpdate) {
			if (thumb.isStateful()) {

				int[] state = getDrawableState();
				thumb.setState(state);
			}
			updateThumbPos(getWidth(), getHeight());
		}
	}

	/**
	 * @return half the intrinsic width of the thumb drawable
	 */
	public int getThumbOffset() {
		return mThumbDrawable.getIntrinsicWidth() / 2;
	}

	void onKeyChange() {
	}

	public void setKeyProgressIncrement(int increment) {
		// Stores the absolute value, so -5 and 5 both step by 5.
		mKeyProgressIncrement = increment < 0 ? -increment : increment;
	}

	public int getKeyProgressIncrement() {
		return mKeyProgressIncrement;
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateThumbPos(w, h);
	}

	/**
	 * The progress drawable fills the padded area in both branches; the thumb position uses
	 * progress / max, or 0 when max is 0 or less.
	 */
	private void updateThumbPos(int w, int h) {
		Drawable d = getProgressDrawable();
		Drawable thumb = mThumbDrawable;

		int thumbHeight = (thumb == null) ? 0 : thumb.getIntrinsicHeight();

		// The max height does not incorporate padding, whereas the height
		// parameter does
		int trackHeight = Math.min(getInternalMaxHeight(), h - getPaddingTop() - getPaddingBottom());

		int max = getMax();
		float scale = max > 0 ? (float) getProgress() / (float) max : 0;

		if (thumbHeight > trackHeight) {
			if (thumb != null) {
				setThumbPos(w, thumb, scale);
			}
			int gapForCenteringTrack = 0;
			if (d != null) {
				// Canvas will be translated by the padding, so 0,0 is where we
				// start drawing
				d.setBounds(0, gapForCenteringTrack, w - getPaddingRight() - getPaddingLeft(), h - getPaddingBottom()
						- gapForCenteringTrack - getPaddingTop());
			}
		} else {
			if (d != null) {
				d.setBounds(0, 0, w - getPaddingRight() - getPaddingLeft(), h - getPaddingBottom()
						- getPaddingTop());
			}
			if (thumb != null) {
				setThumbPos(w, thumb, scale);
			}
		}
	}

	/**
	 * The level maps the fraction to 0..10000, and left edge is fraction times the padded width,
	 * later shifted by half the thumb width in onDraw. The top centres the thumb on trackHeight
	 * times the curve value: track 40, curve 0.5, thumb 20 gives (40 - 20) / 2 = 10, so it spans
	 * 10 to 30.
	 */
	private void setThumbPos(int w, Drawable thumb, float scale) {
		int thumbWidth = thumb.getIntrinsicWidth();

		thumb.setLevel(Math.round(10000.0f * scale));

		// Bounds are relative to the padded area; onDraw translates the
		// canvas by the padding before drawing
		int available = w - getPaddingLeft() - getPaddingRight();
		int thumbLeft = (int) (scale * available);
		int thumbTop;
		int thumbHeight = thumb.getIntrinsicHeight();

		int trackHeight = Math.min(getInternalMaxHeight(), getHeight() - getPaddingTop() - getPaddingBottom());
		int gap = (int) FloatMath.floor((trackHeight * calcThumbYScale(scale) * 2 - thumbHeight) / 2.0f);
		thumbTop = gap;
		int thumbBottom = thumbTop + thumbHeight;
		thumb.setBounds(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbBottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when not seekable or disabled leaves the gesture to other views.
		if (!mIsUserSeekable || !isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// In a scrolling container a press only records where it began; dragging starts once
			// ACTION_MOVE passes the touch slop.
			if (isInScrollingContainer()) {
				mTouchDownX = event.getX();
				mProgressAtLastTouchDown = getProgress();
			} else {
				if (isOnThumb(event.getX(), event.getY())) {
					mTouchDownX = event.getX();
					mProgressAtLastTouchDown = getProgress();
					setPressed(true);
					updateThumbPos(getWidth(), getHeight());
					if (mThumbDrawable != null) {
						invalidate();
					}
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
				} else if (isOnTrack(event.getX(), event.getY())) {
					// A press on the track but off the thumb moves one key step toward the touch
					// and returns false, so the rest of that gesture is not delivered here.
					float scale = (event.getX() - getPaddingLeft())
							/ (getWidth() - getPaddingLeft() - getPaddingRight());
					incrementProgressBy(scale * getMax() < getProgress() ? -mKeyProgressIncrement : mKeyProgressIncrement, true);
					return false;
				} else {
					return false;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsDragging) {
				trackTouchEvent(event);
			} else {
				final float x = event.getX();
				// The slop keeps small finger jitter from being taken as a drag.
				if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
					setPressed(true);
					if (mThumbDrawable != null) {
						invalidate(mThumbDrawable.getBounds());
					}
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				trackTouchEvent(event);
				onStopTrackingTouch();
				setPressed(false);
			} else {
				// A release without a drag still applies the relative move since the last recorded
				// press, bracketed by start and stop so the listener sees a complete interaction.
				onStartTrackingTouch();
				trackTouchEvent(event);
				onStopTrackingTouch();
			}

			updateThumbPos(getWidth(), getHeight());

			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				onStopTrackingTouch();
				setPressed(false);
			}
			updateThumbPos(getWidth(), getHeight());
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Drags are relative: progress is the value at the press plus the moved fraction of max. With
	 * a 200 px padded width, max 100 and a 50 px move from a press at 30, progress becomes 30 + 25
	 * = 55, truncated to int.
	 */
	private void trackTouchEvent(MotionEvent event) {
		final int width = getWidth();
		final int available = width - getPaddingLeft() - getPaddingRight();
		int x = (int) (event.getX() - mTouchDownX);
		float scale = (float) x / available;
		float progress = mProgressAtLastTouchDown;
		progress += scale * getMax();

		setProgress((int) progress, true);
	}

	public boolean isInScrollingContainer() {
		return false;
	}

	/**
	 * Keeps a parent such as a scroll view from stealing the rest of the drag.
	 */
	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	void super_onStartTrackingTouch() {
		mIsDragging = true;
	}

	void super_onStopTrackingTouch() {
		mIsDragging = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isEnabled()) {
			int progress = getProgress();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Each key only steps when not already at that end, otherwise the key falls
				// through to the superclass.
				if (progress > 0) {
					setProgress(progress - mKeyProgressIncrement, true);
					onKeyChange();
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (progress < getMax()) {
					setProgress(progress + mKeyProgressIncrement, true);
					onKeyChange();
					return true;
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mThumbDrawable != null) {
			// Translate the padding. For the x, we need to allow the thumb to
			// draw in its full bounds.
			int pl = getPaddingLeft() - getThumbOffset();
			int pt = getPaddingTop();

			canvas.save();
			canvas.translate(pl, pt);
			mThumbDrawable.draw(canvas);
			canvas.restore();
		}

		// Control points are scaled to the padded width and height, and each neighbouring pair
		// becomes one segment in the four-float buffer.
		if (mShowThumbOffsets && mThumbYScales.size() > 1) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());

			final int w = getWidth() - getPaddingLeft() - getPaddingRight();
			final int h = getHeight() - getPaddingTop() - getPaddingBottom();

			Float[] keys = mThumbYScales.keySet().toArray(new Float[0]);
			float lastx = keys[0] * w;
			float lasty = mThumbYScales.get(keys[0]) * h;
			for (int it = 1; it < keys.length; ++it) {
				int idx = (it - 1) * 4;
				mThumbOffsetLinePoints[idx] = lastx;
				mThumbOffsetLinePoints[idx + 1] = lasty;
				lastx = keys[it] * w;
				mThumbOffsetLinePoints[idx + 2] = lastx;
				lasty = mThumbYScales.get(keys[it]) * h;
				mThumbOffsetLinePoints[idx + 3] = lasty;
			}
			canvas.drawLines(mThumbOffsetLinePoints, mPenForDrawThumbOffsets);

			canvas.restore();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Copies states such as pressed to the thumb so a stateful thumb shows them.
		if (mThumbDrawable != null && mThumbDrawable.isStateful()) {

			int[] state = getDrawableState();
			mThumbDrawable.setState(state);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets invalidations from the thumb's callback redraw this view.
		return who == mThumbDrawable || super.verifyDrawable(who);
	}

	public interface OnSeekBarChangeListener {

		void onProgressChanged(StylishSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(StylishSeekBar seekBar);

		void onStopTrackingTouch(StylishSeekBar seekBar);
	}

}
