/*
 * Lists alarms in edit mode, where tapping a row's icon marks that alarm for deletion, a confirm
 * button deletes it and tapping the row opens its settings. At most one alarm is marked at a time:
 * marking one clears the flag on all others, and the marked row shows the confirm button and a
 * rotated copy of the delete icon. Deleting removes the alarm from storage and from the list, then
 * slides the row off to the right; mDeleteItemCnt counts running slides and blocks icon and row
 * taps while above zero. When the last slide ends, onAnimationEnd redraws the list and returns to
 * the top view if no alarms remain.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.SoundEffect;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.List;

/**
 * AlarmEditAdapter.java 編集モードでの
 * アラーム一覧を表示するためのadapter
 */
public class AlarmEditAdapter extends BaseAdapter implements Animation.AnimationListener {

  private Context mContext;
  private List<AlarmBean> mAlarmList;
  private Alarm.AlarmViewBase mViewBase;
  /**
   * Number of slide-out animations still running; incremented on delete and decremented in
   * onAnimationEnd.
   */
  private Integer mDeleteItemCnt = 0;
  /**
   * Built once in the constructor as the delete icon turned 90 degrees, and shown on the marked
   * row.
   */
  private Bitmap mBitmap;
  private SourceName mSourceName;
  private SoundEffect mSoundEffect;


  /**
   * コンストラクタ
   * @param context
   * @param alarmList
   * @param viewBase
   * @param sourceName
   */
  public AlarmEditAdapter(final Context context, final List<AlarmBean> alarmList,
      final Alarm.AlarmViewBase viewBase, final SourceName sourceName) {

    this.mContext = context;
    this.mAlarmList = alarmList;
    this.mViewBase = viewBase;
    this.mBitmap = this.createBitmap(context, R.drawable.btn_delete);
    this.mSourceName = sourceName;
    this.mSoundEffect = new SoundEffect(context);
  }

  /**
   * アラーム一覧を更新する
   */
  public void updateAlarm() {
    this.mAlarmList = AlarmBean.Query.getAlarm(this.mContext);
    this.notifyDataSetChanged();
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
    return position;
  }

  /**
   * 編集モードのアラーム一覧のviewを作成する
   */
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {

    LogUtil.IN();
    View view = convertView;
    ViewHolder holder;
    if (view == null) {
      holder = new ViewHolder();
      view = View.inflate(this.mContext, R.layout.alarm_edit_list_item, null);
      holder.item = view.findViewById(R.id.alarm_item);
      holder.alarmImage = (ImageViewEx) view.findViewById(R.id.alarm_image);
      holder.alarmTime = (TextViewEx) view.findViewById(R.id.alarm_time);
      holder.repeatDay = (TextResizeView) view.findViewById(R.id.alarm_repeat_day);
      holder.alarmSource = (TextResizeView) view.findViewById(R.id.alarm_source);
      holder.deleteButton = (ButtonEx) view.findViewById(R.id.delete_btn);
      holder.alarmImage.setClickable(true);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    // Visibility and animation are reset on every bind because a recycled row may be one left off
    // screen by a finished slide with fill-after set.
    holder.parent = view;
    holder.parent.setVisibility(View.VISIBLE);
    holder.parent.clearAnimation();

    // A position outside the current list yields an invisible row instead of reading past the end.
    if (mAlarmList.size() > position && position >= 0) {
      final AlarmBean alarm = mAlarmList.get(position);
      holder.alarmTime.setText(alarm.getTimeStr(mContext));
      FontUtil.setTypefaceBd(holder.alarmTime);
      holder.alarmSource.setText(alarm.getSourceType(mContext, mSourceName));
      holder.repeatDay.setText(alarm.getRepeat(mContext));
      holder.deleteButton.setText(R.string.T02_delete_confirm);
      // Unmarked rows show the normal icon and hide the confirm button; the marked row shows the
      // rotated icon and the button.
      if(!alarm.isDelete()){
          holder.alarmImage.setImageResourceSkin(R.drawable.btn_delete);
          holder.deleteButton.setVisibility(View.INVISIBLE);
      }
      else{
          holder.deleteButton.setVisibility(View.VISIBLE);
          holder.alarmImage.setImageBitmap(mBitmap);
      }
       
      // 表示色変更：ON/OFF
      if (alarm.isEnable()) {
        holder.alarmTime.setTextColorSkin(R.color.light_blue);
      } else {
        holder.alarmTime.setTextColorSkin(R.color.light_grey);
      }
      
      LogUtil.d(LogUtil.formatViewVisible("deleteButton", holder.deleteButton.getVisibility()));
      
      final ViewHolder itemHolder = holder;
      // 削除ボタンを押すイベント
      holder.alarmImage.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          synchronized (mDeleteItemCnt) {
            // Icon taps are ignored while any delete animation is still running.
            if (mDeleteItemCnt > 0) {
              return;
            }

            // Marking one alarm clears the flag on every other alarm first, so at most one is
            // marked; tapping the marked one again unmarks it.
            if(!alarm.isDelete()){
                for(AlarmBean bean : mAlarmList){
                    bean.setDelete(false);
                }
                alarm.setDelete(true);
            }
            else{
                alarm.setDelete(false);
            }
            // The listener is cleared here and notifyDataSetChanged rebinds the row, which
            // attaches a new one.
            itemHolder.alarmImage.setOnClickListener(null);
            notifyDataSetChanged();
          }
        }
      });

