/*
 * Runs as a bound service shared by the app's screens. onBind hands out one of three binders by
 * action. Their methods turn screen requests into command batches for the current device, run
 * device searches, control polling and demo mode, or pass DLNA work to DMDeviceController on its
 * own HandlerThread. Answers come back through the listener methods this class implements and
 * through the notify methods called by Polling and GetDeviceInfomationThread. broadcast then sends
 * each answer to every callback registered on the matching binder. The current device is held by
 * DSDDeviceManager, and demo mode switches post to canned answers.
 */
package com.zendanor.ConsoletteLib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.FileUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Display;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.util.command.Vtuner;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.dsdtimer.Polling;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetBatStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetClockStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetColorStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetDispSetting;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetFriendlyName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetIRadioStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetLanguage;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetMVStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetNetworkSetting;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSIStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSleepStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSourceName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetStartVolStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetVolLimStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetAuxName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetClockManual;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetClockSummer;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetClockTimeMode;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetClockTimeZone;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetDHCPStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetDisplaySetting;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetFriendlyName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetGateway;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIPAddress;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIdeviceName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetInputSource;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio1Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio2Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio3Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio4Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio5Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetIradio6Name;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetLangSetting;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetMasterVolume;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetNetControl;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetPrimaryDNS;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetProxyAddress;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetProxyName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetProxyPort;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetProxyStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetSecondaryDNS;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetSleepTimer;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetStartVolume;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetSubnetMask;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetUsbName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVolLimit;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerMimeType;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerTitle;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerURL;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.GetDeviceInfomationThread;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;
import com.zendanor.ConsoletteLib.other.webapi.ApiOperation;
import com.zendanor.ConsoletteLib.other.webapi.ApiOperationDemo;
import com.zendanor.ConsoletteLib.other.webapi.CommandArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The Consolette Service. Screens bind it by action and get the IServiceNetwork, IServiceFunction
 * or IServiceDLNA binder. It finds the devices (DSDDeviceManager), sends commands to the current
 * one (ApiOperation, or ApiOperationDemo in demo mode), polls it (Polling), reads its information
 * (GetDeviceInfomationThread) and drives the DLNA side (DMDeviceController). Every result goes to
 * all callbacks registered for its type.
 */
