/*
 * Shows the media servers as a pull-to-refresh list and sets up the controller's title, navigation
 * buttons and tabs. initialize binds a ServerListAdapter. On a fresh entry it also asks the
 * service adapter to rescan servers. The loading progress closes through mCompleteRefresh, run
 * either by the adapter's query callbacks or by a 10-second timeout. Tapping a server opens the
 * content list with that server's udn and name added to a copy of this screen's params, saving
 * this screen's state first.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.medialibrary.pulltorefresh.PullToRefreshBase;
import com.zendanor.Consolette.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TabBar;

/**
 * メディアサーバー一覧のクラスです.
 */
public class ServerList
	extends RelativeLayoutEx
	implements MediaLibrary.Screen, ContentScreenCommon, TabBar.OnTabClickListener, MediaLibrary.OnNavigationBarButtonClickListener,
	PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, AsyncQueryListener {
	/**
	 * Also serves as the screen ID that getCurrentState reports for this screen's saved state.
	 */
	public static final int SCREEN_KIND = R.layout.medialibrary_serverlist;
	/**
	 * 更新を開始してから10秒以内に完了しなかった場合、更新は完了したものとします
	 */
	private static final long REFRESH_TIMEOUT = 10 * 1000;

	/**
	 * @param context　コンテキスト
	 */
	public ServerList(final Context context) {
		super(context);
	}

	/**
	 * @param context　コンテキスト
	 * @param attrs アトリビュート
	 */
	public ServerList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context　コンテキスト
	 * @param attrs アトリビュート
	 * @param defStyle デフォルトスタイル
	 */
	public ServerList(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * getCurrentState wraps this same Bundle instance, and onItemClick copies it before adding
	 * server keys, so this screen's own params stay unchanged.
	 */
	private Bundle mParams = new Bundle();
	private MediaLibrary.ActivityController mController;
	private PullToRefreshListView mListView;
	private Cursor mCursor;
	private ServerListAdapter mAdapter;
	/**
	 * Counts the change notifications still expected after a pull refresh before progress may
	 * close. onRefresh sets it to 2, or to 1 in demo mode, and onQueryFinished decrements it.
	 * Example outside demo mode: the first two changes take it from 2 to 1 to 0, and the third
	 * change's onQueryBegin sees 0 and completes.
	 */
	private int mRefreshPendCount;
	/**
	 * Stays false after a fresh initialize until an adapter requery finishes; while false, the
	 * next onQueryBegin with no pending count closes the initial loading progress.
	 */
	private boolean mIsFirstRefreshCompleted;
	/**
	 * Shared finisher for the timeout path and the query path: it stops the pull-to-refresh
	 * animation and hides the progress dialog, running from this view's message queue.
	 */
	private Runnable mCompleteRefresh = new Runnable() {
		@Override
		public void run() {
			mListView.onRefreshComplete();
			mController.hideProgress();
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// onRefresh is wired here, so the layout must be inflated before initialize uses
		// mListView.
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closes whatever cursor the adapter still holds when the view leaves the window.
		mCursor = (mAdapter != null) ? mAdapter.getCursor() : null;
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDetachedFromWindow();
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

	@Override
	public void initialize(final MediaLibrary.ActivityController controller, final Bundle params, final TransitionManager.State returnParams) {
		MediaLibrary.ScreenCommon.processInitParams(mParams, params, returnParams);
		mController = controller;
		mController.setTitle(R.string.M01_source_medialibrary)
				.setOnNavigationBarButtonClickListener(this)
				.setLeftButtonToHome()
				.setRightButtonToNowPlaying()
				.updateNavigationBar()
				.setActiveTab(2)
				.setTabButtonEnabled(0, false)
				.setTabButtonEnabled(1, true)
				.setTabButtonEnabled(2, false)
				.setOnTabButtonClickListener(this);
		// autoRequery true makes the adapter watch its cursor, which routes provider changes to
		// onQueryBegin and onQueryFinished here.
		mAdapter = new ServerListAdapter(getContext(), true);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(this);
		// A null returnParams triggers a server rescan, the timeout fallback and a progress
		// dialog; otherwise the cached list is shown with no progress.
		if (returnParams == null) {
			mController.getServiceAdapter().refreshServerList();
			mIsFirstRefreshCompleted = false;
			mRefreshPendCount = 0;
			postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
			mController.showProgress(R.string.M01_now_loading);
		} else {
			mIsFirstRefreshCompleted = true;
		}
		// startQuery itself fires no listener callbacks; only later content changes do.
		mAdapter.setAsyncQueryListener(this);
		mAdapter.startQuery();
	}

	@Override
	public void onClick(final int which) {
		switch (which) {
		case 0:
			mController.finishActivity();
			break;
		}
	}

	@Override
	public void onTabClick(final TabBar tabBar, final int tabButtonId) {
		switch (tabButtonId) {
		case 1:
			tabBar.setActiveTab(tabButtonId);
			mController.setTabButtonEnabled(2, true);
			mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, null);
			break;
		case 0:
			break;
		}
	}

	@Override
	public void onRefresh() {
		mController.getServiceAdapter().refreshServerList();
		// One pending change in demo mode, two otherwise; the timeout below still closes progress
		// if they never arrive.
		mRefreshPendCount = 1 + (mController.isDemoMode() ? 0 : 1);
		postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
		mController.showProgress(R.string.M01_now_loading);
	}

	@Override
	public void onQueryBegin(final boolean isGroupBy) {
		// Completes only when no expected notifications remain and either a pull refresh is
		// showing or the first load is still open; removeCallbacks drops the pending timeout so
		// mCompleteRefresh does not run twice.
		if (mRefreshPendCount <= 0 && (mListView.isRefreshing() || !mIsFirstRefreshCompleted)) {
			removeCallbacks(mCompleteRefresh);
			post(mCompleteRefresh);
		}
	}

	@Override
	public void onQueryFinished() {
		--mRefreshPendCount;
		mIsFirstRefreshCompleted = true;
	}

	/**
	 * コンテンツがクリックされたとき
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Cursor c = mAdapter.getCursor();
		// Positions include the list's header views, so they are subtracted to get the cursor row;
		// with one header, position 3 reads row 2.
		c.moveToPosition(position - mListView.getRefreshableView().getHeaderViewsCount());
		String udn = c.getString(ServerListAdapter.Query.COLUMN_UDN);
		String name = c.getString(ServerListAdapter.Query.COLUMN_FRIENDLY_NAME);
		Bundle params = new Bundle();
		params.putAll(mParams);
		params.putString("server_udn", udn);
		params.putString("server_name", name);
		// An object_id inherited from mParams is dropped, so the content list gets only the new
		// server keys plus the remaining params.
		params.remove("object_id");
		mController.getTransitionManager().open(R.layout.medialibrary_contentlist, params);
	}

}
