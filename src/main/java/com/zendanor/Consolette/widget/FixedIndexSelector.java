/*
 * Index bar built over a fixed list of section labels, A to Z and # unless an XML string array
 * replaces it, with one child view for each fixed label. Callers pass a shorter list of the labels
 * in use to setSections, which maps each to its fixed position and enables only those. The two
 * maps translate positions in both directions for setSectionEnabled and for clicks. An optional
 * search label is drawn as an image instead of text, and enabled and disabled sections differ only
 * in the skin colour or image set in setSectionEnabledInternal.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;

public class FixedIndexSelector extends IndexSelector {
    private static final String[] DEFAULT_INDEX_CHARS = new String[] {
            "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"
    };

    private String mSearchIndexChar;
    private int mSearchIndexPosition;
    
    /**
     * Maps a position in the caller's list to a position in the fixed list; mReverseIndexMap holds
     * the inverse.
     */
    private SparseArray<Integer> mUserIndexMap = new SparseArray<Integer>();
    private SparseArray<Integer> mReverseIndexMap = new SparseArray<Integer>();
    
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private String[] mIndexChars = DEFAULT_INDEX_CHARS;
    private Context mContext;
    private AttributeSet mAttrs;
    private String mSkinTextColor;
    private String mSkinTextColorActive;
    private String mSkinSearchIndexSrc;
    private String mSkinSearchIndexActiveSrc;
    private float  mTextSize;
    
    public FixedIndexSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        getCustomProperty(context, attrs);
    }
    
    public FixedIndexSelector(Context context){
    	super(context);
    	mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Each index view fills the bar's cross direction and wraps along it, and weight 1 shares
        // the bar's length equally.
        if(getOrientation() == LinearLayout.HORIZONTAL) {
            mLayoutParams.width = LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = LayoutParams.MATCH_PARENT;
        } else {
            mLayoutParams.width = LayoutParams.MATCH_PARENT;
            mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        
        mLayoutParams.weight = 1;
        // Builds the children from the whole fixed list through the base implementation, bypassing
        // this class's mapping, then disables every section.
        super.setSections(mIndexChars);
        disableAllSection();
    }
    
    public String getSearchIndexChar()
    {
        return mSearchIndexChar;
    }
    
    /**
     * Returns a copy with the search label added at the end, e.g. {"A","B"} with "#" gives
     * {"A","B","#"}. Without a search label the same array comes back, and null stays null.
     */
    public String[] appendSearchIndex(String[] currentIndexChars)
    {
        String[] ret = currentIndexChars;
        
        if(currentIndexChars == null){
            ret = null;
        } else if(!TextUtils.isEmpty(mSearchIndexChar)){
        	ret = new String[currentIndexChars.length+1];
        	int it;
        	for(it=0; it < currentIndexChars.length; it++){
        		ret[it] = currentIndexChars[it];
        	}
        	ret[currentIndexChars.length] = mSearchIndexChar;
        }
    	
    	return ret;
    }
    
    public Integer getSearchIndexPosition()
    {
    	// SparseArray.get returns null when the search label is not among the caller's current
    	// sections.
    	return mReverseIndexMap.get(mSearchIndexPosition);
    }
    
    @Override
    public void setSections(String[] indexChars)
    {
        int it, jt;
        
        mUserIndexMap.clear();
        mReverseIndexMap.clear();
        
        disableAllSection();
    	
        // For each caller label, the first equal fixed label wins. Example with the default list:
        // {"B","D"} gives caller-to-fixed {0:1, 1:3} and fixed-to-caller {1:0, 3:1}, and enables
        // children 1 and 3. A label with no fixed match stays unmapped.
        for(it = 0; it < indexChars.length; ++it){
            if(mUserIndexMap.indexOfKey(it) < 0){
            	for(jt = 0; jt < mIndexChars.length; ++jt){
                    if(indexChars[it].equals(mIndexChars[jt])){
                        mUserIndexMap.put(it, jt);
                        mReverseIndexMap.put(jt, it);
                        setSectionEnabledInternal(jt, true);
                        break;
                    }
                }
            }
        }
    }
    
    private void getCustomProperty(Context context, AttributeSet attrs)
    {
		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.AlphabeticalIndexSelector);
		mSkinTextColor = attr.getString(1);
		mSkinTextColorActive = attr.getString(2);
		mSkinSearchIndexSrc = attr.getString(3);
		mSkinSearchIndexActiveSrc = attr.getString(4);
		// Index 5 can name a string-array resource that replaces the default labels; -1 means it
		// is absent.
		int ref = attr.getResourceId(5, -1);
		if(0 <= ref){
			mIndexChars = attr.getResources().getStringArray(ref);
		}
		mSearchIndexChar = attr.getString(6);
		mTextSize = attr.getDimension(0, 0);
        attr.recycle();
        
        if(!TextUtils.isEmpty(mSearchIndexChar)){
        	int it;
            // Records where the search label sits in the fixed list; the position is -1 when no
            // search label is configured.
            for(it = 0; it < mIndexChars.length; ++it){
                if(mIndexChars[it].equals(mSearchIndexChar)){
                    mSearchIndexPosition = it;
                    break;
                }
            }
        } else {
            mSearchIndexPosition = -1;
        }
    }
    
    @Override
    protected View createIndexView(String indexChar)
    {       
        View ret = null;
        
        if(indexChar.equals(mSearchIndexChar)){
            ImageViewEx view = new ImageViewEx(mContext, mAttrs);
            view.setLayoutParams(mLayoutParams);
            view.setOnClickListener(this);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setAdjustViewBounds(true);
            view.setImageResourceSkin(mSkinSearchIndexActiveSrc);
            
            ret = view;
        } else {
            TextViewEx view = new TextViewEx(mContext, mAttrs);
            // Shows only the first character, so "AB" becomes "A", and an empty label stays empty.
            view.setText(indexChar.subSequence(0, Math.min(1, indexChar.length())));
            view.setLayoutParams(mLayoutParams);
            view.setGravity(Gravity.CENTER);
            view.setClickable(false);
            view.setOnClickListener(this);
            // New views start in the active colour; setSectionEnabledInternal switches a view when
            // its section is disabled.
            view.setTextColorSkin(mSkinTextColorActive);
            view.setSingleLine();
            
            // A text size from index 0 is applied in pixels, and only when it is positive.
            if(0.0f < mTextSize)
            {
            	view.setTextSize(TypedValue.COMPLEX_UNIT_PX , mTextSize);
            }
            FontUtil.setTypefaceRoman(view);
            ret = view;
        }
        
        return ret;
    }
    
    @Override
    public void setSectionEnabled(int index, boolean enabled)
    {
        setSectionEnabledInternal(translateUserPosition(index), enabled);
    }

    @Override
    public void onClick(View view)
    {
        if(mListener != null){
            // The view's tag is read as its fixed position and passed to the listener as the
            // caller's position.
            mListener.onIndexClick(translateRealPosition((Integer)view.getTag()));
        }
    }
    
    private Integer translateUserPosition(int index)
    {
        return mUserIndexMap.get(index);
    }
    
    private Integer translateRealPosition(int index)
    {
        return mReverseIndexMap.get(index);
    }
    
    private void disableAllSection()
    {
        int it;
        
        for(it = 0; it < mIndexChars.length; ++it) {
            setSectionEnabledInternal(it, false);
        }
    }
    
    private void setSectionEnabledInternal(int index, boolean enable)
    {
        super.setSectionEnabled(index, enable);
        
        // The child at a fixed position is treated as that section's view, and its skin name is
        // swapped to the active or inactive variant.
        View v = getChildAt(index);
        
        if(v instanceof ImageViewEx) {
            ((ImageViewEx)v).setImageResourceSkin(enable ? mSkinSearchIndexActiveSrc : mSkinSearchIndexSrc);
        } else if(v instanceof TextViewEx) {
            ((TextViewEx)v).setTextColorSkin(enable ? mSkinTextColorActive : mSkinTextColor);
        }
    }
}
