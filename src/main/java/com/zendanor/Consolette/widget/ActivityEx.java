/*
 * Base activity for the app's screens: it sizes its window to a 960:640 aspect ratio, binds the
 * network, function and DLNA services into a shared ServiceAdapter, and tracks its lifecycle in
 * the mBootState set. When it resumes after a pause while bound, it restarts polling, shows a
 * spinner and waits up to APP_NETWORK_CHECK ms for any status callback from mNetCallback. A
 * callback runs doOnResume through appNetWorkCheckSuccess, while the timeout runs
 * showConnectionError, whose OK button starts SpecialBoot. Subclasses supply doOnResume and
 * doOnPause, and onCreate installs a process-wide uncaught-exception handler that shows the trace
 * and then kills the process.
 */
package com.zendanor.Consolette.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Display;
import android.view.WindowManager;

import com.zendanor.Consolette.Home;
import com.zendanor.Consolette.MyApplication;
import com.zendanor.Consolette.OnBindService;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.SpecialBoot;
import com.zendanor.Consolette.WakeupTimeActivity;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.IServiceDLNA;
import com.zendanor.ConsoletteLib.IServiceFunction;
import com.zendanor.ConsoletteLib.IServiceNetwork;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.EnumSet;

/**
 * 独自Activityクラス
 * <ul>
 * <li>ワーキングダイアログ機能を提供</li>
 * <li>LifeCycle管理</li>
 * <li>demoモード判定ユーティリティを提供</li>
 * </ul>
 */
public abstract class ActivityEx extends Activity implements OnBindService {
	
	/** 入力ソース変更のリザルトコード */
	protected static final int RESULT_INPUT_SOURCE_CHANGED = 257;

	/** Activityの縦横比 */
	protected static final double SCREEN_RATIO = (double)960 / (double)640;

	/** ダイアログキー */
	public static final String SHOW_DIALOG = "SHOW_DIALOG";

	/**
	 * Network-check timeout in milliseconds, passed to postDelayed in onResume.
	 */
	private static int APP_NETWORK_CHECK= 6000; 

