/*
 * Polls the current device for status on a repeating timer and passes the results to the
 * DSDController. start() replaces any running Timer with a task that runs at once and then every
 * mInterval milliseconds. On each run the task builds a CommandArray for the current PollingType,
 * optionally thinned by the registered filter, and posts it through ApiOperation, or through
 * ApiOperationDemo in demo mode. Results come back to onSuccess or onError on this object. mTimer
 * is the shared flag that stops the task from sending and stops results from being forwarded once
 * stop() has run.
 */
package com.zendanor.ConsoletteLib.dsdtimer;

import android.os.RemoteException;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Sleep;
import com.zendanor.ConsoletteLib.DSDController;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetBatStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetFriendlyName;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetMVStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSIStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSleepStatus;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiOperation;
import com.zendanor.ConsoletteLib.other.webapi.ApiOperationDemo;
import com.zendanor.ConsoletteLib.other.webapi.CommandArray;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own result callback, so every posted CommandArray reports back here rather than to
 * the timer task.
 */
public class Polling implements com.zendanor.ConsoletteLib.other.webapi.ApiOperation.OnApiOperationResult {
    private DSDController mController;

    /**
     * Inside PollingTimer, `this` is the task, so this field lets the task pass the outer Polling
     * to post() as the result listener.
     */
    private Polling mThis = this;
    private Timer mTimer;
    /**
     * Current polling mode, written by the PollingTimer constructor and read on every run and in
     * onSuccess; stop() leaves it unchanged, so restart() can resume the last mode.
     */
    private PollingType mDispType = PollingType.NONE;
    /**
     * Period in milliseconds between task runs; Timer.schedule with a period uses fixed-delay
     * timing, so a slow run pushes the next one back.
     */
    private int mInterval = 500;

    private IServiceNetworkCallback mRestrictCmdFilter = null;  // if not using, this is null.

    public Polling(DSDController controller) {
        mController = controller;
    }
    /**
     * With no filter, every status command that the mode asks for is sent; the filter is consulted
     * only for MVS, SIS, SLP and NET, not for battery or friendly name.
     */
    public void registerResitctCmdFilter(IServiceNetworkCallback filter) { mRestrictCmdFilter = filter; }

    /**
     * Calling stop() first keeps at most one Timer alive; the delay of 0 makes the first poll
     * happen immediately on the timer thread.
     */
    public void start(PollingType disp) {
        LogUtil.v("do Polling#start");
        stop();
        mTimer = new Timer();
        mTimer.schedule(new PollingTimer(disp), 0, mInterval);
    }

