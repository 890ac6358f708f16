/*
 * Shows a row or column of equal-weight cells, one per section string, with each cell showing only
 * the first character of its string, and reports a cell's position to an OnIndexClickListener.
 * Positions come from the tag each cell gets in setSections. Reports reach the listener from a
 * cell's own click and from onInterceptTouchEvent. That method fires for whichever enabled cell
 * lies under each down or move event, so dragging along the bar reports every cell it crosses.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndexSelector extends LinearLayout implements View.OnClickListener
{
	public interface OnIndexClickListener
	{
		void onIndexClick(int pos);
	}

	private Context mContext;

	private int[] mCacheLocation = new int[2];;

	private Rect mCacheRect = new Rect();

	/**
	 * setSections gives this one params object to every cell it creates, so changing it after
	 * cells exist changes all of them.
	 */
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	protected OnIndexClickListener mListener;

	public IndexSelector(Context context)
	{
		super(context);
	}

	public IndexSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		setGravity(Gravity.CENTER);
		mContext = getContext();
	}

	public void setOnIndexClickListener(OnIndexClickListener l)
	{
		mListener = l;
	}

	public void setSections(String[] sections)
	{
		removeAllViews();

		LayoutParams params = mLayoutParams;
		int orientation = getOrientation();

		// Cells fill the cross axis and wrap along the main axis, and weight 1 then spreads them
		// evenly across the bar.
		if (orientation == HORIZONTAL)
		{
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.MATCH_PARENT;
		}
		else
		{
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
		}
		params.weight = 1;
		int i = 0;
		for (String str : sections)
		{
			View view = createIndexView(str);

			view.setTag(i);
			addView(view);
			i++;
		}
	}

	protected View createIndexView(String str)
	{
		TextView tv = new TextView(mContext);

		// An empty string gives an empty cell, because the end index is clamped to the length, 0.
		tv.setText(str.subSequence(0, Math.min(1, str.length())));
		tv.setLayoutParams(mLayoutParams);
		tv.setGravity(Gravity.CENTER);
		tv.setClickable(false);
		tv.setOnClickListener(this);
		tv.setTextColor((Color.TRANSPARENT));
		tv.setSingleLine();
		return tv;
	}

	public void setSectionEnabled(int position, boolean enable)
	{
		if (position >= 0 && getChildCount() > position)
		{

			View child = getChildAt(position);

			child.setEnabled(enable);

		}
	}

	@Override
	public void onClick(View v)
	{
		if (mListener != null)
		{
			mListener.onIndexClick((Integer) v.getTag());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
		{
			setPressed(true);
			getLocationOnScreen(mCacheLocation);
			// Raw screen coordinates minus the bar's screen position give a point in the bar's own
			// frame, which is the frame getHitRect uses for direct children.
			int x = (int) event.getRawX() - mCacheLocation[0];
			int y = (int) event.getRawY() - mCacheLocation[1];
			for (int i = 0, count = getChildCount(); i < count; ++i)
			{
				View v = getChildAt(i);
				// Only cells tagged by setSections count, and disabled cells let the touch pass
				// through without a report.
				if (v.getTag() == null || !v.isEnabled())
				{
					continue;
				}

				v.getHitRect(mCacheRect);
				if (mCacheRect.contains(x, y))
				{
					onClick(v);
					break;
				}
			}
		}
		else
		{
			setPressed(false);
		}
		return super.onInterceptTouchEvent(event);
	}
}
