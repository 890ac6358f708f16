package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zendanor.Consolette.widget.WheelView;

import device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sleep timer, alarms, naps and the wake-up screen (issue 7), driven through the real screens
 * with the host helper and a device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private static final long WAIT_MS = 30000;

	private final Application mApp = RuntimeEnvironment.getApplication();
	private DeviceStandIn mUnit;
	private Host mHost;

	@Before
	public void setUp() {
		mUnit = DeviceStandIn.start("127.0.7.2", "Bedroom", null);
		System.setProperty("consolette.devices", mUnit.address());
		mHost = new Host();
	}

	@After
	public void tearDown() {
		try {
			mHost.close();
		} finally {
			mUnit.stop();
			System.clearProperty("consolette.devices");
		}
	}

	/** Starts the app, waits for Home and taps its timer icon, which opens the Alarm screen. */
	private Alarm openAlarm() {
		mHost.start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Home
				&& mHost.top().findViewById(R.id.titlebar_next).isShown(), WAIT_MS));
		click(R.id.titlebar_next);
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Alarm, WAIT_MS));
		return (Alarm) mHost.top();
	}

	/** Clicks the view with that id in the screen in front, then lets the host run. */
	private void click(int id) {
		mHost.top().findViewById(id).performClick();
		mHost.run();
	}

	private View view(int id) {
		return mHost.top().findViewById(id);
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
	}
}
