/*
 * Process-wide singleton that keeps the list of discovered devices and drives discovery through a
 * DlnaManagerService. Callers start a search with deviceSearch, passing a callback. The discovery
 * side then reports results through add and remove, and each call forwards the change to that
 * callback. A non-null callback marks a search as running; finalize stops it and clears the
 * callback. Every public operation holds mLock. That lock is reentrant, so nested calls such as
 * add calling removeItem do not block.
 */
package com.zendanor.ConsoletteLib.dsddevice;

import com.zendanor.ConsoletteLib.service.DlnaManagerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DSDDeviceManager {

    private static final DSDDeviceManager instance = new DSDDeviceManager();

    protected List<DSDDevice> mDeviceList;
    protected DlnaManagerService mController;
    protected OnDeviceSearchResult mCallback;
    protected Object mLock;
    protected DSDDevice mCurrentDevice;

    private DSDDeviceManager() {
        // A copy-on-write list, so callers of deviceList iterate over a snapshot even while
        // devices are added or removed.
        mDeviceList = new CopyOnWriteArrayList<DSDDevice>();
        mController = new DlnaManagerService();
        mLock = new Object();
    }

    public static DSDDeviceManager Instance() {
        return instance;
    }

    public void deviceSearch(OnDeviceSearchResult cb, String lastDevice) {
        synchronized (mLock) {
            // Called directly, not by the garbage collector: it stops any search still running
            // before the list is cleared.
            finalize();
            mDeviceList.clear();
            mCallback = cb;
            mController.start(lastDevice);
            mController.searchDevice();
        }
    }

    public void refreshDeviceList(OnDeviceSearchResult cb) {
        synchronized (mLock) {
            // A non-null callback means a search is running, so only the list is refreshed.
            // Otherwise a fresh search starts with no last device, and the new callback is used.
            if (mCallback != null) {
                mDeviceList.clear();
                mController.refreshDeviceList();
            } else {
                deviceSearch(cb, null);
            }
        }
    }

    public boolean isLastDeviceFind(String aMacAddress) {
        synchronized (mLock) {
            boolean res = false;
            // A null or empty MAC returns false without asking the controller.
            if ((aMacAddress != null) && (aMacAddress.isEmpty() == false)) {
                res = mController.isLastDeviceFind(aMacAddress);
            }
            return res;
        }
    }

    @Override
    @SuppressWarnings("javadoc")
    public void finalize() {
        synchronized (mLock) {
            if (mCallback != null) {
                mController.stop();
                mCallback = null;
            }
        }
    }

    public void add(DSDDevice d) {
        synchronized (mLock) {
            // Drops any entry with the same UDN first, so a rediscovered device replaces its old
            // entry instead of adding a duplicate.
            this.removeItem(d.getUdn());
            mDeviceList.add(d);
            if (mCallback != null) {
                // Callbacks run while mLock is held.
                mCallback.onAddDevice(d);
            }
        }
    }

    public void remove(String udn) {
        synchronized (mLock) {
            removeItem(udn);
            if (mCallback != null) {
                mCallback.onRemoveDevice();
            }
        }
    }

    private void removeItem(String udn) {
        synchronized (mLock) {
            int removeIdx = -1;
            int index = 0;
            // Scans the whole list and keeps the last matching index; only that one entry is
            // removed. Every listed device must have a non-null UDN for the equals call.
            while (index < mDeviceList.size()) {
                DSDDevice d = mDeviceList.get(index);
                if (d.getUdn().equals(udn)) {
                    removeIdx = index;
                }
                index++;
            }
            if (removeIdx >= 0) {
                mDeviceList.remove(removeIdx);
            }
        }
    }

    public void setCurrentDevice(DSDDevice aCurrentDevice) {
        synchronized (mLock) {
            mCurrentDevice = aCurrentDevice;
        }
    }

    public DSDDevice getCurrentDevice() {
        synchronized (mLock) {
            return mCurrentDevice;
        }
    }

    public List<DSDDevice> deviceList() {
        synchronized (mLock) {
            // Returns the live list, not a copy.
            return mDeviceList;
        }
    }

    protected DSDDevice getDeviceForUdn(String aUdn) {
        synchronized (mLock) {
            for (DSDDevice device : mDeviceList) {
                if (aUdn.equals(device.getUdn())) {
                    return device;
                }
            }
            // Throws when no device matches. aUdn must not be null.
            throw new RuntimeException("Error DSDDeviceManager#getDeviceForUdn "
                    + aUdn);
        }
    }

    protected DSDDevice getDeviceForMac(String aMacAddress) {
        synchronized (mLock) {
            for (DSDDevice device : mDeviceList) {
                if (aMacAddress.equals(device.getMacAddress())) {
                    return device;
                }
            }
            throw new RuntimeException("Error DSDDeviceManager#getDeviceForMac " + aMacAddress);
        }
    }

    public interface OnDeviceSearchResult {
        public void onAddDevice(DSDDevice d);

        public void onRemoveDevice();
    }

}
