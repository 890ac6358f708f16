/*
 * Shows the sleep timer page of the alarm screen. It starts service polling on initialize or
 * resume, then waits for remaining-time reports through mCallback, whose work is posted to
 * mHandler. The first report, or any report of zero, builds the views. The page then shows a wheel
 * picker with a start button when no time remains, or the remaining minutes with a cancel button
 * otherwise. Start and cancel both send a time string through setSleepTimer and show the progress
 * dialog until the next report arrives. Pausing, or an error, stops polling and unregisters the
 * callback.
 */
package com.zendanor.Consolette.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.WheelPicker;
import com.zendanor.Consolette.widget.WheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.constant.SleepTimes;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

/**
 * <B>ALARM Page - SLEEP TIMER</B>
 */
public class SleepTimer extends Alarm.AlarmViewBase implements WheelPicker.OnChangedListener, WheelView.OnUpdateListener {

	private static final int TITLEBAR_TITLE = R.string.T01_sleep_timer;

	private WheelPicker mMinView;
	private WheelView mView;
	private TextViewEx mMinTextView, mMinTitleTextView;
	private ButtonEx mCancelBtn;
	private Button mStartBtn;
	
	/**
	 * Starts as NowLoading so that the first remaining-time report builds the views;
	 * createViewComponent switches it to Complete.
	 */
	private Status mStatus = Status.NowLoading;

	/**
	 * Holds the last reported remaining minutes as a decimal string, or the picker value written
	 * by onChanged; null or "0" means no timer is running.
	 */
	public String mMinTime;

