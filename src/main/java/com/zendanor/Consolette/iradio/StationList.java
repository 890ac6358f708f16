/*
 * Browses a remote radio directory as a stack of pages held in mStationStack, whose top is always
 * the page on screen. initialize asks the service for network settings. When they arrive with
 * nothing stacked, a token task runs; its token is stored in the UrlBuilder and the login page is
 * then requested. Each load appends items to mCurrentItems until onFinish wraps them in a
 * ParseData, pushes it and redraws the rows. Tapping a directory or on-demand row records the
 * current scroll offset and loads the next page, tapping a station opens playback, and Back pops a
 * page and redraws the one below. Service callbacks repost their work through mHandler before
 * touching fields or views.
 */
package com.zendanor.Consolette.iradio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zendanor.Consolette.Iradio;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.iradio.data.DirectoryItem;
import com.zendanor.Consolette.iradio.data.DisplayItem;
import com.zendanor.Consolette.iradio.data.ItemBase;
import com.zendanor.Consolette.iradio.data.ParseData;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.iradio.data.ShowEpisodeItem;
import com.zendanor.Consolette.iradio.data.ShowItem;
import com.zendanor.Consolette.iradio.data.ShowOnDemandItem;
import com.zendanor.Consolette.iradio.service.LoadingAndParsingTask;
import com.zendanor.Consolette.iradio.service.TokenLoadingTask;
import com.zendanor.Consolette.iradio.service.UrlBuilder;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 放送局（番組）一覧リストView<br>
 * <br>
 * クラス使用方法:辿ったVTunerのブラウズをスタック型の「mStationStack」に格納し、<br>
 * 毎回KEの先頭からリストを作成し直して見せる。<br>
 *
 */
public class StationList extends Iradio.IradioViewBase {

    /**
     * Primary and backup hosts; every request below passes a primary URL together with its backup
     * counterpart to the loading tasks.
     */
    private final static String BASE_URL  = "http://denon.vtuner.com:80/setupapp/denon/";
    private final static String BASE_URL_BACKUP  = "http://denon2.vtuner.com:80/setupapp/denon/";
    /**
     * The token URL is fetched once per session start; the login URL ends in a query separator and
     * is passed through UrlBuilder.getRequestUrlAndr in connectToServer.
     */
    private final static String TOKEN_URL = BASE_URL + "asp/browsexm2/loginXML.asp?token=0";
    private final static String LOGIN_URL = BASE_URL + "asp/browsexm2/loginXML.asp?";
    private final static String TOKEN_URL_BACKUP = BASE_URL_BACKUP + "asp/browsexm2/loginXML.asp?token=0";
    private final static String LOGIN_URL_BACKUP  = BASE_URL_BACKUP + "asp/browsexm2/loginXML.asp?";

    /**
     * Milliseconds restoreItems waits after re-adding rows before scrolling back to the saved
     * offset.
     */
    private final static int SCROLL_DELAY = 200;

    /**
     * Rows whose title equals either value, ignoring case, are skipped by createTextArrowView, so
     * those items never appear.
     */
    private final static String IGNORE_URL1 = "radiodenon.com";
    private final static String IGNORE_URL2 = "radiomarantz.com";

    private ScrollView mScroll;
    private LinearLayoutEx mItems;
    private LayoutInflater mInflater;
    /**
     * Pending page load; requestListLoad cancels an unfinished one, and onNewTaskExcute replaces
     * it when a load continues in a new task.
     */
    private AsyncTask<String, Void, Void> mLoadingTask;
    private String mMacAddress;
    private String mTitleString;