	/** DLNAのNotifyキー */
	protected static final String[] DLNA_NOTIFY_KEYS = {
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

	/** プログレスダイアログ */
	protected CommonProgressDialog mProgress;
	/** 遅延実行用ハンドラ */
	protected Handler mHandler = new Handler();
	/** ネットワークチェック中 */
	private boolean mNetworkChecking = false;
	/** 起動状態集合 */
	private EnumSet<BootState> mBootState = EnumSet.noneOf(BootState.class);
	
	/** アプリ起動成功状態集合 */
	private EnumSet<BootState> mBootSuccess = EnumSet.of(BootState.OnResume, BootState.BindCompleted);
	
	/** サービス呼び出し */
	protected ServiceAdapter mService = new ServiceAdapter(this);

	/**
	 * Returns realWidth*1.5 truncated, since the two subtractions cancel: for 640x1200, hConsirain
	 * is 1200-960=240 and the result is 960; a screen shorter than 1.5 times its width makes
	 * hConsirain negative and the result larger than realHeight.
	 */
	public int doMeasureH (int realWidth, int realHeight) {
		int hConsirain = (int) (realHeight - (realWidth * SCREEN_RATIO));
		return (realHeight - hConsirain);
	}
	
	/**
	 * The mirror case, giving realHeight*1.5 truncated: for 1920x1080, wConsirain is 1920-1620=300
	 * and the result is 1620.
	 */
	public int doMeasureW (int realWidth, int realHeight) {
		int wConsirain = (int) (realWidth - (realHeight * SCREEN_RATIO));
		return (realWidth - wConsirain);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog dialog = null;
		try {
			// A missing bundle or an entry that is not a CommonAlertDialog throws a
			// RuntimeException that is caught here, so the dialog for that id comes back as null.
			CommonAlertDialog alert = (CommonAlertDialog)b.getSerializable(SHOW_DIALOG);
			dialog = alert.create();

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return dialog;
	}
	
	/**
	 * CommonAlertDialog用ダイアログ表示処理
	 * 
	 * @param dialog
	 */
	public void showDialog (CommonAlertDialog dialog) {
		Bundle b = new Bundle();
		b.putSerializable(SHOW_DIALOG, dialog);
		try {
			// Every CommonAlertDialog goes through the single id 0; the dialog kept for it is dropped
			// first, so each alert is built from its own bundle.
			removeDialog(0);
			showDialog(0, b);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

/*
 * 		Activityの縦横比をもとに、縦長の場合は横を縮める、横長の場合は縦を縮める
 */
		LogUtil.v("do onCreate");
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Portrait screens keep their width and get a height of 1.5 times it; landscape and square
		// ones keep their height and get a width of 1.5 times it.
		if (height > width) {
			height = doMeasureH (width, height);
		} else {
			width = doMeasureW (width, height);
		}
		getWindow().setLayout(width, height);
		
		// アプリケーション
		MyApplication app = (MyApplication) getApplicationContext();
		app.add(this);

		// サービスバインド
		bindService(new Intent(IServiceNetwork.class.getName()).setPackage(getPackageName()), mNetConnection, BIND_AUTO_CREATE);
		bindService(new Intent(IServiceFunction.class.getName()).setPackage(getPackageName()), mFuncConnection, BIND_AUTO_CREATE);
		bindService(new Intent(IServiceDLNA.class.getName()).setPackage(getPackageName()), mDLNAConnection, BIND_AUTO_CREATE);

		// 未キャッチ例外
		showUncaughtException();

		// プログレス設定
		mProgress = new CommonProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getString(R.string.S01_loading));

		// スリープ防止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onResume() {
		LogUtil.v("do onResume");
		// OnResume is recorded before the check, so isBootCompleted already sees it inside
		// doOnResume.
		mBootState.add(BootState.OnResume);
		
		// Only a resume that follows onPause while bound takes the network-check path; the first
		// resume after onCreate goes straight to doOnResume.
		if (isBindCompleted() && isOnPause()) {
			mBootState.remove(BootState.OnPause);
			
			boolean isWakeUp = this instanceof WakeupTimeActivity;
			DSDDevice device = mService.getCurrentDevice();
			// No check is made for the wake-up screen, without a current device, for a demo
			// device, or while the spinner is already showing.
			if (isWakeUp ||
				device == null ||
				device.isDemoDevice() ||
				mProgress.isShowing()) {
				doOnResume();
				super.onResume();
				return;
			}
			// If polling cannot restart, control falls through and the screen resumes at once.
			boolean isPolling = mService.requestReStartPolling();
			if (isPolling == true) {
				mProgress.doShow();				
				mService.registerCallback(mNetCallback);		// IServiceNetworkCallbackのコールバック要求
				mService.registerResitctCmdFilter(mNetCallback);// コマンドフィルタのコールバック要求
				// doOnResume is now deferred: either a status callback runs it through
				// appNetWorkCheckSuccess, or after 6000 ms mAppNetworkCheck gives up and shows the
				// connection error.
				mHandler.postDelayed(mAppNetworkCheck, APP_NETWORK_CHECK);
				mNetworkChecking = true;
				super.onResume();				
				return;
			}
		}
		doOnResume();
		super.onResume();
	}

	abstract protected void doOnResume();

	@Override
	public void onPause() {
		LogUtil.v("do onPause");
		doOnPause();
		// Drops a pending timeout so it cannot fire while paused; the next resume posts a fresh
		// one.
		mHandler.removeCallbacks(mAppNetworkCheck);
		if (mNetworkChecking) {
			mNetworkChecking = false;
			mProgress.hide();
			mService.unregisterCallback(mNetCallback);
		}
		if (isBindCompleted()) {
			// Polling stops on every pause once bound and is restarted by the next onResume.
			mService.requestStopPolling();
		}

		mBootState.remove(BootState.OnResume);
		// The OnPause mark is what lets the next onResume run the network check.
		mBootState.add(BootState.OnPause);
		
		super.onPause();
	}

	abstract protected void doOnPause();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.v("do onDestroy");
		// アンバインド
		unbindService(mNetConnection);
		unbindService(mFuncConnection);
		unbindService(mDLNAConnection);

		// mProgress becomes null, which the posted work in appNetWorkCheckSuccess tests before
		// using it.
		mProgress.hide();
		mProgress.dismiss();
		mProgress = null;
	}

	@Override
	public void onBindCompleted() {
		LogUtil.v("do onBindCompleted");
		mBootState.add(BootState.BindCompleted);
	}

	/**
	 * サービス接続しているかをチェック
	 * 
	 * @return サービス接続状態
	 */
	public boolean isBindCompleted () {
		return mBootState.contains(BootState.BindCompleted);
	}
	
	/**
	 * 起動フェーズ状態を取得
	 * 
	 * @return bootSuccessしている場合にtrue
	 */
	public boolean isBootCompleted () {		
		// True only when both OnResume and BindCompleted are in the set; an OnPause entry does not
		// affect the result.
		return mBootState.containsAll(mBootSuccess);
	}

	/**
	 * OnPause判定
	 * 
	 * @return OnPause状態
	 */
	private boolean isOnPause () {
		return mBootState.contains(BootState.OnPause);
	}

	/**
	 * DLNAのNotifyイベント登録処理
	 */
	public void registerDLNAPlayback () {
		if (isBindCompleted() == false) {
			return;
		}
		// Events are registered only when the last input source status maps to SERVER; for any
		// other source, or with no status yet, nothing is registered.
		InputSource val = mService.getLastSIStatus();
		if (val != null &&
			InputSource.Type.getObject(val.getFunction()) == InputSource.Type.SERVER) {
			mService.registerDLNAPlaybackNotificationEvents(DLNA_NOTIFY_KEYS, false);
		}
	}
	
	/**
	 * DLNAのNotifyイベント削除処理
	 */
	public void unregisterDLNAPlayback () {
		if (isBindCompleted() == false) {
			return;
		}
		// Unregistering runs whatever the current source is.
		mService.unregisterDLNAPlaybackNotificationEvents(DLNA_NOTIFY_KEYS, true);
	}

	/**
	 * 例外表示
	 */
	public void showUncaughtException() {

		// 未キャッチ例外が発生した時にダイアログを表示して強制的にすべてのアクティビティを終了させる
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable t) {
				t.printStackTrace();
				// Builds the message text plus one "at Class.method(File:line)" line per stack
				// frame.
				final StringBuffer msg = new StringBuffer();
				msg.append(t.getMessage()).append("\n");
				for (StackTraceElement ste : t.getStackTrace()) {
					msg.append("at ").append(ste.getClassName()).append(".");
					msg.append(ste.getMethodName()).append("(");
					msg.append(ste.getFileName()).append(":");
					msg.append(ste.getLineNumber()).append(")");
					msg.append("\n");
				}
				// A crash on the main thread kills the process at once, since the posted dialog
				// would need that same looper; a crash on any other thread shows the trace in a
				// dialog first.
				if (thread == Looper.getMainLooper().getThread()) {
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
				// Each onCreate replaces the default handler, so the dialog is shown through the
				// most recently created activity.
				mHandler.post(new Runnable() {

					public void run() {
						CommonAlertDialog alert = new CommonAlertDialog(ActivityEx.this, msg.toString());
						alert.setDialogTitle("ERROR");
						alert.setPositiveListener(R.string.P02_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								});
										
						showDialog(alert);
					}
				});
			}
		});
	}

	/**
	 * SpecialBoot実行
	 */
	public void doSpecialBoot() {
		doSpecialBoot(false);
	}

	/**
	 * SpecialBoot実行
	 * 
	 * @param isFromSetup セットアップから呼ばれた場合にtrue
	 */
	public void doSpecialBoot(boolean isFromSetup) {
		// Starts polling with PollingType.NONE and then stops it, drops DLNA notifications, and
		// clears mBootState, which also removes BindCompleted, so isBindCompleted stays false
		// until onBindCompleted runs again.
		mProgress.doShow();
		mService.requestStartPolling(PollingType.NONE);
		mService.requestStopPolling();
		unregisterDLNAPlayback();
		mBootState.clear();
		Intent intent = new Intent(getApplicationContext(), SpecialBoot.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (isFromSetup) {
			// Extra 5 is added only when called from setup; otherwise SpecialBoot gets no boot
			// type.
			intent.putExtra("EXTRA_BOOT_TYPE", 5);
		}
		// Request code 4 matches onActivityResult, which hides the spinner and finishes this
		// activity whatever the result code.
		startActivityForResult(intent, 4);
	}

	/**
	 * Demoモードの場合に開始
	 * 
	 */
	public void doDemoMode() {
		mService.setDemoMode(true);
		Intent intent = new Intent(getApplicationContext(), Home.class);
		// CLEAR_TOP closes activities above an existing Home, after which this activity also
		// finishes with RESULT_OK.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onLowMemory () {
		super.onLowMemory();
		LogUtil.i("do OnLowMemory");
	}

	/**
	 * エラーダイアログ表示
	 */
	public void showConnectionError() {
		// Skipped while the activity is finishing; polling and DLNA cleanup run only when bound,
		// but mBootState is cleared either way.
		if (isFinishing() == false) {
			if (isBindCompleted()) {
				mService.requestStartPolling(PollingType.NONE);
				mService.requestStopPolling();
				unregisterDLNAPlayback();
			}
			mBootState.clear();
			CommonAlertDialog alert = new CommonAlertDialog(this, R.string.P02_message);
			alert.setPositiveListener(R.string.P02_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the error restarts the app through SpecialBoot.
					doSpecialBoot();
				}
			});
			showDialog(alert);
		}
	}

	/**
	 * デモ時には機能無効
	 * 
	 * @return true機能無効
	 */
	public boolean showAlertNotWorkOnDemo() {
		// Returns true, after showing the demo notice, when the service is in demo mode, so
		// callers can skip the feature.
		boolean v = false;
		if (mService.isDemoMode()) {
			CommonAlertDialog dialog = new CommonAlertDialog(this, R.string.P04_message, R.string.P04_ok);
			showDialog(dialog);
			v = true;
		}
		return v;
	}

	/**
	 * ネットワークチェック成功
	 */
	private void appNetWorkCheckSuccess(){
		// Callbacks may arrive on binder threads, so the work is posted; the isShowing guard lets
		// only the first callback of a check finish it, because hide makes later ones find the
		// spinner closed, and the null test covers a destroyed activity.
		mHandler.post(new Runnable(){
			public void run(){
				if(mProgress != null && mProgress.isShowing()){
					LogUtil.v("do appNetWorkCheckSuccess");
					mNetworkChecking = false;
					mProgress.hide();
					mHandler.removeCallbacks(mAppNetworkCheck);
					mService.requestStopPolling();
					mService.unregisterCallback(mNetCallback);
					doOnResume();
				}
			}
		});
	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			mProgress.hide();
			finish();
			break;
		}
	}

	/**
	 * Networkバインド
	 */
	private ServiceConnection mNetConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			IServiceNetwork listener = IServiceNetwork.Stub.asInterface(service);
			mService.setListener(listener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The cast selects the setListener overload for the network service, and the other two
			// connections do the same for theirs.
			mService.setListener((IServiceNetwork)null);
		}
	};

	/**
	 * Functionバインド
	 */
	private ServiceConnection mFuncConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			IServiceFunction listener = IServiceFunction.Stub.asInterface(service);
			mService.setListener(listener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService.setListener((IServiceFunction)null);
		}
	};

	/**
	 * DLNAバインド
	 */	
	private ServiceConnection mDLNAConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			IServiceDLNA listener = IServiceDLNA.Stub.asInterface(service);
			mService.setListener(listener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService.setListener((IServiceDLNA)null);
		}
	};

	/**
	 * アプリネットワークチェックのタイムアウト処理
	 */
	private Runnable mAppNetworkCheck = new Runnable() {

		public void run() {
			LogUtil.v("App Network Check Timeout...");
			// Unlike a successful check, the timeout also dismisses the spinner before showing the
			// connection error.
			mNetworkChecking = false;
			mProgress.hide();
			mProgress.dismiss();
			mService.requestStopPolling();
			mService.unregisterCallback(mNetCallback);
			showConnectionError();
		}		
	};

	/**
	 * ネットワークチェック応答コールバック
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

		// onError does not end the check; only the six status callbacks below count as a network
		// response.
		public void onError() throws RemoteException {
			super.onError();
		}
		public void onGetBatStatus(String batStatus) throws RemoteException {
			super.onGetBatStatus(batStatus);
			appNetWorkCheckSuccess();
		}
		public void onGetMVStatus(Volume volume) throws RemoteException {
			super.onGetMVStatus(volume);
			appNetWorkCheckSuccess();
		}
		public void onGetFriendlyName(String name) throws RemoteException {
			super.onGetFriendlyName(name);
			appNetWorkCheckSuccess();
		}
		public void onGetNetStatus(NetControl netStatus) throws RemoteException {
			super.onGetNetStatus(netStatus);
			appNetWorkCheckSuccess();
		}
		public void onGetSIStatus(InputSource siStatus) throws RemoteException {
			super.onGetSIStatus(siStatus);
			appNetWorkCheckSuccess();
		}
		public void onRemainSleepTime(int sleepTime) throws RemoteException {
			super.onRemainSleepTime(sleepTime);
			appNetWorkCheckSuccess();
		}
	};

	/**
	 * 起動状態
	 */
	enum BootState {
		/** onPause */
		OnPause,
		/** onResume */
		OnResume,
		/** サービスアタッチ */
		BindCompleted,
	}

}
