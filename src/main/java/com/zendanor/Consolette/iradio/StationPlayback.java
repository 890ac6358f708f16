/*
 * Shows the playback screen for one internet radio station on a networked receiver: it sends the
 * station to the device, waits for the device's replies, then builds the controls. initialize
 * registers mCallback, requests source names and network settings, sends the station through
 * setVtuner, and schedules the polling start (1 s) and a start timeout (20 s). Every callback
 * reply is posted to mHandler. The screen counts as loaded when mCompleate contains all of
 * mSuccess, which means a net status reporting playback. createViewComponent then runs and mStatus
 * becomes Complete. After that, polled net statuses refresh the song text, navigation bar and mute
 * button, while the volume wheel and the preset chooser send commands back to the device.
 */
package com.zendanor.Consolette.iradio;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.Iradio;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.util.command.Vtuner;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.EnumSet;

public class StationPlayback extends IradioPlaybackBase implements MuteButton.OnMuteClickListener, View.OnTouchListener {
	public static final int	SEND_VOLUME_INTERVAL = 200;

	/**
	 * Row limit for the local radio station table. updatePreset inserts only while getPresetCount
	 * is below it, so with 50 rows stored the limit dialog is shown instead.
	 */
	private static int MAX_PRESET_COUNT		= 50;

	/**
	 * Delay in ms before mPollingReqDelay returns polling to the I15 type. Volume changes and
	 * success replies repost it, so polling resumes 1 s after the last such event.
	 */
	private static int POLLING_REQ_DELAY	= 1000;

	/**
	 * Time in ms (20 s) that initialize and doOnResume give the device to report playback before
	 * mIRadioStartWait gives up.
	 */
	private static int IRADIO_START_WAIT	= 20000;

	private static final int TITLEBAR_TITLE = R.string.I15_internet_radio;

	/**
	 * Static, so it outlives this instance. initialize stores a newly tagged station here and
	 * falls back to it when the view has no station tag.
	 */
	private static RadioStationItem sLastStationItem;

	/**
	 * NowLoading until createViewComponent runs, and again after release. onGetNetStatus uses it
	 * to choose between finishing the load and only refreshing.
	 */
	enum Status{
		NowLoading,
		Complete
	}

	/**
	 * Latest net status from the device, set by onGetNetStatus. It stays null until the first
	 * reply arrives, and mIRadioStartWait checks for that.
	 */
	protected NetControl mNetControl;

	private Network mNetwork;
	private InputSource mInputSource;
	private SourceName mSourceName;
	private RadioStationItem mStationItem;

	//ui
	private VolumeWheelView	mVolumeWheel;
	private VolumeBar mVolumeBar;
	private MuteButton mMuteBtn;

	private Status mStatus = Status.NowLoading;
	private PresetPlaybackEventListener mListener = new PresetPlaybackEventListener();
	private int mInfoVisible = View.VISIBLE;

