/*
 * Lays out a list row with an optional section header, a left icon, two text views and an action
 * icon, and skins them through a SkinOperation. The row background is chosen by width from five
 * skin images. calculateImageSizes records each image's minimum width, and selectListItemDrawable,
 * called from onMeasure, picks the one closest to the inner row's share of the view's width. On a
 * skin change the widths, icon images and background are all reloaded. The header comes from a
 * ViewStub that is inflated at most once, on first need.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

import java.util.SortedMap;
import java.util.TreeMap;

public class ListItemWithHeaderView extends RelativeLayout implements SkinOperation.OnSkinChangedListener
{

	protected static final String PRESSED_SUFFIX = "press";

	protected static final int HEADER_ID = R.id.header;

	/**
	 * These are the candidate row backgrounds, and each also needs a pressed variant whose name is
	 * the key with PRESSED_SUFFIX appended.
	 */
	private static final String[] SKIN_KEYS =
	{ "listingelement01", "listingelement03", "listingelement04", "listingelement06", "listingelement07" };

	protected SectionHeaderView mHeaderView;

	protected ImageView mLeftImageView;

	protected TextResizeView mMainTextView;

	protected TextResizeView mSubTextView;

	protected ImageView mActionImageView;

	protected SkinOperation mOperation;

	protected ViewStub mHeaderStub;

	protected RelativeLayout mListItemGroup;

	private String mSkinForListItemGroup;

	private String mSkinForLeftImageView;

	private String mSkinForRightImageView;

	/**
	 * Sorted by width, so lastKey is the widest; two images of equal width share a key, and the
	 * later name in SKIN_KEYS replaces the earlier one.
	 */
	protected SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();

	protected int mMaxDrawableWidth;

	public ListItemWithHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ListItemWithHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public ListItemWithHeaderView(Context context)
	{
		super(context);
		initialize(context);
	}

	protected void initialize(Context context)
	{
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);
		calculateImageSizes();

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mHeaderStub = (ViewStub) findViewById(R.id.header_stub);
		mLeftImageView = (ImageView) findViewById(R.id.icon);
		mListItemGroup = (RelativeLayout) findViewById(R.id.list_item);
		mMainTextView = (TextResizeView) mListItemGroup.findViewById(android.R.id.text1);
		mSubTextView = (TextResizeView) mListItemGroup.findViewById(android.R.id.text2);
		mActionImageView = (ImageView) mListItemGroup.findViewById(R.id.action_icon);
		// Applies any icon skin names already stored; while they are empty these calls change
		// nothing.
		updateImageSkin(mLeftImageView, mSkinForLeftImageView);
		updateImageSkin(mActionImageView, mSkinForRightImageView);
	}

	@Override
	public void onSkinChanged()
	{
		onSkinChangedLocal();
	}

	private void onSkinChangedLocal()
	{
		calculateImageSizes();
		updateImageSkin(mLeftImageView, mSkinForLeftImageView);
		updateImageSkin(mActionImageView, mSkinForRightImageView);
		// Forced, because a new skin can change the image behind the same key.
		selectListItemDrawable(true);
		requestLayout();
	}

	protected void calculateImageSizes() // skin can change at runtime so this
											// must be called when skin is
											// changed.
	{
		mWidthMap.clear();
		Resources res = getContext().getResources();
		for (String name : SKIN_KEYS)
		{
			mWidthMap.put(res.getDrawable(mOperation.getResourceId(name)).getMinimumWidth(), name);
		}
		mMaxDrawableWidth = mWidthMap.lastKey();
	}

	protected boolean selectListItemDrawable(boolean force)
	{
		boolean changed = false;
		int maxWidth = getMeasuredWidth();
		// Before the first measure the width is 0, which would divide by zero below, so nothing is
		// picked.
		if (maxWidth != 0)
		{
			int currWidth = mListItemGroup.getMeasuredWidth();
			// Scales the widest image by the inner row's share of the whole view. Example with
			// widths 100 to 500 in steps of 100: a view of 1000 and a row of 600 give a target of
			// 300. lastDiff starts at 200, and the loop moves to 200 (diff 100) then 300 (diff 0),
			// so the 300-wide key wins.
			int maxDrawabelWidth = mMaxDrawableWidth * currWidth / maxWidth;
			// Starting lastDiff this way makes the widest image the default, and a smaller one
			// wins only with a strictly smaller distance.
			int lastDiff = mMaxDrawableWidth - maxDrawabelWidth;
			int probFitSize = mMaxDrawableWidth;

			for (Integer size : mWidthMap.keySet())
			{
				int diff = Math.abs(size - maxDrawabelWidth);
				if (diff < lastDiff)
				{
					lastDiff = diff;
					probFitSize = size;
				}
			}
			String skinKey = mWidthMap.get(probFitSize);
			if (!force && TextUtils.equals(skinKey, mSkinForListItemGroup))
			{
				return changed; // no change.
			}
			mSkinForListItemGroup = skinKey;
			mListItemGroup.setBackgroundDrawable(mOperation.getStateListDrawable(getContext(), mSkinForListItemGroup, mSkinForListItemGroup + PRESSED_SUFFIX));
			changed = true;
		}
		return changed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getVisibility() != View.GONE && selectListItemDrawable(false))
		{
			// A new background can bring new padding, so the children are measured again against
			// it.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void inflateHeader()
	{
		if (mHeaderStub != null)
		{
			mHeaderStub.inflate();
			mHeaderView = (SectionHeaderView) findViewById(HEADER_ID);
			// Clearing the stub makes later calls do nothing, since an inflated ViewStub cannot be
			// inflated again.
			mHeaderStub = null;
		}
	}

	public void setHeaderText(CharSequence text)
	{
		if (mHeaderView == null)
		{
			inflateHeader();
		}
		mHeaderView.setSectionText(text);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	public void setHeaderText(int text)
	{
		if (mHeaderView == null)
		{
			inflateHeader();
		}
		mHeaderView.setSectionText(text);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	public void setHeaderVisible(boolean visible)
	{
		// Hiding never inflates the header; it only hides one that already exists.
		if (mHeaderView == null && visible)
		{
			inflateHeader();
		}
		if (mHeaderView != null)
			mHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

   public void setSkinForImage(ImageView view, String skin){
	   // Only the left and action icons are matched, and any other view is ignored. The name is
	   // kept so skin changes can reapply it.
	   if (mLeftImageView.equals(view))
	   {
		   mSkinForLeftImageView = skin;
		   updateImageSkin(mLeftImageView, mSkinForLeftImageView);
	   }
	   else if (mActionImageView.equals(view))
	   {
		   mSkinForRightImageView = skin;
		   updateImageSkin(mActionImageView, mSkinForRightImageView);
	   }
   }
   
	protected void updateImageSkin(ImageView v, String name)
	{
		if (!TextUtils.isEmpty(name))
		{
			v.setImageResource(mOperation.getResourceId(name));
		}
	}

	public ImageView getLeftImageView(){
		return mLeftImageView;
	}
	public TextResizeView getMainTextView(){
		return mMainTextView;
	}
	public TextResizeView getSubTextView(){
		return mSubTextView;
	}
	public ImageView getActionImageView(){
		return mActionImageView;
	}
	
	public ViewGroup getItemView(){
		return mListItemGroup;
	}
}
