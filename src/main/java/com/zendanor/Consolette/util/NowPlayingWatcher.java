/*
 * Tracks whether playback is playing, paused, other or in error, and reports that status and the
 * current input source to one OnPlayingStatusChangeListener. Status comes from network status
 * polling, started in registerCallbacks, and from DLNA playback events, which are registered only
 * in demo mode. Both sources feed checkStatusChanged, which updates mLastStatus; notifyIfChanged
 * then passes that value on. With a Handler, network and source results are cached under the
 * mDlnaCallback lock and applied later in that callback's run. Without a Handler they are applied
 * on the delivering thread.
 */
package com.zendanor.Consolette.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2Stub;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

public class NowPlayingWatcher extends IServiceNetworkCallbackStub {
	/**
	 * DLNA再生状態用コールバックスタブ
	 */
	private class ServiceDLNACallback2 extends IServiceDLNACallback2Stub {

		/*************************************************************************
		**							構築/消滅
		*************************************************************************/
		/**
		 * 構築
		 */
		public ServiceDLNACallback2(Handler handler) {
			super(handler);
		}

		/*************************************************************************
		**							Runnableオーバーライドメソッド.
		**************************************************************************/
		/**
		 *キャッシュした内容の処理
		 */
		@Override
		public void run() {
			// run and the callbacks that post it all lock this same object, mDlnaCallback, so
			// cached values are never read while they are being replaced.
			super.run();
			synchronized(this){
				// The network status is applied before notifying, so the listener sees the new
				// state. The source is reported afterwards, and the notification is sent even when
				// only the source changed.
				if(false == TextUtils.isEmpty(mCacheNetPlayStatus)){
					NowPlayingWatcher.this.onGetNetStatusImpl(mCacheNetPlayStatus);
					// Clearing each cache stops a later run from applying the same value twice.
					mCacheNetPlayStatus = null;
				}

				//現在の再生状態を通知.
				NowPlayingWatcher.this.notifyIfChanged();

				if(false == TextUtils.isEmpty(mCacheSIStatusFuncName)){
					NowPlayingWatcher.this.onGetSIStatusImpl(mCacheSIStatusFuncName);
					mCacheSIStatusFuncName = null;
				}
			}
		}

		@Override
		public void onPlaybackStatusChange(Bundle changeset) throws RemoteException {
			onPlaybackStatusChangeDefault(changeset);
		}

		/**
		 * 受信したプレイステータス変更を処理します.
		 */
		@Override
		protected void onPlaybackStatusChangeImpl(Bundle changeset){
			// The argument string is still built even though IN outputs nothing.
			LogUtil.IN("state="+changeset.getInt("play_state"));
			super.onPlaybackStatusChangeImpl(changeset);
			if(changeset.containsKey("play_state")){

				// Only play_state 130 and 131 are told apart; every other value counts as
				// STATUS_OTHER from the DLNA source.
				switch(changeset.getInt("play_state")){
				case 130:
					checkStatusChanged(STATUS_PLAYING, true);
					break;
				case 131:
					checkStatusChanged(STATUS_PAUSED, true);
					break;
				default:
					checkStatusChanged(STATUS_OTHER, true);
					break;
				}
			}
			// Without a Handler the listener is told at once; with a Handler, no notification is
			// made here.
			if(null == mHandler){
				NowPlayingWatcher.this.notifyIfChanged();
			}
		}

		/**
		 * 取得した再生ステータスを処理します.
		 */
		@Override
		public void onPlaybackStatusObtained(Bundle status) throws RemoteException {
			onPlaybackStatusChangeDefault(status);
		}
	}


	/**
	 * 再生状態の変更と、ソース情報の取得を通知するリスナ
	 */
	public interface OnPlayingStatusChangeListener {
		/**
		 * 再生状態変更時
		 * @param type
		 */
		public void onPlayingStatusChange(int type);
		public void onSIStatusObtained(InputSource.Type source);
	}

	/*************************************************************************
	**
	**							Static Fields
	**
	**************************************************************************/
	public static final int STATUS_PLAYING = 256;
	public static final int STATUS_PAUSED = 257;
	public static final int STATUS_OTHER = 258;
	/**
	 * STATUS_ERROR is set only by onError, and while it holds, startNetStatusPolling requests no
	 * polling.
	 */
	public static final int STATUS_ERROR = 259;

