/*
 * Shows a row of up to four tab buttons whose titles, icons and text colours come from styleable
 * attributes resolved through SkinOperation. The attribute-taking constructors read per-tab skin
 * keys and titles, and create the skin operation that updateTabs needs. onFinishInflate binds each
 * child button group it finds to its icon and text views and registers this view for clicks.
 * Clicks are mapped back to an index and passed to OnTabClickListener. updateTabs repaints icons,
 * colours and disabled-tab visibility from mActiveTab, and runs again after setActiveTab and after
 * skin changes.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.LogUtil;

import java.util.ArrayList;

/**
 * タブバーを構成するヴューです.<br>
 */
public class TabBar extends RelativeLayoutEx implements View.OnClickListener {
    /**
     * 本クラスで使用するボタンのインデックスです.<br>
     * ボタンのインデックスは0スタートで、左（前）から右（後ろ）に順番に割り振たものとします.<br>
     */
    public static final int TAB_BUTTON_1 = 0;
    public static final int TAB_BUTTON_2 = 1;
    public static final int TAB_BUTTON_3 = 2;
    public static final int TAB_BUTTON_4 = 3;
    /** TAB_BUTTON_*以外の値に対する不正な値. */
    public static final int TAB_BUTTON_INVALID = Integer.MAX_VALUE;

    /**
     * タブボタンのクリックを通知するリスナーです.<br>
     */
    public interface OnTabClickListener {
        /**
         * 入力された列挙値のボタンがクリックされたことを通知します.<br>
         */
        void onTabClick(TabBar tabBar, int tabButtonId);
    }

    /**
     * レイアウト定義と各種ロジック処理の関連付けをします.
     */
    private static final int[] INDEX_ID_MAP = {
        R.id.tabbar_button_1,
        R.id.tabbar_button_2,
        R.id.tabbar_button_3,
        R.id.tabbar_button_4,
    };

    /** 通常時のアイコンの属性インデックス. */
    private static final int[] ATTR_SRCS = {
        2,
        5,
        8,
        11,
    };

    /** アクティブ時のアイコンの属性インデックス. */
    private static final int[] ATTR_SRCS_AC = {
        3,
        6,
        9,
        12,
    };

    /** タイトルの属性インデックス. */
    private static final int[] ATTR_TEXTS = {
        4,
        7,
        10,
        13
    };

    /** @see INDEX_ID_MAP. */
    private static int getIndexFromId(int id){
        // Integer.MAX_VALUE is the same value as TAB_BUTTON_INVALID, so any id other than the four
        // tab button ids yields the invalid index that onClick checks for.
        int ret = Integer.MAX_VALUE;
        switch(id){
        case R.id.tabbar_button_1:
            ret = TAB_BUTTON_1;
            break;

        case R.id.tabbar_button_2:
            ret = TAB_BUTTON_2;
            break;

        case R.id.tabbar_button_3:
            ret = TAB_BUTTON_3;
            break;

        case R.id.tabbar_button_4:
            ret = TAB_BUTTON_4;
            break;

        default:
            break;
        }

        return ret;
    }

    /**
     * Holds the views bound for one found tab, plus the icon skin keys copied from its
     * ViewAttributes so updateTabs can re-resolve them after each skin change.
     */
    private class Views {
        ViewGroup mButton;
        ImageView   mIcon;
        TextView    mText;

        String mSkinKeyIcon;
        String mSkinKeyIconActive;
    }

    /**
     * Holds the raw attribute strings for one tab, read in the constructor before any child views
     * exist; onFinishInflate later copies them onto the matching Views.
     */
    private class ViewAttributes {
        String mSkinKeyIcon;
        String mSkinKeyIconActive;
        String mText;
    }

    /**
     * Contains only the button groups actually found, so a tab's position here equals its
     * TAB_BUTTON_* value only when all earlier button ids exist in the layout.
     */
    private Views[] mTabButtons;
    /**
     * Compared with each position in mTabButtons; TAB_BUTTON_INVALID, or any value outside that
     * range, leaves every tab inactive.
     */
    private int mActiveTab;

    /**
     * When the active key is null, updateTabs reuses the normal colour for the active tab.
     */
    private String mSkinKeyTextColor;
    private String mSkinKeyTextColorActive;

