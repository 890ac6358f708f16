/*
 * Screen for choosing a media server whose content is added to a playlist, reached with a playlist
 * id and title in its params. It shows a fixed header naming the playlist above a server list, and
 * tapping a server opens the content list with all params plus the server's UDN and name. Done
 * goes back with the playlist id, item count and pending object IDs, which PlaylistTop reads to
 * register the items. Pull-to-refresh asks the service to refresh servers and closes the indicator
 * once the expected queries have finished, or after a timeout.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.medialibrary.pulltorefresh.PullToRefreshBase;
import com.zendanor.Consolette.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TabBar;

public class PlaylistServerList extends RelativeLayoutEx implements MediaLibrary.Screen, PlaylistEditScreenCommon,
        TabBar.OnTabClickListener, MediaLibrary.OnNavigationBarButtonClickListener,
        PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, AsyncQueryListener {

//------------------------------------------------------------------------------
//  Constant definitions
//------------------------------------------------------------------------------
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_serverlist;
    /**
     * Upper bound of one minute after which the refresh indicator is closed even if the queries
     * have not reported.
     */
    private static final long REFRESH_TIMEOUT = 1000L * 60L;

//------------------------------------------------------------------------------
//  Instance definitions
//------------------------------------------------------------------------------
    private PullToRefreshListView mListView;
    private MediaLibrary.ActivityController mController;
    private Bundle mParams = new Bundle();
    private Cursor mCursor;
    private ServerListAdapter mAdapter;
    /**
     * Query completions still expected after a refresh; onRefresh sets it and onQueryFinished
     * counts it down.
     */
    private int mRefreshPendCount;
    private long mPlaylistId;
    private String mPlaylistTitle;

//------------------------------------------------------------------------------
//  Constructors
//------------------------------------------------------------------------------
    public PlaylistServerList(Context context) {
        super(context);
    }

    public PlaylistServerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistServerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

//------------------------------------------------------------------------------
//  UI action listener methods
//------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //--- List runner
        mListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the adapter's cursor when the screen leaves the window.
        mCursor = (mAdapter != null) ? mAdapter.getCursor() : null;
        if (null != mCursor) { mCursor.close(); }
        super.onDetachedFromWindow();
    }

//------------------------------------------------------------------------------
//  Screen interface
//------------------------------------------------------------------------------
    @Override
    public TransitionManager.State getCurrentState() {
        // Saved state wraps mParams so the screen can be rebuilt with the same playlist id and
        // title.
        return new TransitionManager.StateBase(mParams) {
            @Override
            public int getScreenKind() {
                return SCREEN_KIND;
            }
        };
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {

        Context cxt = getContext();

        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
        // Read from mParams after processInitParams has been given both the new params and the
        // saved state.
        mPlaylistId    = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");

        // A playlist id of zero or below is rejected, as the screen adds items to an existing
        // playlist.
        if (0 >= mPlaylistId) {
            throw new InternalError();
        }

        // A missing title is looked up by playlist id; if that lookup is empty too, the title
        // stays as it was.
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            String title = Utility.resolvePlaylistTitle(cxt, mPlaylistId);
            if (!TextUtils.isEmpty(title)) {
                mPlaylistTitle = title;
            }
        }

        //--- Set up navigation bar and tab bar
        mController = controller;
        // Only Done is shown, the left button is hidden, and all three tabs are disabled with tab
        // 2 marked active.
        mController.setTitle(R.string.M01_source_medialibrary)
                   .setOnNavigationBarButtonClickListener(this)
                   .setLeftButtonVisible(false)
                   .setRightButton(R.string.M07_done)
                   .updateNavigationBar()
                   .setActiveTab(2)
                   .setTabButtonEnabled(0, false)
                   .setTabButtonEnabled(1, false)
                   .setTabButtonEnabled(2, false)
                   .setOnTabButtonClickListener(this);

        //--- Set up ServerLists variations
        TextView tv = (TextView)LayoutInflater.from(cxt).inflate(R.layout.medialibrary_playlist_additem_header, mListView.getRefreshableView(), false);
        // Header text is the two resource strings around the playlist title in double quotes.
        tv.setText(new StringBuilder(cxt.getString(R.string.M07_add_item_to_1))
                           .append("\"")
                           .append(mPlaylistTitle)
                           .append("\"")
                           .append(cxt.getString(R.string.M07_add_item_to_2))
                           .toString());
        // The header is not selectable and takes position 0, so item positions are offset by the
        // header count.
        mListView.getRefreshableView().addHeaderView(tv, null, false);

        mAdapter = new ServerListAdapter(cxt, true);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.getRefreshableView().setOnItemClickListener(this);
        // The listener is set before startQuery so the first query's begin and finish callbacks
        // reach this screen.
        mAdapter.setAsyncQueryListener(this);
        mAdapter.startQuery();
    }
