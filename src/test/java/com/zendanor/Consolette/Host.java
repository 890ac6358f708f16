/*
 * Supplies the phone behaviour that Robolectric leaves out, for one test at a time. The
 * constructor wires bindService to a newly created DSDController. run() turns what the app asked
 * of Robolectric (started activities, finish() calls, started services) into real lifecycle calls
 * on Host's own back stack, mOpen. open() and close() keep the stack's rules: one resumed activity
 * on top, the one below paused then stopped, results sent to the caller, and the previous activity
 * resumed when the top one goes. The unit list and the consolette.devices property are static and
 * outlive a Host, so stopUnits() must run after every test.
 */
package com.zendanor.Consolette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.zendanor.ConsoletteLib.DSDController;
import com.zendanor.ConsoletteLib.IServiceDLNA;
import com.zendanor.ConsoletteLib.IServiceFunction;
import com.zendanor.ConsoletteLib.IServiceNetwork;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.provider.DataDatabaseHelper;

import device.DeviceStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import media.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import radio.RadioDirectoryStandIn;

/**
 * The host helper: the part of a phone that Robolectric leaves out (GUIDE.md, "Robolectric does
 * less than a phone"). One per test, used from the test thread:
 * <pre>
 * Host host = new Host();               // creates DSDController; bindService of ActivityEx's three
 *                                       // intents now connects to its binders
 * host.launch();                        // opens the launcher activity: created, started, resumed
 * host.runUntil(() -&gt; host.top() instanceof Home, 20000);
 * host.close();                         // in @After: destroys the activities and the services
 * </pre>
 * The constructor also registers the MediaStore stand-in (phone music from consolette.phonemusic)
 * and, as a phone does, plays any sound file the app gives a MediaPlayer (res/raw: the click, the
 * alarm's default sound). unbindService does not call onServiceDisconnected, as on a phone (only
 * a service's dying process does).
 * <ul>
 * <li>{@link #run()} lets the main looper, the service's threads and the stand-ins run for
 * {@link #STEP_MS} (the Robolectric clock moves with the real one), then does what a phone does
 * with what the app asked for: each activity the app started opens in front (the one that was in
 * front is paused and stopped; FLAG_ACTIVITY_CLEAR_TOP first closes an open one of the same class
 * and all above it); each activity that called finish() closes, the activity that started it for a
 * result gets onActivityResult and, if it is now in front, resumes; each service the app started
 * (DSDAlarmController) is created the first time and gets onStartCommand.</li>
 * <li>{@link #runUntil(BooleanSupplier, long)} runs until the condition holds; false if the time
 * (ms) runs out first.</li>
 * <li>{@link #top()} the activity in front, {@link #activities()} the open ones from the bottom,
 * {@link #service()} the DSDController, {@link #bind()} a ServiceAdapter bound as ActivityEx binds
 * its own, for tests without a screen.</li>
 * <li>{@link #unit(String, String)} starts a device stand-in and lists it for discovery
 * (consolette.devices); {@link #stopUnits()} (in @After, after close()) stops them all;
 * {@link #directory(DeviceStandIn...)} starts the radio directory stand-in behind the units' proxy
 * setting.</li>
 * </ul>
 */
public class Host {

	/** Real (and Robolectric) time one {@link #run()} lets pass, in ms. */
	public static final long STEP_MS = 10;

	/**
	 * Bind actions in the order bind() tells them apart: index 0 network, 1 function, any other
	 * DLNA.
	 */
	private static final String[] BIND_ACTIONS = { IServiceNetwork.class.getName(),
			IServiceFunction.class.getName(), IServiceDLNA.class.getName() };

	/** An open activity: how it was started, and by whom for which request code. */
	private static class Open {
		/**
		 * caller is the entry that was on top when this one opened; a requestCode of -1 means no
		 * result is expected; resumed and stopped make sure each lifecycle call is made only once.
		 */
		ActivityController<? extends Activity> controller;
		Intent intent;
		Open caller;
		int requestCode;
		boolean resumed;
		boolean stopped;
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Created in the constructor; its binders answer all three bind intents until close() destroys
	 * it.
	 */
	private final ServiceController<DSDController> mService;
	private final List<Open> mOpen = new ArrayList<Open>();
	/**
	 * One controller per started service class name, created on the first start and destroyed in
	 * close().
	 */
	private final Map<String, ServiceController<? extends Service>> mStarted = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Start ids passed to onStartCommand count up from 1 across all services.
	 */
	private int mStartId;

	/** The device stand-ins {@link #unit(String, String)} started, in that order. */
	private static final List<DeviceStandIn> sUnits = new ArrayList<DeviceStandIn>();

