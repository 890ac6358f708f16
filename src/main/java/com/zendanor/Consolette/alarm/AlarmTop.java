/*
 * Shows the stored alarms as a list and leads on to adding or editing them. initialize shows a
 * progress indicator, registers both service callbacks and asks the service for the source name.
 * The list is built only when onGetSourceName posts its result to the handler, which loads the
 * alarms and creates the adapter with that name. A switch-state change from the service reruns
 * initialize. A network error unregisters both callbacks through release and shows a connection
 * error. The plus button opens the setting screen for a new alarm until ten alarms exist.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.AlarmAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceFunctionCallback;
import com.zendanor.ConsoletteLib.IServiceFunctionCallbackStub;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.Calendar;
import java.util.List;

public class AlarmTop extends Alarm.AlarmViewBase implements View.OnClickListener {

    private ButtonEx mBtnEdit;
    private ListView mAlarmView;
    private TextViewEx mTxtNoAlarms;

    /**
     * Null until the first source-name result arrives, and onRightButtonClick does nothing while
     * it is null.
     */
    private List<AlarmBean> mCurrentAlarms;

    private AlarmAdapter mAdapter;

    /**
     * Once the list reaches this size, onRightButtonClick shows an alert instead of creating
     * another alarm.
     */
    private static final int ALARM_COUNT_MAX = 10;

    private static final int TITLEBAR_TITLE = R.string.T02_alarm;

    public AlarmTop(Context context) {
        super(context);
    }

    public AlarmTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        mProgress.doShow();

        mService.registerCallback(mAppCallback);
        mService.registerCallback(mNetCallback);
        mService.registerResitctCmdFilter(mNetCallback);
        mService.getSourceName();

        mBtnEdit = (ButtonEx) findViewById(R.id.edit_btn);
        // The edit button stays hidden until the loaded list proves non-empty.
        mBtnEdit.setVisibility(View.GONE);
        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
        // mAdapter exists only after a non-empty list was loaded and is cleared by release, so the
        // refresh is skipped otherwise.
        if (mAdapter != null) {
            mAdapter.updateAlarm();
        }
    }

    @Override
    public void doOnPause() {
    }

    @Override
    public int getRightButtonVisibility() {
        return VISIBLE;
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
    public int getRightButtonTextId() {
        return 0;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public Drawable getRightButtonImage() {
        return IconState.getIconPlus(getContext());
    }

    @Override
    public void onLeftButtonClick() {
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
        LogUtil.IN();
        if (mCurrentAlarms != null) {
            // At ten or more alarms an alert is shown. Otherwise a new enabled alarm, preset to
            // the current hour and minute (opened at 07:45 it starts at 7:45), is passed to the
            // setting screen.
            if (mCurrentAlarms.size() >= ALARM_COUNT_MAX) {
                final CommonAlertDialog alert = new CommonAlertDialog(mParent,
                        R.string.P08_message, R.string.P08_ok);
                mParent.showDialog(alert);
            } else {
                final AlarmBean alarm = new AlarmBean();
                alarm.setEnable(true);
                Calendar c = Calendar.getInstance();
                alarm.setTime(c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE));
                showNextView(Alarm.AlarmViews.ALARM_SETTING, alarm);
            }
        }
        LogUtil.OUT();
    }

    protected void showAlarmSetting() {

    }

    @Override
    public void onClick(View v) {
        LogUtil.IN();
        // Only the edit button registers this listener, in onGetSourceName, so any click here
        // opens the edit screen.
        showNextView(Alarm.AlarmViews.ALARM_EDIT);
        LogUtil.OUT();
    }

    @Override
    public void storeAppData() {
    }

    private IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub() {
        @Override
        public void onAlarmSwitchStateChange(int id, boolean on)
                throws RemoteException {
            // Service callbacks are moved onto the handler before they touch views. Rerunning
            // initialize asks for the source name again, which reloads the list.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    initialize();

                }
            });
        }
    };
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onError() throws RemoteException {
            super.onError();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // release unregisters both callbacks and dismisses the progress indicator, so
                    // this view gets no further results after an error.
                    mProgress.hide();
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onGetSourceName(final SourceName value)
                throws RemoteException {
            super.onGetSourceName(value);

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // The alarms are queried again each time a source name arrives, so a reload
                    // shows changes made on other screens.
                    mCurrentAlarms = AlarmBean.Query.getAlarm(getContext());

                    mBtnEdit = (ButtonEx) findViewById(R.id.edit_btn);
                    mTxtNoAlarms = (TextViewEx) findViewById(R.id.no_alarm);
                    mAlarmView = (ListView) findViewById(R.id.alarm_listview);

                    if (mCurrentAlarms == null || mCurrentAlarms.size() == 0) {
                        mBtnEdit.setVisibility(View.GONE);
                        mTxtNoAlarms.setVisibility(View.VISIBLE);
                        mAlarmView.setVisibility(View.GONE);

                        mTxtNoAlarms.setText(R.string.T02_no_alarms);
                        FontUtil.setTypefaceRoman(mTxtNoAlarms);
                    } else {
                        mBtnEdit.setVisibility(View.VISIBLE);
                        mTxtNoAlarms.setVisibility(View.GONE);
                        mAlarmView.setVisibility(View.VISIBLE);

                        mBtnEdit.setText(R.string.T02_edit);
                        FontUtil.setTypefaceBd(mBtnEdit);
                        mBtnEdit.setOnClickListener(AlarmTop.this);
                        
                        mAdapter = new AlarmAdapter(getContext(),
                                mCurrentAlarms, value);
                        // A cache colour hint of 0 is transparent, which keeps the list background
                        // from being painted over while scrolling.
                        mAlarmView.setCacheColorHint(0);
                        mAlarmView.setAlwaysDrawnWithCacheEnabled(true);
                        mAlarmView.setAdapter(mAdapter);

                    }
                    mProgress.hide();
                }
            });

        }
    };

    @Override
    protected void release() {
        // Pairs with the registrations in initialize. mAdapter is dropped so doOnResume stops
        // refreshing it.
        mService.unregisterCallback(mAppCallback);
        mService.unregisterCallback(mNetCallback);
        mProgress.dismiss();
        mAdapter = null;
    }

    @Override
    public void notifyRemoveView() {
    }
}
