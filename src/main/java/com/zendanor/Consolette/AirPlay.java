/*
 * Shows the AirPlay screen for a networked audio device: a navigation bar, a cover-art area, a
 * volume wheel with bar, a mute button and a sleep-timer readout. After the service binds, the
 * activity registers a callback, shows a spinner and starts I06 polling. It builds its views only
 * once both net status and input-source status have arrived. From then on, poll results refresh
 * volume, mute and title, and the activity closes itself when the input leaves AIRPLAY. Any user
 * volume change switches polling to I06_01, and a delayed runnable switches it back to I06 one
 * second after the last change.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.EnumSet;

public class AirPlay extends ActivityEx implements VolumeWheelView.OnVolumeWheelChangeListener, MuteButton.OnMuteClickListener, View.OnTouchListener {

    public static final String EXTRA_LEFT_BUTTON_BACK = "EXTRA_LEFT_BUTTON_BACK";

    public static final int SEND_VOLUME_INTERVAL = 200;

    /**
     * Navigation-bar controller that reads the activity's state each time the bar calls it, so
     * calling setView again refreshes the title and the timer icon.
     */
    public class AirPlayView implements NavigationBar.Controller {

        private AirPlay mApp;

        public AirPlayView(AirPlay thiz) {
            mApp = thiz;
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
            // Reads mInputSource, which is set by onGetSIStatus; the bar is first given this
            // controller only after that status has arrived.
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
            mSoundEffect.setSoundEffect();
            Intent i = new Intent(mApp, Alarm.class);
            mApp.startActivity(i);
        }

        @Override
        public void onLeftButtonClick() {
            mSoundEffect.setSoundEffect();
            finish();
        }

        @Override
        public int getLeftButtonTextId() {
            // With the back extra set, the left button shows back text and no image; otherwise
            // getLeftButtonImage supplies the home icon and no text id.
            return mIsLeftBtnBack ? R.string.I06_2_back : 0;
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
            // mIsActiveSleepTimer is set by showSleepTimer, so the icon switches to the active
            // form while remaining sleep time is above zero.
            return !mIsActiveSleepTimer ? IconState.getIconTimer(mApp.getApplicationContext())
                    : IconState.getIconTimerActive(mApp.getApplicationContext());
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
    };

    /**
     * NowLoading waits for the first status replies, and Complete means createViewComponent has
     * run and later replies update the views in place.
     */
    enum Status {
        NowLoading, Complete
    }

    private Status mStatus = Status.NowLoading;

    private AirPlayView mAirPlayView = new AirPlayView(this);

    private MuteButton mMuteBtn;
    protected SoundEffect mSoundEffect;
    protected VolumeWheelView mVolumeWheel;
    protected CommonProgressDialog mProgress;
    protected InputSource mInputSource;
    protected NetControl mNetControl;
    protected boolean mIsActiveSleepTimer;
    protected boolean mIsLeftBtnBack;

    private NavigationBar mTitlebar;
    private VolumeBar mVolumeBar;

    private int mInfoVisible = View.VISIBLE;
    private int mRemainTime = 0;

    protected Handler mHandler = new Handler();

    /**
     * Collects which awaited replies have arrived, plus Error once the service reports a failure;
     * it is never cleared, so after an error all later net and input-source replies are ignored.
     */
    private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
    /**
     * The replies that must both be in mCompleate before the views are built.
     */
    private EnumSet<WaitCommand> mSuccess =  EnumSet.of(WaitCommand.GetNetStatus, WaitCommand.GetSIStatus);

    /**
     * Delay in milliseconds before I06 polling is requested again after a volume or mute action.
     */
    private static int POLLING_REQ_DELAY = 1000;

    private Runnable mPollingReqDelay = new Runnable() {
        @Override
        public void run() {

            // Clearing the flag here lets net-status polls update the mute button again once the
            // quiet period after a mute or volume action has ended.
            mIsMuteStatusUpdating = false;

            mService.requestStartPolling(PollingType.I06);
        }
    };

    /**
     * Set to true by a mute click so that a poll reply carrying the old mute state does not undo
     * the button's immediate toggle before the device catches up.
     */
    private boolean mIsMuteStatusUpdating = false;

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

        @Override
        public void onSuccess() throws RemoteException {
            super.onSuccess();

            // Removing the pending runnable first keeps at most one queued, so repeated successes
            // push the restart 1000 ms past the latest one.
            mHandler.removeCallbacks(mPollingReqDelay);

            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }

        @Override
        public void onError() throws RemoteException {
            super.onError();

            mCompleate.add(WaitCommand.Error);

            // Posting moves the teardown to the handler's thread, since these callback methods
            // hand all UI work to mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    mService.requestStopPolling();
                    mService.unregisterCallback(mCallback);
                    mProgress.dismiss();
                    showConnectionError();
                }
            });
        }

        @Override
        public void onGetMVStatus(final Volume value) throws RemoteException {
            super.onGetMVStatus(value);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // State Check
                    if (mVolumeWheel != null) {
                        // Status Check
                        if(!mVolumeWheel.isDragging()) {
                            mVolumeWheel.setMax(value.getLimitValueNum());
                            mVolumeWheel.setProgress(value.getDispVolumeNum());
                            mVolumeBar.UpdateVolumeBar();
                        }
                    }
                }
            });

        }

        @Override
        public void onGetNetStatus(final NetControl value) throws RemoteException {
            super.onGetNetStatus(value);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCompleate.contains(WaitCommand.Error)) {
                        mNetControl = value;

                        // Loading and Complete follow the same pattern as onGetSIStatus; whichever
                        // of the two replies arrives second triggers createViewComponent.
                        if (mStatus == Status.NowLoading) {

                            mCompleate.add(WaitCommand.GetNetStatus);
                            if (mCompleate.containsAll(mSuccess)) {
                                mProgress.hide();
                                createViewComponent();
                            }
                        } else if (mStatus == Status.Complete) {
                            // Re-setting the controller refreshes the bar, for example the timer
                            // icon after mIsActiveSleepTimer has changed.
                            mTitlebar.setView(mAirPlayView);

                            updateConverArt();

                            if (!mIsMuteStatusUpdating) {
                                mMuteBtn.updateMuteState(mNetControl);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onGetSIStatus(final InputSource value) throws RemoteException {
            super.onGetSIStatus(value);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCompleate.contains(WaitCommand.Error)) {
                        mInputSource = value;

                        if (mStatus == Status.NowLoading) {

                            mCompleate.add(WaitCommand.GetSIStatus);
                            if (mCompleate.containsAll(mSuccess)) {
                                mProgress.hide();
                                createViewComponent();
                            }
                        } else if (mStatus == Status.Complete) {
                            InputSource.Type type = InputSource.Type.getObject(mInputSource.getFunction());
                            // Once loaded, a switch of the device to another input ends this
                            // screen with result code 257 for the caller.
                            if (type != InputSource.Type.AIRPLAY) {
                                setResult(257);
                                finish();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRemainSleepTime(final int remainTime) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRemainTime = remainTime;
                    // The remaining time is always stored, but it is drawn only while the info
                    // overlay is toggled on by onTouch.
                    if (mInfoVisible == View.VISIBLE) {
                        showSleepTimer();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress dialog and title bar are prepared here, but the service is not used until
        // onBindCompleted.
        setContentView(R.layout.airplay);

        mSoundEffect = new SoundEffect(this);

        mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
        mTitlebar.initialize();

        mProgress = new CommonProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getString(R.string.S01_loading));
    }

    @Override
    public void onBindCompleted() {
        super.onBindCompleted();

        // The spinner stays up until both awaited replies arrive or onError dismisses it.
        mProgress.doShow();
        mService.registerCallback(mCallback);
        // The same callback object is also registered as the restrict-command filter.
        mService.registerResitctCmdFilter(mCallback);

        if (isBindCompleted()) {
            mService.requestStartPolling(PollingType.I06);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Read here and consulted whenever the navigation bar queries the controller, which
            // first happens in createViewComponent.
            mIsLeftBtnBack = b.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
        }
    }

    /**
     * Called once per load when mCompleate first holds both net and input-source status; it wires
     * the views, fills the wheel from the service's last master-volume value and then sets
     * Complete, so later replies take the update branch.
     */
    protected void createViewComponent() {

        mTitlebar.setView(mAirPlayView);

        findViewById(R.id.coverart_image).setOnTouchListener(this);
        updateConverArt();

        // Media controller
        mVolumeWheel = (VolumeWheelView) findViewById(R.id.volumecontrol_wheel);
        mVolumeWheel.setOnVolumeWheelChangeListener(this);

        // VolumeBar is given both the wheel and this image, and UpdateVolumeBar is called after
        // each wheel change to redraw it.
        ImageViewEx volumeBar = (ImageViewEx) findViewById(R.id.playback_volume_bar_image);

        mVolumeBar = new VolumeBar(this,
                                   mVolumeWheel,
                                   volumeBar,
                                   VolumeBar.VolumeBarKind.VolumeBarKind_Player);

        Volume mv = mService.getLastMV();
        mVolumeWheel.setMax(mv.getLimitValueNum());
        mVolumeWheel.setProgress(mv.getDispVolumeNum());

        mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
        mMuteBtn.setListener(this);
        // mNetControl is already set here, since its arrival is one of the two conditions for
        // building the views.
        mMuteBtn.updateMuteState(mNetControl);

        showSleepTimer();

        mStatus = Status.Complete;
    }

    @Override
    public void doOnResume() {
        // Resuming clears any mute-update hold, because the delayed runnable that would clear it
        // was removed in doOnPause.
        mIsMuteStatusUpdating = false;
        if (isBindCompleted()) {
            mService.requestStartPolling(PollingType.I06);
        }
    }

    @Override
    public void doOnPause() {
        // The pending restart is dropped so that it cannot start polling again while the activity
        // is paused.
        mHandler.removeCallbacks(mPollingReqDelay);
        mService.requestStopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacks(mPollingReqDelay);

        if(isBindCompleted()) {
            mService.unregisterCallback(mCallback);
            mProgress.dismiss();
        }

        // Resetting to NowLoading sends any reply that still arrives to the loading branch instead
        // of touching views that are being torn down.
        mStatus = Status.NowLoading;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key handling to other handlers rather than consuming the event
        // here.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * With a null bitmap the default album skin image is shown; any exception while setting the
     * image is printed and otherwise ignored.
     */
    public void onGetConverArt(final Bitmap art) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ImageViewEx coverart = (ImageViewEx) findViewById(R.id.coverart_image);

                    if (art != null) {
                        Drawable drawable = new BitmapDrawable(art);
                        coverart.setImageDrawable(drawable);

                    } else {
                        coverart.setImageResourceSkin(R.drawable.icon_defaultalbum);
                    }
                    coverart.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows or hides the timer block depending on whether mRemainTime is positive. The value is
     * formatted as mRemainTime / 60 and mRemainTime % 60, so 125 becomes 2 and 5. The method also
     * keeps mIsActiveSleepTimer in step for the timer icon.
     */
    protected void showSleepTimer() {
        int visible;
        if(mRemainTime > 0) {
            visible = View.VISIBLE;
        } else {
            visible = View.INVISIBLE;
        }

        // Root
        findViewById(R.id.timer).setVisibility(visible);

        // Title
        TextViewEx tvTitle = (TextViewEx) findViewById(R.id.timer_kind);
        tvTitle.setText(R.string.I15_sleep_timer);
        tvTitle.setVisibility(visible);

        // Time
        TextViewEx tvMin = (TextViewEx) findViewById(R.id.timer_time);
        tvMin.setText(Html.fromHtml(getString(R.string.timer_time_format,
                                              mRemainTime / 60,
                                              mRemainTime % 60)));
        tvMin.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mIsActiveSleepTimer = true;
        } else {
            mIsActiveSleepTimer = false;
        }
    }

    /**
     * Hides the same three views as showSleepTimer but leaves mIsActiveSleepTimer unchanged, so
     * the bar icon still reflects a running timer.
     */
    protected void hideSleepTimer() {
        // Root
        findViewById(R.id.timer).setVisibility(View.INVISIBLE);

        // Title
        findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);

        // Time
        findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
    }

    public void updateConverArt() {
        // Always passes null, so the cover-art view shows the default album image.
        onGetConverArt(null);
    }

    @Override
    public void onProgressChanged(VolumeWheelView volumeWheel,
                                  int progress,
                                  boolean fromUser) {
        // Programmatic changes from onGetMVStatus or createViewComponent also fire this listener;
        // checking fromUser keeps them from being sent back to the device.
        if (fromUser) {
            mHandler.removeCallbacks(mPollingReqDelay);
            // Faster I06_01 polling is used while the volume is being changed, and the delayed
            // runnable later restores I06.
            mService.requestStartPolling(PollingType.I06_01);

            mService.setMasterVolume(String.valueOf(progress));

            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);

            mVolumeBar.UpdateVolumeBar();
        }
    }

    @Override
    public void onStartTrackingTouch() {
        mHandler.removeCallbacks(mPollingReqDelay);
        mService.requestStartPolling(PollingType.I06_01);
    }

    /**
     * Sends the final wheel position once more on release and schedules the return to I06 polling
     * 1000 ms later.
     */
    @Override
    public void onStopTrackingTouch(VolumeWheelView volumeWheel) {
        int progress = mVolumeWheel.getProgress();

        mService.setMasterVolume(String.valueOf(progress));

        mVolumeBar.UpdateVolumeBar();

        mHandler.removeCallbacks(mPollingReqDelay);

        mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
    }

    @Override
    public void onMuteClick(boolean isMuted) {
        // In demo mode showAlertNotWorkOnDemo shows an alert, and nothing is toggled or sent.
        if (!showAlertNotWorkOnDemo()) {

            mIsMuteStatusUpdating = true;

            // The button is flipped locally at once, and the MUTE command is sent afterwards.
            reverseMuteBtn();

            mService.setNetControl(NetControl.Type.MUTE);
        }
    }

    protected void reverseMuteBtn() {
        mMuteBtn.reverseMuteState(mNetControl);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each finger lift on the cover art toggles the sleep-timer overlay, and mInfoVisible
        // records the choice for onRemainSleepTime.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mInfoVisible == View.INVISIBLE) {
                showSleepTimer();
                mInfoVisible = View.VISIBLE;
            } else {
                hideSleepTimer();
                mInfoVisible = View.INVISIBLE;
            }
        }
        // Returning true consumes the whole gesture, so this view keeps receiving the events up to
        // ACTION_UP.
        return true;
    }
}
