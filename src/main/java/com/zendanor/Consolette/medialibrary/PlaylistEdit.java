/*
 * Shows one playlist's entries so the user can check entries for deletion, drag them into a new
 * order, append pending server items, and then write every change to the local-data content
 * provider in one batch. The list view is found in onFinishInflate, then initialize() fills the
 * parameters, the navigation bar, a header row holding the Done button, the delete tab bar and a
 * SortableAdapter. That adapter owns the PlaylistEntryEntity list and a parallel boolean check
 * array. Drag callbacks arrive at this view in list positions and go to the adapter in adapter
 * positions. getCurrentState() copies the parameters, check states and entities into a MyState,
 * which a later start() uses to rebuild the screen.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.SortableListView;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the list as its item click listener and drag listener; each drag callback moves
 * positions between list and adapter coordinates by the header count before it forwards to
 * mInternalDragListener.
 */
public class PlaylistEdit extends RelativeLayoutEx
        implements MediaLibrary.Screen, PlaylistEditScreenCommon,
        MediaLibrary.OnNavigationBarButtonClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener, SortableListView.DragListener {

    /**
     * The layout resource id also serves as this screen's kind, which MyState.getScreenKind
     * reports back to the transition manager.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_edit;

    /**
     * Header row added to the list in initialize; it holds the Done button that starts
     * commitChanges.
     */
    private ViewGroup mEditMenuRowView;
    private MediaLibrary.ActivityController mController;
    private SortableListView mListView;
    private Adapter mAdapter;
    /**
     * Must be greater than zero after initialize, or initialize throws.
     */
    private long mPlaylistId;
    private String mPlaylistTitle;
    private Drawable mIconPlusDrawable;
    private ViewGroup mDeletePlaylistTabBar;
    /**
     * Colour the delete button had when inflated, restored by updateDeleteButtonState whenever
     * nothing is checked.
     */
    private ColorStateList mDefaultDeleteButtonTextColor;
    private TextView mDeleteButton;
    /**
     * The same object as mAdapter, cast once so the drag callbacks can reach SortableAdapter
     * without a cast on each call.
     */
    private SortableListView.DragListener mInternalDragListener;

    /**
     * Working copy of the screen parameters; it is copied into MyState and into the parameters for
     * the server list screen.
     */
    private Bundle mParams = new Bundle();

    public PlaylistEdit(Context context) {
        super(context);
    }

    public PlaylistEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs before initialize, which needs mListView to exist because it adds the header row and
     * the adapter to it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = findViewById(android.R.id.list);
        mListView.setSortable(true);

        mIconPlusDrawable = IconState.getIconPlus(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the adapter's entity list when the screen leaves the window; MyState keeps its
        // own list copy, so a saved state is unaffected.
        if (mAdapter != null) {
            mAdapter.finish();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Must be called once after inflation. With pending object ids it queries them first and
     * delays adapter start until the query completes; otherwise it starts the adapter at once from
     * the database or from a previous MyState.
     */
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
        // mParams is filled here before any key is read, so the id and title below come from the
        // merged parameters.
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");

        // Zero or a negative id throws InternalError, so every later step can build an entry URI
        // from mPlaylistId.
        if (0L >= mPlaylistId) {
            // this screen MUST have valid playlist id
            throw new InternalError();
        }

        // The resolved title replaces the parameter only when it is non-empty, so a missing title
        // leaves mPlaylistTitle as it was.
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            String title = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
            if (!TextUtils.isEmpty(title)) {
                mPlaylistTitle = title;
            }
        }

        boolean lazyStart = false;
        // Pending ids are items chosen on another screen that have not yet been stored in this
        // playlist; an empty or null list falls through to the normal start.
        if (mParams.containsKey(PARAM_PLAYLIST_PENDING_OBJECT_IDS)) {
            ArrayList<String> pending =
                    mParams.getStringArrayList(PARAM_PLAYLIST_PENDING_OBJECT_IDS);
            if (pending != null && pending.size() > 0) {
                // The UI stays locked with a progress indicator until onQueryComplete unlocks it.
                controller.setUILockState(true);
                controller.showProgress(R.string.S01_loading);

                final TransitionManager.State lazyState = state;
                final String[] pendingArray = pending.toArray(new String[0]);
                final MediaServerContentQueryHandler queryHandler =
                        new MediaServerContentQueryHandler(getContext()) {
                            @Override
                            protected void onQueryComplete(
                                    int token, Object cookie, Cursor cursor) {
                                // The callback runs after initialize has returned, so mAdapter and
                                // mController, assigned further down, are set by then; start loads
                                // the stored entries first, and addContents then adds the queried
                                // rows with their pending ids.
                                super.onQueryComplete(token, cookie, cursor);
                                mAdapter.start(mPlaylistId, lazyState);
                                mAdapter.addContents(cursor, pendingArray);
                                mController.setUILockState(false);
                                mController.hideProgress();
                            }
                        };
                queryHandler.setObjectIds(pendingArray);
                queryHandler.startQuery(0, null, PlaylistRegistTask.PROJECTION);
                lazyStart = true;
            }
            // Both keys are dropped from mParams so that the copies later made for MyState or for
            // the server list screen no longer carry the item count or the pending ids.
            mParams.remove(PARAM_PLAYLIST_ITEM_COUNT);
            mParams.remove(PARAM_PLAYLIST_PENDING_OBJECT_IDS);
        }

        mController = controller;
        // Back on the left and a plus icon on the right; tab buttons 0 to 2 are disabled and the
        // tab listener is cleared while editing.
        mController.setTitle(mPlaylistTitle)
                .setOnNavigationBarButtonClickListener(this)
                .setLeftButtonToBack()
                .setRightButton(mIconPlusDrawable)
                .updateNavigationBar()
                .setActiveTab(Integer.MAX_VALUE)
                .setTabButtonEnabled(0, false)
                .setTabButtonEnabled(1, false)
                .setTabButtonEnabled(2, false)
                .setOnTabButtonClickListener(null);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with the list as parent only for layout parameters, then added as a header that
        // cannot be selected, so every list position is offset by getHeaderViewsCount().
        mEditMenuRowView = (ViewGroup) inflater.inflate(
                R.layout.medialibrary_playlist_edit_menu, mListView, false);
        mEditMenuRowView.findViewById(R.id.done_btn).setOnClickListener(this);
        mListView.addHeaderView(mEditMenuRowView, null, false);

        // The Cancel button is hidden, leaving only Delete in the extra tab bar.
        mDeletePlaylistTabBar = (ViewGroup) mController.inflateLayoutInExtraTabBar(
                R.layout.medialibrary_playlist_delete_tabbar);
        mDeleteButton = mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
        mDefaultDeleteButtonTextColor = mDeleteButton.getTextColors();
        mDeleteButton.setOnClickListener(this);
        mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setVisibility(View.GONE);

        mAdapter = new SortableAdapter(getContext());
        mInternalDragListener = (SortableAdapter) mAdapter;

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDragListener(this);

        // In the pending-id case start is called from onQueryComplete instead, so it runs only
        // once.
        if (!lazyStart) {
            mAdapter.start(mPlaylistId, state);
        }
    }

    /**
     * Called when leaving the screen; the check states are keyed by entry number so they can be
     * reapplied after restore.
     */
    public TransitionManager.State getCurrentState() {
        return new MyState(mParams, mAdapter.getCheckedStates(), mAdapter.getEntitySet());
    }

    /**
     * which 0 is the left navigation button and 1 the right plus button. The plus button opens the
     * server list with the current entry count and with object_id removed from the forwarded
     * parameters.
     */
    public void onClick(int which) {
        if (which == 0) {
            mController.getTransitionManager().back();
        } else if (1 == which) {

            Bundle params = new Bundle();
            params.putAll(mParams);
            params.remove("object_id");
            params.putInt(PARAM_PLAYLIST_ITEM_COUNT, mAdapter.getCount());
            mController.getTransitionManager()
                    .open(R.layout.medialibrary_playlist_serverlist, params);
        }
    }

    /**
     * Done commits and then returns through mOnCommitFinished; Delete only marks entries, and
     * nothing reaches the provider until Done.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done_btn:
            LogUtil.d("R.id.done_btn");
            commitChanges(mOnCommitFinished);
            break;
        case R.id.delete_btn:
            LogUtil.d("R.id.delete_btn");
            deleteCheckedEntries();
            break;
        default:
            break;
        }
    }

    /*
     * Callbacks
     */

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the edit menu header; other positions are converted to adapter positions
        // before the check state is toggled.
        if (position != 0) {
            mAdapter.toggleCheckedState(position - mListView.getHeaderViewsCount());
            updateDeleteButtonState();
        }
    }

    /*
     * Private classes/methods/members
     */

    private Runnable mOnCommitFinished = new Runnable() {
        @Override
        public void run() {
            mController.getTransitionManager().back();
        }
    };

    /**
     * The delete button takes the red-on-white colour list while any entry is checked and its
     * original colour otherwise.
     */
    private void updateDeleteButtonState() {
        if (mAdapter.hasCheckedItems()) {
            mDeleteButton.setTextColor(getResources().getColorStateList(
                    R.color.button_rd_wh_text));
        } else {
            mDeleteButton.setTextColor(mDefaultDeleteButtonTextColor);
        }
    }

    /**
     * Marks and removes the checked entries from view only; the provider is changed later by
     * commitChanges.
     */
    private boolean deleteCheckedEntries() {
        mAdapter.deleteCheckedEntries();
        updateDeleteButtonState();
        return true;
    }

    /**
     * The UI is locked before the background work and unlocked after it. Operations are built from
     * the entity flags. New and deleted entries are skipped. Existing deleted entries are deleted
     * by _id. New entries are inserted with their changeset. Existing entries are updated only
     * when their changeset is non-null.
     */
    private void commitChanges(final Runnable onDone) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mController.setUILockState(true);
                mController.showProgress(R.string.S01_loading);
            }

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                List<PlaylistEntryEntity> entitySet = mAdapter.getEntitySet();
                for (PlaylistEntryEntity entity : entitySet) {
                    if (entity.isDeleted()) {
                        if (entity.isNew()) {
                            // do nothing
                        } else {
                            // remove existing entry
                            String entryId = String.valueOf(entity.getEntryId());

                            // The delete targets the playlist's entry URI set in Adapter.start and
                            // selects the row by its _id.
                            operations.add(ContentProviderOperation
                                    .newDelete(mAdapter.mUri)
                                    .withSelection("_id=?",
                                            new String[] { entryId })
                                    .build());
                        }
                    } else {
                        if (entity.isNew()) {
                            // add new entry
                            operations.add(ContentProviderOperation
                                    .newInsert(mAdapter.mUri)
                                    .withValues(entity.getChangeset())
                                    .build());
                        } else {
                            // update existing entry
                            ContentValues changeset = entity.getChangeset();
                            // A null changeset means the entry was not modified, so no update
                            // operation is added.
                            if (changeset != null) {
                                String entryId = String.valueOf(entity.getEntryId());

                                operations.add(ContentProviderOperation
                                        .newUpdate(mAdapter.mUri)
                                        .withSelection("_id=?",
                                                new String[] { entryId })
                                        .withValues(changeset)
                                        .build());
                            }
                        }
                    }
                }
                // All operations go in one applyBatch call to the local-data authority; exceptions
                // are only printed, so onDone still runs and the screen goes back.
                try {
                    getContext().getContentResolver()
                            .applyBatch("com.zendanor.ConsoletteLib.localdata", operations);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mController.hideProgress();
                mController.setUILockState(false);
                if (onDone != null) {
                    // post runs onDone later on this view's UI thread queue rather than inside
                    // onPostExecute.
                    post(onDone);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    // ------------
    // Sort playlist
    // ------------

    public int onStartDrag(int position) {
        // Example with one header: list position 3 becomes adapter position 2, the adapter returns
        // 2, and 3 is returned to the list.
        int headerCount = mListView.getHeaderViewsCount();
        return mInternalDragListener.onStartDrag(position - headerCount) + headerCount;
    }

    public int onDuringDrag(int positionFrom, int positionTo) {
        // A negative position or an unchanged one skips the adapter and returns positionFrom
        // unchanged; otherwise the adapter's result is moved back to list coordinates.
        if (!(positionFrom < 0 || positionTo < 0 || positionFrom == positionTo)) {
            int headerCount = mListView.getHeaderViewsCount();
            positionFrom =
                    mInternalDragListener.onDuringDrag(
                            positionFrom - headerCount, positionTo - headerCount)
                            + headerCount;
        }
        return positionFrom;
    }

    public boolean onStopDrag(int positionFrom, int positionTo) {
        // Forwards in adapter coordinates; the adapter always returns true.
        int headerCount = mListView.getHeaderViewsCount();
        return mInternalDragListener.onStopDrag(positionFrom - headerCount, positionTo
                - headerCount);
    }

    /*
     * Inner classes
     */

    private static class Adapter extends AdapterBase {

        /**
         * Check flag per position, indexed by entry number. It stays null only when addContents
         * saw neither a cursor nor saved initial states.
         */
        protected boolean[] mCheckStates;
        private final static String SKIN_CHECKED = "btn_selectfordelete";
        private final static String SKIN_UNCHECKED = "btn_choose";
        private final static String SKIN_ACTION_ICON = "icon_queue1";
        /**
         * Entry URI for the playlist, set by start and used by commitChanges for every operation.
         */
        private Uri mUri;
        /**
         * Check states taken from a previous MyState; addContents uses them once and then clears
         * the field.
         */
        private SparseArray<Boolean> mInitialStates;
        private Context mContext;

        public Adapter(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * With a MyState, entities and check states are restored with no query. Otherwise entries
         * are read from the provider ordered by entry_number, and the cursor is closed once
         * addContents has read it.
         */
        public void start(long id, TransitionManager.State previousState) {
            mUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(id);

            if (previousState instanceof MyState) {
                mInitialStates = ((MyState) previousState).mCheckedStates;
                restore(((MyState) previousState).mEntitySet);
                // Passing a null cursor adds no rows but still runs the override, which rebuilds
                // mCheckStates from mInitialStates.
                addContents(null, null);
            } else {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver()
                            .query(mUri, Query.PROJECTION, null, null, "entry_number");
                    addContents(cursor, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        @Override
        public void finish() {
            super.finish();
        }

        @Override
        public void addContents(Cursor cursor, String[] pending) {
            // With a cursor, the current checks are captured before new rows are added.
            // getCheckedStates never returns null here, so a check array is always built. Without
            // a cursor, the saved initial states are used if present.
            SparseArray<Boolean> mapping = null;
            if (cursor != null) {
                // cursor is null while restoring from a previous state
                mapping = getCheckedStates();
            }
            if (mapping == null && mInitialStates != null) {
                mapping = mInitialStates;
                mInitialStates = null;
            }

            super.addContents(cursor, pending);

            // The array is resized to the new count, and each entity's old flag is copied by entry
            // number. Example: mapping {0:false, 1:true} and a count of 4 gives [false, true,
            // false, false], because numbers missing from the mapping default to false.
            if (mapping != null) {
                mCheckStates = new boolean[getCount()];
                if (mapping != null) {
                    List<PlaylistEntryEntity> entitySet = getEntitySet();
                    for (PlaylistEntryEntity entity : entitySet) {
                        int position = entity.getEntryNumber();
                        // Entities with a negative entry number get no slot in the check array.
                        if (position >= 0) {
                            int index = mapping.indexOfKey(position);
                            mCheckStates[position] =
                                    index >= 0
                                            ? mapping.valueAt(index)
                                            : false;
                        }
                    }
                }
            } else {
                mCheckStates = null;
            }
        }

        /**
         * Checked entities that are not already deleted are marked deleted. retain then refreshes
         * the list and count, and the check array is reset to all false at the new size.
         */
        public void deleteCheckedEntries() {
            List<PlaylistEntryEntity> entitySet = getEntitySet();
            for (PlaylistEntryEntity entity : entitySet) {
                if (!entity.isDeleted()) {
                    if (mCheckStates[entity.getEntryNumber()] != false) {
                        entity.markDeleted();
                    }
                }
            }

            retain();
            mCheckStates = new boolean[getCount()];
        }

        /**
         * Maps entry number to checked flag for entities that are not deleted; it returns null
         * only when the entity set is null.
         */
        public SparseArray<Boolean> getCheckedStates() {
            SparseArray<Boolean> mapping = null;
            List<PlaylistEntryEntity> entitySet = getEntitySet();
            if (entitySet != null) {
                mapping = new SparseArray<Boolean>();
                for (PlaylistEntryEntity entity : entitySet) {
                    if (!entity.isDeleted()) {
                        int position = entity.getEntryNumber();
                        mapping.append(position, mCheckStates[position]);
                    }
                }
            }
            return mapping;
        }

        public void toggleCheckedState(int position) {
            // XOR with true flips the flag, and the redraw swaps the row's check skin.
            mCheckStates[position] ^= true;
            notifyDataSetChanged();
        }

        /**
         * Linear scan that stops at the first checked flag; an empty array gives false.
         */
        public boolean hasCheckedItems() {
            boolean found = false;
            for (boolean checked : mCheckStates) {
                if (checked) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            if (convertView instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView) convertView;
                PlaylistEntryEntity entity = getItem(position);
                if (entity != null) {
                    itemView.getMainTextView().setText(
                            entity.getString(Query.COLUMN_TITLE));

                    entity.getString(Query.COLUMN_ALBUM);
                    entity.getString(Query.COLUMN_ARTIST);
                    // The sub text line is hidden, so each row shows only the title and its check
                    // icon.
                    itemView.getSubTextView().setVisibility(View.GONE);
                    // The left image shows the select-for-delete skin when checked and the choose
                    // skin otherwise, and it is sized to a small thumbnail drawn centred inside.
                    String skin = mCheckStates[position] ? SKIN_CHECKED : SKIN_UNCHECKED;
                    itemView.setSkinForImage(itemView.getLeftImageView(), skin);
                    int width = context.getResources().getDimensionPixelSize(
                            R.dimen.thumbnail_width_small);
                    int height = context.getResources().getDimensionPixelSize(
                            R.dimen.thumbnail_height_small);
                    itemView.getLeftImageView().getLayoutParams().width = width;
                    itemView.getLeftImageView().getLayoutParams().height = height;
                    itemView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }

        /**
         * The action icon skin, which marks the drag handle, is set once per inflated row;
         * bindView sets everything that depends on position.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            final ListItemWithHeaderView convertView =
                    (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
                            R.layout.list_item_with_header, parent, false);

            convertView.setSkinForImage(convertView.getActionImageView(), SKIN_ACTION_ICON);
            convertView.getLeftImageView().setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Column names are taken from PROJECTION by index so they stay aligned with the query's
         * column order.
         */
        public static final class Query {
            /** Query projection */
            private final static String[] PROJECTION = {
                    "_id",
                    "server_udn",
                    "object_id",
                    "entry_number",
                    "title",
                    "album",
                    "artist",
            };
            /** Projection column for _id */
            private final static String COLUMN_ID = Query.PROJECTION[0];
            /** Projection column for server_udn */
            @SuppressWarnings("unused")
            private final static String COLUMN_SERVER_UDN = Query.PROJECTION[1];
            /** Projection column for object_id */
            @SuppressWarnings("unused")
            private final static String COLUMN_OBJECT_ID = Query.PROJECTION[2];
            /** Projection column for entry_number */
            @SuppressWarnings("unused")
            private final static String COLUMN_ENTRY_NUMBER = Query.PROJECTION[3];
            /** Projection column for title */
            private final static String COLUMN_TITLE = Query.PROJECTION[4];
            /** Projection column for album */
            private final static String COLUMN_ALBUM = Query.PROJECTION[5];
            /** Projection column for artist */
            private final static String COLUMN_ARTIST = Query.PROJECTION[6];
        }
    }

    /**
     * Keeps every entity, deleted ones included, in one list and delegates counting and lookup by
     * position to PlaylistEntryEntity helpers. The count is cached and recomputed after any
     * change.
     */
    private static abstract class AdapterBase extends BaseAdapter {

        private ArrayList<PlaylistEntryEntity> mEntries;
        private Context mContext;
        /**
         * -1 marks the cached count as stale; every method that changes mEntries resets it.
         */
        private int mCacheCount;

        public AdapterBase(Context context) {
            mEntries = new ArrayList<PlaylistEntryEntity>();
            mContext = context;
            mCacheCount = -1;
        }

        /**
         * An empty set is ignored, so the list is neither changed nor redrawn.
         */
        protected void restore(List<PlaylistEntryEntity> entitySet) {
            if (!entitySet.isEmpty()) {
                mEntries.addAll(entitySet);
                mCacheCount = -1;
                notifyDataSetChanged();
            }
        }

        /**
         * A null or empty cursor leaves the entries and cached count untouched.
         */
        public void addContents(Cursor cursor, String[] pending) {
            if (cursor != null && cursor.getCount() > 0) {
                PlaylistEntryEntity.append(mEntries, cursor, pending, true);
                PlaylistEntryEntity.retain(mEntries);
                mCacheCount = -1;
                notifyDataSetChanged();
            }
        }

        protected void retain() {
            PlaylistEntryEntity.retain(mEntries);
            mCacheCount = -1;
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy, so marking or moving entities through it changes the
         * adapter directly.
         */
        public List<PlaylistEntryEntity> getEntitySet() {
            return mEntries;
        }

        protected void finish() {
            mEntries.clear();
        }

        // --------------------------------
        //
        // Overrides of BaseAdapter
        //
        // --------------------------------

        @Override
        public int getCount() {
            // Computed on first use after a change and reused until the next change resets the
            // cache.
            if (mCacheCount < 0) {
                mCacheCount = PlaylistEntryEntity.getCount(mEntries, true);
            }
            return mCacheCount;
        }

        @Override
        public PlaylistEntryEntity getItem(int position) {
            return PlaylistEntryEntity.find(mEntries, position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids change when entries are reordered.
            return position;
        }

        /**
         * Recycled views are reused as they are; every view, new or recycled, is rebound for its
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = newView(mContext, position, parent);
            }
            bindView(view, mContext, position);
            return view;
        }

        protected abstract void bindView(View convertView, Context context, int position);

        protected abstract View newView(Context context, int position, ViewGroup parent);
    }

    /**
     * Saved screen state holding a separate copy of the entity list, so the clear in finish() does
     * not empty it; the entities themselves and the check map are shared, not copied.
     */
    private static class MyState extends TransitionManager.StateBase {
        public ArrayList<PlaylistEntryEntity> mEntitySet;
        public SparseArray<Boolean> mCheckedStates;

        public MyState(
                Bundle params, SparseArray<Boolean> checkedStates,
                List<PlaylistEntryEntity> entitySet) {

            super(params);
            mEntitySet = new ArrayList<PlaylistEntryEntity>();
            mCheckedStates = checkedStates;
            mEntitySet.addAll(entitySet);
        }

        @Override
        public int getScreenKind() {
            return PlaylistEdit.SCREEN_KIND;
        }
    }

    /**
     * Non-static so it can call mListView.startDrag. Each bound row is tagged with its position
     * and uses this adapter as its touch listener, so a touch on the action icon starts a drag.
     */
    private class SortableAdapter extends Adapter
            implements SortableListView.DragListener, View.OnTouchListener {

        /**
         * Extra pixels added around the action icon's visible bounds to make the drag handle
         * easier to hit.
         */
        private static final int MARGIN_X = 20;
        private static final int MARGIN_Y = 15;

        /**
         * -1 when no drag is in progress; otherwise the adapter position of the row being dragged.
         */
        private int mDraggingPosition = -1;

        public SortableAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            super.bindView(convertView, context, position);

            ListItemWithHeaderView v = (ListItemWithHeaderView) convertView;
            // The tag lets onTouch recover the row's adapter position.
            v.setTag(Integer.valueOf(position));
            v.setOnTouchListener(this);

            // The row being dragged is hidden while the drag lasts, and recycled rows are made
            // visible again.
            convertView.setVisibility(
                    (position == mDraggingPosition) ? View.INVISIBLE : View.VISIBLE);
        }

        public int onStartDrag(int position) {
            mDraggingPosition = position;
            notifyDataSetChanged();
            return position;
        }

        /**
         * Negative positions are clamped to 0, and out-of-range positions are only logged. A move
         * rotates the check flags the same way as the entity, so checks follow their entries.
         * Example: a move from 1 to 3 turns [a,b,c,d] into [a,c,d,b]. positionTo is returned as
         * given.
         */
        public int onDuringDrag(int positionFrom, int positionTo) {
            int from = Math.max(positionFrom, 0);
            int to = Math.max(positionTo, 0);

            if (from != to) {
                int size = getCount();
                if (size <= from || size <= to) {
                    LogUtil.e("overflow: from=" + from + " to=" + to + " size=" + size);
                } else {
                    PlaylistEntryEntity.move(getEntitySet(), from, to);

                    if (from < to) {
                        boolean tmp = mCheckStates[from];
                        for (int i = from; i < to; i++) {
                            mCheckStates[i] = mCheckStates[i + 1];
                        }
                        mCheckStates[to] = tmp;
                    } else {
                        boolean tmp = mCheckStates[from];
                        for (int i = from; i > to; i--) {
                            mCheckStates[i] = mCheckStates[i - 1];
                        }
                        mCheckStates[to] = tmp;
                    }
                    mDraggingPosition = to;
                }
            }

            notifyDataSetChanged();
            return positionTo;
        }

        /**
         * Clearing the dragging position and redrawing makes the dropped row visible again; the
         * order has already been changed by onDuringDrag.
         */
        public boolean onStopDrag(int positionFrom, int positionTo) {
            mDraggingPosition = -1;
            notifyDataSetChanged();
            return true;
        }

        /**
         * Starts a drag only on ACTION_DOWN while no drag is running and only when the raw screen
         * point lies inside the action icon's global bounds widened by the margins. It returns
         * false, so the touch is still passed on to other handlers.
         */
        public boolean onTouch(View view, MotionEvent event) {

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            if (mDraggingPosition == -1 && event.getAction() == MotionEvent.ACTION_DOWN) {

                ListItemWithHeaderView v = (ListItemWithHeaderView) view;
                ImageView actionImage = v.getActionImageView();
                Rect bounds = new Rect();
                actionImage.getGlobalVisibleRect(bounds);
                bounds.top -= MARGIN_Y;
                bounds.left -= MARGIN_X;
                bounds.right += MARGIN_X;
                bounds.bottom += MARGIN_Y;

                boolean isContain = bounds.contains(x, y);
                if (isContain) {
                    // Adds one to turn the adapter position into a list position past the single
                    // edit menu header.
                    int position = ((Integer) v.getTag()).intValue() + 1;
                    mListView.startDrag(view, position, event);
                }
            }

            return false;
        }
    }
}