	private Context mContext;

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// On error the progress is hidden, release stops polling and unregisters this
			// callback, and the parent then shows its connection error.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mParent.showConnectionError();
				}
			});
		}

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
		}

		@Override
		public void onRemainSleepTime(final int remainTime) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setRemainTimeOfSleepTimer(remainTime);

					// A report of 0 rebuilds the page even when Complete, so the picker returns
					// after a cancel. While Complete, a report of 30 instead sets the text to "30"
					// plus the minutes string and keeps the remaining-time layout.
					// createViewComponent reads mMinTime, which was set just above.
					if (remainTime == 0 || mStatus == Status.NowLoading) {
						mProgress.hide();
						createViewComponent();
					} else if (mStatus == Status.Complete) {
						mProgress.hide();
						mMinTextView.setText(remainTime + " " + getResources().getString(R.string.T01_minutes));
						mMinTextView.invalidate();
						updateRemainTimeScreen();
					}
				}
			});
		}
	};
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public SleepTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();
		// The callback and filter are registered before polling starts, so the first report is not
		// missed.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.requestStartPolling(PollingType.T01);
		LogUtil.OUT();
	}
	
	@Override
	public void doOnResume() {
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.requestStartPolling(PollingType.T01);
	}

	@Override
	public void doOnPause() {
		// Polling is stopped before the callback is removed, the same order release uses.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected void createViewComponent() {
		mStatus = Status.Complete;
		mMinTitleTextView = (TextViewEx) findViewById(R.id.min_left_time);

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		// Integer arithmetic sizes both wheels from the display; a 1280x720 display gives a width
		// of 1280*10/16=800 and a height of 720*17/48=255.
		int pickerWidth = display.getWidth() * 10 / 16;
		int pickerHeight = display.getHeight() * 17 / 48;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pickerWidth, pickerHeight);

		mView = (WheelView) findViewById(R.id.sleep_time_id);
		mView.setLayoutParams(lp);
		mView.setOnUpdateListener(this);

		mCancelBtn = (ButtonEx) findViewById(R.id.set_sleep_btn_cancel);
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSleepTimer();
			}
		});

		mMinTextView = (TextViewEx) findViewById(R.id.left_time);
		mMinView = (WheelPicker) findViewById(R.id.wheel_picker);
		mMinView.setLayoutParams(lp);

		mStartBtn = (Button) findViewById(R.id.set_sleep_btn);
		mStartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSleepTimer();
			}
		});

		// Every control is hidden first, so exactly one of the two layouts below ends up visible.
		mMinView.setVisibility(View.GONE);
		mStartBtn.setVisibility(View.GONE);
		mCancelBtn.setVisibility(View.GONE);
		mMinTextView.setVisibility(View.GONE);
		mMinTitleTextView.setVisibility(View.GONE);

		// null means no report has been stored yet, and "0" means the timer is off; either case
		// shows the picker and the start button.
		if (mMinTime == null || mMinTime.equals("0")) {
			mCancelBtn.setVisibility(View.GONE);
			mMinTextView.setVisibility(View.GONE);
			mMinTitleTextView.setVisibility(View.GONE);

			mMinView.setVisibility(View.VISIBLE);
			mStartBtn.setVisibility(View.VISIBLE);
			mMinView.setOnChangedListener(this);
			FontUtil.setTypefaceTtf(mStartBtn);
			FontUtil.setTypefaceTtf(mCancelBtn);
		}else{
			initRemainTimeScreen();
		}
		
		setVisibility(View.VISIBLE);
	}

	private void startSleepTimer() {

		// Taps are ignored while a request is still pending, or when the parent's demo alert check
		// returns true.
		if (mProgress.isShowing() || mParent.showAlertNotWorkOnDemo()) {
			return;
		}
		mSoundEffect.setSoundEffect();
		mProgress.doShow();
		// The minutes the picker shows, converted to the string form used by SleepTimes. mMinTime
		// may still hold the last report's "0".
		mService.setSleepTimer(convertTime(mView.getCurrentValue().toString()));
	}

	private void cancelSleepTimer() {

		if (mProgress.isShowing()) {
			return;
		}

		mProgress.doShow();
		// Cancelling sends the Time_OFF string; the service's next report of 0 then rebuilds the
		// picker layout.
		mService.setSleepTimer(SleepTimes.Time_OFF.getString());
	}

	
	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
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
		LogUtil.IN();
		showPreviousView();
		LogUtil.OUT();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void storeAppData() {
	}

	@Override
	public void notifyRemoveView() {
	}

	@Override
	protected void release() {
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	private void setRemainTimeOfSleepTimer(int remainTime) {
		// Stored as a string so that createViewComponent can compare it with "0" and
		// initRemainTimeScreen can print it.
		mMinTime = Integer.toString(remainTime);
	}

	private void initRemainTimeScreen() {
		LogUtil.IN();

		mMinTitleTextView.setVisibility(View.VISIBLE);
		FontUtil.setTypefaceRoman(mMinTitleTextView);

		mMinTextView.setVisibility(View.VISIBLE);
		mMinTextView.setText(mMinTime + " " + getResources().getString(R.string.T01_minutes));
		FontUtil.setTypefaceBd(mMinTextView);
		LogUtil.d(" get from SLEEP TIMER1's min: " + mMinTextView.getText());

		mCancelBtn.setVisibility(View.VISIBLE);
		FontUtil.setTypefaceTtf(mCancelBtn);

		mMinView.setVisibility(View.GONE);
		mStartBtn.setVisibility(View.GONE);

		LogUtil.OUT();
	}

	/**
	 * Only switches visibility; the caller has already set the minutes text.
	 */
	private void updateRemainTimeScreen() {
		mMinTitleTextView.setVisibility(View.VISIBLE);
		mMinTextView.setVisibility(View.VISIBLE);
		
		mCancelBtn.setVisibility(View.VISIBLE);

		mMinView.setVisibility(View.GONE);
		mStartBtn.setVisibility(View.GONE);
	}

	enum Status {
		NowLoading, Complete,
	}

	/**
	 * 時間変換
	 * 
	 * @param minTime 分
	 * @return 時間
	 */
	private String convertTime(String minTime) {
		return SleepTimes.convertTime(minTime);
	}

	@Override
	public void onChanged(CharSequence[] oldVal, CharSequence[] newVal) {
		LogUtil.IN();
		// The value in the picker's first column is kept in mMinTime and mirrored into the
		// WheelView, whose current value startSleepTimer sends.
		mMinTime = newVal[0].toString();
		CharSequence vals = mMinTime;
		mView.setCurrentValue(vals);
		LogUtil.OUT();
	}

	@Override
	public void onInvalidate() {
		// mMinView is null until createViewComponent has run, so updates arriving before the first
		// report are skipped.
		if(mMinView != null){
			mMinView.invalidate();
		}
	}
}
