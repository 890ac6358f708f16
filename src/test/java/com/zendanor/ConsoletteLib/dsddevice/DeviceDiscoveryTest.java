package com.zendanor.ConsoletteLib.dsddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.DeviceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Renderer discovery through DSDDeviceManager and DlnaManagerService's natives (libdandm stand-in)
 * against device stand-ins on loopback addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    private final List<DeviceStandIn> mUnits = new ArrayList<DeviceStandIn>();
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private final DSDDeviceManager mManager = DSDDeviceManager.Instance();

    private final DSDDeviceManager.OnDeviceSearchResult mResult = new DSDDeviceManager.OnDeviceSearchResult() {
        public void onAddDevice(DSDDevice d) {
            mEvents.add("add " + d.getFriendlyName());
        }

        public void onRemoveDevice() {
            mEvents.add("remove");
        }
    };

    @After
    public void tearDown() {
        mManager.finalize();
        for (DeviceStandIn u : mUnits) {
            u.stop();
        }
        System.clearProperty("consolette.devices");
    }

    private DeviceStandIn unit(String address, String name) {
        DeviceStandIn u = DeviceStandIn.start(address, name, null);
        mUnits.add(u);
        return u;
    }

    private String nextEvent() throws InterruptedException {
        return mEvents.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aUnitIsFoundWithWhatItAnswers() throws Exception {
        DeviceStandIn u = unit("127.0.0.2", "Living Room");
        System.setProperty("consolette.devices", "127.0.0.2");

        mManager.deviceSearch(mResult, null);

        assertEquals("add Living Room", nextEvent());
        DSDDevice d = mManager.deviceList().get(0);
        assertEquals("127.0.0.2", d.getIpAddress());
        assertEquals(u.macAddress(), d.getMacAddress());
        assertEquals(u.get("modelName"), d.getModelName());
        assertTrue(mManager.isLastDeviceFind(u.macAddress()));
    }

    @Test
    public void aUnitThatStopsAnsweringIsLostOnRefresh() throws Exception {
        DeviceStandIn u = unit("127.0.0.2", "Living Room");
        System.setProperty("consolette.devices", "127.0.0.2");
        mManager.deviceSearch(mResult, null);
        assertEquals("add Living Room", nextEvent());

        u.setAnswering(false);
        mManager.refreshDeviceList(mResult);

        assertEquals("remove", nextEvent());
        assertTrue(mManager.deviceList().isEmpty());
        assertFalse(mManager.isLastDeviceFind(u.macAddress()));
    }

    @Test
    public void aUnitThatDoesNotAnswerIsNotFound() throws Exception {
        DeviceStandIn silent = unit("127.0.0.3", "Kitchen");
        silent.setAnswering(false);
        unit("127.0.0.2", "Living Room");
        // Listed first, so it has been probed when the second one is found.
        System.setProperty("consolette.devices", "127.0.0.3,127.0.0.2");

        mManager.deviceSearch(mResult, null);

        assertEquals("add Living Room", nextEvent());
        assertEquals(1, mManager.deviceList().size());
        assertFalse(mManager.isLastDeviceFind(silent.macAddress()));
    }
}
