/*
 * Drives the internet-radio preset playback screen: it starts the chosen preset, shows a progress
 * indicator, and waits for the service to report that playback is running before it builds cover
 * art, play info, the mute state and the sleep timer. Service callbacks arrive through mCallback
 * and are handed to mHandler, so the screen's fields are only changed from that handler. mStatus
 * and the mCompleate/mSuccess sets split handling into a loading phase and a complete phase.
 * Volume-wheel drags switch polling to I13_01, and a delayed runnable brings back I13 polling.
 */
package com.zendanor.Consolette.iradio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.Iradio;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.EnumSet;

public class PresetPlayback extends IradioPlaybackBase
	implements MuteButton.OnMuteClickListener, View.OnTouchListener{

	public static final int SEND_VOLUME_INTERVAL = 200;

	private static final int TITLEBAR_TITLE = R.string.I13_internet_radio;

	/**
	 * Delay in milliseconds (1000) before I13 polling is restored after initialize, a volume
	 * change or a successful command.
	 */
	private static int POLLING_REQ_DELAY = 1000;
	/**
	 * Delay in milliseconds (20000, or 20 s) that playback has to be reported as running before
	 * mIRadioStartWait gives up.
	 */
	private static int IRADIO_START_WAIT = 20000;

	private InputSource mInputSource;
	private NetControl mNetControl;
	private InputSource.Type mPlayItem;


	private VolumeBar mVolumeBar;
	private VolumeWheelView mVolumeWheel;
	private MuteButton mMuteBtn;

	/**
	 * NowLoading until createViewComponent sets Complete, and release sets it back; onGetNetStatus
	 * branches on it.
	 */
	private Status mStatus = Status.NowLoading;

	private PresetPlaybackEventListener mListener = new PresetPlaybackEventListener();

	/**
	 * Holds the overlay state that onTouch toggles; onRemainSleepTime redraws the timer only while
	 * it is VISIBLE.
	 */
	private int mInfoVisible = View.VISIBLE;

	/**
	 * Collects the WaitCommand results seen so far; onError adds Error and nothing shown removes
	 * it.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	/**
	 * Results needed before loading counts as done; with only GetNetStatus here, the first playing
	 * net status finishes loading.
	 */
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetNetStatus);

	public PresetPlayback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		// The progress indicator stays until a playing net status, an error, or pause/release
		// hides it.
		mParent.showProgress();

		// 各種コールバック登録
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// 表示されているViewを設定
		prepareViewLoaded();

		// 再生する内容を取得
		Object tag = getTag();
		if (tag != null && tag instanceof InputSource.Type) {
			mPlayItem = (InputSource.Type) tag;
			// The input source is sent only when mParent.isNowPlaying() is false; otherwise the
			// running source is left alone.
			if (!mParent.isNowPlaying()) {
				mService.setInputSource(mPlayItem);
			}
		}

		// ポーリング開始
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);

		// アイコンとタイトル再生開始処理進捗待ち
		mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);

		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {

		// 各種コールバック登録
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// 値取得ポーリング開始
		mService.requestStartPolling(PollingType.I13);


		// Loading never finished, so the progress indicator and the 20 s start wait are restarted;
		// removing the old callback first leaves only one pending wait.
		if (!mCompleate.containsAll(mSuccess)) {
			mParent.showProgress();
			mHandler.removeCallbacks(mIRadioStartWait);
			// アイコンとタイトル再生開始処理進捗待ち
			mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);
		}

	}

	@Override
	public void doOnPause() {
		// Both pending runnables are cancelled so neither polling nor the start-wait dialog fires
		// while paused.
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.removeCallbacks(mIRadioStartWait);

		// 各種コールバック登録解除
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);

		mParent.hideProgress();
	}

	/**
	 * Sets up the wheel, volume bar and mute button; createViewComponent and the MV callback later
	 * rely on these fields not being null.
	 */
	protected void prepareViewLoaded() {

		// 現在再生Viewを更新する
		createConverArt(null, null, -1);

		// ボリュームホイールの設定
		mVolumeWheel =
			(VolumeWheelView) findViewById(R.id.volumecontrol_wheel);
		mVolumeWheel.setOnVolumeWheelChangeListener(mListener);

		// ボリュームバーの設定
		ImageViewEx volumeBar =
		(ImageViewEx) findViewById(R.id.playback_volume_bar_image);
		mVolumeBar = new VolumeBar(mParent, mVolumeWheel,
								   volumeBar, VolumeBar.VolumeBarKind.VolumeBarKind_Player);

		// Seeds the wheel from the service's last master volume, with the limit as max and the
		// display value as progress, before any MV status poll arrives.
		Volume mv = mService.getLastMV();
		mVolumeWheel.setMax(mv.getLimitValueNum());
		mVolumeWheel.setProgress(mv.getDispVolumeNum());

		// ミュートボタンの設定
		mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		// An empty NetControl stands in until a real net status is received.
		mMuteBtn.updateMuteState(new NetControl());

	}

	/**
	 * Runs once, from onGetNetStatus, after playback is reported, so mNetControl is already set;
	 * the art URL is built from the current device's IP address.
	 */
	protected void createViewComponent() {
		findViewById(R.id.coverart_image).setOnTouchListener(this);
		// 再生情報の取得
		DSDDevice device = mService.getCurrentDevice();
		String url = mNetControl.getArtUrl(device.getIpAddress());
		// カバーアートの更新
		createConverArt(url, null, 8080);

		// ミュートボタンの状態を表示
		mMuteBtn.updateMuteState(mNetControl);

		// スリープタイマーの表示更新
		showSleepTimer();
		showPlayInfo();

		// ブレッドクラム更新する
		updateNavigationBar();
		// 更新ステータス更新
		mStatus = Status.Complete;

	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getRightButtonVisibility() {
		// The timer button is hidden while progress is showing.
		return ((!mParent.isProgressShowing())? View.VISIBLE: View.INVISIBLE);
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
		if (mParent.isLeftBtnBack()) {
			showPreviousView();
		} else {
			showNextView(Iradio.IradioViews.None);
		}
	}
	@Override
	public void onRightButtonClick() {
		mSoundEffect.setSoundEffect();
		Intent i = new Intent(mParent, Alarm.class);
		mParent.startActivity(i);
		// Stops polling and callbacks and resets the status, so coming back goes through loading
		// again.
		release();
	}

	@Override
	public Drawable getLeftButtonImage() {
		// Back mode shows the text without an icon; home mode shows the icon without text.
		return ((mParent.isLeftBtnBack())? null: IconState.getIconHome(mParent.getApplicationContext()));
	}
	@Override
	public int getLeftButtonTextId() {
		return ((mParent.isLeftBtnBack())? R.string.I13_back: 0);
	}

	@Override
	public Drawable getRightButtonImage() {
		return (( mIsActiveSleepTimer == false)?
				IconState.getIconTimer(getContext()): IconState.getIconTimerActive(getContext()));
	}
	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {
		// Same teardown as doOnPause, plus the status reset.
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.removeCallbacks(mIRadioStartWait);

		// 各種コールバック登録解除
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);

		mParent.hideProgress();

		// 更新ステータス更新
		mStatus = Status.NowLoading;
	}

	protected void showPlayInfo() {
		RelativeLayout r = (RelativeLayout)findViewById(R.id.info_text);
		r.setBackgroundResource(R.drawable.overlay_iradio);
		r.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) r.getLayoutParams();
		rl.topMargin = 0;
		r.setLayoutParams(rl);

		// 1行目
		TextResizeView tvInfo1 = (TextResizeView)findViewById(R.id.info_text1);
		tvInfo1.setVisibility(View.VISIBLE);
		String currentInfo1 = tvInfo1.getText().toString();
		if (mInputSource != null) {
			String name = mInputSource.getName();
			if(name != null && !name.equalsIgnoreCase(currentInfo1)) {
				tvInfo1.setText(name);
			}
		}

		// 2行目
		TextResizeView tvInfo2 = (TextResizeView)findViewById(R.id.info_text2);
		tvInfo2.setVisibility(View.VISIBLE);
		String currentInfo2 = tvInfo2.getText().toString();
		String song = mNetControl.getSongName();
		if (song != null && !song.equalsIgnoreCase(currentInfo2)) {
			tvInfo2.setText(song);
		}
	}

	protected void hidePlayInfo() {
		findViewById(R.id.info_text).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text1).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text2).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onMuteClick(boolean isMuted) {

		// In demo mode the alert is shown and nothing else changes.
		if (mParent.showAlertNotWorkOnDemo()) return;
		// While this flag is set, complete-phase net statuses do not overwrite the button;
		// mPollingReqDelay clears it at least 1000 ms after the next success.
		isMuteStatusUpdating = true;
		reverseMuteBtn();
		mService.setNetControl(NetControl.Type.MUTE);
	}

	enum Status {
		NowLoading, Complete,
	}

	private Runnable mPollingReqDelay = new Runnable() {
		@Override
		public void run() {
			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.I13);
		}
	};

	private Runnable mIRadioStartWait = new Runnable() {

		@Override
		public void run() {
			// No playing status after 20 s: tear down, then show a message whose OK returns to the
			// previous view.
			if (mNetControl == null || !mNetControl.isNowPlaying()) {
				release();

				final CommonAlertDialog alert =	new CommonAlertDialog(getContext(), R.string.P15_message);
				alert.setPositiveListener(R.string.P15_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPreviousView();
					}
				});
				mParent.showDialog(alert);

			}
		}
	};

	protected void reverseMuteBtn() {
		mMuteBtn.reverseMuteState(mNetControl);
	}

	class PresetPlaybackEventListener implements VolumeWheelView.OnVolumeWheelChangeListener {

		@Override
		public void onProgressChanged(VolumeWheelView volumeWheel, int progress, boolean fromUser) {
			// Example: dragging to 25 sends "25" as master volume under I13_01 polling. Each
			// further change pushes the I13 restore back another 1000 ms.
			if (fromUser) {
				// 再生音量を再生中に合わせて変更する。
				mHandler.removeCallbacks(mPollingReqDelay);
				mService.requestStartPolling(PollingType.I13_01);
				mService.setMasterVolume(String.valueOf(progress));
				mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);

			}
		}

		/**
		 * Cancels any pending restore so I13 polling cannot resume mid-drag.
		 */
		@Override
		public void onStartTrackingTouch() {
			// ポーリング要求の遅延を止める。
			mHandler.removeCallbacks(mPollingReqDelay);
			// ポーリング開始
			mService.requestStartPolling(PollingType.I13_01);

			mVolumeBar.UpdateVolumeBar();
		}

		@Override
		public void onStopTrackingTouch(VolumeWheelView volumeWheel) {
			// The final position is sent on release, and I13 polling returns 1000 ms later unless
			// another change intervenes.
			int progress = volumeWheel.getProgress();

			// マスターボリュームの設定
			mService.setMasterVolume(String.valueOf(progress));
			mVolumeBar.UpdateVolumeBar();

			mHandler.removeCallbacks(mPollingReqDelay);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);


		}
	}

	/**
	 * These methods can throw RemoteException and may run off the UI thread, so each one posts its
	 * view work to mHandler.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Each successful command pushes the I13 polling restore back by another 1000 ms.
			mHandler.removeCallbacks(mPollingReqDelay);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Added before the post, so any net status already queued behind this one is ignored.
			mCompleate.add(WaitCommand.Error);

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					mParent.hideProgress();
					release();
					mParent.showConnectionError();

				}
			});
		}

		@Override
		public void onGetMVStatus(final Volume value) throws RemoteException {
			super.onGetMVStatus(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skipped while dragging so polled values don't fight the user's finger.
					if (mVolumeWheel != null && !mVolumeWheel.isDragging()) {
						mVolumeWheel.setMax(value.getLimitValueNum());
						mVolumeWheel.setProgress(value.getDispVolumeNum());
						mVolumeBar.UpdateVolumeBar();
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
					// Input status counts only after loading. The first value draws play info, and
					// a function that no longer maps to mPlayItem switches away from this view.
					if (mCompleate.containsAll(mSuccess)) {
						if (mInputSource == null) {
							mInputSource = value;
							showPlayInfo();
						} else{
							mInputSource = value;
						}
						InputSource.Type current = InputSource.Type.getObject(mInputSource.getFunction());
						if (current != mPlayItem) {
							showNextView(Iradio.IradioViews.None, true);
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
					// After an error, net statuses are dropped for the life of this view.
					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}

					mNetControl = value;

					if (mStatus == Status.NowLoading) {
						// Non-playing statuses are ignored during loading, leaving the 20 s wait
						// to decide.
						if (!mNetControl.isNowPlaying()) { // 再生できてない
							return;
						}
						mCompleate.add(WaitCommand.GetNetStatus);
						if (mCompleate.containsAll(mSuccess)) {
							// 画面情報の表示
							mParent.hideProgress();
							updateNavigationBar();
							mHandler.removeCallbacks(mIRadioStartWait);
							// 再生画像の表示
							createViewComponent();
						}
					} else if (mStatus == Status.Complete) {
						updateNavigationBar();
						// A pending mute toggle keeps its locally reversed look until the flag
						// clears.
						if (!isMuteStatusUpdating) {
							mMuteBtn.updateMuteState(mNetControl);
						}
					}
				}
			});
		}

		@Override
		public void onRemainSleepTime(final int remainTime) throws RemoteException {
			super.onRemainSleepTime(remainTime);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mRemainTime = remainTime;
					if (mInfoVisible == View.VISIBLE) {
						showSleepTimer();
					}
				}
			});
		}
	};

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Each ACTION_UP on the cover art flips timer and play info between shown and hidden.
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
		// Returning true consumes every event, including down and move.
		return true;

	}
}
