/*
 * Wraps one TextViewEx child, configured from the TextResizeView attributes, and keeps its text
 * within the view's width. After each layout, size change or text change, doResize measures the
 * text with a Paint using the child's size and typeface. While the text is too wide, it shrinks
 * the font in 5 px steps down to mMinTextSize, then cuts the text and appends an ellipsis. setText
 * restores the original font size before resizing, so earlier shrinking does not carry over.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;

public class TextResizeView extends LinearLayout{

    private TextViewEx mTextField;
    /**
     * The number of extra characters dropped before the ellipsis is appended.
     */
    private static final int VISIBLE_3DOT = 3;
    private Paint mPaint;
    private int mWidth;
    /**
     * The starting size in pixels from attribute 0, restored by setText.
     */
    private int mTextSize;
    /**
     * The measured width of the current text at the current font size, used by the truncation
     * estimate.
     */
    private float mTextTextWidth;
    private boolean mIsTextMarqueeNeeded = false;
    /**
     * Given in pixels; attribute 9 replaces this default when present.
     */
    private float mMinTextSize = 16;

    /**
     * Only the two-argument constructor creates mTextField and mPaint, which the layout and resize
     * paths use.
     */
    public TextResizeView(Context context) {
        super(context);
    }

    public TextResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
        // The paint is used only by prepare to measure the text width.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The measured width of this layout is the limit the text must fit within.
        mWidth = getMeasuredWidth();
        doResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = getMeasuredWidth();

        doResize();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);

        mTextField.setOnClickListener(l);
    }

    private void prepare() {
        // Before the first measure the width is 0, so no resizing happens.
        if (mWidth > 0) {
            mPaint.setTextSize(mTextField.getTextSize());
            mPaint.setTypeface(mTextField.getTypeface());
            mTextTextWidth = mPaint.measureText(mTextField.getText().toString());
            if (mTextTextWidth > mWidth) {
                mIsTextMarqueeNeeded = true;
            }
            else {
                mIsTextMarqueeNeeded = false;
            }
        } 
        else {
            mIsTextMarqueeNeeded = false;
        }
    }

    private void doResize() {
        prepare();

        if (mIsTextMarqueeNeeded) {
            // Each step shrinks by 5 px and recurses to re-measure. For example, from 30 px with a
            // 16 px minimum the sizes go 25, 20, then 16 (clamped from 15).
            float textSize = mTextField.getTextSize();
            if (mMinTextSize < textSize) {
                textSize -= 5;
                if (textSize < mMinTextSize) {
                    textSize = mMinTextSize;
                }
                mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                doResize();
            }
            else {
                String text = mTextField.getText().toString();
                if (!text.isEmpty()) {
                    // The overflow in pixels divided by the size in pixels treats each character
                    // as one em wide. For example, text 400 px wide, view 300 px and size 16 give
                    // 6 characters to drop; a 20-character text keeps 14, minus 3, so 11
                    // characters plus the ellipsis.
                    float diff = Math.abs(mTextTextWidth - mWidth);
                    // はみ出した幅から、削除する文字数を概算する.
                    int 文字を削除する数 = (int)(diff / textSize);
                    int textPosition =  text.length() - 文字を削除する数;
                    if (textPosition < VISIBLE_3DOT) {
                        text = text.substring(0, textPosition);
                    } else {
                        text = text.substring(0, textPosition - VISIBLE_3DOT);
                    }
                    // The cut text is not measured again, so the estimate may still leave a small
                    // overflow.
                    mTextField.setText(text + '…');
                }
            }
        }
    }


    private void initView(Context context, AttributeSet attrs) {
        // The child receives the same attribute set, so it also reads its own TextViewEx
        // attributes from it.
        mTextField = new TextViewEx(context, attrs);
        // The indexes below are positions in R.styleable.TextResizeView.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.TextResizeView);

        String skin = attr.getString(4);
        String pressed = attr.getString(7);
        mTextField.setBackgroundResourceSkin(skin, pressed);
        String color = attr.getString(6);
        mTextField.setTextColorSkin(color);
        String bgColor = attr.getString(5);
        mTextField.setBackgroundColorSkin(bgColor);
        int typeface = attr.getInt(8, Typeface.NORMAL);
        FontUtil.setTypeface(mTextField, typeface);

        // Defaults to 12 px when the attribute is absent.
        int textSize = attr.getDimensionPixelSize(0, 12);
        mTextSize = textSize;
        mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        String text = attr.getString(2);
        mTextField.setText(text);
        boolean singleLine = attr.getBoolean(3, false);
        mTextField.setSingleLine(singleLine);
        // The gravity is applied to the child's layout params below, not to the text inside it.
        int gravity = attr.getInteger(1, Gravity.NO_GRAVITY);

        mMinTextSize = attr.getDimension(9, mMinTextSize);

        attr.recycle();

        // Platform ellipsizing is turned off, so doResize's own truncation is the only truncation.
        mTextField.setEllipsize(null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = gravity;
        addView(mTextField, lp);

    }

    public CharSequence getText() {
        return mTextField.getText();
    }

    public void setText(CharSequence text) {
        setText(text.toString());
    }

    public void setText(int resid) {
        String text = getContext().getResources().getString(resid);
        setText(text);
    }

    public void setText(String text) {
        // Only a changed text resets the size and resizes; setting the same text again keeps any
        // current shrinking.
        if (mTextField.getText().equals(text) == false) {
            mTextField.setText(text);
            mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            doResize();
        }
    }

    public void setTextColorSkin(int color) {
        mTextField.setTextColorSkin(color);
    }

    public void setTextColorSkin(String skin) {
        mTextField.setTextColorSkin(skin);
    }
}
