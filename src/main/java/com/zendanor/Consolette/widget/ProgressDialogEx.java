/*
 * Shows a ProgressDialog after a delay posted to a Handler, and tracks the requested state in
 * mVisible under mLock. A hide or dismiss that arrives before the delayed show runs stops it from
 * showing. Key and touch handlers return false and skip the base Dialog handling.
 */
package com.zendanor.Consolette.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ProgressDialogEx extends ProgressDialog {

	public static final int WAIT_TIME = 0;

	protected Handler mHandler = new Handler();
	protected int mVisible = View.GONE;

	public ProgressDialogEx(Context context) {
		super(context);
	}

	public void doShow() {
		this.doShow(WAIT_TIME);
	}

	/**
	 * visibleTime is a delay in milliseconds, and even WAIT_TIME 0 defers show() to a later pass
	 * of the Handler.
	 */
	public void doShow(int visibleTime) {
		mVisible = View.VISIBLE;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				synchronized (mLock) {
					// Skips show() when hide or dismiss ran between posting and running.
					if (mVisible == View.VISIBLE) {

						show();
					}
				}
			}			
		}, visibleTime);
	}

	@Override
	public void hide() {
		synchronized (mLock){
			mVisible = View.INVISIBLE;
		}
		super.hide();
		// Setting INVISIBLE rather than GONE lets dismiss pass its guard and close the dialog.
		dismiss();
	}
	
	@Override
	public void dismiss() {
		synchronized (mLock){
			// A second dismiss returns here, so super.dismiss runs once for each doShow.
			if (mVisible == View.GONE) {
				return;
			}			
			mVisible = View.GONE;
		}
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		// Reports the requested state, so this is true right after doShow even before show() has
		// run.
		return (mVisible == View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	protected Object mLock = new Object();
}
