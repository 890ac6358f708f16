/*
 * Lets the user choose a snooze duration for the alarm passed in as this view's tag, from the
 * string array T12_time. The alarm's stored index is the starting choice. Tapping a row moves the
 * adapter's selection flags to that row, writes its index into the alarm and goes back. The back
 * button and storeAppData also write mCurrentIdx, so leaving without a tap writes back the index
 * the alarm already had. Only the in-memory alarm changes; nothing here writes to storage.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.SnoozeAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;

public class AlarmSnooze extends Alarm.AlarmViewBase implements
        AdapterView.OnItemClickListener {

    private static final int TITLEBAR_TITLE = R.string.T12_snooze_time;

    private AlarmBean mAlarm;
    /**
     * Index into mSnoozeTimes; initialize loads it from the alarm, and onItemClick replaces it
     * with the tapped row.
     */
    private int mCurrentIdx = 0;
    private String[] mSnoozeTimes;

    private SnoozeAdapter mSnoozeAdapter;

    public AlarmSnooze(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        // Without an AlarmBean tag there is nothing to edit, so the view returns before touching
        // the list.
        if ((getTag() == null) || (!(getTag() instanceof AlarmBean))) {
            showPreviousView();
            return;
        }
        mAlarm            = (AlarmBean)getTag();
        mCurrentIdx       = mAlarm.getSnoozeIdx();
        mSnoozeTimes      = getResources().getStringArray(R.array.T12_time);

        final ListView snoozeView = (ListView) findViewById(R.id.snooze_listview);
        snoozeView.setCacheColorHint(Color.TRANSPARENT);
        snoozeView.setAlwaysDrawnWithCacheEnabled(true);
        snoozeView.setOnItemClickListener(this);
        mSnoozeAdapter = new SnoozeAdapter(snoozeView.getContext(),mAlarm,mSnoozeTimes);
        snoozeView.setAdapter(mSnoozeAdapter);
        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
    }

    @Override
    public void doOnPause() {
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
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void onLeftButtonClick() {
        LogUtil.IN();
        saveValue();
        showPreviousView();
        LogUtil.OUT();
    }

    @Override
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public int getRightButtonTextId() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogUtil.IN();
        mSoundEffect.setSoundEffect();
        // Every flag is cleared before the tapped one is set, so exactly one row stays marked. For
        // example, tapping row 2 after row 0 leaves only row 2 true.
        for(int i = 0; i < mSnoozeTimes.length; i++){
            mSnoozeAdapter.mIsSelect.put(i,false);
        }
        mSnoozeAdapter.mIsSelect.put(position,true);
        mSnoozeAdapter.notifyDataSetChanged();
        mCurrentIdx = position;
        // The choice is stored and the view closes on the same tap, so no separate confirm step
        // exists.
        saveValue();
        showPreviousView();
        LogUtil.OUT();
    }

    @Override
    public void storeAppData() {
        saveValue();
    }

    @Override
    protected void release() {
    }

    @Override
    protected void notifyRemoveView() {
    }

    /**
     * Copies the chosen index into the alarm bean only; saving the bean is left to the view that
     * owns it.
     */
    public void saveValue() {
        mAlarm.setSnoozeIdx(mCurrentIdx);
    }

}
