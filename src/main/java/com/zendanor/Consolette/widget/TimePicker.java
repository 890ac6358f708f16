/*
 * A horizontal container that accepts only WheelView children and draws a highlight band across
 * its vertical centre. The band's height comes from the first wheel's value height. The highlight
 * drawable is loaded from the skin key in the first WheelPicker attribute, both at construction
 * and after each skin change. Each draw pass reports the old and current values of every wheel, in
 * child order, to OnPickerChangedListener.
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
import com.zendanor.Consolette.util.LogUtil;

public class TimePicker extends LinearLayoutEx {
	public interface OnPickerChangedListener {
		public void onPickerChanged(CharSequence[] oldValue, CharSequence[] NewValue);
	}

	private String mSelected;
	private Drawable mSelectedBg;

	private OnPickerChangedListener mChangedListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layouts skip onDraw by default; drawing has to be enabled for the band and the listener
		// callback to run.
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setPadding(0, 6, 0, 6);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
		mSelected = a.getString(0);
		a.recycle();
		// Loads the highlight now so onDraw has a drawable to paint.
		onSkinChangedLocal();
	}


	@Override
	public void addView(View child, int width, int height) {
		// The check keeps non-wheel children out, because onDraw and onDrawSelectedBg cast
		// children to WheelView.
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

	/*
	 * 以下、スキン関係のコールバック
	 */
	/* SkinOperation#onSkinChangedのオーバーライド */
	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		onSkinChangedLocal();
	}

	/* onSkinChanged、コンストラクタからの呼び出しで共通化した処理を行う. */
	private void onSkinChangedLocal(){
		setSelectedBgResource(mSelected);
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LogUtil.IN();

		canvas.save();
		onDrawSelectedBg(canvas);
		canvas.restore();

		// The listener is called on every draw pass, not only when a value has changed; both
		// arrays follow child order.
		if (null != mChangedListener) {
			int count = getChildCount();
			CharSequence[] oldValues = new CharSequence[count];
			CharSequence[] newValues = new CharSequence[count];

			for (int i = 0; i < count; ++i) {
				WheelView wheelView = (WheelView) getChildAt(i);
				oldValues[i] = wheelView.getOldValue();
				newValues[i] = wheelView.getCurrentValue();
			}

			mChangedListener.onPickerChanged(oldValues, newValues);
		}
		LogUtil.OUT();
	}

	public void setSelectedBgResource(int resId) {
		// The given id is passed through the skin operation before the drawable is loaded.
		resId = mOperation.getResourceId(resId);
		mSelectedBg = getContext().getResources().getDrawable(resId);
		return;
	}

	private void setSelectedBgResource(String selectedBg) {
		// With no skin key from the attributes, mSelectedBg stays unset.
		if (null != mSelected) {
			int resid = mOperation.getResourceId(mSelected);
			mSelectedBg = getContext().getResources().getDrawable(resid);
		}
	}

	private void onDrawSelectedBg(Canvas canvas) {
		LogUtil.IN();

		int height = 0;

		// For example, with a view height of 200 and a wheel value height of 40, the band spans 80
		// to 120.
		if (getChildCount() > 0) {
			WheelView child = (WheelView) getChildAt(0);
			height = child.getValueHeight() / 2;
		}
		else {
			// With no wheels, the drawable's own intrinsic height sets the band.
			height = mSelectedBg.getIntrinsicHeight()/2;
		}
		int midHeight = getHeight() / 2;
		mSelectedBg.setBounds(0, midHeight - height, getWidth(), midHeight + height);
		mSelectedBg.draw(canvas);

		LogUtil.OUT();
	}

	public void setOnPickerChangedListener(OnPickerChangedListener listener) {
		mChangedListener = listener;
	}
}
