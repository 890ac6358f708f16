package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Consolette.alarm.AlarmEdit;
import com.zendanor.Consolette.alarm.AlarmRepeat;
import com.zendanor.Consolette.alarm.AlarmSetting;
import com.zendanor.Consolette.alarm.AlarmSnooze;
import com.zendanor.Consolette.alarm.AlarmSource;
import com.zendanor.Consolette.alarm.AlarmTop;
import com.zendanor.Consolette.alarm.Nap;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.WheelView;
import com.zendanor.ConsoletteLib.MainReceiver;
import com.zendanor.ConsoletteLib.provider.LocalData;

import device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sleep timer, alarms, naps and the wake-up screen, driven through the real screens
 * with the host helper and a device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private static final long WAIT_MS = 30000;

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final TimeZone mZone = TimeZone.getDefault();
	private DeviceStandIn mUnit;
	private Host mHost;

	@Before
	public void setUp() {
		mUnit = Host.unit("127.0.7.2", "Bedroom");
		mHost = new Host();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
		try {
			mHost.close();
		} finally {
			Host.stopUnits();
		}
	}

	/** Starts the app, waits for Home and taps its timer icon, which opens the Alarm screen. */
	private void openAlarm() {
		mHost.launch();
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Home
				&& mHost.top().findViewById(R.id.titlebar_next).isShown(), WAIT_MS));
		click(R.id.titlebar_next);
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Alarm, WAIT_MS));
	}

	/** Clicks the view with that id in the screen in front, then lets the host run. */
	private void click(int id) {
		mHost.top().findViewById(id).performClick();
		mHost.run();
	}

	private View view(int id) {
		return mHost.top().findViewById(id);
	}

	/** The screen in front is back, with no progress dialog up. */
	private boolean backTo(Class<?> screen) {
		return screen.isInstance(mHost.top()) && !ShadowDialog.getLatestDialog().isShowing();
	}

	private boolean shows(int id, String text) {
		View v = view(id);
		return v != null && v.isShown() && text.equals(((TextView) v).getText().toString());
	}

	/** Turns a wheel to a value and draws its picker, as the screen does after a swipe. */
	private void turn(int wheel, String value) {
		WheelView w = (WheelView) view(wheel);
		w.setCurrentValue(value);
		View picker = (View) w.getParent();
		picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The page shown in the Alarm screen's container. */
	private View page() {
		ViewGroup container = (ViewGroup) view(R.id.alarm_container);
		return container == null || container.getChildCount() == 0 ? null : container.getChildAt(0);
	}

	/** Waits for that page with a list of at least n rows, and returns the list. */
	private ListView list(Class<?> page, int id, int n) {
		assertTrue(mHost.runUntil(() -> page.isInstance(page()) && ((ListView) view(id)).getChildCount() >= n, WAIT_MS));
		return (ListView) view(id);
	}

	/** Taps row i of the list: the row's own listener, or the list's item listener. */
	private void tap(ListView list, int i) {
		View row = list.getChildAt(i);
		if (!row.performClick()) {
			list.performItemClick(row, i, i);
		}
		mHost.run();
	}

	/** Taps the row of a settings-style page whose text is that. */
	private void tapRow(int id, String text) {
		ViewGroup rows = (ViewGroup) view(id);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.text);
			if (t != null && text.equals(t.getText().toString())) {
				rows.getChildAt(i).performClick();
				mHost.run();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A tap on a view, by touch. */
	private void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		mHost.run();
	}

	private void back() {
		click(R.id.titlebar_return_text_btn);
	}

	private static String text(View row, int id) {
		View v = row.findViewById(id);
		return String.valueOf(v instanceof TextResizeView ? ((TextResizeView) v).getText() : ((TextView) v).getText());
	}

	/**
	 * Stores the alarm at the current minute (waiting out a minute's last seconds) and sends the
	 * broadcast that the alarm manager sends MainReceiver each minute; waits for the wake-up screen.
	 */
	private void fire(AlarmBean alarm) {
		while (Calendar.getInstance().get(Calendar.SECOND) > 45) {
			mHost.run();
		}
		Calendar now = Calendar.getInstance();
		alarm.setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		alarm.setEnable(true);
		AlarmBean.Query.update(mApp, alarm);
		mApp.sendBroadcast(new Intent(mApp, MainReceiver.class).setAction(MainReceiver.ALARM_ID));
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof WakeupTimeActivity, WAIT_MS));
	}

	/** Job 1: minutes chosen and Start run the unit's sleep timer; Cancel turns it off. */
	@Test
	public void sleepTimerStartsAndCancels() {
		openAlarm();
		click(R.id.tabbar_button_sleep);
		assertTrue(mHost.runUntil(() -> view(R.id.set_sleep_btn) != null && view(R.id.set_sleep_btn).isShown(), WAIT_MS));
		turn(R.id.sleep_time_id, "30");
		click(R.id.set_sleep_btn);

		assertTrue(mHost.runUntil(() -> shows(R.id.left_time, "30 " + mApp.getString(R.string.T01_minutes)), WAIT_MS));
		assertEquals("30", mUnit.get("sleep"));

		click(R.id.set_sleep_btn_cancel);
		assertTrue(mHost.runUntil(() -> "OFF".equals(mUnit.get("sleep")) && view(R.id.set_sleep_btn).isShown(), WAIT_MS));

		// Start again without turning: the picker still shows 30, and that is what is set.
		click(R.id.set_sleep_btn);
		assertTrue(mHost.runUntil(() -> "30".equals(mUnit.get("sleep")), WAIT_MS));
	}

	/**
	 * Job 2: "+" creates an alarm whose time, repeat days, snooze, source, note and volume are
	 * edited and saved; its switch and Edit's delete change the stored alarms; an eleventh alarm is
	 * refused.
	 */
	@Test
	public void alarmsAreCreatedSwitchedDeletedAndLimited() {
		// A station stored on the app, as the station player's "add preset" stores it.
		ContentValues station = new ContentValues();
		for (String column : ("mime_type fomat location description bookmark website_url station_id station_logo"
				+ " station_location").split(" ")) {
			station.put(column, "-");
		}
		station.put("name", "Radio Uno");
		station.put("station_url", "http://127.0.0.1:9/uno");
		station.putNull("preset_id");
		mApp.getContentResolver().insert(LocalData.RadioStation.CONTENT_URI, station);
		openAlarm();
		click(R.id.tabbar_button_alarm);
		assertTrue(mHost.runUntil(() -> shows(R.id.no_alarm, mApp.getString(R.string.T02_no_alarms)), WAIT_MS));

		click(R.id.titlebar_next);
		ListView setting = list(AlarmSetting.class, R.id.alarm_setting_list, 5);
		assertEquals(mApp.getString(R.string.T04_default_sound), text(setting.getChildAt(1), R.id.text_option));
		tap(setting, 0);
		turn(R.id.alarm_hour_view, "7");
		turn(R.id.alarm_min_view, "30");
		back();
		tap(list(AlarmSetting.class, R.id.alarm_setting_list, 5), 2);
		ListView repeat = list(AlarmRepeat.class, R.id.repeat_listview, 7);
		tap(repeat, 0);
		tap(repeat, 4);
		back();
		tap(list(AlarmSetting.class, R.id.alarm_setting_list, 5), 3);
		tap(list(AlarmSnooze.class, R.id.snooze_listview, 5), 2);
		tap(list(AlarmSetting.class, R.id.alarm_setting_list, 5), 1);
		tap(list(AlarmSource.class, R.id.source_list_view, 2), 1);
		assertTrue(mHost.runUntil(() -> ((ViewGroup) view(R.id.setup_items)).getChildCount() > 1, WAIT_MS));
		tapRow(R.id.setup_items, "Radio Uno");
		tap(list(AlarmSetting.class, R.id.alarm_setting_list, 6), 4);
		((EditText) view(R.id.data_edit)).setText("Take the keys");
		back();
		tap(list(AlarmSetting.class, R.id.alarm_setting_list, 6), 5);
		assertTrue(mHost.runUntil(() -> ((SeekBar) view(R.id.startvolumeseek)).getMax() > 0, WAIT_MS));
		((SeekBar) view(R.id.startvolumeseek)).setProgress(12);
		back();
		list(AlarmSetting.class, R.id.alarm_setting_list, 6);
		click(R.id.titlebar_next_text_btn);

		ListView alarms = list(AlarmTop.class, R.id.alarm_listview, 1);
		assertEquals("07:30", text(alarms.getChildAt(0), R.id.alarm_time));
		assertEquals("Radio Uno", text(alarms.getChildAt(0), R.id.alarm_source));
		AlarmBean a = AlarmBean.Query.getAlarm(mApp).get(0);
		assertEquals("7:30 17 10 15 Take the keys 12 true", a.getTimeHour() + ":" + a.getTimeMin() + " " + a.getRepeat()
				+ " " + a.getSnoozeTime() + " " + a.getSourceType() + " " + a.getNote() + " " + a.getStartVolume() + " " + a.isEnable());

		touch(alarms.getChildAt(0).findViewById(R.id.alarm_state));
		assertFalse(AlarmBean.Query.getAlarm(mApp).get(0).isEnable());

		click(R.id.edit_btn);
		ListView edit = list(AlarmEdit.class, R.id.alarm_eidt_listview, 1);
		edit.getChildAt(0).findViewById(R.id.alarm_image).performClick();
		assertTrue(mHost.runUntil(() -> edit.getChildAt(0).findViewById(R.id.delete_btn).isShown(), WAIT_MS));
		edit.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		assertTrue(mHost.runUntil(() -> shows(R.id.no_alarm, mApp.getString(R.string.T02_no_alarms)), WAIT_MS));
		assertEquals(0, AlarmBean.Query.getAlarm(mApp).size());

		for (int i = 0; i < 10; i++) {
			AlarmBean more = new AlarmBean();
			more.setTime(6, i);
			AlarmBean.Query.update(mApp, more);
		}
		click(R.id.tabbar_button_sleep);
		click(R.id.tabbar_button_alarm);
		list(AlarmTop.class, R.id.alarm_listview, 1);
		click(R.id.titlebar_next);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.P08_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertTrue(page() instanceof AlarmTop);
	}

	/**
	 * Job 3: a nap of the chosen length, source and volume counts down, also past midnight; Cancel
	 * removes it.
	 */
	@Test
	public void napCountsDownAndCancels() {
		// 23:50 here, so that the nap ends after midnight
		long sinceMidnight = System.currentTimeMillis() % (24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int) ((23 * 60 + 50) * 60000L - sinceMidnight), "Late"));
		mUnit.set("name.IRADIO1", "Morning FM");
		openAlarm();
		click(R.id.tabbar_button_nap);
		assertTrue(mHost.runUntil(() -> page() instanceof Nap
				&& "5 min".equals(text(view(R.id.nap_time), R.id.text_option)), WAIT_MS));
		click(R.id.nap_time);
		turn(R.id.nap_timepicker, "20");
		back();
		assertTrue(mHost.runUntil(() -> view(R.id.nap_source) != null && view(R.id.nap_source).isShown(), WAIT_MS));
		click(R.id.nap_source);
		tap(list(AlarmSource.class, R.id.source_list_view, 2), 1);
		assertTrue(mHost.runUntil(() -> ((ViewGroup) view(R.id.setup_items)).getChildCount() > 1, WAIT_MS));
		tapRow(R.id.setup_items, "Morning FM");
		assertTrue(mHost.runUntil(() -> view(R.id.nap_volume) != null && view(R.id.nap_volume).isShown(), WAIT_MS));
		click(R.id.nap_volume);
		assertTrue(mHost.runUntil(() -> ((SeekBar) view(R.id.startvolumeseek)).getMax() > 0, WAIT_MS));
		((SeekBar) view(R.id.startvolumeseek)).setProgress(8);
		back();
		assertTrue(mHost.runUntil(() -> view(R.id.nap_time) != null
				&& "20 min".equals(text(view(R.id.nap_time), R.id.text_option))
				&& "Morning FM".equals(text(view(R.id.nap_source), R.id.text_option)), WAIT_MS));
		click(R.id.titlebar_next_text_btn);

		assertTrue(mHost.runUntil(() -> shows(R.id.min_minutes, "20 min") || shows(R.id.min_minutes, "19 min"), WAIT_MS));
		AlarmBean nap = AlarmBean.Query.getNap(mApp);
		assertTrue(nap.getTime() < 24 * 60);
		assertEquals(1, nap.getSourceType());
		assertEquals(8, nap.getStartVolume());
		click(R.id.cancel_btn);
		assertTrue(mHost.runUntil(() -> view(R.id.nap_time) != null && view(R.id.nap_time).isShown(), WAIT_MS));
		assertEquals(null, AlarmBean.Query.getNap(mApp));
	}

	/**
	 * Job 4: an alarm due now, with the app running, switches the unit to its preset at its volume
	 * and opens the wake-up screen with the time and the note; Stop mutes the unit and switches the
	 * one-time alarm off.
	 */
	@Test
	public void dueAlarmPlaysThePresetAndStopEndsIt() {
		openAlarm();
		AlarmBean alarm = new AlarmBean();
		alarm.setSourceType(4);
		alarm.setStartVolume(15);
		alarm.setNote("Bins out");
		fire(alarm);
		assertEquals("IRADIO4", mUnit.get("input"));
		assertEquals("15", mUnit.get("volume"));
		assertTrue(mHost.runUntil(() -> shows(R.id.wakeup_titlebar_title, "Bedroom"), WAIT_MS));
		assertTrue(shows(R.id.alarm_time_big, alarm.getTimeStr(mApp)));
		assertTrue(shows(R.id.notes_time, "Bins out"));

		click(R.id.alarm_stop);
		assertTrue(mHost.runUntil(() -> backTo(Alarm.class) && "On".equals(mUnit.get("mute")), WAIT_MS));
		AlarmBean stored = AlarmBean.Query.getAlarm(mApp).get(0);
		assertFalse(stored.isEnable());
		assertTrue(stored.isStop());
	}

	/** The default sound loops while the wake-up screen shows; Snooze stops it and re-arms the alarm. */
	@Test
	public void defaultSoundRingsAndSnoozeReArmsTheAlarm() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		openAlarm();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AlarmBean alarm = new AlarmBean();
		alarm.setSnoozeTime(10);
		// Every day, so today passes the weekday check, and a repeating alarm stays on.
		alarm.setRepeat(AlarmBean.WEEK_ALL);
		fire(alarm);
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
		assertEquals("AUX", mUnit.get("input"));

		click(R.id.alarm_snooze);
		assertTrue(mHost.runUntil(() -> backTo(Alarm.class) && !players.get(0).isPlaying(), WAIT_MS));
		AlarmBean stored = AlarmBean.Query.getAlarm(mApp).get(0);
		assertTrue(stored.isSnoozeWait() && stored.isEnable());
		assertEquals(alarm.getTime() + 10, stored.getLastSnoozeMin());
	}
}
