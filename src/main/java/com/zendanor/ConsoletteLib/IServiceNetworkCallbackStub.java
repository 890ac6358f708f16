/*
 * Gives callback implementations default behaviour. It records the wall-clock time of each
 * useSetCmd per WaitCommand, and isAvailableGetCmd reports a command unavailable for one second
 * after its last set. All status and result callbacks only write a verbose log line, so subclasses
 * override the ones they need.
 */
package com.zendanor.ConsoletteLib;

import android.os.RemoteException;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.util.command.Sleep;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.util.command.Volume;

import java.util.HashMap;
import java.util.Map;

public abstract class IServiceNetworkCallbackStub extends IServiceNetworkCallback.Stub
{

    /**
     * One second, expressed in milliseconds.
     */
    public static final long GET_CMD_AVAILABLE_DELAY = 1000L;

    /**
     * Maps each command to the currentTimeMillis value of its latest useSetCmd. Lookups depend on
     * WaitCommand's equals and hashCode, and HashMap also accepts a null command as a key.
     */
    protected Map<WaitCommand, Long> mLastTimeUseSetCmd;

    public IServiceNetworkCallbackStub()
    {
        // The map starts empty, so every command counts as available until it is first set.
        mLastTimeUseSetCmd = new HashMap<>();
    }

    @Override
	public void useSetCmd(WaitCommand cmd)
    {
        long nowTime = System.currentTimeMillis();
        // A repeated set overwrites the stored time, so the one-second window restarts from the
        // latest call.
        mLastTimeUseSetCmd.put(cmd, Long.valueOf(nowTime));
    }

    @Override
	public boolean isAvailableGetCmd(WaitCommand cmd)
    {
        boolean isAvailable = true;
        // A command that has never been set is always available.
        if (mLastTimeUseSetCmd.containsKey(cmd)) {
            long nowTime = System.currentTimeMillis();
            long lastTime = mLastTimeUseSetCmd.get(cmd).longValue();
            // For example, a set at 10,000 ms and a query at 10,600 ms gives 600 < 1000, so the
            // result is false. A query at 11,000 ms gives 1000, which is not below 1000, so the
            // result is true.
            if (nowTime - lastTime < 1000L) {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    @Override
	public void onSuccess() throws RemoteException
    {
        // The default handler only logs; subclasses override it to act on the notification.
        LogUtil.v("do onSuccess");
    }

    @Override
	public void onError() throws RemoteException
    {
        LogUtil.v("do onError");
    }

    @Override
	public void onGetDispSetting(String value) throws RemoteException
    {
        LogUtil.v("do onGetDispSetting");
    }

    @Override
	public void onGetLanguage(String value) throws RemoteException
    {
        LogUtil.v("do onGetLanguage");
    }

    @Override
	public void onGetSIStatus(InputSource value) throws RemoteException
    {
        LogUtil.v("do onGetSIStatus");
    }

    /* (非 Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceNetworkCallback#onGetNetStatus(com.zendanor.Consolette.util.command.NetControl)
     */
    @Override
    public void onGetNetStatus(NetControl value) throws RemoteException {
        LogUtil.v("do onGetNetStatus");
    }

    /* (非 Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceNetworkCallback#onGetNetworkSetting(com.zendanor.Consolette.util.command.Network)
     */
    @Override
    public void onGetNetworkSetting(Network value) throws RemoteException {
        LogUtil.v("do onGetNetworkSetting");
    }

    @Override
	public void onGetSourceName(SourceName value) throws RemoteException
    {
        LogUtil.v("do onGetSourceName");
    }

    @Override
	public void onGetClockStatus(Clock value) throws RemoteException
    {
        LogUtil.v("do onGetClockStatus");
    }


    @Override
	public void onGetMVStatus(Volume value) throws RemoteException
    {
        LogUtil.v("do onGetMVStatus");
    }

    @Override
	public void onGetVolLimStatus(Volume value) throws RemoteException
    {
        LogUtil.v("do onGetVolLimStatus");
    }

    @Override
	public void onGetStartVolStatus(Volume value) throws RemoteException
    {
        LogUtil.v("do onGetStartVolStatus");
    }

    @Override
	public void onGetFriendlyName(String value) throws RemoteException
    {
        LogUtil.v("do onGetFriendlyName");
    }

    /* (非 Javadoc)
     * @see com.zendanor.ConsoletteLib.IServiceNetworkCallback#onGetSleepStatus(com.zendanor.Consolette.util.command.Sleep)
     */
    @Override
    public void onGetSleepStatus(Sleep value) throws RemoteException {
        LogUtil.v("do onGetSleepStatus");
    }

    @Override
	public void onGetBatStatus(String value) throws RemoteException
    {
        LogUtil.v("do onGetBatStatus");
    }

    @Override
	public void onGetColorStatus(String value) throws RemoteException
    {
        LogUtil.v("do onGetColorStatus");
    }

    @Override
	public void onGetIRadioStatus(String value) throws RemoteException
    {
        LogUtil.v("do onGetIRadioStatus");
    }

    @Override
	public void onRemainSleepTime(int remainTime) throws RemoteException {
        // The base class ignores remainTime and only logs the call.
        LogUtil.v("do onRemainSleepTime");
    }
}
