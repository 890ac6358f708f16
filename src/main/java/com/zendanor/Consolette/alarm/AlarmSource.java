/*
 * Lets the user pick the sound source for the alarm passed in as this view's tag, from two rows:
 * default sound and internet radio. Row 0 sets source type 0 and returns. Any other row opens the
 * preset view with the same alarm, and the source type is not changed here. Selections come either
 * from the list's item click or from the adapter's change callback. Both are routed to one
 * listener, and only the list click plays the sound effect. A bold section title is inflated into
 * the layout above the list.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.AlarmSourceAdapter;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class AlarmSource extends Alarm.AlarmViewBase {
    private static final int TITLEBAR_TITLE = R.string.T08_source;

    protected ListView mListView;

    protected LayoutInflater mInflater;
    protected LinearLayoutEx mItems;
    protected AlarmSourceAdapter mAdapter;
    /**
     * One instance serves both as the list's click listener and as the adapter's change listener,
     * so both paths end in selectItem.
     */
    protected AlarmSourceEventListener mListener = new AlarmSourceEventListener();

    private AlarmBean mAlarm;

    public AlarmSource(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public void initialize() {
        if ((getTag() == null) || (!(getTag() instanceof AlarmBean))) {
            showPreviousView();
            return;
        }
        mAlarm = (AlarmBean) getTag();
        // Set before createTitle, which inflates the title through it.
        mInflater = LayoutInflater.from(getContext());
        mItems = (LinearLayoutEx) findViewById(R.id.linear_Layoutseek);
        createTitle(mItems, getContext().getString(R.string.T08_select_source));

        mListView = (ListView) findViewById(R.id.source_list_view);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setAlwaysDrawnWithCacheEnabled(true);
        mListView.setOnItemClickListener(mListener);
        // Row order matters: selectItem treats position 0 as the default sound, and every later
        // row opens the preset list.
        List<String> sources = new ArrayList<String>();
        sources.add(mContext.getString(R.string.T08_default_sound));
        sources.add(mContext.getString(R.string.T08_internet_radio));
        // The adapter is given the alarm's current source type along with the two row labels.
        mAdapter = new AlarmSourceAdapter(mListView.getContext(),
                R.layout.listitem, sources, mAlarm.getSourceType());
        mAdapter.setListener(mListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void storeAppData() {
    }

    @Override
    protected void release() {
    }

    @Override
    protected void notifyRemoveView() {
    }

    /**
     * Inflates with attachToRoot false and then adds the view explicitly, so it takes root's
     * layout params and is added exactly once. A null text shows as an empty title.
     */
    protected void createTitle(final ViewGroup root, final String text) {
        final View layout = mInflater.inflate(R.layout.setup_text_title, root, false);
        final TextViewEx item = (TextViewEx) layout.findViewById(R.id.text_title);
        FontUtil.setTypefaceBd(item);
        if (text == null) {
            item.setText("");
        } else {
            item.setText(text);
        }
        root.addView(layout);
    }

    class AlarmSourceEventListener implements
            AdapterView.OnItemClickListener,
            AlarmSourceAdapter.OnChangeListener {

        @Override
        public void onSelectItem(int position) {
            LogUtil.IN();
            selectItem(position);
            LogUtil.OUT();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.IN();
            mSoundEffect.setSoundEffect();
            selectItem(position);
            LogUtil.OUT();
        }

        // position 0 is the default sound; anything else opens the preset list
        protected void selectItem(int position) {
            if (position == 0) {
                mAlarm.setSourceType(0);
                showPreviousView();
            } else {
                // The same alarm object is passed on, so the preset view edits it directly.
                showNextView(Alarm.AlarmViews.ALARM_SOURCE_PRESET, mAlarm);
            }
        }
    }
}
