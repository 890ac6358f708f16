/*
 * Shows an editable summary of the alarm passed in as this view's tag, and saves that alarm when
 * the right button is pressed. initialize registers mNetCallback and requests the source name, and
 * the list rows are built only when onGetSourceName arrives. Until then the progress indicator
 * covers an empty list. If the alarm has no start volume yet, the view then requests the master
 * volume status and stores the reply in the alarm. Each callback posts its work to mHandler before
 * touching views or the alarm. release unregisters the callback and dismisses the progress
 * indicator; onError also calls it.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.AlarmSettingAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.ArrayList;
import java.util.List;

public class AlarmSetting extends Alarm.AlarmViewBase{

    private static final int ALARM_TITLE = R.string.T04_alarm;
    private ListView mContentView;
    private AlarmBean mAlarm;
    /**
     * Registered in initialize and unregistered in release, so replies that arrive after the view
     * is released are not handled here.
     */
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onError() throws RemoteException {
            super.onError();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On a network error the waiting indicator is hidden, the callback is dropped,
                    // and the parent reports the connection failure.
                    mProgress.hide();
                    AlarmSetting.this.release();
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
                    mProgress.hide();
                    mContentView = (ListView) findViewById(R.id.alarm_setting_list);
                    // The first four entries are the shown values for time, source, repeat and
                    // snooze. The rest are empty strings, with one more added when the source type
                    // is not 0, in step with the extra volume title in getAlarmTitles.
                    List<String> values = new ArrayList<String>();
                    values.add(mAlarm.getTimeStr(mContext));
                    // The source text is built from the source name the device has just reported,
                    // so it can only be filled in here.
                    values.add(mAlarm.getSourceType(mContext,value));
                    values.add(mAlarm.getRepeat(mContext));
                    values.add(mAlarm.getSnooze(mContext));
                    values.add("");
                    values.add("");
                    if (mAlarm.getSourceType() != 0) {
                        values.add("");
                    }
                    AlarmSettingAdapter adapter
                            = new AlarmSettingAdapter(getContext(),
                            getAlarmTitles(), AlarmSetting.this, values,
                            mAlarm);
                    mContentView.setAdapter(adapter);
                    mContentView.setClickable(true);
                    mContentView.setCacheColorHint(Color.TRANSPARENT);
                    // -1 means no start volume yet; ask the device for its current one
                    if (mAlarm.getStartVolume() == -1) {
                        mService.getMVStatus();
                    }
                }
            });
        }
        @Override
        public void onGetMVStatus(final Volume value) throws RemoteException {
            super.onGetMVStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces the -1 placeholder with the device's current volume number, so a
                    // later save stores a real start volume.
                    mAlarm.setStartVolume(value.getVolumeNum());
                }
            });
        }
    };

    public AlarmSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.IN();
        LogUtil.OUT();
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        // The alarm must arrive as the view's tag; if it is missing or of another type, the view
        // steps back before registering anything.
        if ((getTag() == null) || (!(getTag() instanceof AlarmBean))) {
            showPreviousView();
            return;
        }
        mAlarm = (AlarmBean)getTag();
        // The progress indicator is shown first so it covers the whole wait until onGetSourceName
        // or onError hides it.
        mProgress.doShow();
        mService.registerCallback(mNetCallback);
        mService.registerResitctCmdFilter(mNetCallback);
        // Requested only after registration, so the reply always reaches mNetCallback.
        mService.getSourceName();
        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
    }

    @Override
    public void doOnPause() {
    }

    /**
     * Builds the row titles in display order. A volume title is added only for a source type other
     * than 0, which AlarmSource sets for the default sound. mAlarm must already be set.
     */
    protected List<String> getAlarmTitles() {
        final List<String> ret = new ArrayList<String>();
        final Resources r = getContext().getResources();
        ret.add(r.getString(R.string.T04_time));
        ret.add(r.getString(R.string.T04_source));
        ret.add(r.getString(R.string.T04_repeat));
        ret.add(r.getString(R.string.T04_snooze_time));
        ret.add(r.getString(R.string.T04_reminder));
        if (mAlarm.getSourceType() != 0) {
            ret.add(r.getString(R.string.T04_volume));
        }
        return ret;
    }

    @Override
    public int getRightButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getTitleTextId() {
        return ALARM_TITLE;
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
        // When this returns true, nothing is saved and the view stays open.
        if (mParent.showAlertNotWorkOnDemo()) {
            return;
        }
        update();
        showPreviousView();
    }

    @Override
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    public int getRightButtonTextId() {
        return R.string.T04_save;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public void storeAppData() {
    }

    @Override
    protected void release() {
        mService.unregisterCallback(mNetCallback);
        mProgress.dismiss();
    }

    @Override
    protected void notifyRemoveView() {
    }

    /**
     * Saving always re-enables the alarm and stamps it with the current time before writing it
     * through AlarmBean.Query.update.
     */
    private void update() {
        mAlarm.setEnable(true);
        mAlarm.setLastUpdateTime(System.currentTimeMillis());
        AlarmBean.Query.update(getContext(), mAlarm);
    }
}
