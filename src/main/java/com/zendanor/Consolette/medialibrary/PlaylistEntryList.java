/*
 * Shows one playlist's entries from the content provider beneath two header rows: an edit/delete
 * menu and a shuffle row. initialize must run first. It reads the parameters, sets up the
 * navigation and tab bars, registers a DLNA playback callback, adds the headers and starts the
 * cursor query; onDetachedFromWindow undoes this. Tapping shuffle or an entry rebuilds the
 * playback list on a background thread and sends a play command. The callback then opens the
 * playback activity or shows an alert, depending on the next event. Deleting takes two steps: the
 * first press opens an extra tab bar, and its own delete button removes the playlist.
 */
package com.zendanor.Consolette.medialibrary;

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
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TabBar;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2Stub;
import com.zendanor.ConsoletteLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.ConsoletteLib.provider.LocalData;

public class PlaylistEntryList extends RelativeLayoutEx implements MediaLibrary.Screen,
        PlaylistScreenCommon,
        TabBar.OnTabClickListener,
        MediaLibrary.OnNavigationBarButtonClickListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * The layout id doubles as this screen's kind for TransitionManager.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_entrylist;

    private MediaLibrary.ActivityController mController;
    /**
     * Merged init parameters; they are also handed to the edit screen, the playlist top tab and
     * getCurrentState.
     */
    private Bundle mParams = new Bundle();

    /**
     * Non-null only while the delete confirmation bar is shown; onClick uses it to tell the two
     * delete buttons apart.
     */
    private ViewGroup mDeletePlaylistTabBar;

    private ListView mListView;
    private ViewGroup mEditMenuRowView;
    private ListItemWithHeaderView mShuffleRowView;

    private long mPlaylistId;
    private String mPlaylistTitle;
    private Adapter mAdapter;

    private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();
    /**
     * Written by the AsyncTask worker and read and cleared by the callback on the handler thread,
     * hence volatile.
     */
    private volatile boolean mPendingPlaybackStart;
    private IServiceDLNACallback2Stub mCallback;
    private static final String[] PLAYBACK_EVENTS = {
        "play_state",
        "command_result",
    };

    public PlaylistEntryList(Context context) {
        super(context);
    }
    public PlaylistEntryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PlaylistEntryList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView)findViewById(android.R.id.list);
    }

    /**
     * Closes the adapter's cursor and undoes the registrations made in initialize, which must have
     * run because mCallback and mController are dereferenced here.
     */
    @Override
    protected void onDetachedFromWindow() {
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
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");
        // A playlist_id of zero or below, including a missing one, is rejected. A missing title
        // falls back to a lookup by id and stays empty if that finds none.
        if (0 >= mPlaylistId) {
            throw new InternalError("playlist ID not specified");
        }
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            String title = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
            if (!TextUtils.isEmpty(title)) {
                mPlaylistTitle = title;
            }
        }

        mController = controller;
        mController.setTitle(mPlaylistTitle)
            .setOnNavigationBarButtonClickListener(this)
            .setLeftButtonToBack()
            .setRightButtonToNowPlaying()
            .updateNavigationBar()
            .setActiveTab(1)
            .setTabButtonEnabled(0, false)
            .setTabButtonEnabled(1, true)
            .setTabButtonEnabled(2, true)
            .setOnTabButtonClickListener(this);

        ServiceAdapter sa = mController.getServiceAdapter();
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        sa.registerCallback(mCallback);
        sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);

        mPendingPlaybackStart = false;

        LayoutInflater li = LayoutInflater.from(getContext());

        // Headers are added before setAdapter. The menu row is not selectable, while the shuffle
        // row is, so it reaches onItemClick at position 1.
        mEditMenuRowView = (ViewGroup)li.inflate(R.layout.medialibrary_playlist_entrylist_edit_menu, mListView, false);
        mEditMenuRowView.findViewById(R.id.edit_btn).setOnClickListener(this);
        mEditMenuRowView.findViewById(R.id.delete_btn).setOnClickListener(this);
        mListView.addHeaderView(mEditMenuRowView, null, false);

        mShuffleRowView = (ListItemWithHeaderView)li.inflate(R.layout.list_item_with_header, mListView, false);
        mShuffleRowView.getMainTextView().setText(R.string.M05_shuffle);
        mListView.addHeaderView(mShuffleRowView, null, true);

        mAdapter = new Adapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mAdapter.start(mPlaylistId);
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // Snapshots mParams with SCREEN_KIND so the screen can be rebuilt later.
        return new TransitionManager.StateBase(mParams) {
            @Override public int getScreenKind() { return SCREEN_KIND; }
        };
    }

    @Override
    public void onClick(int which) {
        // Only navigation button 0 (back) is handled.
        switch (which) {
        case 0:
            mController.getTransitionManager().back();
            break;
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        // Tab 0 is disabled in initialize. Tab 1 reopens the playlist top with the same params,
        // and tab 2 opens the server list as a new root.
        switch (tabButtonId) {
        case 1:
            mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, mParams);
            break;
        case 2:
            mController.getTransitionManager().newRoot(R.layout.medialibrary_serverlist, null);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.edit_btn: {
            LogUtil.d("R.id.edit_btn");
                Bundle params = new Bundle();
                params.putAll(mParams);
                mController.getTransitionManager().open(R.layout.medialibrary_playlist_edit, params);
            }
            break;
        // The header row and the confirmation bar both use delete_btn, so the parent check decides
        // which was pressed. Navigation goes back to the playlist top only if the provider reports
        // a deleted row.
        case R.id.delete_btn:
            LogUtil.d("R.id.delete_btn");
            if (null != mDeletePlaylistTabBar && v.getParent().equals(mDeletePlaylistTabBar)) {
                if (deletePlaylist()) {
                    mController.getTransitionManager().backTo(R.layout.medialibrary_playlist_top);
                }
            } else {
                showDeletePlaylistTabBar();
            }
            break;
        case R.id.cancel_btn:
            LogUtil.d("R.id.cancel_btn");
                hideDeletePlaylistTabBar();
            break;
        }
    }

    /**
     * Position 0 is the menu header and 1 is the shuffle row. Later positions are shifted by the
     * header count to reach the cursor row: position 4 with 2 headers reads row 2. Nothing plays
     * when the cursor is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount;
        Cursor c = mAdapter.getCursor();
        boolean playable = (0 < c.getCount()) ? true : false;

        if (0 == position) {
            return;
        } else if (1 == position) {
            if (playable) {
                startPlayback(null);
            }
        } else if (playable) {
            headerCount = mListView.getHeaderViewsCount();
            c.moveToPosition(position - headerCount);
            startPlayback(c.getString(Adapter.Query.COLUMN_OBJECT_ID));
        }
    }

    /**
     * Locks the UI and shows progress right away, then does the provider and service work off the
     * UI thread. The current playback is stopped, and the playback list is cleared and refilled
     * from this playlist ordered by entry_number. Then play is sent, either shuffled or starting
     * at objectId. mCmdBuilder is shared, so each command starts with reset().
     */
    private void startPlayback(String objectId) {
        final Context cxt = getContext();
        final ServiceAdapter sa = mController.getServiceAdapter();

        mController.setUILockState(true);

        new AsyncTask<Void,Void,Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                sa.executeDLNAPlaybackCommand(mCmdBuilder.reset().stop()
                                                              .withEndPlaybackControl().build());

                Utility.clearPlaybackList(cxt);
                Utility.addPlaybackContents(cxt, mAdapter.mUri, null, null, "entry_number");

                if (TextUtils.isEmpty(objectId)) {
                    mCmdBuilder.reset().play().withShuffled(true);
                } else {
                    mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
                }

                // Set just before the play command is sent, after the stop and list rebuild, so
                // the callback also sees events that arrive before the send returns.
                mPendingPlaybackStart = true;
                sa.executeDLNAPlaybackCommand(mCmdBuilder.build());
                return null;
            }
        } .execute();

        mController.showProgress(R.string.M05_now_loading);
    }

    private void showDeletePlaylistTabBar() {
        // Idempotent: the bar is inflated once, and later calls do nothing while it exists.
        LogUtil.IN();
        if (null == mDeletePlaylistTabBar) {
            LogUtil.w("Display M08");
            mDeletePlaylistTabBar = (ViewGroup)mController.inflateLayoutInExtraTabBar(R.layout.medialibrary_playlist_delete_tabbar);

            TextView tv = (TextView)mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
            tv.setOnClickListener(this);
            tv.setTextColor(getContext().getResources().getColorStateList(R.color.button_rd_wh_text));

            mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(this);
        }
    }

    private void hideDeletePlaylistTabBar() {
        // Detaches the listeners before the bar's layout is destroyed, then clears the field so
        // the next delete press shows the bar again.
        if (null != mDeletePlaylistTabBar) {
            mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(null);
            mDeletePlaylistTabBar.findViewById(R.id.delete_btn).setOnClickListener(null);

            mController.destroyLayoutInExtraTabBar();
            mDeletePlaylistTabBar = null;
        }
    }

    private boolean deletePlaylist() {
        // The selection is built from the numeric id. The method returns true when at least one
        // row was removed.
        int deleted = getContext().getContentResolver().delete(
                LocalData.MediaLibraryPlaylist.CONTENT_URI,
                "_id=" + mPlaylistId,
                null);
        return 0 != deleted;
    }

    /**
     * CursorAdapter built with autoRequery. It owns the entry cursor, and its mUri is also the
     * source startPlayback copies into the playback list.
     */
    private static class Adapter extends CursorAdapter {
        private Context mContext;
        private long mPlaylistId;
        private Uri mUri;
        private Cursor mCursor;

        public Adapter(Context context) {
            super(context, null, true);
            mContext = context;
        }

        public void start(long id) {
            mPlaylistId = id;
            mUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(id);
            // Sorted by entry_number. The notification uri lets provider changes under mUri
            // refresh the list; a null cursor just leaves the list empty.
            mCursor = mContext.getContentResolver().query(
                    mUri, Query.PROJECTION,
                    null, null,
                    "entry_number");
            if (null != mCursor) {
                mCursor.setNotificationUri(mContext.getContentResolver(), mUri);
            }
            changeCursor(mCursor);
        }

        /**
         * changeCursor(null) closes the previous cursor, so the adapter must not be used for data
         * afterwards.
         */
        public void finish() {
            changeCursor(null);
            mCursor = null;
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            if (convertView instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView v = (ListItemWithHeaderView)convertView;
                v.getMainTextView().setText(cursor.getString(Query.COLUMN_TITLE));
                cursor.getString(Query.COLUMN_ALBUM);
                cursor.getString(Query.COLUMN_ARTIST);
                v.getSubTextView().setVisibility(View.GONE);

                // Only the first entry row shows a header, with empty text; every other row hides
                // its header.
                if (0 == cursor.getPosition()) {
                    v.inflateHeader();
                    v.setHeaderText("");
                } else {
                    v.setHeaderVisible(false);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final ListItemWithHeaderView convertView = (ListItemWithHeaderView)
                    LayoutInflater.from(context).inflate(R.layout.list_item_with_header, parent, false);
            convertView.getActionImageView().setVisibility(View.GONE);
            return convertView;
        }

        /** 表示テーブルカラム順 */
        private interface Query {
            static String[] PROJECTION = {
                "_id",
                "server_udn",
                "object_id",
                "title",
                "album",
                "artist",
            };
            /**
             * Each COLUMN_ index must equal its name's position in PROJECTION; bindView and
             * onItemClick read columns by these indexes.
             */
            static int COLUMN_ID = 0;
            static int COLUMN_SERVER_UDN = 1;
            static int COLUMN_OBJECT_ID = 2;
            static int COLUMN_TITLE = 3;
            static int COLUMN_ALBUM = 4;
            static int COLUMN_ARTIST = 5;
        }
    }

    /**
     * Built with the UI thread handler. The binder entry point hands the changeset to the base
     * class's onPlaybackStatusChangeDefault.
     */
    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }

        @Override
        public void onPlaybackStatusChange(Bundle changeset) throws RemoteException {
            onPlaybackStatusChangeDefault(changeset);
        }

        @Override
        protected void onPlaybackStatusChangeImpl(Bundle changeset) {
            // Acts only while a start is pending. A play_state of 130 opens the playback activity
            // and ends the wait. Any command_result other than 144 instead unlocks the UI, ends
            // the wait and shows an alert. Once the first branch clears the flag, the second is
            // skipped in the same changeset.
            if (mPendingPlaybackStart &&
                changeset.containsKey("play_state") &&
                changeset.getInt("play_state") == 130) {

                mController.startPlaybackActivity();
                mPendingPlaybackStart = false;
                mController.hideProgress();
            }
            if (mPendingPlaybackStart &&
                changeset.containsKey("command_result") &&
                changeset.getInt("command_result") != 144) {
                mController.setUILockState(false);
                mPendingPlaybackStart = false;
                mController.hideProgress();

                CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
                mController.showAlertDialog(alert);
            }
        }
    };
}
