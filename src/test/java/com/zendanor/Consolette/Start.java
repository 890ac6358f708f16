/*
 * Runs the app once as a launcher would and reports where it settles. It starts the requested
 * number of units and a radio directory, launches, then keeps running the host while comparing
 * successive text snapshots of the screen. Once the snapshot has stayed the same for QUIET_MS, or
 * MAX_MS has passed, it prints the last snapshot and draws the top activity with its shown dialogs
 * into a PNG. The nested finally blocks close the host, then the units, then the directory, even
 * when a step fails.
 */
package com.zendanor.Consolette;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import device.DeviceStandIn;

import radio.RadioDirectoryStandIn;

/**
 * The start (README): opens the app the way a phone's launcher does and shows where it settles.
 * <pre>
 * mvn -B -q test -Dtest=Start -Dconsolette.units=1
 * </pre>
 * consolette.units (0, 1 or 2; default 1) device stand-ins run on 127.0.0.2, 127.0.0.3, with
 * the radio directory stand-in behind their proxy setting, so internet radio works. Media servers
 * come from -Dconsolette.mediaservers=DIR[,DIR] and the phone's music from
 * -Dconsolette.phonemusic=DIR, if given (Surefire hands -D properties to the test JVM). The
 * manifest's launcher activity opens under Robolectric with the host helper doing the phone's
 * part; every activity the app opens is followed until the screen has not changed for
 * {@link #QUIET_MS}. Then the texts on the screen are printed and a screenshot is written to
 * target/start.png (or the file -Dconsolette.screenshot names).
 * <p>
 * Not a test: its name leaves it out of Surefire's default includes, so only -Dtest=Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The screen counts as settled when it has looked the same for this long (ms). */
	private static final long QUIET_MS = 6000;

	/** Gives up following the app after this long (ms). */
	private static final long MAX_MS = 60000;

	/**
	 * Unit names, reused in turn when more units are asked for than there are names.
	 */
	private static final String[] NAMES = { "Living Room", "Kitchen" };

	@Test
	public void start() throws Exception {
		// Integer.getInteger falls back to 1 when the property is missing or not a number.
		int units = Integer.getInteger("consolette.units", 1);
		DeviceStandIn[] running = new DeviceStandIn[units];
		for (int i = 0; i < units; i++) {
			// Unit i gets last address byte 2 + i, so units never share an address.
			running[i] = Host.unit("127.0.0." + (2 + i), NAMES[i % NAMES.length]);
		}
		String addresses = System.getProperty("consolette.devices", "");
		// The directory is made from the running units.
		RadioDirectoryStandIn directory = Host.directory(running);
		Host host = new Host();
		try {
			host.launch();

			String seen = screen(host);
			long since = System.currentTimeMillis();
			long end = since + MAX_MS;
			// since is reset on every change, so the loop ends only after QUIET_MS without one,
			// while end caps the whole wait at MAX_MS from the start; a last change at 10 s ends
			// it at 16 s.
			while (System.currentTimeMillis() - since < QUIET_MS && System.currentTimeMillis() < end) {
				host.run();
				String now = screen(host);
				if (!now.equals(seen)) {
					seen = now;
					since = System.currentTimeMillis();
				}
			}
			// The addresses printed come from consolette.devices, not from the units started
			// above, and only when units > 0.
			System.out.println("units: " + units + (units > 0 ? " (" + addresses + ")" : ""));
			System.out.print(seen);
			File png = new File(System.getProperty("consolette.screenshot", "target/start.png"));
			screenshot(host.top(), png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			try {
				host.close();
			} finally {
				Host.stopUnits();
				directory.stop();
			}
		}
	}

	/** The activity in front and the texts it and its dialogs show, one line each. */
	private static String screen(Host host) {
		StringBuilder sb = new StringBuilder();
		Activity top = host.top();
		sb.append("screen: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
		if (top != null) {
			texts(top.getWindow().getDecorView(), sb);
		}
		// Dialogs are listed after the activity, each under its own header, so a dialog opening or
		// closing counts as a change of screen.
		for (Dialog d : dialogs()) {
			sb.append("dialog:\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		// Only dialogs still showing are kept; a dismissed one drops out of the snapshot and the
		// screenshot.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden view skips its whole subtree, since isShown also checks its ancestors.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append("  ").append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window and, centred over it, each dialog shown. */
	private static void screenshot(Activity top, File png) throws Exception {
		View decor = top.getWindow().getDecorView();
		// Math.max(1, …) keeps createBitmap from getting a zero size when the window measures 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View v = d.getWindow().getDecorView();
			canvas.save();
			// Each dialog is offset by half the size difference; a 400 px wide dialog over a 1080
			// px bitmap is drawn from x = 340. save and restore keep one dialog's offset from
			// adding to the next.
			canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// Parent directories are made first, so the path works even when its directory does not
		// exist yet.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
