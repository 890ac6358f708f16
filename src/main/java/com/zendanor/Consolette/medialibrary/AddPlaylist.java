/*
 * Screen for naming and creating a new playlist. initialize wires the cancel and save buttons and
 * the name field, then focuses the field and raises the soft keyboard. Saving, by button or by the
 * keyboard's Enter or done action, inserts a row with the title and demo flag through the content
 * resolver. On success it opens three screens in turn, passing the params this screen received
 * plus the new playlist's id and title. Cancel hides the keyboard and goes back one transition.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.Consolette.MediaLibrary;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.CommonAlertDialog;
import com.zendanor.Consolette.widget.RelativeLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.provider.LocalData;

public class AddPlaylist extends RelativeLayoutEx
        implements MediaLibrary.Screen, PlaylistScreenCommon, View.OnClickListener {
    /**
     * Layout id that also serves as the screen kind reported by getCurrentState.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_add_playlist;
    private MediaLibrary.ActivityController mController;
    private Bundle mParams = new Bundle();
    private ButtonEx mBtnCancel;
    private ButtonEx mBtnSave;
    private EditText mTxtPlaylistName;
    /**
     * Points at this screen; the editor-action listener runs save through it, so the keyboard path
     * uses the same code as the save button.
     */
    private View.OnClickListener mClickListener = this;

    public AddPlaylist(Context context) {
        super(context);
    }

    public AddPlaylist(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Posts to a Handler on the calling thread, so focus and keyboard calls run after the UI work
     * already queued; the soft input is hidden first and then shown for the field.
     */
    public void showImm(final EditText edit) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                imm.showSoftInput(edit, 0);
            }
        });
    }

    /**
     * Hides the soft keyboard using this layout's window token.
     */
    public void hideImm(final EditText edit) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State lastState) {
        mController = controller;
        // Falls back to an empty Bundle, so the putAll on save never reads null.
        mParams = params != null ? params : new Bundle();
        // The navigation and tab bars stay hidden while this screen shows.
        controller.setNavigationBarVisible(false);
        controller.setTabBarVisible(false);

        ((TextViewEx)findViewById(R.id.text_name)).setText(R.string.M04_new_playlist);

        mBtnCancel = (ButtonEx) findViewById(R.id.cancel_text_btn);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnCancel.setText(R.string.M04_cancel);
        FontUtil.setTypefaceBd(mBtnCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnSave = (ButtonEx) findViewById(R.id.save_text_btn);
        mBtnSave.setVisibility(View.VISIBLE);
        mBtnSave.setText(R.string.M04_save);
        FontUtil.setTypefaceBd(mBtnSave);
        mBtnSave.setOnClickListener(this);

        mTxtPlaylistName = (EditText)findViewById( R.id.edit_name );
        mTxtPlaylistName.setOnEditorActionListener(mEditDlgOnEditorActionListener);
        showImm(mTxtPlaylistName);
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // The saved state carries the params this screen was opened with and reports SCREEN_KIND
        // as its kind.
        return new TransitionManager.StateBase(mParams) {
            @Override
            public int getScreenKind() {
                return SCREEN_KIND;
            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text_btn:
                hideImm(mTxtPlaylistName);
                mController.getTransitionManager().back();
                break;
            case R.id.save_text_btn:
                final String title = mTxtPlaylistName.getEditableText().toString();
                // An empty title does nothing: no insert, no keyboard change and no navigation.
                if (!TextUtils.isEmpty(title)) {
                    LogUtil.d("Playlist title: " + title);
                    hideImm(mTxtPlaylistName);
                    ContentValues cv = new ContentValues();
                    cv.put("title", title);
                    // demo is stored as 1 when the controller is in demo mode, otherwise 0.
                    cv.put("demo",
                            (mController.isDemoMode() ? 1 : 0));
                    Uri uri = getContext().getContentResolver()
                            .insert(LocalData.MediaLibraryPlaylist.CONTENT_URI, cv);

                    if (uri == null) {
                        // insert was rejected by the provider
                        CommonAlertDialog dlg = new CommonAlertDialog(getContext(),
                                R.string.alert_3_5, R.string.P02_ok);
                        // Shows the alert and returns, leaving this screen and the typed name in
                        // place.
                        mController.showAlertDialog(dlg);
                        return;
                    }
                    // The new playlist's id is the numeric last path segment of the returned uri.
                    long playlistId = ContentUris.parseId(uri);

                    Bundle params = new Bundle();
                    // Starts from a copy of this screen's params, adds the playlist id and title,
                    // and drops object_id.
                    params.putAll(mParams);
                    params.putLong("playlist_id", playlistId);
                    params.putString("playlist_title", title);
                    params.remove("object_id");
                    TransitionManager tm = mController.getTransitionManager();
                    // The three screens open in order. The first two get their own copies of
                    // params, so the item count of 0 added next reaches only the server-list
                    // screen.
                    tm.open(R.layout.medialibrary_playlist_entrylist, new Bundle(params), false);
                    tm.open(R.layout.medialibrary_playlist_edit, new Bundle(params));
                    params.putInt("playlist_item_count", 0);
                    tm.open(R.layout.medialibrary_playlist_serverlist, params);
                }
                break;
        }
    }

    private TextView.OnEditorActionListener mEditDlgOnEditorActionListener =
            new TextView.OnEditorActionListener() {
        // Acts on an Enter key event, or on the IME done action when no key event is given. With a
        // non-empty title it runs the save branch of onClick. It reports the action handled either
        // way, so Enter with an empty name is consumed without effect.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if ((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                    || (event == null && EditorInfo.IME_ACTION_DONE == actionId)) {
                String titleStr = mTxtPlaylistName.getText().toString();
                if(!TextUtils.isEmpty(titleStr)){
                    mClickListener.onClick(mBtnSave);
                }
                handled = true;
            }
            return handled;
        }
    };
}
