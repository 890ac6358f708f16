/*
 * Builds the settings page where the user picks automatic or manual clock setting and sends the
 * resulting Clock to the service. initialize registers mCallback and either uses a Clock stored in
 * the view tag or asks the service for one, showing progress until onGetClockStatus stores it and
 * builds the rows on mHandler. The Auto switch toggles the manual row's visibility and the clock's
 * mode. Tapping the manual row opens the manual page with the same Clock. The back button sends
 * setClock; success returns to the previous view after one second, and an error hides progress,
 * unregisters and shows a connection error.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.widget.SwitchButton;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.Date;
import java.util.TimeZone;

/**
 * 设置界面的时间调整
 */
public class ClockAdjust extends Setting.SetttingViewBase implements SwitchButton.OnStatusChangedListener { 

	private static final int TITLEBAR_TITLE = R.string.S13_set_time;
	/**
	 * Alias of this, passed as the Auto switch's status listener.
	 */
	private ClockAdjust mThis = this;
	/**
	 * One click listener is shared by the manual row and its arrow image, so either one opens the
	 * manual page.
	 */
	private ClockEventListener mListener = new ClockEventListener();
	private View mSetTime;
	private View mAuto;
	private View mManual;
	private SwitchButton mAutoSwitchBtn;
	private LayoutInflater mInflater;
	/**
	 * Clock being edited. It stays null until the tag or onGetClockStatus supplies it, and later
	 * methods read it without a null check.
	 */
	protected Clock mClock;

	/**
	 * Value stored with setTag on a switch so onStatusChanged can tell which switch fired.
	 */
	enum SwitchBtnType { Auto, Summer }; // 开关按钮setTag(Object)设置的对象
	
	public ClockAdjust(Context context) {
		super(context);
	}

	public ClockAdjust(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		
		mInflater = LayoutInflater.from(getContext());
		// Registering before getClockStatus is called ensures the reply reaches mCallback.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		
		mClock = (Clock) getTag();
		// A Clock already in the tag skips the device query and builds the rows at once.
		if(mClock == null) {
			// 未传入时钟信息时，先从设备获取
			mProgress.doShow();
			mService.getClockStatus();	
		} else {
			createViewComponent();
		}
		
		LogUtil.OUT();
	}
	
	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void onStatusChanged(SwitchButton btn) {
		LogUtil.IN();
		
		// Switches whose tag is not a SwitchBtnType are ignored.
		if(btn.getTag() instanceof SwitchBtnType) {
			SwitchBtnType type = (SwitchBtnType)btn.getTag();
			
			if (type == SwitchBtnType.Auto) {
				switchAutoManual(btn.isSwitchButtonON());
				
			} else if (type == SwitchBtnType.Summer) {
				mClock.setSummer(btn.isSwitchButtonON());
			}
		}
		
		LogUtil.OUT();

	}

	/**
	 * Auto hides the manual row. Manual shows it and fills text_option with the clock's time via
	 * AlarmBean.getTimeStr, using the localized AM/PM array. The mode is written last, so the
	 * clock always follows the switch.
	 */
	protected void switchAutoManual(boolean isAuto) {
		if(isAuto) {
			mManual.setVisibility(View.GONE);
			
		} else {
			mManual.setVisibility(View.VISIBLE);
			
			final String[] AMPM = getContext().getResources().getStringArray(R.array.S14_picker_12h);
			String time = AlarmBean.getTimeStr(mClock.getClockHour(), mClock.getClockMin(), AMPM);
			TextView timeText = (TextView) mManual.findViewById(R.id.text_option);
			timeText.setText(time);
			// The arrow image gets the same listener, so tapping the arrow or the row both open
			// the manual page.
			ImageView imageView = (ImageView) mManual.findViewById(R.id.btn_next);
			imageView.setOnClickListener(mListener);
		}
		
		mClock.setMode(isAuto);
	}