    /**
     * Setting mTimer to null matters beyond cleanup: run(), onSuccess() and onError() treat null
     * as "polling finished", so responses already in flight are ignored afterwards.
     */
    public void stop() {
        LogUtil.v("do Polling#stop");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Returns false and does nothing if no mode has ever been started, since mDispType stays NONE
     * until a PollingTimer is built.
     */
    public boolean restart(){
        boolean res = false;
        if(mDispType != PollingType.NONE){
            start(mDispType);
            res = true;
        }
        return res;
    }

    /**
     * Timer task whose run() picks a command set by mDispType; it runs on the Timer's background
     * thread, not the caller's.
     */
    class PollingTimer extends TimerTask {

        /**
         * Constructing the task switches the outer mode at once, before the first run, so
         * onSuccess starts dropping responses tagged with the previous mode right away.
         */
        public PollingTimer(PollingType disp) {
            mDispType = disp;
        }

        @Override
        public void run() {
            // for judging whether to polling finish
            if (mTimer != null) {
                // mDispType is read on every run, not captured once, so a later start() with a new
                // task changes what this switch sees.
                switch (mDispType) {
                case H01:
                    startH01();
                    break;
                case H01_01:
                    startH01_01();
                    break;

                case I05:
                    startI05();
                    break;

                case I06:
                    startI06();
                    break;
                case I06_01:
                    startI06_01();
                    break;
                    
                case I11:
                    startI11();
                    break;
                case I14:
                    startI14();
                    break;

                case I13:
                    startI13();
                    break;
                case I13_01:
                    startI13_01();
                    break;

                case I15:
                    startI15();
                    break;
                case I15_01:
                    startI15_01();
                    break;

                case M01:
                    startM01();
                    break;
                case M02:
                    startM02();
                    break;
                case M03:
                    startM03();
                    break;
                case M04:
                    startM04();
                    break;
                case M05:
                    startM05();
                    break;
                case M09:
                    startM09();
                    break;

                case I17:
                    startI17();
                    break;
                case I17_01:
                    startI17_01();
                    break;

                case I18:
                    startI18();
                    break;
                case I18_01:
                    startI18_01();
                    break;

                case T01:
                    startT01();
                    break;

                case S06:
                    startS06();
                    break;

                // Reached for NONE, so a timer started with NONE runs but sends nothing.
                default:
                    break;
                }
            }
        }

        /**
         * For example, H01 sends up to five commands in this order: MVS, SIS, SLP, NET, then
         * battery, which is added only if the current device reports battery support.
         */
        protected void startH01() {
            LogUtil.v("********************[START - H01]********************");

            CommandArray cmds = new CommandArray();
            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);
            addCmdBAT(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - H01]********************");
        }

        /**
         * The _01 variants send the same set as their base mode but without the MV status command.
         */
        protected void startH01_01() {
            LogUtil.v("********************[START - H01_01]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);
            addCmdBAT(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - H01_01]********************");
        }

        /**
         * Sleep status only, so only notifyRemainSleepTime fires for this mode.
         */
        protected void startI05() {
            LogUtil.v("********************[START - I05]********************");

            CommandArray cmds = new CommandArray();

            addCmdSLP(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I05]********************");
        }

        protected void startI06() {
            LogUtil.v("********************[START - I06]********************");
            CommandArray cmds = new CommandArray();

            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdNET(cmds);
            addCmdSLP(cmds);
            
            doOperation(cmds);
            LogUtil.v("********************[END - I06]********************");
        }

        protected void startI06_01() {
            LogUtil.v("********************[START - I06_01]********************");
            CommandArray cmds = new CommandArray();

            addCmdSIS(cmds);
            addCmdNET(cmds);
            addCmdSLP(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I06_01]********************");
        }

        /**
         * I11, I14 and M01 through M05 each poll network status alone.
         */
        protected void startI11() {
            LogUtil.v("********************[START - I11]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I11]********************");
        }

        protected void startI14() {
            LogUtil.v("********************[START - I14]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I14]********************");
        }

        protected void startI13() {
            LogUtil.v("********************[START - I13]********************");

            CommandArray cmds = new CommandArray();
            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I13]********************");
        }

        protected void startI13_01() {
            LogUtil.v("********************[START - I13_01]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I13_01]********************");
        }

        protected void startI15() {
            LogUtil.v("********************[START - I15]********************");

            CommandArray cmds = new CommandArray();
            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I15]********************");
        }

        protected void startI15_01() {
            LogUtil.v("********************[START - I15_01]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I15_01]********************");
        }

        protected void startM01() {
            LogUtil.v("********************[START - M01]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M01]********************");
        }

        protected void startM02() {
            LogUtil.v("********************[START - M02]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M02]********************");
        }

        protected void startM03() {
            LogUtil.v("********************[START - M03]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M03]********************");
        }

        protected void startM04() {
            LogUtil.v("********************[START - M04]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M04]********************");
        }

