/*
 * Playback screen for the iDevice input, built on DockUsbPlayback, that switches the polling type
 * around use of the volume wheel. While the user touches or turns the wheel, I17_01 polling is
 * requested and any pending switch back is cancelled. One second after the last interaction,
 * mPollingReqDelay clears isMuteStatusUpdating and requests I17 polling. Bind, resume and the end
 * of a drag restart that one-second delay, and pause cancels it; DockView feeds the navigation
 * bar, and doGetInputSource closes the screen once the input is no longer iDevice.
 */
package com.zendanor.Consolette;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.widget.ImageButtonEx;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

/**
 * This class is iDevice function playback.
 *
 */
public class Dock extends DockUsbPlayback {

    /** Polling request interval. */
    private static int POLLING_REQ_DELAY = 1000;

    /**
     * Controller handed to the navigation bar through getController.
     */
    private DockView mDockView = new DockView(this);

    @Override
    protected NavigationBar.Controller getController() {
        return mDockView;
    }

    @Override
    protected InputSource.Type getInputSource() {
        return InputSource.Type.IDEVICE;
    }

	@Override
	protected void doOnCreate() {
	    setContentView(R.layout.dock);
	}

    @Override
	public void onBindCompleted() {
	    super.onBindCompleted();
	    // Polling is scheduled only once the service is bound, because the delayed runnable uses
	    // mService.
	    if (isBindCompleted()) {
	       doPollingDelay();
	    }
	}

    @Override
    public void doOnResume() {
        // Resume restarts the delayed polling request without calling the superclass doOnResume.
        if (isBindCompleted()) {
            doPollingDelay();
        }
    }

    @Override
    public void doOnPause() {
        // Cancelled before the superclass pause so that no polling request fires after the screen
        // is paused.
        mHandler.removeCallbacks(mPollingReqDelay);
        super.doOnPause();
    }

    @Override
    public void onProgressChanged(VolumeWheelView volumeWheel,
            int progress, boolean fromUser) {
        // Changes that do not come from the user are ignored, and the superclass is not called for
        // them either.
        if(fromUser) {
	        mHandler.removeCallbacks(mPollingReqDelay);
	        mService.requestStartPolling(PollingType.I17_01);
	        super.onProgressChanged(volumeWheel, progress, fromUser);
	        mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	    }
    }

    @Override
    public void onStartTrackingTouch() {
        super.onStartTrackingTouch();
        mHandler.removeCallbacks(mPollingReqDelay);
        mService.requestStartPolling(PollingType.I17_01);
    }

    @Override
    public void onStopTrackingTouch(VolumeWheelView volumeWheel) {
        super.onStopTrackingTouch(volumeWheel);
        doPollingDelay();
    }

    @Override
    protected void createViewComponent() {
        super.createViewComponent();
        // hide shuffle button
        ImageButtonEx btn = (ImageButtonEx)findViewById(R.id.shuffle);
        btn.setVisibility(View.INVISIBLE);
    }

    /**
     * Restart the delayed polling request.
     */
    @Override
    protected void doPollingDelay() {
        // Removing first keeps at most one request pending, so repeated calls push the switch back
        // to one second after the latest call.
        mHandler.removeCallbacks(mPollingReqDelay);
        mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
    }

     /**
      * Finish this screen if the input source is no longer iDevice.
      */
    @Override
    protected void doGetInputSource() {
    	// 257 is set as the result code when another input source has become active.
    	InputSource.Type type = InputSource.Type.getObject(mInputSource.getFunction());
        if (type!=InputSource.Type.IDEVICE) {
            setResult(257);
            this.finish();
        }
    }

    /**
     * Polling request interval.
     */
    private Runnable mPollingReqDelay = new Runnable() {

        @Override
        public void run() {
        	// Clears the mute-update flag before normal polling resumes.
        	isMuteStatusUpdating = false;
        	mService.requestStartPolling(PollingType.I17);
        }
    };

    public class DockView implements NavigationBar.Controller{

        private Dock mApp;

        public DockView(Dock thiz){
            mApp = thiz;
        }

        @Override
        public void initialize(){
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
        public int getLeftButtonVisibility() {
            return View.VISIBLE;
        }

        @Override
        public int getRightButtonVisibility() {
            return View.VISIBLE;
        }

        @Override
        public void onRightButtonClick() {
            // The right button plays the click effect and opens Alarm; its icon shows the active
            // timer variant while mIsActiveSleepTimer is set.
            mSoundEffect.setSoundEffect();
            Intent i = new Intent(mApp, Alarm.class);
            mApp.startActivity(i);
        }

        @Override
        public void onLeftButtonClick() {
            mSoundEffect.setSoundEffect();
            // The left button closes this screen.
            Dock.this.finish();
        }

        @Override
        public int getLeftButtonTextId() {
            // mIsLeftBtnBack chooses between Back text with no image and the home icon with no
            // text.
            return mIsLeftBtnBack ? R.string.I17_back : 0;
        }

        @Override
        public int getRightButtonTextId() {
            return 0;
        }

        @Override
        public void storeAppData() {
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
