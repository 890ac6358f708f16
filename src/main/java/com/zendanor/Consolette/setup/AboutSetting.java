/*
 * Builds the settings page that shows the app name, version string and icon, and wires the
 * about-this-app, website and legal buttons to one shared click listener. initialize must run
 * after the layout is inflated, because it looks up each view by id. Each wired button carries its
 * Type constant as a tag, and AboutEventListener reads that tag back to pick the action. A click
 * plays a sound effect, then either opens an external view intent or moves to the legal page
 * within the settings views. The title bar shows only a back button on the left, which returns to
 * the previous view.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.SoundEffect;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextViewEx;

/**
 * AboutSetting
 */
public class AboutSetting extends Setting.SetttingViewBase {
    /**
     * Title string resource returned by getTitleTextId.
     */
    private static final int TITLEBAR_TITLE = R.string.S18_about;

    /** ボタンタイプ */
    enum Type {
        /** Consolette について ボタン */
        AboutThisApp() {
            @Override public int getViewId() {
                // Each constant returns the layout id of its button; initializeBtn uses it to find
                // the view, and the click listener recovers the constant from the view tag.
                return R.id.about_this_app;
            }
        },

        /** Web サイト ボタン */
        WebSite() {
            @Override public int getViewId() {
                return R.id.website;
            }
        },

        /** サポート ボタン */
        Support() {
            @Override public int getViewId() {
                return R.id.support;
            }
        },

        /** Legal ボタン */
        Legal() {
            @Override public int getViewId() {
                return R.id.legal;
            }
        };

        /**
         * 設定ビューIDを取得します.<br>
         * 
         * @return 設定ビューID
         */
        abstract public int getViewId();
    }

    /**
     * イベントリスナ
     */
    private AboutEventListener mListener = new AboutEventListener();

    /** 効果音担当 */
    private SoundEffect mSoundEffect;

    /**
     * コンストラクタ
     * 
     * @param context 設定画面画面クラス
     * @param attrs 属性セット
     */
    public AboutSetting(Context context, AttributeSet attrs) {
        // One SoundEffect is made per view and reused by every button click.
        super(context, attrs);

        // 効果音
        mSoundEffect = new SoundEffect(context);

    }

    /**
     * 画面の初期化を行います.<br>
     */
    public void initialize() {
        LogUtil.IN();

        // アプリ名
        TextViewEx appName = (TextViewEx)findViewById(R.id.app_name);
        appName.setText(R.string.app_name);
        FontUtil.setTypefaceRoman(appName);

        // バージョン
        TextViewEx version = (TextViewEx)findViewById(R.id.version);
        // The text comes from getVersion, for example the version label, a space and then the
        // package versionName.
        version.setText(getVersion(getContext()));
        FontUtil.setTypefaceRoman(version);

        // アプリアイコン
        ImageViewEx appImage = (ImageViewEx)findViewById(R.id.app_image);
        appImage.setImageResourceSkin(R.drawable.icon_cocconapp);

        // Consolette について ボタン
        initializeBtn(Type.AboutThisApp);

        // Web サイト ボタン
        initializeBtn(Type.WebSite);

        // Legal ボタン
        initializeBtn(Type.Legal);

        LogUtil.OUT();
    }

    /**
     * ビューが表示された.<br>
     */
    public void doOnResume() {
    }

    /**
     * ビューが非表示となった.<br>
     */
    public void doOnPause() {
    }

    /**
     * 解放処理(処理なし).<br>
     */
    protected void release() {
    }

    /**
     * 右ボタンの表示/非表示状態の変更
     * @return View.VISIBLE, View.INVISIBLE
     */
    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }

    /**
     * 左ボタンの表示/非表示状態の変更
     * @return View.VISIBLE, View.INVISIBLE
     */
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    /**
     * 画面タイトルリソースIDを返却
     * @return 画面タイトルリソースID
     */
    public int getTitleTextId() {
        return TITLEBAR_TITLE;
    }

    public CharSequence getTitleText() {
        return null;
    }

    /**
     * 左ボタンクリック処理(前の画面に戻ります).<br>
     */
    public void onLeftButtonClick() {
        // Back navigation; this is the only visible title-bar button, per getLeftButtonVisibility.
        showPreviousView();
    }

    /**
     * 右ボタンクリック処理.<br>
     */
    public void onRightButtonClick() {
    }

    /**
     * 右ボタンのリソースIDを返却
     */
    public int getRightButtonTextId() {
        // 0 gives no text resource; the right button is hidden by getRightButtonVisibility anyway.
        return 0;
    }

    /**
     * 左ボタンのリソースIDを返却
     */
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    /**
     * 保存データ情報の保存(処理なし).<br>
     */
    public void storeAppData() {
    }

    /**
     * ボタンを初期化します.<br>
     * 
     * @param type ボタンタイプ
     */
    protected void initializeBtn(Type type) {
        // The current layout must contain this id; if findViewById returns null, setTag throws.
        ButtonEx btn = (ButtonEx)findViewById(type.getViewId());
        // Tagging the button with its Type lets the single shared listener tell which button was
        // pressed.
        btn.setTag(type);
        btn.setOnClickListener(mListener);
    }

    /**
     * バージョン文字列を取得します.<br>
     * 
     * @param context
     * @return バージョン文字列
     */
    protected String getVersion(Context context) {
        StringBuffer ret = new StringBuffer();

        PackageManager pm = context.getPackageManager();

        String version = null;
        String revision = null;

        try {
            // Looks up this app's own package; if the lookup fails, the exception is swallowed and
            // version stays null.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            version = info.versionName;
            revision = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A null or empty versionName falls back to "0", so a failed lookup yields the version
        // label, a space, "0" and a trailing space.
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        if (TextUtils.isEmpty(revision)) {
        }

        ret.append(context.getString(R.string.S18_version)).append(' ')
                .append(version);
        ret.append(' ');

        return ret.toString();
    }

    /**
     * ボタンを押下した際のイベントリスナ
     */
    class AboutEventListener implements View.OnClickListener {
        /**
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v) {
            // Relies on the tag set by initializeBtn; a view registered without a Type tag would
            // leave type null, and the switch would throw.
            Type type = (Type)v.getTag();

            // The sound plays before the action, for every button type.
            mSoundEffect.setSoundEffect();

            switch (type) {

            // Consolette について ボタン
                case AboutThisApp: {
                    // Opens the app store's details page for this app's own package name through
                    // an ACTION_VIEW intent.
                    String packageName = getContext().getPackageName();

                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(i);
                } break;

                // Web サイト ボタン
                case WebSite: {
                    // Opens the website address in whatever activity handles ACTION_VIEW for it.
                    Uri uri = Uri.parse("http://www.audio-vendor.example/consolette");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(i);
                } break;

                // Legal ボタン
                case Legal: {
                    // Stays inside the settings screens by moving to the legal view instead of
                    // launching an intent.
                    showNextView(Setting.SetttingViews.VIEW_LEGAL);
                } break;

                // default
                default:
                    // Any Type without a case above, including Support, ends here with an
                    // exception.
                    throw new RuntimeException(
                            "Error AboutEventListener#onClick " + type);
            }
        }
    }
}
