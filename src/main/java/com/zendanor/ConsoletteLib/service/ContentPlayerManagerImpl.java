/*
 * Controls playback on a selected network renderer and browses media servers, including a built-in
 * local contents server, by pairing Java logic with native methods. Browsing calls go to the local
 * server when the UDN matches its pseudo UDN, and to native code for any other UDN. Browse and
 * search calls run on one worker thread, with a 10-second limit for each call. Turning state
 * monitoring on starts native monitoring for the current renderer and acquires the Wi-Fi and wake
 * locks, and turning it off reverses both. Native code reports changes through the private
 * callback methods, which forward them to the registered NotificationListener.
 */
package com.zendanor.ConsoletteLib.service;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.service.status.ContentPlayerStatus;
import com.zendanor.ConsoletteLib.service.status.VolumeStatus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ContentPlayerManagerImpl {
	private static final String WAKE_LOCK_TAG = ContentPlayerManagerImpl.class.getSimpleName();
	private static final String WIFI_LOCK_TAG = ContentPlayerManagerImpl.class.getSimpleName();

	/**
	 * Both are compile-time false: IS_DANDM keeps the local server in server lists and lets volume
	 * and position callbacks through, and IS_AVR is passed as the isHLS argument of the native
	 * calls.
	 */
	private static final boolean IS_DANDM = false;
	private static final boolean IS_AVR   = false;

	/**
	 * Bit flags to be OR-ed together: for example TRANSPORT_STATE | TRACK_POSITION is 1 | 16 = 17,
	 * and any non-zero value means monitoring is required.
	 */
	public static final int MONITORING_FLAG_NONE            = 0;
	public static final int MONITORING_FLAG_TRANSPORT_STATE = (1 << 0);
	public static final int MONITORING_FLAG_TRANSPORT_STATUS= (1 << 1);
	public static final int MONITORING_FLAG_AVAILABLE_ACTIONS = (1 << 2);
	public static final int MONITORING_FLAG_TRACK_DURATION  = (1 << 3);
	public static final int MONITORING_FLAG_TRACK_POSITION  = (1 << 4);
	public static final int MONITORING_FLAG_CURRENT_VOLUME  = (1 << 5);
	public static final int MONITORING_FLAG_MUTE            = (1 << 6);

	/**
	 * Receives server, transport, position, action and volume changes, each tagged with the UDN of
	 * the server or the current renderer.
	 */
	public static interface NotificationListener {
		public void onServerStatusChange(String udn, boolean add);
		public void onTransportStateChange(String udn, int state);
		public void onTransportStatusChange(String udn, int status);
		public void onPlayPositionChange(String udn, int positionSec, int durationSec);

		public void onPlayActionsChange(String udn, String[] actions);
		public void onVolumeChange(String udn, String level);

		// Use for sequencial notification
		public void onBeginNotifySequence();
		public void onEndNotifySequence();
	}

	/**
	 * The fixed zone number passed to the native status and volume calls.
	 */
	private static final int ZONE = 1;

	private Context mContext;
	private DSDDevice mRenderer;

	private LocalContentsServer mLocalServer;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;
	private NotificationListener mListener;

	/**
	 * The last flag value applied while a renderer was set; zero means monitoring is off and the
	 * locks are not held.
	 */
	private int mStateMonitoringFlag;



	private long LOCAL_CONTENTS_SERVER_SHUTDOWN_WAIT = 50;

	private static final long CONTENT_LIST_OPERATION_TIMEOUT_SECONDS = 10;

	/**
	 * A single-thread executor, so browse and search calls run one at a time off the caller's
	 * thread.
	 */
	private ExecutorService mContentListExecutorService;
	private GetContentListTask mGetContentListTask;
	private SearchContentListTask mSearchContentListTask;
	/**
	 * The two task objects are created once and reused: set() fills in the arguments before each
	 * submit.
	 */
	private static abstract class ContentListTask implements Callable<ContentInfo[]> {
	}
	private class GetContentListTask extends ContentListTask {
		private String mUdn, mObjId;
		private int mOffset, mCount;
		private String mFilter;

		public void set(String udn, String objectId, int offset, int count, String filter) {
			mUdn = udn;
			mObjId = objectId;
			mOffset = offset;
			mCount = count;
			mFilter = filter;
		}

		@Override
		public ContentInfo[] call() {
			// The thread priority is lowered on the worker thread on each call, so that long
			// native browsing does not compete with the UI.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return _getContentList(mUdn, mObjId, mOffset, mCount, mFilter);
		}
	}
	private class SearchContentListTask extends ContentListTask {
		private String mUdn, mObjId;
		private int mOffset, mCount;
		private String mFilter, mKey;
		private int mKind;

		public void set(String udn, String objectId, int offset, int count, String filter,
				String key, int searchKind) {
			mUdn = udn;
			mObjId = objectId;
			mOffset = offset;
			mCount = count;
			mFilter = filter;
			mKey = key;
			mKind = searchKind;
		}

		@Override
		public ContentInfo[] call() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return _searchContentList(mUdn, mObjId, mOffset, mCount, mFilter, mKey, mKind);
		}
	}

	/**
	 * constructor of ContentPlayerManagerImpl
	 *
	 * @param context Context
	 */
	public ContentPlayerManagerImpl(Context context) {
		// The wake and Wi-Fi locks are only created here; setStateMonitoringFlag acquires them
		// when monitoring is enabled.
		mContext = context;
		mContentListExecutorService = Executors.newSingleThreadExecutor();
		JNI_addServerNotifyListener();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wm.createWifiLock(WIFI_LOCK_TAG);

		startLocalContentsServer(mContext);

	}

	/**
	 * Each lock is released only if held, because monitoring may never have been enabled;
	 * shutdownNow also interrupts any browse still running.
	 */
	public void destroy() {
		stopLocalContentsServer();
		JNI_endStateMonitoring();
		if (mWakeLock.isHeld()) mWakeLock.release();
		if (mWifiLock.isHeld()) mWifiLock.release();
		mContentListExecutorService.shutdownNow();
		JNI_removeServerNotifyListener();
	}

	/**
	 * Set Notification
	 * @param listener
	 */
	public void setNotificationListener(NotificationListener listener) {
		mListener = listener;
	}

	/**
	 * Get ServerList
	 *
	 * @return ServerInfo [ServerInfo]
	 */
	public ServerInfo[] getServerList() {
		ServerInfo[] ret = _getServerList();
		return ret;
	}

	/**
	 * Registering the server listener again before the refresh means the refreshed server
	 * notifications reach this instance.
	 */
	public void refreshServerList() {
		JNI_removeServerNotifyListener();
		JNI_addServerNotifyListener();
		_refreshDmsInfoList();
	}

	/**
	 * Get ContentList
	 *
	 * @param udn Udn
	 * @param objectId ObjectID
	 * @param filter 'Filter'
	 * @return ContentInfo ContentInfo
	 * @throws TimeoutException
	 */
	public ContentInfo[] getContentList(String udn, String objectId, int offset, int count, String filter)
			throws TimeoutException {
		// Holding the lock for the whole call stops a second caller from overwriting the shared
		// task's arguments while this request is still pending.
		synchronized (this) {
			if (mGetContentListTask == null)
				mGetContentListTask = new GetContentListTask();
			mGetContentListTask.set(udn, objectId, offset, count, filter);

			Future<ContentInfo[]> f = mContentListExecutorService.submit(mGetContentListTask);
			try {
				// This blocks for at most CONTENT_LIST_OPERATION_TIMEOUT_SECONDS, which is 10
				// seconds.
				return f.get(CONTENT_LIST_OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
				// On timeout the task is cancelled with interruption before the exception is
				// rethrown to the caller.
				f.cancel(true);
				throw e;
			}
			// This is reached only after an interruption or an execution failure, so callers must
			// handle null as well as TimeoutException.
			return null;
		}
	}

	/**
	 * Get SearchContentList
	 *
	 * @param udn Udn
	 * @param objectId ObjectID
	 * @param filter 'Filter'
	 * @param key Key
	 * @return ContentInfo ContentInfo
	 * @throws TimeoutException
	 */
	public ContentInfo[] searchContentList(String udn, String objectId, int offset, int count, String filter, String key, int searchKind)
			throws TimeoutException{
		synchronized (this) {
			if (mSearchContentListTask == null)
				mSearchContentListTask = new SearchContentListTask();
			mSearchContentListTask.set(udn, objectId, offset, count, filter, key, searchKind);

			// This follows the same locking, 10-second wait and null or TimeoutException results
			// as getContentList.
			Future<ContentInfo[]> f = mContentListExecutorService.submit(mSearchContentListTask);
			try {
				return f.get(CONTENT_LIST_OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
				f.cancel(true);
				throw e;
			}
			return null;
		}
	}

	/**
	 * Get Last ContentList Count
	 *
	 * @param udn UDN
	 * @return int result
	 */
	public int getLastContentListCount(String udn) {
		return _getLastContentListCount(udn);
	}

	/**
	 * Set CurrentRenderer
	 * @param device Renderer device
	 */
	public boolean setCurrentRenderer(DSDDevice device) {
		LogUtil.d("[IN] mStateMonitoringFlag=" + mStateMonitoringFlag);
		boolean isChanged = false;
		// Devices are compared by reference, so a new object for the same renderer still
		// re-registers the listener below.
		if (device != mRenderer) {
			JNI_removeServerNotifyListener();
			JNI_addServerNotifyListener();
			// A new object with the same UDN replaces the stored one without restarting
			// monitoring, and false is returned.
			if ((device != null) && (mRenderer != null) && device.getUdn().equals(mRenderer.getUdn())) {
				mRenderer = device;
			} else {
				LogUtil.i("Change Renderer");
				mRenderer = device;
				isChanged    = true;

				// If monitoring is active, it is ended for the old renderer and restarted for the
				// new one, and the stored flag and locks are kept.
				if (isMonitoringRequired(mStateMonitoringFlag)) {
					JNI_endStateMonitoring();
					LogUtil.i("End State Monitoring");

					if (device != null) {
						LogUtil.i("Restart State Monitoring");
						String udn = device.getUdn();
						JNI_startStateMonitoring(udn, this, IS_AVR);
					} else {
						// With no renderer, monitoring cannot continue, so the flag is cleared,
						// which matches the rule that a zero flag means no locks are held.
						LogUtil.i("Renderer is NULL");
						mStateMonitoringFlag = MONITORING_FLAG_NONE;
						// Monitoring is off now, so drop the locks taken when it was enabled
						if (mWakeLock.isHeld()) mWakeLock.release();
						if (mWifiLock.isHeld()) mWifiLock.release();
					}
				}
			}
		}
		LogUtil.d("[OUT] mStateMonitoringFlag=" + mStateMonitoringFlag);
		return isChanged;
	}

	/**
	 * Get CurrentRenderer
	 */
	public DSDDevice getCurrentRenderer() {
		return mRenderer;
	}

	/**
	 * Set PlayContent
	 * @param serverUdn Server UDN
	 * @param objectId Object Id
	 * @return true:succeeded, false:failed
	 */
	public boolean setPlayContent(String serverUdn, String objectId) {
		boolean result = false;
		if (mRenderer!=null) {
			String rendererUdn = mRenderer.getUdn();
			if (0 == _setContent(rendererUdn, serverUdn, objectId)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Get PlayContent
	 *
	 * @return ContentInfo ContentInfo
	 */
	public ContentInfo getPlayContent() {
		ContentInfo playContent = null;
		if (mRenderer!=null) {
			String rendererUdn = mRenderer.getUdn();
			String rendererIP  = mRenderer.getIpAddress();

			playContent = JNI_getContent(rendererUdn, rendererIP, IS_AVR);
		}
		return playContent;
	}

	/**
	 * Set MonitoringFlag
	 *
	 * @param flag [ContentPlayerManagerImpl.MONITORING_FLAG_XXX]
	 */
	public void setStateMonitoringFlag(int flag, boolean isBackground) {
		LogUtil.IN("mStateMonitoringFlag=" + mStateMonitoringFlag + ", flag=" + flag);
		// In the background, every request is treated as NONE, which turns monitoring off.
		if (isBackground) {
			flag = MONITORING_FLAG_NONE;
		}
		boolean isMonitoringRequiredNewFlag = isMonitoringRequired(flag);
		boolean isMonitoringRequiredOldFlag = isMonitoringRequired(mStateMonitoringFlag);

		// Nothing happens without a renderer or when the flag is unchanged, and
		// mStateMonitoringFlag then keeps its old value.
		if ((mRenderer != null) && (mStateMonitoringFlag != flag)) {
			// Locks and native monitoring change only when the flag crosses zero: 0 to 17 starts
			// monitoring, 17 to 0 stops it, and 17 to 3 only updates the native flag.
			if (isMonitoringRequiredNewFlag != isMonitoringRequiredOldFlag) {
				LogUtil.i(((isMonitoringRequiredNewFlag)?"Enabling":"Disabling") + " State Monitoring");
				if (isMonitoringRequiredNewFlag) {
					String udn = mRenderer.getUdn();
					LogUtil.i("Renderer UDN=" + udn);
					// The native flag is set before monitoring starts, so the first monitoring
					// session uses the new fields.
					JNI_setMonitoringFlag(flag);
					JNI_startStateMonitoring(udn, this, IS_AVR);
					mWifiLock.acquire();
					mWakeLock.acquire();
				} else {
					// Here monitoring is ended first and the flag is cleared afterwards, the
					// reverse of the enabling order.
					JNI_endStateMonitoring();
					JNI_setMonitoringFlag(flag);
					mWakeLock.release();
					mWifiLock.release();
				}
			} else {
				JNI_setMonitoringFlag(flag);
			}
			mStateMonitoringFlag = flag;
		}
		LogUtil.d("mStateMonitoringFlag=" + mStateMonitoringFlag);
		LogUtil.OUT();
	}

	private static boolean isMonitoringRequired(int flag) {
		boolean ret = false;
		if (0 != flag) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Get RendererState
	 * @param fields STATUS_FIELD_XXXX
	 * @param timeout Timeout (Unit:ms)
	 */
	public ContentPlayerStatus getRendererStatus(int fields, final long timeout) {
		ContentPlayerStatus ret = null;
		if (mRenderer!=null) {
			String udn = mRenderer.getUdn();

			// The timer thread sets the flag after timeout milliseconds, and the loop below reads
			// it to know when to stop retrying.
			final TimeoutData td = new TimeoutData();
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					td.wasTimeout = true;
				}}, timeout);
			// The native status is polled again at once, with no pause, until it returns a
			// non-null result or the timer has fired; for example, with a timeout of 3000 polling
			// stops after about 3 seconds.
			do {
				ret = JNI_getContentPlayerStatus(udn, ZONE, IS_AVR, fields);
				if (ret==null && td.wasTimeout == false) {
					// Retry
				}
				else {
					// OK or NG
					break;
				}
			} while (true);
			// Cancelling the timer ends its background thread once a result or a timeout has been
			// reached.
			t.cancel();
		} else {
			LogUtil.d("Renderer not set");
		}
		return ret;
	}

	/**
	 * Playback Command
	 * @return true:succeeded, false:failed
	 */
	public boolean play() {
		// Each transport command returns false without a renderer; otherwise the result comes from
		// the native call for the renderer's UDN.
		return (mRenderer!=null)? JNI_play(mRenderer.getUdn()):false;
	}

	/**
	 * Playback Command
	 * @return true:succeeded, false:failed
	 */
	public boolean pause() {
		return (mRenderer!=null)? JNI_pause(mRenderer.getUdn()):false;
	}

	/**
	 * Playback Command
	 * @return true:succeeded, false:failed
	 */
	public boolean stop() {
		return (mRenderer!=null)? JNI_stop(mRenderer.getUdn()):false;
	}

	/**
	 * Playback Command
	 * @return true:succeeded, false:failed
	 */
	public boolean next() {
		return (mRenderer!=null)? JNI_next(mRenderer.getUdn()):false;
	}

	/**
	 * Playback Command
	 * @return true::succeeded, false:failed
	 */
	public boolean previous() {
		return (mRenderer!=null)? JNI_previous(mRenderer.getUdn()):false;
	}

	/**
	 * Seek
	 * @param positionSec Position [sec]
	 */
	public void seek(int positionSec) {
		if (mRenderer!=null) {
			JNI_seek(mRenderer.getUdn(), positionSec);
		}
	}

	/**
	 * Set Volume
	 * @param level
	 */
	public void setVolume(String level) {
		if (mRenderer!=null) {
			JNI_setVolume(mRenderer.getUdn(), ZONE, level, IS_AVR);
		}
	}

	private void startLocalContentsServer(Context context) {
		mLocalServer = LocalContentsServer.getInstance(context);

		// Only the first local address is used, and with no address the server is never started.
		String[] ipAddresses = LocalContentsServer.findLocalAddresses();
		if (ipAddresses.length<=0) {
			LogUtil.w("There is no IP address");
		} else {
			String ipAddress = ipAddresses[0];
			boolean result = false;

			// Ports 8080 through 8090 are tried in turn until start() succeeds; success on 8080
			// leaves port at 8081, so the log prints port-1, which is 8080.
			short port = 8080;
			while (port<=8090 && result==false) {
				result = mLocalServer.start(ipAddress, port);
				port++;
			}
			LogUtil.d("start LocalContentsServer "+ipAddress+":"+(port-1)+
					": "+( (result)? "succeeded":"failed"));
		}
	}

	private void stopLocalContentsServer() {
		LogUtil.IN();
		if (mLocalServer!=null) {
			LogUtil.d("stop LocalContentsServer");
			mLocalServer.stop(LOCAL_CONTENTS_SERVER_SHUTDOWN_WAIT);
		}
	}

	private ServerInfo[] _getServerList() {
		int it;
		ServerInfo[] r = JNI_getServerList();
		// With IS_DANDM false, the array is one longer than the native list and the local server
		// takes index 0; for example, 3 native servers give 4 entries, with the native ones at
		// indices 1 to 3.
		ServerInfo[] ret = new ServerInfo[r.length + (IS_DANDM? 0:1)];

		if (IS_DANDM==false)
			ret[0] = mLocalServer.getServerInfo();
		for (it=0; it<r.length; it++) {
			ret[it + (IS_DANDM? 0:1)] = r[it];
		}
		return ret;
	}

	private void _refreshDmsInfoList() {
		JNI_refreshDmsInfoList();
		// The local server's pseudo UDN is reported as alive to the listener, so it appears
		// together with the servers that native code reports.
		if (IS_DANDM==false)
			onServerNotify(mLocalServer.getPseudoUdn(), true);
	}

	private ContentInfo[] _getContentList(String udn, String id, int offset, int count, String filter) {
		// A UDN equal to the local server's pseudo UDN is served by the local server, and any
		// other UDN goes to native browsing.
		return (IS_DANDM || !mLocalServer.getPseudoUdn().equals(udn))?
				JNI_getContentList(udn, id, offset, count, filter):
				mLocalServer.getContentList(id, offset, count, filter);
	}
	private ContentInfo[] _searchContentList(String udn, String id, int offset, int count, String filter, String key, int searchKind) {
		return (IS_DANDM || !mLocalServer.getPseudoUdn().equals(udn))?
				JNI_searchContentList(udn, id, offset, count, filter, key, searchKind):
				mLocalServer.searchContentList(id, offset, count, filter, key, searchKind);
	}
	/**
	 * The last-count query follows the same routing, so pass the UDN used for the preceding browse
	 * or search.
	 */
	private int _getLastContentListCount(String udn) {
		return (IS_DANDM || !mLocalServer.getPseudoUdn().equals(udn))?
				JNI_getLastContentListCount():
				mLocalServer.getLastContentListCount();
	}

	private int _setContent(String rendererUdn, String serverUdn, String objectId) {
		int ret;
		// Local content is published over the local HTTP server before the renderer is told its
		// URI, and other servers pass the object ID to native code.
		if (IS_DANDM==false && mLocalServer.getPseudoUdn().equals(serverUdn)) {
			LocalContentInfo li = mLocalServer.getContentInfo(objectId);
			// An unknown object ID returns -1, which makes setPlayContent return false.
			if (li == null) return -1;

			Uri uri = Uri.parse(li.getPublishUri());
			// Only the encoded path of the publish URI is used as the key under which the local
			// server serves the file.
			String contentLoc = uri.getEncodedPath();
			mLocalServer.addContent(contentLoc, li.getFilepath(), li.getMimetype());
			DSDDevice ri = mRenderer;
			// Access to that path is granted to the current renderer's IP address and UDN, so
			// setPlayContent must have a renderer set, which it checks before calling here.
			mLocalServer.setRendererAccessControl(ri.getIpAddress(), ri.getUdn(), contentLoc);

			String artwork = li.getArtworkUri();
			// Artwork is registered and granted in the same way, but only when an artwork URI is
			// present.
			if (!TextUtils.isEmpty(artwork)) {
				String artworkLoc = Uri.parse(artwork).getEncodedPath();
				mLocalServer.addContent(artworkLoc, li.getArtworkFilepath(), li.getArtworkMimetype());
				mLocalServer.setRendererAccessControl(ri.getIpAddress(), ri.getUdn(), artworkLoc);
			}
			ret = JNI_setLocalContent(rendererUdn, li.getPublishUri(), li.getMetadataXml());
		} else {
			ret = JNI_setContent(rendererUdn, serverUdn, objectId);
		}
		return ret;
	}


	// ----------------------------------------------------
	// For Callback function from JNI
	// ----------------------------------------------------
	private void onServerNotify(String udn, boolean isAlive) {
		// Each callback returns without action while no listener is set.
		if (mListener!=null) mListener.onServerStatusChange(udn, isAlive);
	}

	private void onBeginNotifySequence() {
		if (mListener!=null) mListener.onBeginNotifySequence();
	}

	private void onEndNotifySequence() {
		if (mListener!=null) mListener.onEndNotifySequence();
	}

	private void onPlayStatusChanged(int transportState) {
		if (mListener!=null) {
			// These callbacks read mRenderer's UDN, so they rely on a renderer being set while
			// monitoring reports arrive.
			String udn = mRenderer.getUdn();
			// Transport values 10 and 11 are forwarded as status changes, and every other value is
			// forwarded as a state change.
			if (10 == transportState
				|| 11 == transportState) {
				mListener.onTransportStatusChange(udn, transportState);
			} else {
				mListener.onTransportStateChange(udn, transportState);
			}
		}
	}

	private void onVolumeChanged(String level) {
		if (IS_DANDM == false) {
			if (mListener!=null) {
				String udn = mRenderer.getUdn();
				mListener.onVolumeChange(udn, level);
			}
		}
	}

	private void onMuteChanged(boolean isMute) {
	}

	private void onPlayPositionChanged(int currentSec, int durationSec) {
		if (IS_DANDM==false) {
			if (mListener!=null) {
				String udn = mRenderer.getUdn();
				mListener.onPlayPositionChange(udn, currentSec, durationSec);
			}
		}
	}

	private void onPlayActions(String actions) {
		if (mListener!=null) {
			String udn = mRenderer.getUdn();
			// The action list arrives as one comma-separated string: "Play,Stop" becomes {"Play",
			// "Stop"}, and null becomes an empty array.
			String[] available = (actions != null)? actions.split(","):new String[]{};
			mListener.onPlayActionsChange(udn, available);
		}
	}

	// ----------------------------------------------------
	// JNI Functions
	// ----------------------------------------------------
	private static final class TimeoutData {
		/**
		 * volatile makes the write from the timer thread visible to the polling loop in
		 * getRendererStatus.
		 */
		volatile boolean wasTimeout;
	}

	private native void JNI_addServerNotifyListener();
	private native void JNI_removeServerNotifyListener();

	private native ServerInfo[] JNI_getServerList();
	private native void JNI_refreshDmsInfoList();
	private native ContentInfo[] JNI_getContentList(String udn, String id, int offset, int count, String filter);
	private native ContentInfo[] JNI_searchContentList(String udn, String id,
			int offset, int count, String filter, String key, int searchKind);
	private native int JNI_getLastContentListCount();

	private native boolean JNI_play(String udn);
	private native boolean JNI_pause(String udn);
	private native boolean JNI_stop(String udn);
	private native boolean JNI_next(String udn);
	private native boolean JNI_previous(String udn);
	private native void    JNI_seek(String udn,int positionSec);

	private native int     JNI_setContent(String rendererUdn, String serverUdn, String objectId);
	private native int     JNI_setLocalContent(String rendererUdn, String publishUri, String ricsXml);

	/**
	 * Callers pass this as obj, the instance whose private callback methods receive the monitoring
	 * reports.
	 */
	private native void JNI_startStateMonitoring(String udn, Object obj, boolean isHLS);
	private native void JNI_setMonitoringFlag(int flag);
	private native void JNI_endStateMonitoring();
	private native ContentPlayerStatus JNI_getContentPlayerStatus(String udn, int zone, boolean isHLS, int fields);

	private native boolean JNI_setPlayZone(String udn, String zoneUdn);
	private native boolean JNI_setMute(String udn, int zone, boolean mute, boolean isHLS);
	private native VolumeStatus JNI_setVolume(String udn, int zone, String level, boolean isHLS);

	private native void JNI_favorites(String favorites);

	private native ContentInfo JNI_getContent(String udn, String serverIP, boolean isHLS);

}
