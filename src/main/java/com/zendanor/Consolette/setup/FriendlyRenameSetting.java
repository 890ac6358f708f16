/*
 * Lets the user rename the device. initialize registers a callback and asks the service for the
 * current friendly name. The reply fills an edit field and opens the keyboard. The back button and
 * the keyboard's done action both run update, which checks the typed name and sends it only when
 * it is valid and changed. A success reply from the service returns to the previous view after one
 * second; an error releases the callback and reports a connection failure.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.StringUtil;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.EditTextEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

public class FriendlyRenameSetting extends Setting.SetttingViewBase implements OnEditorActionListener {
	/**
	 * Longest name update will send; a 64-character entry shows the P06 dialog instead.
	 */
	private static final int MAX_LENGTH = 63;
	private static final int TITLEBAR_TITLE = R.string.S07_device_rename;

	/**
	 * Name last received from the service; update compares the typed text with it so an unchanged
	 * name is not sent again.
	 */
	private String mFriendlyName;

	/**
	 * Service replies. Each one posts its view work through mHandler rather than touching views in
	 * the thread that delivered the reply.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Waits 1000 ms after a successful rename before hiding progress, closing the keyboard
			// and leaving.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					hideKeyBoard();
					showPreviousView();
				}
			}, 1000);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// An error ends the screen's use of the service, so the callback is
					// unregistered before the error is shown.
					release();
					mActivity.showConnectionError();
				}
			});
		}

		@Override
		public void onGetFriendlyName(final String value) throws RemoteException {
			super.onGetFriendlyName(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					mFriendlyName = value;
					// The views are built only after the current name has arrived, so the field
					// starts out filled.
					createViewComponent();
				}
			});
		}
	};

	public FriendlyRenameSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();

		// Registered before getFriendlyName so that the reply has a receiver.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mService.getFriendlyName();

		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	protected void createViewComponent() {
		TextViewEx tvName = (TextViewEx) findViewById(R.id.text_name);
		tvName.setText(R.string.H02_name);
		FontUtil.setTypefaceRoman(tvName);

		EditTextEx etName = (EditTextEx) findViewById(R.id.edit_name);
		etName.setText(mFriendlyName);
		etName.setOnEditorActionListener(this);
		FontUtil.setTypefaceRoman(etName);

		showKeyBoard(etName);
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
		return FriendlyRenameSetting.TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		// Back runs the same checks as the done key, so a valid edited name is saved before
		// leaving.
		update();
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
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected void update() {
		EditTextEx etName = (EditTextEx) findViewById(R.id.edit_name);
		String edit = etName.getText().toString();
		// An empty field leaves without sending anything, which keeps the old name.
		if ((edit == null) || edit.isEmpty()) {
			hideKeyBoard();
			showPreviousView();
		} else {
			if (edit.length() > MAX_LENGTH) {
				CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
				mActivity.showDialog(alert);

			} else if (!StringUtil.isOnlyHalf(edit)) {
				// The name fits the length limit but StringUtil.isOnlyHalf rejects it, so this
				// dialog is shown and nothing is sent.
				CommonAlertDialog alert = new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
				mActivity.showDialog(alert);

			} else if (!mFriendlyName.equals(edit)) {
				// Progress stays up until the callback's onSuccess or onError handles the result.
				mProgress.doShow();
				mService.setFriendlyName(edit);

			} else {
				// The name is the same as the stored one, so there is nothing to send.
				hideKeyBoard();
				showPreviousView();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the done action is consumed. Other actions return false so the editor's default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			update();
			return true;
		}
		return false;
	}
}