    private ViewAttributes[] mViewAttrs;
    private SkinOperation mOperation;

    /**
     * While null, clicks are logged but not reported.
     */
    private OnTabClickListener mOnTabClickListener = null;

    /**
     * コンストラクタ.<br>
     * 何もしません.<br>
     */
    public TabBar(Context context) {
        super(context);
        // Without attributes, no skin keys are read, and mActiveTab starts invalid so no tab is
        // highlighted.
        mActiveTab = TAB_BUTTON_INVALID;
    }

    /**
     * コンストラクタ.<br>
     * カスタムプロパティの解釈を行います.<br>
     */
    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActiveTab = TAB_BUTTON_INVALID;
        getCustomProperties(context, attrs);
    }

    /**
     * コンストラクタ.<br>
     * カスタムプロパティの解釈を行います.<br>
     */
    public TabBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mActiveTab = TAB_BUTTON_INVALID;
        getCustomProperties(context, attrs);
    }

    /**
     * カスタムプロパティを解釈します.<br>
     */
    private void getCustomProperties(Context context, AttributeSet attrs) {
        LogUtil.IN();

        // The indexes read below are positions in R.styleable.TabBar: 0 and 1 are the text
        // colours, then each tab takes three entries (icon, active icon, title). For example, the
        // third tab reads 8, 9 and 10.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.TabBar);

        // The view registers itself with its own SkinOperation so that skin changes reach
        // onSkinChanged below.
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        mSkinKeyTextColor = attr.getString(0);
        mSkinKeyTextColorActive = attr.getString(1);

        LogUtil.d(LogUtil.formatObject("mSkinKeyTextColor", mSkinKeyTextColor));
        LogUtil.d(LogUtil.formatObject("mSkinKeyTextColorActive", mSkinKeyTextColorActive));

        ArrayList<ViewAttributes> vas = new ArrayList<ViewAttributes>();
        // Builds one ViewAttributes per tab, in TAB_BUTTON_* order, from the three parallel index
        // tables.
        for(int i = 0; i < ATTR_SRCS.length; i++){
            ViewAttributes va = new ViewAttributes();

            va.mSkinKeyIcon = attr.getString(ATTR_SRCS[i]);
            va.mSkinKeyIconActive = attr.getString(ATTR_SRCS_AC[i]);
            va.mText = attr.getString(ATTR_TEXTS[i]);

            vas.add(va);
        }
        mViewAttrs = vas.toArray(new ViewAttributes[0]);

        // Every value has already been copied into fields, so the TypedArray can be returned here.
        attr.recycle();
    }

    /**
     * 子要素が揃った時点で、各子要素をマッピングします.<br>
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.IN();

        ArrayList<Views> vs = new ArrayList<Views>();
        for(int id : INDEX_ID_MAP){
            // A layout may leave out a button id; that tab is then skipped entirely.
            ViewGroup vg = (ViewGroup)findViewById(id);
            if(null != vg){
                Views v = new Views();
                v.mButton = vg;
                // Each button group is expected to contain children with the ids icon and text.
                v.mIcon = (ImageView)vg.findViewById(R.id.icon);
                v.mText = (TextView)vg.findViewById(R.id.text);

                if(null != mViewAttrs){
                    // Attributes are taken in the order that buttons are found, not by button id.
                    // If tabbar_button_2 is absent, tabbar_button_3 receives the second attribute
                    // set.
                    int idx = vs.size();

                    v.mSkinKeyIcon = mViewAttrs[idx].mSkinKeyIcon;
                    v.mSkinKeyIconActive = mViewAttrs[idx].mSkinKeyIconActive;
                    v.mText.setText(mViewAttrs[idx].mText);
                }

                vs.add(v);
                vg.setOnClickListener(this);
            }
        }

        mTabButtons = vs.toArray(new Views[0]);
        // Applies the initial icons and colours once mTabButtons exists, because updateTabs loops
        // over it.
        updateTabs();

        LogUtil.OUT();
    }

    /**
     * OnClickのコールバックです.<br>
     * クリックされたタブ番号を、タブクリック通知リスナーに通知します.<br>
     * ＜関連項＞TAB_BUTTON_*, OnTabClickListener<br>
     */
    @Override
    public void onClick(View view) {
        LogUtil.IN();

        int tabButtonId = getIndexFromId(view.getId());
        // Unknown ids and a missing listener both mean no callback.
        if((Integer.MAX_VALUE != tabButtonId) && (null != mOnTabClickListener)){
            mOnTabClickListener.onTabClick(this, tabButtonId);
        }

        LogUtil.d(LogUtil.formatInt("tabButtonId", tabButtonId));
        LogUtil.OUT();
    }

    /**
     * タブクリックを通知するリスナを設定します.<br>
     * nullを入力した場合、通知を破棄します.<br>
     */
    public void setOnTabClickListener(OnTabClickListener listener){
        mOnTabClickListener = listener;
    }

    /**
     * アクティブなタブをセットします.<br>
     * @param tabButtonId - アクティブにするタブ. 列挙子の値を参照すること.<br>
     * @see TAB_BUTTON_*.<br>
     */
    public void setActiveTab(int tabButtonId){
        // No range check is done here; updateTabs compares this value with each tab position.
        mActiveTab = tabButtonId;
        updateTabs();
    }

    /**
     * スキンをタブ状態に適用します.<br>
     */
    private void updateTabs(){
        int tc = mOperation.getColor(mSkinKeyTextColor);
        // Colours are resolved once per call and shared by all tabs.
        int tcActive = (null != mSkinKeyTextColorActive) ? mOperation.getColor(mSkinKeyTextColorActive) : tc;


        for(int i = 0; i < mTabButtons.length; i++){
            Views v = mTabButtons[i];
            boolean active = (i == mActiveTab);
            // -1 marks the case where no icon key applies to this tab.
            int resId = -1;

            // An active tab without an active icon key falls through to its normal icon key.
            if(active && (null != v.mSkinKeyIconActive)){
                // アクティブかつアクティブボタンの指定がある.
                resId = mOperation.getResourceId(v.mSkinKeyIconActive);
            } else if(null != v.mSkinKeyIcon){
                // 上記以外かつ通常ボタンの指定がある（≒普通）
                resId = mOperation.getResourceId(v.mSkinKeyIcon);
            }

            // Only positive ids are applied, so otherwise the icon keeps whatever image it already
            // had.
            if(0 < resId){
                // 何らかのリソースが指定されている.
                v.mIcon.setImageResource(resId);
            }

            // 無効状態のタブは、アクティブでなければ不可視にさせる.
            if(! v.mButton.isEnabled()){
                // Only disabled tabs are touched: they show only while active. Enabled tabs keep
                // their current visibility.
                v.mButton.setVisibility(active ? VISIBLE : INVISIBLE);
            }

            // アクティブであれば、アクティブ時の色を設定する.
            v.mText.setTextColor(active ? tcActive : tc);
        }
    }

    /**
     * SkinOperation#OnSkinChangedListener#onSkinChangedのコールバックです.<br>
     * スキンの状態をタブ状態に適用します.<br>
     */
    @Override
    public void onSkinChanged() {
        // Re-resolves every skin key, so a new skin's icons and colours replace the old ones
        // without re-inflating.
        super.onSkinChanged();
        updateTabs();
    }

    /**
     * 個々のタブボタンの有効状態を設定します.<br>
     * 引数のindexが列挙体の値の範囲を超えている場合、動作はundefinedです.<br>
     * @param tabButtonId - 対象のタブボタンの列挙値.<br>
     * @param enabled - タブボタンの状態.<br>
     * @see TAB_BUTTON_*
     */
    public void setTabEnabled(int tabButtonId, boolean enabled){
        // The id is used directly as a position in mTabButtons, so it matches a TAB_BUTTON_* value
        // only when all earlier buttons were found.
        if(mTabButtons.length > tabButtonId){
            View v = mTabButtons[tabButtonId].mButton;
            v.setEnabled(enabled);
            // This uses the same rule as updateTabs. For example, disabling TAB_BUTTON_3 while it
            // is active keeps it visible; disabling it while another tab is active hides it.
            v.setVisibility((!enabled && tabButtonId != mActiveTab) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
