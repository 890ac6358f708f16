/*
 * Runs a three-tab activity whose tabs start on the sleep timer, alarm list and nap screens. Each
 * tab keeps its own back stack of screens inside the shared ViewChanger. A tab tap goes through
 * LocalTabListener to changeTab, which resets that tab's stack and shows its start screen. Screens
 * are AlarmViewBase subclasses inflated into mSetupContent, and they move forward or back through
 * a weak reference to ViewChanger. mTabId indexes every per-tab array, and the first screen
 * appears only in onBindCompleted, after onCreate has found the views.
 */
package com.zendanor.Consolette;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zendanor.Consolette.alarm.AlarmTab;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.NavigationBar;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Alarm extends ActivityEx{

    /**
     * Static, so a later instance of this activity in the same process reopens the last tab; 0
     * selects the sleep timer tab.
     */
    private static int           sLastTabId             = 0;
    private LinearLayout         mSetupContent;
    private LayoutInflater       mFactory;
    private AlarmTab             mAlarmTab;

    /**
     * Set by changeTab for tabs 1 and 2 only; tab 0 keeps whatever value was there before, and
     * each new screen receives it in initializes.
     */
    protected AlarmType          mAlarmType             = AlarmType.Alarm;
    /**
     * Index into mStacks, mCurrents, mTempViewBases and mStartViews, so it must stay in 0..2.
     */
    private int                  mTabId;
    private NavigationBar        mTitlebar;
    private Alarm                mThis                   = this;

    /**
     * One instance serves all three tabs; screens reach it only through a weak reference.
     */
    private ViewChanger          mViewChanger           = new ViewChanger();
    /**
     * Latest screen shown on each tab, so that its storeAppData can run before the stack is
     * popped; allocated with three slots in onCreate.
     */
    private AlarmViewBase []     mTempViewBases;
    private SoundEffect          mSoundEffect;

    /**
     * Start screen per tab id. For tab 2, changeTab swaps in ALARM_NAP_COUNT while a nap is still
     * running.
     */
    private final AlarmViews []  mStartViews            = {AlarmViews.SLEEP_TIMER,
                                                           AlarmViews.ALARM_TOP,
                                                           AlarmViews.ALARM_NAP};

    public enum AlarmType {
        Alarm,
        Nap,
    }

    public enum AlarmViews {
        NONE,
        SLEEP_TIMER,
        SLEEP_TIMER_LEFT,
        ALARM_TOP,
        ALARM_EDIT,
        ALARM_NAP,
        ALARM_NAP_COUNT,
        ALARM_TIMES,
        ALARM_SETTING,
        NAP_TIMES,
        ALARM_REPEAT,
        ALARM_SOURCE,
        ALARM_SOURCE_PRESET,
        ALARM_SNOOZE,
        ALARM_NOTES,
        ALARM_VOLUME,
        ALARM_INTERVAL_TIME,
        WAKE_UP_TIME,
    }

    class LocalTabListener implements AlarmTab.AlarmTabListener {
        @Override
        public void onTapTabButton(int tabButtonId) {
            // The sound plays on every tap, even when changeTab then finds nothing to change.
            mSoundEffect.setSoundEffect();
            changeTab(tabButtonId);
        }
    }

    /**
     * Base for every screen. ViewChanger hands it its dependencies after inflation, and each
     * navigation method plays the sound, calls release, then delegates to the changer.
     */
    public abstract static class AlarmViewBase extends LinearLayoutEx implements NavigationBar.Controller {

        protected final static int  LEFTBUTTON_TEXT  = R.string.navigation_bar_back;
        protected Handler           mHandler         =  new Handler();
        protected SoundEffect       mSoundEffect;
        protected ServiceAdapter    mService;
        protected AlarmType         mAlarmType       = AlarmType.Alarm;
        protected Alarm             mParent;
        protected CommonProgressDialog mProgress;

        /**
         * If the referent has been cleared, the navigation methods still play the sound and
         * release but show nothing.
         */
        private WeakReference<ViewChanger> mViewChanger;

        /**
         * Called before each navigation from the screen and, from changeTab, on every child when
         * the tab is reset.
         */
        protected abstract void release();
        protected abstract void notifyRemoveView();
        public abstract  void   doOnPause();
        public abstract  void   doOnResume();

        public boolean isAlarm() {
            return (mAlarmType == AlarmType.Alarm);
        }

        /**
         * Only the two-argument constructor creates mProgress, so a screen built this way has a
         * null mProgress.
         */
        public AlarmViewBase(Context context) {
            super(context);
        }

        public AlarmViewBase(Context context, AttributeSet attrs) {
            super(context, attrs);
            mProgress = new CommonProgressDialog(context);
            mProgress.setProgressStyle(0);
            mProgress.setMessage(context.getString(R.string.S01_loading));
        }

        private void setViewChanger(ViewChanger viewChanger){
            mViewChanger = new WeakReference<ViewChanger>(viewChanger);
        }

        /**
         * Fields are assigned before initialize() runs so the subclass can use them there. The
         * view changer is attached only afterwards, so mViewChanger is still null during
         * initialize.
         */
        private void initializes(SoundEffect soundEffect, ServiceAdapter service, AlarmType alarmType, Alarm parent) {
            mSoundEffect = soundEffect;
            mService = service;
            mAlarmType = alarmType;
            mParent = parent;
            initialize();
        }

        /**
         * Each of these navigation bar hooks returns null here; subclasses override the ones they
         * need.
         */
        @Override
        public Drawable getLeftButtonImage() {
            return null;
        }
        @Override
        public Integer getLeftTextColor() {
            return null;
        }
        @Override
        public Integer getLeftTextColorId() {
            return null;
        }
        @Override
        public Integer getRightTextColor() {
            return null;
        }
        @Override
        public Integer getRightTextColorId() {
            return null;
        }

        public void showNextView(AlarmViews alarmView, Object obj){
            // The changer is read before release so the screen's cleanup runs whatever the
            // reference holds.
            ViewChanger viewChanger = mViewChanger.get();
            mSoundEffect.setSoundEffect();
            release();
            if (viewChanger != null) {
                viewChanger.showNextView(alarmView, obj);
            }
        }

        public void showNextView(AlarmViews alarmView){
            showNextView(alarmView, null);
        }

        public void showPreviousView(){
            ViewChanger viewChanger = mViewChanger.get();
            mSoundEffect.setSoundEffect();
            release();
            if (viewChanger != null) {
                viewChanger.showPreviousView();
            }
        }

        /**
         * Returns to alarmView, popping the stack only when its top entry is that view; otherwise
         * alarmView is shown with no tag and the stack is untouched.
         */
        public void showAsPreviousView(AlarmViews AlarmView){
            ViewChanger viewChanger = mViewChanger.get();
            mSoundEffect.setSoundEffect();
            release();
            if (viewChanger != null) {
                viewChanger.showAsPreviousView(AlarmView);
            }
        }
    }

    public class ViewChanger {
        private class StackData {
            public Object     tag;
            public AlarmViews view;

            public StackData(AlarmViews view, Object obj){
                this.tag = obj;
                this.view = view;
            }
        }

        /**
         * One stack per tab; each entry holds the screen to return to and the tag it will receive.
         */
        private Stack<StackData> [] mStacks = new Stack[3];
        private AlarmViews [] mCurrents;

        private ViewChanger(){
            for (int i = 0; i < mStacks.length; i++) {
                mStacks[i] = new Stack<StackData>();
            }
            mCurrents = new AlarmViews[]{AlarmViews.NONE, AlarmViews.NONE, AlarmViews.NONE};
        }

        /**
         * Clears every tab's stack but leaves mCurrents as it is.
         */
        protected void close(){
            for (int i = 0; i < mStacks.length; i++) {
                mStacks[i].clear();
            }
        }

        protected void clearStack(){
            mStacks[mTabId].clear();
            mCurrents[mTabId] = AlarmViews.NONE;
        }

        protected AlarmViews getCurrent(){
            return mCurrents[mTabId];
        }
        /**
         * With an empty stack the view stays NONE, so showView finishes the activity. The outgoing
         * screen stores its data before the pop.
         */
        protected void showPreviousView(){
            AlarmViews alarmView = AlarmViews.NONE;
            Object obj = null;

            if(!mStacks[mTabId].empty()){
                mTempViewBases[mTabId].storeAppData();

                StackData stackData = mStacks[mTabId].pop();
                alarmView= stackData.view;
                obj      = stackData.tag;

            }

            showView(alarmView, obj);
        }
        public void showAsPreviousView(AlarmViews alarmView){
            Object obj = null;

            // Example: stack [ALARM_TOP] with ALARM_SETTING shown. showAsPreviousView(ALARM_TOP)
            // pops and shows ALARM_TOP with the stored tag, while showAsPreviousView(ALARM_REPEAT)
            // shows ALARM_REPEAT with a null tag and keeps the stack.
            if(!mStacks[mTabId].empty() && mStacks[mTabId].peek().view == alarmView){
                mTempViewBases[mTabId].storeAppData();

                StackData stackData = mStacks[mTabId].pop();
                alarmView = stackData.view;
                obj       = stackData.tag;
            }

            showView(alarmView, obj);
        }

        protected void showNextView(AlarmViews alarmView){
            showNextView(alarmView, null);
        }

        protected void showNextView(AlarmViews alarmView, Object obj){
            // ALARM_EDIT never records the screen it came from. From ALARM_TOP with an empty
            // stack, going to edit and then back finds the stack empty and finishes the activity.
            if(alarmView != AlarmViews.ALARM_EDIT){
                // The pushed entry pairs the current screen with obj, the tag meant for the next
                // screen, so returning later hands that same object back to the earlier screen.
                mStacks[mTabId].push(new StackData(mCurrents[mTabId], obj));
            }
            showView(alarmView, obj);
        }

        protected void showView(AlarmViews  alarmView, Object obj){
            int resourceId = 0;

            // NONE means there is nowhere left to go on this tab: the tab is reset and the
            // activity closes.
            if (alarmView == AlarmViews.NONE){
                mStacks[mTabId].clear();
                mCurrents[mTabId] = AlarmViews.NONE;
                finish();
                return;
            }

            // SLEEP_TIMER_LEFT and WAKE_UP_TIME have no layout and fall to the exception.
            switch(alarmView){
                case SLEEP_TIMER:
                    resourceId = R.layout.sleeptimer;
                    break;
                case ALARM_TOP:
                    resourceId = R.layout.alarm_list;
                    break;
                case ALARM_EDIT:
                    resourceId = R.layout.alarm_edit;
                    break;
                case ALARM_NAP:
                    resourceId = R.layout.nap;
                    break;
                case ALARM_NAP_COUNT:
                    resourceId = R.layout.nap_count;
                    break;
                case ALARM_TIMES:
                    resourceId = R.layout.alarm_times;
                    break;
                case ALARM_SETTING:
                    resourceId = R.layout.alarm_setting;
                    break;
                case NAP_TIMES:
                    resourceId = R.layout.nap_times;
                    break;
                case ALARM_REPEAT:
                    resourceId=R.layout.alarm_repeat;
                    break;
                case ALARM_SOURCE:
                    resourceId=R.layout.alarm_source;
                    break;
                case ALARM_SOURCE_PRESET:
                    resourceId=R.layout.alarm_preset;
                    break;
                case ALARM_SNOOZE:
                    resourceId=R.layout.alarm_snooze;
                    break;
                case ALARM_NOTES:
                    resourceId=R.layout.alarm_notes;
                    break;
                case ALARM_VOLUME:
                    resourceId=R.layout.alarm_volume;
                    break;
                case ALARM_INTERVAL_TIME:
                    resourceId=R.layout.interval_time;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // Every child is cast to AlarmViewBase, so mSetupContent must only ever hold screens.
            int nChildren = mSetupContent.getChildCount();
            for (int i = 0; i < nChildren; i++) {
                AlarmViewBase alarmViewBase =  (AlarmViewBase)mSetupContent.getChildAt(i);
                alarmViewBase.notifyRemoveView();
            }

            // Inflated without attaching so the tag and dependencies are set before the view joins
            // the container; the tag is set first so initialize can read it.
            AlarmViewBase alarmViewBase = (AlarmViewBase)mFactory.inflate(resourceId, mSetupContent, false);
            alarmViewBase.setTag(obj);
            alarmViewBase.initializes(mSoundEffect, mService, mAlarmType, mThis);
            alarmViewBase.setViewChanger(this);
            // Kept so a later back navigation can make this screen store its data.
            mTempViewBases[mTabId] = alarmViewBase;
            mTitlebar.setView(alarmViewBase);

            mSetupContent.removeAllViews();
            mSetupContent.addView(alarmViewBase);
            mCurrents[mTabId] = alarmView;

            // The highlighted tab follows the screen type, not mTabId directly.
            updateButtonsState(alarmView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm);

        mFactory = getLayoutInflater();

        mTitlebar = (NavigationBar)findViewById(R.id.navigation_bar);
        mTitlebar.initialize();

        mSetupContent = (LinearLayout)findViewById(R.id.alarm_container);

        mAlarmTab = (AlarmTab)findViewById(R.id.alarm_tab);
        mAlarmTab.setAlarmTabListener(new LocalTabListener());

        // One slot per tab, matching the three stacks.
        mTempViewBases = new AlarmViewBase[3];

        // Shared by this activity and every screen it creates.
        mSoundEffect = new SoundEffect(this);
    }

    @Override
    public void onBindCompleted() {
        super.onBindCompleted();
        // The first screen is shown here rather than in onCreate. On the first call mTabId and
        // sLastTabId are both 0, but the current view NONE differs from SLEEP_TIMER, so the tab is
        // built.
        changeTab(sLastTabId);
        registerDLNAPlayback();
    }

    @Override
    public void doOnResume() {
        AlarmViews av = mViewChanger.getCurrent();
        // Screens are forwarded the resume only while one is shown.
        if(av != null && av != AlarmViews.NONE){
            int nChildren = mSetupContent.getChildCount();
            for (int i = 0; i < nChildren; i++) {
                AlarmViewBase alarmViewBase =  (AlarmViewBase)mSetupContent.getChildAt(i);
                alarmViewBase.doOnResume();
            }
        }
        registerDLNAPlayback();
    }

    @Override
    public void doOnPause() {
        AlarmViews av = mViewChanger.getCurrent();
        if(av != null && av != AlarmViews.NONE){
            int nChildren = mSetupContent.getChildCount();
            for (int i = 0; i < nChildren; i++) {
                AlarmViewBase alarmViewBase =  (AlarmViewBase)mSetupContent.getChildAt(i);
                alarmViewBase.doOnPause();
            }
        }
        // Paired with the registration in doOnResume and onBindCompleted.
        unregisterDLNAPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Screens get notifyRemoveView here but not release.
        int nChildren = mSetupContent.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            AlarmViewBase alarmViewBase =  (AlarmViewBase)mSetupContent.getChildAt(i);
            alarmViewBase.notifyRemoveView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Activity's default
        // onKeyDown handling is skipped.
        return false;
    }

    private void changeTab(int tabId) {

        int oldTabId = mTabId;
        mTabId = tabId;
        // Tab 0 leaves mAlarmType unchanged.
        switch(mTabId){
            case 1:
                mAlarmType = AlarmType.Alarm;
                break;
            case 2:
                mAlarmType = AlarmType.Nap;
                break;
            default:
                break;
        }

        AlarmViews next = mStartViews[mTabId];
        if(mTabId == 2){
            // A positive remaining time means a nap is running, so the nap tab opens on its
            // countdown screen.
            int remainSec = AlarmBean.Query.getValidNap(getApplicationContext());
            if(remainSec > 0) {
                next = AlarmViews.ALARM_NAP_COUNT;
            }
        }

        AlarmViews av = mViewChanger.getCurrent();
        // Rebuilds only on a real tab change or when the tab is off its start screen. On tab 1 at
        // ALARM_EDIT, tapping tab 1 gives ALARM_EDIT != ALARM_TOP, so the stack is cleared and
        // ALARM_TOP shown; tapping again changes nothing.
        if(oldTabId != mTabId || av != next){
            int nChildren = mSetupContent.getChildCount();
            for (int i = 0; i < nChildren; i++) {
                AlarmViewBase alarmViewBase =  (AlarmViewBase)mSetupContent.getChildAt(i);
                // The children still belong to the previous tab and are released before its
                // screens are replaced.
                alarmViewBase.release();
            }

            // Only the new tab's stack is cleared; other tabs keep theirs.
            mViewChanger.clearStack();
            mViewChanger.showView(next,  null);

            mAlarmTab.updateTabButton(mTabId);
            // Remembered statically for the next instance's onBindCompleted.
            sLastTabId = mTabId;
        }
    }

    /**
     * Maps a screen to the tab button to highlight: 0 sleep timer, 1 alarm, 2 nap.
     */
    protected void updateButtonsState(AlarmViews view){
        int id;
        switch(view){
        case SLEEP_TIMER:
        case SLEEP_TIMER_LEFT:
            id = 0;
            break;
        case ALARM_TOP:
        case ALARM_EDIT:
        case ALARM_TIMES:
        case ALARM_SETTING:
        case ALARM_REPEAT:
            id = 1;
            break;
        case ALARM_NAP:
        case ALARM_NAP_COUNT:
        case NAP_TIMES:
            id = 2;
            break;
        // These screens serve both alarm and nap, so the tab follows mAlarmType.
        case ALARM_SOURCE:
        case ALARM_SOURCE_PRESET:
        case ALARM_SNOOZE:
        case ALARM_NOTES:
        case ALARM_VOLUME:
        case ALARM_INTERVAL_TIME:
            if(mAlarmType == AlarmType.Alarm){
                id = 1;
            }
            else {
                id = 2;
            }
            break;
        default:
            // Reached for NONE and WAKE_UP_TIME.
            throw new IllegalArgumentException();
        }
        mAlarmTab.updateTabButton(id);
    }
}
