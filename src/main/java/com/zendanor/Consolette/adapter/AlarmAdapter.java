/*
 * Feeds a list of alarms, one row each showing the time, repeat days, source and an on/off switch.
 * Rows are recycled through a ViewHolder kept as the view's tag, and every field is rebound on
 * each getView call. updateAlarm reloads the whole list from AlarmBean.Query and redraws it, while
 * flipping a row's switch changes that alarm's enable flag and saves it immediately.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.SwitchButton;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.List;

/** アラームリストアダプター */
public class AlarmAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Starts as the list given to the constructor and is replaced by a fresh query in updateAlarm.
   */
  private List<AlarmBean> mAlarmList;
  private SourceName mSourceName;

  /**
   * コンストラクタ.
   * @param context コンテキスト
   * @param alarmList アラームリスト
   * @param sourceName ソース名
   */
  public AlarmAdapter(final Context context, final List<AlarmBean> alarmList,final SourceName sourceName) {
    this.mContext = context;
    this.mAlarmList = alarmList;
    this.mSourceName = sourceName;
  }

  /** アラームリストを更新し、View更新を行う。 */
  public void updateAlarm() {
    this.mAlarmList = AlarmBean.Query.getAlarm(mContext);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.mAlarmList.size();
  }

  @Override
  public Object getItem(final int position) {
    return this.mAlarmList.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // The id is just the position, so ids shift whenever the list is reloaded.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    LogUtil.IN();
    ViewHolder holder;
    View view = convertView;
    // Inflating and looking up child views happen only for new rows; a recycled row reuses the
    // holder from its tag.
    if (view == null) {
      holder = new ViewHolder();
      view = View.inflate(this.mContext, R.layout.alarm_list_item, null);
      holder.alarmTime = (TextViewEx) view.findViewById(R.id.alarm_time);
      holder.repeatDay = (TextResizeView) view.findViewById(R.id.alarm_repeat_day);
      holder.alarmSource = (TextResizeView) view.findViewById(R.id.alarm_source);
      holder.switchButton = (SwitchButton) view.findViewById(R.id.alarm_state);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    final AlarmBean alarmBean = this.mAlarmList.get(position);
    holder.alarmTime.setText(alarmBean.getTimeStr(mContext));
    FontUtil.setTypefaceBd(holder.alarmTime);
    // Switch state and colour are set on every call because a recycled row may still show another
    // alarm's state.
    if (alarmBean.isEnable()) {
      holder.switchButton.turnSwitchButtonON();
      holder.alarmTime.setTextColorSkin(R.color.light_blue);
    } else {
      holder.switchButton.turnSwitchButtonOFF();
      holder.alarmTime.setTextColorSkin(R.color.light_grey);
    }
    holder.alarmSource.setText(alarmBean.getSourceType(this.mContext,this.mSourceName));
    holder.repeatDay.setText(alarmBean.getRepeat(this.mContext));

    final ViewHolder itemHolder = holder;
    // A new listener is attached on each bind so it captures this row's position; it reads
    // mAlarmList at click time, so after updateAlarm the position refers to the reloaded list.
    holder.switchButton.setOnStatusChangedListener(new SwitchButton.OnStatusChangedListener() {

      @Override
      public void onStatusChanged(final SwitchButton button) {
        LogUtil.IN();
        LogUtil.d(LogUtil.formatBoolean("button.isSwitchButtonON()", button.isSwitchButtonON()));
        if (button.isSwitchButtonON()) {
          mAlarmList.get(position).setEnable(true);
          itemHolder.alarmTime.setTextColorSkin(R.color.light_blue);
        } else {
          mAlarmList.get(position).setEnable(false);
          itemHolder.alarmTime.setTextColorSkin(R.color.light_grey);
        }
        final AlarmBean alarm = mAlarmList.get(position);
        // The whole bean is written back, not just the enable flag.
        AlarmBean.Query.update(AlarmAdapter.this.mContext, alarm);
        LogUtil.OUT();
      }
    });
    LogUtil.OUT();
    return view;
  }

  static class ViewHolder {
    public TextViewEx alarmTime;
    public TextResizeView repeatDay;
    public TextResizeView alarmSource;
    public SwitchButton switchButton;
  }
}
