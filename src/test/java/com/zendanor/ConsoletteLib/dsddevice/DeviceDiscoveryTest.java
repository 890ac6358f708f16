/*
 * Checks renderer discovery in DSDDeviceManager against DeviceStandIn units on loopback addresses.
 * A unit that answers is added with the address, MAC and model it reports, one that falls silent
 * is removed on refresh, and one that never answers is skipped. Results arrive on the
 * OnDeviceSearchResult listener, which queues short strings that nextEvent waits for. The manager
 * is the shared Instance(), so tearDown finalizes it and stops every unit after each test.
 */
package com.zendanor.ConsoletteLib.dsddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendanor.Consolette.Host;

import device.DeviceStandIn;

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

    /**
     * A blocking queue lets the test thread wait for results that the search reports
     * asynchronously.
     */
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
        try {
            // finalize runs inside try so that Host.stopUnits still runs if it throws.
            mManager.finalize();
        } finally {
            Host.stopUnits();
        }
    }

    private String nextEvent() throws InterruptedException {
        // Returns null after 10 seconds, so a missing event fails the assertEquals instead of
        // hanging the test.
        return mEvents.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aUnitIsFoundWithWhatItAnswers() throws Exception {
        DeviceStandIn u = Host.unit("127.0.0.2", "Living Room");

        mManager.deviceSearch(mResult, null);

        assertEquals("add Living Room", nextEvent());
        DSDDevice d = mManager.deviceList().get(0);
        assertEquals("127.0.0.2", d.getIpAddress());
        assertEquals(u.macAddress(), d.getMacAddress());
        assertEquals(u.get("modelName"), d.getModelName());
        // isLastDeviceFind is true for the MAC of a unit in the current list.
        assertTrue(mManager.isLastDeviceFind(u.macAddress()));
    }

    @Test
    public void aUnitThatStopsAnsweringIsLostOnRefresh() throws Exception {
        DeviceStandIn u = Host.unit("127.0.0.2", "Living Room");
        mManager.deviceSearch(mResult, null);
        assertEquals("add Living Room", nextEvent());

        u.setAnswering(false);
        // The refresh probes the listed unit again, and because it no longer answers it is
        // reported as "remove" and dropped from the list.
        mManager.refreshDeviceList(mResult);

        assertEquals("remove", nextEvent());
        assertTrue(mManager.deviceList().isEmpty());
        assertFalse(mManager.isLastDeviceFind(u.macAddress()));
    }

    @Test
    public void aUnitThatDoesNotAnswerIsNotFound() throws Exception {
        // Listed first, so it has been probed when the second one is found.
        DeviceStandIn silent = Host.unit("127.0.0.3", "Kitchen");
        silent.setAnswering(false);
        Host.unit("127.0.0.2", "Living Room");

        mManager.deviceSearch(mResult, null);

        // The first event is for Living Room, and the list size of 1 shows that Kitchen was never
        // added.
        assertEquals("add Living Room", nextEvent());
        assertEquals(1, mManager.deviceList().size());
        assertFalse(mManager.isLastDeviceFind(silent.macAddress()));
    }
}
