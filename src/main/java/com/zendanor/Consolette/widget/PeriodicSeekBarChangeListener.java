/*
 * Forwards seek bar events to an inner listener, and while the user drags the bar it batches
 * progress changes into periodic updates. onStartTrackingTouch records the current progress as a
 * baseline and starts a Timer. Each tick posts this Runnable to a Handler, and run() reports the
 * bar's progress to the inner listener if it moved since the last report. Outside tracking the
 * Timer is null, so onProgressChanged forwards at once. On stop the timer is cancelled and run()
 * is called once more, before the stop event is passed on.
 */
package com.zendanor.Consolette.widget;

import android.os.Handler;

import com.zendanor.Consolette.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

// トラッキング中は、進捗変更イベントを一定時間の間隔でまとめて通知するリスナ
// (トラッキング外の進捗変更は即時に通知する)

public class PeriodicSeekBarChangeListener implements StylishSeekBar.OnSeekBarChangeListener, Runnable {

	/**
	 * Non-null only between start and stop of tracking, and onProgressChanged checks it to choose
	 * between forwarding at once and leaving the change for run().
	 */
	private Timer mTimer;
	/**
	 * Bound to the looper of the thread that builds the listener, so the Timer's ticks run this
	 * object's run() on that thread rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler();
	private long mNotifyInterval;
	private StylishSeekBar.OnSeekBarChangeListener mInternalListener;
	
	private StylishSeekBar mCacheSeekBar;
	private boolean mCacheFromUser;
	
	/**
	 * Baseline for the change test in run(), set at touch start and after every run.
	 */
	private int mLastNotifiedProgress;
	
	public PeriodicSeekBarChangeListener( long interval, StylishSeekBar.OnSeekBarChangeListener onSliderChangeListener )
	{
		mNotifyInterval = interval;
		mInternalListener = onSliderChangeListener;
		
		mCacheSeekBar = null;
		mCacheFromUser = false;
	}

	@Override
	public void onProgressChanged(StylishSeekBar seekBar, int progress, boolean fromUser) {
		
		// タイマが起動されていなければ即時に処理を反映させる
		
		mCacheSeekBar = seekBar;
		// Caching the bar lets the next tick pick it up, and run() does nothing until a change has
		// been cached.
		mCacheFromUser = fromUser;

		if( mTimer == null ) {
			
			if (mInternalListener != null) {
				LogUtil.v("do OneTouch#onProgressChanged " + progress);
				mInternalListener.onProgressChanged(mCacheSeekBar, progress, mCacheFromUser);
			}
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(StylishSeekBar seekBar) {
		
		LogUtil.v("do onStartTrackingTouch");
		if (mInternalListener != null)
		{
			mInternalListener.onStartTrackingTouch(seekBar);
			mLastNotifiedProgress = seekBar.getProgress();
			startNotificationTimer();
		}
		
	}

	@Override
	public void onStopTrackingTouch(StylishSeekBar seekBar) {
		
		LogUtil.v("do onStopTrackingTouch");
		if (mInternalListener != null)
		{
			stopNotificationTimer();
			// Flushes the last cached progress before the stop event, so the inner listener sees
			// the final value first.
			run();
			mInternalListener.onStopTrackingTouch( seekBar );
		}
		
	}

	private void startNotificationTimer()
	{
		if (mTimer == null) {
			
			mTimer = new Timer();
			// A delay of 0 makes the first tick fire at once, and later ticks repeat every
			// mNotifyInterval milliseconds.
			mTimer.schedule( new TimerTask(){
				
				@Override
				public void run() {
					mHandler.post(PeriodicSeekBarChangeListener.this);
				}}, 0, mNotifyInterval);
			
		}
	}
	private void stopNotificationTimer()
	{
		if (mTimer != null) {
			
			mTimer.cancel();
			mTimer = null;
			
		}
	}
	
	@Override
	public void run() {
		
		synchronized (mHandler)
		{
			if( mCacheSeekBar != null )
			{
				int progress = mCacheSeekBar.getProgress();
				int change = progress - mLastNotifiedProgress;
				// Reports only moves of 1 to ten key increments. With an increment of 1 and a
				// baseline of 50, progress 58 is reported but 70 is not, and the baseline still
				// becomes 70 either way.
				if(( Math.abs(change) <= mCacheSeekBar.getKeyProgressIncrement() * 10 ) && ( Math.abs(change) > 0 ))
				{
					if (mInternalListener != null) {
						LogUtil.v("do Tracking#onProgressChanged " + progress);
						mInternalListener.onProgressChanged(mCacheSeekBar, progress, mCacheFromUser);
					}
				}
				mLastNotifiedProgress = progress;
			}
			
			// Clearing the cache makes later ticks do nothing until onProgressChanged caches the
			// bar again.
			mCacheSeekBar = null;
			mCacheFromUser = false;
		}
	}

}