	/**
	 * Rows are added in child order: title, Auto switch, manual row. mManual must exist before
	 * switchAutoManual, because that method changes its visibility.
	 */
	private void createViewComponent() {
		mSetTime = createTextViewArea(R.string.S13_set_clock_time);

		mAuto = createAutoTimeView(R.string.S13_auto);
		mAutoSwitchBtn = (SwitchButton) mAuto.findViewById(R.id.btn_switch);
		mAutoSwitchBtn.setTag(SwitchBtnType.Auto);
		mAutoSwitchBtn.setOnStatusChangedListener(mThis);
		
		if (mClock.isAuto()) {
			mAutoSwitchBtn.turnSwitchButtonON();
		} else {
			mAutoSwitchBtn.turnSwitchButtonOFF();
		}

		mManual = createManualTimeView(R.string.S13_manual, Setting.SetttingViews.VIEW_CLOCKADJUSTMANUAL);
		switchAutoManual(mClock.isAuto());
	}
	
	/**
	 * 创建时间设置标题区域
	 * @param text 区域标题文字
	 * @return TextView
	 */
	private View createTextViewArea(int text) {
		LogUtil.IN("Begin CreateTextView");
		
		// Inflating with attachToRoot false and then calling addView applies this parent's layout
		// params and adds the view once.
		View layoutText = mInflater.inflate(R.layout.clock_adjust_set_time, this, false);
		TextView autoSet = (TextView) layoutText.findViewById(R.id.set_text_time);
		autoSet.setText(text);
		FontUtil.setTypefaceRoman(autoSet);
		addView(layoutText);

		LogUtil.OUT();
		// Returns the inner TextView, not the inflated layout that was added.
		return autoSet;
	}

	/**
	 * 创建自动设置时间区域
	 * @param text 区域标题文字
	 * @return View
	 */
	private View createAutoTimeView(int text) {
		LogUtil.IN("Begin CreateTextView");
		
		View layout = mInflater.inflate(R.layout.setup_item_text_switch, this, false);
		TextView autoText = (TextView) layout.findViewById(R.id.item_text);
		autoText.setText(text);
		addView(layout);

		LogUtil.OUT();
		return layout;
	}
	
	/**
	 * 创建手动设置时间区域
	 * @param text 区域标题文字
	 * @param next 之后跳转的页面
	 * @return View
	 */
	private View createManualTimeView(int text, Setting.SetttingViews next) {
		LogUtil.IN();
		
		View layout = mInflater.inflate(R.layout.setup_item_text_arrow, this, false);
		TextView autoText = (TextView) layout.findViewById(R.id.text);
		autoText.setText(text);
		layout.setOnClickListener(mListener);
		addView(layout);

		LogUtil.OUT();
		return layout;
	}
	
	class ClockEventListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// 命令执行中不响应点击
			if(!mProgress.isShowing()) {
				// Passes mClock so the manual page edits the same object.
				showNextView(Setting.SetttingViews.VIEW_CLOCKADJUSTMANUAL, mClock);
			}
		}
	}

	
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Waits 1000 ms, then hides progress and goes back. If no progress is showing, the
			// success is ignored and nothing navigates.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mProgress.isShowing()){
						mProgress.hide();
						ClockAdjust.this.showPreviousView();
					}
				}
			}, 1000L);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// The progress check lets only an outstanding command trigger release and the
			// connection error.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mProgress.isShowing()){
						mProgress.hide();
						release();
						mActivity.showConnectionError();
					}
				}
			});
		}

		@Override
		public void onGetClockStatus(final Clock clock) throws RemoteException {
			super.onGetClockStatus(clock);
			// The clock is stored at once; building the views is posted to mHandler.
			mClock = clock;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					createViewComponent();
				}
			});

		}
	};
	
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
		// 在MRC命令行执行时屏蔽用户的点击事件
		if(!mProgress.isShowing()) {
			mProgress.doShow();
			// 自动模式时使用本机时区和夏令时设置
			if(mClock.isAuto()) {
				mClock.setSummer(TimeZone.getDefault().inDaylightTime(new Date()));
				mClock.setTimeZone(mClock.getTimeZoneValue());
				mClock.setClockManual(null); // auto mode emptyed clock manual
			}
			// The result arrives in mCallback, which goes back on success after the delay.
			mService.setClock(mClock);
		}
	}
	
	@Override  public void onRightButtonClick() { }

	@Override 
	public int getRightButtonTextId() {
		return 0;
	}

	@Override 
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override public void storeAppData() { }

	@Override
	protected void release() {
		// Unregisters and dismisses progress, so no later callback touches this page.
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}
}
