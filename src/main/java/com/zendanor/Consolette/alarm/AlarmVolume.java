/*
 * Edits the starting volume of the alarm handed in as the view's tag. initialize looks up the
 * views, registers a network callback and asks the service for the current volume status while a
 * progress indicator shows. When that status arrives on the handler, the alarm's own start volume
 * replaces the reported level if one is set. createViewComponent then sizes the seek bar to the
 * reported limit. The label follows the bar as it moves, and storeAppData writes the bar's
 * position back into the alarm.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.SeekBarEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

public class AlarmVolume extends Alarm.AlarmViewBase implements
        SeekBar.OnSeekBarChangeListener {
    private AlarmBean mAlarm;
    private SeekBarEx stVolSeek;
    private TextViewEx stVol;
    /**
     * A default instance until onGetMVStatus replaces it with the service's value.
     */
    private Volume mNowVol = new Volume();

    private static final int TITLEBAR_TITLE = R.string.T14_volume;

    public AlarmVolume(Context context) {
        super(context);
    }

    public AlarmVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        if (getTag() != null && getTag() instanceof AlarmBean) {
            mAlarm = (AlarmBean) getTag();

            ((TextView) findViewById(R.id.start_volume))
                    .setText(R.string.T14_starting_volume);
            stVol = (TextViewEx) findViewById(R.id.start_val_volume);
            FontUtil.setTypefaceRoman(stVol);
            stVolSeek = (SeekBarEx) findViewById(R.id.startvolumeseek);

            mService.registerCallback(mNetCallback);
            mService.registerResitctCmdFilter(mNetCallback);
            mProgress.doShow();
            mService.getMVStatus();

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

    /**
     * Runs only after mNowVol holds the service status. The label is set directly because the
     * listener is attached after the initial progress is applied.
     */
    protected void createViewComponent() {
        stVol.setText(String.valueOf(mNowVol.getVolumeNum()));
        stVolSeek.setMax(mNowVol.getLimitValueNum());
        stVolSeek.setProgress(mNowVol.getVolumeNum());
        stVolSeek.setOnSeekBarChangeListener(this);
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
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Only the start-volume bar is handled, and any other seek bar id is ignored.
        int id = seek.getId();
        switch (id) {
        case R.id.startvolumeseek:
            stVol.setText(String.valueOf(progress));
            break;
        default:
            break;
        }
    }

    private void saveAlarmDataorNapData(int progress) {

        mAlarm.setStartVolume(progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public Drawable getRightButtonImage() {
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
    public void storeAppData() {
        // Stores the bar's current position: 12 on a bar with max 30 becomes a start volume of 12.
        saveAlarmDataorNapData(stVolSeek.getProgress());
    }

    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onError() throws RemoteException {
            super.onError();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // After an error, release unregisters the callback and the connection error
                    // takes over.
                    mProgress.hide();
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onGetMVStatus(final Volume value) throws RemoteException {
            super.onGetMVStatus(value);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mNowVol = value;
                    // -1 marks an alarm with no start volume of its own, and then the device's
                    // reported level is shown. Otherwise the saved value is written into the
                    // status as a string so the bar opens at it.
                    if(mAlarm.getStartVolume()!=-1){
                    	mNowVol.setVolume(String.valueOf(mAlarm.getStartVolume()));                    	
                    }
                    mProgress.hide();
                    createViewComponent();
                }
            });
        }
    };

    @Override
    protected void release() {
        mService.unregisterCallback(mNetCallback);
    }

    @Override
    protected void notifyRemoveView() {
    }
}
