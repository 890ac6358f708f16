/*
 * Shows a wheel time picker in 12- or 24-hour format and writes the chosen time to the Clock from
 * the view tag as an hhmm string. initialize sizes the wheels from the display, loads the
 * localized AM/PM strings, chooses the hour format, and then seeds the wheels from the clock.
 * onWheelChanged flips AM/PM when the hour wheel crosses between 11 and 12. onPickerChanged
 * converts to 24-hour time, updates the label and sets the clock's manual time. Back hands the
 * same Clock to the previous view.
 */
package com.zendanor.Consolette.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.TimePicker;
import com.zendanor.Consolette.widget.WheelView;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

/**
 *<p>设置界面的手动时间</p>
 *
 */
public class ClockAdjustManual extends Setting.SetttingViewBase implements View.OnClickListener, WheelView.OnWheelChangedListener, TimePicker.OnPickerChangedListener, WheelView.OnUpdateListener {

	private static final int TITLEBAR_TITLE = R.string.S14_set_time;
	private WheelView mHourView;
	private WheelView mMinView;
	private WheelView mMoringView;
	private TimePicker mTimePicker;
	private boolean mIs12Hour;
	private String mCurrentTime;
	private TextViewEx mTimer;
	/**
	 * These defaults are replaced in initialize by localized strings. AM and PM are compared with
	 * wheel text, so they must match the wheel values.
	 */
	private String[] AMPM = {"AM", "PM"};
	private String AM = "AM";
	private String PM = "PM";
	protected Clock mClock;

	public ClockAdjustManual(Context context) {
		super(context);
	}