	/** DLNA再生状態通知用キー */
	private static final String[] KEYS = new String[]{
		"play_state"
	};

	/*************************************************************************
	**
	**							Fields
	**
	**************************************************************************/
	/** DLNAPlayBack用コールバック */
	private ServiceDLNACallback2 mDlnaCallback;

	/** 登録済みフラグ. */
	private boolean mServiceRegistered;

	/**
	 * When null, every callback is processed on the thread that delivers it.
	 */
	private Handler mHandler;

	/**
	 * These hold the latest values waiting for run; a newer value overwrites one not yet
	 * processed.
	 */
	private String mCacheSIStatusFuncName;
	private String mCacheNetPlayStatus;

	/** 通知用 再生ステータス */
	private int mLastStatus;
	/**
	 * Holds the last raw network status string, and repeats of it are ignored. unregisterCallbacks
	 * clears it, so the first status after re-registering is always evaluated.
	 */
	private String mLastNetPlayStatus;
	/**
	 * Records whether DLNA callbacks were registered, so unregisterCallbacks undoes exactly what
	 * registerCallbacks did even if demo mode changes in between.
	 */
	private boolean mWasDemoMode;
	/**
	 * Records which source set mLastStatus; a STATUS_OTHER from the other source is ignored.
	 */
	private boolean mLastStatusIsDlna;

	/** 通知用リスナ. */
	private OnPlayingStatusChangeListener mListener;

	/*************************************************************************
	**							構築/消滅
	*************************************************************************/
	/**
	 * 構築
	 */
	public NowPlayingWatcher(){
		this(null);
	}

	/**
	 * 構築
	 */
	public NowPlayingWatcher(ActivityEx owner, Handler handler){
		// owner is not kept, so this behaves like NowPlayingWatcher(handler).
		this(handler);
	}

	/**
	 * 構築
	 */
	public NowPlayingWatcher(Handler handler){
		mHandler = handler;
		mDlnaCallback = new ServiceDLNACallback2(handler);
	}

	public void registerCallbacks(ServiceAdapter service, OnPlayingStatusChangeListener listener){
		// The listener is replaced on every call, but service registration and the start of
		// polling happen only once until unregisterCallbacks runs.
		synchronized(listener){
			mListener = listener;
		}
		if(false == mServiceRegistered){
			mServiceRegistered = true;
			service.registerCallback(this);
			service.registerResitctCmdFilter(this);

			if(service.isDemoMode()){
				mWasDemoMode = true;
				service.registerCallback(mDlnaCallback);
				service.registerDLNAPlaybackNotificationEvents(KEYS, false);
				service.requestDLNAPlaybackStatus();
			}else{
				mWasDemoMode = false;
			}
			startNetStatusPolling(service);
		}
	}

	/**
	 * 取得済ステータスの初期化を伴う。
	 */
	public void unregisterCallbacks(ServiceAdapter service, boolean onPause){
		// When not registered, this call only clears the listener.
		if(mServiceRegistered){
			stopNetStatusPolling(service);
			mLastNetPlayStatus = null;
			if(mWasDemoMode){
				service.unregisterDLNAPlaybackNotificationEvents(KEYS, onPause);
				service.unregisterCallback(mDlnaCallback);
			}
			service.unregisterCallback(this);
			mServiceRegistered = false;
		}
		// Locking mDlnaCallback makes the clear wait for any run in progress, and a run posted
		// earlier then finds no listener.
		synchronized(mDlnaCallback){
			mListener = null;
		}
	}

	/**
	 * ServiceAdapter経由でSIステータスを要求する.
	 */
	public void requestGetSIStatus(ServiceAdapter service){
		// The answer arrives later through onGetSIStatus.
		service.getSIStatus();
	}

	/***********************************************************************/
	/*******************      ステータス評価/通知        ************************/
	/***********************************************************************/
	/**
	 * 再生状態が変化した場合のみ保持している状態を更新する
	 */
	private void checkStatusChanged(int revType, boolean isDlna){
		//同じ状態なら何もしない
		if(revType == mLastStatus){
			return;
		}
		//STATUS_OTHERは、前回と通知元(DLNA/Net)が異なる場合は無視する
		if(STATUS_OTHER == revType){
			// Example: if the last status was PLAYING from DLNA and the network reports OTHER,
			// mLastStatus stays PLAYING. PLAYING and PAUSED are accepted from either source.
			if(isDlna != mLastStatusIsDlna){
				return;
			}
		}
		// At start mLastStatusIsDlna is false, so a first DLNA STATUS_OTHER is ignored while a
		// first network one is accepted.
		mLastStatus = revType;
		mLastStatusIsDlna = isDlna;
	}

