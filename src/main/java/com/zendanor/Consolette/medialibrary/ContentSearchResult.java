/*
 * Shows the results of a text search run on one media server under a given container, as a list
 * topped by a shuffle row, and starts playback on the service from a tapped item or from that row.
 * initialize reads the server UDN, object id and search text from the params and registers a DLNA
 * callback for playback events. It then sets up the header row and the cursor-backed Adapter and
 * starts the remote query through the base class, whose doRemoteQuery asks the service to search.
 * The Adapter queries the search-result table asynchronously with a URI and sort order chosen by
 * setRootIsAlbumContainer, caches per-row content and builds section headers from cursor extras.
 * startPlayback rebuilds the playback list on a background task and raises a pending flag that the
 * callback clears when a play state or failed command result arrives; detaching from the window
 * undoes the registrations made in initialize.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.util.AsyncThumbnailLoader;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.StringArraySectionIndexer;
import com.zendanor.Consolette.widget.TabBar;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2Stub;
import com.zendanor.ConsoletteLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.util.WeakHashMap;

/**
 * The screen is its own navigation-bar, tab, query and item-click listener, so every UI event of
 * this screen arrives in the methods below.
 */
public class ContentSearchResult extends ContentListBase implements  MediaLibrary.Screen,
                                                                    ContentScreenCommon,
                                                                    TabBar.OnTabClickListener,
                                                                    MediaLibrary.OnNavigationBarButtonClickListener,
                                                                    AsyncQueryListener,
                                                                    AdapterView.OnItemClickListener {
    
    /**
     * The layout id doubles as the screen kind returned by getCurrentState, which lets the
     * transition manager rebuild this screen from saved params.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_contentsearchresult;
    
    /**
     * initialize throws if this value is empty, and a container click removes it from the copied
     * params so the opened content list browses instead of searching.
     */
    public static final String PARAM_SEARCH_TEXT = "search_text";
    
    /**
     * Skin applied to the action image of the shuffle row and of every row built in newView.
     */
    private static final String SKIN_KEY_SHUFFLE_ACTION = "btn_arrowdetail";
    /**
     * Columns read for a clicked row: the object id to open or play, and the container flag that
     * picks between the two.
     */
    private static final String[] PROJ_ON_ITEM_CLICK = {
        "object_id",
        "is_container",
    };
    
    /**
     * Registered in initialize and unregistered on detach; the callback checks both keys only
     * while a playback start is pending.
     */
    private static final String[] PLAYBACK_EVENTS =  {
        "play_state",
        "command_result"
    };
    
    /**
     * Set only in initialize; every method that uses it relies on initialize having run first.
     */
    private MediaLibrary.ActivityController mController;
    /**
     * Merged params for this screen, including a server name resolved later; getCurrentState saves
     * exactly this bundle.
     */
    private Bundle mParams;
    
    private String mServerUdn;
    private String mServerName;
    private String mObjectId;
    private String mSearchText;
    
    private Adapter mAdapter;
    
    private ListView mListView;
    private ListItemWithHeaderView mShuffleRowView;
    
    private DMDeviceCommandBuilder mCmdBuilder;
    /**
     * Volatile because it is written on the background thread of startPlayback and read in the
     * callback's handler methods.
     */
    private volatile boolean mPendingPlaybackStart;
    private IServiceDLNACallback2Stub mCallback;
    
    /**
     * None of the constructors set mController or mCallback; both stay null until initialize.
     */
    public ContentSearchResult(Context context) {
        super(context);
        
        mParams = new Bundle();
        mCmdBuilder = new DMDeviceCommandBuilder();
        
        mPendingPlaybackStart = false;
    }

    public ContentSearchResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mParams = new Bundle();
        mCmdBuilder = new DMDeviceCommandBuilder();
        
        mPendingPlaybackStart = false;
    }

    public ContentSearchResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mParams = new Bundle();
        mCmdBuilder = new DMDeviceCommandBuilder();
        
        mPendingPlaybackStart = false;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // initialize adds the header and adapter to this list, so it must run after inflation has
        // filled mListView.
        mListView = (ListView)findViewById(android.R.id.list);
    }

    @Override
    protected void onDetachedFromWindow() {        
        // Undoes what initialize set up: the adapter stops its work, then pending callback
        // notifications are cancelled before the events and the callback are unregistered; it
        // relies on mController and mCallback being set.
        if (mAdapter != null) {
            mAdapter.finish();
        }

        mCallback.cancelPendingNotification();
        ServiceAdapter sa = mController.getServiceAdapter();
        sa.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        sa.unregisterCallback(mCallback);
        
        super.onDetachedFromWindow();
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
        Context cxt = getContext();
        
        // All values read below come from the merged bundle, so a screen rebuilt from saved state
        // gets the same server, container and search text.
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
        
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mObjectId  = mParams.getString("object_id");
        mSearchText = mParams.getString(PARAM_SEARCH_TEXT);
        // UDN, object id and search text are required and raise InternalError when empty; the
        // server name alone is optional and, when missing, is looked up by UDN and written back so
        // the saved state carries it.
        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mServerName)) {
            String name = Utility.resolveServerName(cxt, mServerUdn);
            if(!TextUtils.isEmpty(name)){
                mServerName = name;
                mParams.putString("server_name", mServerName);
            }
        }
        if (TextUtils.isEmpty(mObjectId)) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mSearchText)) {
            throw new InternalError();
        }
        
        // Starts the base-class history at the searched container and drops any saved list
        // position before the first query.
        initHistory(mObjectId);
        
        clearListPosition();
        
        mController = controller;
        ServiceAdapter sa = mController.getServiceAdapter();
        // The callback is built with the controller's UI-thread handler and registered before the
        // playback events are requested.
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        sa.registerCallback(mCallback);
        sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        mPendingPlaybackStart = false;
        
        LayoutInflater li = LayoutInflater.from(cxt);
        
        // prepare shuffle row
        mShuffleRowView = (ListItemWithHeaderView)li.inflate(R.layout.list_item_with_header, mListView, false);
        // The shuffle row is inflated against the list without attaching, then added as the list's
        // only header, so it sits at list position 0; its item view stays hidden until
        // onQueryFinished finds a row of type 1.
        mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
        mShuffleRowView.setSkinForImage(mShuffleRowView.getActionImageView(), SKIN_KEY_SHUFFLE_ACTION);
        // The holder receives the artwork URI from updateShuffleViewArtwork; a non-empty URI makes
        // the adapter treat the root as an album, switching to track-number order and two-line
        // rows.
        SingleArtworkLoadListener.ViewHolder holder = new SingleArtworkLoadListener.ViewHolder();
        holder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(holder);
        
        mListView.addHeaderView(mShuffleRowView, null, true);
        mShuffleRowView.getItemView().setVisibility(View.GONE);
        
        // prepare adapter
        mAdapter = new Adapter(cxt, mSearchText);
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);
        
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        // Hands controller, UDN, adapter and list to the base class; this and the album-mode
        // choice must precede startRemoteQuery, which uses both.
        initialize(mController, mServerUdn, mAdapter, mListView);
        String title = updateShuffleViewArtwork(mServerUdn, mObjectId, holder);
        mAdapter.setRootIsAlbumContainer(!TextUtils.isEmpty(holder.mArtworkUri));
        
        // setup UI
        mController.setTitle(TextUtils.isEmpty(title) ? mServerName : title)
                   .setOnNavigationBarButtonClickListener(this)
                   .setLeftButtonVisible(false)
                   .setRightButtonVisible(false)
                   .updateNavigationBar()
                   .setActiveTab(Integer.MAX_VALUE)
                   .setTabButtonEnabled(0, false)
                   .setTabButtonEnabled(1, true)
                   .setTabButtonEnabled(2, true)
                   .setOnTabButtonClickListener(this);
        
        startRemoteQuery();
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // The state wraps mParams, so restoring it feeds the same bundle back into initialize.
        return new TransitionManager.StateBase(mParams) {
            @Override
            public int getScreenKind() {
                return ContentSearchResult.SCREEN_KIND;
            }
        };
    }

    @Override
    public void onClick(int which) {
        // Only navigation button 0 is handled: it stops the search and goes back.
        if (which == 0) {
            stopRemoteQuery();
            mController.getTransitionManager().back();
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        // Tab 1 opens the playlist top as a new root and tab 2 returns to the server list; each
        // stops the remote query before leaving.
        switch (tabButtonId) {
        case 1:
            stopRemoteQuery();
            
            mController.setTabButtonEnabled(2, true);
            mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, null);
            break;
            
        case 2:
            stopRemoteQuery();
            
            tabBar.setActiveTab(tabButtonId);
            mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
            break;
            
        case 0:
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows disabled in bindView, type 1 without a resource, ignore clicks.
        if (!view.isEnabled()) {
            return;
        }
        
        // Position 0 is the shuffle header; it plays the whole result list shuffled, and only when
        // some row has type 1, otherwise the click does nothing.
        if (position == 0) {
            if (mAdapter.hasPlayableItem()) {
                stopRemoteQuery();
                startPlayback(null);
            }
            
            return;
        }
        
        // With the single shuffle header, list position 3 maps to adapter row 2.
        id = mAdapter.getItemId(position - mListView.getHeaderViewsCount()); // list positions include the header rows
        
        ContentValues values = new ContentValues();
        // If reading the row's values throws InternalError, the click is dropped.
        try {
            Utility.fillMediaServerContentValues(getContext(), 
                                                 RemoteDataCache.MediaServerSearchResult.CONTENT_URI, 
                                                 id, 
                                                 PROJ_ON_ITEM_CLICK, 
                                                 values);
        } 
        catch (InternalError e) {
            return;
        }
        
        // A missing is_container value counts as not a container, so such a row is played.
        boolean container = false;
        Integer nContainer = values.getAsInteger("is_container");
        if (nContainer != null) {
            container = nContainer == 1;
        }
        
        if (container) {
            stopRemoteQuery();
            
            // Copies the current params, drops the search text and sets the clicked container's
            // id, so the next screen browses that container on the same server.
            Bundle params = new Bundle();
            params.putAll(mParams);
            params.remove(ContentSearchResult.PARAM_SEARCH_TEXT);
            params.putString("object_id", values.getAsString("object_id"));
            mController.getTransitionManager().open(R.layout.medialibrary_contentlist, params);
        }
        else {
            stopRemoteQuery();
            startPlayback(values.getAsString("object_id"));
        }
    }
    
    /**
     * A null objectId means play the whole list shuffled. The UI is locked and progress shown at
     * once; the callback hides progress on success and unlocks the UI only on a failed command
     * result.
     */
    private void startPlayback(final String objectId) {
        final Context cxt = getContext();
        final ServiceAdapter sa = mController.getServiceAdapter();
        mController.setUILockState(true);
        
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The running playback is stopped with end-of-playback control before the playback
                // list is cleared and refilled.
                sa.executeDLNAPlaybackCommand(mCmdBuilder.reset()
                                                         .stop()
                                                         .withEndPlaybackControl()
                                                         .build());
                Utility.clearPlaybackList(cxt);
                
                // Uses the adapter's selection args with type=1 added, so only type-1 rows of this
                // same search enter the list, in the adapter's current sort order.
                Utility.addPlaybackContents(cxt, 
                                            RemoteDataCache.MediaServerSearchResult.CONTENT_URI, 
                                            "server_udn=? AND parent_id=? AND search_text=? AND type=1", 
                                            mAdapter.mSelectionArgs, 
                                            mAdapter.mSortOrder);
                
                // Empty object id: shuffled play of the list; otherwise play starts from that
                // object without shuffle.
                if (TextUtils.isEmpty(objectId)) {
                    mCmdBuilder.reset().play().withShuffled(true);
                }
                else {
                    mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
                }
                // Set just before the play command is sent, so the callback also sees events
                // that arrive before the send returns.
                mPendingPlaybackStart = true;
                // The flag is raised before this call so the callback reacts to events from this
                // play command.
                sa.executeDLNAPlaybackCommand(mCmdBuilder.build());
                return null;
            }
            
        }.execute();
        
        mController.showProgress(R.string.S01_loading);
    }

    @Override
    protected int doRemoteQuery(String udn, String objectId) {
        int ret = mController.getServiceAdapter()
                             .startSearchContentList(udn, objectId, mSearchText);
        mController.setLeftButtonToBack()
                   .setRightButtonToNowPlaying()
                   .updateNavigationBar();
        return ret;
    }

    @Override
    public void onQueryBegin(boolean queryChanged) {
        // Saves the scroll position only when the same query is refreshed, so a changed query
        // starts from the top.
        if (!queryChanged) {
            saveListPosition();
        }
    }

    @Override
    public void onQueryFinished() {
        // After each load the position is restored and the shuffle row is shown only if
        // hasPlayableItem, which scans the whole cursor, finds a type-1 row.
        restoreListPosition();
        mShuffleRowView.getItemView().setVisibility(mAdapter.hasPlayableItem() ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Cursor adapter over the search-result table for one server, container and search text; rows
     * are loaded lazily per id and drawn with optional section headers.
     */
    protected static class Adapter extends ContentListBase.Adapter {
        
        static class Query {
            static final String BASE_SELECTION = "server_udn=? AND parent_id=? AND search_text=?";
            
            static final String[] PROJECTION = {
                "_id",
                "type",
            };
            
            /**
             * Column indexes follow PROJECTION order; COLUMN_TYPE is what hasPlayableItem reads.
             */
            static final int COLUMN_ID = 0;
            static final int COLUMN_TYPE = 1;
            
            /**
             * Display fields of one row, read by id from the search-result table; a missing type
             * leaves 0 and a missing has_resource leaves false, which disables a type-1 row in
             * bindView.
             */
            static class Content {
                
                private static final String[] PROJECTION = {
                    "type",
                    "title",
                    "artist",
                    "album",
                    "artwork_uri",
                    "has_resource",
                };
                
                /**
                 * Scratch values shared by every Content and refilled in each constructor before
                 * its fields are copied out.
                 */
                private static ContentValues sTmpValues = new ContentValues();
                
                int mType;
                String mTitle;
                String mArtist;
                String mAlbum;
                String mArtworkUri;
                boolean mHasResource;
                
                Content(Context context, long _id) {
                    Utility.fillMediaServerContentValues(context, 
                                                         RemoteDataCache.MediaServerSearchResult.CONTENT_URI, 
                                                         _id, 
                                                         PROJECTION, 
                                                         sTmpValues);
                    
                    Integer type = sTmpValues.getAsInteger("type");
                    if (type != null) {
                        mType = type;
                    }
                    mTitle = sTmpValues.getAsString("title");
                    mArtist = sTmpValues.getAsString("artist");
                    mAlbum = sTmpValues.getAsString("album");
                    mArtworkUri = sTmpValues.getAsString("artwork_uri");
                    
                    Integer hasResource = sTmpValues.getAsInteger("has_resource");
                    if (hasResource != null) {
                        mHasResource = hasResource == 1;
                    }
                }
            }
            
        }
        
        /**
         * Adds the main and sub text views to the artwork holder that the artwork listener fills.
         */
        private static class ViewHolder extends ListArtworkLoadListener.ViewHolder{
            TextResizeView mMainText;
            TextResizeView mSubText;
        }
        
        private Uri mUri;
        private String mUdn;
        private String mObjectId;
        private String mSearchText;
        private String[] mSelectionArgs;
        private String mSortOrder;
        
        private StringArraySectionIndexer mIndexer;
        
        /**
         * Keyed by row id; entries may vanish when the garbage collector clears their keys, and
         * getItem then reads the row again.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap;
        
        private boolean mIsAlbumContainer;
        private boolean mIsSectionHeaderVisible;
        private ListArtworkLoadListener mOnArtworkLoadListener;
        
        public Adapter(Context context, String searchText) {
            super(context);
            
            mCachedContentMap = new WeakHashMap<Long, Query.Content>();
            
            mSearchText = searchText;
        }

        public void setSectionHeaderVisible(boolean visible) {
            // Redraws only when a cursor is loaded; otherwise the flag takes effect on the next
            // bind.
            mIsSectionHeaderVisible = visible;
            if (getCursor() != null) {
                notifyDataSetChanged();
            }
        }
        
        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }
        
        /**
         * Null when the last cursor carried no sections; the three section methods below assume
         * mIndexer is set, which bindView checks before calling them.
         */
        public String[] getSectionHeaders() {
            return mIndexer != null ? mIndexer.getSectionTexts() : null;
        }
        
        public int getPositionForSection(int sectionIndex) {
            return mIndexer.getPositionForSection(sectionIndex);
        }
        
        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }
        
        /**
         * With sections starting at positions 0 and 4, position 6 falls in section 1 and returns
         * 4.
         */
        public int getSectionHeadPosition(int position) {
            return mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position));
        }
        
        @Override
        public Query.Content getItem(int position) {
            // Returns the cached Content for the row id, otherwise reads the row by id and caches
            // it.
            long _id = getItemId(position);
            Query.Content cache;
            
            if (mCachedContentMap.containsKey(_id)) {
                cache = mCachedContentMap.get(_id);
            }
            else {
                Cursor cursor = getCursor();
                cursor.moveToPosition(position);
                cache = new Query.Content(mContext, _id);
                mCachedContentMap.put(_id, cache);
            }
            
            return cache;
        }
        
        public void setRootIsAlbumContainer(boolean album) {
            // Album mode uses the plain URI sorted by track number; otherwise the
            // section_headers=true parameter asks for the section extras read in changeCursor,
            // sorted by type then sort title. Both values feed requery and startPlayback, so this
            // must be set before startQuery.
            mIsAlbumContainer = album;
            
            if (album) {
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;
                mSortOrder = "track_number";
            }
            else {
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI.buildUpon().appendQueryParameter( 
                                        "section_headers", "true").build();
                mSortOrder = "type,sort_title";
            }
        }
        
        @Override
        public void startQuery(String udn, String objectId) {
            // Selection args follow the placeholder order: server UDN, parent id, search text.
            mUdn = udn;
            mObjectId = objectId;
            mSelectionArgs = new String[] { mUdn, mObjectId, mSearchText };
            requery(true);
        }
        
        @Override
        protected void requery(boolean newQuery) {
            // Selects containers plus rows of type 1 or 999 from this search; newQuery is passed
            // through to queryAsync.
            queryAsync(mUri, 
                       Query.PROJECTION, 
                       "server_udn=? AND parent_id=? AND search_text=? AND (is_container=1 OR type=1 OR type=999)", 
                       mSelectionArgs, 
                       mSortOrder, 
                       newQuery);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The notification URI is the base table without the query parameter, so any change to
            // search results reloads the list.
            setNotificationUri(cursor, RemoteDataCache.MediaServerSearchResult.CONTENT_URI);
            
            super.changeCursor(cursor);
            
            // The indexer is rebuilt for every cursor from the "sections" and "counts" extras and
            // stays null when they are absent.
            mIndexer = null;
            if (cursor != null) {
                Bundle extra = cursor.getExtras();
                if (extra != null && extra.containsKey("sections")) {
                    mIndexer = new StringArraySectionIndexer(extra.getStringArray("sections"), 
                                                             extra.getIntArray("counts"));
                }
            }
        }

        @Override
        public void finish() {
            super.finish();
            
            // Also resets the artwork listener when one was created.
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
            }
        }

        public boolean hasPlayableItem() {
            // Linear scan from before the first row; it moves the cursor and stops at the first
            // type-1 row.
            Cursor cursor = getCursor();
            if (cursor != null) { 
                cursor.moveToPosition(-1);
                
                while (cursor.moveToNext()) {
                    if (cursor.getInt(Query.COLUMN_TYPE) == 1) {
                        return true;
                    }
                }
            }
            
            return false;
        }
        
        @Override
        public void bindView(View convertView, Context context, int position) {
            // Reads the row through getItem, so binding hits the content cache rather than the
            // cursor columns.
            boolean visibleSectionHeader = isSectionHeaderVisible();
            ViewHolder holder = (ViewHolder)convertView.getTag();
            Query.Content cache = getItem(position);
            
            holder.mArtworkUri = cache.mArtworkUri;

            int type = cache.mType;
            
            // apply main text
            holder.mMainText.setText(cache.mTitle);
            
            // apply sub text
            String subText;
            // Artist "A" and album "B" give "A - B"; only one of them gives that value alone; rows
            // not of type 1 get empty text.
            if (1 == type) {
                if (!TextUtils.isEmpty(cache.mArtist)) {
                    if (!TextUtils.isEmpty(cache.mAlbum)) {
                        subText = new StringBuilder(cache.mArtist).append(" - ").append(cache.mAlbum).toString();
                    }
                    else {
                        subText = cache.mArtist;
                    }
                }
                else if (!TextUtils.isEmpty(cache.mAlbum)){
                    subText = cache.mAlbum;
                }
                else {
                    subText = "";
                }
            }
            else {
                subText = "";
            }
            holder.mSubText.setText(subText);
            // In album layout an empty sub text is hidden instead of leaving a blank second line.
            if (mIsAlbumContainer) {
                holder.mSubText.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
            }
            
            // apply artwork
            boolean wasSetArtwork = false;
            // Artwork is requested only for types 1 and 5 with a URI; the listener is created on
            // first need with a handler for the calling thread, and the holder is queued before
            // the async load starts.
            if (!TextUtils.isEmpty(holder.mArtworkUri)) {
                if ((1 == type) || 
                    (5 == type)) {
                    if (mOnArtworkLoadListener == null) {
                        mOnArtworkLoadListener = new ListArtworkLoadListener(mContext, new Handler());
                    }
                    mOnArtworkLoadListener.addPendingViewHolder(holder);
                    AsyncThumbnailLoader.loadAsync(holder.mArtworkUri, 
                                                   0, 
                                                   mThumbnailWidth, mThumbnailHeight, 
                                                   mOnArtworkLoadListener);
                }
            }
            if (!wasSetArtwork) {
                holder.mArtworkView.setVisibility(View.GONE);
            }

            // Type-1 rows without a resource are disabled, and onItemClick returns early for them.
            boolean disable = 1 == type &&
                                     !cache.mHasResource;
            convertView.setEnabled(!disable);
            
            if (convertView instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView headerView = (ListItemWithHeaderView)convertView;
                
                // The action image is hidden for type 999 rows and shown for all others.
                headerView.getActionImageView().setVisibility(999 == type ? 
                                                                View.GONE : View.VISIBLE);
                
                // apply sectional header views
                if (visibleSectionHeader && mIndexer != null) {
                    int sectionIdx = getSectionForPosition(position);
                    int headerPos = getPositionForSection(sectionIdx);
                    if (headerPos == position) {
                        headerView.inflateHeader();
                        headerView.setHeaderText(mIndexer.getSectionTexts()[sectionIdx]);
                    }
                    else {
                        headerView.setHeaderVisible(false);
                    }
                }
                // apply top level headerview
                else {
                    if (position == 0) {
                        headerView.inflateHeader();
                        headerView.setHeaderText("");
                    }
                    else {
                        headerView.setHeaderVisible(false);
                    }
                }
                
            }
        }

        @Override
        protected int getNewViewId(Context context, int position) {
            // The id matches the layout newView picks, so views are told apart by mode.
            return mIsAlbumContainer ? R.id.list_item_with_header_2line : R.id.list_item_with_header;
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout follows album mode, and every row gets the same action-image skin as the
            // shuffle row.
            ListItemWithHeaderView convertView = (ListItemWithHeaderView)inflater.inflate(
                    mIsAlbumContainer ? R.layout.list_item_with_header_2line : R.layout.list_item_with_header,
                     parent, false);
            
            ViewHolder holder = new ViewHolder();
            holder.mMainText = convertView.getMainTextView();
            holder.mSubText = convertView.getSubTextView();
            holder.mArtworkView = convertView.getLeftImageView();
            convertView.setSkinForImage(convertView.getActionImageView(), SKIN_KEY_SHUFFLE_ACTION);
            convertView.setTag(holder);
            
            return convertView;
        }        
    }
    
    /**
     * Inner class, so its handlers reach the screen's controller, server UDN and pending flag
     * directly.
     */
    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {

        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }

        @Override
        public void onServerLost(String udn) throws RemoteException {
            // Hands the event to the stub's default handling.
            onServerLostDefault(udn);
        }

        @Override
        protected void onServerLostImpl(String udn) {
            // Reacts only to loss of the server this screen searched: shows an alert, stops the
            // search and returns to the server list.
            if (mServerUdn.equals(udn)) {
                CommonAlertDialog alert = new CommonAlertDialog(getContext(), 
                        R.string.P14_message, R.string.P14_ok);
                mController.showAlertDialog(alert);
                
                stopRemoteQuery();
                mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
            }
        }

        @Override
        public void onPlaybackStatusChange(Bundle changeset) throws RemoteException {
            onPlaybackStatusChangeDefault(changeset);
        }

        @Override
        protected void onPlaybackStatusChangeImpl(Bundle changeset) {
            // While a start is pending, play state 130 opens the playback activity and ends the
            // wait; any command result other than 144 ends the wait, unlocks the UI and shows an
            // error alert.
            if (mPendingPlaybackStart && changeset.containsKey("play_state")) {
                if (changeset.getInt("play_state") == 130) {
                    mController.startPlaybackActivity();
                    mPendingPlaybackStart = false;
                    mController.hideProgress();
                }
            }
            
            if (mPendingPlaybackStart && changeset.containsKey("command_result")) {
                if (changeset.getInt("command_result") != 144) {
                    mController.setUILockState(false);
                    mPendingPlaybackStart = false;
                    mController.hideProgress();
                    
                    CommonAlertDialog alert = new CommonAlertDialog(getContext(), 
                            R.string.P16_message, R.string.P16_ok);
                    mController.showAlertDialog(alert);
                }
            }
        }
    }
    
}
