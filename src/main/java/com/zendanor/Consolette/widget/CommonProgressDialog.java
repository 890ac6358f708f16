/*
 * Holds a ProgressDialogEx that hide and dismiss throw away, and remembers the last style and
 * message so doShow can rebuild an equal dialog. The setters record values only while a dialog
 * instance exists.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;

public class CommonProgressDialog {

	protected Context mContext = null;
	protected ProgressDialogEx mDialog = null;
	protected int mStyle;
	protected CharSequence mMessage;
	
	public CommonProgressDialog(Context context){
		mContext = context;
		mDialog = new ProgressDialogEx(mContext);
	}
	public void setProgressStyle (int style){
		if (mDialog != null){
			mStyle = style;
			mDialog.setProgressStyle(mStyle);
		}
	}
	public void setMessage(CharSequence message){
		if (mDialog != null){
			mMessage = message;
			mDialog.setMessage(mMessage);
		}
	}
	/**
	 * Rebuilds the dialog after hide or dismiss has released it, reapplying the remembered style
	 * and message.
	 */
	public void doShow(){
		if (mDialog == null){
			mDialog = new ProgressDialogEx(mContext);
			mDialog.setProgressStyle(mStyle);
			mDialog.setMessage(mMessage);
		}
		mDialog.doShow();
	}
	
	public void hide(){
		if (mDialog != null){
			mDialog.hide();
			mDialog = null;
		}
	}
	
	public void dismiss(){
		if (mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	public boolean isShowing(){
		return (mDialog == null)?false:mDialog.isShowing();
	}
}
