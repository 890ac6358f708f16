/*
 * Drives the home screen of a remote-control app for a networked audio device, talking to it
 * through a bound service. initialize() shows a loading dialog, registers the network callback,
 * builds the list of input-source icons and asks for the friendly name and status polling. The
 * callback posts each reply to the UI handler. Once the friendly name, input-source status and net
 * status have all arrived, createViewComponent() builds the widgets and the state moves to
 * Complete. From then on, status replies refresh the device image, icons, now-playing button and
 * mute button. Pausing stops polling, unregisters the callback and saves the icon list.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.home.ControlAdapter;
import com.zendanor.Consolette.home.ControlItem;
import com.zendanor.Consolette.home.ControlListener;
import com.zendanor.Consolette.home.ControlView;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.ImageButtonEx;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.MuteButton;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.VolumeBar;
import com.zendanor.Consolette.widget.VolumeWheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.constant.BatteryLevel;
import com.zendanor.ConsoletteLib.constant.DeviceResionType;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for the icon grid, the volume wheel, the mute button, clicks and touches,
 * so all of these events funnel into this activity's shared fields.
 */
public class Home extends ActivityEx implements ControlListener,
												VolumeWheelView.OnVolumeWheelChangeListener,
												View.OnClickListener,
												MuteButton.OnMuteClickListener,
												View.OnTouchListener
{
	/**
	 * Normal shows only the VISIBLE and ACTIVE icons; Edit shows every icon so the user can add,
	 * remove or reorder them.
	 */
	public enum ControlState {
		Normal,
		Edit,
	}

	/**
	 * NowLoading routes status callbacks into the completion check and blocks navigation. Complete
	 * routes them into view refreshes.
	 */
	enum Status {
		NowLoading,
		Complete,
	}

    public static final int SEND_VOLUME_INTERVAL = 200;

    /**
     * Keys looked up in the device's input-source map to decide which icons to offer when no saved
     * icon list exists.
     */
    public static String ICON_TYPE_IRADIO = "26";
    public static String ICON_TYPE_DOCK   = "28";
    public static String ICON_TYPE_USB    =	"27";
    public static String ICON_TYPE_AUX     = "10";
    public static String ICON_TYPE_MEDIALIB = "25";

	/**
	 * Delay in milliseconds before polling returns to the H01 type after a command succeeds or the
	 * volume wheel is released.
	 */
	private static int POLLING_REQ_DELAY = 1000;

	private Status mStatus = Status.NowLoading;
	/**
	 * Set while a mute toggle is pending so polled net status does not overwrite the locally
	 * reversed mute button. It is cleared when mPollingReqDelay runs or on resume.
	 */
	private boolean isMuteStatusUpdating;

	private ControlState mState = ControlState.Normal;

	private String mFriendlyName;
	private InputSource mInputSource;
	private NetControl mNetControl;
	private NavigationBar mTitlebar;
	private HomeView mHomeView = new HomeView(this);
	private ControlView mControlView;
	private ControlAdapter mAdapter;
	private SoundEffect mSoundEffect;

	protected CommonProgressDialog mProgress;

	private ArrayList<ControlItem> mItems = new ArrayList<ControlItem>();

	private VolumeBar mVolumeBar;
	private VolumeWheelView mVolumeWheel;
	private MuteButton mMuteBtn;

	private ImageViewEx mNowPlayingIcon;
	private TextViewEx mNowPlayingText;
	/**
	 * True while the now-playing icon is held down, so net-status updates do not replace the
	 * pressed image.
	 */
	private boolean mIsNowPlayingPress;
	/**
	 * Mirrors whether a sleep timer is running. The navigation bar controller reads it to choose
	 * the right-button image.
	 */
	protected boolean mIsActiveSleepTimer;

    /**
     * Handler
     */
    protected Handler mHandler = new Handler();

	/**
	 * Records which of the awaited replies have arrived during loading, plus WaitCommand.Error if
	 * the service reported a failure.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	/**
	 * All three of these must be present in mCompleate before the screen is built, whatever order
	 * they arrive in.
	 */
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetFriendlyName, WaitCommand.GetSIStatus, WaitCommand.GetNetStatus);

	/**
	 * Runnable
	 */
    private Runnable mPollingReqDelay = new Runnable() {

        @Override
        public void run() {
            // Mute state may be refreshed from polling again now that the pending toggle has had
            // time to reach the device.
            isMuteStatusUpdating = false;
            mService.requestStartPolling(PollingType.H01);
        }
    };

	/**
	 * Set Callback
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
		// On each successful command, the pending return to H01 polling is pushed back, so it
		// fires only after 1000 ms without further successes.
		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// delay polling request
			mHandler.removeCallbacks(mPollingReqDelay);
			// Removing before posting keeps at most one pending instance of the runnable in the
			// handler queue.
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();

			// The flag is set on the calling thread before the post, so status replies already
			// queued behind it find Error and skip building the screen.
			mCompleate.add(WaitCommand.Error);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
	    			mService.requestStopPolling();
					mService.unregisterCallback(mNetCallback);
					mProgress.dismiss();
					showConnectionError();
				}
			});
		}

		@Override
		public void onGetBatStatus(final String value) throws RemoteException {
			super.onGetBatStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Unknown values map to NONE and leave the battery icon untouched.
					BatteryLevel bl = BatteryLevel.find(value);
					if (bl != BatteryLevel.NONE) {
						ImageViewEx iv = (ImageViewEx) findViewById(R.id.battery_level);
						iv.setImageResource(bl.getResource());
						iv.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		@Override
		public void onGetMVStatus(final Volume value) throws RemoteException {
			super.onGetMVStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skipped while the user drags the wheel, so polled volume does not fight the
					// finger. The wheel is null until createViewComponent has run.
					if (mVolumeWheel != null && !mVolumeWheel.isDragging()) {
						mVolumeWheel.setMax(value.getLimitValueNum());
						mVolumeWheel.setProgress(value.getDispVolumeNum());
						mVolumeBar.UpdateVolumeBar();
					}
				}
			});
		}

		@Override
		public void onGetFriendlyName(final String value) throws RemoteException {
			super.onGetFriendlyName(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// After an error the loading dialog is gone, so a late friendly name must not
					// build the screen. This reply is not split by mStatus, so it is always
					// treated as part of loading.
					if(mCompleate.contains(WaitCommand.Error)){
						return;
					}
					mFriendlyName = value;
					mCompleate.add(WaitCommand.GetFriendlyName);
					// Whichever of the three awaited replies arrives last triggers the hide and
					// the build, exactly as in the net and input-source handlers.
					if (mCompleate.containsAll(mSuccess)) {
						mProgress.hide();
						createViewComponent();
					}
				}
			});
		}

		public void onGetNetStatus(final NetControl value) throws RemoteException {
            super.onGetNetStatus(value);
            mHandler.post(new Runnable() {
            @Override
                public void run() {
                    mNetControl = value;
                    // The net status is stored first in both phases, so createViewComponent and
                    // later refreshes read the latest value.
                    if(mStatus == Status.NowLoading){
                        if(mCompleate.contains(WaitCommand.Error)){
                            return;
                        }
                        mCompleate.add(WaitCommand.GetNetStatus);
                        if (mCompleate.containsAll(mSuccess)) {
                            mProgress.hide();
                            createViewComponent();
                        }
                    }else if(mStatus == Status.Complete){
	    				// While the now-playing icon is pressed, its pressed image is kept. The
	    				// touch handler calls dispNowPlaying itself on release.
	    				if(!mIsNowPlayingPress) {
	    					dispNowPlaying();
	    				}
                        // Skipped during a pending mute toggle, since polled status may still show
                        // the old mute state.
                        if(!isMuteStatusUpdating) {
                            mMuteBtn.updateMuteState(mNetControl);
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
					// The same input-source value drives the completion check during loading and,
					// once complete, the big device image and the ACTIVE icon highlight.
					if(mStatus == Status.NowLoading){
						if(mCompleate.contains(WaitCommand.Error)){
							return;
						}
						mCompleate.add(WaitCommand.GetSIStatus);
						if (mCompleate.containsAll(mSuccess)) {
							mProgress.hide();
							createViewComponent();
						}
					}else if(mStatus == Status.Complete){
						// update image
						updateDeviceImage();
						updateHomeIcon();
					}
				}
			});
		}

		@Override
		public void onRemainSleepTime(final int remainTime) throws RemoteException {
			mHandler.post(new Runnable(){

				@Override
				public void run() {

					// A positive remaining time shows the timer row; zero or negative hides it.
					final int visible = (remainTime>0) ? View.VISIBLE : View.INVISIBLE;

					TextViewEx tvTitle = (TextViewEx) findViewById(R.id.timer_kind);
					tvTitle.setText(R.string.I15_sleep_timer);
					tvTitle.setVisibility(visible);

					TextViewEx tvMin = (TextViewEx) findViewById(R.id.timer_time);
					// The remaining time is split by 60 into quotient and remainder for the format
					// string; for example, 125 gives 2 and 5.
					tvMin.setText(Html.fromHtml(getString(R.string.timer_time_format,
							remainTime/60,
							remainTime%60)));
					tvMin.setVisibility(visible);
					ImageButtonEx button = (ImageButtonEx)findViewById(R.id.titlebar_next);
					SkinOperation so = new SkinOperation(getApplicationContext());
					// The title-bar button image is set directly here, and the flag is also stored
					// so HomeView picks the same image when the bar is rebuilt.
					if( visible == View.VISIBLE) {
						mIsActiveSleepTimer = true;
						int id = so.getResourceId(IconState.Icon.IconTimerActive.getNormal());
						button.setImageResource(id);
					} else {
						mIsActiveSleepTimer = false;
						int id = so.getResourceId(IconState.Icon.IconTimer.getNormal());
						button.setImageResource(id);
					}
					// The title bar exists only after createViewComponent. Calling setView again
					// makes it re-query HomeView, including getRightButtonImage.
					if(mTitlebar != null){
						mTitlebar.setView(mHomeView);
					}
				}
			});
		}
	};

/////////////////////////////////////////////////////////////////////////////
// life cycle
/////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before any findViewById in initialize or createViewComponent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

	    // initialize sound effects
	    mSoundEffect = new SoundEffect(this);
	}

	@Override
	public void onBindCompleted() {

		super.onBindCompleted();

		// Service binding and boot can complete in either order. Initializing here covers the case
		// where binding finishes last, and doOnResume covers the rest.
		if (isBootCompleted()) {
			initialize();
		}
	}

    @Override
    public void doOnResume() {
        // A mute toggle left pending across a pause would otherwise keep suppressing mute updates.
        isMuteStatusUpdating = false;
        initialize();
    }

/////////////////////////////////////////////////////////////////////////////
//  initialize
/////////////////////////////////////////////////////////////////////////////

    private String hasInputSource(Map<String, String> inputSources, String key)
    {
        // Returns the input-source name under the exact key, falling back to the lower-cased key.
        // It returns null when neither entry exists or both are empty.
        String ret = inputSources.get(key);
        if (ret == null || ret.length() <= 0) {
            String tmp = inputSources.get(key.toLowerCase());
            if(tmp == null || tmp.length() <= 0) {
                ret = null;
            } else {
                ret = tmp;
            }
        }
        return ret;
    }

    protected void initialize() {

        // All service work needs the binding. When it is not ready, only the 12-hour-format
        // setting at the end is applied.
        if(isBindCompleted()){

            // progress
            mProgress = new CommonProgressDialog(this);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(getString(R.string.S01_loading));
            mProgress.doShow();

            // register callback
            mService.registerCallback(mNetCallback);
            mService.registerResitctCmdFilter(mNetCallback);
            registerDLNAPlayback();

            mHomeView.initialize();

            // Battery icon visibility depends on whether the device reports battery support.
            // onGetBatStatus can show it again later with a level image.
            DeviceInformation di = mService.getCurrentDevice().getDeviceInfomation();
            ImageViewEx iv = (ImageViewEx) findViewById(R.id.battery_level);
            if (di != null && di.isBatterySupport()) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }

            // The list is rebuilt on every initialize, so icons never accumulate across resumes.
            mItems.clear();

            // Demo mode always offers all five icons with their built-in names, in the order
            // Iradio, Dock, Usb, Aux, MediaLibrary.
            if (mService.isDemoMode()) {
                Resources r = getResources();
                mItems.add(new ControlItem(ControlItem.Type.Iradio, ControlItem.Display.VISIBLE, r.getString(ControlItem.Type.Iradio.getName())));
                mItems.add(new ControlItem(ControlItem.Type.Dock, ControlItem.Display.VISIBLE, r.getString(ControlItem.Type.Dock.getName())));
                mItems.add(new ControlItem(ControlItem.Type.Usb, ControlItem.Display.VISIBLE, r.getString(ControlItem.Type.Usb.getName())));
                mItems.add(new ControlItem(ControlItem.Type.Aux, ControlItem.Display.VISIBLE, r.getString(ControlItem.Type.Aux.getName())));
                mItems.add(new ControlItem(ControlItem.Type.MediaLibrary, ControlItem.Display.VISIBLE, r.getString(ControlItem.Type.MediaLibrary.getName())));
            } else {
                //get device items from app settings
                List<ControlItem> items = AppSettings.getControlItems(this);
                // With no saved list, icons come from the device. For example, a device whose
                // input sources contain only "26" and "10" yields an Iradio and an Aux icon, both
                // visible and named by the device.
                if (items.isEmpty()) {
                    DeviceInformation devInfo = mService.getCurrentDevice().getDeviceInfomation();
                    Map<String, String> inputSources = devInfo.getInputSources();
                    String inputSourceName = hasInputSource(inputSources, ICON_TYPE_IRADIO);
                    if (inputSourceName != null) {
                        mItems.add(new ControlItem(ControlItem.Type.Iradio, ControlItem.Display.VISIBLE, inputSourceName));
                    }
                    inputSourceName = hasInputSource(inputSources, ICON_TYPE_DOCK);
                    if (inputSourceName != null) {
                        mItems.add(new ControlItem(ControlItem.Type.Dock, ControlItem.Display.VISIBLE, inputSourceName));
                    }
                    inputSourceName = hasInputSource(inputSources, ICON_TYPE_USB);
                    if (inputSourceName != null) {
                        mItems.add(new ControlItem(ControlItem.Type.Usb, ControlItem.Display.VISIBLE, inputSourceName));
                    }
                    inputSourceName = hasInputSource(inputSources, ICON_TYPE_AUX);
                    if (inputSourceName != null) {
                        mItems.add(new ControlItem(ControlItem.Type.Aux, ControlItem.Display.VISIBLE, inputSourceName));
                    }
                    inputSourceName = hasInputSource(inputSources, ICON_TYPE_MEDIALIB);
                    if (inputSourceName != null) {
                        mItems.add(new ControlItem(ControlItem.Type.MediaLibrary, ControlItem.Display.VISIBLE, inputSourceName));
                    }
                } else {
                    // A saved list is used as is, keeping the user's order and hidden icons from
                    // the last save in doOnPause.
                    for (ControlItem item : items) {
                        mItems.add(item);
                    }
                }
            }
            // get friendly name
            mService.getFriendlyName();
            // start Polling
            mService.requestStartPolling(PollingType.H01);
        }
        // Uses the device manager's current device rather than the service, and runs even without
        // a binding.
        DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
        if (device != null) {
            DeviceResionType resion = device.getDeviceInfomation().getInduce();
            // The 12-hour clock format for alarms is enabled only when the device reports the NA
            // region.
            AlarmBean.setEnabled12HourFormat(this, resion == DeviceResionType.NA);
        }
	}

	/*****************************************************************
	 * create view component
	 *****************************************************************/
	protected void createViewComponent() {
		// set navigation bar
		mTitlebar = (NavigationBar)findViewById(R.id.navigation_bar);
		// The title bar reads its title and buttons from mHomeView, whose title is the friendly
		// name already received during loading.
		mTitlebar.initialize();
		mTitlebar.setView(mHomeView);

		updateDeviceImage();

		// set volume wheel view
		mVolumeWheel = (VolumeWheelView)findViewById(R.id.volumecontrol_wheel);
		mVolumeWheel.setOnVolumeWheelChangeListener(this);

		ImageViewEx volumeBar = (ImageViewEx) findViewById(R.id.home_volume_bar_image);
		mVolumeBar = new VolumeBar(this, mVolumeWheel, volumeBar, VolumeBar.VolumeBarKind.VolumeBarKind_Home);
		// The wheel starts from the service's last known master volume; later onGetMVStatus
		// replies keep it current.
		Volume mv = mService.getLastMV();
		mVolumeWheel.setMax(mv.getLimitValueNum());
		mVolumeWheel.setProgress(mv.getDispVolumeNum());

		// volume mute button
		mMuteBtn = (MuteButton)findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		// mNetControl is already set because the net status is one of the three replies that
		// trigger this build.
		mMuteBtn.updateMuteState(mNetControl);

		// setting button
		findViewById(R.id.setting).setOnClickListener(this);

		// now playing button
		View v = findViewById(R.id.nowplaying);
		mNowPlayingIcon = (ImageViewEx)v.findViewById(R.id.control_icon);
		mNowPlayingIcon.setImageResourceSkin("btn_device08");
		mNowPlayingIcon.setOnTouchListener(this);
		mNowPlayingIcon.setOnClickListener(this);
		// The now-playing button starts hidden until a net-status update reports playback through
		// dispNowPlaying.
		mNowPlayingIcon.setVisibility(View.INVISIBLE);

		mNowPlayingText = (TextViewEx)v.findViewById(R.id.control_name);
		mNowPlayingText.setText(R.string.H01_nowplaying);
		mNowPlayingText.setVisibility(View.INVISIBLE);
		mNowPlayingText.setTextColorSkin("home_icon_text");
		FontUtil.setTypefaceBd(mNowPlayingText);

		// The grid starts in Normal state, so only VISIBLE and ACTIVE icons are handed to the
		// adapter.
		mAdapter = new ControlAdapter(getApplicationContext(),getNormalClone());
		mAdapter.setListener(this);
		mControlView = (ControlView)findViewById(R.id.home_control);
		mControlView.setAdapter(mAdapter);
		mControlView.setListener(this);

		// initialize home stop
		mService.viewHomeFinish();
		// From here, status callbacks refresh views instead of counting toward loading, and
		// touches and clicks are accepted.
		mStatus = Status.Complete;

		// In demo mode an input-source request is issued so the device image and active icon get
		// filled in.
		if (mService.isDemoMode()) {
			mService.getSIStatus();
		}
	}

	@Override
	public void doOnPause() {
		// Prevents a pending H01 polling request from firing after the activity has stopped
		// listening.
		mHandler.removeCallbacks(mPollingReqDelay);

		if(isBindCompleted()){
			// Leaving Edit state before saving restores the normal layout for the next time the
			// screen shows.
			if (mAdapter != null && mControlView != null && mState == ControlState.Edit) {
				switchNormalState();
			}
			// stop polling and unregister callback
			mService.requestStopPolling();
			mService.unregisterCallback(mNetCallback);
			unregisterDLNAPlayback();
			mProgress.dismiss();
			// The icon order and visibility are saved only outside demo mode, so the fixed demo
			// list never replaces the user's list.
			if (!mService.isDemoMode()) {
				AppSettings.setControlItems(this, mItems);
			}
		}
		// Resetting to NowLoading makes the next resume's status replies go through the loading
		// path again.
		mStatus = Status.NowLoading;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Neither key handler calls the Activity defaults and both report the key as unhandled, so
		// the Activity's own key handling, such as Back finishing it, is not reached through them.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		// check other area when an editting.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// In Edit state, lifting a finger outside the icon grid's visible rectangle ends
			// editing.
			if (mState == ControlState.Edit) {
				// check for icon area.
				Rect r = new Rect();
				mControlView.getGlobalVisibleRect(r);
				// The touch is compared with the grid's on-screen rectangle, so any release
				// outside it counts as leaving the grid.
				boolean hit = r.contains(x, y);

				if (!hit) {
					switchNormalState();
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onAdd(int pos, ControlItem type) {

		// Edit operations work on mItems indexes, which in Edit state match the adapter because
		// the edit list includes hidden icons.
		if (isCheck(pos)) {
			// add image
			visible(pos);
			requestLayout(getEditClone());
		}
	}

	@Override
	public void onRemove(int pos) {

		if (isCheck(pos)) {
			// remove image
			invisible(pos);
			requestLayout(getEditClone());
		}
	}

	@Override
	public void onDrag(int pos) {

		// The dragged icon's visible field, distinct from display, is hidden so only the dragged
		// copy shows; onDrop restores it.
		if (isCheck(pos)) {
			mItems.get(pos).visible = View.INVISIBLE;
			requestLayout(getEditClone());
		}
	}

	@Override
	public void onDrop(int from, int to) {
		LogUtil.v("onDrop from:" + from + " to:" + to);
		// The source icon is shown again even when the drop target is out of range, in which case
		// no swap happens.
		if (isCheck(from)) {
			ControlItem itemFrom = mItems.get(from);
			itemFrom.visible = View.VISIBLE;
			// A valid target swaps the two entries. For example, dropping from 1 onto 3 exchanges
			// the icons at indexes 1 and 3.
			if (isCheck(to)) {
				ControlItem itemTo = mItems.get(to);
				set(to, itemFrom);
				set(from, itemTo);
			}
			requestLayout(getEditClone());
		}
	}

	public void updateDeviceImage(){
		ImageViewEx iv = (ImageViewEx) findViewById(R.id.home_contents_image);
		// Needs mInputSource set, which is guaranteed once the input-source reply has counted
		// toward loading.
		InputSource.Type type = InputSource.Type.getObject(mInputSource.getFunction());
		iv.setImageResourceSkin(type.getBigIcon());
		TextViewEx tv = (TextViewEx) findViewById(R.id.home_contents_text);
		tv.setText(mInputSource.getName());
	}

	public void updateHomeIcon() {
		InputSource.Type current = InputSource.Type.getObject(mInputSource.getFunction());

		// Any previous highlight is cleared first, so at most the icons matching the current input
		// source stay ACTIVE.
		for (int lpc = 0; lpc < mItems.size(); lpc++) {
			if (mItems.get(lpc).display == ControlItem.Display.ACTIVE) {
				mItems.get(lpc).display = ControlItem.Display.VISIBLE;
			}
			// The current input-source type is mapped to an icon type and compared with each
			// item's type.
			if (mItems.get(lpc).type == ControlItem.Type.getType(current)) {
				mItems.get(lpc).display = ControlItem.Display.ACTIVE;
			}
		}

		// The refreshed list must match the current state, or Edit mode would lose its hidden
		// icons.
		if (mState == ControlState.Normal) {
			requestLayout(getNormalClone());
		} else {
			requestLayout(getEditClone());
		}
	}

	public void dispNowPlaying(){
		InputSource.Type source = InputSource.Type.getObject(mInputSource.getFunction());
		// AUX hides the now-playing button entirely, whatever the playback state.
		if(source == InputSource.Type.AUX) {
			mNowPlayingIcon.setVisibility(View.INVISIBLE);
			mNowPlayingText.setVisibility(View.INVISIBLE);
		} else {
			// Playing takes precedence over paused. When neither holds, the button is hidden.
			boolean isPlaying = mNetControl.isNowPlaying();
			boolean isPaused  = mNetControl.isPaused();
			if(isPlaying){
				// play icon
				mNowPlayingIcon.setImageResource(R.drawable.btn_device08active);
				mNowPlayingIcon.setVisibility(View.VISIBLE);
				mNowPlayingText.setVisibility(View.VISIBLE);
			} else if(isPaused){
				// pause icon
				mNowPlayingIcon.setImageResourceSkin("btn_device08");
				mNowPlayingIcon.setVisibility(View.VISIBLE);
				mNowPlayingText.setVisibility(View.VISIBLE);
			} else {
				mNowPlayingIcon.setVisibility(View.INVISIBLE);
				mNowPlayingText.setVisibility(View.INVISIBLE);
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////
//  ControlListener
/////////////////////////////////////////////////////////////////////////////

	@Override
	public void onTouch(int pos) {

		// Icon taps are ignored until the screen finishes loading.
		if (mStatus == Status.NowLoading) {
			return;
		}

		if (isCheck(pos)) {

			Intent intent = null;
			ControlItem item = mAdapter.getItem(pos);

			mSoundEffect.setSoundEffect();
			switch (item.type) {
			case Iradio:
				intent = new Intent(this, Iradio.class);

				break;
			case Dock:
				intent = new Intent(this, Dock.class);

				break;
			case Usb:
				intent = new Intent(this, Usb.class);

				break;
			case Aux:
				// Aux opens no screen; it switches the device input directly. In demo mode the
				// input source is re-read so the display follows the switch.
				mService.setInputSource(InputSource.Type.AUX);
				unregisterDLNAPlayback();
				if (mService.isDemoMode()) {
					mService.getSIStatus();
				}
				break;
			case MediaLibrary:
				intent = new Intent(this, MediaLibrary.class);
				// In demo mode the input source is switched to SERVER here, since no real device
				// will report it.
				if (mService.isDemoMode()) {
					mService.setInputSource(InputSource.Type.SERVER);
				}
				break;
			default:
				break;
			}

			// Only the cases that created an intent launch a screen. The enter animation pairs
			// with the exit animation set in onActivityResult.
			if (intent != null) {
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.screen_enter, 0);
			}
		}
	}

	@Override
	public void onInvalid() {
		switchNormalState();
	}

	@Override
	public void onLongTouch() {
		switchEditState();
	}

	@Override
	public boolean isPlusMinusArea(int pos, int x, int y) {

		boolean ret = false;

		// Out-of-range positions are never in the plus/minus area.
		if (isCheck(pos)) {

			ControlItem item = mItems.get(pos);

			// check for icon area.
			Rect parent = new Rect();
			mControlView.getGlobalVisibleRect(parent);

			Rect current = new Rect();
			item.holder.ivPlusMinus.getGlobalVisibleRect(current);

			// Only the vertical axis is shifted into grid coordinates. For example, with the grid
			// top at 300 and the icon spanning 420 to 460, the icon spans 120 to 160.
			current.top -= parent.top;
			current.bottom -= parent.top;
			
			ret = current.contains(x, y);
		}

		return ret;
	}

	@Override
	public boolean isLastItem(ControlItem type) {

		boolean result = false;

		// A hidden icon is never reported as the last one.
		if (type.display != ControlItem.Display.INVISIBLE) {
			for (ControlItem item : mItems) {
				if (!item.equals(type)){
					// Returns false as soon as another icon is VISIBLE or ACTIVE.
					if (item.display == ControlItem.Display.VISIBLE || item.display == ControlItem.Display.ACTIVE) {
						return result;
					}
				}
			}
			// Reached only when the given icon is the sole shown one, for example when a single
			// icon remains in the grid.
			result = true;
		}
		return result;
	}

	@Override
	public ControlItem getItem(int pos) {

		// Returns null rather than throwing for an index outside the list.
		return isCheck(pos) ? mItems.get(pos) : null;
	}

	@Override
	public ControlState getControlState() {
		return mState;
	}

	/**
	 * switching to Edit state.
	 */
	protected void switchEditState() {
		// The state is set before the layout refresh, because the adapter and grid may read
		// getControlState while rebuilding.
		mState = ControlState.Edit;
		requestLayout(getEditClone());
	}

	/**
	 * switching to Normal state.
	 */
	protected void switchNormalState() {
		mState = ControlState.Normal;
		requestLayout(getNormalClone());
	}

	/**
	 * update items view.
	 */
	protected void requestLayout(ArrayList<ControlItem> items) {

		// Running icon animations are cleared before the adapter is replaced, so stale animations
		// do not carry onto rebuilt views.
		for (int lpc=0; lpc<mControlView.getChildCount(); lpc++) {
			mControlView.getChildAt(lpc).clearAnimation();
		}
		// Setting the adapter again makes the grid rebuild its children from the new list.
		mAdapter.setItems(items);
		mControlView.setAdapter(mAdapter);

		mControlView.requestLayout();
	}

	/**
	 * set visible.
	 */
	protected void visible(int index) {
		mItems.get(index).display = ControlItem.Display.VISIBLE;
	}

	/**
	 * set invisible.
	 */
	protected void invisible(int index) {
		mItems.get(index).display = ControlItem.Display.INVISIBLE;
	}

	/**
	 * set type.
	 */
	protected void set(int index, ControlItem object) {
		mItems.set(index, object);
	}

	/**
	 * is correct index.
	 */
	protected boolean isCheck(int index) {
			// Accepts 0 through size minus 1; for example, with five icons, indexes 0 to 4.
			return (-1<index && index<mItems.size());
	}

	/**
	 * get edit view items.
	 */
	protected ArrayList<ControlItem> getEditClone() {

		ArrayList<ControlItem> ret = null;
		// Shallow copy of the whole list, hidden icons included, so the edit grid shares
		// ControlItem objects with mItems.
		ret = (ArrayList<ControlItem>) mItems.clone();
		if (mControlView != null) {
			int p2L = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_2line);
			int p1L = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_1line);
			mControlView.setPadding(p2L, 0, p2L, p2L);
			// Lists of four or fewer icons get the one-line bottom padding; longer lists keep the
			// two-line padding set just above.
			if (ret.size() <= 4) {
				mControlView.setPadding(p2L, 0, p2L, p1L);
			}
		}
		return ret;
	}

	/**
	 * get normal view items.
	 */
	protected ArrayList<ControlItem> getNormalClone() {

		// Only VISIBLE and ACTIVE icons are copied, so hidden ones drop out of the normal grid.
		ArrayList<ControlItem> ret = new ArrayList<ControlItem>();
		for (ControlItem item : mItems) {
			if (item.display == ControlItem.Display.VISIBLE || item.display == ControlItem.Display.ACTIVE) {
				ret.add(item);
			}
		}

		if (mControlView != null) {
			int p2L = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_2line);
			int p1L = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_1line);
			mControlView.setPadding(p2L, 0, p2L, p2L);
			if (ret.size() <= 4) {
				mControlView.setPadding(p2L, 0, p2L, p1L);
			}
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Plays the exit animation for every screen this activity started; the result itself is
		// not used.
		overridePendingTransition(0, R.anim.screen_exit);
	}

	/* (non-Javadoc)
	 * @see com.zendanor.Consolette.widget.VolumeWheelView.OnVolumeWheelChangeListener#onProgressChanged(com.zendanor.Consolette.widget.VolumeWheelView, int, boolean)
	 */
	@Override
	public void onProgressChanged(VolumeWheelView volumeWheel, int progress, boolean fromUser) {

		// Only user drags matter here. Polling switches to H01_01 and falls back to H01 1000 ms
		// after the last change.
		if(fromUser) {
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.H01_01);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		mVolumeBar.UpdateVolumeBar();
		}
	}

	/* (non-Javadoc)
	 * @see com.zendanor.Consolette.widget.VolumeWheelView.OnVolumeWheelChangeListener#onStartTrackingTouch()
	 */
	@Override
	public void onStartTrackingTouch() {
		// Drag start cancels any pending return to H01 so the faster H01_01 polling runs while the
		// finger is down.
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.H01_01);
	}

	/* (non-Javadoc)
	 * @see com.zendanor.Consolette.widget.VolumeWheelView.OnVolumeWheelChangeListener#onStopTrackingTouch(com.zendanor.Consolette.widget.VolumeWheelView)
	 */
	@Override
	public void onStopTrackingTouch(VolumeWheelView volumeWheel) {
		int progress = volumeWheel.getProgress();
		// The volume is sent only on release, as the wheel's progress in decimal text, and H01
		// polling resumes 1000 ms later.
		mService.setMasterVolume(String.valueOf(progress));
		mVolumeBar.UpdateVolumeBar();
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if(v.getId() == R.id.control_icon){
			int act = e.getAction();
			// On release or cancel the real playback image is restored before the press flag is
			// cleared.
			if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL){
				dispNowPlaying();
				mIsNowPlayingPress = false;
			} else {
				// Any other action shows the pressed image and marks the press, so net-status
				// updates leave the image alone.
				mNowPlayingIcon.setImageResource(R.drawable.btn_device08press);
				mIsNowPlayingPress = true;
			}
		}
		// Returning false lets the click listener still receive the tap.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting:
			// Settings cannot open until the screen finishes loading.
			if(mStatus == Status.NowLoading){
				return;
			}
			mSoundEffect.setSoundEffect();
			Intent intent = new Intent(this, Setting.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.screen_enter, 0);
			break;
		case R.id.control_icon:
			intent = null;
			// The now-playing button opens the screen for the current input source.
			InputSource.Type source = InputSource.Type.getObject(mInputSource.getFunction());
			switch(source){
			case IRADIO:
				intent = new Intent(this, Iradio.class);
				intent.putExtra("EXTRA_IRADIO", InputSource.Type.IRADIO);
				break;
			// Each numbered radio source is passed on as itself, while plain IRADIO is passed as
			// IRADIO.
			case IRADIO1:
			case IRADIO2:
			case IRADIO3:
			case IRADIO4:
			case IRADIO5:
			case IRADIO6:
				intent = new Intent(this, Iradio.class);
				intent.putExtra("EXTRA_IRADIO", source);
				break;
			case IDEVICE:
				intent = new Intent(this, Dock.class);
				break;
			case USB:
				intent = new Intent(this, Usb.class);
				break;
			case SERVER:
				intent = new Intent(this, MediaLibraryPlayback.class);
				break;
			case AIRPLAY:
				intent = new Intent(this, AirPlay.class);
				break;
			default:
				break;
			}
			// Sources with no matching screen, including AUX, produce no intent and the tap does
			// nothing.
			if(intent != null){
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.screen_enter, 0);
			}
			break;
		default:
			// Only the settings and now-playing views register this listener, so any other id
			// throws.
			throw new RuntimeException("Unknown id :" + v.getId());
		}
	}

	@Override
	public void onMuteClick(boolean isMuted) {
	    // The toggle is skipped when showAlertNotWorkOnDemo returns true.
	    if (!showAlertNotWorkOnDemo()) {
	        // The button is flipped locally at once, and polled mute state is ignored until
	        // mPollingReqDelay clears the flag.
	        isMuteStatusUpdating = true;
	        reverseMuteBtn();
	        mService.setNetControl(NetControl.Type.MUTE);
	    }
	}

    /**
     * Flips the displayed mute state relative to the last polled net status.
     */
    protected void reverseMuteBtn() {
        mMuteBtn.reverseMuteState(mNetControl);
    }