    private StationListEventListener mListener = new StationListEventListener();
    private boolean mNowPlayingPress;
    private Network mNetwork;
    private NetControl mNetControl;
    private InputSource mInputSource;
    /**
     * Wait commands seen so far; the token request starts only once it holds everything in
     * mSuccess, which is only GetNetworkSetting. Once Error is recorded, later network settings
     * are ignored.
     */
    private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
    private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetNetworkSetting);

    /**
     * Items gathered for the page being loaded, collected across onLoaded calls and handed to a
     * new stack entry in onFinish.
     */
    private List<ItemBase> mCurrentItems = new ArrayList<ItemBase>();

    public StationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mMacAddress must be set here before any connectToServer call, because UrlBuilder.getInstance
     * is keyed on it. The callbacks are registered before getNetworkSetting so the reply reaches
     * mCallback, and the progress shown here stays up until a page finishes or an error hides it.
     */
    @Override
    public void initialize() {

        LogUtil.IN();

        mScroll = (ScrollView)findViewById(R.id.scroll_view);

        mTitleString = getResources().getStringArray(R.array.I04_browse_station_list_name)[0];

        mInflater = LayoutInflater.from(getContext());

        mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

        mMacAddress = DSDDeviceManager.Instance().getCurrentDevice().getMacAddress();

        mProgress.doShow();

        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.getNetworkSetting();

        mService.requestStartPolling(PollingType.I14);
        mParent.registerDLNAPlayback();

        LogUtil.OUT();
    }

    /**
     * Re-registers the callbacks and polling that doOnPause removes. Network settings are not
     * requested again, so no new token load starts on resume.
     */
    @Override
    public void doOnResume() {

        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        mService.requestStartPolling(PollingType.I14);
        mParent.registerDLNAPlayback();
    }

    @Override
    public void doOnPause() {

        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);
        mParent.unregisterDLNAPlayback();
    }

    @Override
    public int getRightButtonVisibility() {
        // The now-playing button appears only after onGetNetStatus has supplied a state that is
        // playing or paused; before the first status it stays invisible.
        return (mNetControl == null
                || !(mNetControl.isNowPlaying() || mNetControl.isPaused()))
                ? View.INVISIBLE : View.VISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getTitleTextId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return mTitleString;
    }

    /**
     * The stack top is the page on screen, so popping it exposes the previous page. Example: stack
     * [root, genre] pops genre and redraws root with root's title; stack [root] pops to empty and
     * leaves the view.
     */
    @Override
    public void onLeftButtonClick() {

        if (mStationStack.isEmpty()) {
            showPreviousView();
        } else {
            mStationStack.pop();
            if (mStationStack.isEmpty()) {
                showPreviousView();
            } else {
                ParseData prev = mStationStack.peek();
                restoreItems(prev);
                mTitleString = prev.getTitle();
            }
        }
    }

    /**
     * The flag tells onGetSIStatus that this status reply should open playback; replies from
     * polling leave it false and do nothing.
     */
    @Override
    public void onRightButtonClick() {

        mNowPlayingPress = true;
        mService.getSIStatus();
    }

    @Override
    public int getRightButtonTextId() {
        // Returns 0 whenever the now-playing button is hidden, matching getRightButtonVisibility.
        return (mNetControl == null
                || !(mNetControl.isNowPlaying() || mNetControl.isPaused()))
                ? 0 : R.string.I14_now_playing;
    }

    @Override
    public Integer getRightTextColorId() {
        // Playing and paused get different text colours; any other state, or no status yet, gives
        // 0.
        if (mNetControl != null) {
            if (mNetControl.isNowPlaying()) {
                return R.color.button_bl_bk_text;
            } else if (mNetControl.isPaused()) {
                return R.color.button_wh_bk_text;
            }
        }
        return 0;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.I14_back;
    }

    @Override
    public Drawable getLeftButtonImage() {
        return null;
    }

    @Override
    public Drawable getRightButtonImage() {
        return null;
    }

    @Override
    public void storeAppData() {
    }

    /**
     * Used on both error paths and before opening playback, so polling and callbacks stop before
     * this view is left.
     */
    @Override
    protected void release() {

        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    protected void dispNowPlaying() {

        updateNavigationBar();

    }

    /**
     * Both URLs go through the UrlBuilder for this device's MAC after its request parameters are
     * set from the context.
     */
    private void connectToServer(String url, String backupUrl) {

        UrlBuilder ub = UrlBuilder.getInstance(mMacAddress);
        ub.setRequestParameters(getContext());

        requestListLoad(ub.getRequestUrlAndr(url), ub.getRequestUrlAndr(backupUrl));
    }

    private void requestListLoad(String url, String backupUrl) {

        // Cancelling an unfinished load keeps at most one page load pending before a new one
        // starts.
        if (mLoadingTask != null
                && mLoadingTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadingTask.cancel(true);
            mLoadingTask = null;
        }
        // The task takes URL, backup URL, proxy host and port as strings; without a proxy it gets
        // null and "-1" for the last two.
        if(mNetwork.isProxy()){
            String proxyURL;
            String port;
            if(!mNetwork.isProxyName()){
                proxyURL = mNetwork.getProxyname();
            }else{
                proxyURL = mNetwork.getProxyaddress();
            }
            port = String.valueOf(mNetwork.getPortNum());
            mLoadingTask = new LoadingAndParsingTask(mListener, mService.isDemoMode()).execute(url, backupUrl, proxyURL, port);
        }else{
            mLoadingTask = new LoadingAndParsingTask(mListener, mService.isDemoMode()).execute(url, backupUrl, null, "-1");
        }

    }

    /**
     * Each item type supplies its own label field; items of any other type produce no row. Rows
     * keep the order of data.getItems().
     */
    private void createItems(ParseData data) {

        for (ItemBase item : data.getItems()) {
            LogUtil.v(item.description());
            if (item instanceof DirectoryItem) {
                createTextArrowView(mItems, item,
                        ((DirectoryItem)item).getTitle(), true);
            } else if (item instanceof DisplayItem) {
                createTextArrowView(mItems, item,
                        ((DisplayItem)item).getText(), true);
            } else if (item instanceof RadioStationItem) {
                createTextArrowView(mItems, item ,
                        ((RadioStationItem)item).getName(), true);
            } else if (item instanceof ShowEpisodeItem) {
                createTextArrowView(mItems, item ,
                        ((ShowEpisodeItem)item).getName(), true);
            } else if (item instanceof ShowItem) {
                createTextArrowView(mItems, item ,
                        ((ShowItem)item).getShowName(), true);
            } else if (item instanceof ShowOnDemandItem) {
                createTextArrowView(mItems, item ,
                        ((ShowOnDemandItem)item).getName(), true);
            }
        }
    }

    /**
     * Rebuilds the rows of a page already on the stack and returns to its saved offset after
     * SCROLL_DELAY. The one-shot touch listener swallows the first touch on the scroll view and
     * then removes itself.
     */
    private void restoreItems(final ParseData prev) {

        mItems.removeAllViews();

        createItems(prev);
        // Three empty rows pad the bottom of the list, as in onFinish.
        createBlank(mItems, 3);

        mScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mScroll.setOnTouchListener(null);
                // Consume the touch event.
                return true;
            }
        });
        mScroll.postDelayed(new Runnable() {

            @Override
            public void run() {

                mScroll.scrollTo(0, prev.getScrollY());
            }
        }, SCROLL_DELAY);
    }

    /**
     * Service-level failure: stop polling and callbacks, then let the parent report the connection
     * error.
     */
    private void showErrorDialog() {

        mProgress.hide();
        release();
        mParent.showConnectionError();
    }

    /**
     * Directory load failure: after release the dialog's OK button leaves this view.
     */
    private void showVTunerErrorDialog() {

        mProgress.hide();
        release();
        CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P17_message);
        alert.setPositiveListener(R.string.P17_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showPreviousView();
            }
        });
        mParent.showDialog(alert);
    }

    /**
     * Inflates with mItems for layout parameters but adds each empty title row to root; line is
     * the number of rows.
     */
    protected void createBlank(ViewGroup root, int line) {

        for (int lpc = 0; lpc < line; lpc++) {
            View layout = mInflater.inflate(R.layout.setup_text_title,
                    mItems, false);

            TextViewEx item = (TextViewEx)layout.findViewById(R.id.text_title);
            FontUtil.setTypefaceBd(item);
            item.setText("");
            root.addView(layout);
        }
    }

    /**
     * Returns null and adds nothing for an ignored title. A null title still adds a row, hidden
     * with GONE. Each row carries its item as tag for the click listener, and isVisible false
     * hides the option text.
     */
    protected View createTextArrowView(ViewGroup root, ItemBase item,
            String title, boolean isVisible) {

        View layout = null;
        if ((IGNORE_URL1.equalsIgnoreCase(title))
                || (IGNORE_URL2.equalsIgnoreCase(title))) {
            return layout;
        }

        layout = mInflater.inflate(R.layout.setup_item_text_arrow,
                root, false);
        layout.setTag(item);
        layout.setOnClickListener(mListener);
        TextViewEx itemTv = (TextViewEx) layout.findViewById(R.id.text);
        String text = title;

        if (text == null) {
            itemTv.setText("");
            layout.setVisibility(View.GONE);
        } else {
            itemTv.setText(text);
        }

        FontUtil.setTypefaceRoman(itemTv);

        TextViewEx itemoption = (TextViewEx) layout
                .findViewById(R.id.text_option);
        FontUtil.setTypefaceRoman(itemoption);

        if (!isVisible) {
            itemoption.setVisibility(View.GONE);
        }
        root.addView(layout);

        return layout;
    }

    /**
     * One instance serves as click listener for every row and as callback for both the token task
     * and the page loading task.
     */
    class StationListEventListener
        implements OnClickListener, TokenLoadingTask.TokenLoadingCallback,
            LoadingAndParsingTask.LoadingParsingCallback {

        @Override
        public void onClick(View v) {

            mSoundEffect.setSoundEffect();

            // 現在のトップにスクロール位置を記録する
            ParseData current = mStationStack.pop();
            current.setScrollY(mScroll.getScrollY());
            mStationStack.add(current);

            // DisplayItem, ShowItem and ShowEpisodeItem rows do nothing beyond recording the
            // scroll offset.
            ItemBase item = (ItemBase) v.getTag();
            if (item instanceof DirectoryItem) {
                mProgress.doShow();
                DirectoryItem i = (DirectoryItem)item;
                // 集約関数に任せる
                mTitleString = i.getTitle();
                connectToServer(i.getUrl(), i.getUrlBackUp());
            } else if (item instanceof ShowOnDemandItem) {
                mProgress.doShow();
                ShowOnDemandItem i = (ShowOnDemandItem)item;
                // 集約関数に任せる
                mTitleString = i.getName();
                connectToServer(i.getUrl(), i.getUrlBackUp());
            } else if (item instanceof RadioStationItem) {
                RadioStationItem i = (RadioStationItem)item;
                // StationPlaybackへ
                mParent.showNextPlayback(Iradio.IradioViews.StationPlayback, i);
            }
        }

        /**
         * Token path: the token is stored in the UrlBuilder first, then the login page is
         * requested; that load's onFinish pushes the first stack entry.
         */
        @Override
        public void onLoaded(String token) {
            LogUtil.v("do onLoaded");
            UrlBuilder ub = UrlBuilder.getInstance(mMacAddress);
            ub.setMacValue(getContext(), token);

            connectToServer(LOGIN_URL, LOGIN_URL_BACKUP);

        }

        @Override
        public void onLoaded(ParseData result, boolean firstPage) {
            LogUtil.v("do onLoaded");
            // Appends rather than replaces, so items delivered over several calls build one page
            // until onFinish.
            mCurrentItems.addAll(result.getItems());
        }

        @Override
        public void onNewTaskExcute(LoadingAndParsingTask task) {
            LogUtil.v("do onNewTaskExcute");
            // Keeps mLoadingTask on the task now running so requestListLoad can cancel it.
            mLoadingTask = task;
        }

        @Override
        public void onFailed(Throwable e, boolean firstPage) {
            LogUtil.v("do onFailed");
            showVTunerErrorDialog();
        }

        @Override
        public void onFailed(Throwable e) {
            LogUtil.v("do onFailed");
            showVTunerErrorDialog();
        }

        /**
         * Example: stack [root], Genre tapped, load finishes: a ParseData titled Genre with the
         * gathered items is pushed to give [root, Genre], and the list is redrawn from the top.
         */
        @Override
        public void onFinish() {
            LogUtil.v("do onFinish");
            mProgress.hide();

            // Item表示切替処理
            ParseData current = new ParseData();
            current.setItems(mCurrentItems);
            current.setTitle(mTitleString);

            mStationStack.add(current);
            mItems.removeAllViews();
            mScroll.fullScroll(View.FOCUS_UP);

            createItems(current);
            createBlank(mItems, 3);

            // A new list is assigned instead of clearing the old one, which was just handed to the
            // pushed page.
            mCurrentItems = new ArrayList<ItemBase>();
        }
    }

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

        @Override
        public void onError() throws RemoteException {
            super.onError();
            // Error is recorded before posting, so a network-setting reply handled afterwards is
            // ignored.
            mCompleate.add(WaitCommand.Error);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    showErrorDialog();
                }
            });
        }

        @Override
        public void onGetNetStatus(final NetControl value)
                throws RemoteException {

            super.onGetNetStatus(value);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Stores the latest play state and refreshes the navigation bar, which reads
                    // it through the right-button getters.
                    mNetControl = value;
                    dispNowPlaying();
                }
            });
        }

        @Override
        public void onGetSIStatus(final InputSource value)
                throws RemoteException {

            super.onGetSIStatus(value);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mInputSource = value;

                    // Only a status requested by the now-playing button opens playback; the flag
                    // is cleared first so a later reply does nothing.
                    if(mNowPlayingPress){
                        mNowPlayingPress = false;
                        release();
                        mParent.showPlayback(mInputSource);
                    }
                }
            });
        }

        @Override
        public void onGetNetworkSetting(final Network value)
                throws RemoteException {

            super.onGetNetworkSetting(value);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // mNetwork is stored for every non-error reply, because requestListLoad reads
                    // its proxy settings later.
                    if (!mCompleate.contains(WaitCommand.Error)) {
                        mNetwork = value;
                        // With nothing stacked, this reply starts the token load; with pages
                        // already stacked it only hides the progress and redraws the top page.
                        if(mStationStack.isEmpty()){
                            mCompleate.add(WaitCommand.GetNetworkSetting);
                            if(mCompleate.containsAll(mSuccess)){
                                if(mNetwork.isProxy()){
                                    String proxyURL = "";
                                    String port;
                                    if(!mNetwork.isProxyName()){
                                        proxyURL = mNetwork.getProxyname();
                                    }else{
                                        proxyURL = mNetwork.getProxyaddress();
                                    }
                                    port = String.valueOf(mNetwork.getPortNum());
                                    new TokenLoadingTask(mListener, mService.isDemoMode()).execute(TOKEN_URL, TOKEN_URL_BACKUP, proxyURL, port);
                                }else{
                                    new TokenLoadingTask(mListener, mService.isDemoMode()).execute(TOKEN_URL, TOKEN_URL_BACKUP, null, "-1");
                                }
                            }
                        }else{
                            mProgress.hide();
                            ParseData prev = mStationStack.peek();
                            restoreItems(prev);
                        }
                    }
                }
            });
        }

    };

}
