/*
 * Drives a playback screen for a device input source. After the service binds, it registers a
 * callback and shows a spinner. It waits until both the network-status and source-status replies
 * have arrived, in either order, and then builds the controls once. After that, each network
 * status refreshes the title bar, track info, cover art, button images and mute state. Button taps
 * show the expected next state at once and send a command; the next device report overwrites that
 * guess. Subclasses supply the navigation controller, the source type, extra creation work,
 * polling delay and source handling.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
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

import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.ImageButtonEx;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.other.http.HttpController;

import java.util.EnumSet;

public abstract class DockUsbPlayback extends ActivityEx implements
		View.OnClickListener, VolumeWheelView.OnVolumeWheelChangeListener,
		MuteButton.OnMuteClickListener, View.OnTouchListener {

	public static final int SEND_VOLUME_INTERVAL = 200;

	/**
	 * Intent extra key read in onBindCompleted; if the intent carries any extras at all, the
	 * input-source switch is skipped.
	 */
	public static final String EXTRA_LEFT_BUTTON_BACK = "EXTRA_LEFT_BUTTON_BACK";
	/**
	 * Skin resource names, resolved at run time through mSkinOp; the tap-ahead repeat image cycles
	 * off, then one, then all, then back to off.
	 */
	private static final String SKIN_REPEAT_ALL = "btn_loopactive";
	private static final String SKIN_REPEAT_ONE = "btn_loop_oneactive";
	private static final String SKIN_REPEAT_OFF = "btn_loop";
	private static final String SKIN_SHUFFLE_ENABLED = "btn_shuffleactive";
	private static final String SKIN_SHUFFLE_DISABLED = "btn_shuffle";
	private static final String SKIN_PLAYING = "btn_playpauseactive";
	private static final String SKIN_PAUSED = "btn_playpause";

	/**
	 * Shown on bind, hidden when the view is built, dismissed on error or destroy.
	 */
	protected CommonProgressDialog mProgress;

	/**
	 * Latest network status; null until the first onGetNetStatus, which createViewComponent relies
	 * on having happened.
	 */
	protected NetControl mNetControl;
	protected InputSource mInputSource;
	/**
	 * Stays NowLoading until createViewComponent finishes; the status callbacks branch on it to
	 * choose between first build and refresh. onDestroy resets it.
	 */
	private Status mStatus = Status.NowLoading;
	protected SoundEffect mSoundEffect;
	private NavigationBar mTitlebar;
	private VolumeWheelView mVolumeWheel;
	private MuteButton mMuteBtn;
	private SkinOperation mSkinOp;
	// View.VISIBLE: info shown, View.INVISIBLE: info hidden
	private int mInfoVisible = View.VISIBLE;
	/**
	 * Set by showSleepTimer from mRemainTime; hideSleepTimer leaves it unchanged.
	 */
	protected boolean mIsActiveSleepTimer;
	/**
	 * Split by 60 for display, e.g. 125 shows as 2 and 5; zero or less hides the timer.
	 */
	private int mRemainTime = 0;

	/**
	 * Every callback posts its view work through this handler, so views are touched on the thread
	 * that created the activity.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Set by onMuteClick; while true, onGetNetStatus leaves the mute button as the tap left it.
	 */
	protected boolean isMuteStatusUpdating;
	protected boolean mIsLeftBtnBack;

	/**
	 * Each flag is set when a tap shows a guessed image, so a second tap before the device answers
	 * does not flip the image again. updateBtnStatus clears them when real state arrives.
	 */
	protected boolean mIsRepeatStatusUpdating;
	protected boolean mIsPlayPauseStatusUpdating;
	protected boolean mIsShuffleStatusUpdating;

	protected boolean mIsPreviousStatusUpdating;
	protected boolean mIsForwardStatusUpdating;
	private VolumeBar mVolumeBar;

	/** Commands answered so far */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);

	/** Commands that must be answered before the view is built */
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetNetStatus,
			WaitCommand.GetSIStatus);

	protected abstract NavigationBar.Controller getController();

	protected abstract void doOnCreate();

	/**
	 * Called on each successful command and after a volume drag ends.
	 */
	protected abstract void doPollingDelay();

	/**
	 * Sent to the service on bind when the intent has no extras.
	 */
	protected abstract InputSource.Type getInputSource();

	/**
	 * Called for each source status after the view is built.
	 */
	protected abstract void doGetInputSource();

	enum Status {
		NowLoading,
		Complete
	}

	/**
	 * Each handler posts to mHandler rather than touching views directly, because these methods
	 * are invoked by the service side.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess() throws RemoteException {
			doPollingDelay();
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Error is recorded before posting, so any status runnable that runs after this
			// returns early instead of building or refreshing views.
			mCompleate.add(WaitCommand.Error);

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();

					// Polling is stopped and the callback removed before the error is shown, so no
					// further status reaches a screen that is closing.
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
					// The wheel is null until the view is built, and reports are skipped during a
					// drag so the thumb does not jump under the finger.
					if (mVolumeWheel != null && !mVolumeWheel.isDragging()) {
						mVolumeWheel.setMax(value.getLimitValueNum());
						mVolumeWheel.setProgress(value.getDispVolumeNum());
						mVolumeBar.UpdateVolumeBar();
					}
				}
			});
		}

		@Override
		public void onGetNetStatus(final NetControl value)
				throws RemoteException {
			super.onGetNetStatus(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}

					mNetControl = value;

					// Build happens only when both required statuses are recorded. For example, if
					// source status arrives first, containsAll is false; the later net status
					// completes the set and builds the view. mStatus then becomes Complete, so
					// repeats do not rebuild.
					if (mStatus == Status.NowLoading) {
						mCompleate.add(WaitCommand.GetNetStatus);
						// build the view once all required statuses have arrived
						if (mCompleate.containsAll(mSuccess)) {
							mProgress.hide();
							createViewComponent();
						}
					} else if (mStatus == Status.Complete) {
						mTitlebar.setView(getController());
						// Track info is refreshed only while the user has it shown; the hidden
						// state set by onTouch is kept.
						if (mInfoVisible == View.VISIBLE)
							(DockUsbPlayback.this).showPlayInfo();

						updateConverArt();

						updateBtnStatus();

						// Skipped after a mute tap so the reversed image is not reset to the
						// device's older state.
						if (!isMuteStatusUpdating)
							mMuteBtn.updateMuteState(mNetControl);
					}

				}
			});
		}

		@Override
		public void onGetSIStatus(final InputSource value)
				throws RemoteException {
			super.onGetSIStatus(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}

					mInputSource = value;

					if (mStatus == Status.NowLoading) {
						mCompleate.add(WaitCommand.GetSIStatus);
						// build the view once all required statuses have arrived
						if (mCompleate.containsAll(mSuccess)) {
							mProgress.hide();
							createViewComponent();
						}
					} else if (mStatus == Status.Complete) {
						doGetInputSource();
					}
				}
			});
		}

		@Override
		public void onRemainSleepTime(final int remainTime)
				throws RemoteException {
			// Stored even while info is hidden, so toggling it back on shows the current time.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mRemainTime = remainTime;
					if (mInfoVisible == View.VISIBLE)
						showSleepTimer();
				}
			});
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before findViewById below, so the navigation bar must exist in whatever view the
		// subclass has set by then.
		doOnCreate();

		mSoundEffect = new SoundEffect(this);

		mSkinOp = new SkinOperation(this);

		// Titlebar
		mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
		mTitlebar.initialize();

		mProgress = new CommonProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getString(R.string.S01_loading));

	}

	@Override
	public void onBindCompleted() {
		super.onBindCompleted();

		mProgress.doShow();

		// Registration comes after the spinner is shown, so an early reply can hide it.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// without extras, switch the device to this screen's input source
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIsLeftBtnBack = extras.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
		} else {
			mService.setInputSource(getInputSource());
		}

	}

	/**
	 * Needs mNetControl set and the service bound; it is reached from the status callbacks once
	 * both required statuses have arrived. mStatus is switched last, after every view it refreshes
	 * later has been wired.
	 */
	protected void createViewComponent() {
		mTitlebar.setView(getController());

		findViewById(R.id.coverart_image).setOnTouchListener(this);

		updateConverArt();

		// initialize volume bar
		mVolumeWheel = (VolumeWheelView) findViewById(R.id.volumecontrol_wheel);
		mVolumeWheel.setOnVolumeWheelChangeListener(this);

		ImageViewEx volumeBar = (ImageViewEx) findViewById(R.id.playback_volume_bar_image);
		mVolumeBar = new VolumeBar(this, mVolumeWheel, volumeBar,
				VolumeBar.VolumeBarKind.VolumeBarKind_Player);

		// Starting value comes from the service's last known master volume; onGetMVStatus updates
		// it later.
		Volume masterVolume = mService.getLastMV();
		mVolumeWheel.setMax(masterVolume.getLimitValueNum());
		mVolumeWheel.setProgress(masterVolume.getDispVolumeNum());

		mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		mMuteBtn.updateMuteState(mNetControl);

		// control
		ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);
		repeat.setVisibility(View.VISIBLE);
		repeat.setOnClickListener(this);

		ImageButtonEx previous = (ImageButtonEx) findViewById(R.id.skip_previous);
		previous.setVisibility(View.VISIBLE);
		previous.setOnClickListener(this);

		ImageButtonEx play_pause = (ImageButtonEx) findViewById(R.id.play_pause);
		play_pause.setVisibility(View.VISIBLE);
		play_pause.setOnClickListener(this);

		ImageButtonEx forward = (ImageButtonEx) findViewById(R.id.skip_forward);
		forward.setVisibility(View.VISIBLE);
		forward.setOnClickListener(this);

		ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);
		shuffle.setVisibility(View.VISIBLE);
		shuffle.setOnClickListener(this);

		// Both panels start visible, matching the initial mInfoVisible.
		showSleepTimer();
		showPlayInfo();

		mStatus = Status.Complete;
	}

	@Override
	public void doOnResume() {

	}

	@Override
	public void doOnPause() {
		// Polling stops whenever the screen pauses; doOnResume does not restart it here.
		mService.requestStopPolling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The callback is registered only in onBindCompleted, so it is removed only when binding
		// finished.
		if (isBindCompleted()) {
			mService.unregisterCallback(mCallback);
			mProgress.dismiss();
		}
		mStatus = Status.NowLoading;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events to other handlers.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/** Loads the cover art from the given url on a background thread */
	protected void createConverArt(final String url) {

		// A null url skips the network fetch and shows the default album image instead.
		if (url != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; onGetConverArt posts the result back through
					// mHandler.
					Bitmap bitmap = HttpController.fetch(url, null, -1);
					onGetConverArt(bitmap);
				}
			}).start();

		} else {
			onGetConverArt(null);
		}
	}

	public void onGetConverArt(final Bitmap art) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Any failure while setting the image is printed and the screen carries on.
				try {
					ImageViewEx coverart = (ImageViewEx) findViewById(R.id.coverart_image);
					if (art != null) {
						Drawable drawable = new BitmapDrawable(art);
						coverart.setImageDrawable(drawable);
					} else
						coverart.setImageResourceSkin(R.drawable.icon_defaultalbum);

					coverart.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	protected void showSleepTimer() {
		int visibility = mRemainTime > 0 ? View.VISIBLE : View.INVISIBLE;
		findViewById(R.id.timer).setVisibility(visibility);

		TextViewEx tvTitle = (TextViewEx) findViewById(R.id.timer_kind);
		tvTitle.setText(R.string.I15_sleep_timer);
		tvTitle.setVisibility(visibility);

		TextViewEx tvMin = (TextViewEx) findViewById(R.id.timer_time);
		tvMin.setText(Html.fromHtml(getString(R.string.timer_time_format, mRemainTime / 60, mRemainTime % 60)));
		tvMin.setVisibility(visibility);

		// Tracks whether the timer text is currently shown with a positive time.
		if (visibility == View.VISIBLE) mIsActiveSleepTimer = true;
		else mIsActiveSleepTimer = false;
	}

	protected void hideSleepTimer() {
		findViewById(R.id.timer).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
	}

	protected void showPlayInfo() {
		findViewById(R.id.info_text).setVisibility(View.VISIBLE);

		TextResizeView tvInfo1 = (TextResizeView) findViewById(R.id.info_text1);
		tvInfo1.setVisibility(View.VISIBLE);
		// Text is replaced only when the new value differs ignoring case, so polls carrying the
		// same metadata leave the view as is. A null value keeps the previous text.
		String currentInfo1 = tvInfo1.getText().toString();
		String artist = mNetControl.getArtistName();

		if (artist != null && !artist.equalsIgnoreCase(currentInfo1)) {
			tvInfo1.setText(artist);
		}

		TextResizeView tvInfo2 = (TextResizeView) findViewById(R.id.info_text2);
		tvInfo2.setVisibility(View.VISIBLE);
		String currentInfo2 = tvInfo2.getText().toString();
		String song = mNetControl.getSongName();

		if (song != null && !song.equalsIgnoreCase(currentInfo2)) {
			tvInfo2.setText(song);
		}

		TextResizeView tvInfo3 = (TextResizeView) findViewById(R.id.info_text3);
		tvInfo3.setVisibility(View.VISIBLE);
		String currentInfo3 = tvInfo3.getText().toString();
		String album = mNetControl.getAlbumName();

		if (album != null && !album.equalsIgnoreCase(currentInfo3)) {
			tvInfo3.setText(album);
		}
	}

	protected void hidePlayInfo() {
		findViewById(R.id.info_text).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text1).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text2).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text3).setVisibility(View.INVISIBLE);
	}

	/** Sets the control buttons from the status reported by the device */
	protected void updateBtnStatus() {
		// repeat control update
		ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);
		// All-repeat is tested before one-repeat, so if both report true the all image wins.
		if (mNetControl.isAllRepeat())
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ALL));
		else if (mNetControl.isOneRepeat())
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ONE));
		else
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_OFF));

		// The real state is now shown, so the next tap may show a guess again.
		mIsRepeatStatusUpdating = false;
		// play pause control update
		ImageButtonEx play_pause = (ImageButtonEx) findViewById(R.id.play_pause);
		if (mNetControl.isNowPlaying())
			play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PLAYING));
		else
			play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PAUSED));

		mIsPlayPauseStatusUpdating = false;
		// shuffle control update
		ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);
		if (mNetControl.isRandom())
			shuffle.setImageResource(mSkinOp.getResourceId(SKIN_SHUFFLE_ENABLED));
		else
			shuffle.setImageResource(mSkinOp.getResourceId(SKIN_SHUFFLE_DISABLED));

		mIsShuffleStatusUpdating = false;
	}

	/** Shows the next state before the device reports it */
	protected void updatePlayPauseBtnStatus() {

		// The image shows the opposite of the last reported state, e.g. playing shows the paused
		// image.
		if (!mIsPlayPauseStatusUpdating) {
			mIsPlayPauseStatusUpdating = true;
			ImageButtonEx play_pause = (ImageButtonEx) findViewById(R.id.play_pause);
			if (mNetControl.isNowPlaying()) {
				play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PAUSED));
			} else {
				play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PLAYING));
			}
		}
	}

	/** Shows the next state before the device reports it */
	protected void updateRepeatBtnStatus() {
		if (!mIsRepeatStatusUpdating) {
			mIsRepeatStatusUpdating = true;
			ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);
			// Shows the next state in the cycle: all to off, one to all, off to one.
			if (mNetControl.isAllRepeat()) {
				repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_OFF));
			} else if (mNetControl.isOneRepeat()) {
				repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ALL));
			} else {
				repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ONE));
			}
		}
	}

	/** Shows the next state before the device reports it */
	protected void updateShuffleBtnStatus() {

		if (!mIsShuffleStatusUpdating) {
			mIsShuffleStatusUpdating = true;
			ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);
			if (mNetControl.isRandom()) {
				shuffle.setImageResource(mSkinOp.getResourceId(SKIN_SHUFFLE_DISABLED));
			} else {
				shuffle.setImageResource(mSkinOp.getResourceId(SKIN_SHUFFLE_ENABLED));
			}
		}
	}

	/** Updates the cover art */
	public void updateConverArt() {
		// The art URL is built from the current device's IP address, so a device must be current
		// here.
		DSDDevice device = mService.getCurrentDevice();
		String url = mNetControl.getArtUrl(device.getIpAddress());
		createConverArt(url);
	}

	@Override
	public void onClick(View v) {
		// In demo mode an alert is shown and no command is sent.
		if (showAlertNotWorkOnDemo())
			return;
		mSoundEffect.setSoundEffect();
		// Previous and forward send their commands without a guessed image, since they have no
		// on/off state.
		switch (v.getId()) {
		case R.id.shuffle:
			updateShuffleBtnStatus();
			mService.setNetControl(NetControl.Type.RANDOM);
			break;

		case R.id.skip_previous:
			mService.setNetControl(NetControl.Type.SKIPREW);
			break;
		case R.id.play_pause:
			updatePlayPauseBtnStatus();
			mService.setNetControl(NetControl.Type.PLAYPAUSE);
			break;
		case R.id.skip_forward:
			mService.setNetControl(NetControl.Type.SKIPFF);
			break;

		case R.id.repeat:
			updateRepeatBtnStatus();
			mService.setNetControl(NetControl.Type.REPEAT);
			break;
		}
	}

	// VolumeWheel callback
	@Override
	public void onStartTrackingTouch() {

	}

	@Override
	public void onProgressChanged(VolumeWheelView volumeWheel, int progress,
			boolean fromUser) {
		// fromUser is not checked, so every change the wheel reports sends a volume command.
		mService.setMasterVolume(String.valueOf(progress));
	}

	@Override
	public void onStopTrackingTouch(VolumeWheelView volumeWheel) {

		// The final position is sent again when the drag ends, and then polling is rescheduled.
		int progress = volumeWheel.getProgress();
		mService.setMasterVolume(String.valueOf(progress));

		mVolumeBar.UpdateVolumeBar();
		
		doPollingDelay();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a finger lift toggles the info and timer; returning true consumes the whole
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mInfoVisible == View.INVISIBLE) {
				showSleepTimer();
				showPlayInfo();

				mInfoVisible = View.VISIBLE;
			} else {
				hideSleepTimer();
				hidePlayInfo();

				mInfoVisible = View.INVISIBLE;
			}
		}

		return true;
	}

	@Override
	public void onMuteClick(boolean isMuted) {
		if (showAlertNotWorkOnDemo())
			return;
		// Set before the image is reversed so a status arriving before the command takes effect
		// does not undo it.
		isMuteStatusUpdating = true;
		reverseMuteBtn();
		mService.setNetControl(NetControl.Type.MUTE);
	}

	protected void reverseMuteBtn() {
		// Flips the image relative to the last reported state in mNetControl.
		mMuteBtn.reverseMuteState(mNetControl);
	}

}
