/*
 * Drives the media library and its player as a user would. setUp writes music files sized by
 * length into temporary Music and Phone folders, points the media server and phone store
 * properties at them, and starts a unit. Most tests then bind the service, wait for the unit to be
 * found, open MediaLibrary, and work its lists, buttons and drags through helpers that always act
 * on the top activity. Rows are read from the list's laid-out children, so only rows on screen
 * count. Each step is awaited with a 15 s limit, and tearDown clears both properties.
 */
package com.zendanor.Consolette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Consolette.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.IServiceDLNACallbackStub;
import com.zendanor.ConsoletteLib.service.status.ContentPlayerStatus;

import device.DeviceStandIn;

import dlna.Player;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media library screens (MediaLibrary, MediaLibraryPlayback) driven as a user does, with a
 * unit, a folder media server and the phone's music from the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

	private static final String UNIT = "127.0.5.2";

	/**
	 * JUnit deletes these folders after each test, so every test starts from the same files.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private Host mHost;
	private ServiceAdapter mService;
	private DeviceStandIn mUnit;
	/**
	 * Filled by the service callback; openLibrary waits until it holds "hit".
	 */
	private final List<String> mHeard = new ArrayList<String>();

	/** A music file of the given length in seconds (the stand-ins read 16000 bytes a second). */
	private void song(File folder, String name, int seconds) throws Exception {
		// mkdirs first, so nested artist and album folders exist. setLength makes the file exactly
		// seconds × 16000 bytes, for example 200 s gives 3,200,000 bytes; the long literal keeps
		// the product in long arithmetic.
		folder.mkdirs();
		RandomAccessFile f = new RandomAccessFile(new File(folder, name), "rw");
		f.setLength(seconds * 16000L);
		f.close();
	}

	@Before
	public void setUp() throws Exception {
		// Tests expect titles stripped of track numbers and artist prefixes: "01 Alpha Band -
		// Opening.mp3" is listed as Opening, and its artist is Alpha Band.
		File music = mTmp.newFolder("Music");
		song(new File(music, "Alpha Band/First Light"), "01 Alpha Band - Opening.mp3", 200);
		song(new File(music, "Alpha Band/First Light"), "02 Alpha Band - Blue Hour.mp3", 200);
		song(music, "Beta Crew - Closing Time.mp3", 200);
		File phone = mTmp.newFolder("Phone");
		song(new File(phone, "Pocket"), "1 Gamma - Pocket Song.mp3", 200);
		// Both properties are set before the host is created.
		System.setProperty("consolette.mediaservers", music.getPath());
		System.setProperty(MediaStoreStandIn.PROPERTY, phone.getPath());
		mUnit = Host.unit(UNIT, "Living Room");
		mHost = new Host();
	}

	@After
	public void tearDown() {
		// The user leaves the player (once its 1 s wait after a seek or volume change is over), and
		// the library checks the unit again before it closes.
		if (mHost.top() instanceof MediaLibraryPlayback) {
			// A condition that is never true makes runUntil simply run the loop for its full time:
			// 1.5 s to outlast the player's 1 s wait, then 2 s for the library's check of the unit
			// after Back.
			mHost.runUntil(() -> false, 1500);
			mHost.top().onBackPressed();
			mHost.runUntil(() -> false, 2000);
		}
		mHost.close();
		Host.stopUnits();
		System.clearProperty("consolette.mediaservers");
		System.clearProperty(MediaStoreStandIn.PROPERTY);
	}

	/** Finds the unit as Boot does, then opens the media library on its server list. */
	private void openLibrary() {
		// bind's own callback does nothing. The callback registered next records onOneHitDevice,
		// so the library only opens once the unit has been found.
		mService = mHost.bind(() -> { });
		mService.registerCallback(new IServiceDLNACallbackStub() {
			public void onOneHitDevice() {
				mHeard.add("hit");
			}
		});
		mService.deviceSearch();
		await("unit", () -> mHeard.contains("hit"));
		mHost.start(MediaLibrary.class);
	}

	private ListView list() {
		// The server list wraps its ListView in a pull-to-refresh view, whose inner list is
		// returned; other screens use a plain list with android.R.id.list.
		View v = mHost.top().findViewById(R.id.pull_refresh_list);
		if (v != null) {
			return ((PullToRefreshListView) v).getRefreshableView();
		}
		return (ListView) mHost.top().findViewById(android.R.id.list);
	}

	/** The titles of the rows shown, header rows included. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		ViewGroup l = list();
		// Only laid-out children are visited, so rows scrolled off screen are missing. A child
		// whose item view is hidden is left out.
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			if (v instanceof ListItemWithHeaderView && v.getVisibility() == View.VISIBLE
					&& ((ListItemWithHeaderView) v).getItemView().getVisibility() == View.VISIBLE) {
				out.add(((ListItemWithHeaderView) v).getMainTextView().getText().toString());
			}
		}
		return out;
	}

	private void awaitRows(String expected) {
		// Compares List.toString(), so the expected text must be written as "[A, B]" with
		// comma-space separators. The failure message shows the last rows seen.
		assertTrue(expected + " never shown; shown: " + rows(),
				mHost.runUntil(() -> rows().toString().equals(expected), 15000));
	}

	/** Taps the row shown with that title. */
	private void tap(String title) {
		ListView l = list();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			if (v instanceof ListItemWithHeaderView
					&& title.equals(((ListItemWithHeaderView) v).getMainTextView().getText().toString())) {
				// performItemClick needs the adapter position, which differs from the child index
				// i once the list has scrolled.
				int position = l.getPositionForView(v);
				l.performItemClick(v, position, l.getItemIdAtPosition(position));
				mHost.run();
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows());
	}

	private String title() {
		return ((TextView) mHost.top().findViewById(R.id.titlebar_title)).getText().toString();
	}

	private String text(int id) {
		View v = mHost.top().findViewById(id);
		// Any view that is not a TextView must be a TextResizeView, or the cast fails.
		return (v instanceof TextView ? ((TextView) v).getText() : ((TextResizeView) v).getText()).toString();
	}

	private void click(int id) {
		mHost.top().findViewById(id).performClick();
		mHost.run();
	}

	/** A time shown as m:ss, in seconds. */
	private int seconds(int id) {
		// Appending ":0:0" guarantees at least two fields, and the "0" prefix makes an empty field
		// parse as zero. "1:05" gives 60 + 5 = 65, and an empty text gives 0.
		String[] t = (text(id) + ":0:0").split(":");
		return Integer.parseInt("0" + t[0]) * 60 + Integer.parseInt("0" + t[1]);
	}

	private void awaitEnabled(int id) {
		await("enabled", () -> mHost.top().findViewById(id).isEnabled());
	}

	/** A finger down at the first x, moved through the others, and lifted at the last. */
	private void drag(View v, int... xs) {
		long t = SystemClock.uptimeMillis();
		// Every point lies on the view's vertical middle. The moves are 50 ms apart, and the up
		// repeats the last x.
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + xs.length * 50, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		mHost.run();
	}

	/** The image an image button shows. */
	private int image(int id) {
		// Compares the resource id Robolectric recorded when the drawable was created, so a state
		// change shows up as a different R.drawable id.
		return shadowOf(((ImageView) mHost.top().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The renderer's own play state (the DLNA stand-in's). */
	private ContentPlayerStatus renderer() {
		// Asks dlna.Player by the current device's UDN, so assertions check the renderer itself
		// and not what the screen shows.
		return (ContentPlayerStatus) Player.getContentPlayerStatus(null, new Object[] { mService.getCurrentDevice().getUdn() });
	}

	private void await(String what, BooleanSupplier done) {
		assertTrue(what, mHost.runUntil(done, 15000));
	}

	/** Opens the album of the Music server and waits for its songs. */
	private void openAlbum() {
		openLibrary();
		awaitRows("[This Phone, Music]");
		tap("Music");
		// Each level's list fills asynchronously, so every tap first waits for the row it needs.
		await("Music", () -> rows().contains("Alpha Band"));
		tap("Alpha Band");
		await("Alpha Band", () -> rows().contains("First Light"));
		tap("First Light");
		awaitRows("[Search, Shuffle, Opening, Blue Hour]");
	}

	/** Pulls the list down past its header and lets go. */
	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a short move to 60, then a long move to 500 that is held on release,
		// pulling well past the header; x stays at 100.
		int[] ys = { 10, 60, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void serverListShowsThePhoneFirstThenTheFolderServersAndPullRefreshesIt() throws Exception {
		openLibrary();
		awaitRows("[This Phone, Music]");

		File more = mTmp.newFolder("More");
		song(more, "Delta - Extra.mp3", 10);
		// Appending to the comma-separated property adds a second folder server, and the list gets
		// it only through the refresh.
		System.setProperty("consolette.mediaservers", System.getProperty("consolette.mediaservers") + "," + more);
		PullToRefreshListView ptr = (PullToRefreshListView) mHost.top().findViewById(R.id.pull_refresh_list);
		pull(ptr);
		// Checked straight after the gesture, before the loop runs, so the pull itself must have
		// started the refresh.
		assertTrue(ptr.isRefreshing());
		awaitRows("[This Phone, Music, More]");
		await("refreshed", () -> !ptr.isRefreshing());
	}

	@Test
	public void browseOpensFoldersGoesBackAndJumpsToALetter() throws Exception {
		File music = new File(System.getProperty("consolette.mediaservers"));
		// Twelve more loose Beta Crew tracks, Bright B ('A' + 1) through Bright M ('A' + 12), make
		// the folder long enough for the letter index to scroll.
		for (int i = 1; i <= 12; i++) {
			song(music, "Beta Crew - Bright " + (char) ('A' + i) + ".mp3", 10);
		}
		openLibrary();
		awaitRows("[This Phone, Music]");
		tap("Music");
		await("Music", () -> rows().size() > 4);
		// Only the first four rows are compared, since how many rows fit on screen depends on
		// layout.
		assertEquals("[Search, Shuffle, Alpha Band, Bright B]", rows().subList(0, 4).toString());
		assertEquals("Music", title());

		tap("Alpha Band");
		awaitRows("[Search, First Light]");
		assertEquals("Alpha Band", title());
		tap("First Light");
		awaitRows("[Search, Shuffle, Opening, Blue Hour]");
		mHost.top().onBackPressed();
		awaitRows("[Search, First Light]");
		mHost.top().onBackPressed();
		await("Music", () -> rows().size() > 4);

		ViewGroup index = (ViewGroup) mHost.top().findViewById(R.id.index_selector);
		index.getChildAt(2).performClick(); // B
		mHost.run();
		// After the jump to B, position 3 is first: Search, Shuffle and Alpha Band occupy
		// positions 0 to 2, and Bright B is at 3.
		assertEquals(3, list().getFirstVisiblePosition());
		assertEquals("Bright B", rows().get(0));
	}

	@Test
	public void searchFindsTracksArtistsAndAlbums() throws Exception {
		File music = new File(System.getProperty("consolette.mediaservers"));
		// "light" is meant to match Night Light as a track, Lighthouse Trio as an artist and First
		// Light as an album. No setUp title contains it, so the expected list holds exactly these
		// three after Shuffle.
		song(new File(music, "Alpha Band/First Light"), "03 Alpha Band - Night Light.mp3", 10);
		song(music, "Lighthouse Trio - Harbour.mp3", 10);
		openLibrary();
		awaitRows("[This Phone, Music]");
		tap("Music");
		await("Music", () -> rows().contains("Closing Time"));

		tap("Search");
		EditText edit = (EditText) mHost.top().findViewById(R.id.edit_search);
		edit.setText("light");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitRows("[Shuffle, Night Light, Lighthouse Trio, First Light]");
	}

	@Test
	public void playingATrackOpensThePlayerWhoseControlsActOnTheRenderer() {
		openAlbum();
		tap("Opening");
		await("player", () -> mHost.top() instanceof MediaLibraryPlayback);
		// Playing a library track switches the unit's input to SERVER.
		assertEquals("SERVER", mUnit.get("input"));
		await("title", () -> text(R.id.info_text2).equals("Opening"));
		assertEquals("Alpha Band", text(R.id.info_text1));
		assertEquals("First Light", text(R.id.info_text3));
		// At least 2 s elapsed shows the position is advancing before the transport state is
		// checked.
		await("position", () -> seconds(R.id.time_elapsed) >= 2);
		assertEquals(ContentPlayerStatus.STATE_PLAYING, renderer().getTransportState());

		click(R.id.play_pause);
		await("pause", () -> renderer().getTransportState() == ContentPlayerStatus.STATE_PAUSED_PLAYBACK);
		awaitEnabled(R.id.play_pause);
		click(R.id.play_pause);
		await("play", () -> renderer().getTransportState() == ContentPlayerStatus.STATE_PLAYING);

		awaitEnabled(R.id.skip_forward);
		click(R.id.skip_forward);
		await("next", () -> text(R.id.info_text2).equals("Blue Hour"));
		// Previous goes back a track only within 3 s of its start, so the track is first sought to 0.
		awaitEnabled(R.id.skip_previous);
		awaitEnabled(R.id.seek);
		View seek = mHost.top().findViewById(R.id.seek);
		drag(seek, 100, 50, 0);
		click(R.id.skip_previous);
		await("previous", () -> text(R.id.info_text2).equals("Opening"));

		awaitEnabled(R.id.seek);
		// Dragging to half the bar's width seeks to about half of the 200 s track, so the
		// renderer's position has to reach at least 90 s.
		drag(seek, 0, 50, seek.getWidth() / 2);
		await("seek", () -> renderer().getPlayPosition() >= 90);

		click(R.id.repeat);
		// One press of repeat shows the repeat-one image; one press of shuffle shows its active
		// image.
		await("repeat", () -> image(R.id.repeat) == R.drawable.btn_loop_oneactive);
		click(R.id.shuffle);
		await("shuffle", () -> image(R.id.shuffle) == R.drawable.btn_shuffleactive);

		// A drag from x 0 to 450 in three moves across the wheel must leave the renderer's volume
		// at "23", compared as a string.
		drag(mHost.top().findViewById(R.id.volumecontrol_wheel), 0, 150, 300, 450);
		await("volume", () -> renderer().getVolume().equals("23"));
	}

	/** Drags a row by its handle (its action image) onto the row shown with another title. */
	private void dragRow(String from, String to) {
		// The from row's action image is the drag handle; the target is the row with the to title.
		View handle = null;
		View target = null;
		ListView l = list();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			if (v instanceof ListItemWithHeaderView) {
				String t = ((ListItemWithHeaderView) v).getMainTextView().getText().toString();
				if (t.equals(from)) {
					handle = ((ListItemWithHeaderView) v).getActionImageView();
				} else if (t.equals(to)) {
					target = v;
				}
			}
		}
		Rect h = new Rect();
		Rect r = new Rect();
		handle.getGlobalVisibleRect(h);
		target.getGlobalVisibleRect(r);
		// Events go to the decor view in the window coordinates given by getGlobalVisibleRect, so
		// the list gets them as the screen would deliver them. x stays on the handle, and only y
		// moves to the target row's centre.
		View root = mHost.top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, h.centerX(), h.centerY(), 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, h.centerX(), r.centerY(), 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, h.centerX(), r.centerY(), 0));
		mHost.run();
	}

	/** The extra bar's delete button (over the tabs). */
	private void confirmDelete() {
		// Searches inside extra_tabbar because the screen also has another delete_btn, the one the
		// playlist test clicks directly.
		mHost.top().findViewById(R.id.extra_tabbar).findViewById(R.id.delete_btn).performClick();
		mHost.run();
	}

	@Test
	public void playlistIsMadeFilledReorderedPlayedAndDeleted() {
		openLibrary();
		awaitRows("[This Phone, Music]");
		// The second tab bar button opens the playlists, which start with nothing but Add
		// Playlist.
		click(R.id.tabbar_button_2);
		awaitRows("[Add Playlist]");
		tap("Add Playlist");
		((EditText) mHost.top().findViewById(R.id.edit_name)).setText("Mix");
		// Saving the name returns to the server list, where the songs for Mix are picked.
		click(R.id.save_text_btn);

		awaitRows("[This Phone, Music]");
		tap("Music");
		await("Music", () -> rows().contains("Closing Time"));
		// While songs are being picked, a tap adds the song to Mix instead of playing it.
		tap("Closing Time");
		tap("Alpha Band");
		await("Alpha Band", () -> rows().contains("First Light"));
		tap("First Light");
		awaitRows("[Add All Songs, Opening, Blue Hour]");
		// a track already added is not added again by Add All Songs
		tap("Opening");
		tap("Add All Songs");
		click(R.id.titlebar_next_text_btn); // Done

		// Closing Time was added first, then Opening, then Add All Songs added only Blue Hour.
		awaitRows("[Closing Time, Opening, Blue Hour]");
		// Dropping Blue Hour onto Closing Time moves it to the top.
		dragRow("Blue Hour", "Closing Time");
		awaitRows("[Blue Hour, Closing Time, Opening]");
		// While editing, a tap selects the row, and the extra bar's delete confirms it.
		tap("Closing Time");
		confirmDelete();
		awaitRows("[Blue Hour, Opening]");
		// done_btn ends editing; the playlist then opens with Shuffle above its songs and Mix as
		// its title.
		click(R.id.done_btn);

		awaitRows("[Shuffle, Blue Hour, Opening]");
		assertEquals("Mix", title());
		tap("Opening");
		await("player", () -> mHost.top() instanceof MediaLibraryPlayback);
		await("title", () -> text(R.id.info_text2).equals("Opening"));
		mHost.top().onBackPressed();
		// the library is back and has checked the unit again
		await("back", () -> mHost.top() instanceof MediaLibrary && !ShadowDialog.getLatestDialog().isShowing());

		// The playlist's own delete button followed by the confirmation removes Mix, leaving only
		// Add Playlist.
		click(R.id.delete_btn);
		confirmDelete();
		awaitRows("[Add Playlist]");
	}

	@Test
	public void phoneMusicBrowsesTheMediaStoreAndPlaysPublishedFromThePhone() {
		openLibrary();
		awaitRows("[This Phone, Music]");
		tap("This Phone");
		// The phone's music is organised by media store categories, not by folders.
		awaitRows("[Search, Albums, Artists, Playlists, Songs]");
		tap("Songs");
		awaitRows("[Search, Shuffle, Pocket Song]");
		tap("Pocket Song");
		// The renderer plays it only if it could fetch it from the phone's content server.
		await("player", () -> mHost.top() instanceof MediaLibraryPlayback);
		await("title", () -> text(R.id.info_text2).equals("Pocket Song"));
		assertEquals("Gamma", text(R.id.info_text1));
		assertEquals(ContentPlayerStatus.STATE_PLAYING, renderer().getTransportState());
	}

	@Test
	public void demoServerFromTheXmlBrowsesAndPlays() {
		// Demo mode is set on the service before the library starts, and no unit is searched for.
		mService = mHost.bind(() -> { });
		mService.setDemoMode(true);
		mHost.start(MediaLibrary.class);
		awaitRows("[Demo Music Server]");
		tap("Demo Music Server");
		awaitRows("[Artists, Albums]");
		tap("Albums");
		awaitRows("[Aurora, Lighthouse, Midnight Sun]");
		tap("Aurora");
		awaitRows("[First Light, Polar Night, Solar Wind]");
		tap("Polar Night");
		await("player", () -> mHost.top() instanceof MediaLibraryPlayback);
		await("title", () -> text(R.id.info_text2).equals("Polar Night"));
		assertEquals("Northern Lights", text(R.id.info_text1));
	}
}
