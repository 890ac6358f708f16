/*
 * Shows one container level of a media server's content as a list screen in the media library,
 * with a search row and a shuffle row added as list headers above the browsed items. initialize
 * reads the server and root object from the params, registers a playback callback with the service
 * adapter and starts the first remote query. doRemoteQuery and the Adapter's startQuery/requery
 * load rows from the RemoteDataCache provider, and onQueryBegin/onQueryFinished adjust the index
 * selector and restore the scroll position. Clicking a container browses into it with a slide
 * animation; clicking a type 1 item or the shuffle row fills the playback list and sends a play
 * command on a background task, and later playback notifications or timeouts decide whether the
 * playback screen opens. Navigation history, list position and remote query handling come from
 * ContentListBase, and getCurrentState saves them into MyState so the screen can be rebuilt.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.ServiceAdapter;
import com.zendanor.Consolette.util.AsyncThumbnailLoader;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.FixedIndexSelector;
import com.zendanor.Consolette.widget.IndexSelector;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.StringArraySectionIndexer;
import com.zendanor.Consolette.widget.TabBar;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.IServiceDLNACallback2Stub;
import com.zendanor.ConsoletteLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.util.WeakHashMap;

/**
 * One instance receives tab, navigation bar, list item, cancel button, index selector and gray
 * overlay touch events; onClick is overloaded, with the int version for navigation bar buttons and
 * the View version for the search box cancel button.
 */
