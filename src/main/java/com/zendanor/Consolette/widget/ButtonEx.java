/*
 * Skinnable Button that keeps the skin names of its background image, background colour and text
 * colour, reads their first values and a typeface code from the ViewEX styled attributes, and
 * resolves them through a SkinOperation. The same SkinOperation calls back onSkinChanged, which
 * re-applies the stored names. The public setters store the name before applying it, so the value
 * survives a later skin switch.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.FontUtil;

public class ButtonEx extends Button implements SkinOperation.OnSkinChangedListener
{
	/**
	 * Created in getCustomProperty; every private String setter dereferences it to resolve names.
	 */
	private SkinOperation mOperation;
    private String mBgImgName;
    private String mBgColorName;
    private String mTextColorName;
    
    public ButtonEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }
    
    public ButtonEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }
    
    public void setBackgroundResourceSkin(String skin)
    {
        mBgImgName = skin;
        setBackgroundResource(skin);
    }
    
    public void setBackgroundColorSkin(String skin)
    {
        mBgColorName = skin;
        setBackgroundColor(skin);
    }
    
    public void setTextColorSkin(String skin)
    {
        mTextColorName = skin;
        setTextColor(skin);
    }
    
    @Override
    public void onSkinChanged()
    {
    	onSkinChangedLocal();
    }
    
    /**
     * A non-empty image name takes priority, and the background colour is applied only when no
     * image name is set. The text colour is applied in both cases.
     */
    private void onSkinChangedLocal(){
        if(!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        } else {
            setBackgroundColor(mBgColorName);
        }
        setTextColor(mTextColorName);
    }
    
    private void getCustomProperty(Context context, AttributeSet attrs)
    {
		// ViewEX indices: 0 background image, 1 background colour, 2 text colour, 3 typeface code,
		// which defaults to 0.
		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ViewEX);
		mBgImgName = attr.getString(0);
		mBgColorName = attr.getString(1);
		mTextColorName = attr.getString(2);
		int typeface = attr.getInt(3, 0);
		attr.recycle();
				
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		FontUtil.setTypeface(this, typeface);
		// Applies the skin read from XML once, because no skin change has been reported yet.
		onSkinChangedLocal();
    }
    
    private void setBackgroundResource(String bgImgName){
        if(!TextUtils.isEmpty(bgImgName)){
        	// A drawable from IconState is preferred; only when it returns null is the name
        	// resolved to a resource id by SkinOperation.
        	Drawable d = IconState.Icon.get(getContext(), bgImgName);
        	if(d != null){
        		super.setBackgroundDrawable(d);
        	} else {
        		int resid = mOperation.getResourceId(bgImgName);
        		super.setBackgroundResource(resid);
        	}        	
        }
    }
    
    private void setBackgroundColor(String bgColorName){
        if(!TextUtils.isEmpty(bgColorName)){
        	int resid = mOperation.getColor(bgColorName);
			super.setBackgroundColor(resid);
        }
    }
    
    private void setTextColor(String textColorName){
    	if(!TextUtils.isEmpty(textColorName)){
    		super.setTextColor(mOperation.getColorStateList(textColorName));
    	}
    }
}