//------------------------------------------------------------------------------
//  MediaLibrary.OnNavigationBarButtonClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onClick(int which) {
        switch (which) {
        // Button 0 goes back without a result.
        case 0:
            mController.getTransitionManager().back();
            break;
        // Done returns the playlist id, item count and pending object IDs from mParams;
        // PlaylistTop registers the pending IDs when these keys are present.
        case 1:
            final Bundle params = new Bundle();
            params.putLong("playlist_id", mPlaylistId);
            params.putInt("playlist_item_count", mParams.getInt("playlist_item_count"));
            params.putStringArrayList("playlist_pending_object_ids", mParams.getStringArrayList("playlist_pending_object_ids"));
            mController.getTransitionManager().back(params);
            break;
        }
    }

//------------------------------------------------------------------------------
//  TabBar.OnTabClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        switch (tabButtonId) {
        // Tab 1 switches to the playlist top screen as a new root and re-enables tab 2.
        case 1:
            tabBar.setActiveTab(tabButtonId);
            mController.setTabButtonEnabled(2, true);
            mController.getTransitionManager().newRoot(PlaylistTop.SCREEN_KIND, null);
            break;
        }
    }

//------------------------------------------------------------------------------
//  PullToRefreshBase.OnRefreshListener methods
//------------------------------------------------------------------------------
    @Override
    public void onRefresh() {
        mController.getServiceAdapter().refreshServerList();

        // Two completions are awaited normally and one in demo mode; e.g. outside demo mode, two
        // onQueryFinished calls must arrive before onQueryBegin closes the indicator.
        mRefreshPendCount = 1 + (mController.isDemoMode() ? 0 : 1);
        // Fallback in case the queries never bring the count to zero.
        postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
    }

    private Runnable mCompleteRefresh = new Runnable() {
        @Override
        public void run() {
            mListView.onRefreshComplete();
        }
    };

    @Override
    public void onQueryBegin(boolean queryChanged) {
        // Once the awaited completions are in and the list is still refreshing, the pending
        // timeout is dropped and completion is posted at once.
        if (0 >= mRefreshPendCount && mListView.isRefreshing()) {
            removeCallbacks(mCompleteRefresh);
            post(mCompleteRefresh);
        }
    }

    @Override
    public void onQueryFinished() {
        // Also runs outside a refresh, so the count can drop below zero until onRefresh resets it.
        mRefreshPendCount--;
    }

//------------------------------------------------------------------------------
//  AdapterView.OnItemClickListener methods
//------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
        // Position 0 is the playlist header.
        if (0 == index) {
            return;
        }

        final Cursor c = mAdapter.getCursor();
        // Converts the list position to the cursor row by removing the header rows.
        c.moveToPosition(index - mListView.getRefreshableView().getHeaderViewsCount());
        // Cursor column 2 holds the server UDN and column 1 its display name.
        final String udn = c.getString(2);
        final String name = c.getString(1);

        final Bundle params = new Bundle();
        // All current params are copied so the playlist id, title and pending IDs travel on to the
        // content list.
        params.putAll(mParams);
        params.putString("server_udn", udn);
        params.putString("server_name", name);
        mController.getTransitionManager().open(R.layout.medialibrary_playlist_contentlist, params);
    }
}
