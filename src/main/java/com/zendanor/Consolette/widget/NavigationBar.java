/*
 * Drives a title bar that has a title and, on each side, an image button and a text button, of
 * which setView shows at most one per side. initialize looks up the child views and must run
 * before setView, and setView must run before any click, since onClick forwards to the Controller
 * it stores. On each side, a non-null image from the controller selects the image button.
 * Otherwise the text button is shown, with its text and a color taken from the controller's direct
 * color, then its color resource id, then the color captured by initialize.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.R;

public class NavigationBar extends LinearLayoutEx implements View.OnClickListener
{
	public static interface Controller
	{
		public void storeAppData();

		public void initialize();

		public void onLeftButtonClick();

		public void onRightButtonClick();

		public CharSequence getTitleText();

		public int getTitleTextId();

		public Drawable getRightButtonImage();

		public int getRightButtonTextId();

		public int getRightButtonVisibility();

		public Drawable getLeftButtonImage();

		public int getLeftButtonTextId();

		public int getLeftButtonVisibility();

		public Integer getRightTextColorId();

		public Integer getLeftTextColorId();

		public Integer getRightTextColor();

		public Integer getLeftTextColor();
	}

	protected TextViewEx mTitle = null;

	protected ImageButtonEx mLeft = null;

	protected ButtonEx mLeftTextBtn = null;

	protected ImageButtonEx mRight = null;

	protected ButtonEx mRightTextBtn = null;

	protected Controller mController = null;

	protected ColorStateList mLeftTextBtnDefaultTextColor;

	protected ColorStateList mRightTextBtnDefaultTextColor;

	public NavigationBar(Context context)
	{
		super(context);
	}

	public NavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialize()
	{
		mTitle = (TextViewEx) findViewById(R.id.titlebar_title);
		mLeft = (ImageButtonEx) findViewById(R.id.titlebar_return);
		mLeft.setOnClickListener(this);
		mLeftTextBtn = (ButtonEx) findViewById(R.id.titlebar_return_text_btn);
		mLeftTextBtn.setOnClickListener(this);
		// Keeps the layout's own color, so a controller that supplies none restores it instead of
		// keeping an earlier controller's color.
		mLeftTextBtnDefaultTextColor = mLeftTextBtn.getTextColors();
		
		mRight = (ImageButtonEx) findViewById(R.id.titlebar_next);
		mRight.setOnClickListener(this);
		mRightTextBtn = (ButtonEx) findViewById(R.id.titlebar_next_text_btn);
		mRightTextBtn.setOnClickListener(this);
		mRightTextBtnDefaultTextColor = mRightTextBtn.getTextColors();
	}

	public void setView(Controller controller)
	{
		this.mController = controller;

		int resId;
		// A non-zero resource id takes precedence over the CharSequence title.
		if (0 != (resId = mController.getTitleTextId()))
		{
			mTitle.setText(mController.getTitleTextId());
		}
		else
		{
			mTitle.setText(mController.getTitleText());
		}
		mTitle.setTitleSize();

		// update right button view
		int visibility = mController.getRightButtonVisibility();
		Drawable rightButtonDrawable = mController.getRightButtonImage();
		{
			if (rightButtonDrawable != null)
			{
				mRightTextBtn.setVisibility(View.GONE);
				// The chosen button takes the controller's visibility while the other is set to
				// GONE, so a side can be hidden entirely.
				mRight.setVisibility(visibility);
				mRight.setImageDrawable(rightButtonDrawable);
			}
			else
			{
				mRight.setVisibility(View.GONE);
				mRightTextBtn.setVisibility(visibility);
				if (visibility == View.VISIBLE)
				{
					int textId = mController.getRightButtonTextId();
					if (textId != 0)
					{
						mRightTextBtn.setText(textId);
						String txtNextButton = mContext.getResources().getString(textId);
						// Labels with a line break get text size 10; only the right side checks
						// this.
						if (txtNextButton.indexOf("\n") != -1)
						{
							mRightTextBtn.setTextSize(10);
						}
					}
					Integer color = mController.getRightTextColor();
					if (color != null)
					{
						mRightTextBtn.setTextColor(color);
					}
					else if ((color = mController.getRightTextColorId()) != null)
					{
						mRightTextBtn.setTextColor(mContext.getResources().getColorStateList(color));
					}
					else
					{
						mRightTextBtn.setTextColor(mRightTextBtnDefaultTextColor);
					}
				}
			}
		}

		// update left button view
		visibility = mController.getLeftButtonVisibility();
		Drawable leftButtonDrawable = mController.getLeftButtonImage();
		{
			if (leftButtonDrawable != null)
			{
				mLeftTextBtn.setVisibility(View.GONE);
				mLeft.setVisibility(visibility);
				mLeft.setImageDrawable(leftButtonDrawable);
			}
			else
			{
				mLeft.setVisibility(View.GONE);
				mLeftTextBtn.setVisibility(visibility);
				if (visibility == View.VISIBLE)
				{
					int textId = mController.getLeftButtonTextId();
					if (textId != 0)
					{
						// A zero id leaves whatever text the button already had.
						mLeftTextBtn.setText(textId);
					}
					Integer color = mController.getLeftTextColor();
					if (color != null)
					{
						mLeftTextBtn.setTextColor(color);
					}
					else if ((color = mController.getLeftTextColorId()) != null)
					{
						mLeftTextBtn.setTextColor(mContext.getResources().getColorStateList(color));
					}
					else
					{
						mLeftTextBtn.setTextColor(mLeftTextBtnDefaultTextColor);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by equals against the four buttons, and other views are ignored.
		if (v.equals(mRight) || v.equals(mRightTextBtn))
		{
			mController.onRightButtonClick();
		}
		else if (v.equals(mLeft) || v.equals(mLeftTextBtn))
		{
			mController.onLeftButtonClick();
		}
	}
}
