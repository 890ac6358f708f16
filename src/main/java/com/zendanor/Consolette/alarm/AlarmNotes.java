/*
 * Edits the free-text note of one alarm passed in as the view's tag. initialize loads the note
 * into an EditText, puts the cursor at its end and brings up the soft keyboard. The back button
 * writes the text back through saveValue before leaving, and release hides the keyboard again.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.TextViewEx;

public class AlarmNotes extends Alarm.AlarmViewBase
{
    private static final int TITLEBAR_TITLE = R.string.T13_reminder;
    private EditText mDataEdit;
	private AlarmBean mAlarm;

	public AlarmNotes(Context context)
	{
		super(context);
	}

    public AlarmNotes(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	@Override
	public void initialize()
	{
		LogUtil.IN();

        // Without an AlarmBean tag there is nothing to edit, so the view steps back immediately
        // and leaves mAlarm and mDataEdit unset.
        if(getTag() == null || ! (getTag() instanceof AlarmBean))
        {
            showPreviousView();
            return;
        }

        mAlarm = (AlarmBean)getTag();

        mDataEdit = (EditText) findViewById(R.id.data_edit);
        FontUtil.setTypefaceRoman(mDataEdit);

        String notes = mAlarm.getNote();
		mDataEdit.setText(notes);
		// A null note leaves the cursor where setText put it; otherwise the cursor goes to the
		// end, for example after index 5 for a five-character note.
		if (notes != null)
		{
		    mDataEdit.setSelection(notes.length());
		}

		TextViewEx noteText = (TextViewEx) findViewById(R.id.note_text);
        FontUtil.setTypefaceRoman(noteText);
        noteText.setText(R.string.T13_alarm_note);

		// Focus and keyboard are handled in a posted runnable so they run after the current
		// initialisation pass rather than during it.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDataEdit.requestFocus();

                // Reset and show the soft keyboard
		        InputMethodManager imm =
		        		(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mDataEdit.getWindowToken(), 0);
		        imm.showSoftInput(mDataEdit, 0);
			}
		});
		LogUtil.OUT();
	}

    @Override
    public void doOnResume()
    {
    }

    @Override
    public int getTitleTextId()
    {
        return TITLEBAR_TITLE;
    }

    @Override
    public CharSequence getTitleText()
    {
    	return null;
    }

    @Override
    public int getLeftButtonVisibility()
    {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonVisibility()
    {
        return View.INVISIBLE;
    }

    @Override
    public Drawable getRightButtonImage()
    {
        return null;
    }

    @Override
    public int getRightButtonTextId()
    {
    	return 0;
    }

    @Override
    public void onRightButtonClick()
    {
    }

    @Override
    public int getLeftButtonTextId()
    {
    	return R.string.navigation_bar_back;
    }

    @Override
    public void onLeftButtonClick()
    {
    	LogUtil.IN();

    	// Within this class the note is saved only here, before navigating away, so the edit is
    	// already in mAlarm when the previous view shows.
    	saveValue();

        showPreviousView();
		LogUtil.OUT();
    }

    @Override
    public void doOnPause()
    {
    }

    @Override
    protected void release()
    {
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDataEdit.getWindowToken(), 0);
    }

    @Override
    protected void notifyRemoveView()
    {
    }

    @Override
    public void storeAppData()
    {

    }

    public void saveValue()
    {
        // Stores the text as shown, including an empty string when the field is cleared; this path
        // never sets the note to null.
        String edit = mDataEdit.getText().toString();
    	mAlarm.setNote(edit);
    }
}
