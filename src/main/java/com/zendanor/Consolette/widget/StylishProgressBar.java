package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.LogUtil;

/**
 * The primary way to implement this class:
 * 
 * <ul>
 * <li> In XML,
 * <pre><code>
 * &lt;com.zendanor.Consolette.widget.StylishProgressBar
 *     style="@style/volume_progress_horizontal"
 *     android:layout_width="520dp" android:layout_height="10dp"
 *     android:max="38" android:progress="17" /&gt;
 * </code></pre></li>
 * 
 * <li> In code,
 * <pre><code>
 * StylishProgressBar progBar =
 *     (StylishProgressBar) findViewById(R.id.progress_bar);
 * progBar.setProgress(17);
 * </code></pre></li>
 * </ul>
 */
public class StylishProgressBar extends View
    implements SkinOperation.OnSkinChangedListener
{

	/**
	 * The Android XML namespace:{@value}.
	 */
	protected static final String ANDROID_XMLNS =
	    "http://schemas.android.com/apk/res/android";

	/**
	 * The maximum value:{@value}.
	 */
	protected static final int MAX_LEVEL = 10000;



    /**
     * The state mask.
     */
    public static final int MEASURED_STATE_MASK = 0xff000000;

    /**
     * The "too small" state.
     */
    public static final int MEASURED_STATE_TOO_SMALL = 0x01000000;



	/**
	 * Whether it's initialized.
	 */
	private boolean mInitialized;

	/**
	 * The user interface thread identification number.
	 */
	private long mUiThreadId;

	/**
	 * The operation.
	 */
	protected SkinOperation mOperation;

	/**
	 * The skin's progress.
	 */
	private String mSkinProgress;

	/**
	 * The drawable.
	 */
	private Drawable mProgressDrawable;

	/**
	 * The drawable's width.
	 */
	private int mProgressDrawableWidth;

	/**
	 * The drawable's height.
	 */
	private int mProgressDrawableHeight;

	/**
	 * The progress.
	 */
	private int mProgress;

	/**
	 * The maximum progress.
	 */
	private int mProgressMax;

	/**
	 * The maximum height.
	 */
	private int mMaxHeight;

	/**
	 * The maximum width.
	 */
	private int mMaxWidth;

	/**
	 * The minimum height.
	 */
	private int mMinHeight;

	/**
	 * The minimum width.
	 */
	private int mMinWidth;



	/**
	 * Whether invalidation is suppressed.
	 */
	private boolean mNoInvalidate;

	/**
	 * The runnable for refreshing the progress.
	 */
	private RefreshProgressRunnable mRefreshProgressRunnable;



	/**
	 * Construct the object.
	 *
	 * @param context   The context.
	 */
	public StylishProgressBar(Context context) {
		super(context);
		initialize();
		// Set last so that drawables applied while initializing are always fully refreshed.
		mInitialized = true;
	}

	/**
	 * Construct the object.
	 *
	 * @param context   The context.
	 * @param attrs     The attribute set.
	 */
	public StylishProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
		mInitialized = true;
	}

	/**
	 * Construct the object.
	 *
	 * @param context   The context.
	 * @param attrs     The attribute set.
	 * @param defStyle  The default style.
	 */
	public StylishProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
		mInitialized = true;
	}

	/**
	 * Initialize.
	 */
	private void initialize() {
		mUiThreadId = Thread.currentThread().getId();
		setDefaults();
		// Created before any drawable is set, because applying a skin name looks the resource up
		// through it.
		mOperation = new SkinOperation(getContext());
		mOperation.setOnSkinChangedListener(this);
	}

	/**
	 * Initialize.
	 *
	 * @param attrs     The attribute set.
	 */
	private void initialize(AttributeSet attrs) {
		initialize();

		// While set, postInvalidate does nothing, so building from XML queues no redraws.
		// invalidate and requestLayout are not affected.
		mNoInvalidate = true;

		/* Initialize the progress drawable. */
		setProgressDrawable(
		    tileify(
		        getContext().getResources().getDrawable(
		            attrs.getAttributeResourceValue(ANDROID_XMLNS, "progressDrawable",
		                android.R.drawable.progress_horizontal)),
		        false));

		/* Initialize the progress maximum value. */
		setMax(attrs.getAttributeIntValue(ANDROID_XMLNS, "max", mProgressMax));

		/* Initialize the progress. */
		setProgress(attrs.getAttributeIntValue(ANDROID_XMLNS, "progress", mProgress));

		mNoInvalidate = false;



		// Suppressed again while the skin drawable replaces the XML one.
		mNoInvalidate = true;

		/* Initialize the skin's progress. */
		TypedArray attr =
		    getContext().obtainStyledAttributes(attrs,
		        R.styleable.StylishProgressBar);
		if (attr != null) {
			// The skin resource name is read by index, so it must stay the first attribute in the
			// styleable.
			mSkinProgress = attr.getString( 0);
			LogUtil.d("skin_progress=\"" + mSkinProgress + "\"");

			onSkinChangedInternal();

			// The array must not be used after it is recycled.
			attr.recycle();
		}

		mNoInvalidate = false;
	}

	/**
	 * Get the internal maximum height value.
	 * 
	 * @return  the internal maximum height value.
	 */
	protected int getInternalMaxHeight() {
		return mMaxHeight;
	}

	/* (non-Javadoc)
	 * @see com.zendanor.Consolette.skindb.SkinOperation.OnSkinChangedListener#onSkinChanged()
	 */
	@Override
	public void onSkinChanged() {
		onSkinChangedInternal();
	}

	/**
	 * Apply the skin's progress resource.
	 */
	private void onSkinChangedInternal() {
		// Nothing happens when no skin name is set, so the current drawable stays.
		setProgressResource(mSkinProgress);
	}

	/**
	 * Set the skin resources.
	 *
	 * @param progress    The skin resource name.
	 */
	public void setProgressResourceSkin(String progress) {
		mSkinProgress = progress;
		// Stored so that later skin changes reapply this name.
		setProgressResource(progress);
	}

	/**
	 * Set the progress resource.
	 *
	 * @param progress    the skin resource name.
	 */
	private void setProgressResource(String progress) {
		/* Set the progress resource. */
		if (!TextUtils.isEmpty(progress)) {
			// Skin drawables are used as loaded, unlike the XML drawable, which is tiled first.
			int resId = mOperation.getResourceId(progress);
			setProgressDrawable(getContext().getResources().getDrawable(resId));
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = mProgressDrawable;

		int dw = 0;
		int dh = 0;

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		/* Preferred size: width* is constant, height* is flexible. */
		if (MeasureSpec.EXACTLY == widthSpecMode
		 && (MeasureSpec.AT_MOST == heightSpecMode
		  || MeasureSpec.UNSPECIFIED == heightSpecMode)) {

			/* Solve the mystery with the adjusted width. */
			dw = resolveSizeAndState(dw,
			    widthMeasureSpec, 0);
			// In this branch dw is the exact spec width, since resolving 0 against EXACTLY returns
			// the spec size. The height follows the drawable's minimum-size aspect ratio over the
			// padded width: 520 wide, no padding, a 260x5 drawable gives round(520 * 5 / 260) =
			// 10.
			dh = Math.round(
			    (float) ((dw -
			              getPaddingLeft() -
			              getPaddingRight()) *
			             mProgressDrawableHeight) / mProgressDrawableWidth
			);
			// The derived height also becomes the cap used by the intrinsic-size branch on later
			// passes.
			mMaxHeight = dh;
		} // if

		/* Preferred size: height* is constant, width* is flexible. */
		else if (MeasureSpec.EXACTLY == heightSpecMode
		 && (MeasureSpec.AT_MOST == widthSpecMode
		  || MeasureSpec.UNSPECIFIED == widthSpecMode)) {

			/* Solve the mystery with the adjusted height. */
			dh = resolveSizeAndState(dh,
			    heightMeasureSpec, 0);
			// Mirror of the width case: a 10 high exact spec with a 260x5 drawable gives round(10
			// * 260 / 5) = 520.
			dw = Math.round(
			    (float) ((dh -
			              getPaddingTop() -
			              getPaddingBottom()) *
			             mProgressDrawableWidth) / mProgressDrawableHeight
			);
			mMaxWidth = dw;
		} // if

		/* Minimum dimension. */
		else if (d != null) {
			// Intrinsic size is capped by the maximum first and raised to the minimum second, so
			// the minimum wins if it exceeds the maximum. With the defaults the result lies
			// between 24 and 48.
			dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
			dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
		} // else

		/* States for the drawables loaded from resources. */
		updateDrawableState();

		/* Compute the width. */
		dw += getPaddingLeft() + getPaddingRight();

		/* Compute the height. */
		dh += getPaddingTop() + getPaddingBottom();

		/* Apply the constraints before setting the dimensions. */
		setMeasuredDimension(
		    resolveSizeAndState(dw, widthMeasureSpec, 0),
		    resolveSizeAndState(dh, heightMeasureSpec, 0)
		);
	}

	/**
	 * Set the defaults.
	 */
	private void setDefaults() {
		mProgressMax = 100;
		mProgress = 0;
		mMinWidth = 24;
		mMaxWidth = 48;
		mMinHeight = 24;
		mMaxHeight = 48;
	}

	/**
	 * Convert a drawable to a tiled version of itself. It will recursively
	 * traverse layer drawables.
	 *
	 * @param drawable    the drawable.
	 * @param clip        whether to clip.
	 * @return  the drawable.
	 */
	private Drawable tileify(Drawable drawable, boolean clip) {
		if (drawable instanceof LayerDrawable) {
			/* Get the background drawables. */
			LayerDrawable background = (LayerDrawable) drawable;

			/* Get the number of layers. */
			final int layerCount = background.getNumberOfLayers();

			/* Initialize the output drawables. */
			Drawable[] outDrawables = new Drawable[layerCount];

			for (int i = 0; i < layerCount; i++) {
				/* Get the ID. */
				int id = background.getId(i);

				// Only these three layers are wrapped in a ClipDrawable. Other bitmap layers are
				// tiled but always drawn whole.
				boolean innerClip = id == android.R.id.progress ||
				                    id == android.R.id.secondaryProgress ||
				                    id == android.R.id.background;

				/* Tile the drawable. */
				outDrawables[i] = tileify(background.getDrawable(i), innerClip);
			} // for

			/* Set the drawable. */
			LayerDrawable newBackground = new LayerDrawable(outDrawables);

			/* Set the ID. */
			for (int i = 0; i < layerCount; i++) {
				// A new LayerDrawable does not carry the layer IDs, and findDrawableByLayerId
				// relies on them for the background, progress and secondary layers.
				newBackground.setId(i, background.getId(i));
			}

			return newBackground;
		} // if

		else if (drawable instanceof BitmapDrawable) {
			/* Tile the bitmap. */
			BitmapDrawable bitmap = (BitmapDrawable) drawable;
			final Bitmap tileBitmap = bitmap.getBitmap();
			final ShapeDrawable shapeDrawable =
			    new ShapeDrawable(getDrawableShape());
			final BitmapShader bitmapShader =
			    new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			final Paint paint = shapeDrawable.getPaint();
			paint.setShader(bitmapShader);
			// A left-gravity horizontal clip shows level/10000 of the width from the left edge.
			return (clip) ? new ClipDrawable(shapeDrawable, Gravity.LEFT,
			    ClipDrawable.HORIZONTAL) : shapeDrawable;
		}

		return drawable;
	}

	/**
	 * Get the drawable shape.
	 *
	 * @return the drawable shape.
	 */
	private Shape getDrawableShape() {
		return new RectShape();
	}

	/**
	 * Set the drawable.
	 *
	 * @param d   the drawable.
	 */
	public void setProgressDrawable(Drawable d) {
		// The old drawable is detached only when a different one replaces it. Setting the same
		// drawable again after construction skips the bounds, state and level refresh below.
		boolean needUpdate = (d != mProgressDrawable);
		if (needUpdate && mProgressDrawable != null) {
			mProgressDrawable.setCallback( null);
		}
		// During construction every drawable set gets the full refresh, because mInitialized stays
		// false until the constructor body ends.
		needUpdate |= !mInitialized;

		if (d != null) {
			d.setCallback(this);
			/* Keep the drawable's minimum size for the aspect ratio. */
			mProgressDrawableWidth = d.getMinimumWidth();
			mProgressDrawableHeight = d.getMinimumHeight();
			requestLayout();
		} // if

		mProgressDrawable = d;
		postInvalidate();

		if (needUpdate) {
			// Before layout the width and height are 0. onSizeChanged sets the real bounds later.
			updateDrawableBounds(getWidth(), getHeight());
			updateDrawableState();
			initBackground();
			doRefreshProgress(false, false);
		} // if
	}

	/**
	 * Get the drawable.
	 *
	 * @return the drawable.
	 */
	public Drawable getProgressDrawable() {
		return mProgressDrawable;
	}

	/**
	 * Update the drawable's bounds.
	 *
	 * @param width    the width.
	 * @param height   the height.
	 */
	private void updateDrawableBounds(int width, int height) {
		// The bounds cover only the area inside the padding and start at 0,0, because onDraw
		// shifts the canvas by the padding.
		final int right = width - getPaddingRight() - getPaddingLeft();
		final int bottom = height - getPaddingBottom() - getPaddingTop();

		if (mProgressDrawable != null) {
			/* Layout the progress drawable. */
			mProgressDrawable.setBounds(0, 0, right, bottom);
		}
	}

	/**
	 * Update the drawable's states.
	 */
	private void updateDrawableState() {
		final int[] state = getDrawableState();

		if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
			/* Set the progress drawable's state. */
			mProgressDrawable.setState(state);
		}
	}

	/**
	 * Initialize the background drawable.
	 */
	private void initBackground() {
		if (mProgressDrawable != null &&
		    mProgressDrawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) mProgressDrawable;

			/* Reset the background level. */
			Drawable background = ld.findDrawableByLayerId(android.R.id.background);
			if (background != null) {
				// A tiled background is clipped too, so it is pinned at full level to stay fully
				// visible. Secondary progress is filled only when no background layer exists.
				background.setLevel(MAX_LEVEL);
			}
			else {
				/* Reset the secondary progress level. */
				Drawable secondaryProgress = ld.findDrawableByLayerId(android.R.id.secondaryProgress);
				if (secondaryProgress != null) {
					secondaryProgress.setLevel(MAX_LEVEL);
				}
			} // else
		} // if
	}

	/**
	 * Refresh the progress drawable.
	 *
	 * @param fromUser        Whether it's from the user.
	 * @param callbackToApp   Whether to call {@link #onProgressRefresh}.
	 */
	private void doRefreshProgress(boolean fromUser, boolean callbackToApp) {
		// Fraction of the range drawn. Progress 17 of 38 gives 0.447, which becomes level
		// round(4473.7) = 4474. A maximum of 0 gives 0 rather than dividing by zero.
		float scale = mProgressMax > 0 ? (float) mProgress / mProgressMax : 0;
		if (mProgressDrawable != null) {
			Drawable progressDrawable = null;
			if (mProgressDrawable instanceof LayerDrawable) {
				/* Get the progress layer. */
				LayerDrawable ld = (LayerDrawable) mProgressDrawable;
				progressDrawable = ld.findDrawableByLayerId(android.R.id.progress);
			} // if

			final int level = Math.round(scale * MAX_LEVEL);
			if (progressDrawable == null) {
				// Without a layer tagged as progress, the whole drawable takes the level.
				progressDrawable = mProgressDrawable;
			} // if
			progressDrawable.setLevel(level);
		} // if
		else {
			invalidate();
		}

		if (callbackToApp) {
			onProgressRefresh(scale, fromUser);
		} // if
	}

	/**
	 * Called after the progress is refreshed; does nothing by default.
	 *
	 * @param scale      the progress as a fraction of the maximum.
	 * @param fromUser   whether it's from the user.
	 */
	void onProgressRefresh(float scale, boolean fromUser) {
	}

	/**
	 * Set the maximum progress.
	 *
	 * @param max   the maximum progress.
	 */
	synchronized public void setMax(int max) {
		// A negative maximum becomes 0. Progress above the new maximum is pulled down to it.
		max = Math.max(max, 0);
		if (max != mProgressMax) {
			mProgressMax = max;
			postInvalidate();

			if (mProgress > max) {
				mProgress = max;
			} // if

			// Refreshed even when progress is unchanged, because the level depends on the maximum
			// too.
			refreshProgress(false);
		} // if

		return;
	}

	/**
	 * Get the maximum progress.
	 *
	 * @return the maximum progress.
	 */
	synchronized public int getMax() {
		return mProgressMax;
	}

	/**
	 * Refresh the progress drawable.
	 *
	 * @param fromUser   Whether it's from the user.
	 */
	synchronized private void refreshProgress(boolean fromUser) {
		// The thread that built the view counts as the UI thread. Calls from any other thread
		// refresh by posting to the view.
		if (Thread.currentThread().getId() == mUiThreadId) {
			doRefreshProgress(fromUser, true);
		} // if
		else {
			RefreshProgressRunnable r;
			// A single idle runnable is cached. It is taken out of the field while posted, so a
			// second off-thread call before it runs posts a fresh one instead of reposting the
			// same object.
			if (mRefreshProgressRunnable != null) {
				r = mRefreshProgressRunnable;
				mRefreshProgressRunnable = null;
				r.setup(fromUser);
			} // if
			else {
				r = new RefreshProgressRunnable(fromUser);
			} // else
			post(r);
		} // else
	}

	/**
	 * Set the progress.
	 *
	 * @param progress   the progress.
	 */
	synchronized public void setProgress(int progress) {
		setProgress(progress, false);
	}

	/**
	 * Set the progress.
	 *
	 * @param progress   the progress.
	 * @param fromUser   whether it's from the user.
	 */
	synchronized void setProgress(int progress, boolean fromUser) {
		// Capped at the maximum and then floored at 0. Because the maximum is never negative, the
		// result lies within 0..max.
		if (progress > mProgressMax) {
			progress = mProgressMax;
		}
		progress = Math.max(0, progress);

		// An unchanged value triggers no refresh and no onProgressRefresh call.
		if (progress != mProgress) {
			mProgress = progress;
			refreshProgress(fromUser);
		}
	}

	/**
	 * Get the progress.
	 *
	 * @return the progress.
	 */
	synchronized public int getProgress() {
		return mProgress;
	}

    @Override
    public void postInvalidate() {
        if (!mNoInvalidate) {
            super.postInvalidate();
        } // if
    }

    final public synchronized void incrementProgressBy(int diff, boolean fromUser) {
		setProgress(mProgress + diff, fromUser);
    }

	@Override
	public void invalidateDrawable(Drawable dr) {
		if (verifyDrawable(dr)) {
			final Rect dirty = dr.getBounds();
			// Drawable bounds are relative to the padded origin, so the dirty rectangle is shifted
			// by the padding and the scroll offset to get view coordinates.
			final int scrollX = getScrollX() + getPaddingLeft();
			final int scrollY = getScrollY() + getPaddingTop();

			invalidate(dirty.left + scrollX, dirty.top + scrollY,
			    dirty.right + scrollX, dirty.bottom + scrollY);
		}
		else {
			super.invalidateDrawable(dr);
		}
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateDrawableBounds(w, h);
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable d = mProgressDrawable;
		if (d != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			d.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateDrawableState();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mProgressDrawable || super.verifyDrawable(who);
	}

	/**
	 * The saved state.
	 */
	static class SavedState extends BaseSavedState {
		/**
		 * The progress.
		 */
		int progress;

		/**
		 * Construct an object.
		 *
		 * @param superState   the saved state.
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Construct an object.
		 *
		 * @param in  the parcel.
		 */
		private SavedState(Parcel in) {
			super(in);
			progress = in.readInt();
		}

		/* (non-Javadoc)
		 * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
		}

	    /**
	     * The saved state creator.
	     */
	    public static final Parcelable.Creator<SavedState> CREATOR
	            = new Parcelable.Creator<SavedState>(){

	        /* (non-Javadoc)
	         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	         */
	        @Override
			public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        /* (non-Javadoc)
	         * @see android.os.Parcelable.Creator#newArray(int)
	         */
	        @Override
			public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}

	/**
	 * The state for saving the instance.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		/* Force our ancestor class to save its state. */
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.progress = mProgress;
		return ss;
	}

	/**
	 * The previous state for restoring the instance.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only state produced by onSaveInstanceState can be passed here; any other type fails the
		// cast.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Restored through setProgress, so the saved value is clamped to the current maximum.
		setProgress(ss.progress);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Detach from the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (mRefreshProgressRunnable != null) {
			removeCallbacks(mRefreshProgressRunnable);
		}

		super.onDetachedFromWindow();
	}

	/**
	 * This is called to resolve final state based on the size constraints and
	 * state passed in by the parent.
	 *
	 * @param size the size
	 * @param measureSpec the measure spec
	 * @param childMeasuredState the child measured state
	 * @return a size that can be used size the state, one resolved state and
	 * information about how the size was constrained
	 */
	public static int resolveSizeAndState(int size, int measureSpec,
	                                      int childMeasuredState) {
		int result = size;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case MeasureSpec.UNSPECIFIED:
				result = size;
				break;

			case MeasureSpec.EXACTLY:
				result = specSize;
				break;

			case MeasureSpec.AT_MOST:
				if (specSize < size) {
					// When the wanted size exceeds an AT_MOST limit, the limit is returned with
					// the too-small bit set. Wanting 60 under an AT_MOST of 40 gives 40 plus that
					// bit.
					result = specSize | MEASURED_STATE_TOO_SMALL;
				} // if
				else {
					result = size;
				} // else
				break;
		}

		// Only the top state byte of the child state is merged in.
		return result | (childMeasuredState & MEASURED_STATE_MASK);
	}



	/**
	 * The runnable to refresh the progress.
	 */
	private class RefreshProgressRunnable implements Runnable {
		/**
		 * Whether it's from the user.
		 */
		private boolean mFromUser;

		/**
		 * Construct an object.
		 *
		 * @param fromUser   whether it's from the user.
		 */
		RefreshProgressRunnable(boolean fromUser) {
			setup(fromUser);
		}

		/**
		 * Set up the object.
		 *
		 * @param fromUser   whether it's from the user.
		 */
		public void setup(boolean fromUser) {
			mFromUser = fromUser;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			doRefreshProgress(mFromUser, true);
			// Cached again only after running, so it can be reused by the next off-thread refresh.
			mRefreshProgressRunnable = this;
		}
	}
}
