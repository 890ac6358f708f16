/*
 * HorizontalScrollView whose background image is a skin name. The first value comes from index 0
 * of the ViewEX attributes, and the image is re-applied through SkinOperation whenever it reports
 * a skin change.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

public class HorizontalScrollViewEx extends HorizontalScrollView implements SkinOperation.OnSkinChangedListener {
	private String mBgImgName;
    private SkinOperation mOperation;
	
	public HorizontalScrollViewEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        setBackgroundResource(context, attrs);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
        setBackgroundResource(context, attrs);
	}
	
	 /**
	  * Reads the XML background name, creates and registers the SkinOperation, then applies the
	  * background once.
	  */
	 private void setBackgroundResource(Context context, AttributeSet attrs){
	        TypedArray attr = getContext().obtainStyledAttributes( attrs, R.styleable.ViewEX);
	        mBgImgName = attr.getString(0);
	        attr.recycle();
	        
	        mOperation = new SkinOperation(context);
	        mOperation.setOnSkinChangedListener(this);
	        onSkinChangedLocal();
	    }
	    
	    private void setBackgroundResource(String bgImgName){
	    	// Only null is skipped; any other name is resolved to a resource id by SkinOperation.
	    	if(bgImgName != null){
	    		int resid = mOperation.getResourceId(bgImgName);
	    		super.setBackgroundResource(resid);
	    	}
	    }
	    
	    public void setBackgroundResourceSkin(String skin)
	    {
	        // The name is stored first, so the next skin change re-applies it.
	        mBgImgName = skin;
	        setBackgroundResource(skin);
	    }
	    
	    @Override
	    public void onSkinChanged()
	    {
	    	onSkinChangedLocal();
	    }
	    
	    private void onSkinChangedLocal(){
	    	setBackgroundResource(mBgImgName);
	    }
}
