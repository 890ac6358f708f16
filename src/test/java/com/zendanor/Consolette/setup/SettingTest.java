/*
 * Opens the real settings screens through Host and drives them as a finger would, then checks both
 * the page and the values the DeviceStandIn unit received. Helpers find views by their shown text
 * inside the current Setting page, climb to the clickable row or to the row holding a given id,
 * and send raw touches, editor actions and title-bar clicks. Every step is followed by until,
 * which keeps running the host until the expected page or unit value appears. Each test begins at
 * launch, so Boot and Home run before any settings page.
 */
package com.zendanor.Consolette.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.Consolette.Home;
import com.zendanor.Consolette.Host;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.SpecialBoot;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.widget.WheelView;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.provider.LocalData;

import device.DeviceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Every settings page driven through the real screens (Boot, Home's setting button,
 * Setting) against device stand-ins; each test reads what the page shows and what the unit holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private static final String ADDRESS = "127.0.6.2";
	private DeviceStandIn mUnit;
	private Host mHost;

	@Before
	public void setUp() {
		mUnit = Host.unit(ADDRESS, "Living Room");
		mHost = new Host();
	}

	@After
	public void tearDown() {
		try {
			mHost.close();
		} finally {
			Host.stopUnits();
		}
	}

	/**
	 * Fails the test if runUntil reports the condition still unmet after 15000 ms of running the
	 * host.
	 */
	private void until(BooleanSupplier done) {
		assertTrue(mHost.runUntil(done, 15000));
	}

	/** Boot finds the unit, Home opens; Home's setting button opens the settings list. */
	private void openSettings(String unitName) {
		mHost.launch();
		// Waiting for the unit's name in the title bar shows Home has found this unit, not merely
		// opened.
		until(() -> mHost.top() instanceof Home
				&& unitName.equals(((TextView) mHost.top().findViewById(R.id.titlebar_title)).getText().toString()));
		mHost.top().findViewById(R.id.setting).performClick();
		// The About row shows that the settings list is in place.
		until(() -> find("About") != null);
	}

	/** The settings page shown now. */
	private View page() {
		Activity a = mHost.top();
		// Outside a Setting activity there is no page; callers treat null as not there yet.
		if (!(a instanceof Setting)) {
			return null;
		}
		ViewGroup content = (ViewGroup) a.findViewById(R.id.setup_content);
		// The page is the single child of setup_content; an empty container also gives null.
		return content.getChildCount() == 0 ? null : content.getChildAt(0);
	}

	private <T extends View> T view(int id) {
		return page().findViewById(id);
	}

	/** The shown text view of the page with this text, or null; a row label before a title. */
	private TextView find(String text) {
		if (page() == null) {
			return null;
		}
		// Rows are searched first with text_title excluded, so a row label with the same text as
		// the page title wins; only if no row matches is the title returned.
		TextView t = find(page(), text, true);
		return t != null ? t : find(page(), text, false);
	}

	private static TextView find(View v, String text) {
		return find(v, text, false);
	}

	private static TextView find(View v, String text, boolean noTitle) {
		// An invisible or gone view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// With noTitle set, a match whose id is text_title is passed over and the search goes on.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				&& !(noTitle && v.getId() == R.id.text_title)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text, noTitle);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the row that shows this text, and waits for the next page and the text it shows. */
	private void tap(String text, Class<? extends View> next, String shows) {
		View v = find(text);
		// The matching text is usually a label inside the row; the walk climbs until it reaches a
		// view with a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// next.isInstance(null) is false, so the wait also covers the time before the new page is
		// in place; a null shows skips the text check.
		until(() -> next.isInstance(page()) && (shows == null || find(shows) != null));
	}

	/** Taps the row of a list page that shows this text. */
	private void tapItem(int listId, String text) {
		AdapterView<?> list = view(listId);
		// Waits until the adapter has laid out the row before looking for its child index.
		until(() -> find(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				// Children are only the rows on screen, so the adapter position is the first
				// visible position plus the child index: child 2 with the list scrolled to 5 is
				// position 7.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, pos);
				return;
			}
		}
	}

	private void back() {
		mHost.top().findViewById(R.id.titlebar_return_text_btn).performClick();
		// One run lets the work the click posted take place before the next step.
		mHost.run();
	}

	private void done() {
		mHost.top().findViewById(R.id.titlebar_next_text_btn).performClick();
		mHost.run();
	}

	/** Types into the name field and presses Done on the keyboard. */
	private void enter(String name) {
		EditText edit = view(R.id.edit_name);
		edit.setText(name);
		// IME_ACTION_DONE is the action the keyboard's Done key sends, so the page's own editor
		// listener handles the name.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		mHost.run();
	}

	/** A finger put down and lifted at (x, y) of the view. */
	private void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time and the up comes 50 ms later, so the view sees one short
		// tap at (x, y).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		mHost.run();
	}

	/** Taps the switch of the row labelled with this text. */
	private void touchSwitch(String label) {
		View s = (View) find(label).getParent();
		// Rows use either btn_switch or volume_switch; the switch is touched at its centre.
		s = s.findViewById(R.id.btn_switch) != null ? s.findViewById(R.id.btn_switch) : s.findViewById(R.id.volume_switch);
		touch(s, s.getWidth() / 2f, s.getHeight() / 2f);
	}

	/** Touches a bar at this fraction of its track. */
	private void touchBar(View bar, double fraction) {
		// The track leaves out the padding: a 300 px bar with 20 px padding each side touched at
		// 0.5 gets x = 20 + 260 × 0.5 = 150.
		int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		touch(bar, (float) (bar.getPaddingLeft() + track * fraction), bar.getHeight() / 2f);
	}

	private String alert() {
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Reads the latest alert dialog, so the result is the most recent alert even if older ones
		// are still open.
		return d.getMessage().toString();
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A click sound (a MediaPlayer of R.raw.click) has been started. */
	private static boolean clicked(List<MediaPlayer> players) {
		// PLAYBACK_COMPLETED counts too, since a short sound may already have ended when this is
		// checked.
		return players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED
				|| shadowOf(p).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	@Test
	public void settingsListShowsTheUnitAndBeepSoundClicksOnATap() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is collected, so clicked can look for a started
		// one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		openSettings("Living Room");

		assertNotNull(find("Living Room"));
		assertEquals("Auto", option("Clock"));
		for (String row : new String[] { "Language", "Network", "Volume", "Display Brightness", "Source Rename",
				"Edit Preset", "About" }) {
			assertNotNull(row, find(row));
		}
		// Beep Sound starts off, so the first tap on Theme must play nothing; after touchSwitch it
		// is on and the same tap plays.
		assertFalse(AppSettings.getAppSounds(app()));
		tap("Theme", ThemeSetting.class, null);
		assertFalse(clicked(players));
		back();
		until(() -> find("Beep Sound") != null);

		touchSwitch("Beep Sound");
		assertTrue(AppSettings.getAppSounds(app()));
		tap("Theme", ThemeSetting.class, null);
		assertTrue(clicked(players));
	}

	@Test
	public void settingsListInDemoModeHasNoUnitRows() {
		// With consolette.devices empty, launch is expected to reach FirstSetupSetting, from which
		// Demo opens Home without a unit.
		System.setProperty("consolette.devices", "");
		mHost.launch();
		until(() -> page() instanceof FirstSetupSetting);
		tap("Demo", View.class, null);
		until(() -> mHost.top() instanceof Home);
		mHost.top().findViewById(R.id.setting).performClick();
		until(() -> find("About") != null);

		// Language stays, while the rows that need a unit are gone.
		assertNotNull(find("Language"));
		assertNull(find("Clock"));
		assertNull(find("Network"));
		assertNull(find("Edit Preset"));
	}

	@Test
	public void choosingAnotherUnitMakesItCurrent() {
		openSettings("Living Room");
		// The second unit is started only after the settings are open and is set to GER; its
		// language reading ENG afterwards shows the app sent its own language on choosing it.
		DeviceStandIn kitchen = Host.unit("127.0.6.3", "Kitchen");
		kitchen.set("language", "GER");

		tap("Devices", ControlDeviceSetting.class, null);
		tapItem(R.id.device_list_view, "Kitchen");
		// Home is back and has checked the new unit, as before a user can leave it.
		until(() -> mHost.top() instanceof Home && !ShadowDialog.getLatestDialog().isShowing());

		// The choice is made current in DSDDeviceManager and also saved as the last IP in
		// AppSettings.
		assertEquals("127.0.6.3", DSDDeviceManager.Instance().getCurrentDevice().getIpAddress());
		assertEquals("127.0.6.3", AppSettings.getLastIP(app()));
		assertEquals("ENG", kitchen.get("language"));
	}

	/** From the device list, the arrow of the current unit opens the rename page. */
	private void openRename() {
		until(() -> page() instanceof ControlDeviceSetting && find("Living Room") != null);
		// The arrow is looked for in the row of the current unit's name, climbing until the row
		// holds a btn_next.
		View arrow = rowOf(find("Living Room"), R.id.btn_next).findViewById(R.id.btn_next);
		// The click is repeated on every round while the list is still in front, in case one comes
		// before the row is ready; it stops once the rename page is shown.
		until(() -> {
			if (page() instanceof ControlDeviceSetting) {
				arrow.performClick();
			}
			return page() instanceof FriendlyRenameSetting;
		});
		until(() -> find("Name") != null);
	}

	@Test
	public void renameReachesTheUnitAndRefusesBadNames() {
		openSettings("Living Room");
		tap("Devices", ControlDeviceSetting.class, null);
		openRename();

		// A 64-character name and a name with a non-ASCII letter each bring their own alert; an
		// empty name leaves the page without renaming, so the rename page is opened again and the
		// unit's name is unchanged.
		enter("x".repeat(64));
		assertEquals(app().getString(R.string.P06_message), alert());
		enter("K\u00fcche");
		assertEquals(app().getString(R.string.P05_message), alert());
		enter("");
		openRename();
		assertEquals("Living Room", mUnit.get("friendlyName"));

		// A valid name reaches the unit, and the list shows it afterwards.
		enter("Den");
		until(() -> page() instanceof ControlDeviceSetting && find("Den") != null);
		assertEquals("Den", mUnit.get("friendlyName"));
	}

	@Test
	public void languageIsAppliedAndSentToTheUnit() {
		openSettings("Living Room");
		tap("Language", SettingLanguageList.class, "Deutsch");
		tapItem(R.id.language_list_view, "Deutsch");
		// Done saves the choice: the unit gets GER, while the app stores de and applies it to its
		// resources.
		done();
		until(() -> page() instanceof SettingList && find("About") != null);

		assertEquals("GER", mUnit.get("language"));
		assertEquals("de", AppSettings.getLanguage(app()));
		assertEquals("de", app().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void clockModeAndManualTimeReachTheUnit() {
		openSettings("Living Room");
		tap("Clock", ClockAdjust.class, "Auto");
		touchSwitch("Auto");
		tap("Manual", ClockAdjustManual.class, null);
		((WheelView) view(R.id.hour_view)).setCurrentValue("7");
		((WheelView) view(R.id.min_view)).setCurrentValue("45");
		View picker = view(R.id.time_picker);
		until(() -> picker.getWidth() > 0);
		// createBitmap needs a non-zero size, hence the wait for a width before drawing the picker
		// once.
		picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
		back();
		until(() -> page() instanceof ClockAdjust);
		back();
		until(() -> page() instanceof SettingList && find("About") != null);

		// The time arrives as hours and minutes with a leading zero, so 7:45 becomes 0745, and the
		// list row now shows Manual.
		assertEquals("1", mUnit.get("clockMode"));
		assertEquals("0745", mUnit.get("clockTime"));
		assertEquals("Manual", option("Clock"));
	}

	@Test
	public void brightnessSliderSetsOneOfFourLevels() {
		openSettings("Living Room");
		tap("Display Brightness", DisplaySetting.class, null);
		View bar = view(R.id.seek);
		until(() -> bar.getWidth() > 0);

		// A touch at 10% of the track gives level 0 and one at 60% gives level 2.
		touchBar(bar, 0.1);
		until(() -> "0".equals(mUnit.get("display")));
		touchBar(bar, 0.6);
		until(() -> "2".equals(mUnit.get("display")));
	}

	@Test
	public void networkSettingsReachTheUnitThenTheAppSearchesAgain() {
		openSettings("Living Room");
		tap("Network", NetWorkSetting.class, "DHCP");
		// Subnet Mask is filled after DHCP is switched, Address and Port after Proxy is switched;
		// Done sends them all, and proxy reaching 1 shows the request arrived.
		touchSwitch("DHCP");
		field("Subnet Mask").setText("255.255.255.0");
		touchSwitch("Proxy");
		field("Address").setText("127.0.0.1");
		field("Port").setText("3128");
		done();
		until(() -> "1".equals(mUnit.get("proxy")));

		assertEquals("0", mUnit.get("dhcp"));
		assertEquals("255.255.255.0", mUnit.get("subnet"));
		assertEquals("127.0.0.1", mUnit.get("proxyAddress"));
		assertEquals("3128", mUnit.get("proxyPort"));
		// Twenty seconds of main-looper time are skipped so delayed work after the change can run;
		// the app must then have opened SpecialBoot to search again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		mHost.run();
		assertTrue(mHost.activities().stream().anyMatch(a -> a instanceof SpecialBoot));
	}

	@Test
	public void proxyGivenByNameReplacesTheSavedAddress() {
		mUnit.set("proxy", "1");
		mUnit.set("proxyAddress", "127.0.0.1");
		mUnit.set("proxyPort", "3128");
		openSettings("Living Room");
		tap("Network", NetWorkSetting.class, "DHCP");
		// A host name instead of an address goes to the unit's proxyName field.
		field("Address").setText("proxy.example.test");
		done();
		until(() -> "proxy.example.test".equals(mUnit.get("proxyName")));
	}

	/** The nearest view around v that holds a view with this id. */
	private static View rowOf(View v, int id) {
		// Climbs from v until it contains a view with this id; v itself counts.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private EditText field(String label) {
		return rowOf(find(label), R.id.item_name_edit).findViewById(R.id.item_name_edit);
	}

	private String option(String label) {
		return ((TextView) rowOf(find(label), R.id.text_option).findViewById(R.id.text_option)).getText().toString();
	}

	@Test
	public void volumeLimitAndStartingVolumeReachTheUnit() {
		openSettings("Living Room");
		tap("Volume", VolumeSetting.class, "Maximum Volume");
		// The maximum volume seek bar is looked up inside the max_volume block, not on the whole
		// page.
		View max = ((View) view(R.id.max_volume)).findViewById(R.id.volume_seek);
		until(() -> max.getWidth() > 0);

		touchBar(max, 0.5);
		// Halfway along the track sets the limit to 30; the first switch touch sets the starting
		// volume to 20, the second to LAST.
		until(() -> "30".equals(mUnit.get("volumeLimit")));
		touchSwitch("Starting Volume");
		until(() -> "20".equals(mUnit.get("startVolume")));
		touchSwitch("Starting Volume");
		until(() -> "LAST".equals(mUnit.get("startVolume")));
	}

	@Test
	public void sourceRenameReachesTheUnit() {
		openSettings("Living Room");
		tap("Source Rename", SourceSetting.class, "iPod");
		// Each row holds the label shown, the new name, and the unit key that must receive it.
		String[][] renames = { { "iPod", "Dock A", "name.IDEVICE" }, { "USB", "Stick", "name.USB" },
				{ "AUX", "Line", "name.AUX" } };
		for (String[] r : renames) {
			tap(r[0], SourceRenameSetting.class, null);
			enter(r[1]);
			until(() -> page() instanceof SourceSetting && find(r[1]) != null);
			assertEquals(r[1], mUnit.get(r[2]));
		}
	}

	@Test
	public void devicePresetsAreRenamedAndAppPresetsEditedAndDeleted() {
		// Every listed column gets an empty string so the insert carries a value for each, before
		// station id and name are set.
		ContentValues v = new ContentValues();
		for (String column : new String[] { "mime_type", "fomat", "location", "description", "bookmark",
				"website_url", "station_url", "station_logo", "station_location" }) {
			v.put(column, "");
		}
		v.put(LocalData.RadioStation.STATION_ID, "s42");
		v.put(LocalData.RadioStation.NAME, "My Station");
		app().getContentResolver().insert(LocalData.RadioStation.CONTENT_URI, v);
		openSettings("Living Room");
		tap("Edit Preset", PresetSetting.class, "My Station");

		// Preset 3 is renamed on the unit under name.IRADIO3, while My Station lives in the app's
		// content provider and is edited there.
		tap("Preset 3", PresetRenameSetting.class, null);
		enter("Jazz");
		until(() -> page() instanceof PresetSetting && find("Jazz") != null);
		assertEquals("Jazz", mUnit.get("name.IRADIO3"));

		tap("My Station", PresetEditSetting.class, "Delete");
		((EditText) view(R.id.edit_name)).setText("Our Station");
		// Back, not Done, keeps the edited name: both the list and the provider show Our Station.
		back();
		until(() -> page() instanceof PresetSetting && find("Our Station") != null);
		assertEquals("Our Station", stationName());
		tap("Our Station", PresetEditSetting.class, "Delete");
		// Delete removes the row from the provider too, so stationName returns null.
		find("Delete").performClick();
		until(() -> page() instanceof PresetSetting && find("Jazz") != null);
		assertNull(find("Our Station"));
		assertNull(stationName());
	}

	private String stationName() {
		Cursor c = app().getContentResolver().query(LocalData.RadioStation.CONTENT_URI,
				new String[] { LocalData.RadioStation.NAME }, LocalData.RadioStation.STATION_ID + "=?",
				new String[] { "s42" }, null);
		// null when no row has the station id.
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	@Test
	public void themeReskinsAtOnceIsKeptAndBackRestores() {
		openSettings("Living Room");
		TextView title = mHost.top().findViewById(R.id.titlebar_title);
		// The title colour before any theme is chosen, compared against later.
		int black = title.getCurrentTextColor();
		int white = app().getResources().getColor(R.color.main_textw);
		tap("Theme", ThemeSetting.class, null);

		// switch_theme_2 reskins at once, before Done; Done then stores skin 1 in the skin_option
		// preferences.
		view(R.id.switch_theme_2).performClick();
		mHost.run();
		assertEquals(white, title.getCurrentTextColor());
		done();
		until(() -> find("About") != null);
		assertEquals(1, app().getSharedPreferences("skin_option", 0).getInt("skin", 0));

		tap("Theme", ThemeSetting.class, null);
		// Choosing theme 1 and leaving with Back changes the colour only while on the page: the
		// stored skin stays 1 and the title returns to white.
		view(R.id.switch_theme_1).performClick();
		mHost.run();
		assertEquals(black, title.getCurrentTextColor());
		back();
		until(() -> find("About") != null);
		assertEquals(1, app().getSharedPreferences("skin_option", 0).getInt("skin", 0));
		assertEquals(white, title.getCurrentTextColor());
	}

	@Test
	public void aboutShowsNameAndVersionAndLegalTheAssetText() throws Exception {
		openSettings("Living Room");
		tap("About", AboutSetting.class, "Consolette");

		// The version text ends with a space.
		assertEquals("Version 1.0 ", ((TextView) view(R.id.version)).getText().toString());
		view(R.id.legal).performClick();
		until(() -> page() instanceof Legal);
		// The legal page must show Legal.txt from the assets, read as UTF-8, unchanged.
		String legal = new String(app().getAssets().open("Legal.txt").readAllBytes(), "UTF-8");
		assertEquals(legal, ((TextView) view(R.id.legal)).getText().toString());
	}
}
