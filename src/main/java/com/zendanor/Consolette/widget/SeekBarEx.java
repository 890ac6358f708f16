/*
 * Adds skin support to a SeekBar. Four XML attributes name the background, progress, normal thumb
 * and pressed thumb images. When those names are set, setThumb and setProgressDrawable ignore the
 * drawable they are given and build one through SkinOperation instead. A skin change rebuilds both
 * drawables only when all four names are set.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

public class SeekBarEx extends SeekBar implements SkinOperation.OnSkinChangedListener {

	private String mGetImgName;
	private String mImgProcess;
	private String mThumbNormal;
	private String mThumbPressed;
	private SkinOperation mOperation;
	private Context mContext;
	/**
	 * Calls made during the superclass constructor see null names, so they pass the given drawable
	 * straight through to super.
	 */
	public SeekBarEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		getCustomProperty(context,attrs);
	}

	public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getCustomProperty(context,attrs);
	}

	@Override
	public void setThumb(Drawable thumb) {
		// When both thumb names are set, the thumb argument is ignored.
		if (mThumbNormal !=null && mThumbPressed !=null) {
			setThumb();
		} else {
			super.setThumb(thumb);
		}
	}


	@Override
	public void setProgressDrawable(Drawable d) {
		// Builds from the background and progress names, ignoring d, when both are present.
		if (mGetImgName != null && mImgProcess != null) {
			setLayerDrawable();
		} else {
			super.setProgressDrawable(d);
		}
	}

	private void setThumb() {
		Drawable drawable = mOperation.getStateListDrawable(mContext,mThumbNormal, mThumbPressed);
		super.setThumb(drawable);
	}

	private void setLayerDrawable() {
		LayerDrawable drawable = mOperation.getLayerDrawable(mContext, mGetImgName, mImgProcess);
		super.setProgressDrawable(drawable);
	}

	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}

	private void onSkinChangedLocal() {
	        // Needs all four names, which is stricter than the two overridden setters.
	        if(mThumbNormal != null && mGetImgName != null && mImgProcess != null && mThumbPressed != null ) {
	        	setLayerDrawable();
	        	setThumb();
	        }
	}

	private void getCustomProperty(Context context, AttributeSet attrs) {
		// Kept because building the state list and layer drawables takes a Context.
		mContext = context;
		// Indices 0 to 3 of SeekBarEx hold the background, progress, normal thumb and pressed
		// thumb names.
		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarEx);

		// 0: 背景画像, 1: 進捗画像, 2: つまみ通常, 3: つまみ押下
		mGetImgName = attr.getString(0);
		mImgProcess = attr.getString(1);
		mThumbNormal = attr.getString(2);
		mThumbPressed= attr.getString(3);
		attr.recycle();

		// Creates the SkinOperation and registers for skin changes before the first
		// onSkinChangedLocal call, which needs it.
		mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

		onSkinChangedLocal();
	}


}
