/*
 * Hosts the media library: one activity that swaps screen layouts into a root container under a
 * shared navigation bar and tab bar. Each inflated view that implements Screen receives the single
 * ActivityControllerImpl, through which it drives the bars, the extra bar areas, the progress
 * dialog, the UI lock and playback launches. TransitionManager calls back into startScreen and
 * restoreScreen, which both rebuild the screen through inflateScreenView. NavBarController only
 * stores button and title state, and NavigationBar reads it when updateNavigationBar runs. Service
 * callbacks are registered only once binding completes, registered again on each resume and
 * removed on pause.
 */
package com.zendanor.Consolette;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendanor.Consolette.medialibrary.TransitionManager;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.NowPlayingWatcher;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.Consolette.widget.TabBar;

public class MediaLibrary extends ActivityEx implements TabBar.OnTabClickListener,
        TransitionManager.Owner, View.OnClickListener {

    private static final int DEFAULT_TITLE = R.string.M01_source_medialibrary;

    private static final boolean ENABLE_HARDKEYS = false;

    private static final int TEXT_BACK = R.string.M01_back;
    private static final int TEXT_NOW_PLAYING = R.string.M01_now_playing;

    /**
     * The one controller handed to every screen, so all screens share the same bar, tab and dialog
     * state.
     */
    private ActivityControllerImpl mController = new ActivityControllerImpl();
    private NavBarController mNavBarController;

    private ViewGroup mScreenRoot;

    private NavigationBar mNavBar;

    private TabBar mTabBar;
    /**
     * When a screen sets this, tab clicks go to it instead of activating the tab directly; the
     * screen then decides whether to switch tabs.
     */
    private TabBar.OnTabClickListener mOnTabClickListener;

    /**
     * Optional areas beside the bars that screens fill; inflateScreenView empties and hides both
     * on every screen change.
     */
    private FrameLayout mExtraNavBar;
    private FrameLayout mExtraTabBar;

    /**
     * Shown while the UI is locked; it covers the screen, and its click listener makes it take
     * touches meant for views below.
     */
    private View mScreenLockView;

    /**
     * Stays null until the first screen is inflated; initScreen checks this so a repeat bind does
     * not reset the screen stack.
     */
    private View mCurrentScreen;

    private Drawable mDrawableIconHome;

    /**
     * Built with this activity as its Owner, so its transitions come back here as startScreen and
     * restoreScreen calls.
     */
    private TransitionManager mTransitionManager = new TransitionManager(this);

    private CommonProgressDialog mProgress;

    /**
     * Every playback launch uses this request code, so onActivityResult handles all of them the
     * same way.
     */
    private static final int REQUEST_MEDIALIBRARY_PLAYBACK = 0x100;

    private Handler mHandler;
    private NowPlayingWatcher mNowPlayingWatcher;

    /**
     * Last visibility derived from the watcher's status; it starts false and is applied when a
     * screen turns the right button into the now-playing button.
     */
    private boolean mNowPlayingVisible;
    /**
     * True only after setRightButtonToNowPlaying; every other right-button setter clears it. It
     * decides whether watcher updates touch the right button and what a right-button click does.
     */
    private boolean mRightButtonIsNowPlaying;

    /**
     * Set by a now-playing click and cleared when the source status answer arrives, so source
     * answers that follow no click are ignored.
     */
    private boolean mNowPlayingButtonPressed;

    private NowPlayingWatcher.OnPlayingStatusChangeListener mNowPlayingListener =
            new NowPlayingWatcher.OnPlayingStatusChangeListener() {

                @Override
                public void onPlayingStatusChange(int status) {
                    LogUtil.IN("status=" + status);
                    // Status 259 tears down the watcher and DLNA callbacks, and the error is
                    // posted through mHandler, which was created in onCreate, instead of being
                    // shown inside the callback.
                    if (status == 259) {
                        mNowPlayingWatcher.unregisterCallbacks(mService, true);
                        unregisterDLNAPlayback();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showConnectionError();
                            }
                        });
                    } else {
                        // Every status other than 258 makes the button visible. The value is
                        // always stored, but it reaches the bar only when the right button is
                        // currently the now-playing button.
                        mNowPlayingVisible = (258 != status);
                        if (mRightButtonIsNowPlaying) {
                            mNavBarController.setRightButtonVisible(mNowPlayingVisible);
                            // Example: status 256 gives a visible button with the black-background
                            // text color, and status 257 gives a visible button with the white
                            // one.
                            if (256 == status) {
                                mNavBarController.setRightButtonTextColorId(R.color.button_bl_bk_text);
                            } else {
                                mNavBarController.setRightButtonTextColorId(R.color.button_wh_bk_text);
                            }
                            // Needed because NavBarController only holds values; the bar shows
                            // nothing new until it is handed the controller again.
                            mController.updateNavigationBar();
                        }
                    }
                }

                @Override
                public void onSIStatusObtained(InputSource.Type type) {
                    LogUtil.IN("type=" + type.getString());
                    if (mNowPlayingButtonPressed) {
                        // In demo mode the playback activity opens whatever the source type is.
                        if (mController.isDemoMode()) {
                            mController.startPlaybackActivity();
                        } else {
                            // Locks input before another activity starts; doOnResume clears the
                            // lock when this activity returns.
                            mController.setUILockState(true);
                            Intent intent = null;
                            // Plain IRADIO sends the IRADIO constant, while the numbered IRADIO
                            // types send their own type, so the target screen can tell which
                            // station slot was active.
                            switch (type) {
                            case IRADIO:
                                intent = new Intent(MediaLibrary.this, Iradio.class);
                                intent.putExtra("EXTRA_IRADIO", InputSource.Type.IRADIO);
                                intent.putExtra("EXTRA_LEFT_BUTTON_BACK", true);
                                break;
                            case IRADIO1:
                            case IRADIO2:
                            case IRADIO3:
                            case IRADIO4:
                            case IRADIO5:
                            case IRADIO6:
                                intent = new Intent(MediaLibrary.this, Iradio.class);
                                intent.putExtra("EXTRA_IRADIO", type);
                                intent.putExtra("EXTRA_LEFT_BUTTON_BACK", true);
                                break;
                            case USB:
                                intent = new Intent(MediaLibrary.this, Usb.class);
                                intent.putExtra("EXTRA_LEFT_BUTTON_BACK", true);
                                break;
                            case IDEVICE:
                                intent = new Intent(MediaLibrary.this, Dock.class);
                                intent.putExtra("EXTRA_LEFT_BUTTON_BACK", true);
                                break;
                            case AIRPLAY:
                                intent = new Intent(MediaLibrary.this, AirPlay.class);
                                intent.putExtra("EXTRA_LEFT_BUTTON_BACK", true);
                                break;
                            case SERVER:
                                // startPlaybackActivity launches its own activity and leaves
                                // intent null, so the block below does not launch a second one.
                                mController.startPlaybackActivity();
                                break;
                            case AUX:
                                finish();
                                break;
                            default:
                                break;
                            }
                            // Intent stays null for SERVER, AUX, demo mode and unlisted types, so
                            // no activity starts for them here.
                            if (intent != null) {
                                startActivityForResult(intent, MediaLibrary.REQUEST_MEDIALIBRARY_PLAYBACK);
                                overridePendingTransition(R.anim.screen_enter, 0);
                            }
                        }
                        // Cleared on every path, so the next source status is ignored until the
                        // button is pressed again.
                        mNowPlayingButtonPressed = false;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once so that setLeftButtonToHome can reuse the icon without loading it again.
        mDrawableIconHome = IconState.getIconHome(this);

        // Created on the thread running onCreate; the same handler drives the watcher and is given
        // to screens through getUIThreadHandler.
        mHandler = new Handler();
        mNowPlayingWatcher = new NowPlayingWatcher(this, mHandler);

        setContentView(R.layout.medialibrary);

        mNavBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavBar.initialize();

        // Created after the bar is initialized; the bar only reads it when updateNavigationBar
        // passes it in.
        mNavBarController = new NavBarController();

        mTabBar = (TabBar) findViewById(R.id.tabbar);
        mTabBar.setOnTabClickListener(this);

        mScreenRoot = (ViewGroup) findViewById(R.id.screen_root);

        mExtraNavBar = (FrameLayout) findViewById(R.id.extra_navbar);
        mExtraTabBar = (FrameLayout) findViewById(R.id.extra_tabbar);

        mScreenLockView = findViewById(R.id.screen_lock);
        // Without a click listener the lock view would let taps through to the screen underneath.
        mScreenLockView.setOnClickListener(this);

        mProgress = new CommonProgressDialog(this);
        mProgress.setProgressStyle(0);
    }

    @Override
    public void onBindCompleted() {
        // mService is only usable from here on, so building the first screen and registering
        // callbacks wait for the bind.
        super.onBindCompleted();
        initScreen();
    }

    private void initScreen() {
        if (mCurrentScreen == null) {
            // The first screen is always the server list, with the servers tab marked active to
            // match.
            mTabBar.setActiveTab(ActivityController.TAB_BUTTON_SERVERS);
            mTransitionManager.newRoot(R.layout.medialibrary_serverlist, null);
        }

        registerCallbacks();
    }

    @Override
    public void doOnResume() {
        // Clears any lock set before another activity was launched. Callbacks need mService, so
        // they are registered here only when the bind has already completed; otherwise
        // onBindCompleted registers them.
        mController.setUILockState(false);

        if (isBindCompleted()) {
            registerCallbacks();
        }
    }

    @Override
    public void doOnPause() {
        // true tells the watcher this is a pause rather than the error teardown in the status
        // listener.
        unregisterCallbacks(true);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        mProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public void registerDLNAPlayback() {
        // Skipped before binding because it calls into mService.
        if (isBindCompleted()) {
            mService.registerDLNAPlaybackNotificationEvents(DLNA_NOTIFY_KEYS, false);
        }
    }

    private void registerCallbacks() {
        mNowPlayingWatcher.registerCallbacks(mService, mNowPlayingListener);
        registerDLNAPlayback();
    }

    private void unregisterCallbacks(boolean isPause) {
        mNowPlayingWatcher.unregisterCallbacks(mService, isPause);
        unregisterDLNAPlayback();
    }

    private void inflateScreenView(int layoutId, Bundle params, TransitionManager.State state) {
        // Resets everything the previous screen may have changed (extra areas, lock, hidden bars)
        // before the new one initializes, so each screen starts from visible bars and no lock.
        mScreenRoot.removeAllViews();
        mCurrentScreen = null;
        mController.destroyLayoutInExtraNavigationBar();
        mController.destroyLayoutInExtraTabBar();
        mScreenLockView.setVisibility(View.GONE);
        mController.setNavigationBarVisible(true);
        mController.setTabBarVisible(true);

        // Inflated against mScreenRoot for layout params but not attached, then added by hand; a
        // view that is not a Screen is still shown but gets no controller or params.
        View screen = getLayoutInflater().inflate(layoutId, mScreenRoot, false);
        if (null != screen) {
            mScreenRoot.addView(screen);
            if (screen instanceof Screen) {
                Screen s = (Screen) screen;
                s.initialize(mController, params, state);
            }
            mCurrentScreen = screen;
        }
    }

    @Override
    public TransitionManager.State getCurrentScreenState() {
        // Returns null when nothing is shown or the view is not a Screen, so TransitionManager
        // gets no state for such views.
        return (mCurrentScreen != null && mCurrentScreen instanceof Screen) ? ((Screen)mCurrentScreen).getCurrentState() : null;
    }

    @Override
    public void restoreScreen(TransitionManager.State state, Bundle returnParams) {
        // A null state leaves the current screen in place.
        if (null != state) {
            inflateScreenView(state.getScreenKind(), returnParams, state);
        }
    }

    @Override
    public void startScreen(int screenKind, Bundle params) {
        // A new screen gets no previous state, only the caller's params.
        inflateScreenView(screenKind, params, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_MEDIALIBRARY_PLAYBACK:
            // Result 257 from any launched playback activity closes the library as well; other
            // results leave it open at its current screen.
            if (257 == resultCode) {
                finish();
            }
            break;
        default:
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int tabButtonId) {
        // Clicks from any other TabBar are ignored.
        if (tabBar == mTabBar) {
            if (null != mOnTabClickListener) {
                mOnTabClickListener.onTabClick(tabBar, tabButtonId);
            } else {
                tabBar.setActiveTab(tabButtonId);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Default implementation is the left button click.
        mNavBarController.onLeftButtonClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The lock view swallows taps on purpose, so this branch has no work to do.
        if (id == mScreenLockView.getId()) {
            // Do nothing.
        }
    }

    /**
     * Every setter returns this for chaining. Navigation bar setters only change
     * NavBarController's stored state; screens call updateNavigationBar afterwards to show the
     * changes.
     */
    private class ActivityControllerImpl implements ActivityController {

        @Override
        public ActivityController setTitle(CharSequence text) {
            mNavBarController.setTitle(text);
            return this;
        }

        @Override
        public ActivityController setTitle(int stringId) {
            mNavBarController.setTitle(stringId);
            return this;
        }

        @Override
        public ActivityController setOnNavigationBarButtonClickListener(
                OnNavigationBarButtonClickListener listener) {
            mNavBarController.setOnNavigationBarButtonClickListener(listener);
            return this;
        }

        @Override
        public ActivityController setLeftButtonVisible(boolean visible) {
            mNavBarController.setLeftButtonVisible(visible);
            return this;
        }

        @Override
        public ActivityController setLeftButton(int stringId) {
            mNavBarController.setLeftButton(stringId);
            return this;
        }

        @Override
        public ActivityController setLeftButton(Drawable icon) {
            mNavBarController.setLeftButton(icon);
            return this;
        }

        @Override
        public ActivityController setLeftButtonToBack() {
            mNavBarController.setLeftButton(TEXT_BACK);
            return this;
        }

        @Override
        public ActivityController setLeftButtonToHome() {
            mNavBarController.setLeftButton(mDrawableIconHome);
            return this;
        }

        @Override
        public ActivityController setRightButtonVisible(boolean visible) {
            mNavBarController.setRightButtonVisible(visible);
            // Handing visibility to a screen stops the watcher from showing or hiding the button
            // afterwards.
            mRightButtonIsNowPlaying = false;
            return this;
        }

        @Override
        public ActivityController setRightButton(int stringId) {
            mNavBarController.setRightButton(stringId);
            // Clears any color left from the now-playing button, so a text button reverts to the
            // bar's default color.
            mNavBarController.setRightButtonTextColorToDefault();
            mRightButtonIsNowPlaying = false;
            return this;
        }

        @Override
        public ActivityController setRightButton(Drawable icon) {
            mNavBarController.setRightButton(icon);
            mRightButtonIsNowPlaying = false;
            return this;
        }

        @Override
        public ActivityController setRightButtonToNowPlaying() {
            mNavBarController.setRightButton(TEXT_NOW_PLAYING);
            // Uses the latest watcher result; before any status has arrived this hides the button.
            mNavBarController.setRightButtonVisible(mNowPlayingVisible);
            mRightButtonIsNowPlaying = true;
            return this;
        }

        @Override
        public ActivityController setNavigationBarVisible(boolean visible) {
            mNavBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        @Override
        public ActivityController updateNavigationBar() {
            mNavBar.setView(mNavBarController);
            return this;
        }

        @Override
        public ActivityController setActiveTab(int value) {
            mTabBar.setActiveTab(value);
            return this;
        }

        @Override
        public ActivityController setTabButtonEnabled(int id, boolean enabled) {
            mTabBar.setTabEnabled(id, enabled);
            return this;
        }

        @Override
        public ActivityController setOnTabButtonClickListener(TabBar.OnTabClickListener listener) {
            mOnTabClickListener = listener;
            return this;
        }

        @Override
        public ActivityController setTabBarVisible(boolean visible) {
            mTabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        @Override
        public TransitionManager getTransitionManager() {
            return mTransitionManager;
        }

        @Override
        public void startPlaybackActivity() {
            // The lock is cleared in doOnResume when the playback activity returns; its result
            // comes back under REQUEST_MEDIALIBRARY_PLAYBACK.
            setUILockState(true);
            Intent intent = new Intent(MediaLibrary.this, MediaLibraryPlayback.class);
            intent.putExtra("left_button_back", true);
            startActivityForResult(intent, REQUEST_MEDIALIBRARY_PLAYBACK);
        }

        @Override
        public void finishActivity() {
            finish();
        }

        @Override
        public void showProgress(String text) {
            mProgress.setMessage(text);
            // The same dialog instance is reused; a second call replaces the message of the one
            // already shown.
            mProgress.doShow();
        }

        @Override
        public void showProgress(int stringId) {
            mProgress.setMessage(getString(stringId));
            mProgress.doShow();
        }

        @Override
        public void hideProgress() {
            mProgress.hide();
        }

        @Override
        public void setUILockState(boolean locked) {
            mScreenLockView.setVisibility(locked ? View.VISIBLE : View.GONE);
        }

        @Override
        public View inflateLayoutInExtraTabBar(int layoutId) {
            View ret;
            // Existing children are not removed, so repeated calls stack layouts until
            // destroyLayoutInExtraTabBar or a screen change clears them.
            ret = LayoutInflater.from(MediaLibrary.this).inflate(layoutId, mExtraTabBar, false);
            if (null != ret) {
                mExtraTabBar.addView(ret);
                mExtraTabBar.setVisibility(View.VISIBLE);
            }
            return ret;
        }

        @Override
        public void destroyLayoutInExtraTabBar() {
            // Hidden as well as emptied, so an empty area takes no space.
            mExtraTabBar.setVisibility(View.GONE);
            mExtraTabBar.removeAllViews();
        }

        @Override
        public View inflateLayoutInExtraNavigationBar(int layoutId) {
            View ret;
            // Same stacking rule as the tab bar area: children add up until destroyed or the
            // screen changes.
            ret = LayoutInflater.from(MediaLibrary.this).inflate(layoutId, mExtraNavBar, false);
            if (null != ret) {
                mExtraNavBar.addView(ret);
                mExtraNavBar.setVisibility(View.VISIBLE);
            }
            return ret;
        }

        @Override
        public void destroyLayoutInExtraNavigationBar() {
            mExtraNavBar.setVisibility(View.GONE);
            mExtraNavBar.removeAllViews();
        }

        @Override
        public boolean isDemoMode() {
            return mService.isDemoMode();
        }

        @Override
        public Handler getUIThreadHandler() {
            return mHandler;
        }

        @Override
        public ServiceAdapter getServiceAdapter() {
            return mService;
        }

        @Override
        public void showAlertDialog(CommonAlertDialog alert) {
            showDialog(alert);
        }
    }

    /**
     * Button ids passed to onClick: BUTTON_LEFT comes from the left button and from back, and
     * BUTTON_RIGHT comes from the right button unless it is the now-playing button.
     */
    public interface OnNavigationBarButtonClickListener {

        public static final int BUTTON_LEFT = 0;
        public static final int BUTTON_RIGHT = 1;

        public void onClick(int buttonId);
    }

    /**
     * Views inflated as screens implement this: initialize receives the shared controller, the
     * params and, when restoring, the earlier state; getCurrentState supplies the state
     * TransitionManager keeps for that later restore.
     */
    public interface Screen {

        public void initialize(ActivityController controller, Bundle params,
                TransitionManager.State lastState);

        public TransitionManager.State getCurrentState();
    }

    public interface ActivityController {

        /**
         * Tab ids used by setActiveTab and tab click callbacks; initScreen starts on
         * TAB_BUTTON_SERVERS.
         */
        public static final int TAB_BUTTON_TOP = 0;
        public static final int TAB_BUTTON_PLAYLISTS = 1;
        public static final int TAB_BUTTON_SERVERS = 2;

        public ActivityController setTitle(CharSequence text);

        public ActivityController setTitle(int stringId);

        public ActivityController setOnNavigationBarButtonClickListener(
                OnNavigationBarButtonClickListener listener);

        public ActivityController setLeftButtonVisible(boolean visible);

        public ActivityController setLeftButton(int stringId);

        public ActivityController setLeftButton(Drawable icon);

        public ActivityController setLeftButtonToBack();

        public ActivityController setLeftButtonToHome();

        public ActivityController setRightButtonVisible(boolean visible);

        public ActivityController setRightButton(int stringId);

        public ActivityController setRightButton(Drawable icon);

        public ActivityController setRightButtonToNowPlaying();

        public ActivityController setNavigationBarVisible(boolean visible);

        /**
         * Update navigation bar.
         */
        public ActivityController updateNavigationBar();

        public ActivityController setActiveTab(int value);

        public ActivityController setTabButtonEnabled(int id, boolean enabled);

        public ActivityController setOnTabButtonClickListener(TabBar.OnTabClickListener listener);

        public ActivityController setTabBarVisible(boolean visible);

        public TransitionManager getTransitionManager();

        /**
         * Start the playback activity.
         */
        public void startPlaybackActivity();

        public void showProgress(String text);

        public void showProgress(int stringId);

        public void hideProgress();

        public void setUILockState(boolean locked);

        public void finishActivity();

        public View inflateLayoutInExtraTabBar(int layoutId);

        public void destroyLayoutInExtraTabBar();

        public View inflateLayoutInExtraNavigationBar(int layoutId);

        public void destroyLayoutInExtraNavigationBar();

        public boolean isDemoMode();

        public Handler getUIThreadHandler();

        public ServiceAdapter getServiceAdapter();

        public void showAlertDialog(CommonAlertDialog alert);
    }

    /**
     * Holds what NavigationBar shows and routes its clicks; initialize and storeAppData have
     * nothing to do because all state lives in these fields.
     */
    private class NavBarController implements NavigationBar.Controller {

        /**
         * Only one title form is active: each setter clears the other, using 0 for the id and null
         * for the text.
         */
        private int mTitleResId;

        private CharSequence mTitle = null;

        private int mLeftButtonVisible;
        private int mLeftButtonText;
        private Drawable mLeftButtonDrawable;

        private int mRightButtonVisible;
        private int mRightButtonText;
        private Drawable mRightButtonDrawable;
        /**
         * An Integer so that null can mean the bar's default color;
         * setRightButtonTextColorToDefault sets it back to null.
         */
        private Integer mRightButtonTextColorId;

        private OnNavigationBarButtonClickListener mNavBarButtonClickListener;

        @Override
        public void initialize() {
        }

        @Override
        public void storeAppData() {
        }

        @Override
        public int getTitleTextId() {
            return mTitleResId;
        }

        @Override
        public CharSequence getTitleText() {
            return mTitle;
        }

        public void setTitle(int stringId) {
            mTitleResId = stringId;
            mTitle = null;
        }

        public void setTitle(CharSequence text) {
            mTitle = text;
            mTitleResId = 0;
        }

        @Override
        public int getLeftButtonVisibility() {
            return mLeftButtonVisible;
        }

        @Override
        public int getLeftButtonTextId() {
            return mLeftButtonText;
        }

        @Override
        public Drawable getLeftButtonImage() {
            return mLeftButtonDrawable;
        }

        @Override
        public Integer getLeftTextColor() {
            // The left button always uses the default colors.
            return null;
        }

        @Override
        public Integer getLeftTextColorId() {
            return null;
        }

        @Override
        public void onLeftButtonClick() {
            // Back and the left button share this path, so a screen handles both in one listener.
            onClick(OnNavigationBarButtonClickListener.BUTTON_LEFT);
        }

        public void setLeftButtonVisible(boolean visible) {
            // Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the bar.
            setLeftButtonVisible(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setLeftButtonVisible(int visible) {
            mLeftButtonVisible = visible;
        }

        public void setLeftButton(int stringId) {
            setLeftButtonVisible(View.VISIBLE);
            mLeftButtonText = stringId;
            // A text label clears any icon. The icon setter below does not clear the text id, so
            // after both calls both are set and NavigationBar decides which to draw.
            mLeftButtonDrawable = null;
        }

        public void setLeftButton(Drawable icon) {
            setLeftButtonVisible(View.VISIBLE);
            mLeftButtonDrawable = icon;
        }

        @Override
        public int getRightButtonVisibility() {
            return mRightButtonVisible;
        }

        @Override
        public int getRightButtonTextId() {
            return mRightButtonText;
        }

        @Override
        public Drawable getRightButtonImage() {
            return mRightButtonDrawable;
        }

        @Override
        public Integer getRightTextColor() {
            return null;
        }

        @Override
        public Integer getRightTextColorId() {
            return mRightButtonTextColorId;
        }

        @Override
        public void onRightButtonClick() {
            // A now-playing click does not go to the screen; it asks the watcher for the source
            // status, and the answer arrives in onSIStatusObtained, which opens the matching
            // playback screen.
            if (mRightButtonIsNowPlaying) {
                mNowPlayingButtonPressed = true;
                mNowPlayingWatcher.requestGetSIStatus(mService);
            } else {
                onClick(OnNavigationBarButtonClickListener.BUTTON_RIGHT);
            }
        }

        public void setRightButtonVisible(boolean visible) {
            // Same INVISIBLE rule as the left button.
            setRightButtonVisible(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setRightButtonVisible(int visible) {
            mRightButtonVisible = visible;
        }

        public void setRightButton(int stringId) {
            setRightButtonVisible(View.VISIBLE);
            mRightButtonText = stringId;
            // Same rule as the left button: a text label clears the icon, but setting an icon
            // keeps the old text id.
            mRightButtonDrawable = null;
        }

        public void setRightButton(Drawable icon) {
            setRightButtonVisible(View.VISIBLE);
            mRightButtonDrawable = icon;
        }

        public void setRightButtonTextColorId(int resourceId) {
            mRightButtonTextColorId = resourceId;
        }

        public void setRightButtonTextColorToDefault() {
            mRightButtonTextColorId = null;
        }

        private void onClick(int buttonId) {
            // Clicks with no listener registered are dropped silently.
            if (null != mNavBarButtonClickListener) {
                mNavBarButtonClickListener.onClick(buttonId);
            }
        }

        public void setOnNavigationBarButtonClickListener(
                OnNavigationBarButtonClickListener listener) {
            mNavBarButtonClickListener = listener;
        }
    }

    /**
     * Helper that screens use to build their starting arguments from a saved state plus new
     * params.
     */
    public static class ScreenCommon {

        public static void processInitParams(Bundle out, Bundle params,
                TransitionManager.State oldState) {
            // out is cleared first, so nothing from an earlier use carries over; with no old state
            // and null params it stays empty.
            out.clear();

            // Saved values are copied first and params after, so params win on shared keys.
            // Example: saved "pos"=3 with params "pos"=5 gives 5. A state that is not a StateBase
            // contributes nothing.
            if (oldState != null && oldState instanceof TransitionManager.StateBase) {
                TransitionManager.StateBase oldStateBase = (TransitionManager.StateBase) oldState;
                out.putAll(oldStateBase.mBundle);
            }

            if (null != params) {
                out.putAll(params);
            }
        }
    }
}
