/*
 * Lets a LinearLayout take its background from named skin resources looked up through a
 * SkinOperation, and reapplies it whenever that object reports a skin change. Names come from
 * layout attributes or the setters. onSkinChangedLocal picks a pressed/normal state list when a
 * pressed name is set, otherwise a plain image, otherwise a color. Only the attribute constructor
 * sets mContext and mOperation, through getCustomProperty, which must run before any setter or
 * skin callback uses them.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.skindb.SkinOperation;

public class LinearLayoutEx extends LinearLayout implements SkinOperation.OnSkinChangedListener
{

	protected SkinOperation mOperation;

	protected Context mContext;

	private String mBgImgName;

	private String mBgImgPressedName;

	private String mBgColorName;

	public LinearLayoutEx(Context context)
	{
		super(context);
	}

	public LinearLayoutEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		getCustomProperty(context, attrs);
	}

	public void setBackgroundResourceSkin(String skin)
	{
		mBgImgName = skin;
		setBackgroundDrawable(mContext);
	}

	public void setBackgroundResourceSkin(String skin, String skinPressed)
	{
		mBgImgName = skin;
		mBgImgPressedName = skinPressed;
		setBackgroundDrawable(mContext);
	}

	/**
	 * The id is mapped back to its skin name, so later skin changes can reload it by name.
	 */
	public void setBackgroundResourceSkin(int resid)
	{
		String resourceName = mOperation.findResourceName(resid);
		setBackgroundResourceSkin(resourceName);
	}

	public void setBackgroundColorSkin(String skinColorName)
	{
		mBgColorName = skinColorName;
		setBackgroundColor(skinColorName);
	}

	public void setBackgroundColorSkin(int color)
	{
		String name = mOperation.findColorName(color);
		setBackgroundColorSkin(name);
	}

	@Override
	public void onSkinChanged()
	{
		onSkinChangedLocal();
	}

	private void onSkinChangedLocal()
	{
		// A pressed name wins even when the normal image name is empty, and a color is used only
		// when both image names are empty.
		if (!TextUtils.isEmpty(mBgImgPressedName))
		{
			setBackgroundDrawable(mContext);
		}
		else if (!TextUtils.isEmpty(mBgImgName))
		{
			setBackgroundResource(mBgImgName);
		}
		else
		{
			setBackgroundColor(mBgColorName);
		}
	}

	private void getCustomProperty(Context context, AttributeSet attrs)
	{
		mContext = context;
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LinearLayoutEx);
		// attribute indexes: 0 = background image, 2 = pressed background image, 1 = background color
		mBgImgName = ta.getString(0);
		mBgImgPressedName = ta.getString(2);
		mBgColorName = ta.getString(1);
		ta.recycle();

		// The listener is registered before the first onSkinChangedLocal, so the first background
		// and later updates take the same path.
		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);

		onSkinChangedLocal();
	}

	private void setBackgroundDrawable(Context context)
	{
		Drawable stateListDrawable = mOperation.getStateListDrawable(context, mBgImgName, mBgImgPressedName);
		super.setBackgroundDrawable(stateListDrawable);
	}

	private void setBackgroundResource(String bgImgName)
	{
		// An empty or null name leaves the current background unchanged.
		if (!TextUtils.isEmpty(bgImgName))
		{
			int resId = mOperation.getResourceId(bgImgName);
			super.setBackgroundResource(resId);
		}
	}

	private void setBackgroundColor(String bgColorName)
	{
		if (!TextUtils.isEmpty(bgColorName))
		{
			int resId = mOperation.getColor(bgColorName);
			super.setBackgroundColor(resId);
		}
	}
}
