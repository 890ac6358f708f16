/*
 * Drives the start-up screen. Once the service is bound and boot is complete, it registers for
 * service callbacks, settles the UI language, checks Wi-Fi, asks the service to search for devices
 * and reacts to the search and device-information callbacks. Each stage raises an animated loading
 * value that picks one of the loading background skins. A single device, or one chosen in Setting,
 * leads to a device-information request and, on success, to Home; no device or an information
 * error leads to Setting, and Wi-Fi being off leads to a demo-or-exit dialog. mIsAppBooting keeps
 * bind and resume from restarting a boot already under way, and pause clears it together with the
 * callbacks.
 */
package com.zendanor.Consolette;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Clock;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceDLNACallback;
import com.zendanor.ConsoletteLib.IServiceDLNACallbackStub;
import com.zendanor.ConsoletteLib.IServiceFunctionCallback;
import com.zendanor.ConsoletteLib.IServiceFunctionCallbackStub;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * boot.
 *
 */

public class Boot extends ActivityEx {

    /** requestCode: language. */
    public static final int REQUEST_LANG = 1;

    /** requestCode: control. */
    public static final int REQUEST_CONTROL = 2;

    /** requestCode: setup. */
    public static final int REQUEST_SETUP = 3;

    /** requestCode: Special boot. */
    public static final int REQUEST_SPECIAL_BOOT = 4;

    /** responseCode: setup. */
    public static final int RESPONSE_SETUP = 5;

    /** Intent extra: boot type. */
    public static final String EXTRA_BOOT_TYPE = "EXTRA_BOOT_TYPE";

    /** This activity. */
    private Boot mApp = this;

    /** Handler. */
    protected Handler mHandler = new Handler();

    /** Boot loading progress. */
    protected Handler mProgressHandler;

    /** Marantz style loading progress. */
    private ProgressForMarantz mStylishProgress;

    /**
     * true: app booting has been started.
     * false: app booting is not started.
     */
    protected boolean mIsAppBooting;

    /**
     * Inflates the boot layout only when isContentView allows it; the boot work itself waits for
     * doStart, which relies on mService.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isContentView()) {
            setContentView(R.layout.boot);
        }
    }

    /**
     * Called on bind service completed. <br />
     * Callback a bindService method.
     */
    @Override
    public void onBindCompleted() {
        super.onBindCompleted();
        // Binding may finish after the resume, so the boot is also attempted here; doStart does
        // nothing until isBootCompleted is true.
        doStart();
    }

    @Override
    public void doOnResume () {
        // Each resume re-registers the callbacks that doOnPause removed and, unless mIsAppBooting
        // is set, starts the boot again.
        doStart();
    };

    /**
     * A method to determine whether the call setContentView().
     *
     * @return  true : The caller can setContentView(). / false : can not to setContentView().
     */
    protected boolean isContentView() {
        // Subclasses may return false to keep their own layout, but dispStartLoading still looks
        // up R.id.boot, R.id.home_contents_image and R.id.loading, so that layout needs those
        // views.
        return true;
    }

    /**
     * Start the boot.
     */
    public void doStart() {
        // Callbacks are registered before startAppBooting so that results of the search it
        // triggers reach mAppCallback and mDLNACallback.
        if (isBootCompleted()) {
            mService.registerCallback(mAppCallback);
            mService.registerCallback(mDLNACallback);
            // Bind and resume both arrive here, and this flag stops the second of them from
            // starting another boot.
            if (!mIsAppBooting) {
                startAppBooting();
            }
        }
    }

