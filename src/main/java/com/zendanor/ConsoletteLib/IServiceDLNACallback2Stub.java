/*
 * Coalesces incoming DLNA callback notifications so a subclass handles them in batches on a
 * Handler's thread, or directly on the calling thread when no Handler is given. The binder-facing
 * overrides do nothing by themselves; a subclass calls the matching Default method from them and
 * overrides the Impl hooks to do the work. Each Default call stores its data, sets a bit in mFlag,
 * removes any pending post of this Runnable and posts it again, so at most one run is queued. run
 * then delivers everything collected under the same lock and clears that state.
 */
package com.zendanor.ConsoletteLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.LinkedList;

public class IServiceDLNACallback2Stub extends IServiceDLNACallback2.Stub implements Runnable {
    protected Handler mHandler;

    private final static int FLAG_ON_SERVER_LOST = 1;
    private final static int FLAG_ON_PLAYBACK_STATUS_OBTAINED = 2;
    private final static int FLAG_ON_PLAYBACK_STATUS_CHANGE = 4;

    /**
     * Bit set of pending notification kinds; for example, a lost server followed by a status
     * change leaves 1 | 4 = 5, so run delivers both.
     */
    private int mFlag;
    private LinkedList<String> mUdns = new LinkedList<String>();
    private Bundle mChangeset;
    private Bundle mStatus;

    public IServiceDLNACallback2Stub(Handler handler) {
        this.mHandler = handler;
    }

    public IServiceDLNACallback2Stub() {
        this.mHandler = null;
    }

    /**
     * This only drops the queued run; the collected UDNs, bundles and flags are kept and are
     * delivered by the next posted run.
     */
    public void cancelPendingNotification() {
        if ( this.mHandler != null ) {
            synchronized (this) {
                this.mHandler.removeCallbacks(this);
            }
        }
    }

    @Override
    public void run() {
        // The hooks run while this lock is held, so a Default call from another thread waits until
        // delivery finishes; server losses go first, then the obtained status, then the changes.
        synchronized (this) {
            if ( (this.mFlag & FLAG_ON_SERVER_LOST) != 0 ) {
                for( String udn : this.mUdns ) {
                    this.onServerLostImpl(udn);
                }
                this.mUdns.clear();
            }
            if ( (this.mFlag & FLAG_ON_PLAYBACK_STATUS_OBTAINED) != 0 ) {
                this.onPlaybackStatusObtainedImpl(this.mStatus);
                this.mStatus = null;
            }
            if ( (this.mFlag & FLAG_ON_PLAYBACK_STATUS_CHANGE) != 0 ) {
                this.onPlaybackStatusChangeImpl(this.mChangeset);
                this.mChangeset = null;
            }
            this.mFlag = 0;
        }
    }

    @Override
    public void onServerLost(String udn) throws RemoteException {
    }

    protected final void onServerLostDefault(String udn) {
        if ( this.mHandler != null ) {
            synchronized (this) {
                this.mHandler.removeCallbacks(this);
                // UDNs accumulate in arrival order until run delivers each one and clears the
                // list.
                this.mUdns.add(udn);
                this.mFlag |= FLAG_ON_SERVER_LOST;
                this.mHandler.post(this);
            }
        } else {
            this.onServerLostImpl(udn);
        }
    }

    protected void onServerLostImpl(String udn) {

    }

    @Override
    public void onPlaybackStatusObtained(Bundle status) throws RemoteException {
    }

    protected final void onPlaybackStatusObtainedDefault(Bundle status) {
        if ( this.mHandler != null ) {
            synchronized (this) {
                this.mHandler.removeCallbacks(this);
                // A second status arriving before run is merged into the first, with later keys
                // overwriting: {a:1} then {a:2,b:3} gives {a:2,b:3}, and the first Bundle object
                // itself is modified.
                if ( this.mStatus != null ) {
                    this.mStatus.putAll(status);
                } else {
                    this.mStatus = status;
                }
                this.mFlag |= FLAG_ON_PLAYBACK_STATUS_OBTAINED;
                this.mHandler.post(this);
            }
        } else {
            this.onPlaybackStatusObtainedImpl(status);
        }
    }

    protected void onPlaybackStatusObtainedImpl(Bundle status) {

    }

    @Override
    public void onPlaybackStatusChange(Bundle changeset) throws RemoteException {
    }

    protected final void onPlaybackStatusChangeDefault(Bundle changeset) {
        if ( this.mHandler != null ) {
            synchronized (this) {
                this.mHandler.removeCallbacks(this);
                if ( this.mChangeset != null ) {
                    this.mChangeset.putAll(changeset);
                } else {
                    this.mChangeset = changeset;
                }
                this.mFlag |= FLAG_ON_PLAYBACK_STATUS_CHANGE;
                this.mHandler.post(this);
            }
        } else {
            this.onPlaybackStatusChangeImpl(changeset);
        }
    }

    protected void onPlaybackStatusChangeImpl(Bundle changeset) {

    }
}
