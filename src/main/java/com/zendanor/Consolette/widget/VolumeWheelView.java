package com.zendanor.Consolette.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zendanor.Consolette.R;

/**
 * Displays and manages the state of a audio volume wheel view.
 */
public class VolumeWheelView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
	/**
	 * The draw thread checks for changes every 100 ms.
	 */
	private static final int DRAW_INTERVAL = 100;
	private static final int WHEEL_GAP_NUM = 4;

    // Listener of volume wheel change
    private OnVolumeWheelChangeListener mOnVolumeWheelChangeListener;

	private Paint mPaint;
	private SurfaceHolder mHolder;
	private Thread mThread;
	
	private int mYPos;
	private int mMaxXPos;
	private int mMinXPos;
	private int mBaseXPosition;
	private int mWheelInterval;
	private Bitmap mWheelgapBitmap;

	private int mProgressMax = 0;
	private int mProgress = 0;
	
	/**
	 * -1 marks a hidden marker. Only positive positions are drawn or cause a redraw.
	 */
	private int[] mPositions = new int[]{-1,-1,-1,-1};
	private int[] mCurrentPositions = new int[]{-1,-1,-1,-1};

	private int mMoveStartXPosition = 0;
	private int mMoveDistance = 0;
	private int mTotalMoveDistance = 0;
	private int mIncrement = 1;
	private boolean mIsDragging = false;

	/**
	 * Constructor
	 */
	public VolumeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Sets background resource
		setBackgroundResource(R.drawable.wheel);

		// Sets graphics objects.
		mPaint = new Paint();
		Bitmap src = BitmapFactory.decodeResource(getResources(),R.drawable.wheelgap);
		// Only the top 80% of the gap bitmap's height is kept.
		mWheelgapBitmap = Bitmap.createBitmap(src, 0,0, src.getWidth(),(int)(src.getHeight()*0.8), null, true);

		// Setup surface
        setZOrderOnTop(true);
        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);

		// Sets up dimensions
		mYPos = getResources().getDimensionPixelSize(R.dimen.volume_wheel_y_pos);
		WindowManager wm = (WindowManager) this
		    .getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// This matches the width set in onMeasure. Example: a 1080 px display gives width 540, max
		// 486, min 27, interval 135 and base 64.
		int width = (int)(display.getWidth() * 0.5); // half of display
		mMaxXPos = (int)(width*0.9);
		mMinXPos = (int)(width*0.05);
		mWheelInterval = width/4;
        mBaseXPosition = (int)(width*0.12);

        doCalc();
	}

	/**
	 * Custom view listener
	 */
	public interface OnVolumeWheelChangeListener {
        /**
         * Notification that the progress level has changed. 
         * @param volumeView The VolumeWheel that was moved.
         * @param progress New level.
         * @param fromUser Trigger for user interaction.
         */
        void onProgressChanged(VolumeWheelView volumeView, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         */
        void onStartTrackingTouch();
        /**
         * Notification that the user has finished a touch gesture.
         */
        void onStopTrackingTouch(VolumeWheelView volumeView);
    }    
    
	/**
	 * Registers a callback to be invoked when the progress level changes.
	 * @param listener Registered listener.
	 */
	public void setOnVolumeWheelChangeListener(OnVolumeWheelChangeListener listener) {
		mOnVolumeWheelChangeListener = listener;
	}
	
	/**
	 * Overrides onMeasure.
	 * Half display width, full height
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		WindowManager wm = (WindowManager) this
	    	.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int measuredWidth = (int)(display.getWidth() * 0.5); // half of display
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Calculates the position of the graphics.
	 */
	protected void doCalc() {
		int tmpPos;
		for (int lpc = 0; lpc < WHEEL_GAP_NUM; lpc++)
		{
			// A marker past the max wraps back by the remaining intervals, and one under the min
			// wraps forward. If the forward wrap still passes the max, it is hidden as -1.
			tmpPos = mBaseXPosition + (mWheelInterval*lpc) + mMoveDistance;
			if (tmpPos>mMaxXPos)
			{
				tmpPos = (mBaseXPosition-(mWheelInterval*(WHEEL_GAP_NUM-lpc))) + mMoveDistance;
			}
			if (tmpPos<mMinXPos)
			{
				tmpPos = (mBaseXPosition+(mWheelInterval*(WHEEL_GAP_NUM-lpc))) + mMoveDistance;
				if (tmpPos>mMaxXPos)
				{
					tmpPos = -1;
				}
			}
			mPositions[lpc] = tmpPos;
		}
		// The base only follows the drag while it is inside [min, max]. Otherwise it jumps to the
		// opposite edge.
		if(mBaseXPosition > mMaxXPos) {
			mBaseXPosition = mMinXPos; 
		} else if(mBaseXPosition < mMinXPos) {
			mBaseXPosition = mMaxXPos;
		} else {
			mBaseXPosition += mMoveDistance;
		}
	}
	
	/**
	 * Determines whether the new position of the volume wheel indicator has changed.
	 * @return true if it was changed; false, otherwise.
	 */
	protected boolean isDraw() {
		int position;
		boolean isdraw = false;
		for (int lpc = 0; lpc < WHEEL_GAP_NUM; lpc++)
		{
			position = mPositions[lpc];

			// All positions are recorded, but only a positive position that moved requests a
			// redraw.
			if (position > 0 && mCurrentPositions[lpc] != position)
			{
				isdraw = true;
			}
			// Saves the position
			mCurrentPositions[lpc] = position;
		}
		return isdraw;
	}

	/**
	 * Draws the volume wheel indicator.
	 * @param canvas the Canvas
	 */
	protected void doDraw(Canvas canvas) {

		// The surface is transparent and on top, so it is cleared before the markers are redrawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		for (int position : mPositions)
		{
			if (position>0)
			{
				canvas.drawBitmap(mWheelgapBitmap, position, mYPos, mPaint);
			}
		}
	}
	
	/**
	 * Called to process touch screen events.
	 * @param event the MotionEvent
	 * @return True if the event was handled, false otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsDragging = true;
			mMoveStartXPosition = (int) event.getX();
			// A listener must be registered before any touch reaches this view, because every
			// gesture calls it without a null check.
			mOnVolumeWheelChangeListener.onStartTrackingTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			mOnVolumeWheelChangeListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_UP:
			mIsDragging = false;
			mOnVolumeWheelChangeListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves that arrive after up or cancel are ignored.
			if (mIsDragging == false) {
				break;
			}

			// The distance is measured from the previous move event, not from the down event.
			mMoveDistance =(int) event.getX() - mMoveStartXPosition;
			mMoveStartXPosition =(int) event.getX();

			mTotalMoveDistance = mTotalMoveDistance + mMoveDistance;
			// Progress changes one increment each time the accumulated drag passes 100 px either
			// way. Example: moves of +60 then +50 give 110 and one step up. The accumulator then
			// resets, so the extra 10 px is dropped.
			if (mTotalMoveDistance > 100 || mTotalMoveDistance < -100)
			{
				int tmpVal;
				if (mTotalMoveDistance > 0) {
					tmpVal = mProgress + mIncrement;
			    } else {
					tmpVal = mProgress - mIncrement;
				}
				mTotalMoveDistance = 0;
				// The value is clamped, and the listener is still called when clamping leaves it
				// unchanged.
				setProgress(tmpVal);
				mOnVolumeWheelChangeListener.onProgressChanged(this, getProgress(), true);
			}
			doCalc();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * When an object implementing interface <code>Runnable</code> is used to create a thread, starting the thread
	 * causes the object's <code>run</code> method to be called in that separately executing thread.
	 */
	@Override
	public void run() {

		// surfaceDestroyed nulls mThread to end this loop, which can take up to one sleep
		// interval.
		while (mThread != null) {
			if (isDraw() == true)
			{
		   		Canvas canvas = mHolder.lockCanvas();
		   		if (canvas != null) {
		   			doDraw(canvas);
		   			mHolder.unlockCanvasAndPost(canvas);
		   		}
			}
			try {
				 Thread.sleep(DRAW_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is called immediately after any structural changes (format or size) have been made to the surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {		
	}

	/**
	 * This is called immediately after the surface is first created.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new Thread(this);
		mThread.start();
		doCalc();
	}
	
	/**
	 * This is called immediately before a surface is being destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread = null;
		for (int lpc = 0; lpc < WHEEL_GAP_NUM; lpc++)
		{
			// Resetting the saved positions makes the first check after the surface is recreated
			// redraw.
			mCurrentPositions[lpc] = -1;
		}
	}
	
	/**
	 * Sets the upper range of this progress bar
	 * 
	 * @param max The upper range of this progress bar
	 */
	public synchronized void setMax(int max) {
		mProgressMax = max;
	}

	/**
	 * Sets the current progress to the specified value.
	 * 
	 * @param progress the new progress, between 0 and getMax()
	 */
	public synchronized void setProgress(int progress) {
		// Progress is kept within [0, max]. A later setMax does not re-clamp the current progress.
		if(progress > mProgressMax) {
			progress = mProgressMax;
		} else if (progress < 0) {
			progress = 0;
		}
		mProgress = progress;
	}
	
	/**
	 * Sets the amount of progress changed per wheel step.
	 * 
	 * @param increment The amount to increment or decrement the progress by for each wheel step
	 */
	public synchronized void setKeyProgressIncrement(int increment) {
		mIncrement = increment;
	}
	
	/**
	 * Returns the current progress.
	 * 
	 * @return The current progress.
	 */
	public int getProgress() {
		return mProgress;
	}
	
	/**
	 * Return the upper limit of this progress bar's range.
	 * 
	 * @return the upper limit of the progress range
	 */
	public int getProgressMax() {
		return mProgressMax;
	}
	/**
	 * Returns true if this slider is in the process of being dragged.
	 * 
	 * @return true, if the slider is in the process of being dragged, otherwise, returns false.
	 */
	public boolean isDragging() {
		return mIsDragging;
	}
}
