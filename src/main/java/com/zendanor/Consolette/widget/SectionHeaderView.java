/*
 * Shows a section title with a strip image, and picks the strip to suit the view's width. Its
 * candidates are the keys in R.array.key that start with "stripline". Their drawables' minimum
 * widths map each width to its key. During measuring the code scales the widest strip by the image
 * view's share of the layout's width, then uses the candidate whose width is nearest that target.
 * A skin change rebuilds the width map and requests a new layout. The child views are found in
 * onFinishInflate, so the text methods need inflation to be done.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * セクションの帯画像を幅に合わせて選択する拡張Viewです.
 *
 */
public class SectionHeaderView extends LinearLayout implements SkinOperation.OnSkinChangedListener{
	
	/**
	 * 帯のスキンキーベースとなる頭文字列
	 */
	private static final String SKIN_KEY_BASE = "stripline";
	
	/**
	 * セクション名とするテキストビューです.
	 */
	private TextView mTextView;

	/**
	 * セクションの帯とするイメージです.
	 */
	private ImageView mImageView;
	
	/**
	 * 帯スキン定義のスキンキーリストです.
	 */
	private ArrayList<String> mSkinKeys = new ArrayList<String>();
	
	/**
	 * Resolves skin keys to resource ids, both when building the width map and when choosing the
	 * image.
	 */
	private SkinOperation mOperation;
	
	/**
	 * 帯スキンに定義した画像サイズ保持マップです.
	 */
	private SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();
	
	/**
	 * Largest width in mWidthMap, used both to scale the target and as the default choice.
	 */
	private int mMaxDrawableWidth;
	
	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト.
	 */
	public SectionHeaderView(final Context context) {
		super(context);
		
		initialize(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public SectionHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * 初期化処理を行います.
	 *
	 * @param context Context.
	 */
	private void initialize(final Context context) {
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		
        // The list is read once, at construction, and skin changes only re-measure these same
        // keys.
        String[] skinKeys = context.getResources().getStringArray(R.array.key);
		
		for (String key : skinKeys){
			if (key.startsWith(SKIN_KEY_BASE)){
				mSkinKeys.add(key);
			}
		}
		
		// Needs at least one stripline key, because lastKey on an empty map throws
		// NoSuchElementException.
		calculateImageSizes();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Children must carry android.R.id.text1 and R.id.stripline, or the setters and onMeasure
		// meet null views.
		mTextView = (TextView) findViewById(android.R.id.text1);
		mImageView = (ImageView) findViewById(R.id.stripline);
	}
	
	/**
	 * セクション表示名を設定します.
	 *
	 * @param text セクション表示名.
	 */
	public void setSectionText(final CharSequence text) {
		mTextView.setText(text);
	}
	
	/**
	 * セクション表示名を設定します.
	 *
	 * @param resid セクション表示名の文字列リソースID.
	 */
	public void setSectionText(final int resid) {
		mTextView.setText(resid);
	}
	
	/**
	 * セクション表示名を取得します.
	 *
	 * @return セクション表示名.
	 */
	public CharSequence getSectionText() {
		return mTextView.getText();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int availWidth = getMeasuredWidth();
		int lineWidth = mImageView.getMeasuredWidth();
		// Widest strip 400, image view 150 and layout 300 give a target of 400 * 150 / 300 = 200.
		int targetWidth = (mMaxDrawableWidth * lineWidth) / availWidth;
		int nearWidth = mMaxDrawableWidth;
		// Starts at the widest strip, and a candidate replaces it only with a strictly smaller
		// difference. Widths 100, 200 and 400 against a target of 180 give differences of 80, 20
		// and 220, so 200 is chosen.
		int lastDiff = mMaxDrawableWidth - targetWidth;
		// 目標幅に最も近い幅の帯画像を選ぶ
		for (Integer width: mWidthMap.keySet()) {
			int diff = Math.abs(width - targetWidth); 
			if (diff < lastDiff) {
				lastDiff = diff;
				nearWidth = width;
			}
		}

		int resid = mOperation.getResourceId(mWidthMap.get(nearWidth)) ;
	    // The new image can change the measured sizes, so the layout is measured a second time
	    // below.
	    mImageView.setImageResource(resid);

		// do onMeasure again if need recalc size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}

	/**
	 * スキン変更処理を行なう.
	 */
	private void onSkinChangedLocal() {
		calculateImageSizes();
		requestLayout();
	}

	/**
	 * 帯画像サイズ定義を求めます.
	 */
	private void calculateImageSizes() {
		mWidthMap.clear();
		
		Resources res = getContext().getResources();
		for (String skinKey : mSkinKeys) {
			// Keys with equal widths overwrite each other, so only the last such key is kept.
			mWidthMap.put(res.getDrawable(mOperation.getResourceId( skinKey )).getMinimumWidth(), skinKey);
		}
		
		mMaxDrawableWidth = mWidthMap.lastKey();
	}
}
