/*
 * Builds the list of input sources that can be renamed. initialize shows progress, registers
 * mCallback and asks mService for the source names. onGetSourceName then fills the list on
 * mHandler: a title row, then one row each for dock, USB and AUX, in that order, when its key is
 * present in the current device's input-source map. Each row carries a Tag with the source type
 * and its current name. Tapping a row sends that Tag to VIEW_SOURCE_RENAME, where
 * SourceRenameSetting casts it back.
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
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.util.Map;

public class SourceSetting extends Setting.SetttingViewBase {
	
	
	/**
	 * Keys looked up in the device's input-source map to decide which rows appear; the dock key
	 * controls the IDEVICE row.
	 */
	public static String ICON_TYPE_DOCK ="28";
	public static String ICON_TYPE_USB="27";
	public static String ICON_TYPE_AUX="10";

	private static final int TITLEBAR_TITLE = R.string.S17_2_source_rename;

	private LayoutInflater mInflater;
	private LinearLayoutEx mItems;
	/**
	 * One listener serves every row; the row clicked is identified by its view tag.
	 */
	private SourceRenameEventListener mListener = new SourceRenameEventListener();

	@Override
	public void initialize() {
		LogUtil.IN();

		// Progress remains until onGetSourceName or onError hides it.
		mProgress.doShow();

		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		// The names come back later through mCallback.onGetSourceName.
		mService.getSourceName();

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
	public void onRightButtonClick() {
	}

	@Override
	public void onLeftButtonClick() {
		// Nothing is edited on this screen, so back only navigates.
		showPreviousView();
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

	public SourceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	class SourceRenameEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Set by createTextArrowView when the row was built.
			Tag tag = (Tag)v.getTag();

			switch (tag.getType()) {
			case IDEVICE:
			case AUX:
			case USB:
				// The tag goes along with the rename view id so the next screen knows which source
				// it edits.
				showNextView(Setting.SetttingViews.VIEW_SOURCE_RENAME, tag);
				break;
			default:
				// Rows are only ever built for these three types.
				throw new RuntimeException("Error SourceRenameEventListener#onClick " + tag);
			}
		}
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();

					release();
					mActivity.showConnectionError();
				}
			});
		}

		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException {
			super.onGetSourceName(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// The inflater and container are set here, so createTitle and
					// createTextArrowView must not run before this point.
					mInflater = LayoutInflater.from(getContext());
					mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

					createTitle(mItems, getContext().getString(R.string.S17_2_source));

					DeviceInformation devInfo = mService.getCurrentDevice().getDeviceInfomation();
		        	Map<String, String> inputSources = devInfo.getInputSources();

		        	// The order of these checks fixes the row order: dock, then USB, then AUX.
		        	if(hasInputSource(inputSources, ICON_TYPE_DOCK)){
		        		createTextArrowView(mItems, new Tag(InputSource.Type.IDEVICE, value.getiDevice()), true);
			        }
			        if(hasInputSource(inputSources, ICON_TYPE_USB)){
			        	createTextArrowView(mItems, new Tag(InputSource.Type.USB, value.getUsb()), true);
			        }
			        if(hasInputSource(inputSources, ICON_TYPE_AUX)){
			        	createTextArrowView(mItems, new Tag(InputSource.Type.AUX, value.getAux()), true);
			        }
				}
			});
		}

		 // A source counts as present only when its key maps to a non-null, non-empty value; the
		 // key is tried as given, then in lowercase.
		 private boolean hasInputSource(Map<String, String> inputSources, String iconName) {
	        	
	        	String hasSource = inputSources.get(iconName);
		        if ((hasSource == null || 
		             hasSource.length() <= 0)) {
	              hasSource = inputSources.get(iconName.toLowerCase());
	              if ((hasSource == null || 
	            	   hasSource.length() <= 0))
	            	   return false;
	            }

		        return true;
	        } 
	};

	/**
	 * Inflates a row and attaches the tag and shared listener. A null name hides the whole row
	 * with GONE, so it cannot be tapped. When isVisible is false, text_option is hidden as well.
	 * Returns the row after adding it to root.
	 */
	protected View createTextArrowView(ViewGroup root, Tag tag, boolean isVisible) {
		View layout = mInflater.inflate(R.layout.setup_item_text_arrow, root, false);
		layout.setTag(tag);
		layout.setOnClickListener(mListener);

		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text);
		String text = tag.getValue();
		if (text == null) {
			item.setText("");
			layout.setVisibility(View.GONE);
		} else {
			item.setText(text);
		}

		FontUtil.setTypefaceRoman(item);

		TextViewEx itemoption = (TextViewEx)layout.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(itemoption);
		if (isVisible == false) {
			itemoption.setVisibility(View.GONE);
		}

		root.addView(layout);

		return layout;
	}

	/**
	 * Adds a bold title row to root; a null text shows as an empty title.
	 */
	protected void createTitle(ViewGroup root, String text) {
		View layout = mInflater.inflate(R.layout.setup_text_title, root, false);
		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(item);
		if (text == null) {
			item.setText("");
		} else {
			item.setText(text);
		}
		root.addView(layout);
	}

	/**
	 * Pairs a source type with its current name. It is created in onGetSourceName and read by both
	 * this screen and SourceRenameSetting. Being a non-static inner class, each instance belongs
	 * to a SourceSetting.
	 */
	public class Tag {
		private InputSource.Type mType;
		private String mValue;

		public Tag(InputSource.Type type, String value) {
			mType = type;
			mValue = value;
		}

		public InputSource.Type getType() {
			return mType;
		}

		public void setType(InputSource.Type type) {
			mType = type;
		}

		public String getValue() {
			return mValue;
		}

		public void setValue(String value) {
			mValue = value;
		}
	}
}
