/*
 * Loads thumbnail bitmaps on one low-priority background thread and saves newly fetched ones into
 * a content-provider cache on a second. loadAsync queues a request for the Loader. Its thread
 * first asks each listener whether the request is canceled and whether a cached bitmap exists,
 * then fetches the rest over HTTP and hands every result back through onLoad on that background
 * thread. A PersistOnLoadListener forwards freshly fetched bitmaps to the Persister, which
 * compresses them and bulk-inserts rows keyed by uri and usage. Both workers live in static fields
 * created together on first use.
 */
package com.zendanor.Consolette.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zendanor.Consolette.medialibrary.Utility;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class AsyncThumbnailLoader {

    /**
     * Callbacks run on the loader thread, not the caller's. onLoad gets cache true for bitmaps
     * from precheck or from an earlier identical request in the same batch. It gets false for a
     * fresh HTTP fetch, whose bitmap may be null.
     */
    public static interface OnLoadListener {

        boolean isCanceled(String path, int type);

        Bitmap precheck(String path, int type);

        void onLoad(String path, int type, Bitmap bitmap, boolean cache);

    }

    /**
     * Never reports cancellation and checks the provider cache through Utility before any fetch.
     * It queues only fetched results, those with cache false, for saving, so bitmaps that came
     * from the cache are not written back. A subclass that overrides onLoad must call super to
     * keep the saving step.
     */
    public static abstract class PersistOnLoadListener implements OnLoadListener {

        public static final int DEFAULT_QUALITY = 80;

        private Context mContext;
        private int mQuality;

        public PersistOnLoadListener(Context context, int quality) {
            mContext = context;
            mQuality = quality;
        }

        public PersistOnLoadListener(Context context) {
            this(context, DEFAULT_QUALITY);
        }


        @Override
        public boolean isCanceled(String path, int type) {
            return false;
        }

        @Override
        public Bitmap precheck(String path, int type) {
            return Utility.getCachedArtworkThumbnail(mContext, path, type);
        }

        @Override
        public void onLoad(String path, int type, Bitmap bitmap, boolean cache) {
            if (!cache) {
                // The persister ignores a null or recycled bitmap, so a failed fetch queues
                // nothing.
                sPersister.persist(path, type, bitmap, mContext, mQuality);
            }
        }
    }

    /**
     * Empty or null paths are dropped without any callback. The first accepted call creates both
     * worker singletons, starting their two threads.
     */
    public static void loadAsync(String path, int type,
            float width, float height, OnLoadListener listener) {
        if (!TextUtils.isEmpty(path)) {
            if (sLoader == null) {
                sLoader = new Loader();
                sPersister = new Persister();
            }
            sLoader.load(path, type, width, height, listener);
        }
    }

    /**
     * A null bitmap is dropped; otherwise a bitmap obtained elsewhere is saved through the same
     * persister queue.
     */
    public static void persistAsync(String path, int type,
            Bitmap bitmap, Context context, int quality) {
        if (bitmap != null) {
            if (sPersister == null) {
                sLoader = new Loader();
                sPersister = new Persister();
            }
            sPersister.persist(path, type, bitmap, context, quality);
        }
    }

    /**
     * Requests not yet taken by a worker are moved to the reuse list and get no callback, while a
     * batch already being processed still completes. Requires that loadAsync or persistAsync has
     * already created the workers.
     */
    public static void cancelAll() {
        sLoader.cancelAll();
        sPersister.cancelAll();
    }

    /**
     * Clears both queues; each worker thread returns once it next wakes and finds its queue null.
     * A later load or persist recreates the lists on the same worker object.
     */
    public static void destroy() {
        if (sLoader != null) {
            sLoader.destroy();
        }
        if (sPersister != null) {
            sPersister.destroy();
        }
    }


    private AsyncThumbnailLoader() {
    }

    private static Loader sLoader;

    /**
     * Requests move from mPendingTasks into a batch array owned by the worker thread and then into
     * mTmpFinishedTasks, where load reuses the Task objects instead of allocating new ones. All
     * list access is guarded by mSync.
     */
    private static final class Loader implements Runnable {

        private static final class Task {

            private String mUri;
            private int mUsage;
            private OnLoadListener mListener;
            private float mWidth;
            private float mHeight;
            /**
             * Holds the isCanceled answer from the first pass so the second pass does not ask
             * again.
             */
            private boolean mCachedIsCanceled;

        }

        private Object mSync;
        private Thread mThread;
        private LinkedList<Task> mPendingTasks;
        private LinkedList<Task> mTmpFinishedTasks;

        protected Loader() {
            mSync = new Object();
            mPendingTasks = new LinkedList<Task>();
            mTmpFinishedTasks = new LinkedList<Task>();
            mThread = new Thread(this);
            mThread.start();
        }

        protected void destroy() {
            synchronized (mSync) {
                mTmpFinishedTasks = null;
                mPendingTasks = null;
            }
        }

        public void cancelAll() {
            synchronized (mSync) {
                while (!mPendingTasks.isEmpty()) {
                    mTmpFinishedTasks.add(mPendingTasks.removeFirst());
                }
            }
        }

        /**
         * The interrupt wakes the worker from its indefinite sleep. If the worker is busy, the
         * interrupt flag stays set and its next sleep ends at once, so the new task is picked up
         * after the current batch.
         */
        public void load(String path, int type,
                float width, float height, OnLoadListener listener) {
            synchronized (mSync) {
                if (mTmpFinishedTasks == null) {
                    mTmpFinishedTasks = new LinkedList<Task>();
                }
                if (mPendingTasks == null) {
                    mPendingTasks = new LinkedList<Task>();
                }
                Task task;
                if (mTmpFinishedTasks.isEmpty()) {
                    task = new Task();
                } else {
                    task = mTmpFinishedTasks.removeFirst();
                }
                task.mUri = path;
                task.mUsage = type;
                task.mWidth = width;
                task.mHeight = height;
                task.mListener = listener;
                mPendingTasks.add(task);
            }
            mThread.interrupt();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            Task[] dummy = new Task[0];
            // Per-batch map from usage followed by uri to bitmap, so duplicate requests within one
            // batch trigger a single fetch; for usage 2 and path "/a.jpg" the key is "2/a.jpg". It
            // is cleared at the start of each batch.
            HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
            while (true) {
                LogUtil.d("Wait for task arrival...");
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    // WAIT
                }

                while (true) {
                    Thread.yield();
                    Task[] tasks;
                    synchronized (mSync) {
                        if (mPendingTasks == null) {
                            LogUtil.d("destroyed");
                            return;
                        }
                        if (mPendingTasks.isEmpty()) {
                            break;
                        }
                        // The whole queue is taken at once and cleared under the lock, so requests
                        // arriving during processing form the next batch.
                        tasks = mPendingTasks.toArray(dummy);
                        if (tasks != null && tasks.length > 0) {
                            mPendingTasks.clear();
                        } else {
                            break;
                        }
                    }

                    cache.clear();
                    // The first pass serves only what needs no network: repeated keys and precheck
                    // hits. Setting mListener to null marks a task as answered so the second pass
                    // skips it.
                    for (Task task : tasks) {
                        if (task.mListener != null) {
                            task.mCachedIsCanceled
                                = task.mListener.isCanceled(task.mUri, task.mUsage);
                            if (!task.mCachedIsCanceled) {
                                String cacheKey = new StringBuilder()
                                    .append(task.mUsage)
                                    .append(task.mUri)
                                    .toString();
                                if (cache.containsKey(cacheKey)) {
                                    task.mListener.onLoad(
                                            task.mUri, task.mUsage, cache.get(cacheKey), true);
                                    task.mListener = null;
                                } else {
                                    Bitmap bmp
                                        = task.mListener.precheck(task.mUri, task.mUsage);
                                    if (bmp != null) {
                                        task.mListener.onLoad(
                                                task.mUri, task.mUsage, bmp, true);
                                        task.mListener = null;
                                        cache.put(cacheKey, bmp);
                                    }
                                }
                            }
                        }
                    }
                    // The second pass fetches the remaining tasks at the requested width and
                    // height. A null result is still reported but not cached, so a duplicate later
                    // in the batch fetches again.
                    for (Task task : tasks) {
                        if (task.mListener != null && !task.mCachedIsCanceled) {
                            String cacheKey = new StringBuilder()
                                .append(task.mUsage)
                                .append(task.mUri)
                                .toString();
                            if (cache.containsKey(cacheKey)) {
                                task.mListener.onLoad(
                                        task.mUri, task.mUsage, cache.get(cacheKey), true);
                            } else {
                                Bitmap bmp = HttpUtil.getThumbnailImage(
                                        task.mUri, task.mWidth, task.mHeight);
                                task.mListener.onLoad(
                                    task.mUri, task.mUsage, bmp, false);
                                if (bmp != null) {
                                    cache.put(cacheKey, bmp);
                                }
                            }
                        }
                    }

                    // Finished tasks go back to the reuse list unless destroy has run in the
                    // meantime.
                    synchronized (mSync) {
                        if (mTmpFinishedTasks != null) {
                            for (Task task : tasks) {
                                mTmpFinishedTasks.add(task);
                            }
                        }
                    }
                }
            }
        }
    }

    private static Persister sPersister;

    /**
     * Collects rows across consecutive batches and writes them with one bulkInsert once the queue
     * is empty. The ContentValues objects are then returned to a local pool for reuse.
     */
    private static final class Persister implements Runnable {

        private static final String[] CHECK_EXISTS = new String[] {
            "_id",
        };

        private static final class Task {

            private String mUri;
            private int mUsage;
            private Bitmap mBitmap;
            private Context mContext;
            private int mQuality;

        }

        private Object mSync;
        private Thread mThread;
        private LinkedList<Task> mPendingTasks;
        private LinkedList<Task> mTmpFinishedTasks;

        protected Persister() {
            mSync = new Object();
            mPendingTasks = new LinkedList<Task>();
            mTmpFinishedTasks = new LinkedList<Task>();
            mThread = new Thread(this);
            mThread.start();
        }

        protected void destroy() {
            synchronized (mSync) {
                mTmpFinishedTasks = null;
                mPendingTasks = null;
            }
        }

        public void cancelAll() {
            synchronized (mSync) {
                while (!mPendingTasks.isEmpty()) {
                    mTmpFinishedTasks.add(mPendingTasks.removeFirst());
                }
            }
        }

        public void persist(String path, int type,
                Bitmap bitmap, Context context, int quality) {
            if (bitmap != null && !bitmap.isRecycled()) {
                synchronized (mSync) {
                    if (mTmpFinishedTasks == null) {
                        mTmpFinishedTasks = new LinkedList<Task>();
                    }
                    if (mPendingTasks == null) {
                        mPendingTasks = new LinkedList<Task>();
                    }
                    Task task;
                    if (mTmpFinishedTasks.isEmpty()) {
                        task = new Task();
                    } else {
                        task = mTmpFinishedTasks.removeFirst();
                    }
                    task.mUri = path;
                    task.mUsage = type;
                    task.mBitmap = bitmap;
                    task.mContext = context;
                    task.mQuality = quality;
                    mPendingTasks.add(task);
                }
                mThread.interrupt();
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            LinkedList<ContentValues> persist
                = new LinkedList<ContentValues>();
            LinkedList<ContentValues> pool
                = new LinkedList<ContentValues>();
            // Keeps the most recent non-null task context, so a task without a context uses one
            // from an earlier task; the first task processed must carry one.
            Context context = null;
            Task[] dummy = new Task[0];
            while (true) {
                LogUtil.d("Wait for task arrival...");
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    // WAIT
                }

                while (true) {
                    Task[] tasks;
                    synchronized (mSync) {
                        if (mPendingTasks == null) {
                            LogUtil.d("destroyed");
                            return;
                        }
                        if (mPendingTasks.isEmpty()) {
                            break;
                        }
                        tasks = mPendingTasks.toArray(dummy);
                        if (tasks != null && tasks.length > 0) {
                            mPendingTasks.clear();
                        } else {
                            break;
                        }
                    }

                    for (Task task : tasks) {
                        if (task.mContext != null) {
                            context = task.mContext;
                        }
                        // Skips anything already queued for insertion in this round or already
                        // stored, so each uri and usage pair is saved at most once per round.
                        if (!dataExists(
                                context, task.mUri, task.mUsage, persist)) {
                            ByteArrayOutputStream bos
                                = new ByteArrayOutputStream();
                            // Bitmaps with an alpha channel are saved as PNG to keep transparency,
                            // others as JPEG at the task's quality, for example 80 with the
                            // default listener.
                            boolean succeeded = task.mBitmap.compress(
                                task.mBitmap.hasAlpha()
                                    ? Bitmap.CompressFormat.PNG
                                    : Bitmap.CompressFormat.JPEG,
                                    task.mQuality, bos);
                            if (succeeded) {
                                ContentValues values;
                                if (pool.isEmpty()) {
                                    values = new ContentValues();
                                } else {
                                    values = pool.removeFirst();
                                }
                                // Pooled objects still hold the previous row, so they are cleared
                                // before refilling.
                                values.clear();
                                values.put("uri",
                                    task.mUri);
                                values.put("usage",
                                    task.mUsage);
                                values.put("data",
                                    bos.toByteArray());
                                persist.add(values);
                            }
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    synchronized (mSync) {
                        if (mTmpFinishedTasks != null) {
                            for (Task task : tasks) {
                                mTmpFinishedTasks.add(task);
                            }
                        }
                    }
                }

                // Runs only after the inner loop has drained the queue, so several batches can
                // share one insert.
                if (!persist.isEmpty()) {
                    context.getContentResolver()
                        .bulkInsert(RemoteDataCache.ArtworkThumbnail.CONTENT_URI,
                                persist.toArray(new ContentValues[0]));
                    while (!persist.isEmpty()) {
                        pool.add(persist.removeFirst());
                    }
                }
            }
        }

        /**
         * Checks the rows not yet inserted first, then queries the provider for an _id matching
         * uri and usage. The usage number is written into the selection text, while the path is
         * bound as an argument. A null cursor raises InternalError, and the cursor is closed in
         * every case.
         */
        private static boolean dataExists(Context context,
                String path, int type, LinkedList<ContentValues> pending) {
            for (ContentValues values : pending) {
                if (values.getAsString("uri")
                        .equals(path)
                        && values.getAsInteger("usage")
                            == type) {
                    return true;
                }
            }
            Cursor c = null;
            try {
                c = context.getContentResolver()
                    .query(RemoteDataCache.ArtworkThumbnail.CONTENT_URI,
                            CHECK_EXISTS,
                            "uri=? AND usage=" + type,
                            new String[] { path }, null);
                if (c != null) {
                    return c.getCount() != 0;
                }
                throw new InternalError();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

    }

}
