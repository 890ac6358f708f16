/*
 * Search box view that chooses its list-item background from five skin drawables by comparing
 * their widths with its current layout. The drawables' widths are read when the view is built and
 * again whenever the skin changes. On each measure pass it picks the width closest to a scaled
 * ideal, applies that skin's normal and pressed images, and measures again. Callers read the
 * entered text and attach editor-action and cancel listeners.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;
import com.zendanor.Consolette.widget.RelativeLayoutEx;

import java.util.SortedMap;
import java.util.TreeMap;

public class SearchboxView extends RelativeLayoutEx implements SkinOperation.OnSkinChangedListener {

//------------------------------------------------------------------------------
//  Constant definitions
//------------------------------------------------------------------------------
    protected static final String PRESSED_SUFFIX = "press";

    /**
     * Candidate backgrounds; each key also has a pressed variant named with PRESSED_SUFFIX.
     */
    private static final String[] SKIN_KEYS = {
        "listingelement01",
        "listingelement03",
        "listingelement04",
        "listingelement06",
        "listingelement07",
    };

//------------------------------------------------------------------------------
//  Instance definitions
//------------------------------------------------------------------------------
    protected RelativeLayout mListItemGroup;
    protected EditText mEditText;
    protected Button mCancelButton;
    protected SkinOperation mOperation;
    /**
     * Minimum width mapped to skin key, sorted ascending so lastKey is the widest; when two keys
     * share a width, the later one in SKIN_KEYS is kept.
     */
    protected SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();
    protected int mMaxDrawableWidth;

//------------------------------------------------------------------------------
//  Constructors
//------------------------------------------------------------------------------
    public SearchboxView(Context context) {
        super(context);
        initialize(context);
    }

    public SearchboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SearchboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

//------------------------------------------------------------------------------
//  UI action listener methods
//------------------------------------------------------------------------------
    protected void initialize(Context context) {
        mOperation = new SkinOperation(context);
        // Skin changes recompute the widths and request a new layout.
        mOperation.setOnSkinChangedListener(this);

        calculateImageSizes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mListItemGroup = (RelativeLayout)findViewById(R.id.list_item);
        mEditText = (EditText)mListItemGroup.findViewById(R.id.edit_search);
        mCancelButton = (Button)findViewById(R.id.cancel_btn);
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        calculateImageSizes();
        requestLayout();
    }

    protected void calculateImageSizes() {
        mWidthMap.clear();
        Resources r = getContext().getResources();

        for (String key : SKIN_KEYS) {
            // Each key is resolved through the current skin to a drawable whose minimum width is
            // used.
            int width = r.getDrawable(mOperation.getResourceId(key)).getMinimumWidth();
            mWidthMap.put(Integer.valueOf(width), key);
        }

        mMaxDrawableWidth = mWidthMap.lastKey().intValue();
    }

    protected void selectListItemDrawable() {
        final int w = getMeasuredWidth();
        final int iw = mListItemGroup.getMeasuredWidth();

        // Scales the widest drawable by the item's share of the view, e.g. max 300, item 200 and
        // view 400 give ideal 150.
        int ideal = mMaxDrawableWidth * iw / w; //最多幅のキーに対して、いま予定している描画領域に対しての適切なサイズ。
        int nearest = mMaxDrawableWidth;
        // Starts at the widest; since ties need a strictly smaller difference, the smaller width
        // wins a tie. If the item is wider than the view, ideal exceeds max, minDiff is negative
        // and the widest stays chosen.
        int minDiff = mMaxDrawableWidth - ideal;

        for (Integer width : mWidthMap.keySet()) {
            int diff = Math.abs(width - ideal);
            if (diff < minDiff) {
                minDiff = diff;
                nearest = width;
            }
        }

        final String skinKey = mWidthMap.get(nearest);
        // Background becomes a state list of the chosen skin's normal and pressed images.
        mListItemGroup.setBackgroundDrawable(
        		mOperation.getStateListDrawable(
        				getContext(), skinKey, new StringBuilder(skinKey).append(PRESSED_SUFFIX).toString())
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass supplies the measured widths used for the choice; the second lets the new
        // background's size and padding take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        selectListItemDrawable();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

//------------------------------------------------------------------------------
//  Public methods
//------------------------------------------------------------------------------
    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    /**
     * Returns the cancel button's id so a listener shared with other views can tell it apart.
     */
    public int setOnCancelClickListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
        return mCancelButton.getId();
    }
}
