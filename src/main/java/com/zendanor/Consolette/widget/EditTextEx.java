/*
 * EditText whose text colour is given as a skin name. The first value comes from index 2 of the
 * ViewEX attributes, SkinOperation resolves it to a colour list, and it is re-applied whenever
 * that SkinOperation reports a skin change. Index 3 sets the typeface.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.util.FontUtil;

public class EditTextEx extends EditText implements SkinOperation.OnSkinChangedListener {
    private String mTextColorName;
    private SkinOperation mOperation;
    
    public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }
    
    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }
    
    /**
     * Skips getCustomProperty, so this instance has no SkinOperation and no skin listener.
     */
    public EditTextEx(Context context){
        super(context);
    }

	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}
	
	private void onSkinChangedLocal(){
		setTextColor(mTextColorName);
	}
	
	public void setTextColorSkin(String skin)
	{
		mTextColorName = skin;
		setTextColor(skin);
	}
	
	public void setTextColorSkin(int color)
	{
		// Turns a colour value back into its skin name, so the name, not the value, is stored and
		// survives skin changes.
		setTextColorSkin(mOperation.findColorName(color));
	}
	
	private void getCustomProperty(Context context, AttributeSet attrs)
    {
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ViewEX);
        mTextColorName = attr.getString(2);
        int typeface = attr.getInt(3, 0);        
        attr.recycle();
	
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		FontUtil.setTypeface(this, typeface);
		onSkinChangedLocal();
    }
	
	public void setTextColor(String textColorName){
    	// Only null is ignored; any other name, even an empty one, is looked up.
    	if(textColorName != null){
    		super.setTextColor(mOperation.getColorStateList(textColorName));
    	}
    }
}
