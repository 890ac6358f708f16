/*
 * Lets the user set up a one-shot nap alarm and then arm it. setup() shows a progress indicator,
 * registers mNetCallback with the service and requests the source name. The callback replies are
 * posted to mHandler: the name fills the setting rows, and a start volume of -1 triggers a volume
 * query whose reply fills it in. The nap settings come from the view's tag as an AlarmBean, or a
 * default five-minute nap is made. Each row opens a detail view that gets the same mAlarm, and the
 * right button turns the duration into a clock time, saves it and opens the countdown view.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.Calendar;

public class Nap extends Alarm.AlarmViewBase implements
        View.OnClickListener {

    private static final int TITLEBAR_TITLE = R.string.T05_nap;
    private Context mContext;
    /**
     * Set only in onGetSourceName and read by createViewComponent for the source label, so the
     * rows are built only after this reply arrives.
     */
    private SourceName mSourceName;
    /**
     * Handed to each detail view through showNextView, so changes made there land in this same
     * object.
     */
    protected AlarmBean mAlarm;
    protected LinearLayout mNapSetting;
    protected LinearLayout mNapCountDown;

    /**
     * Every override calls super first and then posts its work to mHandler, so views and fields
     * are touched on the handler's thread rather than on the thread that delivers the callback.
     */
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {


        @Override
        public void onError() throws RemoteException {
            super.onError();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    // Unregisters this callback and dismisses the progress indicator, so no
                    // further replies update a screen that is showing an error.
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
                    mSourceName = value;
                    mProgress.hide();
                    // Runs only after mSourceName is set, because the source row's text is derived
                    // from it.
                    createViewComponent();

                    // Start volume not set yet: fetch it from the device.
                    if(mAlarm.getStartVolume() == -1){
                        // The reply arrives in onGetMVStatus below, which stores it as the start
                        // volume.
                        mService.getMVStatus();
                    }

                }
            });

        }

        @Override
        public void onGetMVStatus(final Volume value)
                throws RemoteException {
            super.onGetMVStatus(value);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Replaces the -1 placeholder, so a later source-name reply does not query the
                    // volume again.
                    mAlarm.setStartVolume(value.getVolumeNum());
                }
            });

        }
    };

    public Nap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public void initialize() {
        // Both containers must be looked up before setup(), because setup() toggles their
        // visibility; NapCount overrides setup() to reuse the same layout for the countdown.
        LogUtil.IN();

        //Get the reference to the main container
        mNapSetting = (LinearLayout) findViewById(R.id.nap1);
        mNapCountDown = (LinearLayout) findViewById(R.id.nap2);


        setup();


        LogUtil.OUT();
    }


    @Override
    public void doOnResume() {

    }

    @Override
    public void doOnPause() {
    }

    /**
     * Starts the source-name request before mAlarm is chosen; the settings container is shown and
     * the countdown container hidden.
     */
    protected void setup() {

        mProgress.doShow();
        mService.registerCallback(mNetCallback);
        mService.registerResitctCmdFilter(mNetCallback);
        mService.getSourceName();

        mNapSetting.setVisibility(View.VISIBLE);
        mNapCountDown.setVisibility(View.GONE);

        //Use the nap settings passed in as tag; otherwise create a default nap.
        Object tag = this.getTag();
        // instanceof is already false for null, so a missing tag also falls through to the default
        // nap.
        if (tag != null && tag instanceof AlarmBean) {
            mAlarm = (AlarmBean) tag;
        } else {
            createDefaultNap();
        }

    }

    /**
     * Each row gets its label from a string resource and its current value from mAlarm; all five
     * rows share this view as click listener.
     */
    protected void createViewComponent() {
        //Set the labels and current values of each setting row and
        //open the detailed view on click.

        RelativeLayoutEx nap_time = (RelativeLayoutEx) findViewById(R.id.nap_time);
        nap_time.setOnClickListener(this);
        RelativeLayoutEx nap_source = (RelativeLayoutEx) findViewById(R.id.nap_source);
        nap_source.setOnClickListener(this);
        RelativeLayoutEx nap_snooze = (RelativeLayoutEx) findViewById(R.id.nap_snooze);
        nap_snooze.setOnClickListener(this);
        RelativeLayoutEx nap_reminder = (RelativeLayoutEx) findViewById(R.id.nap_reminder);
        nap_reminder.setOnClickListener(this);
        RelativeLayoutEx nap_volume = (RelativeLayoutEx)findViewById(R.id.nap_volume);
        nap_volume.setOnClickListener(this);
        TextViewEx timetext = (TextViewEx) nap_time.findViewById(R.id.text);
        timetext.setText(R.string.T05_time);
        TextViewEx sourcetext = (TextViewEx) nap_source.findViewById(R.id.text);
        sourcetext.setText(R.string.T05_source);
        TextViewEx nap_snoozetext = (TextViewEx) nap_snooze.findViewById(R.id.text);
        nap_snoozetext.setText(R.string.T05_snooze_time);
        TextViewEx nap_reminder_text = (TextViewEx) nap_reminder.findViewById(R.id.text);
        nap_reminder_text.setText(R.string.T05_reminder);
        // With source type 0 the volume row is made INVISIBLE, which keeps its space in the layout
        // but hides and disables it.
        if (mAlarm.getSourceType() != 0) {
            TextViewEx volume_text = (TextViewEx) nap_volume.findViewById(R.id.text);
            volume_text.setText(R.string.T05_volume);
        }else{
            nap_volume.setVisibility(View.INVISIBLE);
           }

        Resources res = getResources();
        TextViewEx time = (TextViewEx) nap_time.findViewById(R.id.text_option);
        String[] times = res.getStringArray(R.array.T05_times_value);
        // getTimeIdx() and getSnoozeIdx() index string arrays, so they must stay within those
        // arrays' lengths.
        time.setText(times[mAlarm.getTimeIdx()]);
        TextViewEx source = (TextViewEx) nap_source.findViewById(R.id.text_option);
        source.setText(mAlarm.getSourceType(mContext, mSourceName));
        TextViewEx nap_snooze_option = (TextViewEx) nap_snooze.findViewById(R.id.text_option);
        String[] snoozes = res.getStringArray(R.array.T05_snooze_value);
        nap_snooze_option.setText(snoozes[mAlarm.getSnoozeIdx()]);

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
    public int getLeftButtonVisibility() {
        return VISIBLE;
    }

    @Override
    public int getRightButtonVisibility() {
        return VISIBLE;
    }

    /**
     * Does nothing when showAlertNotWorkOnDemo() returns true.
     */
    @Override
    public void onRightButtonClick() {
        if(!mParent.showAlertNotWorkOnDemo()){
            if (mAlarm != null) {
                // Set nap as an alarm with a relative time from now.
                Calendar cal = Calendar.getInstance();
                int nowTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                int napTime = nowTime + mAlarm.getTime();
                mAlarm.setTime((napTime/60)%24, napTime%60);
                mAlarm.setEnable(true);
                mAlarm.setAlarmID(-1);
                mAlarm.setType(1);
                mAlarm.setAlarmStatus(0);

                // The stored nap is deleted before the updated one is written.
                AlarmBean.Query.deleteNap(getContext());
                AlarmBean.Query.update(getContext(), mAlarm);
            }
            // Opens the countdown view even when mAlarm is null.
            showNextView(Alarm.AlarmViews.ALARM_NAP_COUNT);
        }
    }

    @Override
    public void onLeftButtonClick() {
        showPreviousView();
    }

    @Override
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // cancel_btn comes from the countdown layout, whose button NapCount wires to this
        // listener; it deletes the stored nap and returns to the settings view.
        switch (v.getId()) {
            case R.id.cancel_btn:
                cancelNap();
                showAsPreviousView(Alarm.AlarmViews.ALARM_NAP);
                break;
            case R.id.nap_time:
                showNextView(Alarm.AlarmViews.NAP_TIMES, this.mAlarm);
                break;
            case R.id.nap_source:
                showNextView(Alarm.AlarmViews.ALARM_SOURCE, this.mAlarm);
                break;
            case R.id.nap_snooze:
                showNextView(Alarm.AlarmViews.ALARM_SNOOZE, this.mAlarm);
                break;
            case R.id.nap_reminder:
                showNextView(Alarm.AlarmViews.ALARM_NOTES, this.mAlarm);
                break;
            case R.id.nap_volume:
                showNextView(Alarm.AlarmViews.ALARM_VOLUME, this.mAlarm);
                break;
            default:
                break;

        }

    }
    /**
     * Duration of 0 hours and 5 minutes, in the same form that NapTime stores its chosen duration.
     */
    public void createDefaultNap() {
        mAlarm = new AlarmBean();
        mAlarm.setTime(0, 5);
    }


    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public int getRightButtonTextId() {
        return R.string.T05_done;
    }


    @Override
    public void storeAppData() {

    }

    @Override
    public void notifyRemoveView() { }

    /**
     * Looks the nap up first and deletes it only when one exists.
     */
    private void cancelNap() {
        AlarmBean napAlarm = AlarmBean.Query.getNap(getContext());
        if (napAlarm != null) {
            AlarmBean.Query.deleteNap(getContext());
        }
    }

    @Override
    protected void release() {
        mService.unregisterCallback(mNetCallback);
        mProgress.dismiss();
    }


}
