/*
 * Lists the presets that can be edited. initialize shows progress, registers mCallback and asks
 * the service for its source names. When onGetSourceName arrives, the list is built on mHandler: a
 * title and six rows for the IRADIO slots, each tagged with a Tag. If the app's local query
 * returns stations, a second title follows with one row per RadioStationItem, each tagged with the
 * item itself. A row click branches on its tag: a Tag opens VIEW_PRESET_RENAME and a
 * RadioStationItem opens VIEW_PRESET_EDIT, each passing the tag on to the next view.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.iradio.IradioRoot;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.List;

public class PresetSetting extends Setting.SetttingViewBase {
	
	private final static int TITLEBAR_TITLE = R.string.S17_3_edit_preset;

	/**
	 * Both fields are set only inside the onGetSourceName callback. createTextArrowView and
	 * createTitle must therefore not run before the source names arrive.
	 */
	private LayoutInflater mInflater;
	private LinearLayoutEx mItems;
	private PresetEventListener mListener = new PresetEventListener();
	
	public PresetSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		mProgress.doShow();

		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.getSourceName();
		
		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
		// do nothing
	}

	@Override
	public void doOnPause() {
		// do nothing
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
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
		// do nothing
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
		// do nothing
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected View createTextArrowView(ViewGroup root, String text, Object tag,
			boolean isVisible) {
		// Inflated without attaching so the tag, listener and text can be set first; the row is
		// added to root at the end.
		View layout = mInflater.inflate(R.layout.setup_item_text_arrow, root, false);
		// The tag decides where a click on this row leads, through PresetEventListener.
		layout.setTag(tag);
		layout.setOnClickListener(mListener);

		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text);
		// A null name still adds the row but hides it. For example, if getiRadio4 returns null,
		// the fourth slot disappears and the other rows keep their order.
		if (text == null) {
			item.setText("");
			layout.setVisibility(View.GONE);
		} else {
			item.setText(text);
		}
		FontUtil.setTypefaceRoman(item);

		TextViewEx itemoption = (TextViewEx)layout.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(itemoption);
		// Every call in this class passes true, so the option text stays visible.
		if (!isVisible) {
			itemoption.setVisibility(View.GONE);
		}

		root.addView(layout);
		return layout;
	}

	protected void createTitle(ViewGroup root, String text) {
		View layout = mInflater.inflate(R.layout.setup_text_title, root, false);

		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(item);
		if(text == null) {
			item.setText("");
		} else {
			item.setText(text);
		}

		root.addView(layout);
	}

	class PresetEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both handlers run on each click, but each acts only on its own tag type, so at most
			// one of them opens a view.
			clickPreset(v);
			clickPresetOnApp(v);
		}

		private void clickPreset(View v) {
			Object tag = v.getTag();
			if (tag instanceof Tag) {
				Tag t = (Tag) tag;
				// Any slot type other than IRADIO1 to IRADIO6 is ignored, and the click does
				// nothing.
				switch (t.mType) {
				case IRADIO1:
				case IRADIO2:
				case IRADIO3:
				case IRADIO4:
				case IRADIO5:
				case IRADIO6:
					showNextView(Setting.SetttingViews.VIEW_PRESET_RENAME, tag);
					break;
				default:
					break;
				}
			}
		}

		private void clickPresetOnApp(View v) {
			Object tag = v.getTag();
			if (tag instanceof RadioStationItem) {
				// The RadioStationItem is passed on as the tag that PresetEditSetting.initialize
				// expects.
				showNextView(Setting.SetttingViews.VIEW_PRESET_EDIT, v.getTag());
			}
		}
	}

	// リモートコールバックインタフェースの実装
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException {
			super.onGetSourceName(value);
			mHandler.post(new Runnable() {

				public void run() {
					mProgress.hide();

					mInflater = LayoutInflater.from(getContext());
					mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

					createTitle(mItems, getContext().getString(R.string.S17_3_preset));
					// Each Tag keeps the name as fetched, and PresetRenameSetting compares its
					// edit against that value to decide whether to send a rename.
					createTextArrowView(mItems, value.getiRadio1(),
							new Tag(InputSource.Type.IRADIO1, value.getiRadio1()), true);
					createTextArrowView(mItems, value.getiRadio2(),
							new Tag(InputSource.Type.IRADIO2, value.getiRadio2()), true);
					createTextArrowView(mItems, value.getiRadio3(),
							new Tag(InputSource.Type.IRADIO3, value.getiRadio3()), true);
					createTextArrowView(mItems, value.getiRadio4(),
							new Tag(InputSource.Type.IRADIO4, value.getiRadio4()), true);
					createTextArrowView(mItems, value.getiRadio5(),
							new Tag(InputSource.Type.IRADIO5, value.getiRadio5()), true);
					createTextArrowView(mItems, value.getiRadio6(),
							new Tag(InputSource.Type.IRADIO6, value.getiRadio6()), true);

					List<RadioStationItem> items =
							IradioRoot.Query.getPresetOnApp(getContext());
					// The app-preset section, title included, is left out entirely when the local
					// query returns no stations.
					if (items.size() > 0) {
						createTitle(mItems, getContext().getString(R.string.S17_3_preset_on_app));
						for (RadioStationItem item : items) {
							// RadioStationItem取得してUI生成
							createTextArrowView(mItems, item.getName(), item, true);
						}
					}
				}

			});
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {

				public void run() {
					mProgress.hide();
					// 通信エラーを表示
					release();
					mActivity.showConnectionError();
				}

			});
		}
	};

	/**
	 * Carries a preset's slot type and displayed name from a row in this list to
	 * PresetRenameSetting, which reads it back through the getters.
	 */
	public class Tag {
		private InputSource.Type	mType;
		private String	mValue;

		public Tag(InputSource.Type type, String value) {
			mType = type;
			mValue = value;
		}

		public InputSource.Type getType() {
			return mType;
		}

		public void setType(InputSource.Type mType) {
			this.mType = mType;
		}

		public String getValue() {
			return mValue;
		}

		public void setValue(String mValue) {
			this.mValue = mValue;
		}
	}
}
