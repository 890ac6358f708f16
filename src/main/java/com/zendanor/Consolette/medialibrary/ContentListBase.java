/*
 * Base for list screens that browse nested containers, keyed by a server udn and object ids. A
 * subclass first calls initialize with its Adapter and ListView. startRemoteQuery then starts the
 * adapter's own query and doRemoteQuery, keeping the returned token so the operation can be
 * cancelled. The Adapter runs its cursor query through an AsyncQueryHandler, swaps in the result
 * and notifies an AsyncQueryListener. A stack of BrowseHistoryItem records the container path,
 * with the root at the bottom, and each level's scroll position, so going back can restore where
 * the list was.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.Arrays;
import java.util.Stack;

public abstract class ContentListBase extends RelativeLayoutEx
        implements MediaLibrary.Screen {

    /**
     * CursorAdapter whose rows are created and bound by position rather than by cursor, with a
     * cache of row ids. The cursor changes only through changeCursor, either called directly or
     * when a query started by queryAsync completes.
     */
    protected static abstract class Adapter extends CursorAdapter {
        private AsyncQueryHandler mQueryHandler;
        /**
         * True from queryAsync until the result is applied; queryAsync and finish read it to
         * decide whether there is a query to cancel.
         */
        private boolean mRunningQuery;
        /**
         * One token for every query, so cancelOperation drops whichever query is still pending.
         */
        private static final int TOKEN_QUERY = 42;
        private AsyncQueryListener mRefreshListener;
        public void setOnRefreshListener(AsyncQueryListener refreshListener) {
            mRefreshListener = refreshListener;
        }

        protected void onQueryBegin(boolean changed) {
            LogUtil.IN();
            if (mRefreshListener != null) {
                mRefreshListener.onQueryBegin(changed);
            }
        }

        protected void onQueryFinished() {
            LogUtil.IN();
            if (mRefreshListener != null) {
                mRefreshListener.onQueryFinished();
            }
        }

        private class AsyncContentQueryHandler extends AsyncQueryHandler {
            public AsyncContentQueryHandler() {
                super(mContext.getContentResolver());
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                onQueryFinished(token, cookie, cursor);
            }
        }

        /**
         * Results with other tokens are ignored. The listener's onQueryBegin gets the backForward
         * flag that queryAsync passed as the cookie and fires just before the cursor swap;
         * onQueryFinished fires just after it.
         */
        private void onQueryFinished(int token, Object cookie, Cursor cursor) {
            if (TOKEN_QUERY == token) {
                onQueryBegin((Boolean) cookie);
                // The flag is cleared and the cursor swapped under the handler's lock, which
                // queryAsync and finish also hold while checking the flag.
                synchronized (mQueryHandler) {
                    mRunningQuery = false;
                    changeCursor(cursor);
                }
                onQueryFinished();
            }
        }

        /**
         * Creates the handler on first use, cancels any query still pending and starts a new one.
         * backForward travels as the cookie and comes back as the changed argument of
         * onQueryBegin.
         */
        protected final void queryAsync(final Uri uri, final String[] projection,
                final String selection, final String[] selectionArgs, final String sortOrder,
                boolean backForward) {
            LogUtil.IN(uri.toString());
            if (mQueryHandler == null) {
                mQueryHandler = new AsyncContentQueryHandler();
            }
            synchronized (mQueryHandler) {
                if (mRunningQuery) {
                    LogUtil.d("cancel ongoing query");
                    mQueryHandler.cancelOperation(TOKEN_QUERY);
                }
            }
            mRunningQuery = true;
            mQueryHandler.startQuery(TOKEN_QUERY, backForward, uri, projection, selection, selectionArgs, sortOrder);
        }

        /**
         * Cached item id per row; -1 marks a row whose id has not been read yet. The array is
         * rebuilt on every changeCursor.
         */
        private long[] mIds;

        protected Context mContext;

        public Adapter(Context context) {
            // Starts with no cursor; the true flag makes CursorAdapter watch for content changes,
            // which arrive in onContentChanged below.
            super(context, null, true);
            mContext = context;
            mThumbnailWidth = context.getResources().getDimension(R.dimen.thumbnail_width);
            mThumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height);
            mIds = new long[0];
        }

        protected float mThumbnailWidth;
        protected float mThumbnailHeight;

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            if (cursor != null) {
                // Example: a 3-row cursor gives [-1, -1, -1]. A null cursor gives an empty array,
                // so getItemId then throws ArrayIndexOutOfBoundsException for any position.
                mIds = new long[cursor.getCount()];
                Arrays.fill(mIds, -1);
            } else {
                mIds = new long[0];
            }
        }

        @Override
        public long getItemId(int position) {
            long ret = mIds[position];
            // Any cached value of 0 or below counts as unread, so the id is fetched through
            // CursorAdapter and stored. For example, the first getItemId(1) reads -1 and fetches
            // the row's id, say 57; later calls return 57 directly.
            if (0 >= ret) {
                ret = mIds[position] = super.getItemId(position);
            }
            return ret;
        }

        protected void setNotificationUri(Cursor cursor, final Uri uri) {
            if (cursor != null) {
                cursor.setNotificationUri((mContext).getContentResolver(), uri);
            }
        }

        /**
         * Cursor-based creation and binding are stubbed out because getView below builds and binds
         * rows by position.
         */
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        protected abstract int getNewViewId(Context context, int position);

        protected abstract View newView(Context context, int position, ViewGroup parent);

        protected abstract void bindView(View view, Context context, int position);

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // unused
        }

        /**
         * Reuses convertView only when its view id equals getNewViewId for this position, so each
         * row kind needs its own id; otherwise a fresh view is made. Binding always runs.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null && convertView.getId() == getNewViewId(mContext, position)) {
                v = convertView;
            } else {
                v = newView(mContext, position, parent);
            }
            bindView(v, mContext, position);
            return v;
        }

        @Override
        protected void onContentChanged() {
            // A content change reruns the subclass query with back set to false, in place of
            // CursorAdapter's own requery.
            requery(false);
        }

        public abstract void startQuery(String udn, String objectId);

        protected abstract void requery(boolean back);

        /**
         * Cancels a query still pending, provided a query was ever started.
         */
        public void finish() {
            if (mQueryHandler != null) {
                synchronized (mQueryHandler) {
                    if (mRunningQuery) {
                        mQueryHandler.cancelOperation(TOKEN_QUERY);
                    }
                }
            }
        }
    }

    public static final String SERVER_ROOT_OBJECT_ID = "0";
    private Adapter mAdapter;
    private String mServerUdn;
    private ListView mListView;
    /**
     * Posted 1000 ms after each startRemoteQuery. If the list is still empty by then, it forces a
     * redraw with notifyDataSetChanged. stopRemoteQuery removes it.
     */
    private Runnable mDoHackForNoUpdate = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getCount() == 0) {
                // HACK
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public ContentListBase(Context context) {
        super(context);
    }

    public ContentListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentListBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before any query or history call, since those use these fields without null checks.
     */
    protected void initialize(MediaLibrary.ActivityController controller,
            final String serverUdn, Adapter adapter, ListView listView){
        mController = controller;
        mServerUdn = serverUdn;
        mAdapter = adapter;
        mListView = listView;
    }

    /**
     * Cancels the previous remote operation and pending redraw check, then starts both queries for
     * the container on top of the history stack.
     */
    protected final void startRemoteQuery() {
        stopRemoteQuery();
        final String objectId = getCurrentContainerId();
        mAdapter.startQuery(mServerUdn, objectId);
        mRunningOperationToken = doRemoteQuery(mServerUdn, objectId);
        postDelayed(mDoHackForNoUpdate, 1000);
    }

    protected abstract int doRemoteQuery(String serverUdn, String objectId);

    protected void stopRemoteQuery() {
        removeCallbacks(mDoHackForNoUpdate);
        // A token of -1 means nothing is outstanding; a token of 0 or more is cancelled through
        // the service adapter.
        if (mRunningOperationToken >= 0) {
            // already running
            mController.getServiceAdapter().cancelContentListOperation(mRunningOperationToken);
        }
        mRunningOperationToken = -1;
    }

    /**
     * Logs every playback-list row at warning level, ordered by play_order; the cursor is closed
     * even if reading fails.
     */
    protected void dumpPlaybackContents() {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(
                    LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                    new String[] {
                            "server_udn",
                            "object_id",
                            "play_order",
                            "shuffled_order" },
                    null, null, "play_order");
            while (cursor.moveToNext()) {
                LogUtil.w("udn:" + cursor.getString(0)
                        + " objid:" + cursor.getString(1)
                        + " order:" + cursor.getInt(2)
                        + " shuffled:" + cursor.getInt(3));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static final String[] PROJECTION_IS_ALBUM = {
        "type",
        "artwork_uri",
        "title"
    };
    /**
     * Filled by getShuffleRowArtworkUri and read back by updateShuffleViewArtwork, so those two
     * must run in that order.
     */
    private ContentValues mTmpIsAlbumValues = new ContentValues();

    protected String getShuffleRowArtworkUri(String udn, String objectId) {
        // get the album artwork
        mTmpIsAlbumValues.clear();
        String artworkUri = null;
        // For the root object nothing is looked up, so the values stay cleared and the result is
        // null.
        if (!SERVER_ROOT_OBJECT_ID.equals(objectId)) {
            Utility.fillMediaServerContentValues(getContext(), udn, objectId, PROJECTION_IS_ALBUM, mTmpIsAlbumValues);
            // type 5 is an album
            if (Integer.valueOf(5).equals(mTmpIsAlbumValues.getAsInteger("type"))) {
                artworkUri = mTmpIsAlbumValues.getAsString("artwork_uri");
            }
        }
        return artworkUri;
    }

    /**
     * Hides the artwork view and stores the album artwork uri, or null, in the holder. It returns
     * the title fetched by the same lookup, which is null for the root object because the cleared
     * values hold no title.
     */
    protected String updateShuffleViewArtwork(String udn, String objectId, SingleArtworkLoadListener.ViewHolder holder) {
        holder.mArtworkView.setVisibility(View.GONE);
        holder.mArtworkUri = getShuffleRowArtworkUri(udn, objectId);
        return mTmpIsAlbumValues.getAsString("title");
    }

    private int mRunningOperationToken;
    private MediaLibrary.ActivityController mController;

    /**
     * Container path: element 0 is the root and the top is the container now listed.
     */
    private Stack<BrowseHistoryItem> mBrowseHistory = new Stack<BrowseHistoryItem>();
    /**
     * Id of the first visible row at the last saveListPosition. It is one value for the whole
     * stack, and clearListPosition sets it to null.
     */
    private Long mTopVisibleItemId;

    private static class BrowseHistoryItem {
        public static final int DEFAULT_POSITION = 0;
        public static final int DEFAULT_OFFSET = 0;

        public int mPosition;
        public int mOffset;
        public String mObjectId;

        public BrowseHistoryItem(String objectId, int position, int offset) {
            mObjectId = objectId;
            mPosition = position;
            mOffset = offset;
        }

        public BrowseHistoryItem(String objectId) {
            this(objectId, DEFAULT_POSITION, DEFAULT_OFFSET);
        }
    }

    /**
     * Transition state that holds the browse stack by reference, not as a copy.
     */
    protected static abstract class ContentListState extends TransitionManager.StateBase {
        private Stack<BrowseHistoryItem> mHistory;

        public ContentListState(Bundle params) {
            super(params);
        }

        public void setHistory(Stack<BrowseHistoryItem> history) {
            mHistory = history;
        }
    }

    protected void initHistory(String rootId) {
        mBrowseHistory.push(new BrowseHistoryItem(rootId));
    }

    protected void restoreHistoryFromState(ContentListState state) {
        // Adopts the state's stack object itself, so later browsing changes that same stack.
        mBrowseHistory = state.mHistory;
    }

    protected void saveHistoryForState(ContentListState state) {
        state.setHistory(mBrowseHistory);
    }

    /**
     * Records the current level's scroll before pushing, so backContainer can return to it; the
     * new level starts at position 0, offset 0.
     */
    protected void browseContainer(String containerId) {
        saveListPosition();
        mBrowseHistory.push(new BrowseHistoryItem(containerId));
        clearListPosition();
        startRemoteQuery();
    }

    protected void backContainer() {
        // Stack.pop throws EmptyStackException on an empty history. The level returned to keeps
        // the position saved when it was left.
        mBrowseHistory.pop();
        startRemoteQuery();
    }

    protected void backToTop() {
        // Keeps only the bottom item, the root, and drops the rest; get(0) throws if the history
        // is empty.
        BrowseHistoryItem root = mBrowseHistory.get(0);
        mBrowseHistory.clear();
        mBrowseHistory.push(root);
        startRemoteQuery();
    }

    protected String getCurrentContainerId() {
        return mBrowseHistory.isEmpty() ? null : mBrowseHistory.peek().mObjectId;
    }

    protected void saveListPosition() {
        // An empty list has no row to record, so the top level's position is reset instead.
        int count = mListView.getCount();
        if (count != 0) {
            int position = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // The offset is the first child's top edge, which is negative when that child is
            // partly scrolled out; for example, -30 means its top 30 pixels are hidden.
            int offset = v == null ? 0 : v.getTop();
            mBrowseHistory.peek().mPosition = position;
            mBrowseHistory.peek().mOffset = offset;
            mTopVisibleItemId = mListView.getItemIdAtPosition(position);
        } else {
            clearListPosition();
        }
    }

    protected void clearListPosition() {
        mBrowseHistory.peek().mPosition = BrowseHistoryItem.DEFAULT_POSITION;
        mBrowseHistory.peek().mOffset = BrowseHistoryItem.DEFAULT_OFFSET;
        mTopVisibleItemId = null;
    }

    protected void restoreListPosition() {
        // If the remembered row moved after a refresh, this scans forward from the saved position
        // for its id. For example, saved position 4 with id 120 now at row 6 checks rows 4, 5 and
        // 6, then moves to 6. A row that moved up, or an id not found, leaves the saved position.
        if (mTopVisibleItemId != null) {
            int i = mBrowseHistory.peek().mPosition;
            for (int count = mListView.getCount(); i < count; ++i) {

                // mTopVisibleItemId is unboxed here, so the ids compare by value.
                if (mListView.getItemIdAtPosition(i) == mTopVisibleItemId) {
                    mBrowseHistory.peek().mPosition = i;
                    break;
                }
            }

        }
        mListView.setSelectionFromTop(mBrowseHistory.peek().mPosition,
                mBrowseHistory.peek().mOffset);
    }
}