public class DSDController extends Service implements ApiOperation.OnApiOperationResult,
		DSDDeviceManager.OnDeviceSearchResult, DMDeviceController.NotificationListener {

	/**
	 * Time a device search is given before its result is reported, in milliseconds.
	 */
	private static final long SEARCH_TIME = 3000;

	/**
	 * UDN of the demo device, which only exists in this service.
	 */
	private static final String DEMO_UDN = "demo";

	/**
	 * Device search results, as broadcastDLNA sends them to the IServiceDLNACallbacks.
	 */
	private static final int NOTICE_MULTI_HIT = 0;
	private static final int NOTICE_ONE_HIT = 1;
	private static final int NOTICE_LAST_ONE_HIT = 2;
	private static final int NOTICE_NO_HIT = 3;
	private static final int NOTICE_ADD_DEVICE = 4;
	private static final int NOTICE_REMOVE_DEVICE = 5;
	/**
	 * This value, and any value outside 0 to 5, ends in onRefreshComplete through the default
	 * branch of broadcastDLNA.
	 */
	private static final int NOTICE_REFRESH_COMPLETE = 6;

	/**
	 * Written by setDemoMode on a binder thread and read by post and, through isDemoMode, by
	 * Polling, so volatile makes a switch visible at once.
	 */
	private volatile boolean mIsDemoMode = false;
	private Polling mPolling;
	private HandlerThread mHandlerThread;
	/**
	 * Created in onCreate with the looper of mHandlerThread, and shut down in onDestroy before
	 * that thread quits.
	 */
	private DMDeviceController mDMDeviceController;

	/**
	 * The network callback registered last. Polling asks it which Get commands it may send.
	 */
	private IServiceNetworkCallback mRestrictCmdFilter;

	/**
	 * Last master volume and input source the device reported, kept before they are broadcast.
	 */
	private Volume mLastMV;
	/**
	 * Both stay null until the device has answered the matching Get command at least once.
	 */
	private InputSource mLastSIStatus;

	/**
	 * RemoteCallbackList tracks each client's binder and drops its callbacks when the client
	 * process dies, so no list is cleared by hand.
	 */
	private final RemoteCallbackList<IServiceNetworkCallback> mNetworkCallbacks = new RemoteCallbackList<IServiceNetworkCallback>();
	private final RemoteCallbackList<IServiceFunctionCallback> mFunctionCallbacks = new RemoteCallbackList<IServiceFunctionCallback>();
	private final RemoteCallbackList<IServiceDLNACallback> mDLNACallbacks = new RemoteCallbackList<IServiceDLNACallback>();
	private final RemoteCallbackList<IServiceDLNACallback2> mDLNACallbacks2 = new RemoteCallbackList<IServiceDLNACallback2>();

	/**
	 * One call made on each registered callback of a list.
	 */
	private interface Notice<T> {
		/**
		 * The signature allows RemoteException so that broadcast can log a failed client and go on
		 * to the next.
		 */
		void send(T callback) throws RemoteException;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.v("do onCreate");
		mPolling = new Polling(this);
		mHandlerThread = new HandlerThread("DSDController");
		// The thread must be started before getLooper is called, or there is no looper to hand
		// over.
		mHandlerThread.start();
		mDMDeviceController = new DMDeviceController(this, mHandlerThread.getLooper());
		// The listener is set before any DLNA work can start, so no server or playback event is
		// lost.
		mDMDeviceController.setNotificationListener(this);
		// The implementation must exist before any other call reaches the controller.
		mDMDeviceController.setIsDemoMode(false);
	}

	/**
	 * Returns the binder for the action the intent names, or null for any other action.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		// Clients bind with the full interface name as the action; the same binder object serves
		// every client of that interface.
		if (IServiceNetwork.class.getName().equals(action)) {
			return mNetworkBinder;
		}
		if (IServiceFunction.class.getName().equals(action)) {
			return mFunctionBinder;
		}
		if (IServiceDLNA.class.getName().equals(action)) {
			return mDLNABinder;
		}
		return null;
	}

	@Override
	public void onDestroy() {
		LogUtil.v("do onDestroy");
		// Polling stops first, so no new command is posted while the device manager and the DLNA
		// controller are taken down. The HandlerThread quits last, once the controller no longer
		// needs its looper.
		mPolling.stop();
		DSDDeviceManager.Instance().finalize();
		mDMDeviceController.shutdown();
		mHandlerThread.quit();
		super.onDestroy();
	}

	/*
	 * Polling and GetDeviceInfomationThread
	 */
	public boolean isDemoMode() {
		return mIsDemoMode;
	}

	/**
	 * One Get command the device answered. The last volume and input source are kept first, so
	 * getLastMV and getLastSIStatus already return them when the callbacks run.
	 */
	public void notifyCommand(final ApiCommand cmd) {
		// Only these two values are stored; other Get answers are broadcast without being kept.
		if (cmd instanceof GetMVStatus) {
			mLastMV = ((GetMVStatus) cmd).getVolume();
		} else if (cmd instanceof GetSIStatus) {
			mLastSIStatus = ((GetSIStatus) cmd).getInputSource();
		}
		broadcast(mNetworkCallbacks, new Notice<IServiceNetworkCallback>() {
			public void send(IServiceNetworkCallback cb) throws RemoteException {
				notifyCommand(cb, cmd);
			}
		});
	}

	/**
	 * Passes the value of a Get command to the callback method for that command.
	 */
	private void notifyCommand(IServiceNetworkCallback cb, ApiCommand cmd) throws RemoteException {
		// Each cast relies on the control command matching the command's class; a command with no
		// case here reaches no callback.
		switch (cmd.getControlCmd()) {
		case ApiConstants.kCmdGetDispSetting:
			cb.onGetDispSetting(((GetDispSetting) cmd).getValue());
			break;
		case ApiConstants.kCmdGetLanguage:
			cb.onGetLanguage(((GetLanguage) cmd).getValue());
			break;
		case ApiConstants.kCmdGetSIStatus:
			cb.onGetSIStatus(((GetSIStatus) cmd).getInputSource());
			break;
		case ApiConstants.kCmdGetNetStatus:
			cb.onGetNetStatus(((GetNetStatus) cmd).getNetControl());
			break;
		case ApiConstants.kCmdGetNetworkSetting:
			cb.onGetNetworkSetting(((GetNetworkSetting) cmd).getNetwork());
			break;
		case ApiConstants.kCmdGetSourceName:
			cb.onGetSourceName(((GetSourceName) cmd).getSourceName());
			break;
		case ApiConstants.kCmdGetClockStatus:
			cb.onGetClockStatus(((GetClockStatus) cmd).getClock());
			break;
		case ApiConstants.kCmdGetMVStatus:
			cb.onGetMVStatus(((GetMVStatus) cmd).getVolume());
			break;
		case ApiConstants.kCmdGetVolLimStatus:
			cb.onGetVolLimStatus(((GetVolLimStatus) cmd).getVolume());
			break;
		case ApiConstants.kCmdGetStartVolStatus:
			cb.onGetStartVolStatus(((GetStartVolStatus) cmd).getVolume());
			break;
		case ApiConstants.kCmdGetFriendlyName:
			cb.onGetFriendlyName(((GetFriendlyName) cmd).getValue());
			break;
		case ApiConstants.kCmdGetSleepStatus:
			cb.onGetSleepStatus(((GetSleepStatus) cmd).getSleep());
			break;
		case ApiConstants.kCmdGetBatStatus:
			cb.onGetBatStatus(((GetBatStatus) cmd).getValue());
			break;
		case ApiConstants.kCmdGetColorStatus:
			cb.onGetColorStatus(((GetColorStatus) cmd).getStatus());
			break;
		case ApiConstants.kCmdGetIRadioStatus:
			cb.onGetIRadioStatus(((GetIRadioStatus) cmd).getStatus());
			break;
		default:
			break;
		}
	}

	/**
	 * @param min minutes left on the sleep timer, 0 when it is off
	 */
	public void notifyRemainSleepTime(final int min) {
		broadcast(mNetworkCallbacks, new Notice<IServiceNetworkCallback>() {
			public void send(IServiceNetworkCallback cb) throws RemoteException {
				cb.onRemainSleepTime(min);
			}
		});
	}

	/**
	 * isLastOne is only forwarded to the callbacks on success; the error callback carries no such
	 * flag.
	 */
	public void notifyDeviceInfomation(final boolean isLastOne, boolean isSuccess) {
		if (isSuccess) {
			broadcast(mFunctionCallbacks, new Notice<IServiceFunctionCallback>() {
				public void send(IServiceFunctionCallback cb) throws RemoteException {
					cb.onGetDeviceInfoSuccess(isLastOne);
				}
			});
		} else {
			broadcast(mFunctionCallbacks, new Notice<IServiceFunctionCallback>() {
				public void send(IServiceFunctionCallback cb) throws RemoteException {
					cb.onGetDeviceInfoError();
				}
			});
		}
	}

	/*
	 * ApiOperation.OnApiOperationResult: the commands the screens ask for
	 */
	/**
	 * Each Get command reaches its own callback method; a request of Set commands is answered
	 * with onSuccess.
	 */
	@Override
	public void onSuccess(CommandArray cmds) {
		// A batch may mix Get and Set commands. Each Get answer is broadcast on its own as the
		// loop meets it, then one onSuccess follows for all the Set commands. SetVolLimit plus
		// GetMVStatus gives onGetMVStatus, then onSuccess.
		boolean isSet = false;
		for (ApiCommand cmd : cmds.getCmds()) {
			if (cmd.getApiType() == ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT) {
				isSet = true;
			} else {
				notifyCommand(cmd);
			}
		}
		if (isSet) {
			broadcast(mNetworkCallbacks, new Notice<IServiceNetworkCallback>() {
				public void send(IServiceNetworkCallback cb) throws RemoteException {
					cb.onSuccess();
				}
			});
		}
	}

	/**
	 * A command or a poll failed.
	 */
	@Override
	public void onError() {
		// The failure carries no detail, so callbacks cannot tell which command or poll failed.
		broadcast(mNetworkCallbacks, new Notice<IServiceNetworkCallback>() {
			public void send(IServiceNetworkCallback cb) throws RemoteException {
				cb.onError();
			}
		});
	}

	/*
	 * DSDDeviceManager.OnDeviceSearchResult
	 */
	@Override
	public void onAddDevice(DSDDevice d) {
		// The device itself is not passed on; getDevices returns the updated list.
		broadcastDLNA(NOTICE_ADD_DEVICE);
	}

	@Override
	public void onRemoveDevice() {
		broadcastDLNA(NOTICE_REMOVE_DEVICE);
	}

	/*
	 * DMDeviceController.NotificationListener
	 */
	@Override
	public void onServerLost(final String udn) {
		// These DLNA events go only to the IServiceDLNACallback2 list, never to the search
		// callbacks.
		broadcast(mDLNACallbacks2, new Notice<IServiceDLNACallback2>() {
			public void send(IServiceDLNACallback2 cb) throws RemoteException {
				cb.onServerLost(udn);
			}
		});
	}

	@Override
	public void onPlayStatusChange(final Bundle status) {
		broadcast(mDLNACallbacks2, new Notice<IServiceDLNACallback2>() {
			public void send(IServiceDLNACallback2 cb) throws RemoteException {
				cb.onPlaybackStatusChange(status);
			}
		});
	}

	@Override
	public void onPlayStatusObtained(final Bundle status) {
		broadcast(mDLNACallbacks2, new Notice<IServiceDLNACallback2>() {
			public void send(IServiceDLNACallback2 cb) throws RemoteException {
				cb.onPlaybackStatusObtained(status);
			}
		});
	}

	/**
	 * Calls every callback of the list. The callbacks are taken out of the list first, so a
	 * callback may register, unregister or cause another broadcast.
	 */
	private <T extends IInterface> void broadcast(RemoteCallbackList<T> list, Notice<T> notice) {
		List<T> callbacks = new ArrayList<T>();
		// Only one broadcast may run on a RemoteCallbackList at a time, so the snapshot is taken
		// under a lock on the list. The calls are made after the lock is released, so a slow or
		// re-entrant client does not hold up other broadcasts.
		synchronized (list) {
			int n = list.beginBroadcast();
			for (int i = 0; i < n; i++) {
				callbacks.add(list.getBroadcastItem(i));
			}
			list.finishBroadcast();
		}
		for (T cb : callbacks) {
			try {
				notice.send(cb);
			} catch (RemoteException e) {
				// A failed client, such as one whose process is gone, is logged and skipped, and
				// the others still get the notice.
				LogUtil.e("callback failed: " + e);
			}
		}
	}

	/**
	 * Sends one of the NOTICE_* device search results to the IServiceDLNACallbacks.
	 */
	private void broadcastDLNA(final int what) {
		broadcast(mDLNACallbacks, new Notice<IServiceDLNACallback>() {
			public void send(IServiceDLNACallback cb) throws RemoteException {
				// what is captured once, so every callback gets the same case.
				switch (what) {
				case NOTICE_MULTI_HIT:
					cb.onMultiHitDevice();
					break;
				case NOTICE_ONE_HIT:
					cb.onOneHitDevice();
					break;
				case NOTICE_LAST_ONE_HIT:
					cb.onLastOneHitDevice();
					break;
				case NOTICE_NO_HIT:
					cb.onNoHitDevice();
					break;
				case NOTICE_ADD_DEVICE:
					cb.onAddDevice();
					break;
				case NOTICE_REMOVE_DEVICE:
					cb.onRemoveDevice();
					break;
				default:
					cb.onRefreshComplete();
					break;
				}
			}
		});
	}

	/*
	 * Commands to the current device
	 */
	protected void post(ApiCommand cmd) {
		// Wraps a single command so that every request goes through the same batch path.
		CommandArray cmds = new CommandArray();
		cmds.addCommands(cmd);
		post(cmds);
	}

	/**
	 * Sends the commands to the current device, or answers them from the demo files in demo mode.
	 * The result comes back through onSuccess or onError before this returns. With no current
	 * device the request fails.
	 */
	protected void post(CommandArray cmds) {
		if (mIsDemoMode) {
			// Demo mode uses no network and needs no current device.
			ApiOperationDemo.getInstance().post(this, this, cmds, PollingType.NONE);
			return;
		}
		// This is the device last set by selectDevice, whether it came from a search, a screen
		// choice or demo mode.
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if (device != null) {
			ApiOperation.getInstance().post(device.getIpAddress(), this, cmds);
		} else {
			// With no device the failure is reported at once, on the caller's thread.
			onError();
		}
	}

	/**
	 * Returns cmd with the value as its parameter.
	 */
	private static ApiCommand param(ApiCommand cmd, String value) {
		// The parameter is set on the given object, and that same object is returned so a command
		// can be built inline.
		cmd.setParameter(value);
		return cmd;
	}

	/**
	 * Adds cmd with the value as its parameter, unless the value is null.
	 */
	private static void add(CommandArray cmds, ApiCommand cmd, String value) {
		if (value != null) {
			// A null value leaves the command out altogether, while an empty string is still sent.
			cmds.addCommands(param(cmd, value));
		}
	}

	/**
	 * Adds cmd with a dotted address in the device's 12-digit form ("192168000010").
	 */
	private static void addAddress(CommandArray cmds, ApiCommand cmd, String address) {
		// Unlike add, this has no null check, so the command is always added.
		cmd.setAddressParam(address);
		cmds.addCommands(cmd);
	}

	/**
	 * Returns cmd with a volume as its parameter: a number as three digits ("25" gives "025"), any
	 * word such as "LAST" as it is.
	 */
	private static ApiCommand volume(ApiCommand cmd, String value) {
		cmd.setParameter("%03d", value);
		// If formatting gives an empty parameter, the raw value is used instead.
		if (cmd.getParameter().isEmpty()) {
			cmd.setParameter(value);
		}
		return cmd;
	}

	/**
	 * Lets a device search run for SEARCH_TIME; the devices it finds arrive on other threads.
	 */
	private static void waitForSearch() {
		try {
			// This blocks the calling binder thread, so deviceSearch and refreshDeviceList return
			// only after the wait and the broadcast.
			Thread.sleep(SEARCH_TIME);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can see it, and the search result is
			// then reported early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Makes the device the current one, for the commands and for the DLNA side.
	 */
	private void selectDevice(DSDDevice device) {
		// Both sides switch together, so commands and DLNA playback target the same device.
		DSDDeviceManager.Instance().setCurrentDevice(device);
		mDMDeviceController.setControlDevice(device);
	}

	/**
	 * A device made from the bundled demo device information, with the demo friendly name.
	 */
	private DSDDevice createDemoDevice() {
		// The asset is named after the device information command plus ".txt". A throwaway
		// DSDDevice parses it first so the model name and MAC address can go into the constructor.
		// The real device then parses it again to keep the full information.
		String xml = FileUtil.getFileString(this, ApiConstants.kCmdDeviceInformation + ".txt");
		DeviceInformation info = new DSDDevice().createDeviceInfomation(xml);
		DSDDevice device = new DSDDevice(DEMO_UDN, getString(R.string.demo_friendly_name),
				info.getModelName(), "", info.getMacAddress(), "", true);
		device.setDemoDevice(true);
		device.createDeviceInfomation(xml);
		return device;
	}

	/**
	 * Each method builds one batch and hands it to post; answers go to every registered network
	 * callback, not only to the caller.
	 */
	private final IServiceNetwork.Stub mNetworkBinder = new IServiceNetwork.Stub() {

		public void getDispSetting() {
			post(new GetDispSetting());
		}

		/**
		 * @param data "BRI", "DIM", "DAR" or "OFF", sent as the device's number 3 to 0
		 */
		public void setDisplaySetting(String data) {
			post(param(new SetDisplaySetting(), String.valueOf(Display.Type.getInt(data))));
		}

		public void getLanguage() {
			post(new GetLanguage());
		}

		public void setLangSetting(String data) {
			post(param(new SetLangSetting(), data));
		}

		public void getSIStatus() {
			post(new GetSIStatus());
		}

		public void setInputSource(String data) {
			post(param(new SetInputSource(), data));
		}

		public void getNetStatus() {
			post(new GetNetStatus());
		}

		public void setNetControl(String data) {
			post(param(new SetNetControl(), data));
		}

		public void getNetworkSetting() {
			post(new GetNetworkSetting());
		}

		/**
		 * Addresses are sent only without DHCP, the proxy only when it is on: its address, or its
		 * name when there is no address, as the setting screen shows them.
		 */
		public void setNetworkSetting(Network data) {
			CommandArray cmds = new CommandArray();
			// The DHCP value is sent as the string getDhcp returns, while isDhcp decides which
			// commands follow.
			add(cmds, new SetDHCPStatus(), data.getDhcp());
			// With DHCP on, none of the five address commands is sent.
			if (!data.isDhcp()) {
				addAddress(cmds, new SetIPAddress(), data.getIpaddress());
				addAddress(cmds, new SetSubnetMask(), data.getSubnet());
				addAddress(cmds, new SetGateway(), data.getGateway());
				addAddress(cmds, new SetPrimaryDNS(), data.getPdns());
				addAddress(cmds, new SetSecondaryDNS(), data.getSdns());
			}
			add(cmds, new SetProxyStatus(), data.getProxy());
			if (data.isProxy()) {
				String address = data.getProxyaddress();
				// An empty proxy address counts as none, so the proxy name is sent instead.
				if (address != null && !address.isEmpty()) {
					addAddress(cmds, new SetProxyAddress(), address);
				} else {
					add(cmds, new SetProxyName(), data.getProxyname());
				}
				// The port is sent only while the proxy is switched on.
				add(cmds, new SetProxyPort(), data.getPort());
			}
			post(cmds);
		}

		public void getSourceName() {
			post(new GetSourceName());
		}

		/**
		 * Only the names that are set are sent.
		 */
		public void setSourceName(SourceName data) {
			// All names go in one request, so a single onSuccess answers the whole set.
			CommandArray cmds = new CommandArray();
			add(cmds, new SetIdeviceName(), data.getiDevice());
			add(cmds, new SetIradio1Name(), data.getiRadio1());
			add(cmds, new SetIradio2Name(), data.getiRadio2());
			add(cmds, new SetIradio3Name(), data.getiRadio3());
			add(cmds, new SetIradio4Name(), data.getiRadio4());
			add(cmds, new SetIradio5Name(), data.getiRadio5());
			add(cmds, new SetIradio6Name(), data.getiRadio6());
			add(cmds, new SetUsbName(), data.getUsb());
			add(cmds, new SetAuxName(), data.getAux());
			post(cmds);
		}

		public void getClockStatus() {
			post(new GetClockStatus());
		}

		/**
		 * The time zone and the manual time are sent only when they are set.
		 */
		public void setClock(Clock data) {
			CommandArray cmds = new CommandArray();
			// Mode and summer time are skipped when null too, just like the time zone and manual
			// time.
			add(cmds, new SetClockTimeMode(), data.getMode());
			add(cmds, new SetClockSummer(), data.getSummer());
			add(cmds, new SetClockTimeZone(), data.getTimeZone());
			add(cmds, new SetClockManual(), data.getClockManual());
			post(cmds);
		}

		/**
		 * The station the device is to play, sent as DSDAlarmController sends one.
		 */
		public void setVtuner(Vtuner data) {
			CommandArray cmds = new CommandArray();
			add(cmds, new SetVtunerTitle(), data.getTitle());
			add(cmds, new SetVtunerURL(), data.getUrl());
			add(cmds, new SetVtunerMimeType(), data.getMimeType());
			post(cmds);
		}

		public void getMVStatus() {
			post(new GetMVStatus());
		}

		public void setMasterVolume(String data) {
			post(volume(new SetMasterVolume(), data));
		}

		public void getVolLimStatus() {
			post(new GetVolLimStatus());
		}

		public void setVolLimit(String data) {
			post(volume(new SetVolLimit(), data));
		}

		public void getStartVolStatus() {
			post(new GetStartVolStatus());
		}

		public void setStartVolume(String data) {
			post(volume(new SetStartVolume(), data));
		}

		// Both Get commands go in one request, and onSuccess passes each answer to its own
		// callback method.
		public void getVolLimitAndStartVol() {
			CommandArray cmds = new CommandArray();
			cmds.addCommands(new GetVolLimStatus());
			cmds.addCommands(new GetStartVolStatus());
			post(cmds);
		}

		// Both values are formatted by volume, so "25" is sent as "025" for either.
		public void setVolLimitAndStartVol(String limit, String vol) {
			CommandArray cmds = new CommandArray();
			cmds.addCommands(volume(new SetVolLimit(), limit));
			cmds.addCommands(volume(new SetStartVolume(), vol));
			post(cmds);
		}

		public void getFriendlyName() {
			post(new GetFriendlyName());
		}

		public void setFriendlyName(String data) {
			post(param(new SetFriendlyName(), data));
		}

		public void getSleepStatus() {
			post(new GetSleepStatus());
		}

		/**
		 * @param data minutes "05" to "90", or "OFF"
		 */
		public void setSleepTimer(String data) {
			post(param(new SetSleepTimer(), data));
		}

		public void getBatStatus() {
			post(new GetBatStatus());
		}

		public void getColorStatus() {
			post(new GetColorStatus());
		}

		public void getIRadioStatus() {
			post(new GetIRadioStatus());
		}

		/**
		 * The callback also becomes Polling's command filter.
		 */
		public void registerCallback(IServiceNetworkCallback cb) {
			mNetworkCallbacks.register(cb);
			// A later registration replaces the filter, so only the newest network client
			// restricts polling.
			mRestrictCmdFilter = cb;
			mPolling.registerResitctCmdFilter(cb);
		}

		public void unregisterCallback(IServiceNetworkCallback cb) {
			mNetworkCallbacks.unregister(cb);
			// Binders are compared rather than callback objects, since each call may bring a new
			// proxy for the same client. The filter is cleared only when its own client leaves.
			if (mRestrictCmdFilter != null && mRestrictCmdFilter.asBinder() == cb.asBinder()) {
				mRestrictCmdFilter = null;
				mPolling.registerResitctCmdFilter(null);
			}
		}
	};

	private final IServiceFunction.Stub mFunctionBinder = new IServiceFunction.Stub() {

		/**
		 * Turning demo mode on makes the demo device the current device.
		 */
		public void setDemoMode(boolean isDemoMode) {
			// The flag is set before the controller switch and the device change, so any post made
			// from here on gets demo answers.
			mIsDemoMode = isDemoMode;
			mDMDeviceController.setIsDemoMode(isDemoMode);
			// Turning demo mode off leaves the demo device current until another device is
			// selected.
			if (isDemoMode) {
				selectDevice(createDemoDevice());
			}
		}

		public boolean isDemoMode() {
			return mIsDemoMode;
		}

		/**
		 * NONE is started too: it polls nothing, but later restarts use it.
		 */
		public void requestStartPolling(PollingType disp) {
			mPolling.start(disp);
		}

		public void requestStopPolling() {
			mPolling.stop();
		}

		public boolean requestReStartPolling() {
			return mPolling.restart();
		}

		public DSDDevice getCurrentDevice() {
			// May be null; post handles that case by reporting onError.
			return DSDDeviceManager.Instance().getCurrentDevice();
		}

		/**
		 * A copy, since the manager's list keeps changing while a search runs.
		 */
		public List<DSDDevice> getDevices() {
			return new ArrayList<DSDDevice>(DSDDeviceManager.Instance().deviceList());
		}

		public Volume getLastMV() {
			return mLastMV;
		}

		public InputSource getLastSIStatus() {
			return mLastSIStatus;
		}

		public void getDeviceInfomation(boolean isLastOne) {
			// Each call starts a new thread, whose results come back through
			// notifyDeviceInfomation to the function callbacks.
			new GetDeviceInfomationThread(isLastOne, DSDController.this, DSDController.this).start();
		}

		public void selectedCurrentDevice(DSDDevice dsdDevice) {
			selectDevice(dsdDevice);
		}

		public void registerCallback(IServiceFunctionCallback cb) {
			mFunctionCallbacks.register(cb);
		}

		public void unregisterCallback(IServiceFunctionCallback cb) {
			mFunctionCallbacks.unregister(cb);
		}
	};

	private final IServiceDLNA.Stub mDLNABinder = new IServiceDLNA.Stub() {

		public void registerCallback(IServiceDLNACallback cb) {
			mDLNACallbacks.register(cb);
		}

		public void unregisterCallback(IServiceDLNACallback cb) {
			mDLNACallbacks.unregister(cb);
		}

		public void registerCallback2(IServiceDLNACallback2 cb) {
			mDLNACallbacks2.register(cb);
		}

		public void unregisterCallback2(IServiceDLNACallback2 cb) {
			mDLNACallbacks2.unregister(cb);
		}

		/**
		 * Searches for SEARCH_TIME, then reports: the device used last (saved UDN) is found again,
		 * none, one or several are found. The device used last or the only one found becomes the
		 * current device before the callbacks run.
		 */
		public void deviceSearch() {
			// The whole method runs on the caller's binder thread and blocks for SEARCH_TIME
			// before any callback is sent.
			String lastUdn = AppSettings.getLastUDN(getApplicationContext());
			DSDDeviceManager manager = DSDDeviceManager.Instance();
			manager.deviceSearch(DSDController.this, lastUdn);
			waitForSearch();
			// A copy is taken, so devices found after the wait do not change the outcome.
			List<DSDDevice> devices = new ArrayList<DSDDevice>(manager.deviceList());
			for (DSDDevice device : devices) {
				// The saved device wins even when others were found too; a null saved UDN matches
				// no device.
				if (device.getUdn().equals(lastUdn)) {
					selectDevice(device);
					broadcastDLNA(NOTICE_LAST_ONE_HIT);
					return;
				}
			}
			if (devices.isEmpty()) {
				broadcastDLNA(NOTICE_NO_HIT);
			} else if (devices.size() == 1) {
				selectDevice(devices.get(0));
				broadcastDLNA(NOTICE_ONE_HIT);
			} else {
				// With several devices none is selected here; selectedCurrentDevice sets one
				// later.
				broadcastDLNA(NOTICE_MULTI_HIT);
			}
		}

		/**
		 * Devices found or lost are reported as they come (onAddDevice, onRemoveDevice), then
		 * onRefreshComplete after SEARCH_TIME.
		 */
		public void refreshDeviceList() {
			DSDDeviceManager.Instance().refreshDeviceList(DSDController.this);
			waitForSearch();
			broadcastDLNA(NOTICE_REFRESH_COMPLETE);
		}

		public void refreshServerList() {
			// These DLNA calls pass straight to mDMDeviceController; server loss and playback
			// state come back through the NotificationListener methods to the
			// IServiceDLNACallback2 list.
			mDMDeviceController.refreshServerList();
		}

		public int startGetContentList(String serverUdn, String objectId, String isReAssignTrackNumber) {
			// The returned ID is the one cancelContentListOperation takes.
			return mDMDeviceController.startGetContentList(serverUdn, objectId, isReAssignTrackNumber);
		}

		public int startSearchContentList(String serverUdn, String objectId, String searchText) {
			return mDMDeviceController.startSearchContentList(serverUdn, objectId, searchText);
		}

		public void cancelContentListOperation(int oprID) {
			mDMDeviceController.cancelContentListOperation(oprID);
		}

		public void cancelAllContentListOperation() {
			mDMDeviceController.cancelAllContentListOperation();
		}

		public void requestPlaybackStatus() {
			mDMDeviceController.requestPlaybackStatus();
		}

		public void registerPlaybackNotificationEvents(String[] events, boolean background) {
			mDMDeviceController.registerPlaybackNotificationEvents(events, background);
		}

		public void unregisterPlaybackNotificationEvents(String[] events, boolean background) {
			mDMDeviceController.unregisterPlaybackNotificationEvents(events, background);
		}

		public void executePlaybackCommand(Bundle command) {
			mDMDeviceController.executePlaybackCommand(command);
		}

		public boolean isPlaybackControlling() {
			return mDMDeviceController.isPlaybackControlling();
		}

		/**
		 * Home is built: the start-up device search ends. A later refreshDeviceList starts a new
		 * one.
		 */
		public void viewHomeFinish() {
			// Ends the manager's start-up search through finalize, the same call onDestroy makes.
			DSDDeviceManager.Instance().finalize();
		}
	};
}
