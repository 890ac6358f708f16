/*
 * Runs the language picker at startup. It fills a list with every Language.Type, hides both
 * title-bar buttons, and finishes only when a language is chosen. initialize builds two parallel
 * lists in enum order, holding the code and the localized name of each type, and hands them to a
 * LanguageAdapter that also receives the listener. onSelectLang then applies mCurrentLang with the
 * device's default country, stores its code in AppSettings and notifies the hosting activity, so
 * mCurrentLang must be set before it runs.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.MyApplication;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.adapter.LanguageAdapter;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * LANGUAGE(言語)設定を行うレイアウトです.<br>
 */
public class BootSettingLanguageList extends SettingLanguageList {
    /**
     * コンストラクタ
     * @param context 設定画面クラス
     * @param attrs 属性セット
     */
    public BootSettingLanguageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 画面を初期化します.<br>
     */
    @Override
    public void initialize() {
        LogUtil.IN();
        ItemClickListener listener = new ItemClickListener();

        ListViewEx mListView = (ListViewEx) mThis
                .findViewById(R.id.language_list_view);

        mListView.setCacheColorHint(0); // 0にセットすることで透明化
        mListView.setAlwaysDrawnWithCacheEnabled(true);
        mListView.setOnItemClickListener(listener);

        List<String> langCode = new ArrayList<String>();
        List<String> langRes = new ArrayList<String>();

        // Index i in both lists belongs to the same type; for example, the third enum constant
        // supplies the third code and the third display string.
        for (Language.Type type : Language.Type.values()) {
            // 1：コード
            langCode.add(type.getDispString());

            // 2：表示用文字列
            langRes.add(type.getResString(getContext()));
        }

        // The final argument is always ENG's code, not the saved language.
        mAdapter = new LanguageAdapter(mListView.getContext(), langRes,
                R.layout.listitem, langCode.toArray(new String[0]), Language.Type.ENG.getDispString());

        // The same listener object handles both list row clicks and adapter callbacks.
        mAdapter.setListener(listener);

        mListView.setAdapter(mAdapter);
        LogUtil.OUT();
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
        // Both buttons are hidden, so this page offers no back navigation.
        return View.INVISIBLE;
    }

    /**
     * 画面タイトルリソースIDを返却
     * @return 画面タイトルリソースID
     */
    public int getTitleTextId() {
        return R.string.S12_language;
    }

    public CharSequence getTitleText() {
        return null;
    }

    /**
     * 左ボタンクリック処理
     */
    public void onLeftButtonClick() {
        // 何もしない
    }

    /**
     * 右ボタンクリック処理.<br>
     */
    public void onRightButtonClick() {
        // 何もしない
    }

    /**
     * 右ボタンのリソースIDを返却
     */
    public int getRightButtonTextId() {
        return 0; // ボタン無し
    }

    /**
     * 左ボタンのリソースIDを返却
     */
    public int getLeftButtonTextId() {
        return 0; // ボタン無し
    }

    /**
     * 選択された言語を適用して保存し、設定結果を通知する
     */
    protected void onSelectLang() {
        LogUtil.d("do onSelectLang");

        // Only the country of the default locale is used; the language comes from the selection.
        // For example, a default locale with country JP and a chosen code X gives
        // changeLanguage(X, "JP").
        Locale l = Locale.getDefault();

        MyApplication application = (MyApplication) mContext.getApplicationContext();

        application.changeLanguage(mCurrentLang.getDispString(), l.getCountry());

        // 選択した言語を保存しておく
        AppSettings.setLanguage(getContext(), mCurrentLang.getDispString());

        // Notification comes last, after the language is applied and saved.
        mActivity.notifySettingResult();
    }

    /**
     * 保存データ情報の保存(処理なし).<br>
     */
    public void storeAppData() {
        // 何もしない
    }
}