    /**
     * Update the loading progress.
     *
     * @param progress
     *            0-100
     */
    protected void updateProgress(final int progress) {

        // Nothing is shown before dispStartLoading has created the progress object, so earlier
        // calls are dropped.
        if (mStylishProgress != null) {

            int nowPos = mStylishProgress.getProgress();
            // If the changed value < current value , change the value.
            if(nowPos > progress){
                mStylishProgress.setProgress(progress);
            }

            // Each call installs a new self-rescheduling handler that steps toward this call's
            // target: one unit every 10 ms below 100, five units every 1 ms for 100. For example,
            // 25 to 50 takes 25 steps, about 250 ms, and 90 to 100 takes two steps, stopping
            // because pos is no longer below 100.
            mProgressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int pos = mStylishProgress.getProgress();
                    if (pos < progress) {

                        if(progress >= 100){
                            mStylishProgress.incrementProgressBy(5);
                            // The next step is sent through the field, so after a later call has
                            // replaced the handler the chain continues toward that newer call's
                            // target.
                            mProgressHandler.sendEmptyMessageDelayed(0, 1);
                        } else{
                            mStylishProgress.incrementProgressBy(1);
                            mProgressHandler.sendEmptyMessageDelayed(0, 10);
                        }
                    }
                }
            };
            mProgressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Call every time you boot up the device.
     * <p>
     * <ul>
     * <li>Get the language settings from AppSettings.</li>
     * <li>Language settings is not stored, launches the Setting class.</li>
     * <li>Call changeLanguage</li>
     * </ul>
     * </p>
     */
    protected void startAppBooting() {
        LogUtil.v("do startAppBooting");

        // Set before any work so that a doStart arriving from bind or resume while this boot runs
        // does not begin it a second time.
        mIsAppBooting = true;

        // A saved language is applied with the country of the current default locale, and the
        // search starts without showing Setting.
        String lastLang = AppSettings.getLanguage(getApplicationContext());
        if (lastLang != null) {
            Locale l = Locale.getDefault();
            MyApplication app = ((MyApplication)getApplicationContext());
                app.changeLanguage(lastLang, l.getCountry());
            startDeviceSearch();
        } else {
            // If the system language is supported,
            // apply it instead of going to Setting
            Locale l = Locale.getDefault();
            try {
                // getDispObject acts as the support check. Any exception in this block, including
                // one from applying or saving the language, sends the user to Setting. On success
                // the system language is saved, so later boots take the first branch.
                Language.Type.getDispObject(l.getLanguage());
                MyApplication app = ((MyApplication)getApplicationContext());
                    app.changeLanguage(l.getLanguage(), l.getCountry());
                    AppSettings.setLanguage(getApplicationContext(), l.getLanguage());
                startDeviceSearch();
            } catch (Exception e) {
                // Boot type 1 marks the language step; the result comes back to onActivityResult
                // as REQUEST_LANG, which starts the search.
                Intent i = new Intent(getApplicationContext(), Setting.class);
                i.putExtra(EXTRA_BOOT_TYPE, 1);
                startActivityForResult(i, REQUEST_LANG);
            }
        }
    }

