/*
 * USB playback screen that finishes itself when the device's input function is not USB. Polling
 * stays on I18 while idle and changes during volume-wheel use: touch start requests I18_01, each
 * user change requests I17_01, and mPollingReqDelay returns to I18 one second after the last
 * change or release. UsbView is the navigation bar controller, showing the source name, a back or
 * home button and a sleep-timer button.
 */
package com.zendanor.Consolette;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

public class Usb extends DockUsbPlayback {

	private UsbView mUsbView;
	private static int POLLING_REQ_DELAY = 1000;

	public Usb() {

		mUsbView = new UsbView(this);
	}

	@Override
	protected NavigationBar.Controller getController() {

		return mUsbView;
	}

	@Override
	protected InputSource.Type getInputSource() {

		return InputSource.Type.USB;
	}

	@Override
	protected void doOnCreate() {

		setContentView(R.layout.usb);
	}

	/**
	 * Clears the mute-update flag before handing polling back to I18.
	 */
	private Runnable mPollingReqDelay = new Runnable() {
		@Override
		public void run() {
			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.I18);
		}
	};

	@Override
	public void onBindCompleted() {
		super.onBindCompleted();

		if (isBindCompleted()) {
			doPollingDelay();
		}
	}

	/**
	 * Reschedules the return to I18 polling once the service is bound.
	 */
	public void doOnResume() {
		if (isBindCompleted()) {
			doPollingDelay();
		}
	}

	/**
	 * Cancels a pending I18 request so none is sent after the screen pauses.
	 */
	public void doOnPause() {
	       mHandler.removeCallbacks(mPollingReqDelay);
		super.doOnPause();
	}


	@Override
	public void onProgressChanged(VolumeWheelView volumeWheel, int progress, boolean fromUser) {
		// Each user step cancels the pending request and posts a new one, so I18 resumes one
		// second after the last change; steps at 0, 400 and 900 ms move it to 1900 ms.
		if (fromUser) {
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.I17_01);
			super.onProgressChanged(volumeWheel, progress, fromUser);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
	}

	@Override
	public void onStartTrackingTouch()
	{
		super.onStartTrackingTouch();
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.I18_01);
	}

	@Override
	public void onStopTrackingTouch(VolumeWheelView volumeWheel)
	{
		super.onStopTrackingTouch(volumeWheel);
		doPollingDelay();
	}

	@Override
	protected void doPollingDelay() {
	        // At most one request stays queued, since any pending one is cancelled before posting.
	        mHandler.removeCallbacks(mPollingReqDelay);
        	mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}

	@Override
	protected void doGetInputSource() {
		InputSource.Type type = InputSource.Type.getObject(mInputSource.getFunction());

		if (type != InputSource.Type.USB) {
			// Result code 257 tells the caller the active source has moved away from USB.
			setResult(257);
			finish();
		}
	}

	public class UsbView implements NavigationBar.Controller {

		private Usb mApp;

		public UsbView(Usb app) {

			mApp = app;
		}

		@Override
		public void initialize() {

		}

		@Override
		public int getTitleTextId() {

			return 0;
		}

		@Override
		public CharSequence getTitleText() {

			return mInputSource.getName();
		}

		@Override
		public int getLeftButtonTextId() {

			// Back text shows when mIsLeftBtnBack is set; otherwise getLeftButtonImage supplies
			// the home icon.
			return mIsLeftBtnBack ? R.string.I18_back : 0;
		}

		@Override
		public int getRightButtonTextId() {

			return 0;
		}

		@Override
		public int getLeftButtonVisibility() {

			return View.VISIBLE;
		}

		@Override
		public int getRightButtonVisibility() {

			return View.VISIBLE;
		}

		@Override
		public Drawable getLeftButtonImage() {

			return mIsLeftBtnBack ? null : IconState.getIconHome(mApp.getApplicationContext());
		}

		@Override
		public Drawable getRightButtonImage() {

			return !mIsActiveSleepTimer ? IconState.getIconTimer(mApp.getApplicationContext()) : IconState.getIconTimerActive(mApp.getApplicationContext());
		}

		@Override
		public void storeAppData() {

		}

		@Override
		public void onLeftButtonClick() {

			mSoundEffect.setSoundEffect();
			finish();
		}

		@Override
		public void onRightButtonClick() {
			mSoundEffect.setSoundEffect();

			Intent intent = new Intent(mApp, Alarm.class);

			mApp.startActivity(intent);
		}

		@Override
		public Integer getLeftTextColor() {
			return null;
		}

		@Override
		public Integer getLeftTextColorId() {
			return null;
		}

		@Override
		public Integer getRightTextColor() {
			return null;
		}

		@Override
		public Integer getRightTextColorId() {
			return null;
		}

	}
}
