/*
 * Base class for internet-radio playback screens. It holds state that subclasses share: a
 * mute-update flag, a remaining sleep time, whether the sleep timer is shown, and the latest
 * NetControl status. It also shows or hides the three sleep-timer widgets based on that remaining
 * time.
 */
package com.zendanor.Consolette.iradio;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.Iradio;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.widget.TextViewEx;

public abstract class IradioPlaybackBase extends Iradio.IradioViewBase
{
	protected boolean isMuteStatusUpdating;
	protected int mRemainTime = 0;
	protected boolean mIsActiveSleepTimer;
	protected NetControl mNetControl;

	public IradioPlaybackBase(Context context)
	{
		super(context);
	}

	public IradioPlaybackBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void showSleepTimer()
	{
		// Any remaining time of zero or below hides the widgets, so they are set invisible while
		// still being filled in below.
		int visible = (mRemainTime > 0) ? View.VISIBLE : View.INVISIBLE;

		findViewById(R.id.timer).setVisibility(visible);

		TextViewEx tvTitle = (TextViewEx)findViewById(R.id.timer_kind);
		tvTitle.setText(R.string.I15_sleep_timer);
		tvTitle.setVisibility(visible);

		TextViewEx tvMin = (TextViewEx)findViewById(R.id.timer_time);
		// The time is split into a quotient and remainder of 60: for example, 125 formats as 2 and
		// 5.
		tvMin.setText(Html.fromHtml(getContext().getString(R.string.timer_time_format,
														   mRemainTime / 60,
														   mRemainTime % 60)));
		tvMin.setVisibility(visible);

		// The flag records whether the timer widgets were made visible on this call.
		if(visible == View.VISIBLE)
		{
			mIsActiveSleepTimer = true;
		}
		else
		{
			mIsActiveSleepTimer = false;
		}
	}

	/**
	 * This does not clear mIsActiveSleepTimer, so the flag can remain true after the widgets are
	 * hidden.
	 */
	protected void hideSleepTimer()
	{
		findViewById(R.id.timer).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
	}
}
