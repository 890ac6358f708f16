/*
 * Drives the Dock, Usb and AirPlay screens through Host against a DeviceStandIn unit, checking
 * both what the screen shows and the values the unit holds after each action. setUp makes the unit
 * the current device and waits until its information has been read, so every test starts as after
 * Boot. tearDown closes the host before stopping the units. Each step acts on a view, then polls
 * with await until screen and unit agree, because the app's requests to the unit are answered
 * later. The touch helpers build raw MotionEvents so the views' own touch handling runs.
 */
package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;

import device.DeviceStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Dock, USB and AirPlay players against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * The unit's address; setUp passes it both to Host.unit and to the DSDDevice made current, so
	 * the app talks to this unit.
	 */
	private static final String ADDRESS = "127.0.8.2";

	private Host mHost;
	private DeviceStandIn mUnit;

	/** A unit is the current device and its information has been read, as after Boot. */
	@Before
	public void setUp() {
		mUnit = Host.unit(ADDRESS, "Kitchen");
		mHost = new Host();
		// The device's MAC address is taken from the running unit, so the two agree.
		DSDDeviceManager.Instance().setCurrentDevice(
				new DSDDevice("uuid:kitchen", "Kitchen", "", ADDRESS, mUnit.macAddress(), "", true));
		// getDeviceInfomation(false) only starts the read; the await below blocks until the
		// manager holds the result.
		mHost.bind(() -> { }).getDeviceInfomation(false);
		await(() -> DSDDeviceManager.Instance().getCurrentDevice().getDeviceInfomation() != null);
	}

	@After
	public void tearDown() {
		// The finally stops the units even when closing the host throws.
		try {
			mHost.close();
		} finally {
			Host.stopUnits();
		}
	}

	/**
	 * Fails the test if runUntil reports the condition still unmet after 10000 ms of running the
	 * host.
	 */
	private void await(BooleanSupplier done) {
		assertTrue(mHost.runUntil(done, 10000));
	}

	private static String text(Activity a, int id) {
		return ((TextResizeView) a.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image button shows. */
	private static int image(Activity a, int id) {
		return image(a.findViewById(id));
	}

	private static int image(View v) {
		// Resource ids are compared rather than drawables: the shadow remembers which resource the
		// drawable was created from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static void tap(View v) {
		// A down then an up at (1, 1) make a tap that goes through the view's touch handling
		// rather than performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** One step up on a volume wheel: a drag of 150 px to the right. */
	private static void turnUp(View wheel) {
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 10, 0));
	}

	/** The mute button's image, the view that takes the click. */
	private static View mute(Activity a) {
		// The view that takes the click is the first child inside the volume_mute group, not the
		// group itself.
		return ((ViewGroup) a.findViewById(R.id.volume_mute)).getChildAt(0);
	}

	@Test
	public void dockSwitchesToTheDockAndDrivesItsPlayback() {
		Activity dock = mHost.start(Dock.class);
		// Starting Dock switches the unit's input to IDEVICE; the second condition also waits
		// until the first track title has arrived.
		await(() -> "IDEVICE".equals(mUnit.get("input")) && "Track 1".equals(text(dock, R.id.info_text2)));
		// Changing the unit's fields afterwards shows that the screen follows later changes too,
		// into info_text1 and info_text3.
		mUnit.set("line3", "Nina Simone");
		mUnit.set("line4", "Pastel Blues");
		await(() -> "Nina Simone".equals(text(dock, R.id.info_text1)) && "Pastel Blues".equals(text(dock, R.id.info_text3)));
		assertEquals(View.INVISIBLE, dock.findViewById(R.id.shuffle).getVisibility());

		dock.findViewById(R.id.play_pause).performClick();
		// Each control is checked on both sides: the value the unit received and the image the
		// button switched to.
		await(() -> "Pause".equals(mUnit.get("playStatus")) && image(dock, R.id.play_pause) == R.drawable.btn_playpause);
		dock.findViewById(R.id.skip_forward).performClick();
		await(() -> "Track 2".equals(text(dock, R.id.info_text2)));
		dock.findViewById(R.id.skip_previous).performClick();
		await(() -> "Track 1".equals(text(dock, R.id.info_text2)));
		// Repeat steps on each press: the first gives One with its image, the second All with
		// another.
		dock.findViewById(R.id.repeat).performClick();
		await(() -> "One".equals(mUnit.get("repeat")) && image(dock, R.id.repeat) == R.drawable.btn_loop_oneactive);
		dock.findViewById(R.id.repeat).performClick();
		await(() -> "All".equals(mUnit.get("repeat")) && image(dock, R.id.repeat) == R.drawable.btn_loopactive);

		// A sleep value of 30 makes the timer visible; each tap on the cover art then hides or
		// shows the info text and the timer together.
		mUnit.set("sleep", "30");
		await(() -> dock.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
		tap(dock.findViewById(R.id.coverart_image));
		assertEquals(View.INVISIBLE, dock.findViewById(R.id.info_text).getVisibility());
		assertEquals(View.INVISIBLE, dock.findViewById(R.id.timer).getVisibility());
		tap(dock.findViewById(R.id.coverart_image));
		assertEquals(View.VISIBLE, dock.findViewById(R.id.info_text).getVisibility());
		assertEquals(View.VISIBLE, dock.findViewById(R.id.timer).getVisibility());
	}

	@Test
	public void usbSwitchesToUsbShowsTheUnitsArtAndTogglesShuffle() {
		Activity usb = mHost.start(Usb.class);
		await(() -> "USB".equals(mUnit.get("input")) && "Track 1".equals(text(usb, R.id.info_text2)));
		// the unit's picture from port 80 (16 px), not the default album
		await(() -> ((ImageView) usb.findViewById(R.id.coverart_image)).getDrawable() != null
				&& ((ImageView) usb.findViewById(R.id.coverart_image)).getDrawable().getIntrinsicWidth() == 16);
		// Unlike Dock, Usb shows the shuffle button.
		assertEquals(View.VISIBLE, usb.findViewById(R.id.shuffle).getVisibility());

		// Shuffle toggles: On with the active image, then Off with the plain one.
		usb.findViewById(R.id.shuffle).performClick();
		await(() -> "On".equals(mUnit.get("shuffle")) && image(usb, R.id.shuffle) == R.drawable.btn_shuffleactive);
		usb.findViewById(R.id.shuffle).performClick();
		await(() -> "Off".equals(mUnit.get("shuffle")) && image(usb, R.id.shuffle) == R.drawable.btn_shuffle);
	}

	@Test
	public void airPlayShowsTheSourceAndSendsVolumeAndMute() {
		// The unit is put on AIRPLAY before the screen starts.
		mUnit.set("input", "AIRPLAY");
		Activity air = mHost.start(AirPlay.class);
		await(() -> air.findViewById(R.id.coverart_image).getVisibility() == View.VISIBLE);
		// The title bar shows the unit's inputName, and the cover art keeps the default album
		// image.
		assertEquals(mUnit.get("inputName"), ((TextView) air.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals(R.drawable.icon_defaultalbum, image(air, R.id.coverart_image));

		turnUp(air.findViewById(R.id.volumecontrol_wheel));
		await(() -> "21".equals(mUnit.get("volume")));
		mute(air).performClick();
		// mute(air) is looked up again inside the condition, so the image checked is the one shown
		// after the click.
		await(() -> "On".equals(mUnit.get("mute")) && image(mute(air)) == R.drawable.btn_mute);
	}

	@Test
	public void playerVolumeMuteTitleButtonsAndSourceChange() {
		// Home is started first so that Dock's return button and the later source change have it
		// to come back to.
		Activity home = mHost.start(Home.class);
		Activity dock = mHost.start(Dock.class);
		await(() -> dock.findViewById(R.id.info_text).getVisibility() == View.VISIBLE);
		turnUp(dock.findViewById(R.id.volumecontrol_wheel));
		await(() -> "21".equals(mUnit.get("volume")));
		mute(dock).performClick();
		await(() -> "On".equals(mUnit.get("mute")));

		// titlebar_next leads to Alarm; finishing Alarm must bring Dock back in front, and
		// titlebar_return then goes back to Home.
		dock.findViewById(R.id.titlebar_next).performClick();
		await(() -> mHost.top() instanceof Alarm);
		mHost.top().finish();
		await(() -> mHost.top() == dock);
		dock.findViewById(R.id.titlebar_return).performClick();
		await(() -> mHost.top() == home);

		Activity usb = mHost.start(Usb.class);
		await(() -> usb.findViewById(R.id.info_text).getVisibility() == View.VISIBLE);
		// Switching the unit's input to AUX while Usb is in front makes the app leave Usb for
		// Home.
		mUnit.set("input", "AUX");
		// Home is back and has checked the unit again, as before a user can leave it.
		await(() -> mHost.top() == home && !ShadowDialog.getLatestDialog().isShowing());
		// Usb has set result code 257 on its way out.
		assertEquals(257, shadowOf(usb).getResultCode());
	}
}
