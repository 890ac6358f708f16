/*
 * Drives a remote media renderer through mImpl and keeps content-provider tables of media servers,
 * browse results and search results up to date. Renderer notifications are gathered into one
 * Bundle per notify sequence and posted to this object's looper. There they are merged into
 * mLastRealStatus, and only the keys that changed are reported to mListener. Each playback command
 * sends an action through mImpl, then installs at most one PendingTask, which turns the next
 * transport-state change, error or timeout into a command result. Browse and search run as
 * token-tracked AsyncTasks that fetch in batches and hand rows to one shared background thread,
 * which writes them in place of "now loading" placeholder rows.
 */
package com.zendanor.ConsoletteLib.dmdevice;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.provider.LocalData;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;
import com.zendanor.ConsoletteLib.service.ContentInfo;
import com.zendanor.ConsoletteLib.service.ContentPlayerManagerImpl;
import com.zendanor.ConsoletteLib.service.ServerInfo;
import com.zendanor.ConsoletteLib.service.status.ContentPlayerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs on the Looper given to the constructor, and the handler-style methods it calls
 * (handleMessage, postDelayed, sendMessage, removeCallbacks) come from the superclass. Renderer
 * and server callbacks arrive through NotificationListener. Any state that a notification changes
 * is touched only inside handleMessage, apart from the accumulator Bundle and the server-status
 * queues.
 */
