/*
 * Shows the ringing-alarm screen over the lock screen and lets the user stop or snooze the alarm
 * passed in the launching intent. onCreate wakes the screen, sets the window flags, disables the
 * keyguard and reads the AlarmBean plus whether the app was already running; onDestroy clears
 * those flags and re-enables the keyguard. doStart runs from both onBindCompleted and doOnResume
 * but does nothing until isBootCompleted() is true; it then registers the stop receiver, builds
 * the views and asks the service for the friendly name, which the network callback later writes
 * into the title. Stop and snooze both finish the screen, save the new alarm state through
 * AlarmBean.Query and start DSDAlarmController with the alarm.
 */
package com.zendanor.Consolette;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.DSDAlarmController;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

public class WakeupTimeActivity extends ActivityEx implements View.OnClickListener {

  private AlarmBean mCurrent;
  private String mFriendlyName;
  private TextViewEx mAlarmTime;
  private TextViewEx mAlarmTimeB;
  private ButtonEx mSnoozeBtn;
  private ButtonEx mStopBtn;
  /**
   * Set in createViewComponent; it decides which of the two time views is visible in
   * updateTimeString.
   */
  private Boolean mIs12Hour;
  /**
   * Default labels only; createViewComponent replaces them from resources before updateTimeString
   * first uses them.
   */
  private String[] AMPM = { "AM", "PM" };
  private KeyguardManager.KeyguardLock mKeyguardLock;
  /**
   * Collects the WaitCommand results reported by mNetCallback; this set is only ever added to, so
   * once Error is in it, every later friendly-name reply is ignored for the life of the activity.
   */
  private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
  /**
   * The commands that must all be in mCompleate before the title is updated; here that is just
   * GetFriendlyName.
   */
  private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetFriendlyName);
  /**
   * True when the intent says the app was not running, in which case doFinish starts Boot before
   * finishing.
   */
  private boolean mNeedAppBoot = false;

  public static final String EXTRA_ALARM = "EXTRA_ALARM";
  /**
   * Used both as an extras key name and as the broadcast action that mStopReceiver listens for.
   */
  public static final String EXTRA_ALARM_STOP = "EXTRA_ALARM_STOP";
  public static final String EXTRA_APP_RUNNIGN = "EXTRA_APP_RUNNIGN";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.alarm_wake_up_time);

    // スクリーンタイムアウトを一時的に禁止
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the lock is held only
    // until the end of onCreate, and ON_AFTER_RELEASE keeps the screen lit briefly after release
    // while the window flags below keep it on.
    PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
        | PowerManager.ACQUIRE_CAUSES_WAKEUP
        | PowerManager.ON_AFTER_RELEASE, WakeupTimeActivity.class.getSimpleName());
    wakelock.acquire();

    // 画面ON＆ロック強制解除
    final Window window = getWindow();
    // SHOW_WHEN_LOCKED lets this screen appear above the lock screen, and DISMISS_KEYGUARD
    // dismisses the keyguard when it is not secure.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.mCurrent = (AlarmBean) extras.getSerializable(EXTRA_ALARM);
      // The default of true means a missing flag counts as the app running, so Boot is not
      // started.
      mNeedAppBoot = !extras.getBoolean(EXTRA_APP_RUNNIGN, true);
    } else {
      // Without extras there is no alarm to show, so the screen finishes; mNeedAppBoot is still
      // false at this point, so Boot is not started.
      doFinish();
    }

    KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    mKeyguardLock = km.newKeyguardLock(WakeupTimeActivity.class.getSimpleName());
    // Paired with reenableKeyguard in onDestroy.
    mKeyguardLock.disableKeyguard();

    wakelock.release();
  }

  @Override
  public void onBindCompleted() {
    super.onBindCompleted();
    this.doStart();
  }

  @Override
  protected void doOnResume() {
    this.doStart();
  }

  /**
   * Runs after both binding and resume, and each registerReceiver here is matched by the
   * unregisterReceiver in doOnPause under the same isBootCompleted() check.
   */
  public void doStart() {
    if (isBootCompleted()) {

      registerReceiver(this.mStopReceiver, new IntentFilter(EXTRA_ALARM_STOP));

      // The title stays empty until onGetFriendlyName delivers the name.
      this.mFriendlyName = "";

      this.createViewComponent();

      mService.registerCallback(this.mNetCallback);
      mService.registerResitctCmdFilter(this.mNetCallback);

      // start catch network
      this.mService.getFriendlyName();
    }
  }

  @Override
  protected void doOnPause() {
    if (isBootCompleted()) {
      mService.unregisterCallback(this.mNetCallback);
      unregisterReceiver(this.mStopReceiver);
    }
  }

  @Override
  public void onDestroy() {
    // 画面ON＆ロック強制解除の解除
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    mKeyguardLock.reenableKeyguard();
    super.onDestroy();
  }

  // キーイベントは消費しない
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Needs mCurrent to be set, since it reads the snooze time, alarm time and note from it.
   */
  protected void createViewComponent() {

    LogUtil.IN();

    TextViewEx title = (TextViewEx) findViewById(R.id.wakeup_titlebar_title);

    title.setText(this.mFriendlyName);
    FontUtil.setTypefaceTtf(title);

    this.mSnoozeBtn = (ButtonEx) findViewById(R.id.alarm_snooze);

    // INVISIBLE rather than GONE keeps the button's space, so the stop button does not move when
    // snooze is off.
    if (this.mCurrent.getSnoozeTime() > 0) {
      this.mSnoozeBtn.setVisibility(View.VISIBLE);
    } else {
      this.mSnoozeBtn.setVisibility(View.INVISIBLE);
    }
    this.mSnoozeBtn.setOnClickListener(this);
    FontUtil.setTypefaceTtf(this.mSnoozeBtn);

    mStopBtn = (ButtonEx) findViewById(R.id.alarm_stop);
    mStopBtn.setOnClickListener(this);
    FontUtil.setTypefaceTtf(mStopBtn);

    this.mAlarmTime = (TextViewEx) findViewById(R.id.alarm_time);
    FontUtil.setTypefaceBd(this.mAlarmTime);
    this.mAlarmTimeB = (TextViewEx) findViewById(R.id.alarm_time_big);
    FontUtil.setTypefaceBd(this.mAlarmTimeB);

    // This must run before updateTimeString, which passes AMPM to AlarmBean.getTimeStr.
    AMPM = this.getApplicationContext().getResources().getStringArray(R.array.S14_picker_12h);
    mIs12Hour = AlarmBean.isEnabled12HourFormat();
    updateTimeString();

    TextViewEx note = (TextViewEx) findViewById(R.id.notes_time);
    note.setText(this.mCurrent.getNote());
    FontUtil.setTypefaceRoman(note);

    LogUtil.OUT();
  }

  /**
   * アラームセットした時間を文字列に変換しｓセットするメソッドです。
   */
  private void updateTimeString() {

    // アラーム時刻を文字列にする(スヌーズ設定されている場合はスヌーズ時刻）
    String timestr = this.mCurrent.getTimeStr(this);
    // The snooze value is minutes since midnight; for example 455 gives 455 / 60 = 7 hours and 455
    // % 60 = 35 minutes, so 7:35 is shown instead of the original alarm time.
    if (mCurrent.getLastSnoozeMin() > 0) {
      int hourOfDay = mCurrent.getLastSnoozeMin() / 60;
      int min = mCurrent.getLastSnoozeMin() % 60;
      timestr = AlarmBean.getTimeStr(hourOfDay, min, this.AMPM);
    }

    // Both views get the same text; 12-hour mode shows the normal view and 24-hour mode shows the
    // big one.
    if (mIs12Hour) {
      this.mAlarmTime.setText(timestr);
      this.mAlarmTime.setVisibility(View.VISIBLE);
      this.mAlarmTimeB.setText(timestr);
      this.mAlarmTimeB.setVisibility(View.INVISIBLE);
    } else {
      this.mAlarmTime.setText(timestr);
      this.mAlarmTime.setVisibility(View.INVISIBLE);
      this.mAlarmTimeB.setText(timestr);
      this.mAlarmTimeB.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
    case R.id.alarm_stop:
      this.doAlarmStop();
      break;

    case R.id.alarm_snooze:
      // The snooze button is hidden when the snooze time is 0, and this check still treats such a
      // click as stop.
      if (this.mCurrent.getSnoozeTime() > 0) {
        this.doAlarmSnooze();
      } else {
        this.doAlarmStop();
      }
      break;
    default:
      break;
    }
  }

  private void doAlarmStop() {

    // finish() only schedules the screen to close, so the saving and notifying below still run.
    doFinish();

    // アラームを停止し、アラーム状態を通常状態にします
    mCurrent.setLastSnoozeMin(0);
    mCurrent.setAlarmStatus(0);

    // A one-shot alarm, with repeat 0, is switched off after it is stopped; repeating alarms stay
    // enabled.
    if (mCurrent.getRepeat() == 0) {
      mCurrent.setEnable(false);
    }
    AlarmBean.Query.update(this, this.mCurrent);

    doAlarmNotify();
  }

  private void doAlarmSnooze() {
    doFinish();

    Calendar calendar = Calendar.getInstance();
    // Minutes since midnight; for example 7:30 with a 5-minute snooze gives 450 + 5 = 455, which
    // updateTimeString later shows as 7:35.
    int currentMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    // アラーム状態をスヌーズにし、アラーム音提示を停止します
    mCurrent.setLastSnoozeMin(currentMin + mCurrent.getSnoozeTime());
    // Status 2 is the value saved for the snoozed state.
    mCurrent.setAlarmStatus(2);
    AlarmBean.Query.update(this, this.mCurrent);

    doAlarmNotify();
  }

  private void doFinish() {

    if (mNeedAppBoot) {
      Intent i = new Intent(this, Boot.class);
      startActivity(i);
    }
    finish();
  }

  private void doAlarmNotify() {

    // アラーム音提示を停止するためDSDAlarmControllerを起動します
    Intent intent = new Intent(this, DSDAlarmController.class);
    // The cast selects the Serializable overload of putExtra, matching the getSerializable read in
    // onCreate.
    intent.putExtra(WakeupTimeActivity.EXTRA_ALARM, (Serializable) mCurrent);
    startService(intent);
  }

  private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LogUtil.d("do onReceive(" + context + ", " + intent + ")");

      String action = intent.getAction();

      // The filter registered in doStart already limits the action, and this check repeats it
      // ignoring case.
      if (EXTRA_ALARM_STOP.equalsIgnoreCase(action)) {
        // 対象のアラームが再生中でなければ、無視する
        if (mCurrent != null && mCurrent.isPlay()) {
          WakeupTimeActivity.this.doAlarmStop();
          
          // doAlarmStop has already started DSDAlarmController with the alarm; this second start
          // sends no alarm extra.
          WakeupTimeActivity.this.startService(new Intent(getApplicationContext(),DSDAlarmController.class));
        }
      }
    }
  };

  private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

    @Override
    public void onError() throws RemoteException {
      super.onError();
      // Recording Error here makes every later friendly-name reply be dropped, because
      // onGetFriendlyName checks for it first.
      WakeupTimeActivity.this.mCompleate.add(WaitCommand.Error);
      WakeupTimeActivity.this.mHandler.post(new Runnable() {

        @Override
        public void run() {
        }
      });
    }

    @Override
    public void onGetFriendlyName(final String value) throws RemoteException {
      super.onGetFriendlyName(value);

      // The field and title updates run inside a Runnable posted to mHandler rather than in the
      // callback itself.
      WakeupTimeActivity.this.mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (!WakeupTimeActivity.this.mCompleate.contains(WaitCommand.Error)) {
            WakeupTimeActivity.this.mFriendlyName = value;

            WakeupTimeActivity.this.mCompleate.add(WaitCommand.GetFriendlyName);

            // With mSuccess holding only GetFriendlyName, this is true as soon as the name is
            // added above.
            if (WakeupTimeActivity.this.mCompleate.containsAll(WakeupTimeActivity.this.mSuccess)) {
              TextViewEx title = (TextViewEx) findViewById(R.id.wakeup_titlebar_title);
              title.setText(WakeupTimeActivity.this.mFriendlyName);
              FontUtil.setTypefaceTtf(title);
            }
          }
        }
      });
    }
  };
}
