/*
 * Wraps one ImageViewEx, built from the same attributes, as a mute toggle icon. updateMuteState
 * copies the mute flag from a NetControl and shows the matching skin image. A click passes the
 * flag held at that moment to the listener, which decides what to do, and the flag changes only
 * through updateMuteState.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.Consolette.util.command.NetControl;

public class MuteButton extends RelativeLayout implements View.OnClickListener
{

	public interface OnMuteClickListener
	{
		void onMuteClick(boolean isMuteOn);
	}

	private ImageViewEx mMuteButton;

	private OnMuteClickListener mListener;

	private boolean mIsMuteOn = false;

	public MuteButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mMuteButton = new ImageViewEx(context, attrs);
		mMuteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mMuteButton.setOnClickListener(this);
		addView(mMuteButton);
	}

	public void setListener(OnMuteClickListener listener)
	{
		mListener = listener;
	}

	public boolean isMuted()
	{
		return mIsMuteOn;
	}

	public void updateMuteState(NetControl control)
	{
		mIsMuteOn = control.isMuted();
		if (!mIsMuteOn)
		{
			mMuteButton.setImageResourceSkin("btn_muteoff");
		}
		else
		{
			mMuteButton.setImageResourceSkin("btn_mute");
		}
	}

	// shows the opposite of the control's mute state; mIsMuteOn is left unchanged
	public void reverseMuteState(NetControl control)
	{
		if(control != null){
			if(!control.isMuted()){
				mMuteButton.setImageResourceSkin("btn_mute");
			}else
				mMuteButton.setImageResourceSkin("btn_muteoff");
		}
	}

	@Override
	public void onClick(View view)
	{
		if (mListener != null)
		{
			// Reports the current state, not the requested one; with no listener the click is
			// dropped.
			mListener.onMuteClick(mIsMuteOn);
		}
	}
}
