/*
 * Shows the stored alarms for editing once the service has reported the current source names.
 * initialize shows a progress indicator, registers mNetCallback and asks the service for the
 * source names. The reply arrives in onGetSourceName, which builds the Done button and an
 * AlarmEditAdapter over the alarms read from AlarmBean.Query. onError instead tears the view down
 * and shows a connection error. The adapter exists only after that reply, so doOnResume refreshes
 * it only when it is non-null, and release unregisters the callback and drops the adapter.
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
import com.zendanor.Consolette.adapter.AlarmEditAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.List;

public class AlarmEdit extends Alarm.AlarmViewBase implements View.OnClickListener
{
    private static final int TITLEBAR_TITLE = R.string.T03_alarm;

    /**
     * Service replies; both handlers post their UI work to mHandler instead of touching views
     * inside the callback itself.
     */
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub()
    {
        @Override
        public void onError() throws RemoteException
        {
            super.onError();
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgress.hide();
                    AlarmEdit.this.release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onGetSourceName(final SourceName value) throws RemoteException
        {
            super.onGetSourceName(value);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgress.hide();

                    // The Done button is wired up and made visible only once the source names
                    // arrive; its click is handled by onClick.
                    ButtonEx v = (ButtonEx) findViewById(R.id.done_btn);
                    v.setText(R.string.T03_done);
                    v.setOnClickListener(AlarmEdit.this);
                    v.setVisibility(View.VISIBLE);
                	FontUtil.setTypefaceBd(v);

                	// Alarms are read once here; doOnResume later calls updateAlarm on this same
                	// adapter to bring them up to date.
                	List<AlarmBean> alarms = AlarmBean.Query.getAlarm(getContext());
    	            mAdapter = new AlarmEditAdapter(getContext(), alarms, AlarmEdit.this, value);

    	            ListView list = (ListView) findViewById(R.id.alarm_eidt_listview);
	                list.setAdapter(mAdapter);
	                list.setCacheColorHint(0);
	                list.setAlwaysDrawnWithCacheEnabled(true);
                }
            });
        }
    };

    private AlarmEditAdapter mAdapter;

    public AlarmEdit(Context context)
    {
        super(context);
    }

    public AlarmEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	@Override
	public void initialize()
	{
		LogUtil.IN();
		// The callback must be registered before getSourceName is sent, or the reply could arrive
		// with no listener.
		mProgress.doShow();
        mService.registerCallback(mNetCallback);
        mService.registerResitctCmdFilter(mNetCallback);
        mService.getSourceName();
		LogUtil.OUT();
	}

    @Override
    public void doOnResume()
    {
        // mAdapter is null until onGetSourceName has run, and again after release, so a resume in
        // either state does nothing.
        if (mAdapter != null)
        {
            mAdapter.updateAlarm();
        }
    }

    @Override
    public int getLeftButtonVisibility()
    {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonVisibility()
    {
        return View.INVISIBLE;
    }

    @Override
    public int getTitleTextId()
    {
        return TITLEBAR_TITLE;
    }

    @Override
    public CharSequence getTitleText()
    {
    	return null;
    }

    @Override
    public Drawable getRightButtonImage()
    {
        return null;
    }

    @Override
    public int getRightButtonTextId()
    {
    	return 0;
    }

    @Override
    public void onRightButtonClick()
    {
    }

    @Override
    public int getLeftButtonTextId()
    {
    	return R.string.navigation_bar_back;
    }

    @Override
    public void onLeftButtonClick()
    {
    	showPreviousView();
    }

    @Override
    public void doOnPause()
    {
    }

    @Override
    public void onClick(View v)
    {
    	LogUtil.IN();
    	// The Done button returns to the alarm top view, unlike the left button, which only steps
    	// back one view.
    	showAsPreviousView(Alarm.AlarmViews.ALARM_TOP);
    	LogUtil.OUT();
    }

    @Override
    protected void notifyRemoveView()
    {
    }

    @Override
    public void storeAppData()
    {

    }

    @Override
    protected void release()
    {
        mService.unregisterCallback(mNetCallback);
        mProgress.dismiss();

        // Clearing mAdapter makes doOnResume skip the refresh once the view has been released.
        mAdapter = null;
    }
}
