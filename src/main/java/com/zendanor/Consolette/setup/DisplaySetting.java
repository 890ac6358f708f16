/*
 * Lets the user set display brightness in four steps with a seek bar. initialize shows progress
 * and asks the service for the current setting. onGetDispSetting maps the reply to a step and
 * places the thumb. When the user releases the thumb, its position is sorted into one of four
 * equal bands, snapped to that band's step, and sent to the service. The bar's maximum is reset to
 * its pixel width each time, so progress is measured in pixels.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Display;
import com.zendanor.Consolette.widget.SeekBarEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

public class DisplaySetting extends Setting.SetttingViewBase implements SeekBar.OnSeekBarChangeListener {
	private static final int TITLEBAR_TITLE = R.string.S17_display_brightness;

	private SeekBarEx mSeekBar;

	public DisplaySetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();
		// Register Callback Interface
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mSeekBar = (SeekBarEx) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The reply arrives in onGetDispSetting, which also hides the progress shown above.
		mService.getDispSetting();
		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void storeAppData() {

	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	// Thumb control of Seek Bar
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		LogUtil.IN();
		// The maximum is set to the bar's current width, so progress counts pixels along the bar.
		int proMax = mSeekBar.getWidth();
		mSeekBar.setMax(proMax);
		double proVlaue = mSeekBar.getProgress();
		Display.Type disp = Display.Type.OFF;

		// control of Seek Bar according as the value of getProgress()
		if (proVlaue >= 0 && proVlaue < proMax * 0.25) {
			disp = Display.Type.OFF;
		} else if (proVlaue >= proMax * 0.25 && proVlaue < proMax * 0.5) {
			disp = Display.Type.DAR;
		} else if (proVlaue >= proMax * 0.5 && proVlaue < proMax * 0.75) {
			disp = Display.Type.DIM;
		} else if (proVlaue >= proMax * 0.75 && proVlaue <= proMax) {
			disp = Display.Type.BRI;
		}

		// Snaps the thumb to getInt() thirds of the width: with a width of 300 and getInt() of 2,
		// progress becomes 200.
		setiPS(disp.getInt(), (int) (disp.getInt() * proMax / 3.0));
		mService.setDisplaySetting(disp);
		LogUtil.d(" proVlaue is: " + proVlaue);
		LogUtil.d(" step is: " + disp);
		LogUtil.d(" seek.getProgress() is: " + mSeekBar.getProgress());
		LogUtil.OUT();
	}

	private void setiPS(int value, int progress) {
		mSeekBar.setProgress(progress);

	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Progress is hidden one second after a success reply, not immediately.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();
				}
			}, 1000);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();
					// Unregisters the callback and dismisses progress before the activity shows
					// the connection error.
					release();
					mActivity.showConnectionError();
				}
			});

		}

		@Override
		public void onGetDispSetting(final String value) throws RemoteException {
			super.onGetDispSetting(value);
			// The reply string is mapped to a step on the callback thread; only the view work is
			// posted to the handler.
			final Display.Type disp = Display.Type.getObject(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();

					// The width is read when the reply arrives, and the maximum is reset to it
					// before the thumb is placed.
					int proMax = mSeekBar.getWidth();
					mSeekBar.setMax(proMax);

					setiPS(disp.getInt(), (int) (disp.getInt() * proMax / 3.0));
				}
			});

		}

	};
}
