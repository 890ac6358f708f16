/*
 * ServiceAdapter forwards the app's requests to three remote service interfaces: network, function
 * and DLNA. Each is handed in through a setListener overload, and whichever overload fills the
 * last empty slot calls OnBindService.onBindCompleted. Network get and set requests, and a few
 * function and DLNA requests, are queued on a shared static thread pool and return at once. Most
 * other calls run on the caller's thread and return a fallback value when the remote call throws
 * RemoteException. Most setters first tell an optional restrict-command filter which WaitCommand
 * they affect, so that filter hears of the change before the service does.
 */
package com.zendanor.Consolette;

import android.os.Bundle;
import android.os.RemoteException;

import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Display;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.util.command.Vtuner;
import com.zendanor.ConsoletteLib.IServiceDLNA;
import com.zendanor.ConsoletteLib.IServiceDLNACallback;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2;
import com.zendanor.ConsoletteLib.IServiceFunction;
import com.zendanor.ConsoletteLib.IServiceFunctionCallback;
import com.zendanor.ConsoletteLib.IServiceNetwork;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceAdapter {

    private static final int EXEC_THREAD_MAX = 5;
    /**
     * The pool is static, so every ServiceAdapter instance shares the same five worker threads.
     * Tasks beyond five wait in the pool's queue and start in submission order. Up to five can run
     * at once, so a get queued after a set may reach the service before that set finishes.
     */
    private static ExecutorService sExecutor  = Executors.newFixedThreadPool(EXEC_THREAD_MAX);

    /**
     * Holds the function interface. It stays null until setListener(IServiceFunction) runs, and
     * methods that dereference it without a check need it set first.
     */
    private IServiceFunction mAppListener;
    private IServiceNetwork mNetListener;
    private IServiceDLNA mDLNAListener;
    private OnBindService mBindService;

    /**
     * Optional and replaced wholesale by registerResitctCmdFilter. While it is null, setters skip
     * the useSetCmd notification and go straight to the service.
     */
    private IServiceNetworkCallback mRestrictCmdFilter = null;


    /**
     * The listener is kept only to be told when all three remote interfaces are present.
     */
    public ServiceAdapter(OnBindService listener) {
        mBindService = listener;
    }

    /*
     * broadcast
     */
    public void setListener(IServiceNetwork listener) {
        mNetListener = listener;

        // The check runs after every assignment, so onBindCompleted fires on whichever of the
        // three setListener calls completes the set. It fires again if any listener is set once
        // more while the other two are still non-null. Passing null clears the slot without any
        // notification.
        if ((mNetListener != null) && (mAppListener != null) && (mDLNAListener != null)) {
            mBindService.onBindCompleted();
        }
    }

    /**
     * Delegates to the network service as soon as it is called, with no queuing. mNetListener must
     * already be set, because the reference is used without a null check. A RemoteException is
     * printed and the callback stays unregistered.
     */
    public void registerCallback(IServiceNetworkCallback cb) {
        try {
            mNetListener.registerCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterCallback(IServiceNetworkCallback cb) {
        try {
            mNetListener.unregisterCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A later call overwrites the earlier filter, and passing null turns the set-command
     * notifications off. The filter is read when each queued task runs, not when the task is
     * submitted.
     */
    public void registerResitctCmdFilter(IServiceNetworkCallback filter) {
        mRestrictCmdFilter = filter;
    }

    /*
     * function
     */
    public void setListener(IServiceFunction listener) {
        mAppListener = listener;

        if ((mNetListener != null) && (mAppListener != null) && (mDLNAListener != null)) {
            mBindService.onBindCompleted();
        }
    }

    /**
     * The overload is chosen by the static type of the argument. A callback object that implements
     * several callback interfaces must be cast to choose which service receives it.
     */
    public void registerCallback(IServiceFunctionCallback cb) {
        try {
            mAppListener.registerCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterCallback(IServiceFunctionCallback cb) {
        try {
            mAppListener.unregisterCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setListener(IServiceDLNA listener) {
        mDLNAListener = listener;

        if ((mNetListener != null) && (mAppListener != null) && (mDLNAListener != null)) {
            mBindService.onBindCompleted();
        }
    }

    public void registerCallback(IServiceDLNACallback cb) {
        try {
            mDLNAListener.registerCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterCallback(IServiceDLNACallback cb) {
        try {
            mDLNAListener.unregisterCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * IServiceDLNACallback2 callbacks go to the service's separate registerCallback2 entry point,
     * not to registerCallback.
     */
    public void registerCallback(IServiceDLNACallback2 cb) {
        try {
            mDLNAListener.registerCallback2(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterCallback(IServiceDLNACallback2 cb) {
        try {
            mDLNAListener.unregisterCallback2(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /*
     * broadcast
     */

    public void getDispSetting() {
        // Returns as soon as the task is queued, and nothing is returned to the caller. Any
        // RemoteException is printed from the pool thread.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getDispSetting();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDisplaySetting(final Display.Type value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Within the same task, the filter is told about the matching get command,
                    // WaitCommand.GetDispSetting, before the set is sent. The filter therefore
                    // always hears of the change first, even though the task runs later than the
                    // caller.
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetDispSetting);
                    }
                    // The enum is turned into its string form on the pool thread. A null value
                    // throws NullPointerException there, not in the caller.
                    mNetListener.setDisplaySetting(value.getString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getSIStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getSIStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setInputSource(final InputSource.Type value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        // Changing the input source is tied to the SI status command, the same one
                        // getSIStatus asks for.
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetSIStatus);
                    }
                    mNetListener.setInputSource(value.getString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getLanguage() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getLanguage();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setLangSetting(final Language.Type value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetLanguage);
                    }
                    // Unlike the other enum setters, this one sends the value's XML string form
                    // rather than getString().
                    mNetListener.setLangSetting(value.getXMLString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getNetStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getNetStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setNetControl(final NetControl.Type value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetStatus);
                    }
                    mNetListener.setNetControl(value.getString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getNetworkSetting() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getNetworkSetting();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setNetworkSetting(final Network value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetworkSetting);
                    }
                    // Passes the Network object itself, without converting it to a string. The
                    // object is read when the task runs, so changes made to it after the call but
                    // before the task starts are what the service receives.
                    mNetListener.setNetworkSetting(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getSourceName() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getSourceName();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSourceName(final SourceName value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetSourceName);
                    }
                    // Like setNetworkSetting, this passes the caller's object on unchanged.
                    mNetListener.setSourceName(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getClockStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getClockStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setClock(final Clock value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetClockStatus);
                    }
                    // The filter notification uses GetClockStatus, which is the command
                    // getClockStatus requests.
                    mNetListener.setClock(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is the only network setter here that never notifies the restrict-command filter. It
     * goes straight to setVtuner on the pool thread.
     */
    public void setVtuner(final Vtuner value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.setVtuner(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getMVStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getMVStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The volume is passed as a string and is not checked here, so its format is whatever the
     * service accepts.
     */
    public void setMasterVolume(final String value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetMVStatus);
                    }
                    mNetListener.setMasterVolume(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getVolLimStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getVolLimStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Notifies only GetVolLimStatus. The combined setter below notifies both volume-related
     * commands.
     */
    public void setVolLimit(final String value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetVolLimStatus);
                    }
                    mNetListener.setVolLimit(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getStartVolStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getStartVolStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setStartVolume(final String value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetStartVolStatus);
                    }
                    mNetListener.setStartVolume(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getVolLimitAndStartVol() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getVolLimitAndStartVol();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A single remote call changes two values, so the filter is told about both affected get
     * commands. For example, passing limit "60" and start "30" marks GetVolLimStatus and then
     * GetStartVolStatus before setVolLimitAndStartVol is sent.
     */
    public void setVolLimitAndStartVol(final String limit, final String start) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetVolLimStatus);
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetStartVolStatus);
                    }
                    mNetListener.setVolLimitAndStartVol(limit, start);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getFriendlyName() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getFriendlyName();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The name string is forwarded unchanged after the filter hears GetFriendlyName.
     */
    public void setFriendlyName(final String value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetFriendlyName);
                    }
                    mNetListener.setFriendlyName(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getSleepStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getSleepStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The timer value is sent as a string and is not checked here. The filter is told about
     * GetSleepStatus first.
     */
    public void setSleepTimer(final String value) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRestrictCmdFilter != null) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.GetSleepStatus);
                    }
                    mNetListener.setSleepTimer(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This request and the two after it have no setter in this class, so they never involve the
     * restrict-command filter.
     */
    public void getBatStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getBatStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getColorStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getColorStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getIRadioStatus() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetListener.getIRadioStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * function
     */
    public void setDemoMode(boolean isDemoMode) {
        // Runs on the caller's thread, unlike the network requests. It throws NullPointerException
        // if the function listener has not been set yet.
        try {
            mAppListener.setDemoMode(isDemoMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isDemoMode() {
        // Starts as true, so a failed remote call reports demo mode on, not off.
        boolean isDemo = true;
        try {
            isDemo = mAppListener.isDemoMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isDemo;
    }

    /**
     * The PollingType is passed straight through. The service decides what is polled and how
     * often.
     */
    public void requestStartPolling(PollingType disp) {
        try {
            mAppListener.requestStartPolling(disp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
        
    public void requestStopPolling() {
        try {
            mAppListener.requestStopPolling();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public boolean requestReStartPolling() {
        // Starts as false, so a failed remote call reads as "polling not restarted".
        boolean isUsePolling=false;
        try {
            isUsePolling = mAppListener.requestReStartPolling();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isUsePolling;
    }

    /**
     * A synchronous call: when it returns without an exception, the service has received the
     * selection.
     */
    public void selectedCurrentDevice(DSDDevice device) {
        try {
            mAppListener.selectedCurrentDevice(device);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public DSDDevice getCurrentDevice() {
        // Stays null if the remote call fails. Callers must also be ready for a null from the
        // service itself.
        DSDDevice device = null;
        try {
            device = mAppListener.getCurrentDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return device;
    }

    public List<DSDDevice> getDevices() {
        // On failure the result is null, not an empty list, so callers need a null check before
        // iterating.
        List<DSDDevice> list = null;
        try {
            list = mAppListener.getDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the service's cached volume, or null on RemoteException. No new request goes to the
     * device.
     */
    public Volume getLastMV() {
        Volume volume = null;
        try {
            volume = mAppListener.getLastMV();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return volume;
    }

    /**
     * Like getLastMV, this reads a cached value from the function service and returns null on
     * failure.
     */
    public InputSource getLastSIStatus() {
        InputSource source = null;
        try {
            source = mAppListener.getLastSIStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Queued on the shared pool, unlike the other function-service calls above it. The flag is
     * captured when the call is made.
     */
    public void getDeviceInfomation(final boolean isLastOne) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mAppListener.getDeviceInfomation(isLastOne);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Device search and device-list refresh go through the pool, while the server-list refresh
     * below runs on the caller's thread.
     */
    public void deviceSearch() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDLNAListener.deviceSearch();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void refreshDeviceList() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDLNAListener.refreshDeviceList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronous, so the caller is blocked until the remote call returns or throws.
     */
    public void refreshServerList() {
        try {
            mDLNAListener.refreshServerList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int startGetContentList(String serverUdn, String objectId, String isReAssignTrackNumber) {
        // -1 marks a failed remote call. Otherwise the caller gets the ID the service returned,
        // which is the value to pass to cancelContentListOperation.
        int retValue = -1;
        try {
            retValue = mDLNAListener.startGetContentList(serverUdn, objectId, isReAssignTrackNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public int startSearchContentList(String serverUdn, String objectId, String searchText) {
        // Uses the same -1 failure value and operation-ID contract as startGetContentList.
        int retValue = -1;
        try {
            retValue = mDLNAListener.startSearchContentList(serverUdn, objectId, searchText);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Cancels the single operation with this ID. The ID comes from one of the two start methods.
     */
    public void cancelContentListOperation(int oprID) {
        try {
            mDLNAListener.cancelContentListOperation(oprID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every pending content-list operation on the DLNA service, regardless of which start
     * method began it.
     */
    public void cancelAllContentListOperation() {
        try {
            mDLNAListener.cancelAllContentListOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestDLNAPlaybackStatus() {
        try {
            mDLNAListener.requestPlaybackStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event names and the reset flag are forwarded unchanged. What reset means is decided by
     * the service.
     */
    public void registerDLNAPlaybackNotificationEvents(String[] events, boolean reset) {
        try {
            mDLNAListener.registerPlaybackNotificationEvents(events, reset);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterDLNAPlaybackNotificationEvents(String[] events, boolean reset) {
        try {
            mDLNAListener.unregisterPlaybackNotificationEvents(events, reset);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bundle does nothing at all. For a non-null bundle, the filter is told about each
     * command whose key is present before the bundle is sent. A bundle with both "position" and
     * "volume_value" marks DLNA_Seek and then DLNA_SetVolume, while a bundle with neither key
     * marks nothing.
     */
    public void executeDLNAPlaybackCommand(Bundle b) {
        if(b != null) {
            try {
                if(mRestrictCmdFilter != null) {
                    if(b.containsKey("position")) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.DLNA_Seek);
                    }
                    if(b.containsKey("volume_value")) {
                        mRestrictCmdFilter.useSetCmd(WaitCommand.DLNA_SetVolume);
                    }
                }
                mDLNAListener.executePlaybackCommand(b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the only method here that checks its listener for null. It returns false both when
     * the DLNA service has not been set and when the remote call throws.
     */
    public boolean isPlaybackControlling() {
        if(mDLNAListener != null) {
            try {
                return mDLNAListener.isPlaybackControlling();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs on the caller's thread and, like most DLNA calls, uses mDLNAListener without a null
     * check.
     */
    public void viewHomeFinish() {
        try {
            mDLNAListener.viewHomeFinish();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
