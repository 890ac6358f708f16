/*
 * Sets this layout's background from skin entries looked up by name. A background image name and a
 * color name come from XML attributes or the setters, and SkinOperation resolves them. When the
 * skin changes, onSkinChanged applies them again. A non-empty image name takes priority and the
 * color is used only without one. The int setters turn an id or color back into a name, so later
 * skin changes can look the value up again.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.skindb.SkinOperation;

/**
 * スキンを使用可能なRelativeLayout
 */
public class RelativeLayoutEx extends RelativeLayout implements SkinOperation.OnSkinChangedListener {
	/**
	 * 背景画像の参照キー名
	 */
	private String mBgImgName;
	/**
	 * 背景色の参照キー名
	 */
	private String mBgColorName;
	/**
	 * SkinChangeの機能を使用するインスタンス
	 */
    private  SkinOperation mOperation ;

    /**
     * Constructor
     * @param context
     */
    public RelativeLayoutEx(Context context) {
    	// This constructor skips getCustomProperty, so no SkinOperation is created and no skin
    	// background is set.
    	super(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        // Passes defStyle 0 so that the XML skin attributes are still read.
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getCustomProperty(context, attrs);
    }

    /**
     * スキン対応の背景画像設定
     *
     * @param skin 背景画像のskin名
     */
    public void setBackgroundResourceSkin(String skin){
    	mBgImgName = skin;
    	// Calls the private String overload, not View's int setBackgroundResource.
    	setBackgroundResource(skin);
    }

    /**
     * スキン対応の背景画像設定
     *
     * @param resId 背景画像のResourceID
     */
    public void setBackgroundResourceSkin(int resId){
    	// Turns the id into a skin name so that onSkinChanged can apply it again.
    	setBackgroundResourceSkin(mOperation.findResourceName(resId));
    }

    /**
     * スキン対応の背景色設定
     *
     * @param skin 背景色のskin名
     */
    public void setBackgroundColorSkin(String skin){
    	mBgColorName = skin;
    	setBackgroundColor(skin);
    }

    /**
     * スキン対応の背景色設定
     *
     * @param color 背景色のColorInt
     */
    public void setBackgroundColorSkin(int color){
    	setBackgroundColorSkin(mOperation.findColorName(color));
    }

    @Override
    public void onSkinChanged() {
    	onSkinChangedLocal();
    }

    /**
     * スキン変更処理
     */
    private void onSkinChangedLocal() {
    	// The image name wins, and the color is applied only when the image name is null or empty.
    	if(!TextUtils.isEmpty(mBgImgName)){
    		setBackgroundResource(mBgImgName);
    	}else{
    		setBackgroundColor(mBgColorName);
    	}
	}

	/**
     * カスタムプロパティを処理する
     *
     * @param context
     * @param attrs
     */
    private void getCustomProperty(Context context, AttributeSet attrs) {

        // Index 0 of ViewEX holds the image name and index 1 holds the color name, and a missing
        // attribute gives null.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ViewEX);

        // 0: 背景画像名, 1: 背景色名
        mBgImgName = attr.getString(0);
        mBgColorName = attr.getString(1);

        attr.recycle();

        // Must come before onSkinChangedLocal, because both background helpers use mOperation.
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        // 背景を設定する
        onSkinChangedLocal();
    }

	/**
	 * 背景画像設定
	 * @param bgImgName
	 */
	private void setBackgroundResource(String bgImgName) {
		if(!TextUtils.isEmpty(bgImgName)){

			// A drawable from IconState is preferred, and the resource id from SkinOperation is
			// used only when it returns null.
			Drawable d = IconState.Icon.get(getContext(), bgImgName);
			if(d != null){
				super.setBackgroundDrawable(d);
			}else{
				int resid = mOperation.getResourceId(bgImgName);
	            super.setBackgroundResource(resid);
			}
		}
	}

	/**
	 * 背景色設定
	 *
	 * @param bgColorName 背景カラー名
	 */
	private void setBackgroundColor(String bgColorName) {
		// A null or empty name leaves the current background unchanged.
		if(!TextUtils.isEmpty(bgColorName)){
			// getColor's result goes to View.setBackgroundColor as the color value.
			int resid = mOperation.getColor(bgColorName);
            super.setBackgroundColor(resid);
		}
    }
}
