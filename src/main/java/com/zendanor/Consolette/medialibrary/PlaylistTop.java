/*
 * Top playlist screen listing local playlists, filtered by demo mode, below a selectable "add
 * playlist" header row. When it is initialized with pending object IDs from PlaylistServerList, it
 * queries the media server for them and runs PlaylistRegistTask to append them to the playlist.
 * The UI stays locked behind a progress indicator until the task ends, and those keys are then
 * stripped from the params. Tapping a playlist opens its entry list, and tapping the header opens
 * the add-playlist screen if the playlist limit allows.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TabBar;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.ArrayList;

public class PlaylistTop extends RelativeLayoutEx implements MediaLibrary.Screen,
        PlaylistScreenCommon, TabBar.OnTabClickListener, MediaLibrary.OnNavigationBarButtonClickListener,
        AdapterView.OnItemClickListener {

//------------------------------------------------------------------------------
//  Constant definitions
//------------------------------------------------------------------------------
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_top;

//------------------------------------------------------------------------------
//  Instance definitions
//------------------------------------------------------------------------------
    private ListView mListView;
    /**
     * Cursor adapter over playlist ids and titles; start loads it and finish releases it on
     * detach.
     */
    private Adapter mAdapter;
    /**
     * Header row at position 0 used to add a new playlist.
     */
    private ListItemWithHeaderView mAddPlaylistRowView;
    private MediaLibrary.ActivityController mController;
    private Bundle mParams = new Bundle();

//------------------------------------------------------------------------------
//  Constructors
//------------------------------------------------------------------------------
    public PlaylistTop(Context context) {
        super(context);
    }

    public PlaylistTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

//------------------------------------------------------------------------------
//  UI action listener methods
//------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //--- List runner
        mListView = (ListView)findViewById(android.R.id.list);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter's cursor so it is not kept after the view is detached.
        if (null != mAdapter) mAdapter.finish();
        super.onDetachedFromWindow();
    }

//------------------------------------------------------------------------------
//  Screen interface
//------------------------------------------------------------------------------
    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);

        // These keys arrive when PlaylistServerList's Done button returns to this screen.
        if (mParams.containsKey("playlist_pending_object_ids")) {
            final long id        = mParams.getLong(PARAM_PLAYLIST_ID);
            // The existing item count becomes the first entry_number, e.g. 3 existing items make
            // the new entries 3, 4, 5 and so on.
            final int  count     = mParams.getInt("playlist_item_count", 0);
            ArrayList<String> pending = mParams.getStringArrayList("playlist_pending_object_ids");

            // A null or empty list starts no query, but the keys are still removed below.
            if (null != pending && 0 < pending.size()) {
                // UI stays locked and progress shown until the registration task's onPostExecute.
                controller.setUILockState(true);
                controller.showProgress(R.string.S01_loading);

                // One array serves both as the query filter and as the insertion order used by the
                // task.
                final String[] pending2 = pending.toArray(new String[0]);
                MediaServerContentQueryHandler qh = new MediaServerContentQueryHandler(getContext()) {
                    @Override
                    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        super.onQueryComplete(token,  cookie, cursor);

                        // The query's cursor goes straight to the task, which reads and inserts on
                        // a background thread.
                        new PlaylistRegistTask(PlaylistTop.this.getContext(), id, cursor, pending2, count) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                // Uses the mController field, which initialize assigns further
                                // down, rather than the controller parameter.
                                PlaylistTop.this.mController.setUILockState(false);
                                PlaylistTop.this.mController.hideProgress();
                            }
                        }.execute();
                    }
                };
                qh.setObjectIds(pending2);
                // Querying with PlaylistRegistTask.PROJECTION gives the cursor the columns the
                // task copies.
                qh.startQuery(0, null, PlaylistRegistTask.PROJECTION);
            }

            // Removing the keys keeps them out of getCurrentState, so restoring this screen does
            // not register the same items again.
            mParams.remove(PARAM_PLAYLIST_ID);
            mParams.remove("playlist_item_count");
            mParams.remove("playlist_pending_object_ids");
       }

        //--- Set up navigation bar and tab bar
        mController = controller;
        // Left button goes home, right button to now playing; tab 1 is active and only tab 2 is
        // enabled.
        mController.setTitle(R.string.M03_playlists)
                   .setOnNavigationBarButtonClickListener(this)
                   .setLeftButtonToHome()
                   .setRightButtonToNowPlaying()
                   .updateNavigationBar()
                   .setActiveTab(1)
                   .setTabButtonEnabled(0, false)
                   .setTabButtonEnabled(1, false)
                   .setTabButtonEnabled(2, true)
                   .setOnTabButtonClickListener(this);

        //--- Set up SourceList variations
        LayoutInflater li = LayoutInflater.from(getContext());

        mAddPlaylistRowView = (ListItemWithHeaderView)li.inflate(R.layout.list_item_with_header, mListView, false);
        mAddPlaylistRowView.getMainTextView().setText(R.string.M03_add_playlist);
        // The header is selectable so taps on it reach onItemClick as position 0.
        mListView.addHeaderView(mAddPlaylistRowView, null, true);

        mAdapter  = new Adapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Demo mode decides which playlists the adapter queries.
        mAdapter.start(mController.isDemoMode());
    }

    @Override
    public TransitionManager.State getCurrentState() {
        return new TransitionManager.StateBase(mParams) {
            @Override
            public int getScreenKind() {
                return SCREEN_KIND;
            }
        };
    }