      // 削除
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mSoundEffect.setSoundEffect();
          synchronized (mDeleteItemCnt) {
            // Counted before the animation starts, so other taps are blocked for its whole
            // duration.
            mDeleteItemCnt++;
            // The alarm leaves the list now, but the adapter is not told until onAnimationEnd, so
            // the sliding row keeps its old view until then.
            deleteCurrentAlarm(alarm);
            startAnimation(itemHolder.parent);
          }

          // The sliding row's listeners are removed so it cannot be tapped again during the
          // animation.
          itemHolder.alarmImage.setOnClickListener(null);
          itemHolder.deleteButton.setOnClickListener(null);
          itemHolder.item.setOnClickListener(null);
        }
      });

      // アラームを変更する。
      holder.item.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          synchronized (mDeleteItemCnt) {
            if (mDeleteItemCnt > 0) {
              return;
            } else if(alarm.isDelete()){
              return;
            }
            else {
              setCurrentAlarm(position);
            }
          }
        }
      });
      LogUtil.OUT();
    } else {
      view.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  static class ViewHolder {
    View parent;
    View item;
    ImageViewEx alarmImage;
    ButtonEx deleteButton;
    public TextViewEx alarmTime;
    public TextResizeView repeatDay;
    public TextResizeView alarmSource;
  }

  /**
   * 削除マークのアイコンを回転させる
   * @param context
   * @param drawableId
   * @return 回転した画像
   */
  private Bitmap createBitmap(Context context, int drawableId) {

    // 画像を読み込み
    Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);

    // 90度回転させる
    Matrix m = new Matrix();
    m.postRotate(90);

    // Filtering is on for a smooth result; a 90-degree turn swaps the width and height of the
    // source image.
    return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
        srcBitmap.getHeight(), m, true);
  }
  
  /**
   * 対象のアラーム情報に変更する。
   * 
   * @param index
   */
  private void setCurrentAlarm(final int index) {

    LogUtil.IN();

    // Opens the settings view for the alarm at this position in the current list.
    mViewBase.showNextView(Alarm.AlarmViews.ALARM_SETTING, mAlarmList.get(index));
  }

  /**
   * 対象のアラームを削除する
   * 
   * @param alarm
   */
  private void deleteCurrentAlarm(AlarmBean alarm) {

    LogUtil.IN();

    // アラームを削除する
    AlarmBean.Query.delete(this.mContext, alarm);
    // List.remove(Object) drops the first element equal to this bean.
    this.mAlarmList.remove(alarm);

    LogUtil.OUT();
  }

  protected void startAnimation(View view) {

    Rect rect = new Rect();
    view.getGlobalVisibleRect(rect);
    // The x offsets are in pixels from the view's own position; for example with rect.left 0 and a
    // 720-pixel-wide view base, the row slides from 0 to 720 to the right, and fill-after keeps it
    // there.
    TranslateAnimation anim =
        new TranslateAnimation(rect.left, rect.left + mViewBase.getWidth(), 0, 0);
    anim.setDuration(450);
    anim.setAnimationListener(this);
    anim.setFillAfter(true);
    view.startAnimation(anim);
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {

    synchronized (mDeleteItemCnt) {
      mDeleteItemCnt--;
      // Only the last slide to finish redraws, and resetting to 0 keeps the count from staying
      // below zero.
      if (mDeleteItemCnt <= 0) {
        notifyDataSetChanged();
        mViewBase.requestLayout();

        // アラームが一件もない場合は、アラームのトップ画面に戻す
        if (mAlarmList.size() == 0) {
          // With no alarms left there is nothing to edit, so the top alarm view is shown instead.
          mViewBase.showAsPreviousView(Alarm.AlarmViews.ALARM_TOP);
        }

        mDeleteItemCnt = 0;
      }
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
