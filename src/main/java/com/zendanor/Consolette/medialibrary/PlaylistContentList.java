/*
 * Lets the user browse one DLNA media server's folders and mark tracks to add to a playlist,
 * gathering the choices as pending object IDs and handing them back on Done or when leaving for
 * the server list. initialize must run after inflation: it reads the params, builds the caption
 * and "add all" header rows, attaches the Adapter and registers a service callback that
 * onDetachedFromWindow later removes. The Adapter queries RemoteDataCache asynchronously for the
 * current container, caches per-row Content, and marks pending tracks from a snapshot of the
 * pending list. Taps, navigation-bar buttons and tabs either change the pending list or move to
 * another container or screen, stopping the running remote query first.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.StringArraySectionIndexer;
import com.zendanor.Consolette.widget.TabBar;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2Stub;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PlaylistContentList extends ContentListBase implements PlaylistEditScreenCommon, TabBar.OnTabClickListener,
        MediaLibrary.OnNavigationBarButtonClickListener, AsyncQueryListener, AdapterView.OnItemClickListener {

    /**
     * Saved screen state that adds the root container ID to the params, so a restored screen
     * resumes browsing from the same root.
     */
    private static class MyState extends ContentListState {
        protected String mRootObjectId;

        public MyState(Bundle params, String rootId) {
            super(params);
            mRootObjectId = rootId;
        }

        @Override
        public int getScreenKind() {
            // The layout resource ID serves as the identifier of this screen kind.
            return SCREEN_KIND;
        }
    }

    private static final String SKIN_LEFT_ICON = "btn_add";
    private static final String SKIN_LEFT_ICON_ACTIVE = "btn_addpress";

    /**
     * Columns read from the provider for a tapped row, to tell a container (browse into it) from a
     * track (toggle it).
     */
    private static final String[] PROJ_ON_ITEM_CLICK = {
        "object_id", "is_container"
    };

    private MediaLibrary.ActivityController mController;

    private Bundle mParams = new Bundle();

    /**
     * Playlist row ID; initialize rejects zero or negative values.
     */
    private long mPlaylistId;

    private String mPlaylistTitle;

    /**
     * Entries already saved in the playlist; added to the pending count when the 1000-entry cap is
     * checked.
     */
    private int mItemCount;

    private String mServerUdn;

    private String mServerName;

    /**
     * Container where browsing started, "0" when none was given; pressing back here leaves the
     * screen instead of moving up a container.
     */
    private String mRootObjectId;

    private ListView mListView;

    private Adapter mAdapter;

    /**
     * Object IDs chosen on this screen and not yet saved; the list is passed on when this screen
     * leaves for another.
     */
    private ArrayList<String> mPendingObjectIds;

    /**
     * Non-selectable caption row at the top of the list; taps on it are ignored.
     */
    private TextView mAddItemToRowView;

    /**
     * Selectable "add all songs" row, shown only while the container holds a playable track.
     */
    private ListItemWithHeaderView mAddAllRowView;

    private IServiceDLNACallback2Stub mCallback;

    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_contentlist;

    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {

        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }

        @Override
        public void onServerLost(String serverUdn) throws RemoteException {
            onServerLostDefault(serverUdn);
        }

        /**
         * Reacts only when the lost server is the one being browsed: shows an alert and returns to
         * the server list.
         */
        @Override
        protected void onServerLostImpl(String serverUdn) {
            if (mServerUdn.equals(serverUdn)) {
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P14_message, R.string.P14_ok);
                mController.showAlertDialog(dialog);
                backToServerList();
            }
        }

    }

    /**
     * List adapter over the current container's rows, with optional alphabetical section headers
     * and pending-track highlighting.
     */
    protected static class Adapter extends ContentListBase.Adapter {
        private static final String SKIN_MAIN_TEXT = "main_text";

        private static final String SKIN_DISABLED_TEXT = "light_grey";

        private boolean mIsAlbumContainer;

        private boolean mIsPlaylistContainer;

        /**
         * Snapshot of the pending IDs taken by setAddPendingObjectIds; later changes to the
         * screen's list are not seen until it is called again.
         */
        private String[] mPendingIds;

        private String[] mQuerySelectionArgs;

        private Uri mQueryUri;

        private String mQuerySortOrder;

        private boolean mIsSectionHeaderVisible;

        /**
         * Set by startQuery and applied when the next cursor arrives, so header visibility follows
         * the kind of container whose rows are being loaded.
         */
        private boolean mPendingSectionHeaderVisibilityChange;

        private StringArraySectionIndexer mIndexer;

        /**
         * Empty array passed to toArray only so the result is typed String[].
         */
        private static final String[] TMP = new String[0];

        /**
         * Row data keyed by _id so a track's extra provider lookup is not repeated on every bind;
         * entries may vanish when keys are only weakly reachable, and getItem then rebuilds them
         * from the cursor.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();

        public Adapter(Context context) {
            super(context);
        }

        /**
         * Redraws only when rows exist; without a cursor the flag just takes effect at the next
         * bind.
         */
        public void setSectionHeaderVisible(boolean visible) {
            mIsSectionHeaderVisible = visible;
            if (getCursor() != null) {
                notifyDataSetChanged();
            }
        }

        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }

        /**
         * Returns null until a cursor with section extras has arrived.
         */
        public String[] getSectionHeaders() {
            return mIndexer != null ? mIndexer.getSectionTexts() : null;
        }

        /**
         * These section lookups require a non-null indexer; bindView checks for one before calling
         * them.
         */
        public int getPositionForSection(int sectionIndex) {
            return mIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }

        /**
         * Maps a row to the first row of its section, the row that carries the header.
         */
        public int getSectionHeadPosition(int position) {
            return mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position));
        }

        /**
         * Returns the cached Content when present; otherwise moves the cursor to the row and
         * builds one, which for tracks costs another provider query.
         */
        @Override
        public Query.Content getItem(int position) {
            long _id = getItemId(position);
            Query.Content cache;
            if (mCachedContentMap.containsKey(_id)) {
                cache = mCachedContentMap.get(_id);
            } else {
                Cursor c = getCursor();
                c.moveToPosition(position);
                cache = new Query.Content(c, mContext);
                mCachedContentMap.put(_id, cache);
            }
            return cache;
        }

        /**
         * Album and playlist containers are listed by track number with no section headers; any
         * other container is listed by sort title and asks the provider for section data through
         * the "section_headers" query parameter.
         */
        @Override
        public void startQuery(String server_udn, String parent_id) {
            mQuerySelectionArgs = new String[] {
                    server_udn, parent_id
            };
            mIsAlbumContainer = Utility.isAlbumContainer(mContext, server_udn, parent_id);
            mIsPlaylistContainer = Utility.isPlaylistContainer(mContext, server_udn, parent_id);
            if (mIsAlbumContainer || mIsPlaylistContainer) {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
                mQuerySortOrder = "track_number";
            } else {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.buildUpon()
                        .appendQueryParameter("section_headers", "true").build();
                mQuerySortOrder = "sort_title";
            }
            mPendingSectionHeaderVisibilityChange = true;
            requery(true);
        }

        @Override
        protected void requery(boolean queryChanged) {
            // only containers, tracks and the loading placeholder are listed
            queryAsync(mQueryUri, Query.PROJECTION,
                    "server_udn=? AND parent_id=? AND (is_container=1 OR type=1 OR type=999)", mQuerySelectionArgs,
                    mQuerySortOrder, queryChanged);
        }

        /**
         * Applies a pending header-visibility change, then swaps the cursor and rebuilds the
         * section indexer from the cursor's "sections" and "counts" extras.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            if (mPendingSectionHeaderVisibilityChange) {
                setSectionHeaderVisible(!(mIsAlbumContainer || mIsPlaylistContainer));
                mPendingSectionHeaderVisibilityChange = false;
            }
            setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI);
            super.changeCursor(cursor);
            // Cleared first so a cursor without section extras never keeps the previous
            // container's indexer.
            mIndexer = null;
            if (cursor != null) {
                Bundle extra = cursor.getExtras();
                if (extra != null && extra.containsKey("sections")) {
                    mIndexer = new StringArraySectionIndexer(extra.getStringArray("sections"),
                            extra.getIntArray("counts"));
                }
            }
        }

        public void setAddPendingObjectIds(ArrayList<String> ids) {
            mPendingIds = ids.toArray(TMP);
            notifyDataSetChanged();
        }

        /**
         * Linear scan of the snapshot; null entries are skipped and false is returned before any
         * snapshot exists.
         */
        public boolean isAddPendingObjectId(String objectId) {
            if (mPendingIds != null) {
                for (String id : mPendingIds) {
                    if (id != null && id.equals(objectId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Scans from before the first row and returns true at the first type 1 row, leaving the
         * cursor on that row or past the end.
         */
        public boolean hasPlayableItem() {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    if (c.getInt(Query.COLUMN_TYPE) == 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * False when there is no cursor or the position is out of range.
         */
        public boolean isPlayableItem(int position) {
            Cursor c = getCursor();
            return c != null && c.moveToPosition(position) && c.getInt(Query.COLUMN_TYPE) == 1;
        }

        /**
         * Tracks without a resource are disabled. Pending tracks show the active add icon and grey
         * text, the loading row (type 999) shows no icons, and containers show the detail arrow.
         */
        @Override
        public void bindView(View view, Context context, int position) {
            boolean visibleSectionHeader = isSectionHeaderVisible();
            Query.Content cache = getItem(position);
            boolean disableSelection = false;
            if (1 == cache.mType && !cache.mHasResource) {
                disableSelection = true;
            }
            view.setEnabled(!disableSelection);
            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView v = (ListItemWithHeaderView) view;
                v.getMainTextView().setText(cache.mTitle);
                final int type = cache.mType;
                if (1 == type) {
                    String objectId = cache.mObjectId;
                    boolean pending = isAddPendingObjectId(objectId);
                    v.setSkinForImage(v.getLeftImageView(), pending ? SKIN_LEFT_ICON_ACTIVE : SKIN_LEFT_ICON);
                    int w = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
                    int h = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);
                    v.getLeftImageView().getLayoutParams().width = w;
                    v.getLeftImageView().getLayoutParams().height = h;
                    v.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    v.getLeftImageView().setVisibility(View.VISIBLE);
                    v.getActionImageView().setVisibility(View.GONE);
                    v.getMainTextView().setTextColorSkin(pending ? SKIN_DISABLED_TEXT : SKIN_MAIN_TEXT);
                } else if (999 == type) {
                    v.getLeftImageView().setVisibility(View.GONE);
                    v.getActionImageView().setVisibility(View.GONE);
                } else {
                    v.getLeftImageView().setVisibility(View.GONE);
                    v.getActionImageView().setVisibility(View.VISIBLE);
                    v.getMainTextView().setTextColorSkin(SKIN_MAIN_TEXT);
                }
                // With an indexer, a header is inflated only on the first row of each section;
                // without one, row 0 alone gets an empty header.
                if (visibleSectionHeader && mIndexer != null) {
                    int sectionIdx = getSectionForPosition(position);
                    int headerPos = getPositionForSection(sectionIdx);
                    if (headerPos == position) {
                        v.inflateHeader();
                        v.setHeaderText(mIndexer.getSectionTexts()[sectionIdx]);
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) v.getLeftImageView()
                                .getLayoutParams();
                        // The thumbnail is pushed down to leave room for the header above it.
                        l.topMargin = v.getResources().getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
                    } else {
                        v.setHeaderVisible(false);
                    }
                } else {
                    if (position == 0) {
                        v.inflateHeader();
                        v.setHeaderText("");
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) v.getLeftImageView()
                                .getLayoutParams();
                        l.topMargin = v.getResources().getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
                    } else {
                        v.setHeaderVisible(false);
                    }
                }
            } else {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mMainText.setText(cache.mTitle);
            }
        }

        @Override
        protected int getNewViewId(Context context, int position) {
            return R.id.list_item_with_header;
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            // Every row is a ListItemWithHeaderView; bindView configures its icons per type.
            ListItemWithHeaderView view = (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
                    R.layout.list_item_with_header, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mMainText = view.getMainTextView();
            view.setSkinForImage(view.getActionImageView(), "btn_arrowdetail");
            view.setTag(holder);
            return view;
        }

        private static class ViewHolder {
            TextResizeView mMainText;
        }

        static class Query {
            static final String BASE_SELECTION = "server_udn=? AND parent_id=?";

            /**
             * Per-row values used for binding and for the add logic; mObjectId is null and
             * mHasResource false for rows that are not tracks.
             */
            static class Content {
                private static final String[] PROJECTION = {
                        "object_id", "has_resource"
                };

                /**
                 * One buffer shared by every Content construction; it is cleared before each fill
                 * so values from an earlier row cannot carry over.
                 */
                private static ContentValues sTmpValues = new ContentValues();

                long m_id;

                int mType;

                String mTitle;

                String mObjectId;

                boolean mHasResource;

                Content(Cursor c, Context context) {
                    m_id = c.getLong(COLUMN_ID);
                    mType = c.getInt(COLUMN_TYPE);
                    mTitle = c.getString(COLUMN_TITLE);
                    // Only tracks need object_id and has_resource, so only they cost the extra
                    // lookup by _id.
                    if (1 == mType) {
                        sTmpValues.clear();
                        Utility.fillMediaServerContentValues(context,
                                RemoteDataCache.MediaServerContent.CONTENT_URI, m_id, PROJECTION, sTmpValues);
                        mObjectId = sTmpValues.getAsString("object_id");
                        Integer hasResource = sTmpValues.getAsInteger("has_resource");
                        // A missing has_resource leaves the track without a resource, so bindView
                        // disables it.
                        if (hasResource != null) {
                            mHasResource = hasResource == 1;
                        }
                    } else {
                        mHasResource = false;
                    }
                }
            }

            /**
             * Column order must match COLUMN_ID, COLUMN_TYPE and COLUMN_TITLE below.
             */
            static final String[] PROJECTION = {
                    "_id", "type", "title"
            };

            static final int COLUMN_ID = 0;

            static final int COLUMN_TYPE = 1;

            static final int COLUMN_TITLE = 2;
        }
    };

    public PlaylistContentList(Context context) {
        super(context);
    }

    public PlaylistContentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistContentList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the list before initialize uses it to add header rows and attach the adapter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
    }

    /**
     * Expects initialize to have run, since mCallback and mController are set there.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.finish();
        }
        mCallback.cancelPendingNotification();
        mController.getServiceAdapter().unregisterCallback(mCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Throws InternalError when playlist_id is not positive or server_udn is empty; a missing
     * title or server name is looked up from the database.
     */
    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle initParams,
            TransitionManager.State restoreState) {
        Context cxt = getContext();
        MediaLibrary.ScreenCommon.processInitParams(mParams, initParams, restoreState);
        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");
        if (0 >= mPlaylistId) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            String title = Utility.resolvePlaylistTitle(cxt, mPlaylistId);
            if (!TextUtils.isEmpty(title)) {
                mPlaylistTitle = title;
            }
        }
        mItemCount = mParams.getInt("playlist_item_count", 0);
        if (mParams.containsKey("playlist_pending_object_ids")) {
            mPendingObjectIds = mParams.getStringArrayList("playlist_pending_object_ids");
        } else {
            mPendingObjectIds = new ArrayList<String>();
        }
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mRootObjectId = mParams.getString("object_id");
        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mServerName) && !mServerUdn.isEmpty()) {
            String name = Utility.resolveServerName(cxt, mServerUdn);
            if (!TextUtils.isEmpty(name)) {
                mServerName = name;
                mParams.putString("server_name", mServerName);
            }
        }
        if (TextUtils.isEmpty(mRootObjectId)) {
            mRootObjectId = "0";
        }
        // A restored MyState replaces the root ID and history; a fresh start begins history at the
        // root and forgets the saved scroll position.
        if (restoreState != null && restoreState instanceof MyState) {
            MyState s = (MyState) restoreState;
            mRootObjectId = s.mRootObjectId;
            restoreHistoryFromState(s);
        } else {
            initHistory(mRootObjectId);
            clearListPosition();
        }
        mController = controller;
        mController.setTitle(R.string.M01_source_medialibrary).setOnNavigationBarButtonClickListener(this)
                .setLeftButtonVisible(false).setRightButtonVisible(false).updateNavigationBar()
                .setTabButtonEnabled(1, false).setTabButtonEnabled(2, true)
                .setOnTabButtonClickListener(this);
        // Callbacks are delivered through the UI-thread handler so the alert and screen change run
        // on the UI thread.
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        mController.getServiceAdapter().registerCallback(mCallback);
        LayoutInflater li = LayoutInflater.from(getContext());
        TextView tv = (TextView) li.inflate(R.layout.medialibrary_playlist_additem_header, mListView, false);
        // The caption reads as a prefix, the playlist title in quotes, then a suffix.
        tv.setText(new StringBuilder(cxt.getString(R.string.M07_add_item_to_1)).append("\"").append(mPlaylistTitle)
                .append("\"").append(cxt.getString(R.string.M07_add_item_to_2)).toString());
        // Header rows are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(tv, null, false);
        mAddItemToRowView = tv;
        mAddAllRowView = (ListItemWithHeaderView) li.inflate(R.layout.list_item_with_header, mListView, false);
        mAddAllRowView.getMainTextView().setText(R.string.M07_add_all_songs);
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);
        int w = getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
        int h = getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);
        mAddAllRowView.getLeftImageView().getLayoutParams().width = w;
        mAddAllRowView.getLeftImageView().getLayoutParams().height = h;
        mAddAllRowView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mAddAllRowView.getActionImageView().setVisibility(View.GONE);
        mListView.addHeaderView(mAddAllRowView, null, true);
        mAdapter = new Adapter(cxt);
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Base setup and the first remote fetch come last because they need the adapter and list
        // wired up.
        super.initialize(controller, mServerUdn, mAdapter, mListView);
        startRemoteQuery();
    }

    @Override
    public TransitionManager.State getCurrentState() {
        MyState state = new MyState(mParams, mRootObjectId);
        saveHistoryForState(state);
        return state;
    }

    /**
     * 0 is the back button: at the root container it leaves the screen, returning to the server
     * list when that was the previous screen, and elsewhere it moves up one container. 1 finishes
     * with Done.
     */
    @Override
    public void onClick(int which) {
        if (which == 0) {
            stopRemoteQuery();
            String objectId = getCurrentContainerId();
            LogUtil.d("objectId=" + objectId);
            if (objectId == null || objectId.equals(mRootObjectId)) {
                TransitionManager mgr = mController.getTransitionManager();
                if (R.layout.medialibrary_playlist_serverlist == mgr.getPreviousScreenKind()) {
                    backToServerList();
                } else {
                    mgr.back();
                }
            } else {
                backContainer();
            }
        } else if (1 == which) {
            backToOnDone();
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        // Tab 0 returns to the top only when browsing began at the server root "0"; tab 1 opens
        // the playlist top screen as a new root with a copy of the params; tab 2 goes to the
        // server list.
        switch (tabButtonId) {
            case 0:
                stopRemoteQuery();
                if ("0".equals(mRootObjectId)) {
                    backToTop();
                }
                break;
            case 1: {
                stopRemoteQuery();
                Bundle params = new Bundle();
                params.putAll(mParams);
                mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, params);
                break;
            }
            case 2:
                backToServerList();
                break;
            default:
                break;
        }
    }

    /**
     * Disabled rows such as tracks without a resource are ignored; the two header rows are matched
     * by view identity before adapter positions are used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.isEnabled()) {
            if (view.equals(mAddItemToRowView)) {
                // the caption row does nothing
            } else if (view.equals(mAddAllRowView)) {
                if (mAdapter.hasPlayableItem()) {
                    addAllSongs();
                }
            } else {
                // List positions include the two header rows. Example: with 2 headers, tapping
                // list position 5 selects adapter row 3.
                int i = position - mListView.getHeaderViewsCount();
                long _id = mAdapter.getItemId(i);
                ContentValues values = new ContentValues();
                Utility.fillMediaServerContentValues(getContext(), RemoteDataCache.MediaServerContent.CONTENT_URI, _id,
                        PROJ_ON_ITEM_CLICK, values);
                String objectId = values.getAsString("object_id");
                // The provider marks its loading placeholder row with this object ID.
                if ("*NOW LOADING*".equals(objectId)) {
                    // the loading placeholder row is not selectable
                } else {
                    boolean container = false;
                    Integer nContainer = values.getAsInteger("is_container");
                    if (nContainer != null) {
                        container = nContainer == 1;
                    }
                    if (container) {
                        stopRemoteQuery();
                        browseContainer(objectId);
                    } else if (mAdapter.isPlayableItem(i)) {
                        addOrRemoveSong(i);
                    }
                }
            }
        }
    }

    /**
     * Drops server_udn and object_id from the carried params but keeps the pending IDs, returning
     * to an existing server list screen or opening a new one.
     */
    private void backToServerList() {
        TransitionManager tm = mController.getTransitionManager();
        stopRemoteQuery();
        Bundle params = new Bundle();
        params.putAll(mParams);
        params.remove("server_udn");
        params.remove("object_id");
        params.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds);
        if (tm.getPreviousScreenKind() == R.layout.medialibrary_playlist_serverlist) {
            tm.backTo(R.layout.medialibrary_playlist_serverlist, params);
        } else {
            tm.open(R.layout.medialibrary_playlist_serverlist, params, false);
        }
    }

    /**
     * Sends back only the playlist ID, saved count and pending IDs; back is called once more when
     * the previous screen is the server list.
     */
    private void backToOnDone() {
        TransitionManager tm = mController.getTransitionManager();
        stopRemoteQuery();
        Bundle params = new Bundle();
        params.putLong("playlist_id", mPlaylistId);
        params.putInt("playlist_item_count", mItemCount);
        params.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds);
        if (tm.getPreviousScreenKind() == R.layout.medialibrary_playlist_serverlist) {
            tm.back(params);
        }
        tm.back(params);
    }

    /**
     * The 1000-entry cap counts saved items plus pending ones. Example: 990 saved plus 5 pending
     * allows 5 more of 10 tracks, then the full message is shown. Tracks not yet pending are added
     * in adapter order until the cap is reached.
     */
    private void addAllSongs() {
        // The add-all icon stays active until onQueryFinished resets it.
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON_ACTIVE);
        mAddAllRowView.setVisibility(View.VISIBLE);
        boolean result = true;
        // Counted again from scratch on each call, so IDs already pending are already counted
        // toward the cap.
        int count = mItemCount + mPendingObjectIds.size();
        int cursorCount = mAdapter.getCount();
        for (int it = 0; it < cursorCount; it++) {
            Adapter.Query.Content cache = mAdapter.getItem(it);
            if (cache.mType != 1 || mPendingObjectIds.contains(cache.mObjectId)) {
                continue;
            }
            // a playlist holds at most 1000 entries
            if (1000 <= count) {
                result = false;
                break;
            }
            mPendingObjectIds.add(cache.mObjectId);
            count++;
        }
        if (!result) {
            showPlaylistFullMessage();
        }
        mAdapter.setAddPendingObjectIds(mPendingObjectIds);
    }

    /**
     * A pending track is removed. Otherwise a track is refused once saved plus pending reaches
     * 1000. The adapter is refreshed only when an ID was appended or removed.
     */
    private void addOrRemoveSong(int position) {
        Adapter.Query.Content cache = mAdapter.getItem(position);
        boolean result = true;
        int count = mItemCount + mPendingObjectIds.size();
        // Containment is checked before the cap, so a pending track can still be removed when
        // saved plus pending is already 1000.
        if (mPendingObjectIds.contains(cache.mObjectId)) {
            mPendingObjectIds.remove(cache.mObjectId);
        } else if (1000 <= count) {
            result = false;
        } else {
            mPendingObjectIds.add(cache.mObjectId);
        }
        if (!result) {
            showPlaylistFullMessage();
        } else {
            mAdapter.setAddPendingObjectIds(mPendingObjectIds);
        }
    }

    private void showPlaylistFullMessage() {
        CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P07_message, R.string.P07_ok);
        mController.showAlertDialog(alert);
    }

    /**
     * Starts fetching the container from the server, passing "1" when the adapter's last query was
     * for a playlist container, then updates the navigation bar for the level being shown and
     * returns the service's result.
     */
    @Override
    protected int doRemoteQuery(String udn, String objectId) {
        int ret = mController.getServiceAdapter().startGetContentList(udn, objectId,
                mAdapter.mIsPlaylistContainer ? "1" : "");
        boolean inTop = "0".equals(objectId);
        int prev = mController.getTransitionManager().getPreviousScreenKind();
        // Back is hidden only at the server root "0" when the server list was not the previous
        // screen.
        mController.setLeftButtonToBack()
                .setLeftButtonVisible(!inTop || R.layout.medialibrary_playlist_serverlist == prev)
                .setRightButton(R.string.M07_done).updateNavigationBar();
        // At the root tab 0 is active and disabled; deeper in, Integer.MAX_VALUE is used, which is
        // none of the tab indices 0–2 used here.
        mController.setActiveTab(inTop ? 0 : Integer.MAX_VALUE).setTabButtonEnabled(0, !inTop);
        return ret;
    }

    /**
     * Saves the scroll position only when the same query is reloaded, so a refresh keeps the
     * user's place while a new container starts fresh.
     */
    @Override
    public void onQueryBegin(boolean queryChanged) {
        if (!queryChanged) {
            saveListPosition();
        }
    }

    /**
     * After the rows load, the add-all row and its icon are shown only if a playable track exists,
     * and the icon returns to its normal state.
     */
    @Override
    public void onQueryFinished() {
        restoreListPosition();
        int i = mAdapter.hasPlayableItem() ? View.VISIBLE : View.GONE;
        mAddAllRowView.getItemView().setVisibility(i);
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);
        mAddAllRowView.getLeftImageView().setVisibility(i);
    }

}