	public Host() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// Every data source is reported with default media info, so the app's MediaPlayers can
		// prepare and play any file they are given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
		mService = Robolectric.buildService(DSDController.class).create();
		ComponentName name = new ComponentName(mApp, DSDController.class);
		for (String action : BIND_ACTIONS) {
			Intent intent = bindIntent(action);
			// Each intent maps to DSDController's component and to the binder onBind returns for
			// that intent, so an app bindService with the same action and package connects
			// directly.
			shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, name, mService.get().onBind(intent));
		}
	}

	private Intent bindIntent(String action) {
		return new Intent(action).setPackage(mApp.getPackageName());
	}

	public DSDController service() {
		return mService.get();
	}

	public Activity top() {
		// The last entry is in front; null before launch() and after close().
		return mOpen.isEmpty() ? null : mOpen.get(mOpen.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> ret = new ArrayList<Activity>();
		for (Open o : mOpen) {
			ret.add(o.controller.get());
		}
		return ret;
	}

	/** Opens the manifest's launcher activity, as a phone's launcher does. */
	public Activity launch() {
		return start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(new Intent(mApp, cls));
	}

	/** Opens the activity as the launcher would, then {@link #run()}s once. */
	public Activity start(Intent intent) {
		// A request code of -1, because the first activity has no caller waiting for a result.
		open(intent, -1);
		run();
		return top();
	}

	/**
	 * A ServiceAdapter bound through bindService with ActivityEx's three intents; the listener hears
	 * onBindCompleted.
	 */
	public ServiceAdapter bind(OnBindService listener) {
		final ServiceAdapter adapter = new ServiceAdapter(listener);
		for (final String action : BIND_ACTIONS) {
			mApp.bindService(bindIntent(action), new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder binder) {
					// The branch goes by this connection's own action, so each binder reaches the
					// adapter as its own interface.
					if (action.equals(BIND_ACTIONS[0])) {
						adapter.setListener(IServiceNetwork.Stub.asInterface(binder));
					} else if (action.equals(BIND_ACTIONS[1])) {
						adapter.setListener(IServiceFunction.Stub.asInterface(binder));
					} else {
						adapter.setListener(IServiceDLNA.Stub.asInterface(binder));
					}
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
		}
		// One run lets the connections arrive before the adapter is returned.
		run();
		return adapter;
	}

	public void run() {
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		boolean changed = true;
		// Passes repeat until one opens, closes and starts nothing, because each lifecycle call
		// can start or finish more; the main looper is idled at the end of every pass.
		while (changed) {
			changed = false;
			Intent intent;
			while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
				// The started-for-result list runs in step with the started list.
				int requestCode = -1;
				// With each application entry popped, the front activity's for-result entry is
				// popped as well, so the request code reaches open() and the two lists stay
				// paired.
				Activity any = top();
				if (any != null) {
					ShadowActivity.IntentForResult r = shadowOf(any).getNextStartedActivityForResult();
					requestCode = r == null ? -1 : r.requestCode;
				}
				if (intent.getComponent() == null) {
					// An intent with no component is skipped, but only after both of its entries
					// were popped.
					continue; // another app's activity
				}
				Open o = open(intent, requestCode);
				// With no activity in front, nothing was popped above, so the new activity's own
				// for-result list is popped once instead.
				if (any == null) {
					shadowOf(o.controller.get()).getNextStartedActivityForResult();
				}
				changed = true;
			}
			// Goes from the top down, so a finishing activity above closes, and the one below it
			// resumes, before that one is looked at; the size check keeps the index valid after a
			// removal.
			for (int i = mOpen.size() - 1; i >= 0; i--) {
				if (i < mOpen.size() && mOpen.get(i).controller.get().isFinishing()) {
					close(mOpen.get(i));
					changed = true;
				}
			}
			while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
				// Robolectric lists the bind intents here too; those are bound already.
				if (intent.getComponent() != null) {
					startService(intent);
					changed = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public boolean runUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			// The condition is checked before the time, so one that already holds returns true
			// even at the deadline; each failed check costs one run.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run();
		}
		return true;
	}

	/** Destroys the open activities from the top, the started services and DSDController. */
	public void close() {
		// Activities go first, from the top, then the started services and DSDController; the
		// current device is cleared and the looper idled so their last posted work runs before the
		// database is closed.
		clear(0);
		for (ServiceController<? extends Service> s : mStarted.values()) {
			s.destroy();
		}
		mService.destroy();
		DSDDeviceManager.Instance().setCurrentDevice(null);
		shadowOf(Looper.getMainLooper()).idle();
		closeDatabase();
	}

	/** The database helper is a process singleton; the next test's application needs a new one. */
	public static void closeDatabase() {
		try {
			// A missing field fails with IllegalStateException instead of leaving the old helper
			// in place.
			Field instance = DataDatabaseHelper.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			DataDatabaseHelper helper = (DataDatabaseHelper) instance.get(null);
			if (helper != null) {
				helper.close();
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a device stand-in at that loopback address and adds it to consolette.devices. */
	public static DeviceStandIn unit(String address, String friendlyName) {
		DeviceStandIn u = DeviceStandIn.start(address, friendlyName, null);
		sUnits.add(u);
		StringBuilder listed = new StringBuilder();
		for (DeviceStandIn d : sUnits) {
			listed.append(listed.length() == 0 ? "" : ",").append(d.address());
		}
		System.setProperty("consolette.devices", listed.toString());
		return u;
	}

	/** Stops the units {@link #unit(String, String)} started and clears consolette.devices. */
	public static void stopUnits() {
		try {
			for (DeviceStandIn u : sUnits) {
				u.stop();
			}
		} finally {
			// In the finally, so the list and the property are cleared even when stopping a unit
			// throws, and the next test starts with no units.
			sUnits.clear();
			System.clearProperty("consolette.devices");
		}
	}

	/**
	 * Starts the radio directory stand-in for these units and points each unit's proxy setting at
	 * it, the way the app reaches the directory; the caller stops it.
	 */
	public static RadioDirectoryStandIn directory(DeviceStandIn... units) {
		String[] macs = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			macs[i] = units[i].macAddress();
		}
		RadioDirectoryStandIn directory = RadioDirectoryStandIn.start(0, macs);
		for (DeviceStandIn u : units) {
			u.set("proxy", "1");
			u.set("proxyAddress", "127.0.0.1");
			u.set("proxyPort", String.valueOf(directory.port()));
		}
		return directory;
	}

	private Open open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// The intent must name a component, whose class is loaded and must be an Activity.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// CLEAR_TOP finds the lowest open activity of that class and closes it and everything
		// above; a new instance is then opened, not the old one reused.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < mOpen.size(); i++) {
				if (mOpen.get(i).controller.get().getClass() == cls) {
					clear(i);
					break;
				}
			}
		}
		Open below = mOpen.isEmpty() ? null : mOpen.get(mOpen.size() - 1);
		// In phone order: the activity below pauses before the new one is built, and stops only
		// after the new one is set up (created, started and resumed).
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Open o = new Open();
		o.intent = intent;
		o.caller = below;
		o.requestCode = requestCode;
		o.controller = Robolectric.buildActivity(cls, intent).setup();
		o.resumed = true;
		mOpen.add(o);
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		return o;
	}

	/** Finishes the open activities from index from up, then closes them from the top. */
	private void clear(int from) {
		// All are marked finishing first, so that as each is closed from the top, close() never
		// resumes one that is about to go.
		for (int i = from; i < mOpen.size(); i++) {
			mOpen.get(i).controller.get().finish();
		}
		while (mOpen.size() > from) {
			close(mOpen.get(mOpen.size() - 1));
		}
	}

	/** Closes a finished activity; the one now in front resumes unless it is finishing too. */
	private void close(Open o) {
		// Only removing the front entry brings another to the front; closing one underneath leaves
		// the top as it is.
		boolean wasTop = mOpen.get(mOpen.size() - 1) == o;
		mOpen.remove(o);
		if (o.resumed) {
			o.controller.pause();
			o.resumed = false;
		}
		// The result goes to the caller only when one was requested and the caller is still open;
		// it is read from the closing activity after its pause.
		if (o.requestCode >= 0 && mOpen.contains(o.caller)) {
			shadowOf(o.caller.controller.get()).callOnActivityResult(o.requestCode,
					shadowOf(o.controller.get()).getResultCode(), shadowOf(o.controller.get()).getResultIntent());
		}
		Open top = mOpen.isEmpty() ? null : mOpen.get(mOpen.size() - 1);
		// The new top is restarted if it was stopped, then resumed, before the closed activity is
		// stopped and destroyed, which is the order a phone uses.
		if (wasTop && top != null && !top.controller.get().isFinishing()) {
			if (top.stopped) {
				top.controller.restart();
				top.stopped = false;
			}
			top.controller.resume();
			top.resumed = true;
		}
		if (!o.stopped) {
			o.controller.stop();
		}
		o.controller.destroy();
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> s = mStarted.get(name);
		if (s == null) {
			try {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			mStarted.put(name, s);
		}
		// Every start, the first included, gets onStartCommand with its own intent and the next
		// start id.
		s.withIntent(intent).startCommand(0, ++mStartId);
	}
}