/////////////////////////////////////////////////////////////////////////////
//  HomeView
/////////////////////////////////////////////////////////////////////////////

	public class HomeView implements NavigationBar.Controller {

		/**
		 * Allows one button launch per initialize; further taps are ignored until initialize
		 * resets it on the next resume.
		 */
		private boolean mIsTouch = false;
		private Home mApp;

		/**
		 * Set application.
		 */
		public HomeView(Home thiz) {
			mApp = thiz;
		}

		@Override
		public void initialize() {
			mIsTouch = false;
		}

		@Override
		public int getTitleTextId() {
			return 0;
		}

		@Override
		public CharSequence getTitleText() {
			// Returns null until the friendly-name reply arrives, but the title bar is set up only
			// after that reply.
			return mFriendlyName;
		}

		@Override
		public int getLeftButtonVisibility() {
			return View.GONE;
		}

		@Override
		public int getRightButtonVisibility() {
			// The left button is hidden, so in practice only the right (alarm) button starts a
			// screen.
			return View.VISIBLE;
		}

		@Override
		public void onRightButtonClick() {
			// Alarm
			synchronized(mApp){

				// Both buttons do nothing while loading. The checks run under the activity's
				// monitor together with mIsTouch.
				if(mStatus == Status.NowLoading){
					return;
				}

				// The first tap launches the alarm screen and sets mIsTouch, so a quick double tap
				// opens only one.
				if(!mIsTouch)
				{
					mIsTouch = true;

					mSoundEffect.setSoundEffect();
					Intent intent = new Intent(mApp, Alarm.class);
					mApp.startActivityForResult(intent, 0);
					mApp.overridePendingTransition(R.anim.screen_enter, 0);
				}
			}

		}

		@Override
		public void onLeftButtonClick() {
			// Setting
			synchronized(mApp){

				if(mStatus == Status.NowLoading){
					return;
				}

				if(!mIsTouch)
				{
					mIsTouch = true;

					mSoundEffect.setSoundEffect();
					Intent intent = new Intent(mApp, Setting.class);
					mApp.startActivityForResult(intent, 0);
					mApp.overridePendingTransition(R.anim.screen_enter, 0);
				}
			}

		}

		@Override
		public void storeAppData() {
		}

		@Override
		public int getLeftButtonTextId() {
			return 0;
		}

		@Override
		public int getRightButtonTextId() {
			return 0;
		}

		@Override
		public Drawable getLeftButtonImage() {
			return IconState.getIconSetup(mApp.getApplicationContext());
		}

		@Override
		public Drawable getRightButtonImage() {
			// The image follows mIsActiveSleepTimer, so onRemainSleepTime must set the flag before
			// it calls setView.
			return mIsActiveSleepTimer
					? IconState.getIconTimerActive(mApp.getApplicationContext())
					: IconState.getIconTimer(mApp.getApplicationContext());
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
