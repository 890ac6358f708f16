/*
 * Lays out WheelView children in a horizontal row and draws a highlight band across the row's
 * vertical center. The highlight drawable is named by a string style attribute, is resolved
 * through mOperation.getResourceId, and is resolved again on each skin change. Every onDraw paints
 * the band over the children. Then, if a listener is set, it passes the listener each child's old
 * and current values in child order.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Consolette.R;

/**
 * A reusable UI view component that displays list of wheel and one wheel can be selected.
 */
public class WheelPicker extends LinearLayoutEx {

    public interface OnChangedListener {
        void onChanged(CharSequence[] oldValues, CharSequence[] newValues);
    }

    private Drawable mSelectedBg = null;
    private String mSelected = null;
    private OnChangedListener mChangedListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(0, 6, 0, 6);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        // Index 0 of the WheelPicker styleable; getString returns null when the attribute is not
        // set, and then no highlight drawable is resolved.
        mSelected = a.getString(0);
        a.recycle();
        onSkinChangedLocal();
    }

    /**
     * An explicit resource replaces the highlight only until the next skin change, which resolves
     * mSelected again.
     */
    public void setSelectedBgResource(int resid) {
    	int id = this.mOperation.getResourceId(resid);
        Drawable drawable = this.getContext().getResources().getDrawable(id);
        mSelectedBg = drawable;
    }

    /**
     * Looks up mSelected; when it is null, mSelectedBg is left as it was.
     */
    private void setSelectedBgResource(String resname) {
        if (mSelected != null) {
        	int id = this.mOperation.getResourceId(mSelected);
            Drawable drawable = this.getContext().getResources().getDrawable(id);
            mSelectedBg = drawable;
        }
    }

    /**
     * Children must be WheelView because onDraw and onDrawSelectedBg cast each child to WheelView.
     */
    @Override
    public void addView(View child, int width, int height) {
        if (!(child instanceof WheelView)) {
            throw new IllegalArgumentException("The wheel picker can only have " + WheelView.TAG + " children.");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index) {
        if (!(child instanceof WheelView)) {
            throw new IllegalArgumentException("The wheel picker can only have " + WheelView.TAG + " children.");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child) {
        if (!(child instanceof WheelView)) {
            throw new IllegalArgumentException("The wheel picker can only have " + WheelView.TAG + " children.");
        }
        super.addView(child);
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        setSelectedBgResource(mSelected);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saving and restoring keeps any canvas state changes made while drawing the highlight
        // from reaching later drawing.
        canvas.save();
        onDrawSelectedBg(canvas);
        canvas.restore();

        // This runs on every redraw, not only when a value changes, so the listener may receive
        // matching old and new arrays; with no children, both arrays are empty.
        if (mChangedListener != null) {
            int count = getChildCount();
            CharSequence[] oldValues = new CharSequence[count];
            CharSequence[] newValues = new CharSequence[count];
            WheelView wheelView;
            for (int i = 0; i < count; i++) {
                wheelView = (WheelView) getChildAt(i);
                oldValues[i] = wheelView.getOldValue();
                newValues[i] = wheelView.getCurrentValue();
            }
            mChangedListener.onChanged(oldValues, newValues);
        }
    }

    private void onDrawSelectedBg(Canvas canvas) {
        // The band has the first child's value height and is centered: with a height of 200 and a
        // value height of 40, the bounds run from 80 to 120; without children, the drawable's own
        // height is used.
        int center = this.getHeight() / 2;
        int offset;
        if (getChildCount() > 0) {
            offset = (((WheelView) getChildAt(0)).getValueHeight()) / 2;
        } else {
            offset = mSelectedBg.getIntrinsicHeight() / 2;
        }
        mSelectedBg.setBounds(0, center - offset, this.getWidth(), center + offset);
        mSelectedBg.draw(canvas);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mChangedListener = listener;
        requestLayout();
    }

}