    @Override
    public void doOnPause () {
        // Callbacks are removed only when doStart could have registered them; clearing
        // mIsAppBooting lets the next resume restart the boot unless onActivityResult sets the
        // flag again first.
        if (isBootCompleted()) {
            mService.unregisterCallback(mAppCallback);
            mService.unregisterCallback(mDLNACallback);
            mIsAppBooting = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback on returning from the Setting class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.v("do onActivityResult");

        switch (requestCode) {
            case REQUEST_LANG:
                // The boot goes on from here, so the resume that follows does not start it again.
                mIsAppBooting = true;
                startDeviceSearch();
                break;
            case REQUEST_CONTROL:
                mIsAppBooting = true;
                // After the user picks a device in Setting, information is requested as for a
                // single hit, with isLastOne false, so success in mAppCallback runs the full
                // setup.
                mService.getDeviceInfomation(false);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass key handling is skipped and every key is reported as not consumed;
        // onKeyUp below does the same.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK to a caller that started this screen for a result.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Start searching devices.
     */
    protected void startDeviceSearch(){
        LogUtil.v("do startDeviceSearch");

        // The loading views and the progress object are created here, so updateProgress only has
        // an effect from this point on.
        dispStartLoading();
        updateProgress(25);
        // To call the device search, you have to connect to wifi.
        if( !isWifiEnabled()) {

            // If you don't call the device search, Load bar is stopping,
            // then, show alert.
            dispDemoOrExit();
        } else {
            // The outcome arrives later through the mDLNACallback methods, each of which moves the
            // bar further.
            mService.deviceSearch();
            updateProgress(50);
        }
    }

    /**
     * Show alert.
     */
    protected void dispDemoOrExit(){
        LogUtil.v( "do dispDemoOrExit" );

        // The bar is filled to 100 before the dialog appears, and the work runs as a task posted
        // to mHandler.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateProgress(100);

                CommonAlertDialog alert = new CommonAlertDialog(mApp, R.string.P01_message );
                    // Demo turns on demo mode in the service, opens Home with CLEAR_TOP and closes
                    // this screen.
                    alert.setNegativeListener(R.string.P01_demo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.v("do  CommonAlertDialog#onClick");
                            mService.setDemoMode(true);

                            Intent intent = new Intent(mApp, Home.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mApp.startActivity(intent);
                            mApp.finish();
                        }
                    });
                    // Exit calls finishAll on the application object.
                    alert.setPositiveListener(R.string.P01_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog , int which) {
                        LogUtil.v("do CommonAlertDialog#onClick");
                            MyApplication app = (MyApplication) getApplicationContext();
                                app.finishAll();
                            }
                    });
                showDialog(alert);
            }
        });
    }

    /**
     * Show Setup class.
     */
    protected void dispDemoOrSetup() {
        LogUtil.v("do dispDemoOrSetup");

        // onNoHitDevice and onGetDeviceInfoError call this directly from service callbacks without
        // posting, so the UI work is posted to mHandler here.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateProgress(100);

                Intent i = new Intent(getApplicationContext(), Setting.class);

                // The launch intent's boot type is read behind null checks; only when it equals
                // RESPONSE_SETUP does Setting open without a transition animation. Setting is
                // started with boot type 3 and not for a result, so nothing returns to
                // onActivityResult.
                if ( getIntent() != null && getIntent().getExtras() != null &&
                    getIntent().getExtras().getInt(EXTRA_BOOT_TYPE) == RESPONSE_SETUP) {

                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                i.putExtra(EXTRA_BOOT_TYPE, 3);
                startActivity(i);
            }
        });
    }

    /**
     * Holds a value from 0 to 100 and shows it by swapping the background skin of the loading
     * layout rather than drawing a bar.
     */
    protected class ProgressForMarantz {

        protected int mProgress;
        protected RelativeLayoutEx mParentView;

        public ProgressForMarantz(RelativeLayoutEx view){
            mParentView = view;
            mProgress = 0;
        }

        public void setProgress(int progress) {
            // Out-of-range values, such as 101 after a five-unit step from 96, are clamped into 0
            // to 100.
            mProgress = Math.min(100, Math.max(0, progress));
            String[] skins = {"bg_loading", "bg_loading_01", "bg_loading_02", "bg_loading_03", "bg_loading_04",
                              "bg_loading_05", "bg_loading_06", "bg_loading_07", "bg_loading_08", "bg_loading_09",
                              "bg_loading_10", "bg_loading_11", "bg_loading_12", "bg_loading_13", "bg_loading_14",
                              "bg_loading_15", "bg_loading_16"};
            // Maps the value to a skin index capped at 16: 0 gives (0+8)/6 = 1, 25 gives 5, 50
            // gives 9, 90 gives 16, and 100 gives 18, which is capped to 16.
            int index = Math.min(((mProgress + 8) / 6), 16);
            mParentView.setBackgroundResourceSkin(skins[index]);
            mParentView.invalidate();
        }

        public void incrementProgressBy(int inc) {
            setProgress(mProgress + inc);
        }

        public int getProgress() {
            return mProgress;
        }
    }

    /**
     * Show Screen for loading.
     */
    protected void dispStartLoading() {

        LogUtil.v("do dispStartLoading");

        RelativeLayoutEx layout = (RelativeLayoutEx) findViewById(R.id.boot);
        layout.setVisibility(View.VISIBLE);

        ImageViewEx iv = (ImageViewEx) findViewById(R.id.home_contents_image);
        iv.setVisibility(View.VISIBLE);

        // Each call builds a fresh progress object at 0, so a repeated search starts the bar over
        // from the lowest skin.
        mStylishProgress = new ProgressForMarantz(layout);

        TextViewEx tv = (TextViewEx)findViewById(R.id.loading);
        tv.setText(R.string.S01_loading);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Get the Wi-Fi connection status.
     *
     * @return
     *  <ul>
     *    <li> true: Wi-Fi is enabled.  </li>
     *    <li> false: Wi-Fi is disabled. </li>
     *  </ul>
     */
    protected boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // This tests only whether Wi-Fi is switched on, not whether a network is connected.
        return wifi.isWifiEnabled();
    }
    /** Service function callback. */
    protected IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub() {

        // Posts its work to mHandler. When isLastOne is false it runs the full setup before
        // opening Home; when true, as requested by onLastOneHitDevice, it goes straight to Home.
        @Override
        public void onGetDeviceInfoSuccess(final boolean isLastOne)
        throws RemoteException {
            super.onGetDeviceInfoSuccess(isLastOne);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateProgress(90);
                    if (!isLastOne) {
                        // clear control items
                        AppSettings.clearControlItems(mApp);
                        // The device the service currently holds supplies the skin colour,
                        // language list, UDN and IP used below.
                        DSDDevice d = mService.getCurrentDevice();

                        int color = d.getDeviceInfomation().getDeviceColor();
                        // The device colour is stored under "skin" in the "skin_option"
                        // preferences, written asynchronously by apply.
                        SharedPreferences pref = getSharedPreferences("skin_option", Context.MODE_WORLD_WRITEABLE);
                        pref.edit().putInt("skin", color).apply();

                        // set device language using app language settings
                        boolean isFind = false;
                        String currentLandStr = AppSettings.getLanguage(getApplicationContext());
                        // The app's saved language is compared with each language the device
                        // reports, and the first equal type is sent to the device.
                        Language.Type currentLang = Language.Type.getDispObject(currentLandStr);
                        List<String> languages = d.getDeviceInfomation().getLanguages();
                        for (String lang : languages) {
                            Language.Type langType = Language.Type.getDevInfoObject(lang);
                            if (langType.equals(currentLang)) {
                                mService.setLangSetting(langType);
                                isFind = true;
                                break;
                            }
                        }
                        if (!isFind) {
                            // With no match, English is used everywhere: on the device, in the
                            // saved settings and in the app's locale.
                            Language.Type lang = Language.Type.ENG;
                            mService.setLangSetting(lang);
                            AppSettings.setLanguage(getApplicationContext(), lang.getDispString());
                            MyApplication app = ((MyApplication)getApplicationContext());
                            app.changeLanguage(lang.getDispString(), Locale.ENGLISH.getCountry());
                        }

                        // clock
                        Clock c = new Clock();
                        // Sends the clock with mode true, summer time set to whether the default
                        // time zone is in daylight time right now, and the zone value taken from
                        // Clock itself.
                        c.setMode(true);
                        c.setSummer(TimeZone.getDefault().inDaylightTime(new Date()));
                        c.setTimeZone(c.getTimeZoneValue());
                        mService.setClock(c);

                        // store Last UDN/IP
                        AppSettings.setLastUDN(getApplicationContext(), d.getUdn());
                        AppSettings.setLastIP(getApplicationContext(), d.getIpAddress());
                    }

                    // Boot App
                    updateProgress(100);
                    // Both branches end here: Home opens with CLEAR_TOP and this screen finishes.
                    Intent intent = new Intent(mApp, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mApp.startActivity(intent);
                    mApp.finish();
                }
            });
        }

        @Override
        public void onGetDeviceInfoError() throws RemoteException {
            // An information failure falls back to the Setting screen through dispDemoOrSetup.
            super.onGetDeviceInfoError();
            // get device information error
            dispDemoOrSetup();
        }
    };

    /** Service DLNA callback. */
    protected IServiceDLNACallback mDLNACallback = new IServiceDLNACallbackStub() {

        @Override
        public void onMultiHitDevice() throws RemoteException {
            super.onMultiHitDevice();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Several devices were found, so Setting with boot type 2 lets the user
                    // choose; the choice returns as REQUEST_CONTROL.
                    updateProgress(80);
                    Intent i = new Intent(getApplicationContext(), Setting.class);
                    i.putExtra(EXTRA_BOOT_TYPE, 2);
                    startActivityForResult(i, REQUEST_CONTROL);

                }
            });
        }

        @Override
        public void onOneHitDevice() throws RemoteException {
            super.onOneHitDevice();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // One device was found, so information is requested with isLastOne false and
                    // success runs the full setup.
                    updateProgress(70);
                    mService.getDeviceInfomation(false);
                }
            });
        }

        @Override
        public void onNoHitDevice() throws RemoteException {
            super.onNoHitDevice();
            // No device was found, so boot falls back to Setting; dispDemoOrSetup posts its own UI
            // work.
            dispDemoOrSetup();
        }

        @Override
        public void onLastOneHitDevice() throws RemoteException {
            super.onLastOneHitDevice();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateProgress(70);
                    // isLastOne true makes onGetDeviceInfoSuccess skip the settings refresh and
                    // open Home directly.
                    mService.getDeviceInfomation(true);
                }
            });
        }
    };
}
