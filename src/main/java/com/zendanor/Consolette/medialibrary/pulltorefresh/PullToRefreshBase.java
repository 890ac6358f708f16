/*
 * Stacks a header, the wrapped view and a footer in a vertical LinearLayout. A vertical drag at an
 * end of the wrapped view becomes a scroll of this layout, which brings that end's header or
 * footer into sight. onInterceptTouchEvent decides when a drag starts and which end it belongs to.
 * onTouchEvent moves the layout and steps mState through pull, release and refreshing, while that
 * end's LoadingLayout shows each state. While refreshing, touches pass straight to the wrapped
 * view until the owner calls onRefreshComplete.
 */
package com.zendanor.Consolette.medialibrary.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

/**
 * Wraps a scrolling view so that pulling it past its top (or bottom) and releasing starts a
 * refresh. A header above the view (a footer below it), hidden by a negative padding, comes into
 * sight while pulling; it says "pull to refresh", then "release to refresh" once pulled past its
 * height, and shows a spinner while refreshing, until onRefreshComplete.
 * <p>
 * XML attributes (R.styleable.PullToRefresh): ptrMode 1 pulls down from the top (default), 2 up
 * from the bottom, 3 both; ptrPullToRefreshText, ptrReleaseToRefreshText, ptrRefreshingText
 * (defaults M01_*); ptrHeaderBackground, ptrHeaderTextColor, ptrAdapterViewBackground. Skin names
 * resolved through SkinDB: header_text_color, skin_pull_down and skin_pull_up (the arrow of the
 * header and of the footer), skin_refreshing (the spinner).
 *
 * @param <T> the wrapped view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
		implements SkinOperation.OnSkinChangedListener {

	/**
	 * Listener of the refresh.
	 */
	public static interface OnRefreshListener {
		/**
		 * Called once when the user releases the pull past the header's height.
		 */
		void onRefresh();
	}

	/**
	 * These are bits of ptrMode. A value of 3 sets both bits and creates both the header and the
	 * footer.
	 */
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	/**
	 * Values of mState. A pull becomes release once it passes mHeaderHeight, and a release in that
	 * state becomes refreshing.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/** The header moves by the pulled distance divided by this. */
	private static final float FRICTION = 2.0f;
	/**
	 * The length in milliseconds of each snap animation run by smoothScrollTo.
	 */
	private static final int SCROLL_DURATION = 250;

	private final T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * The header's measured height, or the footer's when there is no header. It is both the hidden
	 * padding and the pull distance that arms a refresh.
	 */
	private int mHeaderHeight;
	/** The end being pulled, MODE_PULL_DOWN_TO_REFRESH or MODE_PULL_UP_TO_REFRESH. */
	private int mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	/**
	 * Set once a move passes the slop towards a ready end. From then until up or cancel, the
	 * gesture is taken from the wrapped view.
	 */
	private boolean mIsBeingDragged;
	/**
	 * The Y of ACTION_DOWN. Every pull distance is measured from here, including the slop.
	 */
	private float mInitialMotionY;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private OnRefreshListener mOnRefreshListener;

	private final SkinOperation mOperation;
	private final String mTextColorName;
	private final String mPullDownImageName;
	private final String mPullUpImageName;
	private final String mRefreshingImageName;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the wrapped view take all the room the header and footer
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		int mode = a.getInt(R.styleable.PullToRefresh_ptrMode, MODE_PULL_DOWN_TO_REFRESH);
		String pullText = getString(a, R.styleable.PullToRefresh_ptrPullToRefreshText, R.string.M01_pull_down_to_refresh);
		String releaseText = getString(a, R.styleable.PullToRefresh_ptrReleaseToRefreshText, R.string.M01_release_to_refresh);
		String refreshingText = getString(a, R.styleable.PullToRefresh_ptrRefreshingText, R.string.M01_refreshing);
		if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
			mHeaderLayout = new LoadingLayout(context, 0, pullText, releaseText, refreshingText);
			// Index 0 puts the header above the wrapped view; the footer is appended below it.
			addView(mHeaderLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if ((mode & MODE_PULL_UP_TO_REFRESH) != 0) {
			// The footer's arrow points the other way.
			mFooterLayout = new LoadingLayout(context, 180, pullText, releaseText, refreshingText);
			addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// The style attributes go to both ends. The skin colors applied by onSkinChanged below
		// replace the text color when a skin name is given.
		for (LoadingLayout layout : new LoadingLayout[] { mHeaderLayout, mFooterLayout }) {
			if (layout == null) {
				continue;
			}
			if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
				layout.setBackground(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
			}
			ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (textColor != null) {
				layout.mText.setTextColor(textColor);
			}
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrAdapterViewBackground)) {
			mRefreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground));
		}
		mTextColorName = a.getString(R.styleable.PullToRefresh_header_text_color);
		mPullDownImageName = a.getString(R.styleable.PullToRefresh_skin_pull_down);
		mPullUpImageName = a.getString(R.styleable.PullToRefresh_skin_pull_up);
		mRefreshingImageName = a.getString(R.styleable.PullToRefresh_skin_refreshing);
		a.recycle();

		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		// Called once here, so the skin is applied before the first layout; later changes arrive
		// through the listener.
		onSkinChanged();

		// The header and the footer sit outside the padding until pulled into sight.
		LoadingLayout layout = (mHeaderLayout != null) ? mHeaderLayout : mFooterLayout;
		// Measured unconstrained because nothing is laid out yet. Both ends are inflated from the
		// same layout, so one height serves both.
		layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = layout.getMeasuredHeight();
		// A negative padding equal to the height pushes each end out of the visible area, so
		// scrolling by exactly that height shows it in full.
		setPadding(0, (mHeaderLayout != null) ? -mHeaderHeight : 0, 0, (mFooterLayout != null) ? -mHeaderHeight : 0);
	}

	/**
	 * Returns the attribute's text, or the default string resource when the attribute is unset.
	 */
	private String getString(TypedArray a, int index, int defaultId) {
		String text = a.getString(index);
		return (text != null) ? text : getContext().getString(defaultId);
	}

	/**
	 * @return the wrapped view, created from the same attributes as this view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true if the wrapped view is scrolled to its top, so a pull down starts.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * @return true if the wrapped view is scrolled to its bottom, so a pull up starts.
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * @return true from the release that started a refresh until onRefreshComplete.
	 */
	public boolean isRefreshing() {
		return mState == REFRESHING;
	}

	/**
	 * Ends the refresh: the header goes back out of sight. Does nothing if no refresh is running.
	 */
	public void onRefreshComplete() {
		// Outside a refresh, for example during a pull or on a second call, this does nothing.
		if (mState == REFRESHING) {
			mState = PULL_TO_REFRESH;
			layoutOf(mCurrentMode).reset();
			smoothScrollTo(0);
		}
	}

	@Override
	public void onSkinChanged() {
		for (LoadingLayout layout : new LoadingLayout[] { mHeaderLayout, mFooterLayout }) {
			if (layout == null) {
				continue;
			}
			// Each part changes only when its skin name was given in XML; unset names keep the
			// style or layout values.
			if (!TextUtils.isEmpty(mTextColorName)) {
				layout.mText.setTextColor(mOperation.getColorStateList(mTextColorName));
			}
			// The header takes the pull-down image and the footer the pull-up image.
			String image = (layout == mHeaderLayout) ? mPullDownImageName : mPullUpImageName;
			if (!TextUtils.isEmpty(image)) {
				layout.mImage.setImageResource(mOperation.getResourceId(image));
			}
			if (!TextUtils.isEmpty(mRefreshingImageName)) {
				layout.mProgress.setIndeterminateDrawable(
						getResources().getDrawable(mOperation.getResourceId(mRefreshingImageName)));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no drag can start and every event goes to the wrapped view.
		if (mState == REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			// Stops a snap still running, so the new gesture starts from where the layout is now.
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialMotionY;
			// Down is taken only with a header and the view at its top, up only with a footer and
			// the view at its bottom. Any other move stays with the wrapped view.
			if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mHeaderLayout != null && isReadyForPullDown()) {
					mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
					mIsBeingDragged = true;
				} else if (dy < 0 && mFooterLayout != null && isReadyForPullUp()) {
					mCurrentMode = MODE_PULL_UP_TO_REFRESH;
					mIsBeingDragged = true;
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture, so later events arrive in onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Example: a finger 200 px below the down point gives a distance of 100. A pull down
			// then scrolls to -100 and shows 100 px of the header; with an 80 px header, that arms
			// the refresh.
			int distance = Math.round((event.getY() - mInitialMotionY) / FRICTION);
			// The clamp stops a pull on one end from scrolling past 0 towards the other end when
			// the finger moves back.
			int scrollY = (mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) ? Math.min(-distance, 0) : Math.max(-distance, 0);
			scrollTo(0, scrollY);
			if (mState == PULL_TO_REFRESH && Math.abs(scrollY) >= mHeaderHeight) {
				mState = RELEASE_TO_REFRESH;
				layoutOf(mCurrentMode).releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && Math.abs(scrollY) < mHeaderHeight) {
				mState = PULL_TO_REFRESH;
				layoutOf(mCurrentMode).reset();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// Cancel never starts a refresh, even when armed.
			if (mState == RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
				mState = REFRESHING;
				layoutOf(mCurrentMode).refreshing();
				// The layout stops with the whole header, or footer, in sight for as long as the
				// refresh runs.
				smoothScrollTo((mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) ? -mHeaderHeight : mHeaderHeight);
				// mState is already REFRESHING, so the listener may call onRefreshComplete at
				// once.
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mState = PULL_TO_REFRESH;
				layoutOf(mCurrentMode).reset();
				smoothScrollTo(0);
			}
			break;
		}
		return true;
	}

	private LoadingLayout layoutOf(int mode) {
		return (mode == MODE_PULL_DOWN_TO_REFRESH) ? mHeaderLayout : mFooterLayout;
	}

	private void smoothScrollTo(int y) {
		// Animates from the current scroll to y. Removing a posted step first keeps just one step
		// runnable in flight.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	/**
	 * Moves the scroll one frame on; stops when the scroll has ended or was cut short.
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the time is up or after forceFinished, which
			// ends the chain of posts.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	/**
	 * The header (or footer), inflated from R.layout.pull_to_refresh_header.
	 */
	private static class LoadingLayout extends FrameLayout {
		private final TextView mText;
		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final float mImageRotation;
		private final String mPullText;
		private final String mReleaseText;
		private final String mRefreshingText;

		/**
		 * imageRotation is 0 for the header and 180 for the footer. releaseToRefresh turns the
		 * arrow half a turn from it, and reset turns it back.
		 */
		LoadingLayout(Context context, float imageRotation, String pullText, String releaseText, String refreshingText) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
			mText = (TextView) findViewById(R.id.pull_to_refresh_text);
			mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mImageRotation = imageRotation;
			mPullText = pullText;
			mReleaseText = releaseText;
			mRefreshingText = refreshingText;
			// Puts a new layout in the pull state.
			reset();
		}

		void reset() {
			mText.setText(mPullText);
			mImage.setRotation(mImageRotation);
			mImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}

		void releaseToRefresh() {
			mText.setText(mReleaseText);
			mImage.setRotation(mImageRotation + 180);
		}

		void refreshing() {
			mText.setText(mRefreshingText);
			// INVISIBLE keeps the arrow's space in the layout while the spinner shows.
			mImage.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
