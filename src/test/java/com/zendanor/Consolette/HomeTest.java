package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Consolette.adapter.DeviceAdapter;
import com.zendanor.Consolette.home.ControlView;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.Consolette.widget.VolumeWheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import device.DeviceStandIn;

/**
 * Start-up and Home: the app opens from its launcher entry with the host helper, device
 * stand-ins on loopback addresses, and the real screens are driven by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Real-time limit, in ms, for each runUntil wait.
	 */
	private static final long WAIT_MS = 30000;

	private final Application mApp = RuntimeEnvironment.getApplication();
	private int mUnits;
	private Host mHost;

	@After
	public void tearDown() {
		try {
			// Null when the test never got as far as boot(), or when a new Host failed to build
			// after a restart.
			if (mHost != null) {
				mHost.close();
			}
		} finally {
			Host.stopUnits();
		}
	}

	/** Job 1: language applied, unit found, its information read, Home shows it. */
	@Test
	public void startWithOneUnitShowsHome() {
		DeviceStandIn unit = unit("Living Room");
		// The unit starts in German; the checks below expect the app to stay in English and to
		// send ENG to the unit.
		unit.set("language", "GER");
		unit.set("input", "USB");
		Home home = bootToHome();

		assertEquals("en", AppSettings.getLanguage(mApp));
		assertEquals("en", Locale.getDefault().getLanguage());
		assertEquals("ENG", unit.get("language"));
		assertEquals(unit.address(), AppSettings.getLastIP(mApp));
		assertEquals("Living Room", text(home, R.id.titlebar_title));
		assertEquals("USB", text(home, R.id.home_contents_text));
		// Home lists the five source tiles in this order, and its contents text shows the unit's
		// USB input.
		assertEquals("[Internet Radio, Dock, USB, AUX, Media Library]", tiles(home).toString());
	}

	/** Job 2: two units open the chooser; the one picked is shown on Home. */
	@Test
	public void startWithTwoUnitsChoosesOne() {
		unit("Living Room");
		unit("Kitchen");
		boot();
		assertTrue(mHost.runUntil(() -> list() != null && list().getChildCount() == 2, WAIT_MS));
		ListView list = list();
		int kitchen = 0;
		// Discovery order is not fixed, so the adapter items are scanned for Kitchen; its position
		// then serves as both position and id.
		while (!"Kitchen".equals(((DeviceAdapter.DispDevice) list.getItemAtPosition(kitchen)).getDevice().getFriendlyName())) {
			kitchen++;
		}
		list.performItemClick(list.getChildAt(kitchen), kitchen, kitchen);

		assertEquals("Kitchen", text(home(), R.id.titlebar_title));
	}

	/** Job 3: no unit leads to first setup, whose "Demo" opens Home in demo mode. */
	@Test
	public void startWithNoUnitOffersDemo() {
		boot();
		// With no unit listed, start-up lands on first setup; Demo opens Home with the demo name
		// and five tiles.
		firstSetupRow(R.string.S05_demo).performClick();

		Home home = home();
		assertTrue(mHost.service().isDemoMode());
		assertEquals(mApp.getString(R.string.demo_friendly_name), text(home, R.id.titlebar_title));
		assertEquals(5, tiles(home).size());
	}

	/** Job 3: "Devices" on first setup searches again and finds a unit started since. */
	@Test
	public void firstSetupDevicesSearchesAgain() {
		boot();
		// The row is found before the unit starts, so only the search that Devices runs can find
		// the unit.
		View devices = firstSetupRow(R.string.S05_devices);
		unit("Living Room");
		devices.performClick();

		// SpecialBoot in front shows that a new search began; home() then waits for it to reach
		// Home.
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof SpecialBoot, WAIT_MS));
		assertEquals("Living Room", text(home(), R.id.titlebar_title));
	}

	/** Job 4: a tile opens its source's screen; AUX switches the unit's input. */
	@Test
	public void tilesOpenSourcesAndAuxSwitchesInput() {
		DeviceStandIn unit = unit("Living Room");
		unit.set("input", "USB");
		Home home = bootToHome();

		// Each tile is tapped through the grid's touch handling; the returned intent names the
		// screen without opening it.
		assertEquals(Iradio.class.getName(), tapTile(home, "Internet Radio").getComponent().getClassName());
		assertEquals(Dock.class.getName(), tapTile(home, "Dock").getComponent().getClassName());
		assertEquals(Usb.class.getName(), tapTile(home, "USB").getComponent().getClassName());
		assertEquals(MediaLibrary.class.getName(), tapTile(home, "Media Library").getComponent().getClassName());
		// AUX opens no screen; instead the unit's input and Home's contents text both change to
		// AUX.
		assertNull(tapTile(home, "AUX"));
		assertTrue(mHost.runUntil(() -> "AUX".equals(unit.get("input")), WAIT_MS));
		assertTrue(mHost.runUntil(() -> "AUX".equals(text(home, R.id.home_contents_text)), WAIT_MS));
	}

	/** Job 5: the wheel sets the master volume, mute toggles the unit's mute. */
	@Test
	public void wheelSetsVolumeAndMuteToggles() {
		DeviceStandIn unit = unit("Living Room");
		Home home = bootToHome();

		VolumeWheelView wheel = (VolumeWheelView) home.findViewById(R.id.volumecontrol_wheel);
		long t = SystemClock.uptimeMillis();
		// A drag along the wheel from x=10 to x=230 in two moves, which should leave the unit at
		// volume 22.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 230, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 230, 10, 0));
		assertTrue(mHost.runUntil(() -> "22".equals(unit.get("volume")), WAIT_MS));

		// The mute button is the first child of the volume_mute group.
		muteButton(home).performClick();
		assertTrue(mHost.runUntil(() -> "On".equals(unit.get("mute")), WAIT_MS));
	}

	/** Job 5: in demo mode mute only shows the "not in demo" alert. */
	@Test
	public void demoMuteShowsNotInDemoAlert() {
		boot();
		firstSetupRow(R.string.S05_demo).performClick();
		Home home = home();

		// In demo mode mute shows P04 and sends nothing to a unit.
		muteButton(home).performClick();
		mHost.run();
		assertEquals(mApp.getString(R.string.P04_message), shadowOf(alert()).getMessage().toString());
	}

	/** Job 6: a tile removed and another added in edit mode stay so after a restart. */
	@Test
	public void editedTilesSurviveRestart() {
		unit("Living Room");
		Home home = bootToHome();
		ControlView grid = (ControlView) home.findViewById(R.id.home_control);
		View dock = tile(home, "Dock");
		long t = SystemClock.uptimeMillis();
		// The finger is held on Dock without lifting until runUntil has let the grid reach edit
		// mode; only then does the up follow.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centreX(dock), centreY(dock), 0));
		assertTrue(mHost.runUntil(() -> home.getControlState() == Home.ControlState.Edit, WAIT_MS));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, centreX(dock), centreY(dock), 0));
		laidOut(grid);

		// Dock's mark removes it; USB's mark is pressed twice, and USB is expected to stay in the
		// list.
		tapMark(home, "Dock");
		tapMark(home, "USB");
		tapMark(home, "USB");
		t = SystemClock.uptimeMillis();
		// A touch at the grid's last pixel leaves edit mode, as asserted next.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.getWidth() - 1, grid.getHeight() - 1, 0));
		laidOut(grid);
		assertEquals(Home.ControlState.Normal, home.getControlState());
		assertEquals("[Internet Radio, USB, AUX, Media Library]", tiles(home).toString());

		mHost.close();
		// Cleared so that, if the next boot fails before a new Host exists, tearDown does not
		// close this one a second time.
		mHost = null;
		// A new Host restarts the app, and the edited tiles must come back unchanged.
		assertEquals("[Internet Radio, USB, AUX, Media Library]", tiles(bootToHome()).toString());
	}

	/** Job 7: now playing opens the current source's player; a sleep timer shows its minutes. */
	@Test
	public void nowPlayingOpensPlayerAndSleepTimerShows() {
		DeviceStandIn unit = unit("Living Room");
		unit.set("input", "IRADIO1");
		unit.set("playStatus", "Play");
		unit.set("sleep", "30");
		Home home = bootToHome();

		View nowPlaying = home.findViewById(R.id.nowplaying).findViewById(R.id.control_icon);
		// The now-playing icon appears only once the unit's status has been read, so it is waited
		// for before the click.
		assertTrue(mHost.runUntil(() -> nowPlaying.getVisibility() == View.VISIBLE, WAIT_MS));
		nowPlaying.performClick();
		Intent player = started(home);
		assertEquals(Iradio.class.getName(), player.getComponent().getClassName());
		// The extra tells the player which preset input is playing: IRADIO1, as set on the unit.
		assertEquals(InputSource.Type.IRADIO1, player.getSerializableExtra("EXTRA_IRADIO"));

		assertTrue(mHost.runUntil(() -> home.findViewById(R.id.timer_time).getVisibility() == View.VISIBLE, WAIT_MS));
		// The unit's 30-minute sleep timer shows as 0:30, with the sleep-timer label.
		assertEquals("0:30", text(home, R.id.timer_time));
		assertEquals(mApp.getString(R.string.I15_sleep_timer), text(home, R.id.timer_kind));
	}

	/** Job 8: a unit that stops answering brings the connection error; OK searches again. */
	@Test
	public void lostUnitShowsErrorAndSearchesAgain() {
		DeviceStandIn unit = unit("Living Room");
		bootToHome();
		unit.setAnswering(false);
		assertTrue(mHost.runUntil(() -> alert() != null, WAIT_MS));
		AlertDialog alert = alert();
		assertEquals(mApp.getString(R.string.P02_message), shadowOf(alert).getMessage().toString());

		// The unit answers again before OK is pressed, so the new search finds it and Home comes
		// back.
		unit.setAnswering(true);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof SpecialBoot, WAIT_MS));
		assertEquals("Living Room", text(home(), R.id.titlebar_title));
	}

	// ------------------------------------------------------------------------------------------

	/** Starts a device stand-in on the next loopback address and lists it for discovery. */
	private DeviceStandIn unit(String name) {
		// Host.unit rewrites the discovery list to hold every unit started so far, this one
		// included.
		return Host.unit("127.0.55." + (2 + mUnits++), name);
	}

	/** Opens the manifest's launcher activity, as a phone's launcher does. */
	private void boot() {
		mHost = new Host();
		mHost.launch();
	}

	private Home bootToHome() {
		boot();
		return home();
	}

	/** Waits for Home in front with its tiles shown. */
	private Home home() {
		// Home counts as ready only once its grid has tiles; on failure the message names the open
		// activities.
		boolean shown = mHost.runUntil(() -> mHost.top() instanceof Home && !tiles((Home) mHost.top()).isEmpty(), WAIT_MS);
		assertTrue("in front: " + mHost.activities(), shown);
		return (Home) mHost.top();
	}

	/** The unit list of the chooser, once shown. */
	private ListView list() {
		Activity top = mHost.top();
		// Null while another screen is in front, so runUntil can poll it.
		return top instanceof Setting ? (ListView) top.findViewById(R.id.device_list_view) : null;
	}

	/** The first-setup row with that text, once shown. */
	private View firstSetupRow(int textId) {
		String text = mApp.getString(textId);
		// Waits for Setting with its first-setup rows; rows are then matched on their R.id.text,
		// and a missing row fails the test.
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Setting
				&& mHost.top().findViewById(R.id.first_setup_setting_items) != null, WAIT_MS));
		ViewGroup rows = (ViewGroup) mHost.top().findViewById(R.id.first_setup_setting_items);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text.equals(text(rows.getChildAt(i), R.id.text))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The alert shown (not a progress dialog), or null. */
	private static AlertDialog alert() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is excluded by name; the first match
			// in Robolectric's list wins.
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static View muteButton(Home home) {
		return ((ViewGroup) home.findViewById(R.id.volume_mute)).getChildAt(0);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return String.valueOf(v instanceof TextResizeView ? ((TextResizeView) v).getText() : ((TextView) v).getText());
	}

	/** The names on the tiles, in grid order. */
	private static List<String> tiles(Home home) {
		ControlView grid = (ControlView) home.findViewById(R.id.home_control);
		List<String> names = new ArrayList<String>();
		// A missing grid gives an empty list, which home() treats as not ready yet.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.control_name));
		}
		return names;
	}

	private static View tile(Home home, String name) {
		ControlView grid = (ControlView) home.findViewById(R.id.home_control);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(text(grid.getChildAt(i), R.id.control_name))) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** Taps a tile; returns the screen it started, or null. */
	private Intent tapTile(Home home, String name) {
		ControlView grid = (ControlView) home.findViewById(R.id.home_control);
		View tile = tile(home, name);
		long t = SystemClock.uptimeMillis();
		// Down and up at the tile's centre, in the grid's coordinates, 50 ms apart: a tap, not the
		// long hold used for edit mode.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centreX(tile), centreY(tile), 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, centreX(tile), centreY(tile), 0));
		return started(home);
	}

	/** Taps the add/remove mark of a tile in edit mode. */
	private void tapMark(Home home, String name) {
		ControlView grid = (ControlView) home.findViewById(R.id.home_control);
		View tile = tile(home, name);
		View mark = tile.findViewById(R.id.control_plus_minus_icon);
		// The mark's centre in grid coordinates is the tile's offset in the grid plus the mark's
		// offset in the tile. Only a down is sent; laidOut then waits for the grid's new tiles.
		float x = tile.getLeft() + mark.getLeft() + mark.getWidth() / 2f;
		float y = tile.getTop() + mark.getTop() + mark.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		laidOut(grid);
	}

	/** Lets the grid lay out the tiles it was just given. */
	private void laidOut(ControlView grid) {
		// Done once no layout is pending and the grid has tiles again.
		assertTrue(mHost.runUntil(() -> !grid.isLayoutRequested() && grid.getChildCount() > 0, WAIT_MS));
	}

	/**
	 * The activity the screen has just asked to open, taken off the host's list, so that the test
	 * looks at the request without opening that screen.
	 */
	private Intent started(Activity from) {
		// Taking the intent off the application's list keeps Host.run from opening that screen.
		// The matching for-result entry is dropped from the activity too, so both lists stay
		// paired as Host.run expects.
		Intent i = shadowOf(mApp).getNextStartedActivity();
		if (i != null) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		return i;
	}

	private static float centreX(View v) {
		return v.getLeft() + v.getWidth() / 2f;
	}

	private static float centreY(View v) {
		return v.getTop() + v.getHeight() / 2f;
	}
}