	/** 再生状態を通知します. */
	private void notifyIfChanged(){
		// The listener receives mLastStatus on every call, whether or not it changed since the
		// last notification.
		if(null != mListener){
			mListener.onPlayingStatusChange(mLastStatus);
		}
	}

	/**
	 * エラー状態を通知する
	 */
	@Override
	public void onError() throws RemoteException {
	 	super.onError();
		// The error state is set directly, bypassing checkStatusChanged and its source rule.
		mLastStatus = STATUS_ERROR;
		notifyIfChanged();
	}

	/* (非 Javadoc)
	 * @see com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub#onGetNetStatus(com.zendanor.Consolette.util.command.NetControl)
	 */
	@Override
	public void onGetNetStatus(NetControl value) throws RemoteException {
		super.onGetNetStatus(value);
		if(null != value){
			if(null != mHandler){
				synchronized(mDlnaCallback){
					// Removing the pending run before posting again merges a burst of updates into
					// one run. An empty play status is cached but not posted.
					mHandler.removeCallbacks(mDlnaCallback);
					mCacheNetPlayStatus = value.getPlayStatus();
					if(false == TextUtils.isEmpty(mCacheNetPlayStatus)){
						mHandler.post(mDlnaCallback);
					}
				}
			}else{
				String strPlayStatus = value.getPlayStatus();
				if(false == TextUtils.isEmpty(strPlayStatus)){
					onGetNetStatusImpl(strPlayStatus);
					notifyIfChanged();
				}
			}
		}
	}

	/**
	 * 取得したネットワークステータスを処理します.
	 */
	protected void onGetNetStatusImpl(String playStatus){
		LogUtil.IN("playStatus=\"" + playStatus + "\"");
		// Example: "Play" arriving twice in a row updates the status only once; any string other
		// than "Play" or "Pause" maps to STATUS_OTHER from the network source.
		if(false == TextUtils.equals(mLastNetPlayStatus, playStatus)){
			mLastNetPlayStatus = playStatus;
			if("Play".equals(playStatus)){
				checkStatusChanged(STATUS_PLAYING, false);
			}else if("Pause".equals(playStatus)){
				checkStatusChanged(STATUS_PAUSED, false);
			}else{
				checkStatusChanged(STATUS_OTHER, false);
			}
		}
	}

	/***********************************************************************/
	/*****************     Polling / On-OFF(mServiceRegisterd)     *************/
	/***********************************************************************/
	/** Netステータスのポーリング開始 */
	private void startNetStatusPolling(ServiceAdapter service){
		//エラー状態ではポーリングしない
		if(STATUS_ERROR != mLastStatus){
			// unregisterCallbacks does not reset mLastStatus, so after onError a later
			// registration requests no polling until another status replaces STATUS_ERROR.
			service.requestStartPolling(PollingType.M01);
		}
	}

	/** Netステータスのポーリング停止 */
	private void stopNetStatusPolling(ServiceAdapter service){
		service.requestStopPolling();
	}

	/***********************************************************************/
	/****************         GetSIStatus / Callback          ***************/
	/***********************************************************************/
	/** GetSIStatus取得コールバック通知 */
	@Override
	public void onGetSIStatus(InputSource value) throws RemoteException {
		super.onGetSIStatus(value);
		if(null != value){
			if(null != mHandler){
				synchronized(mDlnaCallback){
					// Unlike the network status, the function name is posted even when empty, and
					// run then skips it.
					mHandler.removeCallbacks(mDlnaCallback);
					mCacheSIStatusFuncName = value.getFunction();
					mHandler.post(mDlnaCallback);
				}
			}else{
				// Without a Handler the source is reported directly, with no status notification.
				onGetSIStatusImpl(value.getFunction());
			}
		}
	}

	/**
	 * 取得したSource情報を処理します.
	 */
	protected void onGetSIStatusImpl(String funcName){
		if(null != mListener){
			mListener.onSIStatusObtained(InputSource.Type.getObject(funcName));
		}
	}
}
