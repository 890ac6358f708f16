/*
 * Shows a read-only legal text screen. initialize loads the contents of Legal.txt through FileUtil
 * into a single text view, and the back button plays a click sound and returns to the previous
 * view.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.SoundEffect;
import com.zendanor.Consolette.util.FileUtil;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.TextViewEx;

public class Legal extends Setting.SetttingViewBase {
	private static final int TITLEBAR_TITLE = R.string.S19_legal;

	public Legal(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This screen creates its own SoundEffect, which onLeftButtonClick plays.
		mSoundEffect = new SoundEffect(context);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		TextViewEx legal = (TextViewEx) findViewById(R.id.legal);
		legal.setText(FileUtil.getFileString(getContext(), "Legal.txt"));
		// Clearing ellipsize lets the long text show in full instead of being cut off with an
		// ellipsis.
		legal.setEllipsize(null);
		FontUtil.setTypefaceRoman(legal);

		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public int getRightButtonVisibility() {
		// Only the back button is offered; the right button stays hidden and does nothing.
		return View.INVISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getTitleTextId() {
		return Legal.TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		mSoundEffect.setSoundEffect();
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {
	}
}
