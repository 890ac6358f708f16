/*
 * Lets the user pick the hour and minute of the alarm handed in as the view's tag, using two
 * wheels or, in 12-hour mode, a third AM/PM wheel. initialize reads the bean, sizes the wheels
 * from the screen, loads the localized AM/PM labels and the 12/24-hour flag, then seeds the wheels
 * through setCurrentTime. After that, the picker reports each change to onPickerChanged, which
 * stores a 24-hour time in the bean and refreshes the label. onWheelChanged keeps the AM/PM wheel
 * in step when the hour crosses between 11 and 12.
 */
package com.zendanor.Consolette.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.TimePicker;
import com.zendanor.Consolette.widget.WheelView;

public class AlarmTimes extends Alarm.AlarmViewBase implements
        android.view.View.OnClickListener, WheelView.OnWheelChangedListener, TimePicker.OnPickerChangedListener,
        WheelView.OnUpdateListener {

    private TimePicker mTimePicker;
    private WheelView mHourView;
    private WheelView mMinView;
    private WheelView mMoringView;

    private TextViewEx mTimer;

    private Context mContext;

    private AlarmBean mAlarm;
    /**
     * Fallback labels until initialize loads the localized array. The AM/PM checks compare strings
     * with equals, so these labels must match the AM/PM wheel's entries exactly.
     */
    private String[] AMPM = { "AM", "PM" };
    private String AM = AMPM[0];
    private String PM = AMPM[1];
    /**
     * Read once in initialize. It picks the layout (two or three wheels) and how onPickerChanged
     * reads the values it gets.
     */
    private Boolean mIs12Hour = false;

    private static final int TITLEBAR_TITLE = R.string.T06_time;

    public AlarmTimes(Context context) {
        super(context);
    }

    public AlarmTimes(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.IN();
        mContext = context;
        LogUtil.OUT();
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        // Without an AlarmBean tag there is nothing to edit, so the view goes back to the previous
        // screen.
        if (getTag() != null && getTag() instanceof AlarmBean) {
            mAlarm = (AlarmBean) getTag();
            mTimePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
            mHourView = (WheelView) findViewById(R.id.alarm_hour_view);
            mMinView = (WheelView) findViewById(R.id.alarm_min_view);
            mMoringView = (WheelView) findViewById(R.id.alarm_morning_afternoon);
            mTimer = (TextViewEx) findViewById(R.id.alarm_time_txt);

            /* Setting Width, Height */
            Display display = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay();
            // Each wheel gets 7/32 of the screen width and 17/32 of its height. For example, a
            // 1280x720 display gives 280 by 382 pixels (12240/32 truncated). The picker is three
            // or two wheel widths wide.
            int width = (display.getWidth()) * 7 / 32;
            int height = (display.getHeight()) * 17 / 32;
            mHourView.setMinimumWidth(width);
            mHourView.setMinimumHeight(height);
            mMinView.setMinimumWidth(width);
            mMinView.setMinimumHeight(height);
            mMoringView.setMinimumWidth(width);
            mMoringView.setMinimumHeight(height);

            FontUtil.setTypefaceBd(mTimer);

            // The labels and mIs12Hour must be set before setCurrentTime, which uses the flag and
            // writes these labels into the AM/PM wheel.
            AMPM = getContext().getResources().getStringArray(
                    R.array.S14_picker_12h);
            AM = AMPM[0];
            PM = AMPM[1];

            mIs12Hour = AlarmBean.isEnabled12HourFormat();

            setCurrentTime(mAlarm);

            LogUtil.d(LogUtil.formatBoolean("mIs12Hour", mIs12Hour));

            if (mIs12Hour) {
                mTimePicker.setMinimumWidth(width * 3);
                mTimePicker.setMinimumHeight(height);
                mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker03);

                CharSequence[] strArr = getResources().getTextArray(
                        R.array.hourValues_for12H);
                mHourView.setWheelValues(strArr);
                // Only in 12-hour mode does the hour wheel report changes, because the AM/PM flip
                // in onWheelChanged applies only there.
                mHourView.setOnChangedListener(this);

            } else {
                mTimePicker.setMinimumWidth(width * 2);
                mTimePicker.setMinimumHeight(height);
                mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker02);
                // In 24-hour mode the AM/PM wheel is removed, so the picker reports only hour and
                // minute.
                mTimePicker.removeView(mMoringView);
            }

            mTimePicker.setOnPickerChangedListener(this);

            mHourView.setOnUpdateListener(this);
            mMinView.setOnUpdateListener(this);
            mMoringView.setOnUpdateListener(this);

            LogUtil.OUT();

        } else {
            showPreviousView();
        }
    }

    @Override
    public void doOnResume() {
    }

    @Override
    public void doOnPause() {
    }

    @Override
    public int getRightButtonVisibility() {
        return INVISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return VISIBLE;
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

    @Override
    public void storeAppData() {

    }

    /**
     * Toggles the AM/PM wheel whenever the hour moves between 11 and 12 in either direction. For
     * example, AM with 11 to 12 becomes PM, and PM with 12 to 11 becomes AM. Other hour moves
     * leave it unchanged. Both values are parsed as integers, so a non-numeric entry throws
     * NumberFormatException.
     */
    @Override
    public void onWheelChanged(CharSequence oldValue, CharSequence newValue) {
        LogUtil.IN();

        int altTime = Integer.parseInt(newValue.toString());
        int oldTime = Integer.parseInt(oldValue.toString());

        String morningStr = mMoringView.getCurrentValue().toString();

        if (morningStr.equals(AM) && oldTime == 11 && altTime == 12) {
            mMoringView.setCurrentValue(PM);
        } else if (morningStr.equals(PM) && oldTime == 12 && altTime == 11) {
            mMoringView.setCurrentValue(AM);
        } else if (morningStr.equals(AM) && oldTime == 12 && altTime == 11) {
            mMoringView.setCurrentValue(PM);
        } else if (morningStr.equals(PM) && oldTime == 11 && altTime == 12) {
            mMoringView.setCurrentValue(AM);
        }
        LogUtil.OUT();
    }

    @Override
    protected void release() {
    }

    @Override
    protected void notifyRemoveView() {
    }

    /**
     * In 12-hour mode, 12 AM becomes 0 and a PM hour below 12 gets 12 added: 3 PM gives 15, and 12
     * PM stays 12. newVal holds hour and minute, plus the AM/PM label only in 12-hour mode.
     */
    @Override
    public void onPickerChanged(CharSequence[] oldVal, CharSequence[] newVal) {
        LogUtil.IN();
        int hour = 0;
        int min = 0;
        String ampm = null;
        if (mIs12Hour) {
            hour = Integer.parseInt(newVal[0].toString());
            min = Integer.parseInt(newVal[1].toString());
            ampm = newVal[2].toString();
        } else {
            hour = Integer.parseInt(newVal[0].toString());
            min = Integer.parseInt(newVal[1].toString());
        }

        if (mIs12Hour) {
            if (ampm.equals(AM) && hour == 12) {
                hour = 0;
            }
            if (ampm.equals(PM) && hour < 12) {
                hour += 12;
            }
        }
        mAlarm.setTime(hour, min);
        mTimer.setText(mAlarm.getTimeStr(mContext));
        LogUtil.OUT();
    }

    /**
     * Minutes are zero-padded to two digits. In 12-hour mode the hour goes to the wheel's integer
     * setter as the hour minus one. hourTemp stays 0 in 24-hour mode, so the AM/PM wheel is then
     * set to AM.
     */
    private void setCurrentTime(AlarmBean alarm) {
        LogUtil.IN();
        int hourTemp = 0;
        final String hour = String.format("%d", alarm.getTimeHour());
        final String min = String.format("%02d", alarm.getTimeMin());

        if (mIs12Hour) {
            hourTemp = Integer.parseInt(hour);
            mHourView.setCurrentValue(hourTemp - 1);
            mMinView.setCurrentValue(min);

        } else {
            mHourView.setCurrentValue(hour);
            mMinView.setCurrentValue(min);
        }

        if (hourTemp > 11) {
            mMoringView.setCurrentValue(PM);
        } else {
            mMoringView.setCurrentValue(AM);
        }
        LogUtil.OUT();
    }

    /**
     * The wheels name this view as their update listener, so any wheel update redraws the whole
     * picker.
     */
    @Override
    public void onInvalidate() {
        mTimePicker.invalidate();
    }
}
