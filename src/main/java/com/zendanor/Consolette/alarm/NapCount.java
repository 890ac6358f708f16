/*
 * Shows the countdown for an armed nap, reusing Nap's layout and click handling. The overridden
 * setup() hides the settings container, shows the countdown one and starts a Timer that runs
 * mWakeUpPolling at once and then every INTERVAL. Each tick posts to mHandler, asks
 * AlarmBean.Query for the remaining minutes and shows them as "N min", or returns to the nap
 * settings once none remain. The cancel button is handled by Nap.onClick, and release() stops the
 * timer.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.Timer;
import java.util.TimerTask;

public class NapCount extends Nap {


    /**
     * 20000 ms, so the minutes label refreshes every 20 seconds.
     */
    private static final int INTERVAL = 20000; //ms
    private static final String MIN_UNIT = " min";
    private Timer mTimer;

    /**
     * Runs on the Timer's own thread, so the query and view updates are posted to mHandler.
     */
    protected TimerTask mWakeUpPolling = new TimerTask() {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int remainTime = AlarmBean.Query.getValidNap(getContext());
                    if (remainTime > 0){
                        TextViewEx minutes = (TextViewEx) findViewById(R.id.min_minutes);
                        minutes.setText(remainTime + MIN_UNIT);
                    }
                    else {
                        showAsPreviousView(Alarm.AlarmViews.ALARM_NAP);
                    }
                }
            });

        }
    };


    public NapCount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setup() {
        mNapSetting.setVisibility(View.GONE);
        mNapCountDown.setVisibility(View.VISIBLE);

        TextViewEx minutes = (TextViewEx) findViewById(R.id.min_minutes);
        FontUtil.setTypefaceBd(minutes);

        mTimer = new Timer();
        // A delay of 0 makes the first refresh happen immediately.
        mTimer.schedule(mWakeUpPolling, 0, INTERVAL);
        createViewComponent();
    }

    @Override
    protected void createViewComponent() {
        TextViewEx minuteLeft = (TextViewEx) findViewById(R.id.minutes_left);
        minuteLeft.setText(R.string.T05_minutes_left);
        FontUtil.setTypefaceRoman(minuteLeft);
        ButtonEx btn_cancel = (ButtonEx) findViewById(R.id.cancel_btn);
        btn_cancel.setText(R.string.T05_cancel);
        btn_cancel.setOnClickListener(this);
        FontUtil.setTypefaceTtf(btn_cancel);

    }

    @Override
    public void doOnResume() {

        if (mTimer != null) {
            // Calling run() directly posts a refresh straight away instead of waiting up to 20 s;
            // the null check skips it after release().
            mWakeUpPolling.run();
        }

    }

    @Override
    public void onLeftButtonClick() {
        // Leaves for AlarmViews.NONE rather than going back, since the previous view is the
        // settings screen.
        showNextView(Alarm.AlarmViews.NONE);
    }


    @Override
    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }
    @Override
    protected void release() {
        super.release();
        if (mTimer != null) {
            // Cancelling stops all future ticks, and clearing mTimer makes doOnResume skip the
            // manual refresh.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
