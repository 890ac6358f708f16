/*
 * Shows one row per alarm setting, each pairing a title with its current value, and opens the
 * matching sub-view on the alarm setting screen when a row is tapped. getView fills or reuses a
 * row, stores the row's position in a ViewHolder kept as the row's tag, and registers the adapter
 * itself as the row's click listener. onClick reads that position back, maps it to an AlarmViews
 * value and passes it on with the AlarmBean given at construction. Titles and values are parallel
 * lists read by the same position, and the row count comes from the titles alone.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendanor.Consolette.Alarm.AlarmViews;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.alarm.AlarmSetting;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.List;

/**
 * This controller controls List menu.
 */
public class AlarmSettingAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Row positions of the alarm setting items.
	 */
	private static final int ALARM_TIME = 0;
	/**
	 * Each constant is one more than the last, so TIME is 0, SOURCE 1, REPEAT 2, SNOOZE 3, NOTES 4
	 * and VOLUME 5. These must match the order of the titles list, because onClick turns a row
	 * position into a view only through these numbers.
	 */
	private static final int ALARM_SOURCE = ALARM_TIME + 1;
	private static final int ALARM_REPEAT = ALARM_SOURCE + 1;
	private static final int ALARM_SNOOZE = ALARM_REPEAT + 1;
	private static final int ALARM_NOTES = ALARM_SNOOZE + 1;
	private static final int ALARM_VOLUME = ALARM_NOTES + 1;

	/**
	 * Destination menu List.
	 */
	private List<String> mLeftTitle;

	/**
	 * Menu item value list.
	 */
	private List<String> mValues;

	/** Context. */
	private Context mContext = null;

	/**
	 * Alarm Information.
	 */
	private AlarmBean mAlarm;

	/**
	 * Alarm Setting.
	 */
	private AlarmSetting mAlarmSetting;

	/**
	 * Construct an {@code AlarmSettingAdapter}.
	 *
	 * @param context
	 *            Context.
	 * @param titles
	 *            Alarm title list
	 * @param alarmsetting
	 *            Alarm setting screen that shows the next view.
	 * @param values
	 *            Alarm setting value list.
	 * @param alarm
	 *            Alarm information.
	 */
	public AlarmSettingAdapter(Context context, List<String> titles, AlarmSetting alarmsetting,
			List<String> values, AlarmBean alarm) {
		LogUtil.IN();
		mContext = context;
		mLeftTitle = titles;

		mAlarmSetting = alarmsetting;
		mValues = values;
		mAlarm = alarm;
		LogUtil.OUT();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.IN();
		// Create a new View for this item if clause
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.setup_item_text_arrow_resize, null);

			holder = new ViewHolder();
			holder.leftText = (TextViewEx) convertView.findViewById(R.id.text);
			holder.rgihtText = (TextResizeView) convertView.findViewById(R.id.text_option);
			holder.btnView = (ImageView) convertView.findViewById(R.id.btn_next);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on every call because a reused row may have shown another position before.
		// onClick reads only this field to choose the next view.
		holder.position = position;
		holder.leftText.setText(mLeftTitle.get(position));
		// The values list is read at the same position as the titles, so it must hold at least as
		// many entries as the titles list.
		holder.rgihtText.setText(mValues.get(position));

		// The whole row is the click target. onClick finds the holder through the tag set when the
		// row was inflated.
		convertView.setOnClickListener(this);
		LogUtil.OUT();
		return convertView;
	}

	/**
	 * Only the titles list decides how many rows there are.
	 */
	public int getCount() {
		return mLeftTitle.size();
	}

	public Object getItem(int position) {
		return mLeftTitle.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	//===========================================================================
	// <<interface OnClickListener>>
	//===========================================================================
	@Override
	public void onClick(View v) {
		LogUtil.IN();
		ViewHolder holder = (ViewHolder) v.getTag();
		AlarmViews nextView;
		// For example, a tap on the fourth row (position 3) opens ALARM_SNOOZE. A seventh or later
		// title has no case and throws IllegalArgumentException.
		switch (holder.position) {
			case ALARM_TIME:
				nextView = AlarmViews.ALARM_TIMES;
				break;
			case ALARM_SOURCE:
				nextView = AlarmViews.ALARM_SOURCE;
				break;
			case ALARM_REPEAT:
				nextView = AlarmViews.ALARM_REPEAT;
				break;
			case ALARM_SNOOZE:
				nextView = AlarmViews.ALARM_SNOOZE;
				break;
			case ALARM_NOTES:
				nextView = AlarmViews.ALARM_NOTES;
				break;
			case ALARM_VOLUME:
				nextView = AlarmViews.ALARM_VOLUME;
				break;
			default:
				throw new IllegalArgumentException();
		}

		// The same AlarmBean object is handed on for every row, so the sub-view works on the alarm
		// this adapter was built with.
		mAlarmSetting.showNextView(nextView, mAlarm);
		LogUtil.OUT();
	}

	/**
	 * ViewHolder.
	 */
	static class ViewHolder {
		TextViewEx leftText;
		TextResizeView rgihtText;
		ImageView btnView;
		int position;
	}
}
