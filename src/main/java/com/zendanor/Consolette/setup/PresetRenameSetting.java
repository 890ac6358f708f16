/*
 * Renames one of the six IRADIO presets held by the remote service. PresetSetting passes in a Tag
 * holding the preset's slot type and current name. initialize registers mCallback, attaches the
 * Tag to the edit field and fills in the name. update checks the text, then sends a SourceName
 * built with only the setter for that slot called, and shows progress. The screen closes only in
 * the onSuccess callback, one second later; onError releases the callback and shows a connection
 * error. An empty or unchanged name closes the screen at once without contacting the service.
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

public class PresetRenameSetting extends Setting.SetttingViewBase  implements TextView.OnEditorActionListener {

	private final static int TITLEBAR_TITLE = R.string.I12_preset_rename;
	/**
	 * This limit is much tighter than the 63 used for app-side stations. A 17-character name is
	 * refused with the P06 alert.
	 */
	private final static int MAX_LENGTH = 16;

	public PresetRenameSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		// Registered before any request is sent so that the reply to setSourceName reaches
		// mCallback.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// A missing Tag is treated as a fatal error here, whereas PresetEditSetting just goes back
		// when its tag is missing.
		PresetSetting.Tag tag = (PresetSetting.Tag) getTag();
		if (tag == null) {
			throw new RuntimeException("Error PresetRenameSetting#initialize()");
		}

		TextViewEx tvName = (TextViewEx)findViewById(R.id.text_name);
		tvName.setText(R.string.I12_name);
		FontUtil.setTypefaceRoman(tvName);

		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);
		// The Tag is kept on the edit field so that update can read the slot type and original
		// name back later.
		etName.setTag(tag);
		etName.setText(tag.getValue());
		etName.setOnEditorActionListener(this);
		FontUtil.setTypefaceRoman(etName);

		showKeyBoard(etName);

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
		update();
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
		// Also called from onError, so the callback is unregistered and the progress dialog
		// dismissed on both the normal and the error path.
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected void update() {
		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);

		String edit = etName.getText().toString();
		if (edit == null || edit.isEmpty()) {
			hideKeyBoard();
			showPreviousView();
			return;
		}

		if (edit.length() > MAX_LENGTH) {
			CommonAlertDialog alert =
					new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
			mActivity.showDialog(alert);
			return;
		}

		if (!StringUtil.isOnlyHalf(edit)) {
			CommonAlertDialog alert =
					new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
			mActivity.showDialog(alert);
			return;
		}

		PresetSetting.Tag tag = (PresetSetting.Tag) etName.getTag();
		// Comparing against the name captured when the list was loaded avoids a service round trip
		// when nothing changed.
		if (!tag.getValue().equals(edit)) {
			SourceName sn = new SourceName();
			// Picks the SourceName setter for the preset's slot. For example, a Tag of type
			// IRADIO3 leads to setiRadio3(edit).
			switch (tag.getType()) {
			case IRADIO1:
				sn.setiRadio1(edit);
				break;
			case IRADIO2:
				sn.setiRadio2(edit);
				break;
			case IRADIO3:
				sn.setiRadio3(edit);
				break;
			case IRADIO4:
				sn.setiRadio4(edit);
				break;
			case IRADIO5:
				sn.setiRadio5(edit);
				break;
			case IRADIO6:
				sn.setiRadio6(edit);
				break;
			default:
				// Tags from PresetSetting only ever carry IRADIO1 to IRADIO6, so any other type
				// stops here.
				throw new RuntimeException("Error SourceRenameEventListener#onClick " + tag);
			}
			// Navigation does not happen here. The progress stays up until mCallback reports
			// success or error.
			mProgress.doShow();
			mService.setSourceName(sn);
		} else {
			hideKeyBoard();
			showPreviousView();
		}

	}
	
	// リモートコールバックインタフェースの実装
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		
		// ソース名変更コールバックを受けると、
		// 設定リスト画面表示
		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// The UI work is posted to mHandler, and success waits 1000 ms before the progress is
			// hidden and the screen goes back.
			mHandler.postDelayed(new Runnable() {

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
			// Errors are posted without delay. release drops the callback before the activity
			// shows its connection error.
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

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			update();
			return true;
		}

		return false;
	}
}
