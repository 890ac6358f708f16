/*
 * Shows and drives playback on a networked media renderer. The activity registers DLNA playback
 * and network callbacks with the bound service. Status bundles and network status from those
 * callbacks may arrive off the UI thread, so each is stored in one RemoteCallbackRunnable that
 * merges pending work and applies it on the UI thread through mHandler. Button clicks, seek-bar
 * drags and volume-wheel turns become DLNA playback commands built by DMDeviceCommandBuilder.
 * Delay runnables keep the controls disabled until a reply arrives or a timeout runs. Position and
 * volume notifications are switched off while the user drags, so incoming values do not move the
 * control under the finger, and come back after a delay. Callbacks are registered when binding
 * completes or on resume and released on pause, and mCallbacksRegistered keeps repeated calls from
 * registering twice.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Consolette.medialibrary.Utility;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.AsyncThumbnailLoader;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.ImageButtonEx;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.ConsoletteLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//CHECKSTYLE:OFF
public class MediaLibraryPlayback extends ActivityEx
		implements SkinOperation.OnSkinChangedListener {
    private static final boolean ENABLE_HARDKEYS = false;

    /**
     * Intent extra key; initNavigationBar shows the left button as Back only when this extra is
     * present and true, and as Home otherwise.
     */
    public static final String EXTRA_LEFT_BUTTON_BACK = "left_button_back";
    /**
     * Delay in milliseconds with two uses: mLazyVolumeApply runs this long after the latest wheel
     * event, and position notifications are turned back on this long after a seek drag is
     * released.
     */
    private static final long VOLUME_SLIDER_UPDATE_DELAY = 1000L;
    /**
     * Sentinel volume string that mLazyVolumeApply will not apply to the wheel.
     */
    private static final String VOLUME_DIRTY = "-1";
    /**
     * Skin resource names resolved through SkinOperation. updateRepeatButtonSkin picks one of the
     * repeat names from mRepeatMode, updatePlayPauseButtonSkin picks playing or paused, and
     * updateShuffleButtonSkin picks from mShuffleEnabled.
     */
    private static final String SKIN_REPEAT_OFF = "btn_loop";
    private static final String SKIN_REPEAT_ONE = "btn_loop_oneactive";
    private static final String SKIN_REPEAT_ALL = "btn_loopactive";
    private static final String SKIN_PLAYING = "btn_playpauseactive";
    private static final String SKIN_PAUSED = "btn_playpause";
    private static final String SKIN_SHUFFLE_ENABLED = "btn_shuffleactive";
    private static final String SKIN_SHUFFLE_DISABLED = "btn_shuffle";
    /**
     * Scale between volume (0 to 100) and wheel progress. setVolumeWheelMax(100) gives a wheel
     * maximum of 1000, volume 37 is set as progress 370, and getVolumeValue turns progress 374
     * back into 37.
     */
    private static final int VOLUME_VALUE_AMPL = 10;
    /**
     * Marks that no position or duration is cached. The other methods compare against the literal
     * -1, so this value and that literal must stay the same.
     */
    private static final int PLAY_TIME_INVALID = -1;
    
    /**
     * Seek-bar progress above which Previous restarts the current track instead of going to the
     * previous one. Progress 4 restarts the track; progress 3 goes back a track.
     */
    private static final int SKIP_PREVIOUS_THRESHOLD = 3;

    /**
     * Milliseconds between a successful network callback and the M09 polling restart done by
     * mPollingReqDelay.
     */
    private static int POLLING_REQ_DELAY = 1000;

    /**
     * Shared command builder. Every use calls reset() first so fields from an earlier command are
     * not carried over. Volume commands build their own instance on the executor thread instead.
     */
    private DMDeviceCommandBuilder mCommandBuilder = new DMDeviceCommandBuilder();

    //handler
    private Handler mHandler;

    // dummy handler for content information view
    private View.OnClickListener mDummyOnClick = new View.OnClickListener() {
        // Does nothing. Setting it makes the info and timer groups clickable, so a tap on them
        // ends there.
        public void onClick(View v) {
        }
    };
    
    /**
     * Full set of notification keys registered by initDLNANotificationEvents.
     * updateDLNANotificationEvents later removes or re-adds only "volume", "play_position" and
     * "play_duration".
     */
    private static final String[] PLAYBACK_EVENTS = {
        "play_state",
        "command_result",
        "have_control",
        "play_content",
        "actions",
        "play_position",
        "play_duration",
        "repeat",
        "shuffled",
        "volume"
    };
    
    /**
     * Keys currently registered with the service. It is kept so that unregistering passes exactly
     * the keys that were registered, even after polling toggles have changed them.
     */
    private HashSet<String> mCurrentPlaybackEvents = new HashSet<String>();
    /**
     * While false, incoming "volume" values are ignored and the "volume" key is removed from the
     * registered events. It is cleared by any user wheel event and set again by mLazyVolumeApply.
     */
    private boolean mEnableVolumePolling = true;
    /**
     * While false, incoming "play_position" values are ignored. It is cleared when the playback
     * seek bar is touched and set again VOLUME_SLIDER_UPDATE_DELAY after release.
     */
    private boolean mEnablePositionPolling = true;
    
    /**
     * Receives DLNA status from the service and hands status bundles to mRemoteCallback, which
     * moves the work to the UI thread. onServerLost does nothing.
     */
    private IServiceDLNACallback2 mCallback = new IServiceDLNACallback2.Stub() {
		@Override
		public void onServerLost(String udn) throws RemoteException {
		}

		@Override
		public void onPlaybackStatusObtained(Bundle status)
				throws RemoteException {
			mRemoteCallback.onPlaybackStatusObtained(status);
		}

		@Override
		public void onPlaybackStatusChange(Bundle changeset)
				throws RemoteException {
			mRemoteCallback.onPlaybackStatusChange(changeset);
		}
	};
			
    private ViewGroup mContentInfoViewGroup;
    private ViewGroup mTimerViewGroup;
    private TextResizeView  mAlbumTitleView;
    private TextResizeView  mArtistNameView;
    private TextResizeView  mContentTitleView;
    private TextView mTrackView;
    private ImageView mArtworkView;
    private VolumeBar mVolumeBar;
    private MuteButton mMuteButton;
    private SkinOperation mSkinOp;
    private VolumeWheelView mVolumeWheel;
    /**
     * Set once setVolumeWheelMax has scaled the wheel. SetUpnpVolume sends nothing before then.
     */
    private boolean mIsMaxVolumeSet;
    /**
     * True from a user wheel event until mLazyVolumeApply runs. During that time updateVolume
     * records incoming values in mLastVolume without moving the wheel.
     */
    private boolean mPendingVolumeApply;
    /**
     * Last volume as a 0 to 100 string, whether received or sent. SetUpnpVolume compares against
     * it to avoid resending an unchanged value.
     */
    private String mLastVolume;
    private NavigationBar mNavBar;
    private NavigationBarController mNavBarController;
    private TextView mTimerKindView;
    private TextView mTimerTimeView;
    /**
     * Last remaining sleep time received. It is kept so that the no-argument updateTimerView can
     * decide visibility again when the artwork toggle changes.
     */
    private int mLastRemainTime;

    /**
     * Guards registerCallbacks and unregisterCallbacks so that bind, resume and error paths can
     * call them repeatedly without registering or unregistering twice.
     */
    private boolean mCallbacksRegistered;
    /**
     * Created once in initVolumeControl and reused on later binds. onDestroy shuts down its
     * executor.
     */
    private MyOnSliderChangeListener mSliderListener;
    
    // Alert
    private CommonProgressDialog mProgress;

    /**
     * Runs POLLING_REQ_DELAY after a network success. It clears the mute-updating flag so that
     * network status can update the mute button again, then restarts M09 polling. doOnPause
     * removes it so that polling is not restarted after the callbacks are released.
     */
    private Runnable mPollingReqDelay = new Runnable() {
    	public void run() {
        	// Start Polling
    		mIsMuteStatusUpdating = false;
    		mService.requestStartPolling(PollingType.M09);
    	}
    };
    
    /**
     * Network callback. Success schedules the polling restart, error releases the callbacks and
     * shows the connection error on the UI thread, and status values are passed to
     * mRemoteCallback.
     */
    private IServiceNetworkCallback mNwCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onSuccess() throws RemoteException {
        	super.onSuccess();
        	mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }
        
        @Override
        public void onError() throws RemoteException {
            // Unregistering happens on the calling thread; only the error display is posted to the
            // UI thread.
            unregisterCallbacks(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showConnectionError();
                }
            });
        }
        
		@Override
		public void onGetSIStatus(InputSource value) throws RemoteException {
			// Only the function name is passed on; the InputSource object is not kept.
			mRemoteCallback.onGetSIStatus(value.getFunction());
		}

		@Override
		public void onGetNetStatus(NetControl value) throws RemoteException {
			mRemoteCallback.onGetNetStatus(value);
		}

		@Override
		public void onRemainSleepTime(int remainTime) throws RemoteException {
			mRemoteCallback.onRemainSleepTime(remainTime);
		}
	};
    
    private ImageButtonEx mRepeatButton;
    private ImageButtonEx mShuffleButton;
    private ImageButtonEx mPreviousButton;
    private ImageButtonEx mNextButton;
    private ImageButtonEx mPlayPauseButton;
    private SeekBar mPlaybackSeekBar;
    private TextView mPlayTimeElapsed;
    private TextView mPlayTimeRemained;
    private ViewGroup mPlaybackControl;
    private RemoteCallbackRunnable mRemoteCallback = new RemoteCallbackRunnable();
    private View.OnClickListener mOnPlaybackControlButtonClick = new PlaybackControlButtonClickListener();
    private PlaybackSeekBarChangeListener mOnPlaybackSeekBarChange = new PlaybackSeekBarChangeListener();
    // 176: repeat off, 177: repeat one, 178: repeat all
    private int mRepeatMode = 176;
    private boolean mShuffleEnabled = false;
    /**
     * Action codes from the last "actions" status. Until the first one arrives the array is empty,
     * so every isActionAvailable check returns false.
     */
    private int[] mAvailableActions = new int[0];
    /**
     * Play-state code set from network status in onFlaggedGetNetStatus. 130 is the value stored
     * for "Play" and selects the playing skin.
     */
    private int mLastPlaybackState = 143;
    /**
     * Taken from "have_control". When true, the track counter is shown, and a changeset with
     * play_state 128 closes the activity.
     */
    private boolean mControllingPlayback = false;
    /**
     * Position and duration received but not yet shown on the seek bar, for example because the
     * user is dragging it. They are applied when tracking stops or with the next position update.
     */
    private int mCachedPlayPosition = PLAY_TIME_INVALID;
    private int mCachedPlayDuration = PLAY_TIME_INVALID;
    
    /**
     * Set on a play/pause, next or previous click and cleared by waitPlayPauseSync, which runs 3 s
     * after play/pause or 5 s after a skip. While set, the play/pause button and the seek bar stay
     * disabled.
     */
    private boolean waitPlayPauseDelay = false;
    /**
     * Set for 5 s after a next or previous click; while set, further skips are ignored.
     */
    private boolean waitNextPrevDelay = false;
    
    /**
     * Posted 10 s after each command. onFlaggedPlaybackStatusChange removes it, so it only runs
     * when no changeset arrives in time, and it then turns the controls back on.
     */
    private Runnable mPlaybackCommandTimeout = new Runnable() {
		@Override
		public void run() {
			LogUtil.w("Command timeout");
			setPlaybackControlsEnabled(true);
		}
    };
    
    private AsyncThumbnailLoader.PersistOnLoadListener mArtworkLoadListener;
    
    /**
     * URI of the artwork most recently requested, or null while the default image shows. A
     * finished load is displayed only if its URI still matches, so an earlier slow load cannot
     * replace newer artwork.
     */
    private String mArtworkUri;
    /**
     * True while the default album image is shown, so that onSkinChangedArtwork reloads it from
     * the new skin.
     */
    private boolean mArtworkIsDefault;
    private View.OnClickListener mOnArtworkClick = new OnArtworkClickListener();
    /**
     * Toggled by tapping the artwork. While true, the text info group and the sleep-timer group
     * are hidden.
     */
    private boolean mShowLargeArtwork;

    /**
     * Runs VOLUME_SLIDER_UPDATE_DELAY after the latest wheel event, because each event reposts it.
     * Volume notifications are turned back on only if the wheel is not being dragged, so a finger
     * held on the wheel keeps them off. The wheel is then set to mLastVolume.
     */
    private Runnable mLazyVolumeApply = new Runnable() {
        public void run() {
            mPendingVolumeApply = false;
            if (!mVolumeWheel.isDragging()) {
                mEnableVolumePolling = true;
                updateDLNANotificationEvents();
            }
            if (!TextUtils.isEmpty(mLastVolume) && !VOLUME_DIRTY.equals(mLastVolume)) {
                setVolumeWheelValue(mLastVolume, false);                
            }
        }
    };

    /**
     * Set when the user taps mute and the button is flipped locally. While it is set, network
     * status does not overwrite the mute button. mPollingReqDelay and doOnResume clear it.
     */
    private boolean mIsMuteStatusUpdating;
    private MuteButton.OnMuteClickListener mOnMuteClickListener = new MuteButton.OnMuteClickListener() {
        public void onMuteClick(boolean isMuted) {
            // When showAlertNotWorkOnDemo returns true, nothing is sent. Otherwise the button is
            // flipped before the MUTE command goes out, so the UI changes at once.
            if (!showAlertNotWorkOnDemo()) {
                mIsMuteStatusUpdating = true;
                reverseMuteBtn();
                mService.setNetControl(NetControl.Type.MUTE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medialibrary_playback);
        mHandler = new Handler();
        mSkinOp = new SkinOperation(this);
        mNavBarController = new NavigationBarController();

    	mProgress = new CommonProgressDialog(this);
    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        // mNavBarController must already exist for initNavigationBar, and mSkinOp for the default
        // artwork in initContentInformationView. Setup that needs the service waits for
        // onBindCompleted.
        initTimerView();
        initNavigationBar();
        initPlaybackControls();
        initContentInformationView();
    }

    @Override
    protected void onDestroy() {
        quitContentInformationView();
        // Releases the shared thumbnail loader and stops the volume executor from accepting new
        // tasks; tasks already submitted still run.
        AsyncThumbnailLoader.destroy();
        if (mSliderListener != null) {
            mSliderListener.mExecutor.shutdown();
        }
        mProgress.dismiss();
        super.onDestroy();
    }

    public void onSkinChanged() {
        // Reapplies the skins for repeat, play/pause and shuffle, and the default artwork if it is
        // showing.
        upadtePlaybackControlsSkin();
        onSkinChangedArtwork();
    }
    
    @Override
    public void onBindCompleted() {
    	super.onBindCompleted();
        // Both calls need the bound service. doOnResume repeats them only after binding has
        // completed, so the first resume before binding leaves the work to this method.
        registerCallbacks(false);
        initVolumeControl();
    }
    
    @Override
    public void doOnResume() {
    	// Lets network status update the mute button again after a pause, even if a local mute
    	// change was still waiting.
    	mIsMuteStatusUpdating = false;
    	if (isBindCompleted()) {
            registerCallbacks(false);
            initVolumeControl();
    	}
    }
    
    @Override
    public void doOnPause() {
        // Removes any pending polling restart before polling is stopped, so polling does not
        // restart after the pause.
        mHandler.removeCallbacks(mPollingReqDelay);
        unregisterCallbacks(true);
    }

    /**
     * The DLNA callback is registered before the notification events and the status request, so
     * the first status has a receiver. Then come the network callback, the command filter,
     * polling, and a loading dialog outside demo mode. Only a processed changeset hides that
     * dialog.
     */
    private void registerCallbacks(boolean isPause){
        if (!mCallbacksRegistered) {
            mCallbacksRegistered = true;
            mService.registerCallback(mCallback);
            initDLNANotificationEvents(isPause);
            mService.requestDLNAPlaybackStatus();
            mService.registerCallback(mNwCallback);
            mService.registerResitctCmdFilter(mNwCallback);
            mService.requestStartPolling(PollingType.M09);
            if ( !mService.isDemoMode() ) {
            	mProgress.setMessage(getString(R.string.M01_now_loading));
            	mProgress.doShow();
            }
        }
    }
    
    /**
     * Releases in roughly the reverse order of registering; the guard flag is cleared last.
     */
    private void unregisterCallbacks(boolean isPause){
        if (mCallbacksRegistered) {
        	mService.requestStopPolling();
        	mService.unregisterCallback(mNwCallback);
            releaseDLNANotificationEvents(isPause);
            mService.unregisterCallback(mCallback);
            mCallbacksRegistered = false;
        }
    }

    /**
     * Adds every key back, so re-registering after a pause restores the volume and position keys
     * even if they were dropped earlier. A HashSet ignores keys that are already present.
     */
    private void initDLNANotificationEvents(boolean isPause) {
        for(String key : PLAYBACK_EVENTS) {
            mCurrentPlaybackEvents.add(key);
        }
        mService.registerDLNAPlaybackNotificationEvents(
                mCurrentPlaybackEvents.toArray(new String[0]), isPause);
    }

    private void releaseDLNANotificationEvents(boolean isPause) {
        // Passes the current set, which lacks the volume or position keys if those were turned
        // off.
        mService.unregisterDLNAPlaybackNotificationEvents(
                        mCurrentPlaybackEvents.toArray(new String[0]), isPause);
    }
    
    /**
     * Makes the registered keys match the two polling flags. For example, with
     * mEnableVolumePolling false and "volume" still present, the old set including "volume" is
     * unregistered and the new set without it is registered. The snapshot in current is taken
     * before the changes so that unregistering covers exactly what was registered.
     */
    private void updateDLNANotificationEvents() {
        final String[] current = mCurrentPlaybackEvents.toArray(new String[0]);
        boolean changed = false;

        final String keyVolume = "volume";
        boolean isEnable = mCurrentPlaybackEvents.contains(keyVolume);
        if (isEnable != mEnableVolumePolling) {
            if (mEnableVolumePolling) {
                mCurrentPlaybackEvents.add(keyVolume);
            } else {
                mCurrentPlaybackEvents.remove(keyVolume);
            }
            changed = true;
        }
        
        final String keyPosition = "play_position";
        isEnable = mCurrentPlaybackEvents.contains(keyPosition);
        // Position and duration are added and removed together, but only the presence of
        // "play_position" is checked.
        if (isEnable != mEnablePositionPolling) {
            if (mEnablePositionPolling) {
                mCurrentPlaybackEvents.add("play_position");
                mCurrentPlaybackEvents.add("play_duration");
            } else {
                mCurrentPlaybackEvents.remove("play_position");
                mCurrentPlaybackEvents.remove("play_duration");
            }
            changed = true;
        }

        // The service is contacted only when a key actually changed.
        if (changed) {
            mService.unregisterDLNAPlaybackNotificationEvents(current, false);
            mService.registerDLNAPlaybackNotificationEvents(
                    mCurrentPlaybackEvents.toArray(new String[0]), false);
        }
    }
    
    private void initPlaybackControls() {
        mPlaybackControl = (ViewGroup) findViewById(R.id.playback_control);
        
        ViewGroup vg = mPlaybackControl; 

        mRepeatButton = (ImageButtonEx) vg.findViewById(R.id.repeat);
        mRepeatButton.setOnClickListener(mOnPlaybackControlButtonClick);
        mPreviousButton = (ImageButtonEx) vg.findViewById(R.id.skip_previous);
        mPreviousButton.setOnClickListener(mOnPlaybackControlButtonClick);
        mPlayPauseButton = (ImageButtonEx) vg.findViewById(R.id.play_pause);
        mPlayPauseButton.setOnClickListener(mOnPlaybackControlButtonClick);
        mNextButton = (ImageButtonEx) vg.findViewById(R.id.skip_forward);
        mNextButton.setOnClickListener(mOnPlaybackControlButtonClick);
        mShuffleButton = (ImageButtonEx) vg.findViewById(R.id.shuffle);
        mShuffleButton.setOnClickListener(mOnPlaybackControlButtonClick);
        
        mPlaybackSeekBar = (SeekBar) findViewById(R.id.seek);
        mPlayTimeElapsed = (TextView) findViewById(R.id.time_elapsed);
        mPlayTimeRemained = (TextView) findViewById(R.id.time_remained);
        mPlaybackSeekBar.setOnSeekBarChangeListener(mOnPlaybackSeekBarChange);

        // Controls start disabled. They are enabled when a status with "actions" arrives, when a
        // full status is obtained, or when a command timeout runs.
        setPlaybackControlsEnabled(false);
    }
    
    private void updateRepeatButtonSkin() {
        // Any mode other than 177 or 178 shows the repeat-off skin.
        String skinName = SKIN_REPEAT_OFF;
        switch (mRepeatMode) {
        case 177:
            skinName = SKIN_REPEAT_ONE;
            break;
        case 178:
            skinName = SKIN_REPEAT_ALL;
            break;
        }
        mRepeatButton.setImageResource(mSkinOp.getResourceId(skinName));
    }

    private void updateShuffleButtonSkin() {
        String skinName = (mShuffleEnabled) ? SKIN_SHUFFLE_ENABLED : SKIN_SHUFFLE_DISABLED;
        mShuffleButton.setImageResource(mSkinOp.getResourceId(skinName));
    }

    private void updatePlayPauseButtonSkin() {
        // Demo mode is treated as false until the service is bound, so mService is not queried
        // before binding.
        boolean isDemoMode = (mService != null && isBindCompleted()) ? mService.isDemoMode() : false;
        
        // The playing skin appears only for state 130 outside demo mode; demo mode always shows
        // the paused skin.
        String skinName = (!isDemoMode
                           && 130 == mLastPlaybackState)
                            ? SKIN_PLAYING : SKIN_PAUSED;
        mPlayPauseButton.setImageResourceSkin(skinName);
        
        boolean isEnable = mPlayPauseButton.isEnabled(); 
        LogUtil.d(String.format("updatePlayPauseButtonSkin: skin name = %s, enabled = %s",
                skinName, String.valueOf(isEnable)));
    }

    /**
     * 操作ボタン全体の画像を更新する
     */
    private void upadtePlaybackControlsSkin() {
        updateRepeatButtonSkin();
        updatePlayPauseButtonSkin();
        updateShuffleButtonSkin();
    }

    /**
     * SeekBarのActive状態を切り替える
     *
     * @param enabled   Active指定
     */
    private void setSeekbarEnabled(boolean enabled) {
        LogUtil.d("");
        // Enabled only when the caller allows it, no play/pause wait is running, and action 165 is
        // in mAvailableActions.
        mPlaybackSeekBar.setEnabled(enabled
                && !waitPlayPauseDelay
                && isActionAvailable(165));
    }

    /**
     * ボタンを有効/無効にする
     *
     * @param enabled   有効/無効
     */
    private void setPlayPauseButtonEnabled(boolean enabled) {
        LogUtil.d("");
        final boolean is;
        // State 131 always allows the button. Other states other than 130 need action 160, and
        // state 130 needs action 161.
        if (131 == mLastPlaybackState) {
            is = true;
        } else if (130 != mLastPlaybackState) {
            is = isActionAvailable(160); 
        } else {
            is = isActionAvailable(161);
        }
        
        final boolean isDemoMode = (mService != null && isBindCompleted()) 
                ? mService.isDemoMode()
                : false;
        
        // Demo mode skips the action and wait checks but still respects enabled. Example: enabled
        // true, state 130, actions {161}, waitPlayPauseDelay true gives a disabled button.
        final boolean isEnable = enabled && (isDemoMode || (is && !waitPlayPauseDelay));
        final String log = String.format(
                "setPlayPauseButtonEnabled : enabled = %s, is = %s, !waitPlayPauseDelay = %s",
                String.valueOf(enabled),
                String.valueOf(is),
                String.valueOf(!waitPlayPauseDelay));
        LogUtil.d(log);
        mPlayPauseButton.setEnabled(isEnable);
    }

    /**
     * ボタンを有効/無効にする
     *
     * @param enabled   有効/無効
     */
    private void setNextPrevButtonEnabled(boolean enabled) {
        LogUtil.d("");
        final boolean isPlaybackControlling = 
                (mService != null && isBindCompleted())
                ? mService.isPlaybackControlling()
                : false;
        
        final boolean isDemoMode = (mService != null && isBindCompleted()) 
                ? mService.isDemoMode()
                : false;

        // Outside demo mode, Previous needs no skip wait, service-side playback control and action
        // 164; Next needs the same with action 163.
        mPreviousButton.setEnabled(enabled
                && (isDemoMode 
                        || (!waitNextPrevDelay
                            && isPlaybackControlling 
                            && isActionAvailable(164))));
        
        mNextButton.setEnabled(enabled
                && (isDemoMode 
                        || (!waitNextPrevDelay
                                && isPlaybackControlling
                                && isActionAvailable(163))));
    }

    /**
     * 全ボタンを有効/無効にする
     *
     * @param enabled   有効/無効
     */
    private void setPlaybackControlsEnabled(boolean enabled) {
        LogUtil.d("");
        // onClick checks this group flag first, so while it is off every control click is ignored.
        mPlaybackControl.setEnabled(enabled);
        setSeekbarEnabled(enabled);
        setPlayPauseButtonEnabled(enabled);
        setNextPrevButtonEnabled(enabled);
    }
    
    /**
     * 受信したステータスで操作ボタンと再生位置を更新する
     *
     * @param status  再生ステータス
     */
    private void updatePlaybackControls(Bundle status) {
        
        final String KeyRepeat = "repeat";
        // Only the keys present are applied, so a partial changeset updates just what it carries.
        if (status.containsKey(KeyRepeat)) {
            mRepeatMode = status.getInt(KeyRepeat);
            updateRepeatButtonSkin();
        }

        final String KeyShuffled = "shuffled";
        if (status.containsKey(KeyShuffled)) {
            mShuffleEnabled = status.getBoolean(KeyShuffled);
            updateShuffleButtonSkin();
        }
        
        final String KeyActions = "actions";
        if (status.containsKey(KeyActions)) {
            int[] actions = status.getIntArray(KeyActions);
            mAvailableActions = Arrays.copyOf(actions, actions.length);

            // ALL Status と ACTIONS が飛んでくるまでボタンは無効にしておく
            setPlaybackControlsEnabled(true);
        }
        
        // Duration and position are cached first and reach the seek bar only when the user is not
        // dragging it.
        boolean changedPos = false;
        final String KeyPlayDuration = "play_duration"; 
        if (status.containsKey(KeyPlayDuration)) {
            mCachedPlayDuration = status.getInt(KeyPlayDuration);
            changedPos = true;
        }
        
        final String KeyPlayPosition = "play_position"; 
        // Position is ignored while the seek command is restricted or position polling is off.
        if (status.containsKey(KeyPlayPosition) 
                && isAvailableGetCmd(WaitCommand.DLNA_Seek)
                && mEnablePositionPolling) { 
            mCachedPlayPosition = status.getInt(KeyPlayPosition);
            // The duration is raised to cover a position past the end. With no cached duration and
            // a seek-bar maximum of 200, position 215 caches duration 215, so the bar maximum
            // covers the position.
            if (((-1 != mCachedPlayDuration) ? mCachedPlayDuration : mPlaybackSeekBar.getMax()) < mCachedPlayPosition) {
                mCachedPlayDuration = mCachedPlayPosition;
            }
            changedPos = true;
        }
        
        // During a drag the cached values wait for onStopTrackingTouch. Remaining time is maximum
        // minus progress: maximum 240 and progress 75 show "01:15" elapsed and "02:45" remaining.
        if (changedPos && !mOnPlaybackSeekBarChange.isTracking()) {
            if (-1 != mCachedPlayDuration) {
                mPlaybackSeekBar.setMax(mCachedPlayDuration);
                mCachedPlayDuration = PLAY_TIME_INVALID;
            }
            if (-1 != mCachedPlayPosition) {
                mPlaybackSeekBar.setProgress(mCachedPlayPosition);
                mCachedPlayPosition = PLAY_TIME_INVALID;
            }
            final int progress = mPlaybackSeekBar.getProgress();
            final int remained = mPlaybackSeekBar.getMax() - progress;
            mPlayTimeElapsed.setText(DateUtils.formatElapsedTime(progress));
            mPlayTimeRemained.setText(DateUtils.formatElapsedTime(remained));
        }
        
        final String KeyControl = "have_control";
        if (status.containsKey(KeyControl)) {
            mControllingPlayback = status.getBoolean(KeyControl);
            // In demo mode a control change refreshes Next and Previous at once.
            if (mService.isDemoMode()) {
                setNextPrevButtonEnabled(true);
            }
        }
    }
    
    /**
     * 該当のActionを実施可能かを調べる
     *
     * @param action    ACTIONS定義
     */
    private boolean isActionAvailable(int action) {
        // Linear search through mAvailableActions; an empty array always gives false.
        boolean found = false;
        for (int i : mAvailableActions) {
            if (i == action) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void initContentInformationView() {
        mContentInfoViewGroup = (ViewGroup) findViewById(R.id.info_text);
        mContentInfoViewGroup.setOnClickListener(mDummyOnClick);
        mAlbumTitleView = (TextResizeView) findViewById(R.id.info_text3);
        mArtistNameView = (TextResizeView) findViewById(R.id.info_text1);
        mContentTitleView = (TextResizeView) findViewById(R.id.info_text2);
        mTrackView = (TextView) findViewById(R.id.track);
        mArtworkView = (ImageView) findViewById(R.id.coverart_image);
        mArtworkView.setVisibility(View.VISIBLE);
        mArtworkView.setOnClickListener(mOnArtworkClick);
        // Uses the application context, so the load listener does not hold the activity as its
        // context.
        mArtworkLoadListener = new OnArtworkLoadListener(getApplicationContext());
        setDefaultArtwork();
    }

    private void quitContentInformationView() {
        // Clearing the URI makes any late artwork result fall back to the default image instead of
        // being shown.
        mArtworkUri = null;
        mArtworkView.setOnClickListener(null);
        mArtworkView = null;
    }

    private void updateContentInformation(Bundle status) {
        
        final String KeyContent = "play_content";
        
        // Nothing changes unless the bundle carries "play_content".
        if (status.containsKey(KeyContent)) {

            final ContentValues v = status.getParcelable(KeyContent);
            
            final String keyAlbum = "album";
            
            // A missing key clears the field. A non-null value replaces the text only if it
            // differs ignoring case, so a change in letter case alone keeps the old text.
            if (v.containsKey(keyAlbum)) {
                String album = v.getAsString(keyAlbum);
                String currentAlbum = mAlbumTitleView.getText().toString();
                if (album != null && !album.equalsIgnoreCase(currentAlbum)) {
                    mAlbumTitleView.setText(album);
                }
            } else {
                mAlbumTitleView.setText("");
            }
            
            final String keyArtist = "artist";

            if (v.containsKey(keyArtist)) {
                String artist = v.getAsString(keyArtist);
                String currentArtist = mArtistNameView.getText().toString();
                if (artist != null && !artist.equalsIgnoreCase(currentArtist)) {
                    mArtistNameView.setText(artist);
                }
            } else {
                mArtistNameView.setText("");
            }

            final String keyTitle = "title";

            if (v.containsKey(keyTitle)) {
                String title = v.getAsString(keyTitle);
                String currentTitle = mContentTitleView.getText().toString();
                if (title != null && !title.equalsIgnoreCase(currentTitle)) {
                    mContentTitleView.setText(title);
                }
            } else {
                mContentTitleView.setText("");
            }

            final String keyArtWork = "artwork_uri";
            
            // A missing or empty artwork URI shows the default image.
            if (v.containsKey(keyArtWork)) {
                String artworkUri = v.getAsString(keyArtWork);
                if (!TextUtils.isEmpty(artworkUri)) {
                    setArtwork(artworkUri);
                } else {
                    setDefaultArtwork();
                }
            } else {
                setDefaultArtwork();
            }

            final String keyObjectId = "object_id";
            
            if (v.containsKey(keyObjectId)) {
                String objectID = v.getAsString(keyObjectId);
                // A negative result hides the counter. Otherwise it shows result + 1 out of the
                // number of playlist rows, so index 2 in a list of 10 shows track 3 of 10. The
                // counter is visible only while this client has control, using "have_control" from
                // the same bundle when present.
                int count = Utility.getPlaybackListOrders(this, objectID, false);
                if (count < 0) {
                    mTrackView.setVisibility(View.INVISIBLE);
                } else {
                    mTrackView.setText(getResources()
                            .getString(R.string.track_number_format, count + 1 ,
                                       Utility.getCount(this, LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                                                        null, null)));
                    if (status.containsKey("have_control")) {
                        mControllingPlayback = status.getBoolean("have_control");
                    }
                    mTrackView.setVisibility(mControllingPlayback ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                mTrackView.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private void updateContentInformation() {
        // Hides the text info group while large artwork is shown.
        if (mShowLargeArtwork) {
            mContentInfoViewGroup.setVisibility(View.GONE);
        } else {
            mContentInfoViewGroup.setVisibility(View.VISIBLE);
        }        
    }
    
    private void setDefaultArtwork() {
        // Clearing mArtworkUri here also makes any load still in flight end in the default image.
        final int defaultResId = mSkinOp.getResourceId(R.drawable.icon_defaultalbum);
        mArtworkView.setImageResource(defaultResId);
        mArtworkUri = null;
        mArtworkIsDefault = true;
    }
    
    private void onSkinChangedArtwork() {
        if (mArtworkIsDefault) {
            final int defaultResId = mSkinOp.getResourceId(R.drawable.icon_defaultalbum);
            mArtworkView.setImageResource(defaultResId);
        }
    }

    private void setArtwork(String artworkPath) {
        // The URI is recorded before loading so that OnArtworkLoadListener can tell whether a
        // result is still current. The view's size is passed as the target size.
        mArtworkUri = artworkPath; 
        AsyncThumbnailLoader.loadAsync(
                artworkPath,
                1,
                mArtworkView.getWidth(),
                mArtworkView.getHeight(),
                mArtworkLoadListener);
    }
    
//-------private class-----------------------------------------------------------------------

    private class RemoteCallbackRunnable implements Runnable {

        /**
         * Bits for pending work. Each callback stores its payload, sets its bit and reposts this
         * runnable, so callbacks that arrive before the UI thread runs are handled in one pass.
         * Only the latest payload of each kind is kept: two changesets in a row leave only the
         * second.
         */
        private static final int FLAG_STATUS_OBTAINED   = 0x02;
        private static final int FLAG_STATUS_CHANGE     = 0x04;
        private static final int FLAG_INPUT_SOURCE_STATUS = 0x08;
        private static final int FLAG_NET_STATUS = 0x10;
        private static final int FLAG_REMAIN_SLEEP_TIME = 0x20;
        private Bundle mObtained;
        private Bundle mChangeset;
        private NetControl mNetControl;
        private int mFlag;
        private String mInputSourceFunctionName;
        private int mRemainSleepTime;
        /**
         * Lock shared by the callback threads and the UI thread over the payload fields and mFlag.
         */
        private Object mSyncObj = new Object();
        
        /**
         * Handles pending work in a fixed order: full status, changeset, input source, network
         * status, sleep time. All bits are then cleared. Because this runs under the lock, new
         * callbacks wait until it finishes.
         */
        public void run() {
            LogUtil.IN();
            synchronized (mSyncObj) {
                if ((mFlag & FLAG_STATUS_OBTAINED) != 0) {
                    onFlaggedPlaybackStatusObtained(mObtained);
                }
                if ((mFlag & FLAG_STATUS_CHANGE) != 0) {
                    onFlaggedPlaybackStatusChange(mChangeset);
                }
                if ((mFlag & FLAG_INPUT_SOURCE_STATUS) != 0) {
                    onFlaggedGetSIStatus(mInputSourceFunctionName);
                }
                if ((mFlag & FLAG_NET_STATUS) != 0) {
                    onFlaggedGetNetStatus(mNetControl);
                }
                if ((mFlag & FLAG_REMAIN_SLEEP_TIME) != 0) {
                    onFlaggedRemainSleepTime(mRemainSleepTime);
                }
                mFlag = 0;
            }
        }
        
        public void onRemainSleepTime(int remainTime) {
            LogUtil.IN();
            synchronized (mSyncObj) {
                // Removing before posting keeps at most one pending run of this runnable in the
                // queue.
                mHandler.removeCallbacks(this);
                mRemainSleepTime = remainTime;
                mFlag |= FLAG_REMAIN_SLEEP_TIME;
                mHandler.post(this);
            }
        }
        
        private void onFlaggedRemainSleepTime(int remainTime) {
            updateTimerView(remainTime);
        }
        
		public void onGetSIStatus(String functionName) {
            LogUtil.IN();
            synchronized (mSyncObj) {
                mHandler.removeCallbacks(this);
                mInputSourceFunctionName = functionName;
                mFlag |= FLAG_INPUT_SOURCE_STATUS;
                mHandler.post(this);
            }
        }
        
        private void onFlaggedGetSIStatus(String functionName) {
            final InputSource.Type type = InputSource.Type.getObject(functionName);
            // Any input source other than SERVER closes the activity with result 257, except in
            // demo mode.
            if (!InputSource.Type.SERVER.equals(type)) {
                if (!mService.isDemoMode()) {
                    // MediaLibraryではなくなったらこのActivityを終了
                    setResult(257);
                    finish();
                }
            }
        }
        
		public void onGetNetStatus(NetControl ctrl) {
            LogUtil.IN();
            synchronized (mSyncObj) {
                mHandler.removeCallbacks(this);
                mNetControl = ctrl;
                mFlag |= FLAG_NET_STATUS;
                mHandler.post(this);
            }
        }
        
        private void onFlaggedGetNetStatus(NetControl ctrl) {
            // The mute button is not updated while a local mute change is waiting.
            if ( mMuteButton != null && !mIsMuteStatusUpdating) {
                mMuteButton.updateMuteState(ctrl);
            }
            if ( mPlayPauseButton != null ) {
            	// "Play" maps to 130, "Pause" to 131, "Stop" to 128, and any other status to 143.
            	mLastPlaybackState = "Play".equals(ctrl.getPlayStatus())?
            			130 
            			: "Pause".equals(ctrl.getPlayStatus())?
            					131
            					: "Stop".equals(ctrl.getPlayStatus())?
            							128
            							: 143;
                updatePlayPauseButtonSkin();
                setPlayPauseButtonEnabled(true);
            }
        }
        
        public void onPlaybackStatusObtained(Bundle obtained) {
            LogUtil.IN();
            synchronized (mSyncObj) {
                mHandler.removeCallbacks(this);
                mObtained = obtained;
                mFlag |= FLAG_STATUS_OBTAINED;
                mHandler.post(this);
            }
        }

        /**
         * A full status updates everything and turns the controls on whatever it contains.
         */
        private void onFlaggedPlaybackStatusObtained(Bundle status) {
            LogUtil.IN();
            updatePlaybackControls(status);
            updateContentInformation(status);
            updateVolume(status);
            setPlaybackControlsEnabled(true);
            updatePlayPauseButtonSkin();
        }

        public void onPlaybackStatusChange(Bundle changeset) {
            LogUtil.IN();
            synchronized (mSyncObj) {
                mHandler.removeCallbacks(this);
                mChangeset = changeset;
                mFlag |= FLAG_STATUS_CHANGE;
                mHandler.post(this);
            }
        }

        private void onFlaggedPlaybackStatusChange(Bundle changeset) {
            LogUtil.IN();
            // A changeset counts as the reply to the last command, so the command timeout is
            // cancelled.
            mHandler.removeCallbacks(mPlaybackCommandTimeout);
            updatePlaybackControls(changeset);
            updateContentInformation(changeset);
            updateVolume(changeset);
            
            final String key = "command_result";
            // Any command_result, whatever its code, turns the controls back on and refreshes the
            // play/pause skin.
            if (changeset.containsKey(key)) {
            final int result = changeset.getInt(key);
                switch(result) {
                case 144:
                    LogUtil.d("notified command result: OK");
                    break;
                case 145:
                    LogUtil.w("notified command result: FAILED");
                    break;
                case 146:
                    LogUtil.w("notified command result: TIMEOUT");
                    break;
                case 148:
                    LogUtil.w("notified command result: INVALID_STATE");
                    break;
                default:
                    break;
                }
                
                setPlaybackControlsEnabled(true);
                updatePlayPauseButtonSkin();    // force update
            }
            
            final String keyState = "play_state"; 
            if (changeset.containsKey(keyState)) {
                final int state = changeset.getInt(keyState);
                
                // A stop state while this client controls playback closes the screen.
                if ((128 == state) 
                        && mControllingPlayback) {
                    finish();
                }
            }
            
            // Hides the loading dialog shown by registerCallbacks.
            mProgress.hide();
        }
    }

    /**
     * Turns control clicks into DLNA commands. Repeat and shuffle are sent only when the service
     * has playback control, skips and play/pause are limited by the wait flags, and every command
     * sent starts the 10 s command timeout.
     */
    private class PlaybackControlButtonClickListener implements View.OnClickListener {

        /**
         * Clears the play/pause wait and re-enables the seek bar and play/pause. Those setters
         * check action availability again, so a control can stay disabled.
         */
        Runnable waitPlayPauseSync = new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    waitPlayPauseDelay = false;
                }
                setSeekbarEnabled(true);
                setPlayPauseButtonEnabled(true);
            }
        };
        
        Runnable waitNextPrevSync = new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    waitNextPrevDelay = false;
                }
                setNextPrevButtonEnabled(true);
            }
        };
        
        public void onClick(View v) {
            // Every click is ignored until a status or a timeout has enabled the control group.
            if (!mPlaybackControl.isEnabled()) {
                return;
            }
            if (showAlertNotWorkOnDemo()) {
                return;
            }
            
            switch (v.getId()) {
            case R.id.repeat:
                {
                    final boolean isPlaybackControlling =
                        mService.isPlaybackControlling();
                    if (isPlaybackControlling) {
                        // Repeat cycles 176, 177, 178 and back to 176; any other current mode goes
                        // to 176.
                        int nextMode = 176;
                        switch(mRepeatMode) {
                        case 176:
                            nextMode = 177;
                            break;
                        case 177:
                            nextMode = 178;
                            break;
                        }
                        mService.executeDLNAPlaybackCommand(
                            mCommandBuilder.reset()
                                .setRepeat(nextMode)
                                .build()
                            );
                    } else {
                        return;
                    }
                }
                break;
            case R.id.skip_previous:
                synchronized(waitNextPrevSync) {
                    if (!waitNextPrevDelay) {
                        waitNextPrevDelay = true;
                        mCommandBuilder.reset()
                            .previous();
                            // The previous() command is replaced through reset() by
                            // playAgainFromBeginning when the track has played past the threshold.
                            if (mPlaybackSeekBar.getProgress() > SKIP_PREVIOUS_THRESHOLD) {
                                mCommandBuilder.reset()
                                .playAgainFromBeginning();
                            }
                        mService.executeDLNAPlaybackCommand(mCommandBuilder.build());

                        mHandler.removeCallbacks(waitNextPrevSync);
                        mHandler.postDelayed(waitNextPrevSync, 5000L);
                        setNextPrevButtonEnabled(false);

                        // A skip also locks play/pause and the seek bar for 5 s, unless a
                        // play/pause wait is already running; that wait keeps its own timer.
                        synchronized(waitPlayPauseSync) {
                            if (!waitPlayPauseDelay) {
                                waitPlayPauseDelay = true;
                                mHandler.removeCallbacks(waitPlayPauseSync);
                                mHandler.postDelayed(waitPlayPauseSync, 5000L);
                                setSeekbarEnabled(false);
                                setPlayPauseButtonEnabled(false);
                            }
                        }
                    } else {
                        return;
                    }
                }
                break;
            case R.id.play_pause:
                synchronized(waitPlayPauseSync) {
                    if (!waitPlayPauseDelay) {
                        waitPlayPauseDelay = true;
                        // Every click builds the same pause() command; the button is then locked
                        // for 3 s.
                        mCommandBuilder.reset()
                            .pause();
                        mService.executeDLNAPlaybackCommand(mCommandBuilder.build());
                        mHandler.removeCallbacks(waitPlayPauseSync);
                        mHandler.postDelayed(waitPlayPauseSync, 3000L);
                        setSeekbarEnabled(false);
                        setPlayPauseButtonEnabled(false);
                    } else {
                        return;
                    }
                }
                break;
            case R.id.skip_forward:
                synchronized(waitNextPrevSync) {
                    if (!waitNextPrevDelay) {
                        waitNextPrevDelay = true;
                        mService.executeDLNAPlaybackCommand(
                            mCommandBuilder.reset()
                                .next()
                                .build()
                        );
                        mHandler.removeCallbacks(waitNextPrevSync);
                        mHandler.postDelayed(waitNextPrevSync, 5000L);
                        setNextPrevButtonEnabled(false);

                        synchronized(waitPlayPauseSync) {
                            if (!waitPlayPauseDelay) {
                                waitPlayPauseDelay = true;
                                mHandler.removeCallbacks(waitPlayPauseSync);
                                mHandler.postDelayed(waitPlayPauseSync, 5000L);
                                setSeekbarEnabled(false);
                                setPlayPauseButtonEnabled(false);
                            }
                        }
                    } else {
                        return;
                    }
                }
                break;
            case R.id.shuffle:
            {
                final boolean isPlaybackControlling =
                    mService.isPlaybackControlling();
                if (isPlaybackControlling) {
                    mService.executeDLNAPlaybackCommand(
                        mCommandBuilder.reset()
                            .setShuffleEnabled(!mShuffleEnabled)
                            .build()
                    );
                } else {
                    return;
                }
            }

            break;
            default:
                return;
            }
            
            // Reached only when a command was sent; each early return skips the timeout.
            mHandler.removeCallbacks(mPlaybackCommandTimeout);
            mHandler.postDelayed(mPlaybackCommandTimeout, 10000L);
        }
    }
    
    /**
     * Handles seek-bar events and, as a Runnable, turns position notifications back on after a
     * drag.
     */
    private class PlaybackSeekBarChangeListener
            implements SeekBar.OnSeekBarChangeListener, Runnable {
        private boolean mTracking;

        public boolean isTracking() {
            return mTracking;
        }

        public void onProgressChanged(SeekBar seekBar,
                int progress, boolean fromUser) {
            // A change from the user outside a drag, such as a tap or key, seeks at once. Changes
            // during a drag are sent only on release.
            if (fromUser && seekBar.getId() == mPlaybackSeekBar.getId()) {
                if (!mTracking) {
                    doSeek(progress);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Tracking applies only to the playback seek bar. Position notifications stop so
            // incoming positions do not move the thumb under the finger.
            mTracking = (seekBar.getId() == mPlaybackSeekBar.getId());
            
            if (mTracking) {
                mEnablePositionPolling = false;
                updateDLNANotificationEvents();
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == mPlaybackSeekBar.getId()) {
                mTracking = false;
                // The dragged position is read before cached values overwrite the bar.
                final int seekTo = mPlaybackSeekBar.getProgress();
                boolean canSeek = true;
                
                // A duration that arrived during the drag sets the new maximum and cancels the
                // seek, because the dragged progress was measured against the old maximum.
                if (-1 != mCachedPlayDuration) {
                    mPlaybackSeekBar.setMax(mCachedPlayDuration);
                    canSeek = false;
                    mCachedPlayDuration = PLAY_TIME_INVALID;
                }
                
                if (-1 != mCachedPlayPosition) {
                    mPlaybackSeekBar.setProgress(mCachedPlayPosition);
                    mCachedPlayPosition = PLAY_TIME_INVALID;
                }
                
                if (canSeek) {
                    doSeek(seekTo);
                }
                
                // Position notifications come back VOLUME_SLIDER_UPDATE_DELAY after release, and a
                // new release restarts that delay.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, VOLUME_SLIDER_UPDATE_DELAY);
            }
        }
        
        private void doSeek(int position) {
            mService.executeDLNAPlaybackCommand(
                mCommandBuilder.reset()
                    .seek(position)
                    .build()
            );

            // Seeks also start the command timeout that turns the controls back on if no changeset
            // arrives.
            mHandler.removeCallbacks(mPlaybackCommandTimeout);
            mHandler.postDelayed(mPlaybackCommandTimeout, 10000L);
        }

        @Override
        public void run() {
            mEnablePositionPolling = true;
            updateDLNANotificationEvents();
        }
    }

    /**
     * Receives thumbnail results, keeps only the latest URI and bitmap, and posts itself to the UI
     * thread to show them.
     */
    private class OnArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable {
        
        private Bitmap mBitmap;
        private String mUri;

        public OnArtworkLoadListener(Context context) {
            super(context);
        }

        @Override
        public void onLoad(String uri, int kind, Bitmap bitmap, boolean isFallback) {
            mHandler.removeCallbacks(this);
            super.onLoad(uri, kind, bitmap, isFallback);
            // stock view
            mUri = uri;
            mBitmap = bitmap;
            mHandler.post(this);
        }

        @Override
        public void run() {
            // Shows the bitmap only if it exists and its URI is still the one requested.
            // Otherwise, including after a newer request or a reset, it shows the default image.
            if (mBitmap != null && mUri.equals(mArtworkUri)) {
                mArtworkView.setImageBitmap(mBitmap);
                mArtworkIsDefault = false;
            } else {
                setDefaultArtwork();
            }
        }
    }

    /**
     * Gives NavigationBar its title, buttons and click handling. Icons are loaded on first use and
     * cached; setView must be called again for a change to appear.
     */
    private class NavigationBarController implements NavigationBar.Controller {

        private int mLeftButtonTextId;
        private Drawable mLeftButtonDrawable;
        private Drawable mIconHome;
        private Drawable mIconTimer;
        private Drawable mIconAlarm;
        private Drawable mIconNap;
        private Drawable mRightButtonDrawable;
        private Drawable mIconTimerActive;
        private Context mContext = MediaLibraryPlayback.this;;

        public void initialize() {
        }

        public void storeAppData() {
        }

        public int getTitleTextId() {
            return R.string.M09_source_medialibrary;
        }

        public CharSequence getTitleText() {
            return null;
        }

        public void setLeftButtonAsBack() {
            // Back is a text label with no image.
            mLeftButtonTextId = R.string.M09_back;
            mLeftButtonDrawable = null;
        }

        public void setLeftButtonAsHome() {
            // Home is an image with no text label.
            if (mIconHome == null) {
                mIconHome = IconState.getIconHome(mContext);
            }
            mLeftButtonDrawable = mIconHome;
            mLeftButtonTextId = 0;
        }

        public int getLeftButtonTextId() {
            return mLeftButtonTextId;
        }

        public Drawable getLeftButtonImage() {
            return mLeftButtonDrawable;
        }

        public int getLeftButtonVisibility() {
            return View.VISIBLE;
        }

        public void onLeftButtonClick() {
            MediaLibraryPlayback.this.finish();
        }

        public Integer getLeftTextColor() {
            return null;
        }

        public Integer getLeftTextColorId() {
            return null;
        }

        public int getRightButtonTextId() {
            return 0;
        }

        public void setRightButtonAsNap() {
            if (mIconNap == null) {
                mIconNap = IconState.getIconNap(mContext);
            }
            mRightButtonDrawable = mIconNap;
        }
        
        public void setRightButtonAsAlarm() {
            if (mIconAlarm == null) {
                mIconAlarm = IconState.getIconAlarm(mContext);
            }
            mRightButtonDrawable = mIconAlarm;
        }
        
        public void setRightButtonAsTimer() {
            if (mIconTimer == null) {
                mIconTimer = IconState.getIconTimer(mContext);
            }
            mRightButtonDrawable = mIconTimer;
        }
        
        public void setRightButtonAsTimerActive() {
            if (mIconTimerActive == null) {
                mIconTimerActive = IconState.getIconTimerActive(mContext);
            }
            mRightButtonDrawable = mIconTimerActive;
        }
        
        public Drawable getRightButtonImage() {
            return mRightButtonDrawable;
        }

        public int getRightButtonVisibility() {
            // The right button stays invisible until one of the right-icon setters has run.
            return (mRightButtonDrawable != null) ? View.VISIBLE : View.INVISIBLE;
        }

        public void onRightButtonClick() {
            // The right button opens the Alarm screen.
            final Intent intent = new Intent(MediaLibraryPlayback.this, Alarm.class);
            startActivity(intent);
        }

        public Integer getRightTextColor() {
            return null;
        }

        public Integer getRightTextColorId() {
            return null;
        }
    }

    private class OnArtworkClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Flips between large artwork and text info, then updates both the info and timer
            // visibility.
            mShowLargeArtwork = !mShowLargeArtwork;
            updateContentInformation();
            updateTimerView();
        }
    }

    protected void reverseMuteBtn() {
    	// Uses the last network status stored by mRemoteCallback.
    	mMuteButton.reverseMuteState( mRemoteCallback.mNetControl );
    }
    
    private void initVolumeControl() {
    	
        // Runs on every bind and resume: views are looked up again and a new VolumeBar is built,
        // while the slider listener is reused.
        mVolumeWheel = (VolumeWheelView)findViewById(R.id.volumecontrol_wheel);
        if (mSliderListener == null) {
            mSliderListener = new MyOnSliderChangeListener();
        }
        mVolumeWheel.setOnVolumeWheelChangeListener(mSliderListener);
        
        ImageViewEx volbar = (ImageViewEx)findViewById(R.id.playback_volume_bar_image);
        
        mVolumeBar = new VolumeBar(this, mVolumeWheel, volbar, VolumeBar.VolumeBarKind.VolumeBarKind_Player);
        
        // Maximum volume 100 becomes wheel maximum 1000.
        setVolumeWheelMax(100);
        
        mMuteButton = (MuteButton) findViewById(R.id.volume_mute);
        mMuteButton.setListener(mOnMuteClickListener);
    }

    private void setVolumeWheelMax(int maxValue) {
        LogUtil.v("Max Volume: " + maxValue);
        // Key presses move the wheel by one volume step, which is 10 progress units.
        mVolumeWheel.setMax(maxValue * VOLUME_VALUE_AMPL);
        mVolumeWheel.setKeyProgressIncrement(VOLUME_VALUE_AMPL);
        
        mIsMaxVolumeSet = true;
        
        // A volume received before the wheel was scaled is applied now.
        if (!TextUtils.isEmpty(mLastVolume)) {
            setVolumeWheelValue(mLastVolume, true);
        }
    }

    private void setVolumeWheelValue(String v, boolean reset) {
        // An unparsable value is ignored and the wheel is left as it is. Otherwise "42" sets
        // progress 420 and enables the wheel.
        Integer parsedVolume = DMDevicePlaybackStatus.parseVolume(v);
        if (parsedVolume != null) {
            int cast = getVolumeValue(mVolumeWheel.getProgress());
            final int incomingVolume = parsedVolume.intValue();
            LogUtil.v("current=" + cast + " incoming=" + incomingVolume);
            mVolumeWheel.setProgress(incomingVolume * VOLUME_VALUE_AMPL);
            mVolumeBar.UpdateVolumeBar();
            mVolumeWheel.setEnabled(true);
        }
    }
        
    protected boolean isAvailableGetCmd(WaitCommand cmd){
    	// Defaults to true when the remote call throws, so the value is then treated as available.
    	boolean ret = true;
    	try {
			ret = mNwCallback.isAvailableGetCmd(cmd);
		} catch (RemoteException e) {
		}
        return ret;
    }

    /**
     * Applies "volume" only when the set-volume command is not restricted and volume polling is
     * on.
     */
    private void updateVolume(final Bundle status) {
        final String key = "volume";
        if (status.containsKey(key) && isAvailableGetCmd(WaitCommand.DLNA_SetVolume)
                && mEnableVolumePolling) {

            // Clamps to 0 to 100 and truncates: 57.8 gives "57", 120 gives "100", and -3 gives
            // "0".
            double incomingVolumeDouble = Double.valueOf(status.getString(key));
            mLastVolume = String.valueOf((int)
                    Math.min(100, Math.max(0, incomingVolumeDouble)));

            // During a pending user change the value is only stored; mLazyVolumeApply applies it
            // later.
            if (!mPendingVolumeApply) {
                setVolumeWheelValue(mLastVolume, false);                
            }
        }   
    }

    private class MyOnSliderChangeListener implements VolumeWheelView.OnVolumeWheelChangeListener {
        /**
         * Volume commands are sent on this pool so the UI thread does not wait on the service.
         */
        protected ExecutorService mExecutor = Executors.newFixedThreadPool(10);
        public void onProgressChanged(VolumeWheelView volumeWheel, int progress, boolean fromUser) {
            LogUtil.v("Volume(amplified): " + progress);
            if (fromUser) {

                // Each user event stops volume notifications and restarts the delayed apply, so it
                // runs one delay after the last movement.
                if (mEnableVolumePolling) { 
                    mEnableVolumePolling = false;
                    updateDLNANotificationEvents();
                }
                mPendingVolumeApply = true;
                mVolumeWheel.removeCallbacks(mLazyVolumeApply);
                mVolumeWheel.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY);

                // The command goes first; the wheel is then snapped to whole volume steps.
                SetUpnpVolume(volumeWheel, progress);
                setVolumeWheelValue(String.valueOf(getVolumeValue(progress)), false);
            }
        }
        
        public void onStartTrackingTouch() {
            
            if (mEnableVolumePolling) { 
                mEnableVolumePolling = false;
                updateDLNANotificationEvents();
            }
            mPendingVolumeApply = true;
            mVolumeWheel.removeCallbacks(mLazyVolumeApply);
            mVolumeWheel.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY);
            
            setVolumeWheelValue(String.valueOf(
                    getVolumeValue(mVolumeWheel.getProgress())), false);
       }

        public void onStopTrackingTouch(VolumeWheelView volumeWheel) {

            if (mEnableVolumePolling) { 
                mEnableVolumePolling = false;
                updateDLNANotificationEvents();
            }
            mPendingVolumeApply = true;
            mVolumeWheel.removeCallbacks(mLazyVolumeApply);
            mVolumeWheel.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY);
            
            SetUpnpVolume(volumeWheel, volumeWheel.getProgress());
            setVolumeWheelValue(String.valueOf(
                    getVolumeValue(volumeWheel.getProgress())), false);
        }

        public void SetUpnpVolume(VolumeWheelView volumeWheel, int progress){
            // Nothing is sent before the wheel is scaled or before any volume is known. Progress
            // 455 gives "46"; if mLastVolume is already "46", nothing is sent.
            if (mIsMaxVolumeSet && !TextUtils.isEmpty(mLastVolume)) {
                final String volume = String.valueOf((int)
                        Math.min(100, Math.max(getVolumeValue(progress), 0)));
                if (!volume.equals(mLastVolume)) {
                    mExecutor.execute(new Runnable() {
                        public void run() {
                            Bundle cmd = new DMDeviceCommandBuilder().reset()
                                    .setVolume(volume)
                                    .build();
                            mService.executeDLNAPlaybackCommand(cmd);
                        }
                    });
                }
                // Updated even when nothing was sent, so the next comparison uses the latest
                // value.
                mLastVolume = volume;
            }
        }
    }

    private int getVolumeValue(int progress) {
        // Math.round rounds a half up: progress 455 gives 46 and 454 gives 45.
        return Math.round(progress / (float) VOLUME_VALUE_AMPL);
    }

    private void initTimerView() {
        mTimerViewGroup = (ViewGroup) findViewById(R.id.timer);
        mTimerViewGroup.setOnClickListener(mDummyOnClick);
        mTimerKindView = (TextView)mTimerViewGroup.findViewById(R.id.timer_kind);
        mTimerTimeView = (TextView)mTimerViewGroup.findViewById(R.id.timer_time);
        mTimerViewGroup.setVisibility(View.GONE);
    }

    private void updateTimerView(int remain) {
        // Split into remain / 60 and remain % 60 for the format string: 125 gives 2 and 5. A value
        // of zero or less hides the timer.
        mLastRemainTime = remain;
        
        if (remain > 0) {
            mTimerTimeView.setText(
                    Html.fromHtml(
                            getString(
                                    R.string.timer_time_format,
                                    (remain / 60),
                                    (remain % 60))));
            mTimerKindView.setText(R.string.M09_sleep_timer);
            // The timer group stays hidden while large artwork is shown.
            mTimerViewGroup.setVisibility((!mShowLargeArtwork) ? View.VISIBLE : View.GONE);
            mNavBarController.setRightButtonAsTimerActive();
            
            final int id = mSkinOp.getResourceId(IconState.Icon.IconTimerActive.getNormal());
            // The title-bar button image is set directly from the skin, and setView then refreshes
            // the bar from the controller.
            ImageButtonEx button = (ImageButtonEx) findViewById(R.id.titlebar_next);
            button.setImageResource(id);    // Skinを変更
        } else {
            mTimerViewGroup.setVisibility(View.GONE);
            mNavBarController.setRightButtonAsTimer();
            
            final int id = mSkinOp.getResourceId(IconState.Icon.IconTimer.getNormal());
            ImageButtonEx button = (ImageButtonEx) findViewById(R.id.titlebar_next);
            button.setImageResource(id);    // Skinを変更
        }
        mNavBar.setView(mNavBarController);
    }

    private void updateTimerView() {
        // Shows the timer only when large artwork is off and the last remaining time is positive.
        mTimerViewGroup.setVisibility(
                mShowLargeArtwork || mLastRemainTime <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Navigationbar設定.
     */
    private void initNavigationBar(){
        final Intent intent = getIntent();
        mNavBar = (NavigationBar)findViewById(R.id.navigation_bar);
        mNavBar.initialize();           
        // Without the extra, or with it false, the left button is Home.
        if (intent.hasExtra(EXTRA_LEFT_BUTTON_BACK)
                && intent.getBooleanExtra(EXTRA_LEFT_BUTTON_BACK, false)) {
            mNavBarController.setLeftButtonAsBack();
        } else {
            mNavBarController.setLeftButtonAsHome();
        }
        mNavBarController.setRightButtonAsTimer();
        
        mNavBar.setView(mNavBarController);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does not call the superclass and reports every key as unhandled.
        return false;
    }
    
    @Override
    public void onBackPressed() {
        // Back behaves like the left navigation button and finishes the activity.
        mNavBarController.onLeftButtonClick();
    }
}
//CHECKSTYLE:ON
