/*
 * Lets the user pick an alarm's interval from a single wheel and keeps a text label in step. Two
 * resource arrays run in parallel, one holding the wheel entries and the other the label text,
 * both indexed by the alarm's interval index. When the picker changes, the chosen entry is parsed
 * as a number and stored in the alarm. The label is then looked up again from the index the alarm
 * reports.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.WheelPicker;
import com.zendanor.Consolette.widget.WheelView;

public class IntervalTime extends Alarm.AlarmViewBase implements WheelPicker.OnChangedListener,
        WheelView.OnUpdateListener {

    private WheelPicker mSecWheelPicker;
    private WheelView mSecWheel;

    private TextView mIntervalTv;

    /**
     * Label texts. Entry i must describe the same interval as entry i of the wheel array.
     */
    private String[] mIntervalSec;
    private String mSec;

    private AlarmBean mAlarm;

    private static final int TITLEBAR_TITLE = R.string.T15_interval_time;

    public IntervalTime(Context context) {
        super(context);
    }

    public IntervalTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        if (getTag() != null && getTag() instanceof AlarmBean) {
            mAlarm = (AlarmBean) getTag();
            mSecWheelPicker = (WheelPicker) findViewById(R.id.interval_time_picker);
            mSecWheel = (WheelView) findViewById(R.id.interval_picker_time);
            Resources souResources = getResources();
            mIntervalSec = souResources
                    .getStringArray(R.array.T15_interval_time_value);
            CharSequence[] intervalSecPicker = souResources
                    .getStringArray(R.array.T15_interval_time_picker);
            mSecWheel.setWheelValues(intervalSecPicker);
            // The stored index picks both the label and the wheel position, so it must be within
            // the bounds of both arrays.
            int idx = mAlarm.getIntervalIdx();
            mIntervalTv = (TextView) findViewById(R.id.interval_time_txt);
            mIntervalTv.setText(mIntervalSec[idx]);
            FontUtil.setTypefaceBd(mIntervalTv);
            mSecWheel.setCurrentValue(intervalSecPicker[idx]);

            mSecWheelPicker.setOnChangedListener(this);
            mSecWheel.setOnUpdateListener(this);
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
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    public void onLeftButtonClick() {
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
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
    public void onInvalidate() {
        // Wheel updates redraw the enclosing picker.
        mSecWheelPicker.invalidate();
    }

    @Override
    protected void release() {
    }

    @Override
    protected void notifyRemoveView() {
    }

    @Override
    public void onChanged(CharSequence[] oldVal, CharSequence[] newVal) {
        LogUtil.IN();
        // Only the first value is used because the picker holds one wheel. The entry must parse as
        // an integer, or NumberFormatException is thrown.
        mSec = newVal[0].toString();

        int i = Integer.parseInt(mSec);
        // The label is read back through getIntervalIdx after setIntervalTime, so it shows
        // whatever index the alarm maps the new time to.
        mAlarm.setIntervalTime(i);

        mIntervalTv.setText(mIntervalSec[mAlarm.getIntervalIdx()]);
        LogUtil.OUT();
    }
}