	public ClockAdjustManual(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mClock = (Clock) getTag();
		// Unlike the automatic page, this page has no fallback query, so a Clock tag is required.
		if(mClock == null) {
			throw new RuntimeException("Error ClockAdjustManual#initialize ");
		}
		mTimePicker = (TimePicker) this.findViewById(R.id.time_picker);
		mHourView = (WheelView) this.findViewById(R.id.hour_view);
		mMinView = (WheelView) this.findViewById(R.id.min_view);
		mMoringView = (WheelView) this.findViewById(R.id.morning_afternoon);
		mTimer = (TextViewEx) this.findViewById(R.id.time_txt);
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		// Each wheel gets 7/32 of the display width and 17/32 of its height. For example, 720x1280
		// gives width 157 (5040/32, truncated) and height 680. The picker is 3 widths wide in
		// 12-hour mode and 2 in 24-hour mode.
		int width = (display.getWidth() * 7 / 32);
		int height = (display.getHeight() * 17 / 32);
		mHourView.setMinimumWidth(width);
		mHourView.setMinimumHeight(height);
		mMinView.setMinimumWidth(width);
		mMinView.setMinimumHeight(height);
		mMoringView.setMinimumWidth(width);
		mMoringView.setMinimumHeight(height);
		FontUtil.setTypefaceBd(mTimer);
		//获取语言包中的AM,PM值
		AMPM = getContext().getResources().getStringArray(R.array.S14_picker_12h);
		AM = AMPM[0];
		PM = AMPM[1];
		//是否12小时制的判断
		mIs12Hour = com.zendanor.Consolette.bean.AlarmBean.isEnabled12HourFormat();
		if(mIs12Hour) {
			mTimePicker.setMinimumWidth(width * 3);
			mTimePicker.setMinimumHeight(height);
			mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker03);
			//12小时状态显示12-01-02-03-04-05 ... ...
			//时钟显示为12-11这样的序列
			final CharSequence[] valuesFor12H = getResources().getTextArray(R.array.hourValues_for12H);
			mHourView.setWheelValues(valuesFor12H);
			// Only 12-hour mode listens for hour changes, so the AM/PM flipping never runs in
			// 24-hour mode.
			mHourView.setOnChangedListener(this);
		} else {
			mTimePicker.setMinimumWidth(width * 2);
			mTimePicker.setMinimumHeight(height);
			mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker02);
			//移除掉上午下午滚轮
			mTimePicker.removeView(mMoringView);
		}
		// Must run after mIs12Hour and the hour wheel values are set.
		setCurrentTime();
		//为每个滚轮添加监听
		mHourView.setOnUpdateListener(this);
		mMinView.setOnUpdateListener(this);
		mMoringView.setOnUpdateListener(this);
		//为每个选择层添加监听
		mTimePicker.setOnPickerChangedListener(this);
		LogUtil.OUT();
	}
	
	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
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
		// 在MRC命令行执行时屏蔽用户的点击事件
		if(!mProgress.isShowing())
			showPreviousView(mClock);
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onClick(View v) {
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
	public Drawable getRightButtonImage() {
		return null;
	}

	//当滚轮转动的时候12小时的检测上午下午
	@Override
	public void onWheelChanged(CharSequence oldValue, CharSequence newValue) {
		// Wheel text is parsed as an int; non-numeric text throws NumberFormatException. Examples:
		// AM with 11→12 gives 12 PM; PM with 12→11 gives 11 AM; AM with 12→11 gives 11 PM; PM with
		// 11→12 gives 12 AM.
		int newHour= Integer.parseInt(newValue.toString());
		int oldHour= Integer.parseInt(oldValue.toString());
		String values = mMoringView.getCurrentValue().toString();
		if(values.equals(AM) && oldHour==11 && newHour==12){
			mMoringView.setCurrentValue(PM);
		} else if(values.equals(PM) && oldHour==12 && newHour==11){
			mMoringView.setCurrentValue(AM);
		} else if(values.equals(AM) && oldHour==12 && newHour==11){
			mMoringView.setCurrentValue(PM);
		} else if(values.equals(PM) && oldHour==11 && newHour==12){
			mMoringView.setCurrentValue(AM);
		}
	}

	//当时间发生改变，根据12小时状态和格式，调整此时的时钟为24小时制
	//时间，格式化时间显示（如"10:10 AM"），并保存到时钟设置中.
	@Override
	public void onPickerChanged(CharSequence[] oldValues, CharSequence[] newValues) {
		LogUtil.IN();
		int hour,min;
		String ma = "";
		if(mIs12Hour) {
			hour= Integer.parseInt(newValues[0].toString());
			min= Integer.parseInt(newValues[1].toString());
			ma = newValues[2].toString();
		} else {
			hour= Integer.parseInt(newValues[0].toString());
			min= Integer.parseInt(newValues[1].toString());
		}
		//12小时制转换成24小时制
		if(mIs12Hour) {
			// 12 AM becomes 0, hours 1–11 PM become 13–23, and 12 PM stays 12. For example,
			// "07","30","PM" gives 19:30.
			if(ma.equals(AM)) {
				if(hour == 12) {
					hour = 0;
				}
			} 
			if(ma.equals(PM)) {
				if(hour < 12) {
					hour += 12;
				}
			}	
		}
		//格式化时间显示
		mCurrentTime = com.zendanor.Consolette.bean.AlarmBean.getTimeStr(hour, min, AMPM);
		mTimer.setText(mCurrentTime);
		//hhmm格式的时间，放入MRC中执行
		mClock.setClockManual(String.format("%02d%02d", hour, min));
		LogUtil.OUT();
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}
	
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only hides progress after one second; this page does not navigate on
					// success.
					mProgress.hide();
				}
			}, 1000L);
		}
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}
	};

	/**
	 * Updates the display value.
	 */
	@Override
	public void onInvalidate() {
		// mTimePicker is assigned in initialize; before that, this call does nothing.
		if(mTimePicker != null) {
			//刷新选择器显示
			mTimePicker.invalidate();
		}
	}
	
	private void setCurrentTime() {

		int shu = 0;
		// The hour is unpadded (7 → "7") and the minute is zero-padded (5 → "05").
		String hour = String.format("%d", mClock.getClockHour());
		String min = String.format("%02d", mClock.getClockMin());
		//是否12小时制的判断
		if (mIs12Hour) {							  
			shu = Integer.parseInt(hour);
			// In 12-hour mode the hour minus one is passed as an int. For example, hour 15 passes
			// 14, and shu stays 15 for the AM/PM choice below.
			mHourView.setCurrentValue(shu-1);
			mMinView.setCurrentValue(min);
			
		} else {
			mHourView.setCurrentValue(hour);
			mMinView.setCurrentValue(min);
		}

		// shu stays 0 in 24-hour mode, so AM is chosen there. In 12-hour mode any hour above 11
		// selects PM.
		if (shu > 11) {
			mMoringView.setCurrentValue(PM);
		} else {
			mMoringView.setCurrentValue(AM);
		}	
	}
}