        protected void startM05() {
            LogUtil.v("********************[START - M05]********************");

            CommandArray cmds = new CommandArray();
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M05]********************");
        }

        protected void startM09() {
            LogUtil.v("********************[START - M09]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - M09]********************");
        }

        protected void startI17() {
            LogUtil.v("********************[START - I17]********************");

            CommandArray cmds = new CommandArray();
            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I17]********************");
        }

        protected void startI17_01() {
            LogUtil.v("********************[START - I17_01]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I17_01]********************");
        }

        protected void startI18() {
            LogUtil.v("********************[START - I18]********************");

            CommandArray cmds = new CommandArray();
            addCmdMVS(cmds);
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I18]********************");
        }

        protected void startI18_01() {
            LogUtil.v("********************[START - I18_01]********************");

            CommandArray cmds = new CommandArray();
            addCmdSIS(cmds);
            addCmdSLP(cmds);
            addCmdNET(cmds);

            doOperation(cmds);
            LogUtil.v("********************[END - I18_01]********************");
        }

        protected void startT01() {
            LogUtil.v("********************[START - T01]********************");
            CommandArray cmds = new CommandArray();
            addCmdSLP(cmds);
            doOperation(cmds);
            LogUtil.v("********************[END - T01]********************");
        }

        /**
         * The friendly-name command bypasses the restrict filter, so S06 always posts one command
         * when a device is present.
         */
        protected void startS06() {
            LogUtil.v("********************[START - S06]********************");
            CommandArray cmds = new CommandArray();
            addCmdFRI(cmds);
            doOperation(cmds);
            LogUtil.v("********************[END - S06]********************");
        }


        /**
         * Reached only when a filter is registered, because each caller tests for null first; if
         * the remote call throws RemoteException, the command is treated as allowed.
         */
        protected boolean isAvailableGetCmd(WaitCommand cmd){
            boolean res = true; // default to available

            try {
                res = mRestrictCmdFilter.isAvailableGetCmd(cmd);

            } catch (RemoteException e) {
                // keep the default
            }
            return res;
        }



        protected void addCmdMVS(CommandArray cmds) {
            // The short-circuit on null avoids calling the filter at all when none is registered.
            if(mRestrictCmdFilter==null || isAvailableGetCmd(WaitCommand.GetMVStatus)) {    // default is adding (null == using all)
                GetMVStatus cmd = new GetMVStatus();
                cmds.addCommands(cmd);
            }
        }

        protected void addCmdSIS(CommandArray cmds) {
            if(mRestrictCmdFilter==null || isAvailableGetCmd(WaitCommand.GetSIStatus)){
                GetSIStatus cmd = new GetSIStatus();
                cmds.addCommands(cmd);
            }
        }

        protected void addCmdSLP(CommandArray cmds) {
            if(mRestrictCmdFilter==null || isAvailableGetCmd(WaitCommand.GetSleepStatus)) {
                GetSleepStatus cmd = new GetSleepStatus();
                cmds.addCommands(cmd);
            }
        }

        protected void addCmdNET(CommandArray cmds) {
            if(mRestrictCmdFilter==null ||isAvailableGetCmd(WaitCommand.GetNetStatus)){
                GetNetStatus cmd = new GetNetStatus();
                cmds.addCommands(cmd);
            }
        }

        /**
         * Not subject to the restrict filter; the command is skipped when there is no current
         * device, no device information, or no battery support.
         */
        protected void addCmdBAT(CommandArray cmds) {
            DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
            if (device != null && device.getDeviceInfomation() != null) {
                boolean res = device.getDeviceInfomation().isBatterySupport();
                if (res) {
                    GetBatStatus cmd = new GetBatStatus();
                    cmds.addCommands(cmd);
                }
            }
        }

        protected void addCmdFRI(CommandArray cmds) {
            GetFriendlyName cmd = new GetFriendlyName();
            cmds.addCommands(cmd);
        }


        /**
         * Returns early when the filter removed every command, so no empty request is posted.
         */
        protected void doOperation(CommandArray cmds) {
            if (cmds.getCmds().size() == 0) {
                return;
            }

            DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();

            // With no current device, the poll is silently skipped and the timer keeps running.
            if (device != null) {

                // Demo mode posts through the controller instead of a network address; both paths
                // tag the request with mDispType, which onSuccess compares later.
                if (mController.isDemoMode()) {
                    ApiOperationDemo op = ApiOperationDemo.getInstance();
                    op.post(mController, mThis, cmds, mDispType);
                } else {
                    ApiOperation op = ApiOperation.getInstance();
                    op.post(device.getIpAddress(), mThis, cmds, mDispType);
                }
            }

        }
    }

    /**
     * Runs when a posted CommandArray completes; it forwards each command unless the device, mode
     * or timer checks show that the response is no longer wanted.
     */
    @Override
    public void onSuccess(CommandArray cmds) {
        DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
        if (device == null) {
            return;
        }

        // Outside demo mode, a response tagged with an older mode is dropped; for example, a reply
        // to an H01 request that arrives after start(I05) is ignored.
        if (!mController.isDemoMode() && mDispType != cmds.getPollingType()) {
            return;
        }

        // loop for result(Cmd) 
        for (ApiCommand cmd : cmds.getCmds()) {
            // if("Api Operation Class" is Normal Mode) and ("Timer Object" isn't Living) 
            if (!mController.isDemoMode() && mTimer == null) { 
                continue; // don't notify to Controller
            }

            // sleep timer only
            if (cmd.equals("GetSleepStatus")) {
                // The cast relies on the name match above, so only a GetSleepStatus instance
                // should reach it.
                Sleep sleep = ((GetSleepStatus) cmd).getSleep();

                if (sleep != null) {
                    int remainTime = sleep.getTime();
                    // A sleep timer that is off reports 0 remaining, whatever time value it still
                    // holds; for example, off with time 30 notifies 0.
                    if (sleep.isOff()) {
                        remainTime = 0;
                    }

                    mController.notifyRemainSleepTime(remainTime);
                }
                // Sleep status goes only to notifyRemainSleepTime and is never passed to
                // notifyCommand.
                continue;
            }
            mController.notifyCommand(cmd);
        }
    }

    /**
     * Errors after stop() are swallowed, so a late failure of a request that was already in flight
     * does not report a polling error.
     */
    @Override
    public void onError() {
        if (mTimer != null) {    // If it is in the polling, occur PollingError. 
            mController.onError();
        }
    }
}
