/*
 * Tab bar with three buttons (sleep timer, alarm, nap) that reports taps to one listener as index
 * constants and redraws its highlight on request. onFinishInflate looks up each button group, icon
 * and label in the inflated layout and registers this view as their click listener, so the layout
 * must contain all of those ids. A tap does not change the highlight by itself; the owner must
 * call updateTabButton with the index it accepts. Highlighting swaps each icon between its active
 * and normal drawable and gives the active label the tab_bule color, with the others black.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;

public class AlarmTab extends RelativeLayoutEx implements View.OnClickListener {

    private AlarmTabListener mAlarmTabListener;

    private ViewGroup mButtonSleep;
    private ViewGroup mButtonAlarm;
    private ViewGroup mButtonNap;

    private ImageViewEx mImageSleep;
    private ImageViewEx mImageAlarm;
    private ImageViewEx mImageNap;

    private TextViewEx mTextSleep;
    private TextViewEx mTextAlarm;
    private TextViewEx mTextNap;

    public static final int TAB_BUTTON_SLEEPTIMER = 0;
    public static final int TAB_BUTTON_ALARM = 1;
    public static final int TAB_BUTTON_NAP = 2;
    /**
     * Sentinel 0xFF (255), outside the valid range 0 to 2, that marks a click which matched none
     * of the three buttons.
     */
    public static final int TAB_BUTTON_INVALID = 0xFF;

    public interface AlarmTabListener {
        public void onTapTabButton(int idx);
    }

    public AlarmTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlarmTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmTab(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.IN();
        // These casts require the layout to define each id with the matching widget type; a
        // missing id leaves a null that fails at setOnClickListener.
        mButtonSleep = (ViewGroup) findViewById(R.id.tabbar_button_sleep);
        mButtonAlarm = (ViewGroup) findViewById(R.id.tabbar_button_alarm);
        mButtonNap = (ViewGroup) findViewById(R.id.tabbar_button_nap);
        mImageSleep = (ImageViewEx) findViewById(R.id.alarmtab_sleep);
        mImageAlarm = (ImageViewEx) findViewById(R.id.alarmtab_alarm);
        mImageNap = (ImageViewEx) findViewById(R.id.alarmtab_nap);
        mTextSleep = (TextViewEx) findViewById(R.id.alarmtab_sleep_text);
        mTextAlarm = (TextViewEx) findViewById(R.id.alarmtab_alarm_text);
        mTextNap = (TextViewEx) findViewById(R.id.alarmtab_nap_text);
        mButtonSleep.setOnClickListener(this);
        mButtonAlarm.setOnClickListener(this);
        mButtonNap.setOnClickListener(this);
        LogUtil.OUT();
    }

    @Override
    public void onClick(View view) {
        LogUtil.IN();
        // Starts as the sentinel, so a view that matches no button is neither reported nor treated
        // as index 0.
        int tabButtonId = TAB_BUTTON_INVALID;
        LogUtil.d(LogUtil.formatObject("view:", view));
        if ( view.equals(mButtonSleep) ) {
            LogUtil.d(LogUtil.formatObject("mButtonSleep:", mButtonSleep));
            tabButtonId = TAB_BUTTON_SLEEPTIMER;
        } else if ( view.equals(mButtonAlarm) ) {
            LogUtil.d(LogUtil.formatObject("mButtonAlarm:", mButtonAlarm));
            tabButtonId = TAB_BUTTON_ALARM;
        } else if ( view.equals(mButtonNap) ) {
            LogUtil.d(LogUtil.formatObject("mButtonNap:", mButtonNap));
            tabButtonId = TAB_BUTTON_NAP;
        }
        // Taps are dropped silently when no listener has been set.
        if ( (tabButtonId != TAB_BUTTON_INVALID) && (mAlarmTabListener != null) ) {
            mAlarmTabListener.onTapTabButton(tabButtonId);
        }
        LogUtil.d(LogUtil.formatInt("tabButtonId", tabButtonId));
        LogUtil.OUT();
    }

    public void setAlarmTabListener(AlarmTabListener listener) {
        this.mAlarmTabListener = listener;
    }

    /**
     * Any other value falls through the switch and leaves icons and colors unchanged. For example,
     * passing TAB_BUTTON_INVALID redraws nothing.
     */
    public void updateTabButton(int tabButtonId) {
        switch ( tabButtonId )
        {
        case TAB_BUTTON_SLEEPTIMER:
            updateImage(R.drawable.icon_timerbigactive, R.drawable.icon_alarm, R.drawable.icon_nap);
            updateTextColor(R.color.tab_bule, R.color.black, R.color.black);
            break;
        case TAB_BUTTON_ALARM:
            updateImage(R.drawable.icon_timerbig, R.drawable.icon_alarmactive, R.drawable.icon_nap);
            updateTextColor(R.color.black, R.color.tab_bule, R.color.black);
            break;
        case TAB_BUTTON_NAP:
            updateImage(R.drawable.icon_timerbig, R.drawable.icon_alarm, R.drawable.icon_napactive);
            updateTextColor(R.color.black, R.color.black, R.color.tab_bule);
            break;
        }
    }

    /**
     * Arguments are in tab order, sleep then alarm then nap, and are applied through the
     * skin-aware setter.
     */
    private void updateImage(int sleep, int alarm, int nap){
        mImageSleep.setImageResourceSkin(sleep);
        mImageAlarm.setImageResourceSkin(alarm);
        mImageNap.setImageResourceSkin(nap);
    }

    private void updateTextColor(int sleep, int alarm, int nap){
        mTextSleep.setTextColorSkin(sleep);
        mTextAlarm.setTextColorSkin(alarm);
        mTextNap.setTextColorSkin(nap);
    }
}
