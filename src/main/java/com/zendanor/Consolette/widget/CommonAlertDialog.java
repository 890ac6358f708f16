/*
 * Wraps an AlertDialog.Builder whose setters ignore -1 ids and null strings, and whose dialogs the
 * back key cannot cancel. Callers configure the builder, then call create() to get the Dialog.
 * Parcelable support writes the whole object through Java serialization, swallowing any
 * RuntimeException on write and returning null when reading fails.
 */
package com.zendanor.Consolette.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;

public class CommonAlertDialog implements Serializable, Parcelable {
        
    private static final boolean DEBUG = false;
	
	/**
	 * Transient, so the builder is left out of the serialized form that writeToParcel writes.
	 */
	private transient AlertDialog.Builder mAlertDialog = null;
	
	public static final Parcelable.Creator<CommonAlertDialog> CREATOR = new Parcelable.Creator<CommonAlertDialog>() {

		@Override
		public CommonAlertDialog createFromParcel(Parcel in) {
			// Stays null when readSerializable throws a RuntimeException, so callers receive null
			// instead of an exception.
			CommonAlertDialog ret = null;

			try {
				ret = (CommonAlertDialog) in.readSerializable();
			} catch (RuntimeException e) {
			}
			return ret;
		}

		@Override
		public CommonAlertDialog[] newArray(int size) {
			return new CommonAlertDialog[size];
		}
	};
	
	public CommonAlertDialog(Context context, int msgId) {
		mAlertDialog = new AlertDialog.Builder(context);
		// Each constructor turns cancelling off, so the back key cannot dismiss the dialog.
		mAlertDialog.setCancelable(false);
		setDialogMessage(msgId);
	}

	public CommonAlertDialog(Context context, String msg){
		mAlertDialog = new AlertDialog.Builder(context);
		mAlertDialog.setCancelable(false);
		setDialogMessage(msg);
		
	}
	public CommonAlertDialog(Context context, int msgId, int button_msgId){
		mAlertDialog = new AlertDialog.Builder(context);
		mAlertDialog.setCancelable(false);
		setDialogMessage(msgId);
		// The listener does nothing; the button is there only so the user can close the dialog,
		// which AlertDialog does after a button click.
		mAlertDialog.setPositiveButton(button_msgId, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});
	}
	
	public void setDialogIconTitle(int iconId, int titleId){
		// -1 means leave that part unchanged, so setDialogIconTitle(-1, titleId) sets only the
		// title.
		if(-1 != iconId)
			mAlertDialog.setIcon(iconId);
		if(-1 != titleId)
			mAlertDialog.setTitle(titleId);
	}
	
	public void setDialogTitle(String title){
		if(null != title)
			mAlertDialog.setTitle(title);
	}
	
	public void setDialogMessage(int msgId){
		if(-1 != msgId)
			mAlertDialog.setMessage(msgId);
	}
	
	public void setDialogMessage(String message){
		if(null != message)
			mAlertDialog.setMessage(message);
	}
	
	public void setDialogItems(String[] items, DialogInterface.OnClickListener listener){
	    // A null or empty array leaves the builder without a list.
	    if(items != null && items.length != 0)
	        mAlertDialog.setItems(items, listener);
	}
	
	/**
	 * Unlike the String overload, there is no sentinel check here; the id goes straight to the
	 * builder.
	 */
	public void setPositiveListener(int msgId, DialogInterface.OnClickListener listener){
		mAlertDialog.setPositiveButton(msgId, listener);
	}
	
	public void setPositiveListener(String msg, DialogInterface.OnClickListener listener){
		if(null != msg)
			mAlertDialog.setPositiveButton(msg, listener);
	}
	
	public void setNegativeListener(int msgId, DialogInterface.OnClickListener listener){
		mAlertDialog.setNegativeButton(msgId, listener);
	}
	
	public void setNegativeListener(String msg, DialogInterface.OnClickListener listener){
		if(null != msg)
			mAlertDialog.setNegativeButton(msg, listener);
	}
	
	public void setDialogView(View view){
	    mAlertDialog.setView(view);
	}
	
	/**
	 * Builds a Dialog from everything set so far; the caller still has to show it.
	 */
	public Dialog create()
	{
	    return mAlertDialog.create();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		try {
			out.writeSerializable(this);
		} catch (RuntimeException e) {
		}
	}
}
