/*
 * ImageButton whose background image, background colour and foreground image are skin names, read
 * from the ImageViewEX attributes and resolved through SkinOperation. For both images, an
 * IconState drawable is used before any resource id. The names are stored so onSkinChanged can
 * re-apply them after a skin switch, and each public setter updates its stored name before
 * applying it.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.skindb.SkinOperation;

public class ImageButtonEx extends ImageButton implements SkinOperation.OnSkinChangedListener {
    private String mBgImgName = null;
    private String mImgSrc = null;
    private String mBgColorName = null;
    private SkinOperation mOperation = null;
    
    public ImageButtonEx(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }
    
    public ImageButtonEx(Context context, AttributeSet attrs){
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
    
    public void setImageResourceSkin(String skin)
    {
        mImgSrc = skin;
        setImageResource(skin);
    }
    
	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}
	
	/**
	 * A non-empty background image name wins and the colour is then ignored; the foreground image
	 * is applied in both cases.
	 */
	private void onSkinChangedLocal(){
	    if(!TextUtils.isEmpty(mBgImgName)){
	        setBackgroundResource(mBgImgName);
	    } else {
    		setBackgroundColor(mBgColorName);
	    }
		setImageResource(mImgSrc);
	}
	
	private void getCustomProperty(Context context, AttributeSet attrs)
    {
		// ImageViewEX indices: 0 background image, 1 background colour, 2 image source.
		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewEX);
        mBgImgName = attr.getString(0);
        mImgSrc = attr.getString(2);
        mBgColorName = attr.getString(1);
        attr.recycle();
        
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		// Applies the XML values once, now that the SkinOperation exists.
		onSkinChangedLocal();
    }

	private void setBackgroundResource(String bgImgName){
	    if(!TextUtils.isEmpty(bgImgName)){
        	// IconState is tried first; when it returns null, SkinOperation resolves the name to a
        	// resource id.
        	Drawable d = IconState.Icon.get(getContext(), bgImgName);
        	if(d != null){
        		super.setBackgroundDrawable(d);
        	} else {
        		int resid = mOperation.getResourceId(bgImgName);
        		super.setBackgroundResource(resid);
        	}        	
	    }
	}
	
	private void setImageResource(String imgSrc){
		if(!TextUtils.isEmpty(imgSrc)){
        	Drawable d = IconState.Icon.get(getContext(), imgSrc);
        	if(d != null){
        		super.setImageDrawable(d);
        	} else {
        		int resid = mOperation.getResourceId(mImgSrc);
        		super.setImageResource(resid);
        	}        	
	    }
	}
	

    private void setBackgroundColor(String bgColorName){
        if(!TextUtils.isEmpty(bgColorName)){
        	// SkinOperation turns the colour name into a colour value for the framework setter.
        	int resid = mOperation.getColor(bgColorName);
			super.setBackgroundColor(resid);
        }
    }
	
}
