/*
 * Adds a rubber-band overscroll to a ListView. Dragging past the top or bottom scrolls the whole
 * view by half the drag, and on release run steps the offset back to zero. mLastDownY of 0 marks
 * that no drag is in progress, and mDistance holds the current offset shared by onTouchEvent and
 * run.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewEx extends ListView implements Runnable
{

	private float mLastDownY = 0;

	private int mDistance = 0;

	private int mStep = 10;

	private boolean mPositive = false;

	public ListViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ListViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ListViewEx(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		switch (event.getAction())
		{
			case (MotionEvent.ACTION_CANCEL):
			case (MotionEvent.ACTION_UP):
			{
				if (mDistance != 0)
				{
					mStep = 1;
					mPositive = mDistance >= 0 ? true : false;
					post(this);
				}
				else
				{
					mLastDownY = 0;
					mDistance = 0;
					ret = super.onTouchEvent(event);
				}
				break;
			}
			case (MotionEvent.ACTION_DOWN):
			{
				// A down event starts a drag only when no earlier offset is still being animated
				// back.
				if (mLastDownY == 0 && mDistance == 0)
				{
					mLastDownY = event.getY();
				}
				else
				{
					ret = super.onTouchEvent(event);
				}
				break;
			}

			case (MotionEvent.ACTION_MOVE):
			{
				if (mLastDownY != 0)
				{
					mDistance = (int) (mLastDownY - event.getY());

					// Past the top means pulling down while the first row sits at the very top,
					// and past the bottom means pushing up while the last item is visible.
					if (getChildCount() > 0 && ((mDistance < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) || (mDistance > 0 && getLastVisiblePosition() == getCount() - 1)))
					{
						mDistance = mDistance / 2;
						scrollTo(0, mDistance);
						return true;
					}
					mDistance = 0;
					ret = super.onTouchEvent(event);
				}
				else
				{
					mDistance = 0;
					ret = super.onTouchEvent(event);
				}
				break;
			}
			default:
			{
				ret = super.onTouchEvent(event);
				break;
			}
		}
		return ret;
	}

	@Override
	public void run()
	{
		// Example from an offset of 100: the first step is 1 (99), then 40 while above 60 (59),
		// then 9 each frame (50, 41 … 5, -4). Crossing zero ends the animation with a reset to 0.
		mDistance += mDistance > 0 ? -mStep : mStep;
		scrollTo(0, mDistance);
		if ((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0))
		{
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
		}
		else
		{
			if (Math.abs(mDistance) <= 60)
			{
				mStep = 9;
				System.out.println("" + Math.abs(mStep));
			}
			else
			{
				mStep = 40;
			}
			postDelayed(this, 10);
		}
	}
}
