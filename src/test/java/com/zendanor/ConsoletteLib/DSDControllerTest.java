/*
 * Drives DSDController end to end through the ServiceAdapter that a Host binds, with DeviceStandIn
 * units answering on loopback addresses. Asynchronous results are seen only through the three
 * registered callback stubs, which turn each callback into a short string in mHeard. await runs
 * the host until that string appears and then clears the list, so each call must be awaited before
 * the next one, or a leftover string could satisfy a later check. tearDown closes the host and
 * then stops every unit that Host.unit started.
 */
package com.zendanor.ConsoletteLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.zendanor.Consolette.Host;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import device.DeviceStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DSDController through ServiceAdapter, as the screens use it, with device stand-ins running.
 */
@RunWith(RobolectricTestRunner.class)
public class DSDControllerTest {

	private Host mHost;
	private ServiceAdapter mService;
	/** What the callbacks heard, e.g. "one hit", "info false", "MV 25". */
	private final List<String> mHeard = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Turns each search outcome into its own string, so a test can tell one hit, several hits, the
	 * last used device and no device apart.
	 */
	private final IServiceDLNACallback mDLNA = new IServiceDLNACallbackStub() {
		public void onOneHitDevice() {
			mHeard.add("one hit");
		}

		public void onMultiHitDevice() {
			mHeard.add("multi hit");
		}

		public void onLastOneHitDevice() {
			mHeard.add("last one hit");
		}

		public void onNoHitDevice() {
			mHeard.add("no hit");
		}
	};

	private final IServiceFunctionCallback mFunction = new IServiceFunctionCallbackStub() {
		public void onGetDeviceInfoSuccess(boolean isLastOne) {
			mHeard.add("info " + isLastOne);
		}
	};

	private final IServiceNetworkCallback mNetwork = new IServiceNetworkCallbackStub() {
		public void onSuccess() {
			mHeard.add("success");
		}

		public void onError() {
			mHeard.add("error");
		}

		// Records the displayed volume number, so setting "25" and then getting the volume is
		// awaited as "MV 25".
		public void onGetMVStatus(Volume value) {
			mHeard.add("MV " + value.getDispVolumeNum());
		}

		public void onGetSIStatus(InputSource value) {
			mHeard.add("SI " + value.getFunction());
		}

		public void onGetNetStatus(NetControl value) {
			mHeard.add("NET " + value.getPlayStatus());
		}

		public void onGetFriendlyName(String value) throws RemoteException {
			mHeard.add("name " + value);
		}
	};

	@Before
	public void setUp() {
		mHost = new Host();
		mService = mHost.bind(() -> { });
		// All three callbacks are registered before any test call, so no report from a test is
		// missed.
		mService.registerCallback(mDLNA);
		mService.registerCallback(mFunction);
		mService.registerCallback(mNetwork);
	}

	@After
	public void tearDown() {
		// The units are stopped in finally even if close throws, so the next test never finds a
		// unit left on the same address.
		try {
			mHost.close();
		} finally {
			Host.stopUnits();
		}
	}

	private void await(String heard) {
		// Waits at most 15000 ms, and the failure message lists everything heard. Clearing
		// afterwards means the second "success" in a test cannot be matched by the first one.
		assertTrue("no " + heard + " in " + mHeard, mHost.runUntil(() -> mHeard.contains(heard), 15000));
		mHeard.clear();
	}

	/** Boot's way to a unit: search, one hit, device information. */
	private DeviceStandIn connect() {
		// The unit is started before the search so that it is there to answer.
		DeviceStandIn u = Host.unit("127.0.3.2", "Living Room");
		mService.deviceSearch();
		await("one hit");
		// The false argument comes back in the callback, hence "info false".
		mService.getDeviceInfomation(false);
		await("info false");
		return u;
	}

	@Test
	public void oneUnitFoundBecomesCurrentAndItsInformationIsRead() {
		connect();

		DSDDevice d = mService.getCurrentDevice();
		assertEquals("127.0.3.2", d.getIpAddress());
		// 60 is the MaxVolume that the unit reports in its device information.
		assertEquals(60, d.getDeviceInfomation().getMaxVolume());
	}

	@Test
	public void searchReportsSeveralTheLastUsedOrNone() {
		DeviceStandIn[] units = { Host.unit("127.0.3.2", "Living Room"), Host.unit("127.0.3.3", "Kitchen") };
		mService.deviceSearch();
		await("multi hit");
		List<DSDDevice> devices = mService.getDevices();
		assertEquals(2, devices.size());

		// With the second device's UDN stored as the last one, the next search reports "last one
		// hit" and makes that device current, instead of reporting "multi hit".
		AppSettings.setLastUDN(mHost.service(), devices.get(1).getUdn());
		mService.deviceSearch();
		await("last one hit");
		assertEquals(devices.get(1).getIpAddress(), mService.getCurrentDevice().getIpAddress());

		for (DeviceStandIn u : units) {
			// Once every unit is silent, the search finds nothing and reports "no hit".
			u.setAnswering(false);
		}
		mService.deviceSearch();
		await("no hit");
	}

	@Test
	public void aSetChangesTheUnitAndTheGetReportsIt() {
		DeviceStandIn u = connect();

		mService.setMasterVolume("25");
		await("success");
		// The set has reached the unit, as its stored "volume" shows, before the get is asked to
		// report it.
		assertEquals("25", u.get("volume"));
		mService.getMVStatus();
		await("MV 25");

		mService.setInputSource(InputSource.Type.IRADIO1);
		await("success");
		assertEquals("IRADIO1", u.get("input"));
		mService.getSIStatus();
		await("SI IRADIO1");
	}

	@Test
	public void pollingReportsTheStatusUntilTheUnitStopsAnswering() {
		DeviceStandIn u = connect();

		mService.requestStartPolling(PollingType.H01);
		// Uses runUntil instead of await because the three reports can come in any order, and
		// await would clear the list after the first one. The values 20, AUX and Play are the
		// unit's starting state.
		assertTrue(mHost.runUntil(() -> mHeard.contains("MV 20") && mHeard.contains("SI AUX")
				&& mHeard.contains("NET Play"), 15000));

		// While polling goes on, a unit that stops answering is reported through onError. Polling
		// is stopped only after that report.
		u.setAnswering(false);
		await("error");
		mService.requestStopPolling();
	}

	@Test
	public void demoModeAnswersWithoutAUnit() {
		// Demo mode supplies a demo device as the current device, so the calls below are answered
		// with no unit started. The friendly name comes from the app's demo_friendly_name string.
		mService.setDemoMode(true);
		assertTrue(mService.getCurrentDevice().isDemoDevice());

		mService.getFriendlyName();
		await("name " + mHost.service().getString(R.string.demo_friendly_name));
		mService.setMasterVolume("30");
		await("success");
		mService.getMVStatus();
		await("MV 30");
	}
}
