/*
 * Drives the internet radio screens the way a user would, under Robolectric. setUp starts a
 * DeviceStandIn unit, builds a RadioDirectoryStandIn from it and creates the Host. Each test
 * launches the app, walks from Home into the radio root, and then works presets, browsing,
 * playback, preset storage and player controls through clicks and touch events. The unit's state
 * is read and written as text keys with mUnit.get and set. Every asynchronous step is awaited with
 * mHost.runUntil, bounded by WAIT_MS. The view helpers always search the activity currently on
 * top, so a helper only works once its screen is in front.
 */
package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Consolette.home.ControlItem;
import com.zendanor.Consolette.home.ControlView;
import com.zendanor.Consolette.widget.VolumeWheelView;

import device.DeviceStandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import radio.RadioDirectoryStandIn;

/**
 * Internet radio: presets, the station directory through its stand-in (reached through
 * the unit's proxy setting), station playback, driven through the real screens with the host
 * helper, a device stand-in and the directory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IradioTest {

	/**
	 * Upper bound in milliseconds for every runUntil wait; a condition still false after this
	 * makes its assertTrue fail.
	 */
	private static final long WAIT_MS = 30000;

	/**
	 * Used to turn string ids into the texts the screens show and to reach the Wi-Fi service.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private DeviceStandIn mUnit;
	private RadioDirectoryStandIn mDirectory;
	private Host mHost;

	@Before
	public void setUp() {
		// The directory is built from this unit, so the unit has to exist first.
		mUnit = Host.unit("127.0.9.2", "Kitchen");
		mDirectory = Host.directory(mUnit);
		mHost = new Host();
	}

	@After
	public void tearDown() {
		// The finally block stops the units and the directory even when closing the host throws;
		// mDirectory is already null if the test called stopDirectory.
		try {
			mHost.close();
		} finally {
			Host.stopUnits();
			if (mDirectory != null) {
				mDirectory.stop();
			}
		}
	}

	/** Starts the app, then {@link #enterIradio()}. */
	private void openIradio() {
		mHost.launch();
		enterIradio();
	}

	/** Starts the app with Wi-Fi off and no directory, chooses Demo, then {@link #enterIradio()}. */
	private void openDemoIradio() {
		// The directory is stopped and Wi-Fi switched off before launch, so the start finds no
		// network and raises the P01 alert, whose negative button is the Demo choice.
		stopDirectory();
		((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		mHost.launch();
		click(alert(R.string.P01_message).getButton(AlertDialog.BUTTON_NEGATIVE));
		enterIradio();
	}

	/** Waits for Home and taps its Internet radio tile: the radio root opens. */
	private void enterIradio() {
		// Home must be on top with the Iradio tile laid out before the tap, because tap works out
		// its coordinates from the tile's bounds and tile returns null until the tile has a width.
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Home && tile(ControlItem.Type.Iradio) != null, WAIT_MS));
		tap(tile(ControlItem.Type.Iradio));
		// The radio root counts as open once Iradio is on top and the Station list row text is
		// visible.
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Iradio && shows(R.string.I11_station_list), WAIT_MS));
	}

	/** Home's tile of that type, once it is laid out. */
	private View tile(ControlItem.Type type) {
		ControlView grid = (ControlView) mHost.top().findViewById(R.id.home_control);
		// Only on-screen rows are children, so child i holds adapter position
		// getFirstVisiblePosition() + i. The null check covers a top activity that has no grid,
		// and a zero-width child is skipped so that the caller's runUntil tries again.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			int pos = grid.getFirstVisiblePosition() + i;
			if (((ControlItem) grid.getItemAtPosition(pos)).type == type && grid.getChildAt(i).getWidth() > 0) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger's tap in the middle of the view, given to its parent as the screen would. */
	private void tap(View v) {
		// Coordinates are the view's centre in its parent's frame: left 100 and width 200 give x =
		// 200. The events go to the parent, so the grid's own touch handling sees the tap.
		View parent = (View) v.getParent();
		float x = v.getLeft() + v.getWidth() / 2f;
		float y = v.getTop() + v.getHeight() / 2f;
		// Both events share the down time t, and the up comes 50 ms later, far short of a long
		// press; run() then processes whatever the tap posted.
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		mHost.run();
	}

	private void click(View v) {
		// performClick skips touch dispatch entirely; run() then processes what the click posted.
		v.performClick();
		mHost.run();
	}

	private View view(int id) {
		return mHost.top().findViewById(id);
	}

	/** The texts of the shown text views, in layout order. */
	private List<String> texts() {
		// Only the top activity's own window is walked from its decor view, so a dialog in a
		// separate window contributes no texts.
		List<String> out = new ArrayList<String>();
		texts(mHost.top().getWindow().getDecorView(), out);
		return out;
	}

	private static void texts(View v, List<String> out) {
		// A hidden view hides its whole subtree, so the walk returns before visiting any children.
		// Empty texts are never added.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		// Depth-first in child order, so the texts come out in layout order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private boolean shows(String text) {
		return texts().contains(text);
	}

	private boolean shows(int stringId) {
		return shows(mApp.getString(stringId));
	}

	/** The shown rows of the list (setup_items) by their text, in order. */
	private LinkedHashMap<String, View> rowMap() {
		// LinkedHashMap keeps the rows' order for rows(). If two rows share a text, the entry
		// keeps the first row's place but maps to the later view.
		LinkedHashMap<String, View> out = new LinkedHashMap<String, View>();
		ViewGroup items = (ViewGroup) view(R.id.setup_items);
		for (int i = 0; items != null && i < items.getChildCount(); i++) {
			TextView t = (TextView) items.getChildAt(i).findViewById(R.id.text);
			// Rows without an R.id.text view, or not shown, are skipped. A screen without
			// setup_items gives an empty map, so row() returns null and the caller's wait keeps
			// polling.
			if (t != null && items.getChildAt(i).isShown()) {
				out.put(t.getText().toString(), items.getChildAt(i));
			}
		}
		return out;
	}

	private View row(String text) {
		return rowMap().get(text);
	}

	private List<String> rows() {
		return new ArrayList<String>(rowMap().keySet());
	}

	/** The title bar's left or right button, whichever form (image or text) is shown. */
	private void titleButton(boolean right) {
		// Each side exists both as an image button and as a text button; the first one shown is
		// clicked, checking the image form first.
		int[] ids = right ? new int[] {R.id.titlebar_next, R.id.titlebar_next_text_btn}
				: new int[] {R.id.titlebar_return, R.id.titlebar_return_text_btn};
		for (int id : ids) {
			if (view(id).isShown()) {
				click(view(id));
				return;
			}
		}
		throw new AssertionError("no title bar button shown");
	}

	/** The alert in front, once it shows this message. */
	private AlertDialog alert(int messageId) {
		// Only the newest alert is checked, and it must be showing with exactly this message, so
		// an older alert with another message never matches.
		assertTrue(mHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& mApp.getString(messageId).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), WAIT_MS));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Stops the directory stand-in: nothing answers on its port any more. */
	private void stopDirectory() {
		// Setting the field to null tells tearDown that the directory is already stopped.
		mDirectory.stop();
		mDirectory = null;
	}

	/** From the radio root through Station list and Blues: taps Blues Radio, which the unit then plays. */
	private void playBluesRadio() {
		// Each level's list fills asynchronously, so every click waits for the next row first. The
		// player counts as open once add_preset is shown together with the station's name.
		click(row(mApp.getString(R.string.I11_station_list)));
		assertTrue(mHost.runUntil(() -> row("Blues") != null, WAIT_MS));
		click(row("Blues"));
		assertTrue(mHost.runUntil(() -> row("Blues Radio") != null, WAIT_MS));
		click(row("Blues Radio"));
		assertTrue(mHost.runUntil(() -> view(R.id.add_preset) != null && view(R.id.add_preset).isShown()
				&& shows("Blues Radio"), WAIT_MS));
	}

	/** Job 1: presets 1-6 named as the unit names them; a tap switches the unit to that preset. */
	@Test
	public void presetsPlayOnTheUnit() {
		// Set before launch so the radio root finds them on opening: the name key should label
		// preset button 3, and the preset3 text should appear once preset 3 plays. Preset 6 has no
		// name, so it keeps its default label.
		mUnit.set("name.IRADIO3", "Morning FM");
		mUnit.set("preset3", "Morning FM 98.1");
		openIradio();
		assertEquals("Morning FM", ((TextView) view(R.id.preset3)).getText().toString());
		assertEquals("Preset 6", ((TextView) view(R.id.preset6)).getText().toString());

		click(view(R.id.preset3));
		// Playing a preset is shown on the unit by its input key changing to IRADIO3.
		assertTrue(mHost.runUntil(() -> "IRADIO3".equals(mUnit.get("input")), WAIT_MS));
		assertTrue(mHost.runUntil(() -> shows("Morning FM") && shows("Morning FM 98.1"), WAIT_MS));
	}

	/** Job 2: the directory's first level, a folder in all its pages, Back; hidden titles stay hidden. */
	@Test
	public void stationListBrowsesTheDirectory() {
		openIradio();
		click(row(mApp.getString(R.string.I11_station_list)));
		assertTrue(mHost.runUntil(() -> row("Jazz") != null, WAIT_MS));
		// The directory's fifth item (second page) has a title StationList hides.
		assertEquals(List.of("Stand-in directory", "Blues", "Jazz", "Podcasts"), rows());

		click(row("Jazz"));
		// As at the first level, the fifth item sits on the second page, so waiting for Jazz Five
		// waits until every page has been read.
		assertTrue(mHost.runUntil(() -> row("Jazz Five") != null, WAIT_MS));
		assertEquals(List.of("Jazz One", "Jazz Two", "Jazz Three", "Jazz Four", "Jazz Five"), rows());

		// Each left title button goes up one level: first back to the directory's first level,
		// then to the radio root, which is recognised by preset1 being shown.
		titleButton(false);
		assertTrue(mHost.runUntil(() -> row("Podcasts") != null, WAIT_MS));
		titleButton(false);
		assertTrue(mHost.runUntil(() -> view(R.id.preset1) != null && view(R.id.preset1).isShown(), WAIT_MS));
	}

	/** Job 3: a station's title, URL and MIME type reach the unit; the player shows its name and logo. */
	@Test
	public void stationPlaysOnTheUnit() {
		openIradio();
		playBluesRadio();
		// These are read right after playBluesRadio returns, so the test expects the title, URL,
		// MIME value and input to be on the unit by the time the player is shown.
		assertEquals("Blues Radio", mUnit.get("vtunerTitle"));
		assertEquals("http://stream.example.test/blues.mp3", mUnit.get("vtunerUrl"));
		assertEquals("mtMp3", mUnit.get("vtunerMime"));
		assertEquals("IRADIO", mUnit.get("input"));
		// The directory's 16-pixel logo, fetched through the unit's proxy setting.
		assertTrue(mHost.runUntil(() -> ((ImageView) view(R.id.coverart_image)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view(R.id.coverart_image)).getDrawable()).getBitmap().getWidth() == 16,
				WAIT_MS));
	}

	/** Job 4: stored to a unit preset and as an app preset, which the root lists and plays. */
	@Test
	public void stationIsStoredAsPresets() {
		openIradio();
		playBluesRadio();
		// add_preset opens a chooser: preset2 inside add_preset_view stores the station on the
		// unit, and preset_on_app stores it in the app.
		click(view(R.id.add_preset));
		click(view(R.id.add_preset_view).findViewById(R.id.preset2));
		assertTrue(mHost.runUntil(() -> "Blues Radio".equals(mUnit.get("preset2")), WAIT_MS));

		click(view(R.id.add_preset));
		click(view(R.id.preset_on_app));
		// Three backs go through the player, the Blues folder and the station list to the radio
		// root, which then lists the app preset under the I11_preset_on_app heading.
		for (int i = 0; i < 3; i++) {
			titleButton(false);
		}
		assertTrue(mHost.runUntil(() -> row("Blues Radio") != null && shows(R.string.I11_preset_on_app), WAIT_MS));
		assertEquals("Blues Radio", ((TextView) view(R.id.preset2)).getText().toString());

		// Clearing the title first means the next wait can only pass if tapping the app preset
		// sends the station to the unit again.
		mUnit.set("vtunerTitle", "");
		click(row("Blues Radio"));
		assertTrue(mHost.runUntil(() -> "Blues Radio".equals(mUnit.get("vtunerTitle")) && shows("Blues Radio"), WAIT_MS));
	}

	/** Job 5: wheel and mute reach the unit; Now playing returns to the station; the right button opens Alarm. */
	@Test
	public void playerControls() {
		openIradio();
		playBluesRadio();
		VolumeWheelView wheel = (VolumeWheelView) view(R.id.volumecontrol_wheel);
		// The volume is read before the drag. The wheel receives the gesture directly, and a
		// 120-pixel move to the right, from x 10 to x 130, must raise the unit's volume by exactly
		// one.
		int volume = Integer.parseInt(mUnit.get("volume"));
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 10, 0));
		assertTrue(mHost.runUntil(() -> Integer.parseInt(mUnit.get("volume")) == volume + 1, WAIT_MS));

		// The mute control is a group, and its first child takes the click.
		click(((ViewGroup) view(R.id.volume_mute)).getChildAt(0));
		assertTrue(mHost.runUntil(() -> "On".equals(mUnit.get("mute")), WAIT_MS));

		// Three backs from the player reach the root, where Now playing is shown. The right title
		// button there returns to the player, and the player's right button opens Alarm.
		for (int i = 0; i < 3; i++) {
			titleButton(false);
		}
		assertTrue(mHost.runUntil(() -> shows(R.string.I14_now_playing), WAIT_MS));
		titleButton(true);
		assertTrue(mHost.runUntil(() -> view(R.id.add_preset) != null && shows("Blues Radio"), WAIT_MS));

		titleButton(true);
		assertTrue(mHost.runUntil(() -> mHost.top() instanceof Alarm, WAIT_MS));
	}

	/** Job 6: with the directory unreachable the error alert shows; OK returns to a root that still plays presets. */
	@Test
	public void unreachableDirectoryShowsTheAlert() {
		// Stopped before launch, so the station list's request finds nothing answering on the
		// directory's port.
		stopDirectory();
		openIradio();
		click(row(mApp.getString(R.string.I11_station_list)));
		// P17 is the alert raised when the directory cannot be reached; its positive button
		// dismisses it.
		click(alert(R.string.P17_message).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(mHost.runUntil(() -> view(R.id.preset1) != null && view(R.id.preset1).isShown(), WAIT_MS));

		// Presets still play through the unit while the directory is gone.
		click(view(R.id.preset1));
		assertTrue(mHost.runUntil(() -> "IRADIO1".equals(mUnit.get("input")), WAIT_MS));
	}

	/** Job 7: demo mode (Wi-Fi off, Demo): browsing and playing need no directory. */
	@Test
	public void demoModeBrowsesAndPlays() {
		openDemoIradio();

		// In demo mode the station list shows a Demo level containing Blues Radio, with no
		// directory running.
		click(row(mApp.getString(R.string.I11_station_list)));
		assertTrue(mHost.runUntil(() -> row("Demo") != null && row("Blues Radio") != null, WAIT_MS));
		click(row("Blues Radio"));
		assertTrue(mHost.runUntil(() -> view(R.id.add_preset) != null && view(R.id.add_preset).isShown()
				&& shows("Blues Radio"), WAIT_MS));
	}

	/** Demo mode: a preset played from the radio root is named on Home. */
	@Test
	public void demoPresetIsNamedOnHome() {
		openDemoIradio();
		click(view(R.id.preset1));
		assertTrue(mHost.runUntil(() -> !shows(R.string.I11_station_list), WAIT_MS));
		while (!(mHost.top() instanceof Home)) {
			mHost.top().onBackPressed();
			mHost.run();
		}
		// Home's contents text must match the resource name of preset 1.
		String name = mApp.getString(R.string.I11_preset_1);
		assertTrue(mHost.runUntil(() -> name.equals(((TextView) view(R.id.home_contents_text)).getText().toString()), WAIT_MS));
	}
}
