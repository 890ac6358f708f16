/*
 * Picks the nap duration with a wheel and writes it straight into the AlarmBean handed over as the
 * view's tag; there is no save step. Two parallel string arrays share one index: mTimeValue holds
 * display labels and mTimeNum holds minute counts. initialize() sizes both pickers from the
 * display, puts the wheel on the bean's current index and shows its label. onWheelChanged maps the
 * chosen text back to an index and stores the matching minutes in the bean.
 */
package com.zendanor.Consolette.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.Consolette.widget.TimePicker;
import com.zendanor.Consolette.widget.WheelView;

public class NapTime extends Alarm.AlarmViewBase implements WheelView.OnWheelChangedListener {

    private static final int TITLEBAR_TITLE = R.string.T07_time;
    private AlarmBean mAlarm;
    /**
     * Display labels, read from the same index as mTimeNum.
     */
    private String[] mTimeValue;
    /**
     * Minute counts as strings, parsed with Integer.parseInt when a value is chosen and also shown
     * on the wheel.
     */
    private String[] mTimeNum;
    private WheelView mTimePicker;
    private TextViewEx mTimer;
    private String mCurrentTime;
    private int mNapTimeIdx;
    private TimePicker mNapPicker;
    private Context mContext;


    public NapTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.IN();
        mContext = context;
        mTimeValue = mContext.getResources().getStringArray(R.array.T07_times_value);
        mTimeNum = mContext.getResources().getStringArray(R.array.T07_times_picker);
        LogUtil.OUT();
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        if (this.getTag() != null && this.getTag() instanceof AlarmBean) {
            mAlarm = (AlarmBean)this.getTag();
        }
        else {
            // Returns early because everything below needs mAlarm.
            showPreviousView();
            return;
        }
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Pickers take 10/16 of the display width and 17/48 of its height, e.g. 1080×1920 gives
        // 675×680.
        int width = display.getWidth() * 10 / 16;
        int height = display.getHeight() * 17 / 48;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        mTimePicker = (WheelView) findViewById(R.id.nap_timepicker);
        mTimePicker.setLayoutParams(params);
        mTimePicker.setOnChangedListener(this);

        mNapPicker = (TimePicker) findViewById(R.id.nap_picker);
        mNapPicker.setLayoutParams(params);

        mTimer = (TextViewEx)findViewById(R.id.nappicker_txt);
        FontUtil.setTypefaceBd(mTimer);

        // The bean's index picks both the wheel value and the label, so it must be valid for both
        // arrays.
        mNapTimeIdx = mAlarm.getTimeIdx();
        setCurrentTime(mNapTimeIdx);
        mTimer.setText(mTimeValue[mNapTimeIdx]);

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
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    protected void notifyRemoveView() {

    }

    @Override
    public void storeAppData() {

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
    public void onWheelChanged(CharSequence oldValues, CharSequence newValues) {
        LogUtil.IN();
        mCurrentTime = newValues.toString();

        // The first label that starts with the wheel text (indexOf returns 0) wins; if no label
        // matches, the text, index and bean stay unchanged.
        for (int i = 0; i < mTimeValue.length; i++) {
            LogUtil.d(LogUtil.formatObject("strings[i].indexOf(mCurrentTime) is:",mTimeValue[i].indexOf(mCurrentTime)));
            if ( mTimeValue[i].indexOf(mCurrentTime)== 0 ) {
                mTimer.setText(mTimeValue[i]);
                mNapTimeIdx = i;
                // Stores the duration as 0 hours plus the minute count; a non-numeric entry makes
                // parseInt throw NumberFormatException.
                mAlarm.setTime(0, Integer.parseInt(mTimeNum[mNapTimeIdx]));
                break;
            }
        }
        LogUtil.OUT();
    }

    /**
     * The wheel shows the number string from mTimeNum, while the label beside it uses mTimeValue.
     */
    private void setCurrentTime(final int index) {
        LogUtil.IN();
        CharSequence chq = mTimeNum[index];
        mTimePicker.setCurrentValue(chq);
        LogUtil.OUT();
    }

    @Override
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    protected void release() {
    }
}