public class DMDeviceControllerImpl extends AbstractDMDeviceControllerImpl
        implements ContentPlayerManagerImpl.NotificationListener {
    /**
     * Keys used inside mLastRealStatus and the per-sequence notification Bundle. They are internal
     * only; listeners receive the separate outward names such as "play_state", "volume" and
     * "play_content".
     */
    private static final String KEY_DEVICE_UDN = "devudn";
    private static final String KEY_TRANSPORT_STATE = "tstate";
    private static final String KEY_TRANSPORT_STATUS = "tstatus";
    private static final String KEY_AVAILABLE_ACTIONS = "actions";
    private static final String KEY_PLAY_POSITION = "position";
    private static final String KEY_PLAY_DURATION = "duration";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_PLAYING_CONTENT = "content";
    private static final String KEY_PLAYING_CONTENT_ID = "contentid";

    /**
     * Outcomes fed to onSetContentFinished. OK first tries to start playback, TIMEOUT becomes
     * command result 146, and every other value becomes 145.
     */
    private static final int RESULT_SET_CONTENT_OK = 0;
    private static final int RESULT_SET_CONTENT_NO_CONTENT = 1;
    private static final int RESULT_SET_CONTENT_FAILED = 2;
    private static final int RESULT_SET_CONTENT_TIMEOUT = 3;
    private static final int RESULT_SET_CONTENT_FATAL_ERROR = 4;

    /**
     * Millisecond limits for the blocking getRendererStatus poll: one second when attaching to a
     * renderer or lazily initializing, three seconds for an explicit status request.
     */
    private static final long INITIAL_DEVICE_STATUS_GET_TIMEOUT = 1000L;
    private static final long REQUEST_PLAYBACK_STATUS_MAX_DELAY = 3000L;

    /**
     * resetShuffleOrder sends its update operations to applyBatch in chunks of at most this many,
     * so a long playback list is written in several smaller batches.
     */
    private static final int RESET_SHUFFLE_ORDER_LIMIT = 300;
    private static final String[] PROJECTION_SERVER_EXISTS = new String[] {
            "_id",
    };
    private static final String[] PROJECTION_RESET_SHUFFLE_ORDER = new String[] {
            "_id",
            "object_id"
    };

    /**
     * Message codes handled by handleMessage. Any other code is passed to the superclass and then
     * followed by a changeset flush.
     */
    private static final int MSG_DEVICE_NOTIFY = 33025;
    private static final int MSG_SERVER_STATUS = 33026;

    /**
     * Scratch values reused by updateServerList. The content is only meaningful within a single
     * call, because every use clears and refills it.
     */
    private ContentValues mTmpServerValues = new ContentValues();

    /**
     * The single command currently waiting for a device reaction, or null. setPendingTask replaces
     * it without calling anything on the old task. Every command entry point calls
     * unsetPendingTask first, so a new command always drops the confirmation of the previous one.
     */
    private PendingTask mPendingTask;
    /**
     * Last event names given to setPlaybackNotificationEventsImpl, never null after the first
     * call. The same array also serves as the filter applied to every Bundle sent to mListener.
     */
    private String[] mNotificationEvents;
    /**
     * Action codes translated from the renderer's action strings. While it is still null, the next
     * actions report is treated as a change even if the strings match what is already stored.
     */
    private int[] mLastAvailableActions;
    /**
     * Guards mRunningTasks and mLastToken. Callers starting or cancelling tasks and the onFinished
     * callback can run on different threads.
     */
    private Object mContentListOperationLock = new Object();
    private SparseArray<ContentsRegistTask> mRunningTasks = new SparseArray<ContentsRegistTask>();
    /**
     * Called from onPostExecute only for tasks that were not cancelled. Cancelled tasks are
     * removed by the cancel methods themselves.
     */
    private ContentsRegistTask.OnFinishedListener mOnTaskFinished = new ContentsRegistTask.OnFinishedListener() {
        @Override
        public void onFinished(int token) {
            synchronized (mContentListOperationLock) {
                mRunningTasks.delete(token);
            }
        }

    };
    /**
     * Next token to hand out, starting at 0 and incremented under mContentListOperationLock.
     */
    int             mLastToken;
    /**
     * Bitmask built from the event names, with bits 1, 2, 4, 8, 0x10 and 0x20 plus the virtual
     * playing-content bit 0x8000.
     */
    private int mNotificationEventsFlag;
    private static final int MONITORING_FLAG_NONE = 0;
    /**
     * 32799 is 0x801F: bits 1, 2, 4, 8 and 0x10 plus the virtual 0x8000 bit. So while this
     * controller controls playback it watches everything except volume (0x20), unless volume was
     * also requested.
     */
    private static final int MONITORING_FLAG_WHILE_CONTROL_PLAYBACK = 32799;
    private static final int VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT = (1 << 15);

    private ContentPlayerManagerImpl mImpl;

    /**
     * Outward keys changed since the last notifyChangeset. The set is cleared on every flush, even
     * when no listener is registered.
     */
    private HashSet<String> mChangedKeys = new HashSet<String>();
    /**
     * Last known renderer state. The presence of KEY_TRANSPORT_STATE is the "initialized" test,
     * and without it getLastTransportState yields -1.
     */
    private Bundle mLastRealStatus = new Bundle();
    /**
     * Posted by setPendingTask with the task's timeout. The task's onTimeout reports its own
     * result, for example 146 for plain commands, and the task is then cleared.
     */
    private Runnable mPendingTaskTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtil.IN("Pending task timed out");
            if (mPendingTask != null) {
                LogUtil.d("There is pending task");
                mPendingTask.onTimeout();
                unsetPendingTask();
            }
            LogUtil.OUT();
        }
    };
    private Context mContext;
    /**
     * Set when playback went from state 0 to 2 while this controller had control and no command
     * was pending. handleDeviceStatusChanged checks it in the same pass and advances to the next
     * track.
     */
    private boolean mTmpCheckContentPlaybackReachedToEnd;
    /**
     * Result delivered under "command_result" at the next notifyChangeset. A later
     * setCommandResult before that flush overwrites it.
     */
    private int mTmpCommandResult;

    private int mRepeatMode;
    private boolean mShuffle;
    /**
     * Queue object id this controller wants playing. It is compared with KEY_PLAYING_CONTENT_ID to
     * decide between resuming and loading new content.
     */
    private String mPlaybackObjectId;
    /**
     * True between play(true) and stopPlaybackControl. It widens the monitoring flags and enables
     * automatic advancing to the next track on end or error.
     */
    private boolean mControllingPlayback;

    /**
     * Reusable task instances. Callers reconfigure them through their setters right before each
     * setPendingTask.
     */
    private SimpleCommandPendingTask mCommandPendingTask = new SimpleCommandPendingTask();
    private WaitForPlayResultTask mWaitForPlayResult = new WaitForPlayResultTask();
    private SkipPendingTask mSkipPendingTask = new SkipPendingTask();

    /**
     * Collects the fields reported between onBeginNotifySequence and onEndNotifySequence. A copy
     * is posted, so clearing it for the next sequence does not affect a message still queued.
     */
    private Bundle mNetworkNotifiedChange = new Bundle();
    /**
     * Pooled record of one server alive/dead report. Equality by udn and alive flag lets
     * LinkedList.contains drop an identical report that is already queued.
     */
    private static class ServerStatus {
        String mUdn;
        boolean mAlive;

        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof ServerStatus) {
                ServerStatus s = (ServerStatus)o;
                result = TextUtils.equals(s.mUdn, mUdn) && s.mAlive == mAlive;
            } else
                result = super.equals(o);

            return result;
        }
    }

    /**
     * Pending reports and the recycle pool. Both are accessed only while synchronized on
     * mPendingServerStatusChange.
     */
    private LinkedList<ServerStatus> mPendingServerStatusChange = new LinkedList<ServerStatus>();
    private LinkedList<ServerStatus> mRecycledServerStatus = new LinkedList<ServerStatus>();

    /**
     * Scratch operation list reused by resetShuffleOrder.
     */
    private ArrayList<ContentProviderOperation> mTmpOperations =
            new ArrayList<ContentProviderOperation>();

    /**
     * Base for command confirmations. Each default handler just clears the pending task, so
     * subclasses call super before doing their own work. If a subclass installed a follow-up task
     * first, the super call would clear it again.
     */
    private abstract class PendingTask {
        /**
         * Both limits are ten seconds, so setPendingTask(task) waits 10000 ms whatever the screen
         * state.
         */
        public static final long TIMEOUT_DEFAULT = 10 * 1000L;
        public static final long SCREEN_OFF_TIMEOUT = 10 * 1000L;

        public void onErrorOccured() {
            unsetPendingTask();
        }

        public void onTransportStateChanged(int newState, int oldState) {
            unsetPendingTask();
        }

        public void onTimeout() {
            unsetPendingTask();
        }
    }

    /**
     * Waits for the next transport-state change and reports 144 if it equals the expected state,
     * otherwise 145. Errors report 145 and timeouts 146.
     */
    private class SimpleCommandPendingTask extends PendingTask {
        /**
         * Default of 2 applies until waitForTransportState sets another value.
         */
        private int mExpectedState = 2;

        public void setExpectedTransportState(int state) {
            mExpectedState = state;
        }

        @Override
        public void onErrorOccured() {
            LogUtil.d("[IN] onErrorOccured()");
            super.onErrorOccured();
            setCommandResult(145);
        }

        @Override
        public void onTimeout() {
            LogUtil.d("[IN] onTimeout()");
            super.onTimeout();
            setCommandResult(146);
        }

        @Override
        public void onTransportStateChanged(int newState, int oldState) {
            LogUtil.d("[IN] onTransportStateChanged(" + newState + ", " + oldState + ')');
            super.onTransportStateChanged(newState, oldState);
            setCommandResult(newState == mExpectedState
                    ? 144
                    : 145);
            // When the renderer reaches state 0, the playing content is read again so listeners
            // see what actually started.
            if (newState == 0)
                setLastPlayingContent(mImpl.getPlayContent());
        }
    }

    /**
     * Like SimpleCommandPendingTask, but it tolerates one pass through state 3, which the log
     * calls TRANSITIONING. For example, Next while in state 0 expects 0: 0 to 3 installs a wait
     * for 0, then 3 to 0 reports 144.
     */
    private class SkipPendingTask extends PendingTask {
        private int mExpectedState;

        public SkipPendingTask setExpectedFinalState(int state) {
            mExpectedState = state;
            return this;
        }

        @Override
        public void onErrorOccured() {
            LogUtil.d("[IN] onErrorOccured()");
            super.onErrorOccured();
            setCommandResult(145);
        }

        @Override
        public void onTimeout() {
            LogUtil.d("[IN] onTimeout()");
            super.onTimeout();
            setCommandResult(146);
        }

        @Override
        public void onTransportStateChanged(int newState, int oldState) {
            LogUtil.d("[IN] onTransportStateChanged(" + newState + ", " + oldState + ')');
            super.onTransportStateChanged(newState, oldState);
            if (3 == newState) {
                LogUtil.d("current state: TRANSITIONING");
                // waitForTransportState returns the shared mCommandPendingTask, so this skip task
                // is replaced by the simple wait rather than staying alive.
                setPendingTask(waitForTransportState(mExpectedState));
            } else {
                LogUtil.d("current state: out of TRANSITIONING");
                setCommandResult(newState == mExpectedState
                        ? 144
                        : 145);
                if (newState == 0)
                    setLastPlayingContent(mImpl.getPlayContent());
            }
        }
    }

    /**
     * Shared handlers for loading new content. An error ends as FATAL_ERROR and a timeout as
     * TIMEOUT, and onSetContentFinished turns these into 145 and 146.
     */
    private abstract class SetContentPendingTask extends PendingTask {
        @Override
        public void onErrorOccured() {
            LogUtil.d("[IN] onNetworkErrorOccured()");
            super.onErrorOccured();
            onSetContentFinished(RESULT_SET_CONTENT_FATAL_ERROR);
        }

        @Override
        public void onTimeout() {
            LogUtil.d("[IN] onTimeout()");
            super.onTimeout();
            onSetContentFinished(RESULT_SET_CONTENT_TIMEOUT);
        }
    }

    /**
     * Confirms that playback started after a play command issued while in control. When playback
     * fails after the first item, the next or previous queue item is loaded instead, so an
     * unplayable track is skipped.
     */
    private class WaitForPlayResultTask extends SetContentPendingTask {
        /**
         * Set by callers before installing this task. First-playback failures are reported to the
         * listener, while later ones trigger the skip.
         */
        private boolean mIsFirstPlayback;
        private boolean mSkipPreviousOnError;

        public WaitForPlayResultTask setIsFirstPlayback(boolean isFirst) {
            mIsFirstPlayback = isFirst;
            return this;
        }

        public WaitForPlayResultTask setSkipPreviousOnError(boolean skipPrev) {
            mSkipPreviousOnError = skipPrev;
            return this;
        }

        @Override
        public void onErrorOccured() {
            LogUtil.d("[IN] onErrorOccured()");
            // Clears the task directly instead of calling super. The inherited
            // SetContentPendingTask handler would call onSetContentFinished and report 145 even
            // when the code below recovers by skipping.
            unsetPendingTask();

            if (mIsFirstPlayback) {
                LogUtil.d("This is first playback, notify error");
                setCommandResult(145);
            } else {
                LogUtil.d("Skip current content");
                // Passes true for ignoreRepeatOne and moves backward when the original skip was
                // backward. If no neighbour exists the id becomes null, and startPlayback then
                // reports NO_CONTENT, which becomes 145.
                mPlaybackObjectId = getNextPrevPlaybackObjectId(
                        mPlaybackObjectId, mSkipPreviousOnError, true);
                startPlayback(false, mSkipPreviousOnError);
            }
        }

        @Override
        public void onTransportStateChanged(int newState, int oldState) {
            LogUtil.d("[IN] onTransportStateChanged(" + newState + ", " + oldState + ')');
            super.onTransportStateChanged(newState, oldState);
            // After TRANSITIONING the next state must be 0. Anything else goes through the outer
            // error handling, which may skip to another item.
            if (3 == newState) {
                LogUtil.d("current state: TRANSITIONING");
                setPendingTask(
                        new SetContentPendingTask() {
                            @Override
                            public void onErrorOccured() {
                                WaitForPlayResultTask.this.onErrorOccured();
                            }

                            @Override
                            public void onTransportStateChanged(int newState, int oldState) {
                                LogUtil.d("[IN] onTransportStateChanged(" + newState + ", " + oldState + ')');
                                super.onTransportStateChanged(newState, oldState);
                                if (newState != 0)
                                    WaitForPlayResultTask.this.onErrorOccured();
                                else {
                                    LogUtil.d("current state: PLAYING");
                                    onPlayingAfterPlayCommand();
                                }
                            }
                        });
            } else if (newState == 0) {
                LogUtil.d("currnet state: PLAYING");
                onPlayingAfterPlayCommand();
            } else {
                LogUtil.w("Unexpected incoming TransportState: " + newState);
                setCommandResult(148);
            }
        }
    }

    /**
     * Starts with repeat mode 176, no shuffle, no queued object and no control. It registers for
     * mImpl notifications and then fills the server table synchronously from mImpl's current list.
     */
    public DMDeviceControllerImpl(Context context, Looper looper) {
        super(looper);

        mRepeatMode = 176;
        mShuffle = false;
        mPlaybackObjectId = null;
        mControllingPlayback = false;
        mNotificationEventsFlag = MONITORING_FLAG_NONE;

        mContext = context;
        mImpl = new ContentPlayerManagerImpl(context);
        mImpl.setNotificationListener(this);

        initializeServerList();
    }

    /**
     * Stops the looper-side work through super, cancels every running browse or search task,
     * detaches the listener and destroys mImpl.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        cancelAllContentListOperation();
        mImpl.setNotificationListener(null);
        if (mImpl != null)
            mImpl.destroy();
    }

    /**
     * Empties the cached server table before asking mImpl to refresh. Rows return only when
     * updateServerList later handles an alive report for each server.
     */
    @Override
    public void refreshServerList() {
        clearServerList(mContext.getContentResolver());
        mImpl.refreshServerList();
    }

    /**
     * Clears first, so no field from an earlier server survives. Booleans are stored as 1 or 0 and
     * demo is always 0.
     */
    private void fillServerValues(ContentValues values, ServerInfo server) {
        values.clear();
        values.put("udn", server.getUdn());
        values.put("friendly_name", server.getFriendlyName());
        values.put("demo", 0);
        values.put("search_by_title", server.isSearchableByTitle() ? 1 : 0);
        values.put("search_by_artist", server.isSearchableByArtist() ? 1 : 0);
        values.put("search_by_album", server.isSearchableByAlbum() ? 1 : 0);
    }

    /**
     * Rebuilds the server table from scratch with one bulkInsert of every server mImpl currently
     * knows.
     */
    private void initializeServerList() {
        ContentResolver resolver = mContext.getContentResolver();
        clearServerList(resolver);

        ArrayList<ContentValues> valueses = new ArrayList<ContentValues>();
        for (ServerInfo server : mImpl.getServerList()) {
            ContentValues values = new ContentValues();
            fillServerValues(values, server);
            valueses.add(values);
        }

        resolver.bulkInsert(RemoteDataCache.MediaServer.CONTENT_URI,
                valueses.toArray(new ContentValues[0]));
        valueses.clear();
    }

    /**
     * An alive report with a non-empty udn updates or inserts the matching server from mImpl's
     * list, and a udn missing from that list only logs a warning. A dead report deletes rows with
     * that udn, where zero rows is normal for a server never cached.
     */
    private void updateServerList(String udn, boolean alive) {
        LogUtil.IN();
        ContentResolver resolver = mContext.getContentResolver();
        final String[] selectionArgs = new String[] { udn };

        if (alive) {
            if (!TextUtils.isEmpty(udn)) {
                boolean processed = false;
                for (ServerInfo server : mImpl.getServerList()) {
                    if (!udn.equals(server.getUdn()))
                        continue;

                    mTmpServerValues.clear();
                    fillServerValues(mTmpServerValues, server);
                    mTmpServerValues.put("udn", udn);
                    Cursor c = null;
                    try {
                        c = resolver.query(RemoteDataCache.MediaServer.CONTENT_URI,
                                PROJECTION_SERVER_EXISTS,
                                "udn=?",
                                selectionArgs, null);
                        Uri uri;
                        if (c != null && c.moveToFirst()) {
                            // udn is dropped from the update values because the row is addressed
                            // by _id and already has that udn. The insert branch keeps it.
                            mTmpServerValues.remove("udn");
                            int count = resolver.update(RemoteDataCache.MediaServer.CONTENT_URI,
                                    mTmpServerValues,
                                    "_id=" + c.getLong(0),
                                    null);
                            if (1 != count)
                                LogUtil.w("Unexpectedly updated " + count + " row(s).");
                        } else {
                            uri = resolver.insert(RemoteDataCache.MediaServer.CONTENT_URI,
                                    mTmpServerValues);
                            if (uri == null)
                                LogUtil.w("Insert failed.");
                        }
                    } finally {
                        closeCursor(c);
                    }

                    processed = true;
                    break;
                }

                if (!processed)
                    LogUtil.w("Notified as alive but not in the list...");
            }
        } else {
            int count = resolver.delete(RemoteDataCache.MediaServer.CONTENT_URI,
                    "udn=?", selectionArgs);
            if (1 != count && 0 != count)
                LogUtil.w("Unexpectedly deleted " + count + " row(s).");
        }
        LogUtil.OUT();
    }

    /**
     * The token is allocated and the task registered in the same critical section. onFinished
     * needs this lock too, so a fast task cannot try to delete its token before it is added.
     */
    @Override
    public int startGetContentList(String serverUdn, String objectId, String isReAssignTrackNumber) {
        int token;
        synchronized (mContentListOperationLock) {
            token = mLastToken++;
            ContentsRegistTask task =
                    new ContentListRegistTask(mContext, token, mOnTaskFinished);
            // Parameters are server udn, parent object id and a "1"/other flag for renumbering
            // tracks, read as params[0..2] by doInBackground.
            task.execute(serverUdn, objectId, isReAssignTrackNumber);

            mRunningTasks.append(token, task);
        }

        return token;
    }

    /**
     * Same token scheme as startGetContentList, but the task runs a search with the given text.
     */
    @Override
    public int startSearchContentList(String serverUdn, String objectId, String searchText) {
        int token;
        synchronized (mContentListOperationLock) {
            token = mLastToken++;
            ContentsRegistTask task =
                    new ContentSearchTask(mContext, token, mOnTaskFinished);
            task.execute(serverUdn, objectId, searchText);

            mRunningTasks.append(token, task);
        }

        return token;
    }

    /**
     * An unknown token is ignored. A cancelled task's onPostExecute does not call onFinished, so
     * removal must happen here.
     */
    @Override
    public void cancelContentListOperation(int tokenId) {
        synchronized (mContentListOperationLock) {
            ContentsRegistTask task = mRunningTasks.get(tokenId);
            if (task != null) {
                task.cancel(true);
                mRunningTasks.remove(tokenId);
            }
        }
    }

    /**
     * Cancels tasks in map order and then drops every entry at once. Null slots are skipped.
     */
    @Override
    public void cancelAllContentListOperation() {
        synchronized (mContentListOperationLock) {
            for (int it = 0, count = mRunningTasks.size(); it < count; it++) {
                ContentsRegistTask task = mRunningTasks.valueAt(it);
                if (task != null)
                    task.cancel(true);
            }

            mRunningTasks.clear();
        }
    }

    /**
     * Device notifications are merged first and then flushed as one changeset. Other messages go
     * to the superclass, and the flush afterwards delivers any result or change it recorded.
     * Server-status messages produce no changeset.
     */
    @Override
    public void handleMessage(Message msg) {
        LogUtil.IN();

        switch (msg.what) {
        case MSG_DEVICE_NOTIFY:
            LogUtil.d("MSG_DEVICE_NOTIFY");
            handleDeviceStatusChanged((Bundle)msg.obj);
            notifyChangeset();
            break;

        case MSG_SERVER_STATUS:
            LogUtil.d("MSG_SERVER_STATUS");
            doOnServerStatusChange();
            break;

        default:
            super.handleMessage(msg);
            notifyChangeset();
        }

        LogUtil.OUT();
    }

    /**
     * Returns without polling when mImpl rejects the renderer, and also when no transport state
     * has been recorded yet (-1). Otherwise the status is polled with the current monitoring flag
     * for up to one second and used to rebuild mLastRealStatus.
     */
    @Override
    protected void setControlDeviceImpl(DSDDevice dev) {
        LogUtil.IN();
        if (!mImpl.setCurrentRenderer(dev) || getLastTransportState() == -1) {
            LogUtil.OUT();
            return;
        }

        int flag = internalFlag();
        ContentPlayerStatus status = mImpl.getRendererStatus(flag, INITIAL_DEVICE_STATUS_GET_TIMEOUT);

        if (status == null) {
            LogUtil.d("[OUT] failed to get remote status");
            return;
        }

        initializeDeviceStatus(status, flag);

        LogUtil.OUT();
    }

    /**
     * The flag is rebuilt only when the event list really differs, compared element by element.
     * withPlaybackFlag adds internalFlag, which brings in the control-time bits when this
     * controller has control. force is handed to mImpl unchanged.
     */
    @Override
    protected void setPlaybackNotificationEventsImpl(String[] events, boolean withPlaybackFlag, boolean force) {
        LogUtil.IN(events);
        if (!Arrays.equals(mNotificationEvents, events)) {
            mNotificationEvents = events != null ? events : new String[0];
            mNotificationEventsFlag = buildNotificationEventsFlag(events);
        }

        int flg = mNotificationEventsFlag;
        if (withPlaybackFlag)
            flg |= internalFlag();

        LogUtil.d(String.format("flg = %d(%x)", flg, flg));
        if (0 == flg)
            flg += 1 - 1;

        mImpl.setStateMonitoringFlag(flg, force);

        LogUtil.OUT();
    }

    /**
     * Polls synchronously for up to three seconds, and returns early when nobody listens and
     * playback is not being controlled. The poll is fed through handleDeviceStatusChanged like a
     * notification, so a state change found here still drives pending tasks and auto-advance. The
     * changed keys it marks wait in mChangedKeys until the next handleMessage flush.
     */
    @Override
    protected void requestPlaybackStatusImpl() {
        LogUtil.d("[IN]");
        if (mListener == null && !mControllingPlayback) {
            LogUtil.d("[OUT] no receiver");
            return;
        }

        int flag = internalFlag();
        ContentPlayerStatus status = mImpl.getRendererStatus(flag, REQUEST_PLAYBACK_STATUS_MAX_DELAY);
        if (status == null) {
            LogUtil.d("[OUT] failed to get remote status");
            return;
        }

        ensureDeviceStatusInitialized(status, flag);

        Bundle obtained = new Bundle();
        // The fields copied from the poll follow the same flag bits that notifications use.
        if (hasFlag(flag, 1))
            obtained.putInt(KEY_TRANSPORT_STATE, status.getTransportState());
        if (hasFlag(flag, 32))
            obtained.putString(KEY_VOLUME, status.getVolume());
        if (hasFlag(flag, 4))
            obtained.putStringArray(KEY_AVAILABLE_ACTIONS, status.getAvailableActions().toArray(new String[0]));
        // hasFlag is an any-of test, so requesting either duration (8) or position (0x10) fetches
        // both values.
        if (hasFlag(flag, 8 | 16)) {
            obtained.putInt(KEY_PLAY_POSITION, status.getPlayPosition());
            obtained.putInt(KEY_PLAY_DURATION, status.getTrackDuration());
        }

        // The playing content is refreshed only when the virtual 0x8000 bit is set in the poll
        // flag.
        if (hasFlag(flag, VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT))
            setLastPlayingContent(mImpl.getPlayContent());

        handleDeviceStatusChanged(obtained);
        notifyPlaybackStatus();

        LogUtil.d("[OUT] succeeded");
    }

    /**
     * Maps event names to monitoring bits and ignores unknown names. For example
     * {"play_state","volume"} gives 1 | 0x20 = 0x21, and "command_result" alone gives 1 | 2 = 3. A
     * null list yields 0.
     */
    private static int buildNotificationEventsFlag(String[] events) {
        int flag = 0;
        if (events != null) {
            for (String event : events) {
                if ("play_state".equals(event))
                    flag |= 1;
                else if ("command_result".equals(event))
                    flag |= 1 | 2;
                else if ("actions".equals(event))
                    flag |= 4;
                else if ("play_duration".equals(event))
                    flag |= 8;
                else if ("play_position".equals(event))
                    flag |= 0x10;
                else if ("volume".equals(event))
                    flag |= 0x20;
                else if ("play_content".equals(event))
                    flag |= VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT;
            }
        }

        return flag;
    }

    /**
     * Example: events {"volume"} (0x20) while in control give 0x20 | 0x801F = 0x803F. Without
     * control the result is just 0x20.
     */
    private int internalFlag() {
        return mNotificationEventsFlag |
                (mControllingPlayback ? MONITORING_FLAG_WHILE_CONTROL_PLAYBACK : 0);
    }

    /**
     * True when any bit of mustHave is set, not all of them.
     */
    private boolean hasFlag(int flag, int mustHave) {
        return (flag & mustHave) != 0;
    }

    /**
     * Sends a full snapshot rather than a diff. Repeat, shuffle and have_control are always put in
     * before the event filter runs. While a command is pending, play_state reports 129 whatever
     * the transport state. Only mNotificationEventsFlag is consulted here, not internalFlag.
     */
    private void notifyPlaybackStatus() {
        LogUtil.IN();
        if (mListener != null) {
            Bundle status = new Bundle();
            final int flag = mNotificationEventsFlag;

            status.putInt("repeat", mRepeatMode);
            status.putBoolean("shuffled", mShuffle);

            if (hasFlag(flag, 4))
                status.putIntArray("actions",
                        mLastAvailableActions);
            if (hasFlag(flag, 32))
                status.putString("volume",
                        mLastRealStatus.getString(KEY_VOLUME));
            if (hasFlag(flag, 16))
                status.putInt("play_position",
                        mLastRealStatus.getInt(KEY_PLAY_POSITION));
            if (hasFlag(flag, 8))
                status.putInt("play_duration",
                        mLastRealStatus.getInt(KEY_PLAY_DURATION));
            if (hasFlag(flag, 1))
                status.putInt("play_state",
                        translatePlayState(getLastTransportState(),
                                mPendingTask != null));
            // The listener gets a fresh ContentValues built from the stored one, so changes it
            // makes do not reach mLastRealStatus.
            if (mLastRealStatus.containsKey(KEY_PLAYING_CONTENT))
                status.putParcelable("play_content",
                        new ContentValues((ContentValues) mLastRealStatus.getParcelable(KEY_PLAYING_CONTENT)));
            status.putBoolean("have_control", mControllingPlayback);
            DSDDevice dev = mImpl.getCurrentRenderer();
            if (dev != null)
                status.putString("udn", dev.getUdn());
            mListener.onPlayStatusObtained(
                    DMDevicePlaybackStatus
                        .filter(status, new String[][] { mNotificationEvents }));
        }

        LogUtil.OUT();
    }

    /**
     * Reports only the marked keys, plus the renderer udn when one is set, and then clears the
     * marks. Changes marked while no listener is registered are therefore dropped, not kept for
     * later. The example above the flush: a marked "play_state" while a command is pending sends
     * 129.
     */
    private void notifyChangeset() {
        LogUtil.IN();
        if (!mChangedKeys.isEmpty()) {
            if (mListener != null) {
                final HashSet<String> changeset = mChangedKeys;
                final Bundle b = new Bundle();

                String key = "command_result";
                if (changeset.contains(key)) b.putInt(key, mTmpCommandResult);
                key = "repeat";
                if (changeset.contains(key)) b.putInt(key, mRepeatMode);
                key = "shuffled";
                if (changeset.contains(key)) b.putBoolean(key, mShuffle);
                key = "actions";
                if (changeset.contains(key)) b.putIntArray(key, mLastAvailableActions);
                key = "volume";
                if (changeset.contains(key)) b.putString(key, mLastRealStatus.getString(KEY_VOLUME));
                key = "play_position";
                if (changeset.contains(key)) b.putInt(key, mLastRealStatus.getInt(KEY_PLAY_POSITION));
                key = "play_duration";
                if (changeset.contains(key)) b.putInt(key, mLastRealStatus.getInt(KEY_PLAY_DURATION));
                key = "play_state";
                if (changeset.contains(key)) b.putInt(key, translatePlayState(getLastTransportState(),
                        mPendingTask != null));
                key = "play_content";
                if (changeset.contains(key) &&
                        mLastRealStatus.containsKey(KEY_PLAYING_CONTENT))
                    b.putParcelable(key, new ContentValues(
                            (ContentValues) mLastRealStatus.getParcelable(KEY_PLAYING_CONTENT)));
                key = "have_control";
                if (changeset.contains(key)) b.putBoolean(key, mControllingPlayback);
                DSDDevice dev = mImpl.getCurrentRenderer();
                if (dev != null)
                    b.putString("udn", dev.getUdn());
                mListener.onPlayStatusChange(
                        DMDevicePlaybackStatus
                        .filter(b, new String[][] { mNotificationEvents }));
            }

            mChangedKeys.clear();
        }

        LogUtil.OUT();
    }

    private void markChanged(String key) {
        LogUtil.d("[IN] marked as changed: " + key);
        mChangedKeys.add(key);
    }

    /**
     * True if any one of the keys is marked.
     */
    private boolean isMarkedChanged(String... keys) {
        boolean result = false;
        for (String key : keys) {
            if (mChangedKeys.contains(key)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Only records the result and marks it changed. Delivery happens at the next notifyChangeset,
     * which for calls made inside handleMessage is the end of that message.
     */
    private void setCommandResult(int resultCode) {
        LogUtil.d("[IN] command result was set: " + resultCode);
        markChanged("command_result");
        mTmpCommandResult = resultCode;
    }

    /**
     * Replaces the whole stored status with a polled one and keeps only the fields the flag
     * selects. In transport state 0 or 1 the renderer's content is recorded. In any other state an
     * empty record is stored, and "play_content" is marked either way.
     */
    private void initializeDeviceStatus(ContentPlayerStatus status, int flag) {
        LogUtil.IN();
        mLastRealStatus.clear();
        DSDDevice dev = mImpl.getCurrentRenderer();
        if (dev != null)
            mLastRealStatus.putString(KEY_DEVICE_UDN, dev.getUdn());

        if (hasFlag(flag, 1)) {
            final int lastTState = status.getTransportState();
            mLastRealStatus.putInt(KEY_TRANSPORT_STATE, lastTState);

            if (lastTState == 0 ||
                    lastTState == 1)
                setLastPlayingContent(mImpl.getPlayContent());
            else
                setLastPlayingContent(null);
        }
        if (hasFlag(flag, 4))
            mLastRealStatus.putStringArray(KEY_AVAILABLE_ACTIONS, status.getAvailableActions().toArray(new String[0]));
        if (hasFlag(flag, 32))
            mLastRealStatus.putString(KEY_VOLUME, status.getVolume());
        if (hasFlag(flag, 8 | 16)) {
            mLastRealStatus.putInt(KEY_PLAY_DURATION, status.getTrackDuration());
            mLastRealStatus.putInt(KEY_PLAY_POSITION, status.getPlayPosition());
        }
        LogUtil.OUT();
    }

    /**
     * Rebuilds only when no transport state has been stored yet, so a poll never overwrites newer
     * notified values.
     */
    private void ensureDeviceStatusInitialized(ContentPlayerStatus status, int flag) {
        if (!mLastRealStatus.containsKey(KEY_TRANSPORT_STATE))
            initializeDeviceStatus(status, flag);
    }

    /**
     * Polls with the full control-time flag for up to one second. If the poll fails, the state
     * stays at -1 and the calling command's state check then usually rejects it with 148.
     */
    private void ensureDeviceStatusInitialized() {
        if (!mLastRealStatus.containsKey(KEY_TRANSPORT_STATE)) {
            ContentPlayerStatus status =
                    mImpl.getRendererStatus(MONITORING_FLAG_WHILE_CONTROL_PLAYBACK,
                            INITIAL_DEVICE_STATUS_GET_TIMEOUT);
            if (status != null)
                initializeDeviceStatus(status, MONITORING_FLAG_WHILE_CONTROL_PLAYBACK);
        }
    }

    /**
     * -1 means the state is unknown, for example before the first poll or notification.
     */
    private int getLastTransportState() {
        return mLastRealStatus.getInt(KEY_TRANSPORT_STATE, -1);
    }

    private String getLastPlayingContentId() {
        return mLastRealStatus.getString(KEY_PLAYING_CONTENT_ID);
    }

    /**
     * Marks "play_content" on every call, even when the content is unchanged. A null argument
     * stores an empty ContentValues and forgets the content id.
     */
    private void setLastPlayingContent(ContentInfo ci) {
        LogUtil.IN();
        markChanged("play_content");
        mLastRealStatus.putParcelable(KEY_PLAYING_CONTENT, buildContentInfoValues(ci));

        if (ci != null) {
            LogUtil.d("incoming ContentInfo ID=\"" + ci.getObjectId() + "\"");
            mLastRealStatus.putString(KEY_PLAYING_CONTENT_ID, ci.getObjectId());
        } else {
            LogUtil.d("incoming ContentInfo is null");
            mLastRealStatus.remove(KEY_PLAYING_CONTENT_ID);
        }

        LogUtil.OUT();
    }

    /**
     * Merges one notification Bundle, in an order that matters. Transport status comes first so
     * that a new error can suppress the state-transition handler in the same pass. Position and
     * duration come after state, so the end-of-track flag set by a 0 to 2 transition is acted on
     * immediately.
     */
    private void handleDeviceStatusChanged(Bundle b) {
        LogUtil.IN();
        if (b.containsKey(KEY_DEVICE_UDN)) {
            String oldValue = mLastRealStatus.getString(KEY_DEVICE_UDN);
            String newValue = b.getString(KEY_DEVICE_UDN);
            LogUtil.v("Device UDN old:" + oldValue + " new:" + newValue);
            if (!TextUtils.isEmpty(oldValue) && !oldValue.equals(newValue)) {
            }
            mLastRealStatus.putString(KEY_DEVICE_UDN, newValue);
        }
        boolean hadError = false;
        if (b.containsKey(KEY_TRANSPORT_STATUS)) {
            // With no earlier status the old value defaults to 144, so a first report of 11
            // already counts as a change into 11.
            int oldValue = mLastRealStatus.getInt(KEY_TRANSPORT_STATUS, 144);
            int newValue = b.getInt(KEY_TRANSPORT_STATUS);
            LogUtil.d("TransportStatus old:" + oldValue + " new:" + newValue);
            mLastRealStatus.putInt(KEY_TRANSPORT_STATUS, newValue);
            if (oldValue != newValue) {
                // Only a transition into 11 triggers error handling. A repeated 11 does nothing
                // more.
                if (11 == newValue) {
                    handleErrorOccured();
                    hadError = true;
                }
            }
        }
        if (b.containsKey(KEY_AVAILABLE_ACTIONS)) {
            String[] oldValue = mLastRealStatus.getStringArray(KEY_AVAILABLE_ACTIONS);
            String[] newValue = b.getStringArray(KEY_AVAILABLE_ACTIONS);
            LogUtil.d("TransportActions old: " + oldValue);
            LogUtil.d("TransportActions new: " + newValue);
            // A null mLastAvailableActions forces the first report through even if the strings
            // equal the stored ones.
            if (!Arrays.equals(oldValue, newValue) || mLastAvailableActions == null) {
                mLastRealStatus.putStringArray(KEY_AVAILABLE_ACTIONS, newValue);
                markChanged("actions");
                handleAvailableActionsChanged(oldValue);
            }
        }
        if (b.containsKey(KEY_TRANSPORT_STATE)) {
            final int oldTranState = getLastTransportState();
            final int newTranState = b.getInt(KEY_TRANSPORT_STATE);
            LogUtil.d("TransportState old:" + oldTranState + " new:" + newTranState);
            mLastRealStatus.putInt(KEY_TRANSPORT_STATE, newTranState);
            // A first report (old state -1) or a report arriving with a new error only stores the
            // state. Pending tasks see only real transitions. play_state is marked by translated
            // value: -1 to 2 maps 128 to 128 and is not marked, while 2 to 0 maps 128 to 130 and
            // is marked.
            if (-1 != oldTranState && oldTranState != newTranState && !hadError) {
                handleTransportStateChanged(oldTranState);
            }
            int oldPlayState = translatePlayState(oldTranState, false);
            int newPlayState = translatePlayState(newTranState, false);
            if (oldPlayState != newPlayState) {
                markChanged("play_state");
            }
        }

        // Old values are taken before any update so handlePlayPositionChanged receives what was
        // stored before this notification. The defaults are 0 for position and -1 for duration.
        final int oldPlayPos = mLastRealStatus.getInt(KEY_PLAY_POSITION, 0);
        final int oldPlayDur = mLastRealStatus.getInt(KEY_PLAY_DURATION, -1);
        if (b.containsKey(KEY_PLAY_POSITION)) {
            final int newPlayPos = b.getInt(KEY_PLAY_POSITION);
            LogUtil.d("Play Position old:" + oldPlayPos + " new:" + newPlayPos);
            if (oldPlayPos != newPlayPos) {
                mLastRealStatus.putInt(KEY_PLAY_POSITION, newPlayPos);
                markChanged("play_position");
            }
        }
        if (b.containsKey(KEY_PLAY_DURATION)) {
            int newPlayDur = b.getInt(KEY_PLAY_DURATION);
            LogUtil.d("Play Duration old:" + oldPlayDur + " new:" + newPlayDur);
            if (oldPlayDur != newPlayDur) {
                mLastRealStatus.putInt(KEY_PLAY_DURATION, newPlayDur);
                markChanged("play_duration");
            }
        }
        // The end-of-track flag alone also triggers the call, so advancing does not depend on a
        // position report arriving in the same batch.
        if (isMarkedChanged("play_position",
                            "play_duration") ||
                mTmpCheckContentPlaybackReachedToEnd) {
            handlePlayPositionChanged(oldPlayPos, oldPlayDur);
        }

        // A volume report counts only when the string differs from the stored one.
        if (b.containsKey(KEY_VOLUME)) {
            String oldVol = mLastRealStatus.getString(KEY_VOLUME);
            String newVol = b.getString(KEY_VOLUME);
            LogUtil.d("Volume old:" + oldVol + " new:" + newVol);
            if (!newVol.equals(oldVol)) {
                mLastRealStatus.putString(KEY_VOLUME, newVol);
                markChanged("volume");
            }
        }
    }

    /**
     * The pending task, if any, reacts first. When control is held and no task is pending
     * afterwards, the next track is started with ignoreRepeatOne true. WaitForPlayResultTask may
     * already have started another item and installed a new task, and in that case no second skip
     * happens.
     */
    private void handleErrorOccured() {
        LogUtil.IN();
        if (mPendingTask != null)
            mPendingTask.onErrorOccured();
        if (mControllingPlayback && mPendingTask == null) {
            LogUtil.d("Detected current content is not playable");
            playNextTrack(true);
        }
        LogUtil.OUT();
    }

    /**
     * Translates again from the stored strings, which handleDeviceStatusChanged has just updated.
     */
    private void handleAvailableActionsChanged(String[] oldValue) {
        LogUtil.IN();

        mLastAvailableActions =
                translateActions(mLastRealStatus.getStringArray(KEY_AVAILABLE_ACTIONS));

        LogUtil.OUT();
    }

    /**
     * The new state is read from mLastRealStatus, which the caller has already updated. The
     * end-of-track flag is cleared on every transition and set again only for an unexpected 0 to 2
     * while in control with no pending command.
     */
    private void handleTransportStateChanged(int oldTranState) {
        LogUtil.IN();
        mTmpCheckContentPlaybackReachedToEnd = false;

        if (mPendingTask != null) {
            mPendingTask.onTransportStateChanged(mLastRealStatus.getInt(KEY_TRANSPORT_STATE), oldTranState);
        } else {
            final int newTranState = getLastTransportState();
            if (oldTranState == 0 &&
                    2 == newTranState &&
                    mControllingPlayback) {
                LogUtil.d("Playback stopped unexpectedly");
                mTmpCheckContentPlaybackReachedToEnd = true;
            }

            if (newTranState == 0)
                setLastPlayingContent(mImpl.getPlayContent());
        }

        LogUtil.OUT();
    }

    /**
     * The positions are only logged. The decision rests entirely on the end-of-track flag, which
     * is cleared after a single use.
     */
    private void handlePlayPositionChanged(int oldPosition, int oldDuration) {
        LogUtil.IN();

        if (mTmpCheckContentPlaybackReachedToEnd) {
            LogUtil.d("Reached to end, oldPosition=" + oldPosition + " oldDuration=" + oldDuration);
            if (mControllingPlayback) {
                LogUtil.d("End-of-playback detected, start next track playback");
                playNextTrack(false);
            }

            mTmpCheckContentPlaybackReachedToEnd = false;
        }

        LogUtil.OUT();
    }

    /**
     * Passes ignoreRepeatOne as given: natural end of track uses false, an error uses true. At the
     * end of the queue mPlaybackObjectId becomes null, and a later play(true) then starts from the
     * first item again.
     */
    private void playNextTrack(boolean ignoreRepeatOne) {
        mPlaybackObjectId = getNextPrevPlaybackObjectId(
                mPlaybackObjectId, false, ignoreRepeatOne);

        if (mPlaybackObjectId != null) {
            startPlayback(false, false);
        } else
            LogUtil.d("No more playback content");
    }

    /**
     * Always cancels the previous timeout. A new one is posted only for a non-null task with a
     * positive timeout, so clearing the task also disarms the timer.
     */
    private void setPendingTask(long timeout, PendingTask task) {
        mPendingTask = task;
        removeCallbacks(mPendingTaskTimeout);

        if (task != null && 0L < timeout) {
            LogUtil.d("Set task timeout " + timeout + "ms");
            postDelayed(mPendingTaskTimeout, timeout);
        }
    }

    /**
     * Looks up the screen state on every call, including clears. Both constants are 10000 ms, so
     * the delay is the same either way.
     */
    private void setPendingTask(PendingTask task) {
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        long delay = pm.isScreenOn() ? PendingTask.TIMEOUT_DEFAULT : PendingTask.SCREEN_OFF_TIMEOUT;
        setPendingTask(delay, task);
    }

    private void unsetPendingTask() {
        LogUtil.IN();
        setPendingTask(null);
    }

    /**
     * Returns the shared mCommandPendingTask reconfigured for the given state. The caller still
     * has to install it with setPendingTask.
     */
    private PendingTask waitForTransportState(int state) {
        LogUtil.d("[IN] wait for state changing to " + state);

        mCommandPendingTask.setExpectedTransportState(state);
        return mCommandPendingTask;
    }

    /**
     * A change is announced only while control is held. A standalone command reports 144 even when
     * the mode did not change.
     */
    @Override
    protected void setRepeatMode(int repeatMode, boolean isSingleCommand) {
        LogUtil.d("[IN] mode:" + repeatMode);
        if (repeatMode != mRepeatMode) {
            mRepeatMode = repeatMode;
            if (mControllingPlayback)
                markChanged("repeat");
        }

        if (isSingleCommand)
            setCommandResult(144);
    }

    /**
     * As a standalone command with shuffle on, control held and an item queued, the shuffled order
     * is rebuilt so the current item stays first.
     */
    @Override
    protected void setShuffled(boolean shuffle, boolean isSingleCommand) {
        LogUtil.d("[IN] shuffled:" + shuffle);
        if (shuffle != mShuffle) {
            mShuffle = shuffle;
            if (mControllingPlayback)
                markChanged("shuffled");
        }

        if (isSingleCommand) {
            if (mControllingPlayback && mShuffle && mPlaybackObjectId != null)
                resetShuffleOrder(mPlaybackObjectId);

            setCommandResult(144);
        }
    }

    /**
     * Forgetting the renderer's content id makes the next play while in control load this object
     * again, instead of treating it as already loaded.
     */
    @Override
    protected void setPlaybackContent(String objectId) {
        LogUtil.d("[IN] content:" + objectId);
        mPlaybackObjectId = objectId;
        mLastRealStatus.remove(KEY_PLAYING_CONTENT_ID);
    }

    /**
     * Dropping control narrows the monitoring flag back to the requested events and announces
     * have_control.
     */
    @Override
    protected void stopPlaybackControl() {
        LogUtil.d("[IN]");
        if (mControllingPlayback) {
            mControllingPlayback = false;
            setPlaybackNotificationEventsImpl(mNotificationEvents, true, false);
            markChanged("have_control");
        }
    }

    /**
     * Resumes on the renderer when control is not taken or the renderer already holds
     * mPlaybackObjectId. Otherwise it loads the queued object through startPlayback. Taking
     * control without a queued object starts at the first queue item, and an empty queue ends with
     * 145.
     */
    @Override
    protected void play(boolean tryToTakeControl) {
        LogUtil.d("[IN]");
        unsetPendingTask();
        ensureDeviceStatusInitialized();

        boolean firstPlayback = false;
        if (tryToTakeControl) {
            mControllingPlayback = true;
            setPlaybackNotificationEventsImpl(mNotificationEvents, true, false);
            markChanged("have_control");

            if (mPlaybackObjectId == null) {
                mPlaybackObjectId = getFirstPlaybackObjectId();
                if (mPlaybackObjectId == null) {
                    LogUtil.w("Playback queue is empty");
                    onSetContentFinished(RESULT_SET_CONTENT_FAILED);
                    return;
                }
            }

            firstPlayback = true;
        }

        if (!mControllingPlayback ||
                TextUtils.equals(mPlaybackObjectId, getLastPlayingContentId())) {
            final int lastTranState = getLastTransportState();
            switch (lastTranState) {
            // State 0 while taking control of the same object restarts it from the beginning.
            // Without takeover it falls through to play, which reports 144 at once because
            // playback is already running.
            case 0:
                if (tryToTakeControl && TextUtils.equals(
                        mPlaybackObjectId, getLastPlayingContentId())) {
                    // If we intended to take over and same object ID,
                    // regard as reset & replay operation.
                    playAgainFromBeginning();
                    return;
                }
                break;
            case 1:
            case 2:
            case 4:
                break;
            default:
                LogUtil.w("Play is allowed while STOPPED, PLAYING, PAUSED_PLAYBACK");
                setCommandResult(148);
                return;
            }

            if (!mImpl.play()) {
                LogUtil.w("Play returned fail");
                setCommandResult(145);
            } else if (lastTranState == 0)
                setCommandResult(144);
            else {
                // In other allowed states the result waits for the device. While in control,
                // WaitForPlayResultTask can skip bad items. Otherwise a plain wait for state 0 is
                // used.
                if (mControllingPlayback)
                    setPendingTask(mWaitForPlayResult
                            .setIsFirstPlayback(firstPlayback)
                            .setSkipPreviousOnError(false));
                else
                    setPendingTask(waitForTransportState(0));
            }
        } else {
            startPlayback(firstPlayback, false);
        }
    }

    /**
     * States 4 and 2 allow loading the URI at once. Any other state first sends stop and waits for
     * state 2, reporting FAILED if another state arrives. If stop itself returns false, the
     * content is loaded without waiting.
     */
    private void startPlayback(boolean firstPlayback, boolean skipPreviousOnError) {
        LogUtil.d("[IN] object=\"" + mPlaybackObjectId + '"');
        if (mPlaybackObjectId == null) {
            onSetContentFinished(RESULT_SET_CONTENT_NO_CONTENT);
            return;
        }

        try {
            switch (getLastTransportState()) {
            case 4:
            case 2:
                onStoppedBeforeSetContent(firstPlayback, skipPreviousOnError);
                break;
            default:
                if (mImpl.stop()) {
                    setPendingTask(
                            new SetContentPendingTask() {
                                @Override
                                public void onTransportStateChanged(
                                        int newState, int oldState) {
                                    LogUtil.d("[IN] WaitForStopped.onTransportStateChanged("
                                            + newState + ", " + oldState + ')');
                                    super.onTransportStateChanged(newState, oldState);
                                    if (2 == newState) {
                                        LogUtil.d("current state: STOPPED");
                                        try {
                                            onStoppedBeforeSetContent(firstPlayback, skipPreviousOnError);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        LogUtil.w("Unexpected incoming TransportState: " + newState);
                                        onSetContentFinished(RESULT_SET_CONTENT_FAILED);
                                    }
                                }
                            });
                } else
                    onStoppedBeforeSetContent(firstPlayback, skipPreviousOnError);
                break;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads mPlaybackObjectId on the renderer, using the server udn looked up for that object. In
     * state 4 it waits to see how the renderer reacts to the new URI. In states 0, 2, 10 and 11 it
     * plays straight away. A rejected load or any other state reports FAILED, which becomes 145.
     */
    private void onStoppedBeforeSetContent(boolean firstPlayback, boolean skipPreviousOnError)
            throws InterruptedException {
        if (mImpl.setPlayContent(
                getServerUdnForPlaybackContent(mPlaybackObjectId),
                mPlaybackObjectId)) {
            final int lastTranState = getLastTransportState();
            switch (lastTranState) {
            case 4:
                LogUtil.d("current state: NO_MEDIA_PRESENT");
                setPendingTask(
                        new SetContentPendingTask() {
                            @Override
                            public void onTransportStateChanged(int newState, int oldState) {
                                final boolean isFirst = firstPlayback;
                                final boolean skipPrev = skipPreviousOnError;
                                LogUtil.d("[IN] WaitForStopped.onTransportStateChanged(" + newState + ", " + oldState + ')');
                                super.onTransportStateChanged(newState, oldState);
                                switch (newState) {
                                case 2:
                                    LogUtil.d("current state: STOPPED");
                                    // mWaitForPlayResult is configured here because
                                    // onSetContentFinished installs it as it is.
                                    mWaitForPlayResult
                                        .setIsFirstPlayback(isFirst)
                                        .setSkipPreviousOnError(skipPrev);
                                    onSetContentFinished(RESULT_SET_CONTENT_OK);
                                    break;
                                // The renderer started on its own after the URI was set, so this
                                // is checked as the play result directly.
                                case 0:
                                    LogUtil.d("current state: PLAYING");
                                    onPlayingAfterPlayCommand();
                                    break;
                                case 1:
                                    LogUtil.w("Unexpected incoming TransportState: " + newState);
                                    mWaitForPlayResult
                                        .setIsFirstPlayback(isFirst)
                                        .setSkipPreviousOnError(skipPrev);
                                    onSetContentFinished(RESULT_SET_CONTENT_OK);
                                    break;
                                default:
                                    LogUtil.w("Unexpected incoming TransportState:" + newState);
                                    onSetContentFinished(RESULT_SET_CONTENT_FAILED);
                                    break;
                                }
                            }
                        });
                break;

            case 0:
            case 2:
            case 10:
            case 11:
                LogUtil.d("state: STOPPED(" + lastTranState + ')');
                mWaitForPlayResult
                    .setIsFirstPlayback(firstPlayback)
                    .setSkipPreviousOnError(skipPreviousOnError);
                onSetContentFinished(RESULT_SET_CONTENT_OK);
                break;

            default:
                LogUtil.d("state: ???(" + lastTranState + ')');
                onSetContentFinished(RESULT_SET_CONTENT_FAILED);
                break;
            }
        } else {
            onSetContentFinished(RESULT_SET_CONTENT_FAILED);
            LogUtil.d("[OUT] SetAVTransportURI failed");
        }
    }

    /**
     * OK issues play and hands over to mWaitForPlayResult, as configured by the caller. If play is
     * refused, the result becomes FAILED. Every failure then maps to 145, except TIMEOUT which
     * maps to 146. Example: NO_CONTENT (1) gives 145.
     */
    private void onSetContentFinished(int resultType) {
        LogUtil.d("[IN] result:" + resultType);
        switch (resultType) {
        case RESULT_SET_CONTENT_OK:
            if (mImpl.play()) {
                LogUtil.d("Play action succeeded");
                setPendingTask(mWaitForPlayResult);
                LogUtil.d("[OUT] wait for Play result");
                return;
            } else
                LogUtil.d("Play action failed");

            resultType = RESULT_SET_CONTENT_FAILED;
            break;
        }

        int cmdResult;
        switch (resultType) {
        case RESULT_SET_CONTENT_TIMEOUT:
            cmdResult = 146;
            break;
        default:
            cmdResult = 145;
            break;
        }
        setCommandResult(cmdResult);
        LogUtil.d("[OUT] failed");
    }

    /**
     * Reports 144 only when the renderer's current object id equals the queued id. Another item or
     * no content at all gives 145.
     */
    private void onPlayingAfterPlayCommand() {
        LogUtil.d("[IN]");
        ContentInfo current = mImpl.getPlayContent();
        setLastPlayingContent(current);

        if (current != null && current.getObjectId().equals(mPlaybackObjectId))
            setCommandResult(144);
        else {
            LogUtil.d("Playing content is not my set");
            setCommandResult(145);
        }
    }

    /**
     * Accepted in states 1 and 0 only. After a successful request it expects the opposite state:
     * from 0 it waits for 1, and from 1 it waits for 0.
     */
    @Override
    protected void pause() {
        LogUtil.d("[IN]");
        unsetPendingTask();
        ensureDeviceStatusInitialized();

        switch (getLastTransportState()) {
        case 1:
        case 0:
            break;
        default:
            LogUtil.w("Pause is allowed while PLAYING");
            setCommandResult(148);
            return;
        }

        if (!mImpl.pause())
            setCommandResult(145);
        else {
            int lastTranState = getLastTransportState();
            if (lastTranState == 0)
                setPendingTask(waitForTransportState(1));
            if (lastTranState == 1)
                setPendingTask(waitForTransportState(0));
        }
    }

    /**
     * Refused only in state 4. Success is judged entirely by the wait that follows: reaching 2
     * gives 144, another state gives 145, and no change within ten seconds gives 146.
     */
    @Override
    protected void stop() {
        LogUtil.d("[IN]");
        unsetPendingTask();
        ensureDeviceStatusInitialized();

        if (getLastTransportState() == 4) {
            LogUtil.w("Stop is not allowed while NO_MEDIA_PRESENT");
            setCommandResult(148);
            return;
        }

        mImpl.stop();
        setPendingTask(waitForTransportState(2));
    }

    /**
     * Only allowed in state 0. 144 is reported as soon as the request is issued, with no device
     * confirmation.
     */
    @Override
    protected void seek(int time) {
        LogUtil.d("[IN]");
        unsetPendingTask();
        ensureDeviceStatusInitialized();

        if (getLastTransportState() != 0) {
            LogUtil.w("Seek is allowed while PLAYING");
            setCommandResult(148);
            return;
        }

        mImpl.seek(time);
        setCommandResult(144);
    }

    /**
     * In control, the move is along this controller's queue. If there is no neighbour, the current
     * id is kept and playback stops when in state 0, otherwise 144 is reported. Without control
     * the renderer's own next or previous is used, only from 2 or 0, expecting to return to the
     * same state. Example: Next while in state 2 waits for 2.
     */
    @Override
    protected void skip(boolean backward) {
        LogUtil.d("[IN] " + (backward ? "Previous" : "Next"));
        unsetPendingTask();
        ensureDeviceStatusInitialized();

        if (mControllingPlayback) {
            final String old = mPlaybackObjectId;
            mPlaybackObjectId = getNextPrevPlaybackObjectId(mPlaybackObjectId, backward, true);
            if (TextUtils.isEmpty(mPlaybackObjectId)) {
                mPlaybackObjectId = old;
                if (getLastTransportState() == 0)
                    stop();
                else
                    setCommandResult(144);
            } else
                startPlayback(false, backward);
        } else {
            final int lastTranState = getLastTransportState();
            switch (lastTranState) {
            case 2:
            case 0:
                break;
            default:
                LogUtil.w("Next/Previous is allowed while STOPPED or PLAYING, by spec.");
                setCommandResult(148);
                return;
            }

            if (backward ? mImpl.previous() : mImpl.next()) {
                setPendingTask(mSkipPendingTask.setExpectedFinalState(lastTranState));
            } else
                setCommandResult(145);
        }
    }

    /**
     * In control, the queued item is loaded again from scratch. Otherwise: from 2 play is sent;
     * from 0 or 1 the renderer is stopped, then played once it reports 2, and the last step is
     * confirmed through SkipPendingTask expecting 0.
     */
    @Override
    protected void playAgainFromBeginning() {
        LogUtil.d("[IN]");
        unsetPendingTask();

        ensureDeviceStatusInitialized();

        if (mControllingPlayback) {
            startPlayback(false, false);
        } else {

            final int transportState = getLastTransportState();

            switch (transportState) {
            case 2:
                play(false);
                break;
            case 0:
            case 1:
                mImpl.stop();
                setPendingTask(
                        new PendingTask() {
                            @Override
                            public void onTransportStateChanged(int newState, int oldState) {
                                LogUtil.d("[IN] WaitForStopped.onTransportStateChanged(" + newState + ", " + oldState + ')');
                                super.onTransportStateChanged(newState, oldState);
                                if (2 == newState) {
                                    if (mImpl.play())
                                        setPendingTask(mSkipPendingTask.setExpectedFinalState(0));
                                    else
                                        setCommandResult(145);
                                } else {
                                    LogUtil.w("Unexpected incoming TransportState: " + newState);
                                    setCommandResult(148);
                                }
                            }
                        });
                break;
            default:
                LogUtil.w("Play is allowed while STOPPED, PLAYING, or PAUSED_PLAYBACK");
                setCommandResult(148);
            }
        }
    }

    /**
     * No command result is recorded. A volume change is seen only through a later notification.
     */
    @Override
    protected void setVolume(String volume) {
        LogUtil.IN("volume:\"" + volume + '"');
        mImpl.setVolume(volume);
    }

    /**
     * Also called from browse and search worker threads on a fetch timeout, which is why the queue
     * is locked. An identical report already queued is dropped back into the pool, and any earlier
     * queued message is removed so only one processing message is pending.
     */
    @Override
    public void onServerStatusChange(String udn, boolean isAlive) {
        LogUtil.IN('"' + udn + "\", " + isAlive);

        synchronized (mPendingServerStatusChange) {
            ServerStatus ss;
            if (mRecycledServerStatus.isEmpty())
                ss = new ServerStatus();
            else
                ss = mRecycledServerStatus.remove();

            ss.mUdn = udn;
            ss.mAlive = isAlive;

            if (!mPendingServerStatusChange.contains(ss))
                mPendingServerStatusChange.add(ss);
            else
                mRecycledServerStatus.add(ss);

            removeMessages(MSG_SERVER_STATUS);
            sendEmptyMessage(MSG_SERVER_STATUS);
        }
        LogUtil.OUT();
    }

    /**
     * Takes a snapshot under the lock and does the provider writes and listener calls without
     * holding it. The records go back to the pool only after processing is done.
     */
    private void doOnServerStatusChange() {
        ServerStatus[] sss;
        synchronized (mPendingServerStatusChange) {
            sss = mPendingServerStatusChange.toArray(new ServerStatus[0]);
            mPendingServerStatusChange.clear();
        }

        for (ServerStatus ss : sss) {
            updateServerList(ss.mUdn, ss.mAlive);
            if (!ss.mAlive && mListener != null)
                mListener.onServerLost(ss.mUdn);
        }

        synchronized (mPendingServerStatusChange) {
            for (ServerStatus ss : sss)
                mRecycledServerStatus.add(ss);
        }
    }

    /**
     * A new notification sequence starts with an empty accumulator.
     */
    @Override
    public void onBeginNotifySequence() {
        mNetworkNotifiedChange.clear();
    }

    /**
     * The first udn reported in a sequence is kept, and later callbacks in the same sequence do
     * not replace it.
     */
    private static void putNotifiedDeviceUdn(Bundle b, String udn) {
        LogUtil.IN();
        if (!b.containsKey(KEY_DEVICE_UDN))
            b.putString(KEY_DEVICE_UDN, udn);
    }

    @Override
    public void onTransportStatusChange(String udn, int status) {
        LogUtil.IN();
        putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
        mNetworkNotifiedChange.putInt(KEY_TRANSPORT_STATUS, status);
    }

    @Override
    public void onPlayActionsChange(String udn, String[] actions) {
        LogUtil.IN();
        putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
        mNetworkNotifiedChange.putStringArray(KEY_AVAILABLE_ACTIONS, actions);
    }

    @Override
    public void onTransportStateChange(String udn, int state) {
        LogUtil.IN();
        putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
        mNetworkNotifiedChange.putInt(KEY_TRANSPORT_STATE, state);
    }

    /**
     * Position and duration are always recorded together, so handleDeviceStatusChanged can compare
     * both.
     */
    @Override
    public void onPlayPositionChange(String udn, int position, int duration) {
        LogUtil.IN();
        putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
        mNetworkNotifiedChange.putInt(KEY_PLAY_POSITION, position);
        mNetworkNotifiedChange.putInt(KEY_PLAY_DURATION, duration);
    }

    @Override
    public void onVolumeChange(String udn, String volume) {
        LogUtil.IN("udn=" + udn + ", volume=\"" + volume + '"');
        putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
        mNetworkNotifiedChange.putString(KEY_VOLUME, volume);
    }

    /**
     * A sequence that reported nothing posts no message. Otherwise a copy is queued for
     * handleMessage.
     */
    @Override
    public void onEndNotifySequence() {
        if (!mNetworkNotifiedChange.isEmpty()) {
            Message msg = obtainMessage();
            msg.what = MSG_DEVICE_NOTIFY;
            msg.obj = new Bundle(mNetworkNotifiedChange);

            sendMessage(msg);
        }
    }

    /**
     * Browses one container into the content table. After the first response it reserves the
     * outstanding count as placeholder rows. Each later write inserts real rows and deletes as
     * many placeholders in the same batch, so the visible row count stays stable while loading.
     */
    private class ContentListRegistTask extends ContentsRegistTask {
        private String mPlaceholderSelection;
        private String[] mPlaceholderSelectionArgs;
        private ContentValues mPlaceholderValues;
        private String mServerUdn;
        private String mParentObjectId;
        private ArrayList<ContentValues> mPendingValues;
        private final Uri URI_TO_PERSIST = RemoteDataCache.MediaServerContent.CONTENT_URI;

        public ContentListRegistTask(
                Context context, int token, OnFinishedListener onFinishedListener) {
            super(context, token, onFinishedListener);
        }

        @Override
        protected Void doInBackground(String... params) {
            final String udn = params[0];
            final String objId = params[1];
            // A parameter equal to "1" renumbers track numbers by absolute position in the
            // listing.
            final boolean isReAssignTrackNumber = params[2].equals("1");

            mPlaceholderValues = new ContentValues();
            mPlaceholderValues.put("server_udn", udn);
            mPlaceholderValues.put("parent_id", objId);
            mPlaceholderValues.put("object_id", "*NOW LOADING*");
            mPlaceholderValues.put("type", 999);
            mPlaceholderValues.put("sort_title", buildPlaceholderSortTitle());
            mPlaceholderValues.put("title", mContext.getString(R.string.M01_now_loading));

            mPlaceholderSelection =
                    "server_udn=? AND " +
                    "parent_id=? AND " +
                    "object_id=?";
            mPlaceholderSelectionArgs = new String[] { udn, objId, "*NOW LOADING*" };

            mServerUdn = udn;
            mParentObjectId = objId;
            mPendingValues = new ArrayList<ContentValues>();

            // Fetching resumes after the rows already cached for this container, ignoring
            // placeholders. Example: 60 cached rows make the first request start at offset 60.
            int offset = queryCount(
                    RemoteDataCache.MediaServerContent.CONTENT_URI,
                    "server_udn=? AND " +
                    "parent_id=? AND " +
                    "object_id<>?",
                    mPlaceholderSelectionArgs);

            boolean failed = false;
            int countToGet = FIRST_GET_COUNT;
            ContentInfo[] infos;
            boolean initialized = false;
            while (!isCancelled()) {
                boolean finale, isFirstIteration;
                Thread.yield();
                int getCount;
                int totalCount;

                // The lock is static, so all browse and search tasks fetch from servers one at a
                // time.
                synchronized (sSyncObject) {
                    try {
                        infos = mImpl.getContentList(
                                udn, objId, offset, countToGet, FILTER);
                        totalCount = mImpl.getLastContentListCount(udn);
                    } catch (TimeoutException e) {
                        // On a server timeout, pending rows are flushed and placeholders removed.
                        // The server is then reported dead, which deletes its row from the server
                        // table.
                        persistAsync(null, true, true);
                        onServerStatusChange(udn, false);
                        return null;
                    }
                }

                if (infos == null) {
                    LogUtil.w("getContentList returned null");
                    if (!isCancelled())
                        persistAsync(null, true, true);
                    break;
                }

                // Placeholders are created once, from the first reported total. Example: total 100
                // and offset 0 give 100 placeholders. After the first batch of 30, one write
                // inserts 30 rows and deletes 30 placeholders.
                if (!initialized) {
                    buildPlaceholders(
                            URI_TO_PERSIST,
                            totalCount - offset,
                            mPlaceholderValues,
                            mPlaceholderSelection,
                            mPlaceholderSelectionArgs);
                    initialized = true;
                }

                isFirstIteration = offset == 0;
                if (isReAssignTrackNumber) {
                    // Example: with offset 30, the items get track numbers 30, 31 and so on, in
                    // list order.
                    int idx = 0;
                    for (ContentInfo ci : infos)
                        ci.setTrackNumber(offset + idx++);
                }

                getCount = infos.length;
                offset += getCount;
                countToGet = GET_COUNT;

                // Finished when everything is fetched or after two empty results in a row
                if (totalCount <= offset) {
                    finale = true;
                } else if (getCount > 0) {
                    failed = false;
                    finale = false;
                } else if (failed) {
                    finale = true;
                } else {
                    failed = true;
                    finale = false;
                }

                // The first batch is written at once so the first rows show up quickly. Middle
                // batches accumulate until the ContentValues pool runs out. Placeholders are
                // cleared only with the final write.
                persistAsync(infos, isFirstIteration || finale, finale);
                if (finale)
                    break;
            }

            LogUtil.d((isCancelled() ? "Canceled" : "Finished") +
                    " Content Getting from udn:" + udn + ", obj:" + objId);

            return null;
        }

        /**
         * Runs on the shared persist thread. When the pool is exhausted, the rows gathered so far
         * are written first, which returns their ContentValues to the pool for reuse.
         */
        @Override
        protected void iteratePersist(
                ContentInfo[] infos, boolean persist, boolean clearPlaceholders) {
            if (infos != null) {
                for (ContentInfo info : infos) {
                    if (isCancelled())
                        break;

                    ContentValues values;

                    if ((values = getUnusedContentValues()) == null) {
                        persist(URI_TO_PERSIST,
                                mPendingValues,
                                mPlaceholderSelection,
                                mPlaceholderSelectionArgs);

                        values = getUnusedContentValues();
                        if (values == null) {
                            LogUtil.w("Internal Error!");
                            values = new ContentValues();
                        }
                    }

                    fillContentValues(values, info, mServerUdn, mParentObjectId);

                    mPendingValues.add(values);
                }
            }

            if (persist) {
                persist(URI_TO_PERSIST,
                        mPendingValues,
                        mPlaceholderSelection,
                        mPlaceholderSelectionArgs);

                if (clearPlaceholders) {
                    deletePlaceholder(URI_TO_PERSIST,
                            mPlaceholderSelection,
                            mPlaceholderSelectionArgs);
                }
            }
        }
    }

    /**
     * Runs one search per searchable type that the server table allows, in the order type 4
     * (artist column), 5 (album column), then 1 (title column). No placeholders are used. Rows are
     * written on the first batch and once at the end.
     */
    private class ContentSearchTask extends ContentsRegistTask {
        private final Uri URI_TO_PERSIST = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;

        private String mServerUdn;
        private String mParentObjectId;
        private String mSearchText;
        private ArrayList<ContentValues> mPendingValues;

        private final String[] PROJECTION_FOR_SERVER_SEARCHABLE = new String[] {
                "search_by_title",
                "search_by_artist",
                "search_by_album",
        };

        public ContentSearchTask(
                Context context, int token, OnFinishedListener onFinishedListener) {
            super(context, token, onFinishedListener);
        }

        @Override
        protected Void doInBackground(String... params) {
            int offset;
            boolean finale;

            String udn = params[0];
            String objId = params[1];
            String searchText = params[2];

            mServerUdn = udn;
            mParentObjectId = objId;
            mSearchText = searchText;

            int countToGet = FIRST_GET_COUNT;
            ContentInfo[] infos;
            mPendingValues = new ArrayList<ContentValues>();

            boolean notFirstType = false;
            for (Integer type : getSearchableTypes(udn)) {

                if (isCancelled())
                    break;

                // Each type resumes after the results already cached for the same server,
                // container, search text and type.
                offset = queryCount(
                        RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                        "server_udn=? AND " +
                        "parent_id=? AND " +
                        "search_text=? AND " +
                        "type=" + type,
                        new String[] { udn, objId, searchText });

                boolean failed = false;
                while (!isCancelled()) {
                    boolean isFirstIteration;

                    Thread.yield();

                    int getCount;
                    int totalCount;

                    synchronized (sSyncObject) {
                        try {
                            infos = mImpl.searchContentList(
                                    udn, objId, offset, countToGet, FILTER, searchText, type);
                            totalCount = mImpl.getLastContentListCount(udn);
                        } catch (TimeoutException e) {
                            onServerStatusChange(udn, false);
                            return null;
                        }
                    }

                    if (infos == null) {
                        LogUtil.w("searchContentList returned null");
                        break;
                    }

                    // Only the very first batch of the first type triggers an early write.
                    // Everything later stays pending until the final flush after the loop.
                    isFirstIteration = !notFirstType && offset == 0;
                    getCount = infos.length;
                    offset += getCount;
                    countToGet = GET_COUNT;

                    if (totalCount <= offset) {
                        finale = true;
                    } else if (getCount > 0) {
                        failed = false;
                        finale = false;
                    } else if (failed) {
                        finale = true;
                    } else {
                        failed = true;
                        finale = false;
                    }

                    persistAsync(infos, isFirstIteration, false);
                    if (finale)
                        break;
                }

                notFirstType = true;
            }

            if (!isCancelled())
                persistAsync(null, true, false);

            LogUtil.d((isCancelled() ? "Canceled" : "Finished") +
                    " Content Search from udn:" + udn + ", obj:" + objId +
                    " with \"" + searchText + '"');

            return null;
        }

        /**
         * Column indexes follow PROJECTION_FOR_SERVER_SEARCHABLE. A server missing from the table
         * gives no types, so nothing is searched.
         */
        private Integer[] getSearchableTypes(String udn) {

            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(
                        RemoteDataCache.MediaServer.CONTENT_URI,
                        PROJECTION_FOR_SERVER_SEARCHABLE,
                        "udn=?",
                        new String[] { udn }, null);
                if (c != null && c.moveToFirst()) {
                    ArrayList<Integer> types = new ArrayList<Integer>();
                    if (c.getInt(1) != 0)
                        types.add(4);
                    if (c.getInt(2) != 0)
                        types.add(5);
                    if (c.getInt(0) != 0)
                        types.add(1);

                    return types.toArray(new Integer[0]);
                }
            } finally {
                closeCursor(c);
            }

            return new Integer[0];
        }

        @Override
        protected void iteratePersist(ContentInfo[] infos, boolean persist, boolean clearPlaceholders) {
            if (infos != null) {
                for (ContentInfo info : infos) {
                    if (isCancelled())
                        break;

                    ContentValues values;

                    if ((values = getUnusedContentValues()) == null) {
                        persist(URI_TO_PERSIST, mPendingValues);

                        values = getUnusedContentValues();
                        if (values == null) {
                            LogUtil.w("Internal Error!");
                            values = new ContentValues();
                        }
                    }

                    fillContentValues(values, info, mServerUdn, mParentObjectId);
                    values.put("search_text", mSearchText);

                    mPendingValues.add(values);
                }
            }

            if (persist)
                persist(URI_TO_PERSIST, mPendingValues);

        }
    }

    /**
     * Shared machinery for browse and search. The static pools of ContentValues and PersistTask
     * and the single persist thread are shared by every task, so rows from different tasks are
     * written on one thread in queue order.
     */
    private abstract static class ContentsRegistTask
        extends AsyncTask<String, Void, Void> {

        private static final String[] CRT_PROJ_COUNT = {
                "_id",
        };
        /**
         * Matches exactly one ASCII letter. Without a Unicode flag, Java's \p{Alpha} covers
         * US-ASCII only.
         */
        private static final Pattern mPattern = Pattern.compile("^[\\p{Alpha}]$");

        protected static final String FILTER =
                "@childCount,dc:creator,upnp:album,upnp:artist,res,res@protection,res@duration,res@size,upnp:albumArtURI,upnp:searchClass,upnp:originalTrackNumber";
        /**
         * Batch sizes for each server request. The first request and later ones both ask for 30
         * items.
         */
        protected static final int FIRST_GET_COUNT = 30;
        protected static final int GET_COUNT = 30;
        /**
         * In the insert batch, operations 0, 300, 600 and so on allow the provider to yield.
         */
        private static final int YIELD_POINT = 300;
        /**
         * Upper bound on ContentValues this pool creates. Beyond it getUnusedContentValues returns
         * null and the caller must write pending rows to free some.
         */
        private static final int MAX_CONTENT_VALUES = 900;

        private static ArrayList<ContentValues> sUnused = new ArrayList<ContentValues>();

        private static final class PersistTask {
            ContentInfo[] mInfos;
            boolean mFlush;
            ContentsRegistTask mTask;
            boolean mClearPlaceholdersAtFlush;
        }

        private static LinkedList<PersistTask> sPendingTask = new LinkedList<PersistTask>();
        private static LinkedList<PersistTask> sUnusedTask = new LinkedList<PersistTask>();
        private static Object sPersistSyncObject = new Object();
        private static Thread sPersistThread;
        private static final long PERSIST_TASK_SLEEP = 500;
        private static final int PERSIST_TASK_THRESHOLD = 12;

        /**
         * Sleeps until persistAsync interrupts it, then drains the queue in FIFO order, running
         * each task's iteratePersist outside the lock. An interrupt that arrives while it is
         * working is not lost, because the next sleep throws at once when the interrupt flag is
         * set. The thread exits if sPendingTask is ever null.
         */
        private static final Runnable sPersistRunnable = new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                PersistTask[] dummy = new PersistTask[0];
                PersistTask[]
                    tgetInfo = dummy;

                while (true) {
                    LogUtil.d("Wait for Task arrival...");
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                    }

                    while (true) {
                        Thread.yield();
                        synchronized (sPersistSyncObject) {
                            if (sPendingTask == null) {
                                LogUtil.d("destroyed");
                                return;
                            }

                            if (sPendingTask.isEmpty())
                                break;

                            tgetInfo = sPendingTask.toArray(dummy);

                            if (tgetInfo == null || tgetInfo.length <= 0)
                                break;

                            sPendingTask.clear();
                        }

                        for (PersistTask t : tgetInfo) {
                            if (t.mTask != null)
                                t.mTask.iteratePersist(t.mInfos, t.mFlush, t.mClearPlaceholdersAtFlush);
                        }

                        synchronized (sPersistSyncObject) {
                            for (PersistTask t : tgetInfo)
                                sUnusedTask.add(t);
                        }
                    }
                }
            }
        };

        public interface OnFinishedListener {
            public void onFinished(int token);
        }

        private int mToken;
        private static int sCreatedContentValues = 0;
        protected static Object sSyncObject = new Object();
        protected ContentResolver mResolver;
        private OnFinishedListener mOnFinishListener;

        /**
         * Takes a recycled instance first, then creates new ones up to the limit. Null tells the
         * caller to flush and retry.
         */
        protected static ContentValues getUnusedContentValues() {
            ContentValues values;
            synchronized (sUnused) {
                if (!sUnused.isEmpty())
                    values = sUnused.remove(sUnused.size() - 1);
                else if (MAX_CONTENT_VALUES > sCreatedContentValues) {
                    ++sCreatedContentValues;
                    values = new ContentValues();
                } else
                    values = null;
            }

            return values;
        }

        /**
         * Values are cleared before pooling so no field leaks into the next row.
         */
        protected static void recycleContentValues(Collection<ContentValues> values) {
            synchronized (sUnused) {
                for (ContentValues v : values) {
                    v.clear();
                    sUnused.add(v);
                }
            }
        }

        public ContentsRegistTask(
                Context context, int token, OnFinishedListener onFinishedListener) {
            sCreatedContentValues = 0;
            mToken = token;
            mResolver = context.getContentResolver();
            mOnFinishListener = onFinishedListener;
        }

        /**
         * Counts matching rows. Returns -1 if the provider returns no cursor.
         */
        protected int queryCount(Uri uri, String selection, String[] selectionArgs) {
            int result = -1;

            Cursor c = null;
            try {
                c = mResolver.query(uri, CRT_PROJ_COUNT, selection, selectionArgs, null);
                if (c == null)
                    return result;

                result = c.getCount();
            } finally {
                closeCursor(c);
            }

            return result;
        }

        abstract protected void iteratePersist(
                ContentInfo[] infos, boolean persist, boolean clearPlaceholders);

        private ArrayList<ContentProviderOperation> mTmpPersistOps =
                new ArrayList<ContentProviderOperation>();

        /**
         * Deletes any old placeholders and inserts pendingCount new ones in one batch. The count
         * travels as an "insert" query parameter on a single insert. With pendingCount zero or
         * below, only the deletion runs. Batch failures are only printed.
         */
        protected void buildPlaceholders(
                Uri uri, int pendingCount, ContentValues template,
                String selection, String[] selectionArgs) {
            mTmpPersistOps.clear();

            mTmpPersistOps.add(ContentProviderOperation
                    .newDelete(uri)
                    .withSelection(selection, selectionArgs)
                    .build());

            if (pendingCount > 0)
                mTmpPersistOps.add(ContentProviderOperation
                        .newInsert(
                                uri.buildUpon()
                                .appendQueryParameter(
                                        "insert", String.valueOf(pendingCount))
                                .build())
                        .withValues(template)
                        .build());

            try {
                mResolver.applyBatch(uri.getAuthority(), mTmpPersistOps);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each call writes the same full set of keys, so a reused ContentValues never mixes two
         * items.
         */
        protected void fillContentValues(
                ContentValues values, ContentInfo info, String serverUdn, String parentId) {
            values.put("server_udn", serverUdn);
            values.put("parent_id", parentId);
            values.put("object_id", info.getObjectId());
            values.put("type", info.getType());
            values.put("title", info.getTitle());
            values.put("artist", info.getArtistName());
            values.put("album", info.getAlbumName());
            values.put("artwork_uri", info.getArtworkUri());
            values.put("pause_and_seek", info.getSeekAndPause() ? 1 : 0);
            values.put("duration", info.getTotalTime());
            values.put("track_number", info.getTrackNumber());
            values.put("is_container", info.isContainer() ? 1 : 0);
            values.put("has_resource", info.hasResource() ? 1 : 0);
            values.put("sort_title", buildSortTitle(info.getTitle()));
        }

        /**
         * Titles longer than four characters lose a leading "A " or "The ", ignoring case. The
         * result is uppercased in the English locale and prefixed with "#" unless it starts with
         * an ASCII letter. Examples: "The Beatles" gives "BEATLES", "Them" stays "THEM", and "99
         * Red" gives "#99 RED".
         */
        protected String buildSortTitle(String title) {
            String temp = title;
            if(title.length() > 4){
                if(title.substring(0, 2).equalsIgnoreCase("A "))
                    temp = title.substring(2, title.length());
                if(title.substring(0, 4).equalsIgnoreCase("THE "))
                    temp = title.substring(4, title.length());
            }

            Matcher match = mPattern.matcher(temp.substring(0, 1));

            if (match.find()) {
                return temp.toUpperCase(Locale.ENGLISH);
            } else {
                return "#" + temp.toUpperCase(Locale.ENGLISH);
            }
        }

        protected String buildPlaceholderSortTitle() {
            return "##";
        }

        /**
         * Writes all pending rows with one bulkInsert and then returns the values to the pool. An
         * empty list writes nothing.
         */
        protected void persist(Uri uri, ArrayList<ContentValues> pendingValues) {
            if (pendingValues == null || pendingValues.isEmpty())
                return;

            ContentValues[] pend = pendingValues.toArray(new ContentValues[0]);
            mResolver.bulkInsert(uri, pend);

            // Recycle pending objects
            recycleContentValues(pendingValues);
            pendingValues.clear();
        }

        /**
         * One batch inserts every pending row and then deletes as many placeholder rows as were
         * inserted, highest _id first. This uses a "limit" query parameter and ORDER BY text
         * appended to the selection. An empty list writes nothing and deletes nothing.
         */
        protected void persist(Uri uri, ArrayList<ContentValues> pendingValues,
                String deleteSelection, String[] deleteSelectionArgs) {
            if (pendingValues == null || pendingValues.isEmpty())
                return;

            mTmpPersistOps.clear();

            int pos = 0;
            for (ContentValues values : pendingValues)
                mTmpPersistOps.add(
                        ContentProviderOperation
                        .newInsert(uri)
                        .withValues(values)
                        .withYieldAllowed(pos++ % YIELD_POINT == 0)
                        .build());

            mTmpPersistOps.add(ContentProviderOperation
                    .newDelete(
                            uri.buildUpon()
                            .appendQueryParameter(
                                    "limit",
                                    String.valueOf(pendingValues.size()))
                            .build())
                    .withSelection(
                            deleteSelection + " ORDER BY _id DESC",
                            deleteSelectionArgs)
                    .withYieldAllowed(true)
                    .build());

            try {
                mResolver.applyBatch(uri.getAuthority(), mTmpPersistOps);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            // Recycle pending objects
            recycleContentValues(pendingValues);
            pendingValues.clear();
        }

        protected void deletePlaceholder(
                Uri uri, String selection, String[] selectionArgs) {
            mResolver.delete(uri, selection, selectionArgs);
        }

        /**
         * Only a task that finished without cancellation tells its owner, which then forgets the
         * token.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (mOnFinishListener != null)
                    mOnFinishListener.onFinished(mToken);
            }
        }

        /**
         * Starts the persist thread on first use, queues a pooled PersistTask and wakes the
         * thread. When 12 or more tasks are queued, this one included, the fetching thread sleeps
         * 500 ms so fetching cannot run far ahead of writing. Otherwise it only yields.
         */
        protected void persistAsync(ContentInfo[] infos, boolean persist, boolean clearPlaceholders) {
            synchronized (sPersistSyncObject) {
                if (sPersistThread == null) {
                    sPersistThread = new Thread(sPersistRunnable);
                    sPersistThread.start();
                }
            }

            int pendingCount;
            synchronized (sPersistSyncObject) {
                PersistTask task;
                if (!sUnusedTask.isEmpty())
                    task = sUnusedTask.removeFirst();
                else
                    task = new PersistTask();

                pendingCount = sPendingTask.size() + 1;
                task.mInfos = infos;
                task.mTask = this;
                task.mFlush = persist;
                task.mClearPlaceholdersAtFlush = clearPlaceholders;
                sPendingTask.add(task);
            }

            sPersistThread.interrupt();

            if (PERSIST_TASK_THRESHOLD <= pendingCount) {
                LogUtil.d("Too much persist tasks, sleep getting thread " + PERSIST_TASK_SLEEP + "ms");

                try {
                    Thread.sleep(PERSIST_TASK_SLEEP);
                } catch (InterruptedException e) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    private String getFirstPlaybackObjectId() {
        return AbstractDMDeviceControllerImpl.getFirstPlaybackObjectId(mContext, mShuffle);
    }

    private String getNextPrevPlaybackObjectId(String objectId, boolean prev, boolean ignoreRepeatOne) {
        return AbstractDMDeviceControllerImpl.getNextPrevPlaybackObjectId(mContext, objectId, prev, ignoreRepeatOne, mRepeatMode, mShuffle);
    }

    private String getServerUdnForPlaybackContent(String objectId) {
        return AbstractDMDeviceControllerImpl.getServerUdnForPlaybackContent(mContext, objectId);
    }

    /**
     * Any state while a command is pending maps to 129. Otherwise: 0 gives 130, 1 gives 131, 3
     * gives 129, and 2 or anything else, including -1, gives 128.
     */
    private static int translatePlayState(int transportState, boolean inTransition) {
        int playState;

        if (inTransition)
            playState = 129;
        else {
            switch (transportState) {
            case 0:
                playState = 130;
                break;
            case 1:
                playState = 131;
                break;
            case 2:
                playState = 128;
                break;
            case 3:
                playState = 129;
                break;
            default:
                playState = 128;
                break;
            }
        }

        return playState;
    }

    /**
     * The output has the same length and order as the input. Both "Seek" and "X_DLNA_SeekTime" map
     * to 165, and unknown names map to -1.
     */
    private static int[] translateActions(String[] actions) {
        int[] action_codes = new int[actions.length];

        int it = 0;
        for (String action : actions) {
            if("Play".equals(action)) {
                action_codes[it] = 160;
            } else if ("Pause".equals(action)) {
                action_codes[it] = 161;
            } else if ("Previous".equals(action)) {
                action_codes[it] = 164;
            } else if ("Next".equals(action)) {
                action_codes[it] = 163;
            } else if ("Stop".equals(action)) {
                action_codes[it] = 162;
            } else if ("Seek".equals(action)) {
                action_codes[it] = 165;
            } else if ("X_DLNA_SeekTime".equals(action)) {
                action_codes[it] = 165;
            } else {
                action_codes[it] = -1;
            }

            it++;
        }

        return action_codes;
    }

    /**
     * Null content gives an empty ContentValues. Empty server udn, object id and artwork URI are
     * left out rather than stored as empty strings.
     */
    private static ContentValues buildContentInfoValues(ContentInfo ci) {
        ContentValues values = new ContentValues();

        if (ci != null) {
            String tmp;
            tmp = ci.getServerUdn();
            if (!TextUtils.isEmpty(tmp))
                values.put("server_udn", tmp);

            tmp = ci.getObjectId();
            if (!TextUtils.isEmpty(tmp))
                values.put("object_id", tmp);

            values.put("type", ci.getType());
            values.put("title", ci.getTitle());
            values.put("artist", ci.getArtistName());
            values.put("album", ci.getAlbumName());
            if (!TextUtils.isEmpty(ci.getArtworkUri()))
                values.put("artwork_uri", ci.getArtworkUri());
            values.put("pause_and_seek", ci.getSeekAndPause() ? 1 : 0);
            values.put("duration", ci.getTotalTime());
            values.put("track_number", ci.getTrackNumber());
        }

        return values;
    }

    /**
     * Gives the chosen object shuffled_order 0 and every other playback-list row a random order
     * from 1 upward. The updates are sent in chunks of 300 operations. It gives up when the object
     * is not in the list, because first_id stays -1. An empty list or a failed query changes
     * nothing.
     */
    private void resetShuffleOrder(final String firstObjectId) {
        if (TextUtils.isEmpty(firstObjectId)) {
            LogUtil.w("Invalid first object ID");
            return;
        }

        final Uri uri = LocalData.MediaLibraryPlaybackList.CONTENT_URI;
        Cursor c = null;
        try {
            final ContentResolver resolver = mContext.getContentResolver();

            c = resolver.query(uri, PROJECTION_RESET_SHUFFLE_ORDER, null, null, null);
            if (c == null || c.getCount() == 0)
                return;

            long first_id = -1;
            final ArrayList<Long> others = new ArrayList<Long>(c.getCount() - 1);
            while (c.moveToNext()) {
                if (firstObjectId.equals(c.getString(1)))
                    first_id = c.getLong(0);
                else
                    others.add(c.getLong(0));
            }

            // A first_id of 0 or below is treated as not found, which also covers the initial -1.
            if (0L >= first_id) {
                LogUtil.w("First object ID not found");
                return;
            }

            // Only the other rows are shuffled, so the current item always keeps position 0.
            Collections.shuffle(others);

            mTmpOperations.clear();

            mTmpOperations.add(ContentProviderOperation.newUpdate(uri)
                    .withValue("shuffled_order", 0)
                    .withSelection("_id=" +
                            first_id, null)
                            .build());

            int k = 1;
            for (long _id : others) {

                mTmpOperations.add(ContentProviderOperation.newUpdate(uri)
                        .withValue("shuffled_order", k++)
                        .withSelection("_id=" +
                                _id, null)
                                .build());

                if (RESET_SHUFFLE_ORDER_LIMIT <= mTmpOperations.size()) {
                    resolver.applyBatch("com.zendanor.ConsoletteLib.localdata", mTmpOperations);
                    mTmpOperations.clear();
                }
            }

            if (!mTmpOperations.isEmpty())
                resolver.applyBatch("com.zendanor.ConsoletteLib.localdata", mTmpOperations);

        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    @Override
    public boolean isPlaybackControlling() {
        return mControllingPlayback;
    }
}