	/**
	 * Wait commands reported so far. Error, added by onError, stops later source-name, net-status
	 * and network-setting replies from changing the screen.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	/**
	 * Replies required before the screen counts as loaded. Only GetNetStatus is required, so
	 * GetSourceName is recorded but does not gate loading.
	 */
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetNetStatus);

	/**
	 * Clears isMuteStatusUpdating so polled net statuses may again drive the mute button, then
	 * switches polling back to the I15 type.
	 */
	private Runnable mPollingReqDelay = new Runnable(){

		@Override
		public void run() {
			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.I15);
		}
	};

	/**
	 * Start timeout. If no net status has arrived, or the last one says the device is not playing,
	 * it stops polling and callbacks and shows a message whose OK returns to the previous view.
	 */
	private Runnable mIRadioStartWait = new Runnable(){
		@Override
		public void run() {
			if( (mNetControl == null) || (mNetControl.isNowPlaying() == false) ) {
				release();

				CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P15_message);
				alert.setPositiveListener(R.string.P15_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPreviousView();
					}
				});
				mParent.showDialog(alert);
			}
		}
	};

	public StationPlayback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(){
		LogUtil.IN();

		// Progress stays visible until a playing net status completes the load; onError and
		// release also hide it.
		mParent.showProgress();

		// The callback is registered before any request below is sent, so the replies to those
		// requests have a receiver.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// mStationItem is only assigned further down in this method, so the station-name block in
		// prepareViewLoaded runs here only if it was set earlier.
		prepareViewLoaded();

		mService.getSourceName();
		mService.getNetworkSetting();


		// A RadioStationItem tag means a newly chosen station, which is remembered and sent to the
		// device. Without one, the last remembered station is shown again and nothing is re-sent.
		Object tag = getTag();
		if( (tag != null) && (tag instanceof RadioStationItem) ) {
			mStationItem = (RadioStationItem)tag;
			sLastStationItem = mStationItem;

			setVtuner();
		}
		else {
			mStationItem = sLastStationItem;
		}

		// Both runnables are posted here; doOnPause and release remove them, so neither fires
		// while paused or after release.
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);

		LogUtil.OUT();
	}

	@Override
	public void doOnResume(){
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// Polling restarts right away on resume, because doOnPause stopped it.
		mService.requestStartPolling(PollingType.I15);

		// If the load never finished (no playing status yet), the requests are repeated and the
		// timeout is re-armed. Removing it first keeps only one copy queued.
		if( mCompleate.containsAll(mSuccess) == false ) {

			mParent.showProgress();

			mService.getSourceName();
			mService.getNetworkSetting();

			mHandler.removeCallbacks(mIRadioStartWait);
			mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);
		}
	}

	/**
	 * Undoes doOnResume: it cancels both pending runnables, stops polling and drops the callback
	 * so no replies reach a paused screen.
	 */
	@Override
	public void doOnPause(){
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.removeCallbacks(mIRadioStartWait);

		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);

		mParent.hideProgress();
	}

	protected void setVtuner(){
		// A station whose MIME type equals the web API MIME of Unknown is not sent. The screen
		// releases and shows the same message and back navigation as the start timeout.
		if( mStationItem.getMimeType().equals(RadioStationItem.MimeType.Unknown.getWebApiMime()) ) {
			release();

			CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P15_message);
			alert.setPositiveListener(R.string.P15_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showPreviousView();
				}
			});
			mParent.showDialog(alert);
		}
		else {
			// The device receives the station's name, stream URL and MIME type in a single Vtuner
			// command.
			Vtuner v = new Vtuner();
			v.setTitle(mStationItem.getName());
			v.setUrl(mStationItem.getStationUrl());
			v.setMimeType(mStationItem.getMimeType());

			mService.setVtuner(v);
		}
	}

	protected void prepareViewLoaded(){
		if( mStationItem != null ) {
			findViewById(R.id.info_text).setVisibility(View.VISIBLE);
			findViewById(R.id.add_preset).setVisibility(View.VISIBLE);

			TextResizeView tvInfo2 = (TextResizeView)findViewById(R.id.info_text2);
			tvInfo2.setVisibility(View.VISIBLE);
			tvInfo2.setText(mStationItem.getName());
		}

		// The wheel starts from the master volume last cached by the service; onGetMVStatus later
		// replaces it with polled values.
		mVolumeWheel = ((VolumeWheelView)findViewById(R.id.volumecontrol_wheel));
		mVolumeWheel.setOnVolumeWheelChangeListener(mListener);
		ImageViewEx volumeBar = ((ImageViewEx)findViewById(R.id.playback_volume_bar_image));
		// VolumeBar links the bar image to the wheel; UpdateVolumeBar calls below redraw it after
		// volume changes.
		mVolumeBar = new VolumeBar(mParent, mVolumeWheel, volumeBar, VolumeBar.VolumeBarKind.VolumeBarKind_Player);
		Volume mv = mService.getLastMV();
		mVolumeWheel.setMax(mv.getLimitValueNum());
		mVolumeWheel.setProgress(mv.getDispVolumeNum());

		mMuteBtn = (MuteButton)findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		// Starts the mute button from a newly constructed NetControl until createViewComponent
		// passes the device's reported status.
		mMuteBtn.updateMuteState(new NetControl());
	}

	/**
	 * Runs once the required replies are in. It is reached from onGetNetStatus and also from
	 * onGetSourceName if the net status was already recorded.
	 */
	protected void createViewComponent() {
		findViewById(R.id.coverart_image).setOnTouchListener(this);

		// The assign-preset button is set up only when there is no station or the station is not
		// already a preset on the app. Its label is the resource text followed by " > ".
		if( (mStationItem == null) || (mStationItem.isPresetOnApp() == false) ) {
			ButtonEx addPresetBtn = (ButtonEx)findViewById(R.id.add_preset);
			String btn = getResources().getString(R.string.I15_assign_preset);
			addPresetBtn.setText(new StringBuilder(btn).append(" > ").toString());
			addPresetBtn.setVisibility(View.VISIBLE);
			addPresetBtn.setOnClickListener(mListener);
		}

		mMuteBtn.updateMuteState(mNetControl);

		showSleepTimer();
		showPlayInfo();
		updateNavigationBar();

		// From here on, onGetNetStatus takes the refresh branch instead of the loading branch.
		mStatus = Status.Complete;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getRightButtonVisibility() {
		// The right button hides while progress is showing, so the alarm screen cannot be opened
		// during loading.
		return mParent.isProgressShowing() ? View.INVISIBLE : View.VISIBLE;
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
	public void onLeftButtonClick(){
		if( mParent.isLeftBtnBack() ) {
			showPreviousView();
		}
		else {
			showNextView(Iradio.IradioViews.None);
		}
	}

	@Override
	public void onRightButtonClick(){
		// Opens the Alarm activity and then releases this screen's polling and callback.
		mSoundEffect.setSoundEffect();

		Intent i = new Intent(mParent, Alarm.class);
		mParent.startActivity(i);

		release();
	}

	@Override
	public Drawable getLeftButtonImage() {
		return    mParent.isLeftBtnBack()
				? null
				: IconState.getIconHome(mParent.getApplicationContext());
	}

	@Override
	public Drawable getRightButtonImage() {
		// mIsActiveSleepTimer comes from the base class and selects the active or idle timer icon.
		return   !mIsActiveSleepTimer
				? IconState.getIconTimer(getContext())
				: IconState.getIconTimerActive(getContext());
	}

	@Override
	public int getLeftButtonTextId() {
		return mParent.isLeftBtnBack() ? R.string.I15_back : 0;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public void storeAppData() {}

	@Override
	protected void release(){
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.removeCallbacks(mIRadioStartWait);

		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);

		mParent.hideProgress();

		mStatus = Status.NowLoading;
	}

	/**
	 * Overwrites the second info line, which first shows the station name, with the song name. It
	 * only does so when the name is non-null and differs ignoring case, and it reads mNetControl,
	 * so a net status must already have arrived.
	 */
	protected void showPlayInfo(){
		findViewById(R.id.info_text).setVisibility(View.VISIBLE);
		findViewById(R.id.add_preset).setVisibility(View.VISIBLE);

		TextResizeView tvInfo2 = (TextResizeView)findViewById(R.id.info_text2);
		tvInfo2.setVisibility(View.VISIBLE);
		String currentInfo2 = tvInfo2.getText().toString();

		String song = mNetControl.getSongName();
		if( (song != null) && (song.equalsIgnoreCase(currentInfo2) == false) ) {
			tvInfo2.setText(song);
		}
	}

	protected void hidePlayInfo(){
		findViewById(R.id.info_text).setVisibility(View.INVISIBLE);
		findViewById(R.id.add_preset).setVisibility(View.INVISIBLE);
		findViewById(R.id.info_text2).setVisibility(View.INVISIBLE);
	}

	/**
	 * Counts every row of the local radio station table by querying only the station_id column,
	 * then closes the cursor before returning.
	 */
	public int getPresetCount(){
		Uri uri = LocalData.RadioStation.CONTENT_URI;
		String[] colums = {
			"station_id"
		};
		Cursor c =getContext().getContentResolver().query(uri, colums, null, null, null);

		int count = c.getCount();
		c.close();

		return count;
	}

	/**
	 * Saves the current station to the local table. If its station_id is already stored, or the
	 * table is at MAX_PRESET_COUNT, a dialog is shown whose OK reopens the preset chooser.
	 * preset_id is stored as null.
	 */
	protected void updatePreset(){
		if( mStationItem != null ) {
			Uri uri = LocalData.RadioStation.CONTENT_URI;

			String[] colums = {
				"station_id"
			};

			String where = "station_id=?";

			String[] args = {
				mStationItem.getStationId()
			};

			Cursor c = getContext().getContentResolver().query(uri, colums, where, args, null);

			ContentValues values = new ContentValues();

			values.put("name", mStationItem.getName());
			values.put("mime_type", mStationItem.getMimeType());
			values.put("fomat", mStationItem.getFormat());
			values.put("location", mStationItem.getLocation());
			values.put("description", mStationItem.getDescription());
			values.put("bookmark", mStationItem.getBookmark());
			values.put("website_url", mStationItem.getWebsiteUrl());
			values.put("station_id", mStationItem.getStationId());
			values.put("station_url", mStationItem.getStationUrl());
			values.put("station_logo", mStationItem.getStationLogo());
			values.put("station_location", mStationItem.getStationLocation());
			values.put("has_schedule", mStationItem.hasSchedule());
			values.put("has_podcast", mStationItem.hasPodcast());
			values.put("sponsored", mStationItem.isSponsored());
			values.putNull("preset_id");

			// The duplicate check comes first, so a stored station gets the duplicate message even
			// when the table is full.
			if ( c.moveToFirst() ) {
				CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P21_message);
				alert.setPositiveListener(R.string.P21_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						visibleAddPresetView();
					}
				});
				mParent.showDialog(alert);
			}
			else if( getPresetCount() < MAX_PRESET_COUNT ) {
				getContext().getContentResolver().insert(uri, values);
			}
			else {
					CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P10_message);
					alert.setPositiveListener(R.string.P10_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							visibleAddPresetView();
						}
					});
					mParent.showDialog(alert);
			}

			// The cursor is closed after every branch; getPresetCount opens and closes its own
			// cursor separately.
			c.close();
		}
	}

	/**
	 * Shows the preset chooser. Slots 1 to 6 are labelled with the device's internet radio source
	 * names from mSourceName, plus on-app and cancel buttons. Every button routes to mListener.
	 */
	protected void visibleAddPresetView(){
		ViewGroup vg = (ViewGroup)findViewById(R.id.add_preset_view);
		vg.setVisibility(View.VISIBLE);

		ButtonEx preset1 = (ButtonEx)vg.findViewById(R.id.preset1);
		preset1.setText(mSourceName.getiRadio1());
		preset1.setOnClickListener(mListener);

		ButtonEx preset2 = (ButtonEx)vg.findViewById(R.id.preset2);
		preset2.setText(mSourceName.getiRadio2());
		preset2.setOnClickListener(mListener);

		ButtonEx preset3 = (ButtonEx)vg.findViewById(R.id.preset3);
		preset3.setText(mSourceName.getiRadio3());
		preset3.setOnClickListener(mListener);

		ButtonEx preset4 = (ButtonEx)vg.findViewById(R.id.preset4);
		preset4.setText(mSourceName.getiRadio4());
		preset4.setOnClickListener(mListener);

		ButtonEx preset5 = (ButtonEx)vg.findViewById(R.id.preset5);
		preset5.setText(mSourceName.getiRadio5());
		preset5.setOnClickListener(mListener);

		ButtonEx preset6 = (ButtonEx)vg.findViewById(R.id.preset6);
		preset6.setText(mSourceName.getiRadio6());
		preset6.setOnClickListener(mListener);

		ButtonEx presetOnApp = (ButtonEx)vg.findViewById(R.id.preset_on_app);
		presetOnApp.setText(R.string.I16_preset_on_app);
		presetOnApp.setOnClickListener(mListener);

		ButtonEx presetCancel = (ButtonEx)vg.findViewById(R.id.preset_cancel);
		presetCancel.setText(R.string.I16_cancel);
		presetCancel.setOnClickListener(mListener);

		FontUtil.setTypefaceBd(preset1);
		FontUtil.setTypefaceBd(preset2);
		FontUtil.setTypefaceBd(preset3);
		FontUtil.setTypefaceBd(preset4);
		FontUtil.setTypefaceBd(preset5);
		FontUtil.setTypefaceBd(preset6);
		FontUtil.setTypefaceBd(presetOnApp);
		FontUtil.setTypefaceBd(presetCancel);
	}

	protected void invisibleAddPresetView(){
		ViewGroup vg = (ViewGroup)findViewById(R.id.add_preset_view);

		vg.setVisibility(View.GONE);
	}

	protected void reverseMuteBtn(){
		// Flips the mute button locally without waiting for the device's reply.
		mMuteBtn.reverseMuteState(mNetControl);
	}

	@Override
	public void onMuteClick(boolean isMuted) {
		// Does nothing when the demo alert is shown. Otherwise isMuteStatusUpdating stops polled
		// statuses from undoing the local flip until mPollingReqDelay clears it after onSuccess
		// reposts it.
		if( mParent.showAlertNotWorkOnDemo() == false ) {

			isMuteStatusUpdating = true;

			reverseMuteBtn();
			mService.setNetControl(NetControl.Type.MUTE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_UP toggles the info and sleep timer; returning true for every event keeps
		// the rest of the touch gesture coming to this listener.
		if( event.getAction() == MotionEvent.ACTION_UP ) {
			if( mInfoVisible == View.INVISIBLE ) {
				showSleepTimer();
				showPlayInfo();

				mInfoVisible = View.VISIBLE;
			}
			else {
				hideSleepTimer();
				hidePlayInfo();

				mInfoVisible = View.INVISIBLE;
			}
		}

		return true;
	}

	class PresetPlaybackEventListener implements View.OnClickListener, VolumeWheelView.OnVolumeWheelChangeListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The sound effect plays for every click, including ids not handled below.
			mSoundEffect.setSoundEffect();
			switch( id ) {
			// Slots 1 to 6 send the matching ADDPRESET command to the device, and every slot
			// closes the chooser.
			case R.id.preset1:
				mService.setNetControl(NetControl.Type.ADDPRESET1);
				invisibleAddPresetView();
				break;
			case R.id.preset2:
				mService.setNetControl(NetControl.Type.ADDPRESET2);
				invisibleAddPresetView();
				break;
			case R.id.preset3:
				mService.setNetControl(NetControl.Type.ADDPRESET3);
				invisibleAddPresetView();
				break;
			case R.id.preset4:
				mService.setNetControl(NetControl.Type.ADDPRESET4);
				invisibleAddPresetView();
				break;
			case R.id.preset5:
				mService.setNetControl(NetControl.Type.ADDPRESET5);
				invisibleAddPresetView();
				break;
			case R.id.preset6:
				mService.setNetControl(NetControl.Type.ADDPRESET6);
				invisibleAddPresetView();
				break;
			case R.id.preset_on_app:
				// updatePreset runs before the chooser is hidden, so a dialog it shows can reopen
				// the chooser later from its OK handler.
				updatePreset();
				invisibleAddPresetView();
				break;
			case R.id.preset_cancel:
				invisibleAddPresetView();
				break;
			case R.id.add_preset:
				// The add-preset button opens the chooser only if the demo alert was not shown.
				if( mParent.showAlertNotWorkOnDemo() == false ) {
					visibleAddPresetView();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onProgressChanged(VolumeWheelView volumeWheel, int progress, boolean fromUser) {

			// Only user drags are handled. Each step switches polling to I15_01, sends the volume
			// and pushes the return to I15 another 1 s later.
			if( fromUser == true ) {
				mHandler.removeCallbacks(mPollingReqDelay);
				mService.requestStartPolling(PollingType.I15_01);

				// Send set volume
				mService.setMasterVolume(String.valueOf(progress));

				mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
			}

		}

		@Override
		public void onStartTrackingTouch() {
			// Polling switches to I15_01 as soon as the wheel is touched, and the pending return
			// to I15 is cancelled.
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.I15_01);

			mVolumeBar.UpdateVolumeBar();
		}

		@Override
		public void onStopTrackingTouch(VolumeWheelView volumeWheel) {
			// The final wheel value is sent once more on release, and the return to I15 polling is
			// re-armed.
			int progress = volumeWheel.getProgress();

			// SendVolume
			mService.setMasterVolume(String.valueOf(progress));

			mVolumeBar.UpdateVolumeBar();

			mHandler.removeCallbacks(mPollingReqDelay);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}

	}

	/**
	 * Service replies. Each one posts its work to mHandler, so state and views change on the
	 * handler's thread.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();

			// A successful command pushes the return to I15 polling (and the mute-flag reset)
			// another POLLING_REQ_DELAY later.
			mHandler.removeCallbacks(mPollingReqDelay);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();

			// After Error is recorded, source-name, net-status and network-setting replies are
			// ignored until the instance is recreated; the screen releases and shows a connection
			// error.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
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
					// Skipped while the user drags the wheel, so polled values do not fight the
					// finger.
					if( (mVolumeWheel != null) && (mVolumeWheel.isDragging() == false) ) {
						mVolumeWheel.setMax(value.getLimitValueNum());
						mVolumeWheel.setProgress(value.getDispVolumeNum());
						mVolumeBar.UpdateVolumeBar();
					}
				}
			});
		}

		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException {
			super.onGetSourceName(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Stores the source names used to label the preset chooser. It completes the
					// load here only if a playing net status was already recorded.
					if( mCompleate.contains(WaitCommand.Error) == false ) {
						mSourceName = value;

						mCompleate.add(WaitCommand.GetSourceName);

						 if( mCompleate.containsAll(mSuccess) ) {
							 mParent.hideProgress();
							 updateNavigationBar();
							 createViewComponent();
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
					if( mCompleate.contains(WaitCommand.Error) == false ) {
						mNetControl = value;

						// While loading, only a status that reports playback is recorded. Other
						// statuses just update mNetControl and leave the decision to the start
						// timeout.
						if( mStatus == Status.NowLoading ) {
							if( mNetControl.isNowPlaying() == true ) {
								mCompleate.add(WaitCommand.GetNetStatus);

								 if( mCompleate.containsAll(mSuccess) ) {
									 mParent.hideProgress();
									 updateNavigationBar();
									 createViewComponent();
								 }
							}
						}
						else if( mStatus == Status.Complete ){
							updateNavigationBar();

							if( mInfoVisible == View.VISIBLE ) {
								showPlayInfo();
							}

							// While a local mute flip is pending, the mute button keeps its
							// flipped state.
							if( isMuteStatusUpdating == false ) {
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
					mInputSource = value;

					 // Once loaded, if the device's input function is no longer IRADIO, the screen
					 // moves on to IradioViews.None. This handler does not check for Error.
					 if( mCompleate.containsAll(mSuccess) ) {
						 InputSource.Type current = InputSource.Type.getObject(mInputSource.getFunction());

						 if( current != InputSource.Type.IRADIO ) {
							    showNextView(Iradio.IradioViews.None, Boolean.TRUE);
							}
					 }
				}
			});
		}

		@Override
		public void onGetNetworkSetting(final Network value) throws RemoteException {
			super.onGetNetworkSetting(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if( mCompleate.contains(WaitCommand.Error) == false ) {
						mNetwork = value;

						// With a proxy set, the cover art loader gets a proxy host and port;
						// otherwise it gets null and -1. A null URL is passed when there is no
						// station.
						if( mStationItem != null ) {
							String url = mStationItem.getStationLogo();

							if( mNetwork.isProxy() ) {

								String s =    (mNetwork.isProxyName() == true)
											?  mNetwork.getProxyaddress()
											:  mNetwork.getProxyname();

								createConverArt(url, s, mNetwork.getPortNum());
							}
							else {
								createConverArt(url, null, -1);
							}
						}
						else {
							createConverArt(null, null, -1);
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
					// Stores the remaining sleep time for the base class and redraws it only while
					// the info overlay is visible.
					mRemainTime = remainTime;
					if( mInfoVisible == View.VISIBLE ) {
						showSleepTimer();
					}
				}
			});
		}
	};

}
