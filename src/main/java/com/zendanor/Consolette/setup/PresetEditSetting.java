/*
 * Edits or deletes one radio station stored in the app's local RadioStation content provider. The
 * view gets a RadioStationItem as its tag, and initialize fills the name field from it and wires
 * up the delete button. The back button and the keyboard Done action both go through update.
 * update checks the new name, writes it only when it differs and a row with the same station_id
 * still exists, then hides the keyboard and calls showPreviousView. The delete button's listener
 * removes that row and then leaves the screen the same way.
 */
package com.zendanor.Consolette.setup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.StringUtil;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.EditTextEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.provider.LocalData;

public class PresetEditSetting extends Setting.SetttingViewBase implements TextView.OnEditorActionListener {

	private final static int TITLEBAR_TITLE = R.string.S17_3_edit_preset;
	/**
	 * Names longer than this are refused by update with the P06 alert. For example, 64 characters
	 * is refused and 63 is accepted.
	 */
	private final static int MAX_LENGTH = 63;

	/**
	 * Taken from the view tag in initialize. update and delete read its station id, so both depend
	 * on initialize having found a RadioStationItem.
	 */
	private RadioStationItem mStationItem;

	private PresetEditEventListener mListener = new PresetEditEventListener();
	
	public PresetEditSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		Object tag = getTag();
		// Without a RadioStationItem there is nothing to edit, so the screen goes back before any
		// widget is set up.
		if (tag == null || !(tag instanceof RadioStationItem)) {
			LogUtil.d("RadioStationItem is null");
			showPreviousView();
			return;
		}
		
		mStationItem = (RadioStationItem) tag;

		TextViewEx tvName = (TextViewEx)findViewById(R.id.text_name);
		tvName.setText(R.string.I12_2_name);
		FontUtil.setTypefaceRoman(tvName);

		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);
		etName.setText(mStationItem.getName());
		etName.setOnEditorActionListener(this);
		FontUtil.setTypefaceRoman(etName);
		
		ButtonEx delBtn = (ButtonEx) findViewById(R.id.delete_preset);
		delBtn.setText(R.string.I12_2_delete);
		delBtn.setVisibility(View.VISIBLE);
		delBtn.setOnClickListener(mListener);
		FontUtil.setTypefaceRoman(delBtn);
		
		// Opens the keyboard on the name field so typing can start at once.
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
		// Leaving with the back button saves the name. An invalid name therefore keeps the user on
		// this screen behind an alert instead of discarding the edit.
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
		// do nothing
	}

	protected void update() {
		EditTextEx etName = (EditTextEx)findViewById(R.id.edit_name);

		String edit = etName.getText().toString();
		// An empty field acts as cancel: nothing is written and the view closes, so a blank name
		// is never stored.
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

		// Names for which StringUtil.isOnlyHalf returns false get the P05 alert, and the screen
		// stays open for correction.
		if (!StringUtil.isOnlyHalf(edit)) {
			CommonAlertDialog alert =
					new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
			mActivity.showDialog(alert);
			return;
		}

		Uri uri = LocalData.RadioStation.CONTENT_URI;
		final String[] colums = new String[] {
				"station_id"
		};
		final String where = "station_id=?";
		final String[] args = new String[] {
			mStationItem.getStationId()
		};
		// The query only tests that a row with this station_id exists. Its single column is never
		// read.
		Cursor c = getContext().getContentResolver().query(uri, colums, where, args, null);

		// If the name is unchanged, the write is skipped, but the cursor is still closed and the
		// view still closes.
		if (!edit.equals(mStationItem.getName())) {
			ContentValues values = new ContentValues();
			values.put("name", edit);
			// If the station row has gone in the meantime, the rename is skipped without any
			// message.
			if (c.moveToFirst()) {
				getContext().getContentResolver().update(uri, values, where, args);
			}
		}
		c.close();

		hideKeyBoard();

		showPreviousView();
	}

	protected void delete() {
		Uri uri = LocalData.RadioStation.CONTENT_URI;
		final String[] colums = new String[] {
				"station_id"
		};
		final String where = "station_id=?";
		final String[] args = new String[] {
			mStationItem.getStationId()
		};
		Cursor c = getContext().getContentResolver().query(uri, colums, where, args, null);
		// The delete runs only when a matching row was found; otherwise nothing happens.
		if (c.moveToFirst()) {
			getContext().getContentResolver().delete(uri, where, args);
		}
		c.close();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the Done action saves. Returning false for other actions leaves them to the default
		// editor handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			update();
			return true;
		}

		return false;
	}

	/**
	 * Deletes immediately with no confirmation. It plays the click sound, removes the row, hides
	 * the keyboard, then calls showPreviousView.
	 */
	class PresetEditEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mSoundEffect.setSoundEffect();
			delete();
			hideKeyBoard();
			showPreviousView();
		}
	}

}
