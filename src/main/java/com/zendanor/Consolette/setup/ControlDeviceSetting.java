/*
 * Shows the devices found on the network, lets the user pick one, and fetches that device's
 * information before leaving the screen. initialize registers three service callbacks, builds the
 * title and list, and starts a refresh. refreshDevices shows the progress dialog and arms a
 * five-second timeout, which onAddDevice cancels. Choosing a cell makes that device current in the
 * service and calls update. The device-info callbacks then either apply the new device's settings
 * or, after an error, restore the device saved in mLastDevice. Every service callback posts its
 * work to mHandler, so all view changes run on the handler's thread.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.adapter.DeviceAdapter;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.ListViewEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceDLNACallback;
import com.zendanor.ConsoletteLib.IServiceDLNACallbackStub;
import com.zendanor.ConsoletteLib.IServiceFunctionCallback;
import com.zendanor.ConsoletteLib.IServiceFunctionCallbackStub;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ControlDeviceSetting extends Setting.SetttingViewBase {
	protected static final int TITLEBAR_TITLE = R.string.S06_devices;
	/**
	 * Delay in milliseconds between starting a refresh and running mTimeOut.
	 */
	protected static final int TIMEOUT = 5000;
	/**
	 * Gates the refresh button. It is set false when a scan request is sent, and true when the
	 * service reports onRefreshComplete or when Wi-Fi is off, so a second scan cannot start while
	 * one is pending.
	 */
	protected boolean mIsRefreshComplete= false;
	/**
	 * When true, viewRefresh and doOnResume ask the service for the current device's friendly
	 * name, which arrives in onGetFriendlyName; nothing in this class sets it false.
	 */
	protected boolean mIsGetFriendlyName = true;

	protected LayoutInflater mInflater;
	protected LinearLayoutEx mItems;
	protected ListViewEx mListView;
	protected DeviceAdapter mAdapter;
	/**
	 * Device that was current before the user picked a different cell; the OK button of the
	 * device-info error dialog makes it current again.
	 */
	protected DSDDevice mLastDevice;
	/**
	 * True from the moment the device-info error dialog is shown until its OK button is pressed.
	 */
	protected boolean mIsShowErrorDialog = false;
	protected ControlDeviceEventListener mListener = new ControlDeviceEventListener();

	public ControlDeviceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mService.registerCallback(mAppCallback);
		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);
		mService.registerCallback(mDLNACallback);

		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.control_device_items);

		createTitle(mItems, getContext().getString(R.string.S06_choose_a_device));

		mListView = (ListViewEx) findViewById(R.id.device_list_view);
		// A zero (transparent) cache color hint stops the list from painting a solid background
		// behind rows while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setAlwaysDrawnWithCacheEnabled(true);
		mListView.setOnItemClickListener(mListener);
		mAdapter = new DeviceAdapter(mListView.getContext(), R.layout.device_listitem);
		// One listener object serves both plain row clicks from the list and the arrow and cell
		// events raised by the adapter.
		mAdapter.setListener(mListener);
		mListView.setAdapter(mAdapter);

		// Here setup does nothing but start a device refresh, so overriding it changes what
		// happens at the end of initialize.
		setup();
		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
		// The friendly name is requested only when the service already has a current device.
		DSDDevice device = mService.getCurrentDevice();
		if (mIsGetFriendlyName) {
			if (null != device) {
				mService.getFriendlyName();
			}
		}
	}

	@Override
	public void doOnPause() {
	}

	protected void setup() {
		refreshDevices();
	}

	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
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
		// Presses are ignored while the progress dialog is up, or while the previous scan has not
		// reported completion.
		if (!mProgress.isShowing()) {
			if (mIsRefreshComplete) {
				refreshDevices();
			}
		}
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public Drawable getRightButtonImage() {
		return IconState.getIconRefresh(getContext());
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
		// Also called by mNetCallback.onError before the connection error is shown, so the
		// callbacks stop receiving events after a network failure.
		mService.unregisterCallback(mAppCallback);
		mService.unregisterCallback(mDLNACallback);
		mService.unregisterCallback(mNetCallback);
		mProgress.dismiss();
	}

	protected boolean isWifiEnabled() {
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	protected void refreshDevices() {
		// With Wi-Fi on, this shows progress, clears the completion flag, asks the service to
		// rescan, resets the list using the current device, and schedules mTimeOut after 5000 ms.
		// With Wi-Fi off, no scan is sent and the flag is set true so the refresh button stays
		// usable.
		if (isWifiEnabled()) {
			mProgress.doShow();
			mIsRefreshComplete=false;
			mService.refreshDeviceList();
			viewRefresh();
			mHandler.postDelayed(mTimeOut, TIMEOUT);
		}else{
			mIsRefreshComplete=true;
			viewRefresh();
		}


	}

	protected void viewRefresh() {
		if (mAdapter != null) {
			DSDDevice device = mService.getCurrentDevice();
			mAdapter.clear(device);
			mAdapter.notifyDataSetChanged();

			if (mIsGetFriendlyName) {
				if (null != device) {
					mService.getFriendlyName();
				}
			}
		}
	}

	protected void update() {
		// If the current device has no information yet, this requests it and waits for
		// onGetDeviceInfoSuccess or onGetDeviceInfoError, which hide the progress shown by
		// onChooseCellClick. Otherwise it leaves the screen at once.
		DSDDevice device = mService.getCurrentDevice();
		if (device.getDeviceInfomation() == null) {
			mService.getDeviceInfomation(false);
		} else {
			showNextView(Setting.SetttingViews.VIEW_NONE);
		}
	}

	protected void updateDevices () {
		LogUtil.v("do updateDevices");
		DSDDevice current = mService.getCurrentDevice();
		List<DSDDevice> devices = mService.getDevices();
		// Rebuilds the rows from the service's full device list, marking the current device, then
		// reattaches the adapter so the list redraws.
		mAdapter.updateDisplayList(devices, current);
		mListView.setAdapter(mAdapter);
	}

	protected void doItemClick() {
		LogUtil.v("do doItemClick");
		// The friendly-name screen opens only when no progress dialog is showing.
		if (!mProgress.isShowing())
			showNextView(Setting.SetttingViews.VIEW_FRIENDLY);
	}

	protected void createTitle(ViewGroup root, String text) {
		View layout = mInflater.inflate(R.layout.setup_text_title, root, false);
		TextViewEx item = (TextViewEx) layout.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(item);
		// A null title is shown as empty text.
		if (text==null) {
			item.setText("");
		} else {
			item.setText(text);
		}
		root.addView(layout);
	}

	/**
	 * Runs TIMEOUT ms after a scan starts. If the progress dialog is still showing because no
	 * device was added in time, it hides the dialog and shows an alert; the alert's OK button only
	 * hides the keyboard.
	 */
	protected Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			if (mProgress.isShowing()) {
				mProgress.hide();
				CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P19_message);
				alert.setPositiveListener(R.string.P19_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideKeyBoard();
					}
				});
				mActivity.showDialog(alert);
			}
		}
	};

	class ControlDeviceEventListener implements AdapterView.OnItemClickListener, DeviceAdapter.OnChangeListener {

		@Override
		public void onChooseArrowClick(int position) {
			LogUtil.IN();
			// The arrow acts only on the row that is already selected; arrows on other rows do
			// nothing.
			if (isCurrentDevice(position)) {
				doItemClick();
			}
			LogUtil.OUT();
		}

		@Override
		public void onChooseCellClick(int position) {
			LogUtil.IN();
			// Clicks are ignored while progress is showing. Clicking the current device again just
			// runs update. Any other device turns demo mode off and saves the previous device in
			// mLastDevice, so the error dialog can restore it before the new one is selected.
			if (!mProgress.isShowing()) {
				mSoundEffect.setSoundEffect();
				mProgress.doShow();
				if (isCurrentDevice(position)) {
					update();
				} else {
					mService.setDemoMode(false);
					mLastDevice = mService.getCurrentDevice();
					DeviceAdapter.DispDevice d = (DeviceAdapter.DispDevice) mAdapter.getItem(position);
					mService.selectedCurrentDevice(d.getDevice());
					update();
				}

				LogUtil.OUT();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.IN();

			// A plain row click takes the same path as a cell click.
			onChooseCellClick(position);

			LogUtil.OUT();
		}

		protected boolean isCurrentDevice(int position) {
			// The position indexes the adapter; the row counts as current when its display item is
			// marked as selected.
			DeviceAdapter.DispDevice d = (DeviceAdapter.DispDevice) mAdapter.getItem(position);
			return d.isSelect();
		}
	}

	private IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub() {

		@Override
		public void onGetDeviceInfoSuccess(final boolean isLastOne) throws RemoteException {
			super.onGetDeviceInfoSuccess(isLastOne);
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					mActivity.unregisterDLNAPlayback();
					System.gc();
					if (!isLastOne) {

						AppSettings.clearControlItems(getContext());

						DSDDevice d = mService.getCurrentDevice();
						int color = d.getDeviceInfomation().getDeviceColor();
						// The device's color is stored under "skin" in the "skin_option"
						// preferences, replacing any earlier value.
						SharedPreferences pref = getContext().getSharedPreferences("skin_option", Context.MODE_WORLD_WRITEABLE);
						pref.edit().putInt("skin", color).apply();

						String langStr = AppSettings.getLanguage(getContext());
						// If the stored language string cannot be mapped, any exception it throws
						// makes ENG the language sent instead.
						try {
							Language.Type lang = Language.Type.getDispObject(langStr);
							mService.setLangSetting(lang);
						} catch (Exception e) {
							mService.setLangSetting(Language.Type.ENG);
						}

						Clock c = new Clock();
						c.setMode(true);
						// The summer flag reflects whether the default time zone is in daylight
						// time at this moment.
						c.setSummer(TimeZone.getDefault().inDaylightTime(new Date()));
						c.setTimeZone(c.getTimeZoneValue());
						mService.setClock(c);

						// The chosen device's UDN and IP are saved as the last device used.
						AppSettings.setLastUDN(getContext(), d.getUdn());
						AppSettings.setLastIP(getContext(), d.getIpAddress());

					}
					mProgress.hide();
					showNextView(Setting.SetttingViews.VIEW_NONE);
				}
			});

		}

		@Override
		public void onGetDeviceInfoError() throws RemoteException {
			super.onGetDeviceInfoError();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();
					mIsShowErrorDialog = true;
					CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P02_message);
					alert.setPositiveListener(R.string.P02_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mService.setDemoMode(mLastDevice.isDemoDevice());
							mService.selectedCurrentDevice(mLastDevice);
							mIsShowErrorDialog = false;
							// The refresh runs on a later handler turn, after the dialog's click
							// handler has returned.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									refreshDevices();
								}
							});
						}
					});
					mActivity.showDialog(alert);
				}
			});

		}
	};

	protected IServiceDLNACallback mDLNACallback = new IServiceDLNACallbackStub() {

		@Override
		public void onAddDevice() throws RemoteException {
			super.onAddDevice();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();
					mHandler.removeCallbacks(mTimeOut);
					updateDevices();
				}
			});
		}

		@Override
		public void onRemoveDevice() throws RemoteException {
			super.onRemoveDevice();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Removal only rebuilds the list; any pending timeout stays scheduled.
					updateDevices();
				}
			});
		}

		@Override
		public void onRefreshComplete() throws RemoteException {
			super.onRefreshComplete();
			mHandler.post(new Runnable() {
				 @Override
				public void run() {
					 // Re-enables the refresh button by marking the scan complete.
					 mIsRefreshComplete=true;
					   }
				});
			}
	};


	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Progress is hidden and callbacks are unregistered before the activity shows
					// its connection error.
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});

		}

        @Override
		public void onGetFriendlyName(final String value)throws RemoteException{
        	super.onGetFriendlyName(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The name is stored on the current device object, and only that device's row
					// is updated before the adapter is reattached.
					DSDDevice device = mService.getCurrentDevice();
					device.setFriendlyName(value);
					mAdapter.updateCurrentItem(device);
					mListView.setAdapter(mAdapter);
				}
			});

        }

	};

}
