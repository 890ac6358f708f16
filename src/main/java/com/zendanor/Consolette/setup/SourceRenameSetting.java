/*
 * Lets the user rename one input source. initialize reads the SourceSetting.Tag attached to this
 * view, fills the edit field with the current name and registers mCallback with mService. update
 * runs from the back button or the keyboard's Done action and checks the text. It then either
 * returns to the previous view without sending anything, or shows progress and sends a SourceName
 * through mService.setSourceName. The result comes back on mCallback: success returns to the
 * previous view after a delay, and an error releases the screen and shows a connection error.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.StringUtil;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.EditTextEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

public class SourceRenameSetting extends Setting.SetttingViewBase implements TextView.OnEditorActionListener {

	private static final int TITLEBAR_TITLE = R.string.H02_source_rename;

	/**
	 * Longest accepted name; a 17-character entry brings up the P06 dialog and nothing is sent.
	 */
	private static final int MAX_LENGTH = 16;

	@Override
	public void initialize() {
		LogUtil.IN();

		// Registered before any request goes out, so replies to setSourceName reach mCallback.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// The view's tag must be a SourceSetting.Tag naming the source type and its current name;
		// without it the screen cannot know what to rename, so it fails at once.
		SourceSetting.Tag tag = (SourceSetting.Tag)getTag();
		if (tag == null) {
			throw new RuntimeException("Error PresetRenameSetting#initialize()");
		}

		TextViewEx tvName = (TextViewEx)findViewById(R.id.text_name);
		tvName.setText(R.string.H02_name);
		FontUtil.setTypefaceRoman(tvName);

		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);
		// Keeping the tag on the edit field lets update read back the source type and the original
		// name from the widget itself.
		etName.setTag(tag);
		etName.setText(tag.getValue());
		etName.setOnEditorActionListener(this);
		FontUtil.setTypefaceRoman(etName);

		showKeyBoard(etName);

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

	/**
	 * Back commits through update, so an empty or unchanged name just leaves, while a changed
	 * valid name is sent first.
	 */
	@Override
	public void onLeftButtonClick() {
		update();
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

	public SourceRenameSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Also called from mCallback.onError, so the screen stops receiving results before the error
	 * is shown.
	 */
	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	/**
	 * Both handlers pass their UI work to mHandler instead of touching views inside the callback
	 * method.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Waits 1000 ms before hiding progress and leaving the screen.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					hideKeyBoard();
					showPreviousView();
				}
			}, 1000L);
		}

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
	};

	/**
	 * Checks run in a fixed order: empty leaves without sending, too long shows P06, failing
	 * StringUtil.isOnlyHalf shows P05, and unchanged leaves. Only then is a request sent. For
	 * example, if the tag holds "USB" and the field still reads "USB", the screen goes back with
	 * no request.
	 */
	protected void update() {
		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);
		String edit = etName.getText().toString();
		// An empty field is treated as cancel rather than as an error.
		if (edit == null || edit.isEmpty()) {
			hideKeyBoard();
			showPreviousView();
			return;
		}

		if (edit.length() > MAX_LENGTH) {
			CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
			mActivity.showDialog(alert);
			return;
		}

		if (!StringUtil.isOnlyHalf(edit)) {
			CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
			mActivity.showDialog(alert);
			return;
		}

		SourceSetting.Tag tag = (SourceSetting.Tag)etName.getTag();
	    if (tag.getValue().equals(edit)) {
			hideKeyBoard();
	    	showPreviousView();
	    	return;
	    }

		// Only the field matching the tag's type is filled, so the request renames just that one
		// source.
		SourceName sn = new SourceName();
		switch (tag.getType()) {
		case IDEVICE:
			sn.setiDevice(edit);
			break;
		case AUX:
			sn.setAux(edit);
			break;
		case USB:
			sn.setUsb(edit);
			break;
		default:
			throw new RuntimeException("Error SourceRenameEventListener#onClick " + tag);
		}

		// Progress stays visible until mCallback's onSuccess or onError hides it.
		mProgress.doShow();
		mService.setSourceName(sn);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the Done action; any other action returns false and is left to
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			update();
			return true;
		}
		return false;
	}
}