//------------------------------------------------------------------------------
//  MediaLibrary.OnNavigationBarButtonClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onClick(int buttonIndex) {
        if (0 == buttonIndex) {
            // Button 0 leaves the media library activity.
            mController.finishActivity();
        }
    }

//------------------------------------------------------------------------------
//  TabBar.OnTabClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        switch (tabButtonId) {
        // Tab 2 switches to the server list as a new root and re-enables tab 1.
        case 2:
            mController.setTabButtonEnabled(1, true);
            mController.getTransitionManager().newRoot(R.layout.medialibrary_serverlist, null);
            break;
        }
    }

//------------------------------------------------------------------------------
//  AdapterView.OnItemClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (0 == position) {
            // Counts every row in the playlist table, as no selection is given, whether demo or
            // not.
            int nOrigId = Utility.getCount(getContext(),
                                              LocalData.MediaLibraryPlaylist.CONTENT_URI,
                                              null,
                                              null);

            if (100 > nOrigId) {
                // showTitleEditDialog then checks again, against the adapter's demo-filtered
                // count.
                showTitleEditDialog();
            }
        } else {
            // With one header row, position 1 maps to cursor row 0.
            int realPos = position - mListView.getHeaderViewsCount();
            Cursor c = mAdapter.getCursor();
            // The cursor is null after finish, so late taps are ignored.
            if (null == c) {
                return;
            }
            c.moveToPosition(realPos);

            // Copies current params and adds the chosen playlist's id and title for the entry list
            // screen.
            final Bundle params = new Bundle();
            params.putAll(mParams);
            params.putLong(PARAM_PLAYLIST_ID, c.getLong(Adapter.COLUMN_ID));
            params.putString(PARAM_PLAYLIST_TITLE, c.getString(Adapter.COLUMN_TITLE));
            mController.getTransitionManager().open(R.layout.medialibrary_playlist_entrylist, params);
        }
    }

//------------------------------------------------------------------------------
//  Local methods
//------------------------------------------------------------------------------
    private void showTitleEditDialog() {
        // Every return path below calls LogUtil.OUT to pair with this IN.
        LogUtil.IN();
        Cursor c = mAdapter.getCursor();
        if (null == c) {
            LogUtil.OUT();
            return;
        }

        LogUtil.d("# of playlist=" + c.getCount());
        // At 100 or fewer listed playlists the add-playlist screen opens; above that, a
        // playlist-full alert is shown.
        if (c.getCount() <= 100) {
            mController.getTransitionManager().open(R.layout.medialibrary_add_playlist, null, true);
        } else {
            CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.playlist_is_full, R.string.P02_ok);
            mController.showAlertDialog(alert);
        }
        LogUtil.OUT();
    }

    /**
     * Cursor adapter over the playlist table; COLUMN_ID and COLUMN_TITLE index its PROJECTION.
     */
    private static class Adapter extends CursorAdapter {

    //------------------------------------------------------------------------------
    //  Contants definitions
    //------------------------------------------------------------------------------
        private static final String[] PROJECTION = {
            "_id",
            "title",
        };

        private static final int COLUMN_ID    = 0;
        private static final int COLUMN_TITLE    = 1;

    //------------------------------------------------------------------------------
    //  Instance definitions
    //------------------------------------------------------------------------------
        private Context		mContext;
        private Cursor		mCursor;

    //------------------------------------------------------------------------------
    //  Contructors
    //------------------------------------------------------------------------------
        public Adapter(Context context) {
            // Starts with no cursor and with autoRequery on, so a notified change reloads the
            // list.
            super(context, null, true);
            mContext = context;
        }

    //------------------------------------------------------------------------------
    //  Public methods
    //------------------------------------------------------------------------------
        public void start(boolean isDemo) {
            // Selection is "demo=1" in demo mode and "demo<>1" otherwise, ordered by _id, so each
            // mode shows only its own playlists.
            mCursor = mContext.getContentResolver().query(LocalData.MediaLibraryPlaylist.CONTENT_URI,
                                                          PROJECTION,
                                                          new StringBuilder("demo").append(isDemo ? "=" : "<>").append(1).toString(),
                                                          null,
                                                          "_id");
            // Changes to the playlist table notify this cursor, which refreshes the list through
            // autoRequery.
            mCursor.setNotificationUri(mContext.getContentResolver(), LocalData.MediaLibraryPlaylist.CONTENT_URI);
            changeCursor(mCursor);
        }

        public void finish() {
            // changeCursor closes the previous cursor.
            changeCursor(null);
            mCursor = null;
        }

    //------------------------------------------------------------------------------
    //  CursorAdapter implementation
    //------------------------------------------------------------------------------
        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            // Views of any other type are left unbound.
            if (convertView instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView v = (ListItemWithHeaderView) convertView;
                v.getMainTextView().setText(cursor.getString(COLUMN_TITLE)); //playlist title

                // Views are recycled, so the header has to be hidden again in the else branch for
                // every row except the first.
                if (0 == cursor.getPosition()) { //先頭のレコードなら空白のヘッダーを表示する。
                    v.inflateHeader();
                    v.setHeaderText("");
                } else {
                    v.setHeaderVisible(false);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ListItemWithHeaderView convertView = (ListItemWithHeaderView)LayoutInflater.from(context).inflate(R.layout.list_item_with_header, parent, false);
            // Each row gets the arrow-detail skin image on its action image.
            convertView.setSkinForImage(convertView.getActionImageView(), "btn_arrowdetail");
            return convertView;
        }

    } // private static class Adapter extends CursorAdapter
}
