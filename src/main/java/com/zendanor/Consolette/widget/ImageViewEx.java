/*
 * ImageView whose background image, background colour and foreground image are held as skin names.
 * They are loaded from the ImageViewEX attributes when present and resolved to resource ids and
 * colours by SkinOperation. Each name is re-applied when the SkinOperation reports a skin change.
 * The int overloads turn a resource id or colour back into its skin name, so it too survives a
 * skin change.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

public class ImageViewEx extends ImageView implements SkinOperation.OnSkinChangedListener {
    private String mBgImgName = null;
    private String mImgSrc = null;
    private String mBgColorName = null;
    private SkinOperation mOperation = null;
    
    public ImageViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }
    
    public void setBackgroundResourceSkin(String skin)
    {
        mBgImgName = skin;
        setBackgroundResource(skin);
    }
    
    public void setBackgroundResourceSkin(int resId)
    {
        // Looks up the skin name for the resource id, so the name is stored instead of the id.
        setBackgroundResourceSkin(mOperation.findResourceName(resId));
    }
    
    public void setBackgroundColorSkin(String skin)
    {
        mBgColorName = skin;
        setBackgroundColor(skin);
    }
    
    public void setBackgroundColorSkin(int color)
    {
        setBackgroundColorSkin(mOperation.findColorName(color));
    }
    
    public void setImageResourceSkin(String skin)
    {
        mImgSrc = skin;
        setImageResource(skin);
    }
    
    public void setImageResourceSkin(int resId)
    {
        setImageResourceSkin(mOperation.findResourceName(resId));
    }
    
	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}
	
	private void onSkinChangedLocal(){
	    // A background image name takes priority over the background colour; the image source is
	    // applied in both cases.
	    if(!TextUtils.isEmpty(mBgImgName)){
	        setBackgroundResource(mBgImgName);
	    } else {
    		setBackgroundColor(mBgColorName);
	    }
		setImageResource(mImgSrc);
	}
	
	private void getCustomProperty(Context context, AttributeSet attrs)
    {
		// With null attrs, as when the view is built in code, every name stays null, but the
		// SkinOperation is still created and registered.
		if(attrs != null){
			TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewEX);
			mBgImgName = attr.getString(0);
			mImgSrc = attr.getString(2);
			mBgColorName = attr.getString(1);
			attr.recycle();
		}
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		onSkinChangedLocal();
    }

	private void setBackgroundResource(String bgImgName){
	    if(!TextUtils.isEmpty(bgImgName)){
    		// Unlike the button classes, this makes no IconState lookup; names map straight to
    		// resource ids.
    		int resid = mOperation.getResourceId(bgImgName);
    		super.setBackgroundResource(resid);
	    }
	}
	
	private void setImageResource(String imgSrc){
		if(!TextUtils.isEmpty(mImgSrc)){
		    int resid = mOperation.getResourceId(mImgSrc);
		    super.setImageResource(resid);
		}
	}
	
    private void setBackgroundColor(String bgColorName){
        if(!TextUtils.isEmpty(bgColorName)){
        	int resid = mOperation.getColor(bgColorName);
			super.setBackgroundColor(resid);
        }
    }
}
