/*
 * A TextView whose background image, pressed background, background colour and text colour are
 * given as skin key names. It resolves these names through SkinOperation at construction and again
 * on every skin change. The precedence is pressed-state drawable, then plain image, then
 * background colour; the text colour is handled separately. Once setTitleSize enables it,
 * onMeasure also picks a font size in dp from the view's width and a weighted character count,
 * clamped to 9–20 dp.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.FontUtil;

public class TextViewEx extends TextView implements SkinOperation.OnSkinChangedListener {

    /** 使用する背景色の名称. */
    private String mBgColorName;

    /** 使用する背景リソースの名称. */
    private String mBgImgName;
    /** 使用する背景リソースの名称（押下時）. */
    private String mBgImgPressedName;

    /** 使用するテキストの色. */
    private String mTextColor;

    /** スキンの操作を担当するクラス. */
    private SkinOperation mOperation;

    /** 前回サイズ調整したテキスト. */
    protected String mPrevText = "";
    /** 前回サイズ調整した時の幅. */
    protected int mPrevWidth = 0;
    /** サイズ調整を有効にするか否か. */
    protected boolean mIsNeedSizeAdjust = false;
    /** タイトルの文字サイズの最小. */
    protected final int mMinTextSize = 9;
    /** タイトルの文字サイズの最大. */
    protected final int mMaxTextSize = 20;

    protected int mTitleMaxLength;

    /** アプリケーションに依存するコンテクスト. */
    private Context mContext;

    /**
     * Only the constructors that go through getCustomProperty create mOperation and mContext,
     * which the skin setters and onSkinChangedLocal rely on.
     */
    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getCustomProperty also accepts null attrs and then only sets up the skin operation.
        getCustomProperty(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }

    public void setBackgroundResourceSkin(String skin) {
        // The name is kept so onSkinChangedLocal can re-resolve it after a skin change.
        mBgImgName = skin;
        setBackgroundResource(skin);
    }

    public void setBackgroundResourceSkin(String skin, String pressed) {
        mBgImgName = skin;
        mBgImgPressedName = pressed;
        // With a pressed name, both names form a state list drawable; otherwise only the plain
        // image is applied.
        if (!TextUtils.isEmpty(pressed)) {
            setBackgroundDrawable(mContext);
        } else {
            setBackgroundResource(skin);
        }
    }

    public void setBackgroundResourceSkin(int resId) {
        // The id is turned back into a skin name, so later skin changes re-resolve it like any
        // name-based setting.
        setBackgroundResourceSkin(mOperation.findResourceName(resId));
    }

    public void setBackgroundColorSkin(String skin) {
        mBgColorName = skin;
        setBackgroundColor(skin);
    }

    public void setBackgroundColorSkin(int color) {
        setBackgroundColorSkin(mOperation.findColorName(color));
    }

    public void setTextColorSkin(String skin) {
        mTextColor = skin;
        setTextColor(skin);
    }

    public void setTextColorSkin(int color) {
        setTextColorSkin(mOperation.findColorName(color));
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    /**
     * コンストラクタおよび、スキン変化のコールバックで共通化する処理です.<br>
     */
    private void onSkinChangedLocal(){
        // A pressed background wins over a plain image, which wins over a background colour. An
        // empty name at each level falls through to the next.
        if (!TextUtils.isEmpty(mBgImgPressedName)) {
            setBackgroundDrawable(mContext);
        } else if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        }else {
            setBackgroundColor(mBgColorName);
        }

        setTextColor(mTextColor);
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        // The context is kept for building the state list drawable later.
        mContext = context;

        if (null != attrs) {
            // The positions in R.styleable.TextViewEx are: 0 background image, 1 background
            // colour, 2 text colour, 3 pressed background, 4 typeface.
            TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewEx);
            mBgImgName = attr.getString(0);
            mBgImgPressedName = attr.getString(3);
            mTextColor = attr.getString(2);
            mBgColorName = attr.getString(1);

            int typeface = attr.getInt(4, Typeface.NORMAL);

            attr.recycle();

            FontUtil.setTypeface(this, typeface);
        }

        // The operation is created even without attrs, so the skin setters can be used on
        // code-built instances.
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        // 画面生成の場合には、この時点で適用を行う
        onSkinChangedLocal();
    }

    private void setBackgroundDrawable(Context context) {
        // The normal and pressed names are combined into one drawable, so the pressed background
        // shows while the view is pressed.
        Drawable drawable = mOperation.getStateListDrawable(context, mBgImgName, mBgImgPressedName);
        super.setBackgroundDrawable(drawable);
    }
    /**
     * super.setBackgroundResourceを隠蔽します.<br>
     * オーバーライドとはシグネチャが異なります.<br>
     * （superが、resIDを渡すのに対し、こちらは文字列を渡します）.<br>
     * @param bgImgName - 背景リソースの名称.<br>
     */
    private void setBackgroundResource(String bgImgName){
        // Empty or null names are ignored, which keeps whatever background the view already has.
        if (!TextUtils.isEmpty(bgImgName)){
            int resid = mOperation.getResourceId(bgImgName);
            super.setBackgroundResource(resid);
        }
    }

    /**
     * super.setBackgroundColorを隠蔽します.<br>
     * オーバーライドとはシグネチャが異なります.<br>
     * （superが、colerIDを渡すのに対し、こちらは文字列を渡します）.<br>
     * @param bgColorName - 背景色の名称.<br>
     */
    private void setBackgroundColor(String bgColorName){
        if (!TextUtils.isEmpty(bgColorName)){
            int resid = mOperation.getColor(bgColorName);
            super.setBackgroundColor(resid);
        }
    }

    /**
     * super.setTextColorを隠蔽します.<br>
     * オーバーライドとはシグネチャが異なります.<br>
     * （superが、colerIDを渡すのに対し、こちらは文字列を渡します）.<br>
     * @param textColorName - 文字色の名称.<br>
     */
    private void setTextColor(String textColorName){
        if (!TextUtils.isEmpty(textColorName)){
            // A ColorStateList is used so the text colour can vary with the view's state.
            super.setTextColor(mOperation.getColorStateList(textColorName));
        }
    }

    /**
     * 文字サイズの自動調整を有効にし、適用します.<br>
     */
    protected void setTitleSize() {
        mIsNeedSizeAdjust = true;
        // Passing MATCH_PARENT (-1) as the height spec makes onMeasure skip the platform measure
        // and only recompute the font size from the last measured width.
        onMeasure(getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is skipped only for the marker value from setTitleSize; normal layout passes
        // measure as usual.
        if (heightMeasureSpec != ViewGroup.LayoutParams.MATCH_PARENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        if (mIsNeedSizeAdjust) {
            CharSequence text = getText();

            int measureWidth;
            // Clearing the cache on empty text makes the next non-empty text recompute its size.
            if (text.length() == 0) {
                mPrevText = "";
                mPrevWidth = 0;

            } else {
                measureWidth = getMeasuredWidth();
                // The size is recomputed only when the text or width changes. setTextSize requests
                // a new layout, and this check stops the pass that follows from resizing again.
                if ((false == mPrevText.equals(text)) || (mPrevWidth != measureWidth)) {
                    mPrevText = text.toString();
                    mPrevWidth = measureWidth;

                    float density = getContext().getResources().getDisplayMetrics().density;
                    // The width is converted from pixels to dp so the size formula is density
                    // independent.
                    float width_dp = measureWidth / density;
                    if (0.0f >= width_dp) {
                        // This fallback width applies when the view has not been measured yet.
                        width_dp = 124.5f;
                    }

                    // Adding 1 prevents division by zero for text made only of control or format
                    // characters. For example, a width of 150 dp with five Latin letters gives
                    // 1.5*150/6 = 37.5, clamped to 20.
                    int roughCount = calcRoughTextCount(text) + 1;
                    float textSize_dp = 1.5f * width_dp / roughCount;
                    float finalTextSize = Math.max(mMinTextSize, Math.min(mMaxTextSize, textSize_dp));
                    // The size was raised to the minimum, so the text cannot fit on one line and
                    // wrapping is allowed. For example, 40 wide characters give 81, and 1.5*150/81
                    // ≈ 2.8 is raised to 9.
                    if (finalTextSize > textSize_dp) {
                        setSingleLine(false);
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalTextSize);
                }
            }
        }
    }

    /**
     * テキストの文字数を、文字種別に応じて概算します.<br>
     * ラテン文字は1、制御文字・書式文字は0、それ以外は2として数えます.<br>
     * @param text - カウント対象の文字列.<br>
     */
    protected static int calcRoughTextCount(CharSequence text) {
        // For example, two Latin letters followed by one CJK ideograph count as 1 + 1 + 2 = 4.
        int count = text.length();
        int result = 0;
        for (int i = 0; i < count; i++) {
            char ch = text.charAt(i);
            int type = Character.getType(ch);
            Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
            if (block.equals(Character.UnicodeBlock.BASIC_LATIN) || block.equals(Character.UnicodeBlock.LATIN_1_SUPPLEMENT) || block.equals(Character.UnicodeBlock.LATIN_EXTENDED_A) || block.equals(Character.UnicodeBlock.LATIN_EXTENDED_B)) {
                result += 1;
            }
            else if ((Character.FORMAT == type) || (Character.CONTROL == type)) {
                result += 0;
            } else {
                result += 2;
            }

        }
        return result;
    }
}
