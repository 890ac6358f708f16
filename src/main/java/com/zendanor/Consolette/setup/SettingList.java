/*
 * Builds the setup menu once two device values have arrived: the clock status and the friendly
 * name. initialize shows a progress dialog and requests both. Each answer in mCallback is handled
 * on mHandler, stored and marked in mCompleate, and the answer that completes mSuccess hides the
 * dialog and calls createViewComponent to inflate the rows into mItems. An error marks mCompleate
 * with WaitCommand.Error, so later answers are ignored, and it shows a connection error. Each
 * arrow row carries its target view as a tag so onClick can open it, and the beep switch writes
 * the app sound setting directly.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.SwitchButton;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.EnumSet;

public class SettingList extends Setting.SetttingViewBase implements View.OnClickListener, SwitchButton.OnStatusChangedListener {
    private static final int TITLEBAR_TITLE = R.string.S08_setup;
    private DSDDevice mCurrentDevice;
    private LinearLayoutEx mItems;
    private View mDevicesView;
    private View mClockView;
    private View mLanguageView;
    private LayoutInflater mInflater;
    private String mFriendlyName;
    private Clock mClock;
    // The list is built once every command in mSuccess has answered.
    private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
    private EnumSet<WaitCommand> mSuccess = EnumSet.of(
        WaitCommand.GetClockStatus, WaitCommand.GetFriendlyName
    );

    public SettingList(Context context) {
        super(context);
    }

    public SettingList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        LogUtil.IN();
        // The dialog stays up until both answers arrive, and the callbacks build the list only
        // while it is still showing.
        mProgress.doShow();
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        mInflater = LayoutInflater.from(getContext());
        mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

        // The two requests may answer in either order, so each callback checks whether the other
        // one has already completed.
        mService.getClockStatus();
        mService.getFriendlyName();
        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {

    }

    @Override
    public void doOnPause() {

    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        // Only tags of type Setting.SetttingViews open a view; rows and the device label set their
        // targets with setTag.
        if(o != null && o instanceof Setting.SetttingViews) {
            Setting.SetttingViews next = (Setting.SetttingViews)o;
            switch(next) {
            case VIEW_CONTROL_DEVICE:
            case VIEW_LANGUAGE_SETTING_MANUAL:
            case VIEW_CLOCK:
            case VIEW_DISPLAYSETTINGS:
            case VIEW_SOURCE:
            case VIEW_PRESE:
            case VIEW_NETLINK:
            case VIEW_THEME:
            case VIEW_NETWORKSETTING:
            case VIEW_VOLUMESETTINGS:
            case VIEW_ABOUT:
                showNextView(next);
                break;
            // Any other SetttingViews value lands here, and the click does nothing.
            default:
                break;
            }
        }
    }

    @Override
    public int getTitleTextId() {
        return TITLEBAR_TITLE;
    }

    @Override
    public void onLeftButtonClick() {
        // Back works only after both answers have arrived; while loading, or after an error left
        // one missing, the tap is ignored.
        if(mCompleate.containsAll(mSuccess)) showPreviousView();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public CharSequence getTitleText() {

        return null;
    }

    @Override
    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonTextId() {
        return 0;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public void storeAppData() {

    }

    @Override
    protected void release() {
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    /**
     * Inflates one arrow row into mItems, tags it with next and listens for its clicks. When
     * isVisible is false, the option text is removed from the layout so only the label shows.
     * Returns the row so callers can fill its option text.
     */
    private View createTextArrowView(
        int text, Setting.SetttingViews next, boolean isVisible) {

        LogUtil.IN();
        View layout = mInflater.inflate(
            R.layout.setup_item_text_arrow, mItems, false);
        layout.setTag(next);
        layout.setOnClickListener(this);

        TextViewEx item = (TextViewEx)layout.findViewById(R.id.text);
        item.setText(text);
        FontUtil.setTypefaceRoman(item);

        TextViewEx itemoption = (TextViewEx) layout.findViewById(R.id.text_option);
        FontUtil.setTypefaceRoman(itemoption);
        if (!isVisible) {
            itemoption.setVisibility(View.GONE);
        }

        mItems.addView(layout);
        LogUtil.OUT();
        return layout;
    }

    private void createTextSwitchView(int text) {
        LogUtil.IN();
        LogUtil.d(LogUtil.formatInt("text", text));
        View layout = mInflater.inflate(
            R.layout.setup_item_text_switch, mItems, false);

        TextViewEx item = (TextViewEx)layout.findViewById(R.id.item_text);
        item.setText(text);
        FontUtil.setTypefaceRoman(item);

        SwitchButton switchButton = (SwitchButton) layout.findViewById(R.id.btn_switch);

        // The switch starts from the saved app sound setting, and the listener is attached only
        // afterwards, so setting the starting state cannot reach onStatusChanged.
        boolean beepState = getBeepState();
        if (beepState) {
           switchButton.turnSwitchButtonON();
        } else {
           switchButton.turnSwitchButtonOFF();
        }

        switchButton.setOnStatusChangedListener(this);

        mItems.addView(layout);
        LogUtil.d(LogUtil.formatObject(layout));
        LogUtil.OUT();
    }

    @Override
    public void onStatusChanged(SwitchButton button) {
        // Each toggle is saved at once as an app setting; nothing is sent to the device.
        AppSettings.setAppSounds(mContext, button.isSwitchButtonON());
    }

    private void createTextTitle(int text) {
        LogUtil.IN();
        // A zero resource id gives an empty title, which createBlank uses as a spacer row.
        if(text == 0) createTextTitle("");
        else createTextTitle(getContext().getString(text));
        LogUtil.OUT();
    }

    private void createTextTitle(String text) {
        LogUtil.IN();
        View layout = mInflater.inflate(R.layout.setup_text_title, mItems, false);
        TextViewEx item = (TextViewEx)layout.findViewById(R.id.text_title);
        FontUtil.setTypefaceBd(item);
        item.setText(text);
        mItems.addView(layout);
        LogUtil.OUT();
    }

    private String getLangString() {
        String lastLang = AppSettings.getLanguage(getContext());

        // The saved display code is mapped to its enum so the row shows the localized language
        // name.
        Language.Type current = Language.Type.getDispObject(lastLang);

        return current.getResString(mContext);
    }

    private boolean getBeepState() {
        return AppSettings.getAppSounds(mContext);
    }

    /**
     * Adds num empty title rows as vertical spacing.
     */
    private void createBlank(int num){
        for (int i = 0; i < num; i++) {
            createTextTitle(0);
        }
    }

    /**
     * Rows are appended in call order, so this order is the on-screen order. It must run after
     * both answers, since it reads mFriendlyName and mClock.
     */
    private void createViewComponent() {
        createTextTitle(R.string.S08_app_setting);

        mDevicesView = createTextArrowView(
            R.string.S08_devices, Setting.SetttingViews.VIEW_CONTROL_DEVICE, true);
        // mCurrentDevice is read here rather than in initialize; its device information decides
        // whether the theme row appears.
        mCurrentDevice = mService.getCurrentDevice();
        TextViewEx device = (TextViewEx)mDevicesView.findViewById(R.id.text_option);
        // The option label gets the same tag and listener as its row, so tapping the friendly name
        // also opens the device view.
        device.setTag(Setting.SetttingViews.VIEW_CONTROL_DEVICE);
        device.setText(mFriendlyName);
        device.setOnClickListener(this);
        createTextSwitchView(R.string.S08_beep_sound);

        boolean isThemeSupport = mCurrentDevice.getDeviceInfomation().isDeviceColorSupport();
        if(isThemeSupport) createTextArrowView(R.string.S08_theme, Setting.SetttingViews.VIEW_THEME, false);

        mLanguageView = createTextArrowView(
            R.string.S08_language, Setting.SetttingViews.VIEW_LANGUAGE_SETTING_MANUAL, true);
        TextViewEx languageMode =
            (TextViewEx)mLanguageView.findViewById(R.id.text_option);
        languageMode.setText(getLangString());

        // In demo mode the device section is skipped, leaving the app settings rows followed by
        // About.
        if(!mService.isDemoMode()) {
            String friendlySetting = mFriendlyName + " " +getContext().getString(R.string.S08_friendly_name_setting);
            createTextTitle(friendlySetting);
            mClockView = createTextArrowView(
                R.string.S08_clock_settings, Setting.SetttingViews.VIEW_CLOCK, true
            );
            TextViewEx clockMode =
                (TextViewEx)mClockView.findViewById(R.id.text_option);

            String[] clockStr = getResources().getStringArray(R.array.S08_set_clock);
            // The first entry of the array labels the automatic clock, and the second labels any
            // other mode.
            if(mClock.isAuto()) clockMode.setText(clockStr[0]);
            else                clockMode.setText(clockStr[1]);

            createTextArrowView(
                R.string.S08_network_settings, Setting.SetttingViews.VIEW_NETWORKSETTING, false
            );
            createTextArrowView(
                R.string.S08_volume_settings, Setting.SetttingViews.VIEW_VOLUMESETTINGS, false
            );
            createTextArrowView(
                R.string.S08_display_brightness, Setting.SetttingViews.VIEW_DISPLAYSETTINGS, false
            );
            createTextArrowView(
                R.string.S08_source_rename, Setting.SetttingViews.VIEW_SOURCE, false
            );
            createTextArrowView(
                R.string.S08_edit_preset, Setting.SetttingViews.VIEW_PRESE, false
            );
        }
        // One blank row before About and three after it pad the end of the list.
        createBlank(1);
        createTextArrowView(
        R.string.S08_about, Setting.SetttingViews.VIEW_ABOUT, false
        );
        createBlank(3);
    }

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onError() throws RemoteException {
            super.onError();
            // Error is added before the post, so answers handled after it see the flag and are
            // dropped.
            mCompleate.add(WaitCommand.Error);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    release();
                    mActivity.showConnectionError();
                }
            });
        }

        @Override
        public void onGetClockStatus(Clock value) throws RemoteException {
            super.onGetClockStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An answer that arrives after an error is dropped, so the list is never built
                    // on a failed load.
                    if(!mCompleate.contains(WaitCommand.Error)) {
                        mClock = value;
                        mCompleate.add(WaitCommand.GetClockStatus);
                        // With GetClockStatus arriving first and GetFriendlyName second, only the
                        // second answer finds both flags and builds the list; the isShowing check
                        // also ties building to the dialog still being up.
                        if(mCompleate.containsAll(mSuccess) && mProgress.isShowing()) {
                            mProgress.hide();
                            createViewComponent();
                        }
                    }
                }
            });
        }

        @Override
        public void onGetFriendlyName(String value) throws RemoteException {
            super.onGetFriendlyName(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same flow as the clock answer; it stores the name shown on the devices row
                    // and in the device section title.
                    if(!mCompleate.contains(WaitCommand.Error)) {
                        mFriendlyName = value;
                        mCompleate.add(WaitCommand.GetFriendlyName);
                        if(mCompleate.containsAll(mSuccess) && mProgress.isShowing()) {
                            mProgress.hide();
                            createViewComponent();
                        }
                    }
                }
            });
        }
    };
}