public class ContentList extends ContentListBase
                                implements
                                    ContentScreenCommon,
                                    TabBar.OnTabClickListener,
                                    MediaLibrary.OnNavigationBarButtonClickListener,
                                    AsyncQueryListener,
                                    AdapterView.OnItemClickListener,
                                    View.OnClickListener,
                                    IndexSelector.OnIndexClickListener,
                                    View.OnTouchListener {
    /**
     * Compile-time switches: with ENABLE_ANIMATION false the open and close transitions only hide
     * the animation layer, and with ALWAYS_ENABLE_SEARCH true the search row shows whether or not
     * the server reports search support.
     */
    private static final boolean ENABLE_ANIMATION = true;
    private static final boolean ALWAYS_ENABLE_SEARCH = false;

    /**
     * The layout resource id doubles as the screen kind that MyState reports to the transition
     * manager.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_contentlist;

    /**
     * Skin keys passed to setSkinForImage, for the default artwork icon of each row and for the
     * search row's action icon.
     */
    private static final String SKIN_DEFAULT_ALBUM_ICON = "icon_default_album";
    private static final String SKIN_KEY_SEARCH_ACTION = "icon_searchpress";

    /**
     * Columns read for a clicked row: object_id names what to browse or play, is_container selects
     * browsing, and type decides whether the item can be played.
     */
    private static final String[] PROJ_ON_ITEM_CLICK = {
        "object_id",
        "is_container",
        "type"
    };

    /**
     * Notification keys registered in initialize and unregistered on detach;
     * onPlaybackStatusChangeImpl reads play_state, command_result and play_position from them
     * while a playback start is pending.
     */
    private static final String[] PLAYBACK_EVENTS = {
        "play_state",
        "command_result",
        "play_position",
        "play_duration"

    };

    /*
     * members
     */
    private Bundle                       mParams                 = new Bundle();

    /**
     * Set in initialize; nearly every other method dereferences it, so they depend on initialize
     * having run first.
     */
    private MediaLibrary.ActivityController mController;
    private Adapter                         mAdapter;

    /**
     * Server identity and the container the screen starts at; mRootObjectId defaults to "0" and is
     * the point where the back button leaves the screen instead of moving up one container.
     */
    private String                       mServerUdn;
    private String                       mServerName;
    private String                       mRootObjectId;

    /**
     * Registered with the service adapter in initialize and unregistered in onDetachedFromWindow.
     */
    private IServiceDLNACallback2Stub mCallback;

    private ListView                     mListView;
    /**
     * Header rows come before the adapter rows, so adapter positions are list positions minus
     * getHeaderViewsCount(); mGrayView is a half-transparent overlay shown while the search box is
     * open.
     */
    private ListItemWithHeaderView       mSearchRowView;
    private ListItemWithHeaderView       mShuffleRowView;
    private View                         mGrayView;

    /**
     * Set only while the search box is open; mCancelButtonId is the id returned when the cancel
     * listener is attached and is compared in onClick(View).
     */
    private SearchboxView                mSearchboxView;
    private int                          mCancelButtonId;

    /**
     * mIndexSections holds exactly what was handed to the selector, which may include an extra
     * search entry, so its indices can be shifted by one from the adapter's sections.
     */
    private FixedIndexSelector           mIndexSelector;
    private String[]                     mIndexSections;

    /**
     * Window token taken when the search box opens and reused to hide the soft keyboard when it
     * closes.
     */
    private IBinder                      mEditorWindowToken;

    /**
     * Decided once in initialize; it controls both the search row's visibility and whether the
     * index selector gets a search entry.
     */
    private boolean                      mMediaServerSearchable;

    /**
     * Playback start state: mPendingPlaybackStart is true from sending a play command until
     * playback is confirmed, fails or times out; mPendingPlaybackStartHelper turns true 5 s after
     * the command so that rising play_position values can also confirm playback, and the
     * OldRelTime field keeps the last position seen for that comparison.
     */
    private boolean                      mPendingPlaybackStart;
    private DMDeviceCommandBuilder       mCmdBuilder             = new DMDeviceCommandBuilder();
    private boolean                      mPendingPlaybackStartHelper;
    private int                          mPendingPlaybackStartHelperOldRelTime;

    /**
     * True between posting mOnAfterQueryFinished and its run, so a refresh in that window does not
     * overwrite the saved list position before it has been restored.
     */
    private boolean                      mPendingAfterQueryFinished;

    /**
     * mAnimLayer shows a bitmap snapshot of the list (mDrawingCache) while the list itself
     * animates in; only the exit animations carry the listener that hides the layer and recycles
     * the bitmap.
     */
    private ImageView                    mAnimLayer;
    private Animation                    mOpenEnter;
    private Animation                    mOpenExit;
    private Animation                    mCloseEnter;
    private Animation                    mCloseExit;
    private Bitmap                       mDrawingCache;


    /*
     * constructors
     */
    public ContentList(Context context) {
        super(context);
    }

    public ContentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * methods
     */
    @Override
    protected void onFinishInflate() {
        // Looks up the child views once the layout is inflated; ListView shows the empty view
        // whenever the adapter has no rows.
        super.onFinishInflate();

        mListView = (ListView)findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));

        mGrayView = findViewById(R.id.gray_frame);
        mIndexSelector = (FixedIndexSelector)findViewById(R.id.index_selector);
        mIndexSelector.setOnIndexClickListener(this);

    }


    /**
     * Tears down what initialize set up: finishes the adapter, frees the snapshot bitmap, drops
     * pending notifications, then unregisters the playback events and the callback before the base
     * class detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.finish();
        }

        destroyAnimation();

        mCallback.cancelPendingNotification();

        ServiceAdapter sa = mController.getServiceAdapter();

        sa.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        sa.unregisterCallback(mCallback);

        super.onDetachedFromWindow();
    }



    /*
     * ScreenInterface Implementation
     */
    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
        // Runs once after inflation and before the other screen methods; it wires params, history,
        // controller, callback, header views, animations and adapter, then starts the first query.
        Context cxt = getContext();

        // Merges the incoming params and any saved state into mParams; server_udn, server_name and
        // object_id below are read from this merged bundle.
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);

        /*
         * params
         */
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mRootObjectId = mParams.getString("object_id");
        // Without a server UDN nothing can be queried, so initialization stops with InternalError.
        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }
        // When no name was passed, it is resolved from the UDN and written back into mParams, so
        // getCurrentState and the search screen carry it.
        if (TextUtils.isEmpty(mServerName) && !mServerUdn.isEmpty()) {
            String name = Utility.resolveServerName(cxt, mServerUdn);
            if (!TextUtils.isEmpty(name)) {
                mServerName = name;
                mParams.putString("server_name", mServerName);
            }
        }
        // A missing object_id means the top level, object "0", which doRemoteQuery and onTabClick
        // also treat as the top.
        if (TextUtils.isEmpty(mRootObjectId)) {
            mRootObjectId = "0";
        }

        /*
         * variables
         */
        if (state != null && state instanceof MyState) {
            // Restoring from MyState reuses its root id and history, so the screen reopens at the
            // container that was shown; a fresh start begins the history at the root and clears
            // any saved list position.
            MyState s = (MyState)state;
            mRootObjectId = s.mRootObjectId;
            restoreHistoryFromState(s);
        } else {
            initHistory(mRootObjectId);
            clearListPosition();
        }

        /*
         * controller
         */
        mController = controller;
        // Left and right buttons start hidden and are set to back and now-playing by doRemoteQuery
        // on each query; tabs 1 and 2 are enabled here, and tab 0 is enabled per container by
        // doRemoteQuery.
        mController.setTitle(mServerName)
                   .setOnNavigationBarButtonClickListener(this)
                   .setLeftButtonVisible(false)
                   .setRightButtonVisible(false)
                   .updateNavigationBar()
                   .setTabButtonEnabled(1, true)
                   .setTabButtonEnabled(2, true)
                   .setOnTabButtonClickListener(this);

        /*
         * callback
         */
        ServiceAdapter sa = mController.getServiceAdapter();
        // The callback is handed the controller's UI thread handler, the same handler that later
        // runs mPlayByPosition and mPlayCancel.
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        sa.registerCallback(mCallback);
        sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);

        /*
         * local variables
         */
        mPendingPlaybackStart = false;
        mPendingPlaybackStartHelper = false;

        /*
         * views
         */
        LayoutInflater li = LayoutInflater.from(cxt);

        // Both header rows reuse the list item layout and are added as selectable, so clicks on
        // them reach onItemClick, where they are told apart by view identity.
        mSearchRowView = (ListItemWithHeaderView)li.inflate(R.layout.list_item_with_header, mListView, false);
        mSearchRowView.getMainTextView().setText(R.string.M01_search_text);
        mSearchRowView.setSkinForImage(mSearchRowView.getActionImageView(),  SKIN_KEY_SEARCH_ACTION);
        mListView.addHeaderView(mSearchRowView, null, true);

        // The search row stays in the list as a header either way; only its item view is hidden
        // when the server is not searchable.
        mMediaServerSearchable = (ALWAYS_ENABLE_SEARCH || Utility.isMediaServerContentSearchable(getContext(), mServerUdn));
        mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);

        mShuffleRowView = (ListItemWithHeaderView)li.inflate(R.layout.list_item_with_header, mListView, false);
        mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
        // The shuffle row gets an artwork holder as its tag so doRemoteQuery can load the current
        // container's artwork into its left image; it stays hidden until mOnAfterQueryFinished
        // finds a playable item.
        SingleArtworkLoadListener.ViewHolder holder = new SingleArtworkLoadListener.ViewHolder();
        holder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(holder);
        mListView.addHeaderView(mShuffleRowView, null, true);
        mShuffleRowView.getItemView().setVisibility(View.GONE);

        // Half-transparent black overlay with alpha 0x7F; touches on it close the search box
        // through onTouch.
        mGrayView.setBackgroundColor(Color.argb(0x7F, 0x00, 0x00 , 0x00));
        mGrayView.setOnTouchListener(this);
        mGrayView.setEnabled(true);

        initAnimation(cxt);

        /*
         * adapter
         */
        mAdapter = new Adapter(cxt);
        // Section headers start visible; changeCursor later switches them off for album
        // containers.
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Hands controller, server, adapter and list to the base class before startRemoteQuery
        // runs the first query.
        initialize(mController, mServerUdn, mAdapter, mListView);

        /*
         * query
         */
        startRemoteQuery();
    }

    /**
     * Captures params, root id and the base class navigation history so initialize can rebuild the
     * same container when the transition manager returns to this screen.
     */
    @Override
    public TransitionManager.State getCurrentState() {
        MyState state = new MyState(mParams, mRootObjectId);
        saveHistoryForState(state);
        return state;
    }

    /*
     * ScreenCommon Implementation
     */
    @Override
    public void onClick(int which) {
        // Any navigation bar press first closes an open search box. Button 0 is back: at the root
        // container, or with no current container, it leaves the screen through the transition
        // manager; otherwise it plays the close animation and moves up one container. Example:
        // root "0" and current "12" give the close animation and backContainer, while current "0"
        // gives back().
        closeSearchbox();

        switch (which) {
            case 0: {
                /*
                 * back button
                 */
                stopRemoteQuery();

                String objectId = getCurrentContainerId();
                LogUtil.d("objectId=" + objectId);
                if (objectId == null || objectId.equals(mRootObjectId)) {
                    mController.getTransitionManager().back();

                } else {
                    startCloseAnimation();

                    backContainer();
                }

                break;
            }
        }
    }

    /*
     * TabBar.OnTabClickListener
     */
     @Override
     public void onTabClick(TabBar tabBar, int tabButtonId) {
         // Tab 0 returns to the top only when this screen started at object "0"; tab 1 replaces
         // the stack with the playlist top for this server; tab 2 returns to the server list. Each
         // case calls stopRemoteQuery first.
         closeSearchbox();

         switch (tabButtonId) {
             case 0: {
                 stopRemoteQuery();
                 if ("0".equals(mRootObjectId)) {
                     backToTop();
                 }

                 break;
             }

             case 1: {
                 stopRemoteQuery();
                 Bundle params = new Bundle();
                 params.putString("server_udn", mServerUdn);
                 mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, params);
                 break;
             }

             case 2: {
                 stopRemoteQuery();
                 mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
                 break;
             }
         }
     }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // Disabled rows, which bindView makes of type 1 items without a resource, are ignored.
        // Header rows are matched by identity before any position arithmetic, since they are not
        // adapter rows.
        LogUtil.IN("position=" + position);

        if (view.isEnabled()) {
            closeSearchbox();
            if (view.equals(mSearchRowView)) {
                stopRemoteQuery();
                openSearchbox();

            } else if (view.equals(mShuffleRowView)) {
                // Shuffle passes a null object id, which startPlayback turns into a shuffled play
                // of the whole container.
                if (mAdapter.hasPlayableItem()) {
                    stopRemoteQuery();
                    startPlayback(null);
                }

            } else {
                // List positions include the header views, so the header count is subtracted; with
                // two headers, list position 5 is adapter position 3.
                long _id = mAdapter.getItemId(position - mListView.getHeaderViewsCount());
                ContentValues values = new ContentValues();
                // Reads object_id, is_container and type for that row from the provider; an
                // InternalError from the lookup drops the click.
                try {
                    Utility.fillMediaServerContentValues(
                            getContext(),
                            RemoteDataCache.MediaServerContent.CONTENT_URI,
                            _id,
                            PROJ_ON_ITEM_CLICK,
                            values);
                } catch (InternalError e) {
                    return;
                }
                String objectId = values.getAsString("object_id");

                // Rows carrying this placeholder object id are not acted on.
                if ("*NOW LOADING*".equals(objectId))
                    return;

                // Missing is_container or type values count as 0: not a container and not
                // playable.
                boolean isContainer = false;
                Integer nIsContainer = values.getAsInteger("is_container");
                if (nIsContainer != null) {
                    isContainer = (nIsContainer == 1);
                }

                // Containers are browsed in place; the old list is snapshotted for the open
                // animation before browseContainer replaces its contents.
                if (isContainer) {
                    stopRemoteQuery();

                    startOpenAnimation();

                    browseContainer(objectId);

                } else {
                    int type = 0;
                    Integer nType = values.getAsInteger("type");
                    if (nType != null) type = nType;
                    // Only type 1 items are played; any other leaf shows the P16 alert, the same
                    // alert shown when a play command fails.
                    if (1 == type) {
                        stopRemoteQuery();
                        startPlayback(objectId);

                    } else {
                        CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
                        mController.showAlertDialog(alert);
                    }
                }
            }
        }
    }


    /*
     * onClick for cancel button
     */
    @Override
    public void onClick(View v) {
        // Only the search box cancel button is registered with this handler.
        if (v.getId() == mCancelButtonId) {
            closeSearchbox();
        }
    }


    /*
     * onTouch for gray view
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches on the gray overlay and closes the search box; touches on other views
        // are left unhandled.
        boolean ret = false;

        if (v.equals(mGrayView)) {
            closeSearchbox();
            ret = true;
        }

        return ret;
    }

    /**
     * Locks the UI and shows progress, then on a background task switches input to the server,
     * waits 1500 ms, rebuilds the playback list from the type 1 rows of the current container in
     * the adapter's sort order, and sends one play command. With a null or empty objectId the
     * command is shuffled; otherwise it starts at that object. The outcome is decided later by
     * onPlaybackStatusChangeImpl or by the timers posted here.
     */
    private void startPlayback(final String objectId) {
        final Context cxt = getContext();
        final ServiceAdapter sa = mController.getServiceAdapter();

        mController.setUILockState(true);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mController.getServiceAdapter().setInputSource(InputSource.Type.SERVER);
				waitMS(1500);

                Utility.clearPlaybackList(cxt);
                // Selection args come from the adapter's current query, so the playback list
                // matches the container being shown; the extra type=1 term limits it to playable
                // rows.
                Utility.addPlaybackContents(
                        cxt,
                        RemoteDataCache.MediaServerContent.CONTENT_URI,
                        "server_udn=? AND parent_id=? AND type=1",
                        mAdapter.mSelectionArgs,
                        mAdapter.mQueryOrderBy);

                if (TextUtils.isEmpty(objectId)) {
                    mCmdBuilder.reset()
                               .play()
                               .withShuffled(true);

                } else {
                    mCmdBuilder.reset()
                               .play()
                               .withContent(objectId)
                               .withShuffled(false);
                }
                sa.executeDLNAPlaybackCommand(mCmdBuilder.build());

                // The flags are set only after the command is sent, so notifications that arrive
                // before then cannot confirm or fail this start.
                mPendingPlaybackStart = true;
                mPendingPlaybackStartHelper = false;

                // Two timers on the UI handler: after 5 s, play_position changes may confirm the
                // start; after 10 s, playCancel gives up and unlocks the UI. Both are removed when
                // playback is confirmed or fails.
                mController.getUIThreadHandler().postDelayed(mPlayByPosition, 5000);
                mController.getUIThreadHandler().postDelayed(mPlayCancel, 10000);
                return null;
            }
        }.execute();
        // Progress is shown right after the task is queued; playCancel or the callback hides it.
        mController.showProgress(R.string.S01_loading);
    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and is only logged.
     */
    protected void waitMS(long time)
	{
	  try {
		  Thread.sleep(time);
	  } catch (InterruptedException e) {
		  e.printStackTrace();
	  }
	}

    /**
     * Arms the play_position check in onPlaybackStatusChangeImpl; posted 5 s after the play
     * command.
     */
    protected Runnable mPlayByPosition = new Runnable()  {
        @Override
        public void run () {
            mPendingPlaybackStartHelper = true;
        }
    } ;

    /**
     * Timeout for a pending start, posted 10 s after the play command.
     */
    protected Runnable mPlayCancel = new Runnable()  {
        @Override
        public void run () {
        	playCancel();
        }
    } ;
    
    /**
     * Ends a pending start without opening playback: clears both flags, removes both timers so
     * neither fires later, unlocks the UI and hides progress.
     */
    protected void playCancel()
    {
    	mPendingPlaybackStart = false;
        mPendingPlaybackStartHelper = false;

        mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
        mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
        
        mController.setUILockState(false);
        mController.hideProgress();
    }
    
    /**
     * Handles Enter from the search field. A null event or another key returns false so the editor
     * keeps its default handling. For an Enter event whose action is not ACTION_UP, non-empty text
     * opens the search result screen with mParams, the current container as object_id and the text
     * as search_text, then closes the box; empty text returns false. The matching key-up returns
     * true without acting, so one press starts one search.
     */
    private TextView.OnEditorActionListener mSearchboxActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean ret = true;

            if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                ret = false;

            } else if (event.getAction() != KeyEvent.ACTION_UP) {
                String text = v.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ret = false;

                } else {
                    stopRemoteQuery();
                    getInputMethodManager().hideSoftInputFromWindow(mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    Bundle params = new Bundle();
                    params.putAll(mParams);
                    params.putString("object_id", getCurrentContainerId());
                    params.putString("search_text", text);
                    mController.getTransitionManager().open(R.layout.medialibrary_contentsearchresult, params);

                    closeSearchbox();
                }
            }

            return ret;
        }
    };

    /**
     * Does nothing unless the server is searchable. Dims and disables the list, hides the search
     * row's item and inflates a search box into that row at full size, then focuses the edit field
     * and asks for the soft keyboard; the window token is kept for closeSearchbox.
     */
    private void openSearchbox() {
        if (mMediaServerSearchable) {
            mGrayView.setVisibility(View.VISIBLE);
            mListView.setBackgroundColor(Color.argb(0x7F, 0x00, 0x00 , 0x00));
            mListView.setEnabled(false);
            mSearchRowView.getItemView().setVisibility(View.GONE);

            SearchboxView sv = (SearchboxView)LayoutInflater.from(getContext())
                                                            .inflate(R.layout.medialibrary_searchbox,
                                                                     mSearchRowView,
                                                                     false);
            if (sv != null) {
                sv.setOnEditorActionListener(mSearchboxActionListener);
                mCancelButtonId = sv.setOnCancelClickListener(this);
                mSearchboxView = sv;
                mSearchRowView.addView(sv, -1, -1);

                View v = sv.findViewById(R.id.edit_search);
                mEditorWindowToken = v.getWindowToken();
                InputMethodManager imm = getInputMethodManager();
                v.requestFocus();
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // If inflation yields no view, the search row's list item is shown again.
                mSearchRowView.findViewById(R.id.list_item).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes openSearchbox and is called at the start of nearly every click and tab press, whether
     * or not a box is open; the search row item is set back to match mMediaServerSearchable.
     */
    private void closeSearchbox() {
        mGrayView.setVisibility(View.INVISIBLE);
        mListView.setEnabled(true);
        mSearchRowView.removeView(mSearchboxView);
        mSearchboxView = null;
        mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);

        getInputMethodManager().hideSoftInputFromWindow(mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }



    /*
     * Remote Query
     */
    @Override
    protected int doRemoteQuery(String udn, String objectId) {
        // Called by the base class for each container browsed; starts the service-side content
        // listing, flagged "1" for playlist containers and "0" otherwise, and returns its result.
        // It also refreshes the shuffle row artwork and the navigation bar: the title is the one
        // returned by updateShuffleViewArtwork, or the server name when that is empty, and tab 0
        // is active and disabled only at object "0".
        final int ret = mController.getServiceAdapter().startGetContentList(udn, objectId, mAdapter.mIsPlaylistContainer ? "1" : "0");
        boolean inTop = "0".equals(objectId);
        String title = updateShuffleViewArtwork(udn, objectId, (SingleArtworkLoadListener.ViewHolder)mShuffleRowView.getTag());

        mController.setTitle(TextUtils.isEmpty(title) ? mServerName : title)
                   .setLeftButtonToBack()
                   .setRightButtonToNowPlaying()
                   .updateNavigationBar()
                   .setActiveTab(inTop ? 0 : Integer.MAX_VALUE)
                   .setTabButtonEnabled(0, !inTop);

        return ret;
    }


    /**
     * A pending mOnAfterQueryFinished is removed first so a stale restore cannot run against the
     * new rows. A refresh of the same query saves the scroll position unless a restore is still
     * pending, in which case the saved position is still the one to restore; a new query sets the
     * index selector visibility up front, hidden for album and playlist containers.
     */
    @Override
    public void onQueryBegin(boolean queryChanged) {
        /*
         * remove pending runnable in any cases
         */
        mController.getUIThreadHandler().removeCallbacks(mOnAfterQueryFinished);

        if (!queryChanged) {
            /*
             * refresh
             */
            if (!mPendingAfterQueryFinished) {
                saveListPosition();
            }

        } else {
            /*
             * new query
             */
            setIndexSelectorVisible(!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer);
        }
    }

    /**
     * Rebuilds the index sections, then restores position and header rows. If the list already has
     * right padding, or the container is an album, it restores at once; otherwise setting the
     * selector visibility can change the padding, so the restore is posted to run after that
     * change, with mPendingAfterQueryFinished marking the wait.
     */
    @Override
    public void onQueryFinished() {
        /*
         * contents
         */
        updateIndexSelector();

        /*
         * layout delay
         */
        if (mAdapter.mIsAlbumContainer || mListView.getPaddingRight() != 0) {
            mOnAfterQueryFinished.run();

        } else {
            setIndexSelectorVisible(!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer);
            mController.getUIThreadHandler().post(mOnAfterQueryFinished);
            mPendingAfterQueryFinished = true;
        }
    }

    /**
     * Restores the saved list position and sets the header rows for the new contents: the search
     * row by server support, and the shuffle row only outside demo mode and when at least one type
     * 1 row exists.
     */
    private Runnable mOnAfterQueryFinished = new Runnable() {
        @Override
        public void run() {
            restoreListPosition();
            mPendingAfterQueryFinished = false;

            mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);
            mShuffleRowView.getItemView().setVisibility(mController.isDemoMode() || !mAdapter.hasPlayableItem() ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Album and playlist containers keep the previous sections. Other containers take section
     * texts from the cursor's indexer, with a search entry added by the selector when the server
     * is searchable; a null indexer leaves the selector as it was.
     */
    private void updateIndexSelector() {
        if (mAdapter.mIsAlbumContainer || mAdapter.mIsPlaylistContainer) {
            /*
             * none
             */

        } else {
            String[] t = mAdapter.getSectionHeaders();
            if (t != null) {
                if (mMediaServerSearchable) {
                    mIndexSections = mIndexSelector.appendSearchIndex(t);
                } else {
                    mIndexSections = t;
                }

                mIndexSelector.setSections(mIndexSections);
            }
        }
    }

    /**
     * Right padding equal to the selector width keeps rows out from under the selector; getWidth
     * is 0 before the selector is laid out, and onQueryFinished tests this padding to decide
     * whether to post the restore.
     */
    private void setIndexSelectorVisible(boolean visible) {
        if (visible) {
            mIndexSelector.setVisibility(View.VISIBLE);
            mListView.setPadding(0, 0, mIndexSelector.getWidth(), 0);

        } else {
            mIndexSelector.setVisibility(View.GONE);
            mListView.setPadding(0, 0, 0, 0);
        }
    }


    /*
     * IndexSelector.OnIndexClickListener
     */
    @Override
    public void onIndexClick(int position) {
        // Maps a selector index to a list position. Without a search entry the index is the
        // adapter section; the search entry scrolls to the top, where the search row is; entries
        // after it are shifted down by one. Example: with the search entry at 0, clicking index 3
        // scrolls to the first row of adapter section 2 plus the header count.
        LogUtil.d("clicked: " + mIndexSections[position]);

        Integer search_pos = mIndexSelector.getSearchIndexPosition();
        if (search_pos == null) {
            LogUtil.d("real section");
            mListView.setSelectionFromTop(mAdapter.getPositionForSection(position) + mListView.getHeaderViewsCount(),
                    0);

        } else {
            if (search_pos.intValue() == position) {
                LogUtil.d("\"Search\" section");
                mListView.setSelectionFromTop(0, 0);

            } else {
                LogUtil.d("real section");
                int i = (search_pos.intValue() < position) ? position - 1 : position;
                mListView.setSelectionFromTop(mAdapter.getPositionForSection(i) + mListView.getHeaderViewsCount(),
                                              0);
            }
        }
    }


    /*
     * Animation
     */
    private void initAnimation(Context cxt) {
        // Only the two exit animations, which run on the snapshot layer, get the cleanup listener;
        // the enter animations run on the live list.
        mAnimLayer = (ImageView)findViewById(R.id.anim_layer);

        mOpenEnter = AnimationUtils.loadAnimation(cxt, R.anim.open_enter);
        mOpenExit = AnimationUtils.loadAnimation(cxt, R.anim.open_exit);
        mOpenExit.setAnimationListener(mAnimationListener);

        mCloseEnter = AnimationUtils.loadAnimation(cxt, R.anim.close_enter);
        mCloseExit = AnimationUtils.loadAnimation(cxt, R.anim.close_exit);
        mCloseExit.setAnimationListener(mAnimationListener);
    }

    /**
     * Detaches the snapshot from the image view before recycling it, so the view does not draw a
     * recycled bitmap.
     */
    private void destroyAnimation() {
        if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
            mAnimLayer.setImageDrawable(null);
            mDrawingCache.recycle();
        }
        mDrawingCache = null;
    }

    /**
     * The snapshot of the current list exits while the list, about to be filled with the child
     * container, enters. Header rows are hidden here and shown again by mOnAfterQueryFinished.
     */
    private void startOpenAnimation() {
        if (ENABLE_ANIMATION) {
            prepareAnimationLayer();

            mAnimLayer.startAnimation(mOpenExit);
            mListView.startAnimation(mOpenEnter);

        } else {
            mAnimLayer.setVisibility(View.GONE);
        }

        mSearchRowView.getItemView().setVisibility(View.GONE);
        mShuffleRowView.getItemView().setVisibility(View.GONE);
    }

    /**
     * Same as the open transition but with the close animations; header rows are left as they are.
     */
    private void startCloseAnimation() {
        if (ENABLE_ANIMATION) {
            prepareAnimationLayer();

            mAnimLayer.startAnimation(mCloseExit);
            mListView.startAnimation(mCloseEnter);

        } else {
            mAnimLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Frees any previous snapshot, then captures the list's drawing cache at low quality, copies
     * it to an ARGB_4444 bitmap and restores the list's own cache settings. The copy is needed
     * because the drawing cache belongs to the list and is destroyed when caching is switched back
     * off.
     */
    private void prepareAnimationLayer() {
        if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
            mAnimLayer.setImageDrawable(null);
            mDrawingCache.recycle();
        }

        int cacheQuality = mListView.getDrawingCacheQuality();
        boolean cacheEnabled = mListView.isDrawingCacheEnabled();

        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_LOW);
        mDrawingCache = mListView.getDrawingCache().copy(Bitmap.Config.ARGB_4444, false);

        mListView.setDrawingCacheQuality(cacheQuality);
        mListView.setDrawingCacheEnabled(cacheEnabled);

        mAnimLayer.setImageBitmap(mDrawingCache);
        mAnimLayer.setVisibility(View.VISIBLE);
    }

    /**
     * At the end of either exit animation the layer is hidden and the snapshot recycled;
     * mDrawingCache keeps the recycled reference, which the isRecycled checks elsewhere pass over.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            mAnimLayer.setVisibility(View.GONE);
            mAnimLayer.setImageDrawable(null);
            if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
                mDrawingCache.recycle();
            }
        }
    };



    /*
     * Cursor Adapter
     */
    protected static class Adapter extends ContentListBase.Adapter {
        /**
         * Container kind flags set by startQuery: album and playlist containers are ordered by
         * track number without provider section headers, others by sort title with section
         * headers.
         */
        private boolean                  mIsAlbumContainer;
        private boolean                  mIsPlaylistContainer;
        private boolean                  mIsSectionHeaderVisible;

        /**
         * Set by startQuery and consumed by the next changeCursor, so the header visibility
         * changes together with the new rows.
         */
        private boolean                  mPendingSectionHeaderVisibilityChange;

        /**
         * The current query, kept for requery and read by the outer class when it builds the
         * playback list.
         */
        private String[]                 mSelectionArgs;
        private Uri                      mQueryUri;
        private String                   mQueryOrderBy;

        /**
         * Built from the cursor extras in changeCursor; null when the cursor has no sections, and
         * the position and section methods below assume it is set.
         */
        private StringArraySectionIndexer mIndexer;
        private ListArtworkLoadListener   mOnArtworkLoadListener;

        /**
         * Row data per _id, loaded on first use by getItem; weak keys let an entry be dropped at
         * garbage collection once nothing else holds its key object.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();

        public Adapter(Context context) {
            super(context);
        }

        /**
         * Redraws only when rows are already loaded.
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

        public String[] getSectionHeaders() {
            return (mIndexer != null) ? mIndexer.getSectionTexts() : null;
        }

        public int getPositionForSection(int sectionIndex) {
            return mIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }

        /**
         * First list position of the section that contains position; if sections hold 3 and 4
         * rows, position 5 falls in section 1, whose head is position 3.
         */
        public int getSectionHeadPosition(int position) {
            return mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position));
        }


        /*
         * Cached Content data 
         */
        @Override
        public Query.Content getItem(int position) {
            // Returns row data by _id and builds a Query.Content from the provider on a cache
            // miss; bindView and the view type methods catch InternalError from this path.
            Query.Content cache;
            long _id = getItemId(position);
            if (mCachedContentMap.containsKey(Long.valueOf(_id))) {
                cache = mCachedContentMap.get(Long.valueOf(_id));
            } else {
                Cursor c = getCursor();
                c.moveToPosition(position);
                cache = new Query.Content(mContext, _id);
                mCachedContentMap.put(Long.valueOf(_id), cache);
            }
            return cache;
        }


        /*
         * base class Implementation
         */
        @Override
        public void startQuery(String udn, String objectId) {
            // Starts a new query for container objectId on server udn: the two selection args fill
            // BASE_SELECTION's placeholders in that order, the container kind picks URI and order,
            // and requery(true) runs it as a changed query.
            mSelectionArgs = new String[]{ udn, objectId };

            mIsAlbumContainer = Utility.isAlbumContainer(mContext, udn, objectId);
            
            mIsPlaylistContainer = Utility.isPlaylistContainer(mContext, udn, objectId);
            if (mIsAlbumContainer || mIsPlaylistContainer) {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
                mQueryOrderBy = "track_number";

            } else {
                // The section_headers parameter asks the provider for section data, which
                // changeCursor reads from the cursor extras.
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.buildUpon()
                                                          .appendQueryParameter("section_headers", "true")
                                                          .build();
                mQueryOrderBy = "sort_title";
            }

            mPendingSectionHeaderVisibilityChange = true;

            requery(true);
        }

        @Override
        protected void requery(boolean queryChanged) {
            // Pending artwork loads are reset before the rows are replaced, then the query runs
            // asynchronously; queryChanged is true from startQuery for a new container.
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
            }

            queryAsync(mQueryUri,
                       Query.PROJECTION,
                       Query.BASE_SELECTION,
                       mSelectionArgs,
                       mQueryOrderBy,
                       queryChanged);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Applies the pending header visibility before the cursor swap, hidden for album
            // containers. The cursor is tied to the content URI for change notifications, then the
            // indexer is rebuilt from the sections and counts extras; without them mIndexer stays
            // null and bindView falls back to one header at position 0.
            if (mPendingSectionHeaderVisibilityChange) {
                setSectionHeaderVisible(!mIsAlbumContainer);
                mPendingSectionHeaderVisibilityChange = false;
            }
            setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI);

            super.changeCursor(cursor);

            /*
             * update Indexer
             */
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
            // After the base class finishes, pending artwork loads are reset as well.
            super.finish();

            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
            }
        }

        /**
         * Scans from before the first row for any row of type 1 and moves the cursor while doing
         * so; a null or empty cursor gives false.
         */
        public boolean hasPlayableItem() {
            boolean ret = false;
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    if (1 == c.getInt(Query.COLUMN_TYPE)) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // Fills a recycled row from cached content. Artwork loads asynchronously for type 1
            // and type 5 rows with an artwork URI, while the default icon is set right away; type
            // 1 rows without a resource are disabled, which onItemClick checks.
            boolean visibleSectionHeader = isSectionHeaderVisible();

            ViewHolder holder = (ViewHolder)view.getTag();
            Query.Content cache;
            // A row whose data cannot be read leaves the view as it was last bound.
            try {
                 cache = getItem(position);
            } catch (InternalError e) {
                LogUtil.i(e.getMessage());
                return;
            }
             holder.mArtworkUri = cache.mArtworkUri;

            int type = cache.mType;
            holder.mMainText.setText(cache.mTitle);

            // Sub text is only built for type 1: album "A" and artist "B" give "A - B", only an
            // artist gives "B", only an album gives "A", and neither gives an empty string.
            String subText = "";
            if (1 == type) {
                if (!TextUtils.isEmpty(cache.mArtist)) {
                    if (!TextUtils.isEmpty(cache.mAlbum)) {
                        subText = cache.mAlbum + " - " + cache.mArtist;
                    } else {
                        subText = cache.mArtist;
                    }
                } else {
                    if (!TextUtils.isEmpty(cache.mAlbum)) {
                        subText = cache.mAlbum;
                    }
                }
            }

            holder.mSubText.setText(subText);
            // Only album containers hide an empty sub text line.
            if (mIsAlbumContainer) {
                holder.mSubText.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
            }

            // The listener is created on first need with a Handler on the binding thread, and the
            // holder is registered as pending before the load starts.
            if (!TextUtils.isEmpty(holder.mArtworkUri) && (1 == type || 5 == type)) {
                if (mOnArtworkLoadListener == null) {
                    mOnArtworkLoadListener = new ListArtworkLoadListener(mContext, new Handler());
                }
                mOnArtworkLoadListener.addPendingViewHolder(holder);

                AsyncThumbnailLoader.loadAsync(holder.mArtworkUri,
                                               0,
                                               mThumbnailWidth,
                                               mThumbnailHeight,
                                               mOnArtworkLoadListener);
            }

            /*
             * default
             */
            holder.mArtworkView.setImageResource(R.drawable.icon_defaultalbum);
            holder.mArtworkView.setVisibility(View.VISIBLE);

            // Disabled views are skipped by onItemClick, so such rows cannot start playback.
            boolean disableSelection = (1 == type && !cache.mHasResource);
            view.setEnabled(!disableSelection);

            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView v = (ListItemWithHeaderView)view;
                v.getActionImageView().setVisibility((999 == type || 1 == type) ? View.GONE : View.VISIBLE);

                // With sections, only the first row of each section gets a header; sections of 3
                // and 4 rows put headers at positions 0 and 3. Without sections a single header is
                // inflated at position 0.
                if (visibleSectionHeader && mIndexer != null) {
                    int sectionIdx = getSectionForPosition(position);
                    int headerPos = getPositionForSection(sectionIdx);
                    if (headerPos == position) {
                        v.inflateHeader();
                        v.setHeaderText(mIndexer.getSectionTexts()[sectionIdx]);
                    } else {
                        v.setHeaderVisible(false);
                    }

                } else {
                    if (position == 0) {
                        v.inflateHeader();
                        v.setHeaderText("   ALL   ");
                    } else {
                        v.setHeaderVisible(false);
                    }
                }
            }
        }

        /**
         * Chooses the two-line view id for type 1 rows and the single-line id otherwise;
         * unreadable rows count as type 0.
         */
        @Override
        protected int getNewViewId(Context context, int position) {
            int type = 0;
            try {
                Query.Content cache = getItem(position);
                type = cache.mType;
            } catch (InternalError e) {
                LogUtil.i(e.getMessage());
            }
            return (1  == type) ? R.id.list_item_with_header_2line : R.id.list_item_with_header;
        }
		/**
		 * Same choice as getNewViewId but returning the layout to inflate; newView uses it, so the
		 * two must stay in step.
		 */
		protected int getNewViewLayoutId(Context context, int position) {
		    int type = 0;
	        try {
	            Query.Content cache = getItem(position);
	            type = cache.mType;
	        } catch (InternalError e) {
	            LogUtil.i(e.getMessage());
	        }
	        return (1 == type) ? R.layout.list_item_with_header_2line : R.layout.list_item_with_header;
		}

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            ListItemWithHeaderView v;
            // Inflates by row type and keeps the text and artwork views in a holder so bindView
            // needs no lookups.
            v = (ListItemWithHeaderView)LayoutInflater.from(context).inflate(getNewViewLayoutId(context, position), parent, false);

            ViewHolder holder = new ViewHolder();
            holder.mMainText = v.getMainTextView();
            holder.mSubText = v.getSubTextView();
            holder.mArtworkView = v.getLeftImageView();

            v.setSkinForImage(holder.mArtworkView, SKIN_DEFAULT_ALBUM_ICON);
            v.setSkinForImage(v.getActionImageView(), "btn_arrowdetail");
            v.setTag(holder);

            return v;
        }


        /*
         * Query parameters
         */
        static class Query {
            /**
             * Projection for the list cursor holds only _id and type, indexed by COLUMN_ID and
             * COLUMN_TYPE; the other fields are read per row through Content.
             */
            static final String[] PROJECTION = new String[] {
                "_id",
                "type",
            };
            static final int COLUMN_ID = 0;
            static final int COLUMN_TYPE = 1;

            /*
             * parameters
             */
            static final String BASE_SELECTION = "server_udn=? AND parent_id=?";


            /*
             * one cursor row
             */
            static class Content {
                /**
                 * One ContentValues shared by every Content instance; each constructor refills it
                 * and copies the fields out before returning.
                 */
                private static final ContentValues sTmpValues = new ContentValues();
                private static final String[] PROJECTION = new String[] {
                    "type",
                    "title",
                    "artist",
                    "album",
                    "artwork_uri",
                    "has_resource"
                };

                int mType;
                String mTitle;
                String mArtist;
                String mAlbum;
                String mArtworkUri;
                boolean mHasResource;

                /**
                 * A missing type leaves mType at 0 and a missing has_resource leaves mHasResource
                 * false, which bindView treats as disabled for type 1 rows.
                 */
                Content(Context context, long _id) {
                    Utility.fillMediaServerContentValues(
                            context,
                            RemoteDataCache.MediaServerContent.CONTENT_URI,
                            _id,
                            PROJECTION,
                            sTmpValues);
                    Integer type = sTmpValues.getAsInteger("type");
                    if (type != null) mType = type;
                    mTitle = sTmpValues.getAsString("title");
                    mArtist = sTmpValues.getAsString("artist");
                    mAlbum = sTmpValues.getAsString("album");
                    mArtworkUri = sTmpValues.getAsString("artwork_uri");
                    Integer hasResource = sTmpValues.getAsInteger("has_resource");
                    if (hasResource != null) mHasResource = (hasResource == 1) ? true : false;
                }
            }
        }



        /*
         * View Holder
         */
        private static class ViewHolder extends ListArtworkLoadListener.ViewHolder {
            TextResizeView mMainText;
            TextResizeView mSubText;
        }
    }




    /*
     * Transition Manager State
     */
    private static class MyState extends ContentListState {
        /**
         * Saved with params and root id so initialize can restore both; getScreenKind ties the
         * state to this layout.
         */
        protected String mRootObjectId;

        public MyState(Bundle params, String rootId) {
            super(params);
            mRootObjectId = rootId;
        }

        @Override
        public int getScreenKind() {
            return SCREEN_KIND;
        }
    }



    /*
     * Callback
     */
    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }

        @Override
        public void onServerLost(String udn) throws RemoteException {
            onServerLostDefault(udn);
        }

        @Override
        protected void onServerLostImpl(String udn) {
            // Only the server this screen browses matters: the P14 alert is shown, the query
            // stopped and navigation returns to the server list.
            if (mServerUdn.equals(udn)) {
                CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P14_message, R.string.P14_ok);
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
            // Nothing here acts unless a start is pending. Three ways end it: a play_state of 130
            // opens the playback screen; a command_result other than 144 unlocks the UI and shows
            // the P16 alert; and, once the 5 s timer has run, a rising positive play_position
            // opens the playback screen. Each path clears both flags and removes both timers so
            // playCancel cannot run afterwards.
            if (mPendingPlaybackStart
                    && changeset.containsKey("play_state")
                    && changeset.getInt("play_state") == 130) {

                mPendingPlaybackStart = false;
                mPendingPlaybackStartHelper = false;

                mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                
                mController.startPlaybackActivity();
                mController.hideProgress();
            }

            if (mPendingPlaybackStart
                    && changeset.containsKey("command_result")
                    && changeset.getInt("command_result") != 144) {

                mPendingPlaybackStart = false;
                mPendingPlaybackStartHelper = false;

                mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                
                mController.setUILockState(false);
                mController.hideProgress();

                CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
                mController.showAlertDialog(alert);
            }

            /*
             * start PlaybackActivity once the play position advances
             */
            if (mPendingPlaybackStart && mPendingPlaybackStartHelper && changeset.containsKey("play_position")) {
                int relTime = changeset.getInt("play_position");
                // Needs the previous value to be positive and smaller; positions 0, 3, 4 confirm
                // at 4, since 0 does not count as a previous value. The old value is updated on
                // every position received while armed.
                if (relTime > mPendingPlaybackStartHelperOldRelTime && mPendingPlaybackStartHelperOldRelTime > 0) {
	                mPendingPlaybackStart = false;
	                mPendingPlaybackStartHelper = false;
	
	                mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                    mController.getUIThreadHandler().removeCallbacks(mPlayCancel);

	                mController.startPlaybackActivity();
	                mController.hideProgress();
                }
                mPendingPlaybackStartHelperOldRelTime = relTime;
            }
        }

    }

	}
