/*
 * Lets the user toggle the weekdays on which an alarm repeats. initialize takes the AlarmBean from
 * the view's tag and fills a ListView through RepeatAdapter with the weekday names. Each tap in
 * onItemClick flips the adapter's selection flag for that row. It also adds or subtracts that
 * row's bit, supplied by getPosToWeek, from the alarm's repeat value.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.RepeatAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;

public class AlarmRepeat extends Alarm.AlarmViewBase implements AdapterView.OnItemClickListener
{
	private static final int TITLEBAR_TITLE = R.string.T11_repeat;

	private AlarmBean mAlarm;
    private ListView mRepeatListView;
    private RepeatAdapter mRepeatAdapter;

	public AlarmRepeat(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initialize()
	{
		LogUtil.IN();

        // Without an AlarmBean tag the view steps back at once and leaves the list and adapter
        // unset.
        if (getTag() == null || ! (getTag() instanceof AlarmBean))
        {
            showPreviousView();
            return;
        }

        mAlarm = (AlarmBean)getTag();

        mRepeatListView = (ListView) findViewById(R.id.repeat_listview);
        mRepeatListView.setCacheColorHint(0);
        mRepeatListView.setAlwaysDrawnWithCacheEnabled(true);

        mRepeatListView.setOnItemClickListener(this);

        // The rows come from the weekday name array, so list position i corresponds to the bit
        // getPosToWeek returns for i.
        String[] weeks = getResources().getStringArray(R.array.T11_weeks_name);
        mRepeatAdapter = new RepeatAdapter(mRepeatListView.getContext(),
        		mAlarm, R.layout.listitem, weeks);
        mRepeatListView.setAdapter(mRepeatAdapter);
		LogUtil.OUT();
	}

    @Override
    public void doOnResume()
    {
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
		LogUtil.IN();
        showPreviousView();
		LogUtil.OUT();
    }

    @Override
    public void doOnPause()
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		LogUtil.IN();

        mSoundEffect.setSoundEffect();
        int week = getPosToWeek(position);
        // The repeat value is changed by adding or subtracting the bit rather than setting it, so
        // it stays correct only while mIsSelect matches the bits already in it. For example, take
        // repeat 5 with rows 0 and 2 selected. Tapping row 2 clears its flag and gives 5 - 4 = 1.
        // Tapping row 1 sets its flag and gives 5 + 2 = 7.
        if (mRepeatAdapter.mIsSelect.get(position))
        {
        	mRepeatAdapter.mIsSelect.put(position, false);
            mAlarm.setRepeat(mAlarm.getRepeat() - week);
        }
        else
        {
        	mRepeatAdapter.mIsSelect.put(position, true);
            mAlarm.setRepeat(mAlarm.getRepeat() + week);
        }
        mRepeatAdapter.notifyDataSetChanged();

		LogUtil.OUT();
    }

    // Maps a list position to its weekday bit
    protected int getPosToWeek(int position)
    {
        int week;
        // Position n gives 2 to the power n, so seven rows cover the bits 1 to 64 and a full week
        // sums to 127; any position outside 0 to 6 throws.
        switch (position)
        {
        case 0:
            week = 1;
            break;
        case 1:
            week = 2;
            break;
        case 2:
            week = 4;
            break;
        case 3:
            week = 8;
            break;
        case 4:
            week = 16;
            break;
        case 5:
            week = 32;
            break;
        case 6:
            week = 64;
            break;
        default:
            throw new RuntimeException("AlarmRepeat#getPosToWeek " + position);
        }

        return week;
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
    }
}
