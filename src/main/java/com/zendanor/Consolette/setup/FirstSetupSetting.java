/*
 * Builds the first setup screen with two arrow rows, Devices and Demo, each tagged with a Type
 * value. Both rows share one click listener, which reads the tag to choose what to ask the
 * activity to do. Both title-bar buttons are hidden, and nothing is registered with the service,
 * so release has nothing to undo.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;

public class FirstSetupSetting extends Setting.SetttingViewBase {
	private static final int TITLEBAR_TITLE = R.string.S05_setup;

	private LayoutInflater mInflater;

	private LinearLayoutEx mItems;
	private FirstSetupEventListener mListener = new FirstSetupEventListener();

	public FirstSetupSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.first_setup_setting_items);

		// The Devices row gets a "no selected" option text, but that text is hidden right away.
		View vDevices = createTextArrowView(R.string.S05_devices, true);
		vDevices.setTag(Type.Devices);
		TextViewEx tvDevices = (TextViewEx) vDevices.findViewById(R.id.text_option);
		tvDevices.setVisibility(View.GONE);
		tvDevices.setText(R.string.S05_no_selected);

		View vDemoMode = createTextArrowView(R.string.S05_demo, true);
		vDemoMode.setTag(Type.DemoMode);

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
		return View.INVISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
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
		return 0;
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {

	}

	/**
	 * Inflates one row, attaches the shared click listener, sets the label, applies the roman
	 * typeface, and hides the option text when isVisible is false. The row is added to mItems, so
	 * mInflater and mItems must already be set, as initialize does before calling this.
	 */
	private View createTextArrowView(int text, boolean isVisible) {
		LogUtil.IN();
		View layout = mInflater.inflate(R.layout.setup_item_text_arrow, mItems, false);
		layout.setOnClickListener(mListener);

		TextViewEx item = (TextViewEx) layout.findViewById(R.id.text);
		item.setText(text);
		FontUtil.setTypefaceRoman(item);
		TextViewEx itemoption = (TextViewEx) layout.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(itemoption);
		if (!isVisible) {
			itemoption.setVisibility(View.GONE);
		}
		mItems.addView(layout);
		LogUtil.OUT();
		return layout;
	}

	class FirstSetupEventListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag must be a Type; each row made by createTextArrowView gets its tag right
			// after creation in initialize.
			Type type = (Type) v.getTag();
			switch (type) {
			case Devices:
				// Devices asks the activity for a special boot with true; Demo switches the
				// activity to demo mode.
				mActivity.doSpecialBoot(true);
				break;
			case DemoMode:
				mActivity.doDemoMode();
				break;
			}
		}
	}

	private enum Type {
		Devices,
		DemoMode
	}
}
