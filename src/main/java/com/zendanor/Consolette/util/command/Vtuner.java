/*
 * Carries the title, URL and MIME type of an internet radio station between processes. The
 * Parcelable side puts the whole object into the parcel as one Serializable and reads it back, so
 * every field must stay serializable, and the reader gets a new object rebuilt from those bytes.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Value holder for an internet radio station sent to the device (SetVtunerTitle, SetVtunerURL,
 * SetVtunerMimeType). Parcelling goes through Java serialization, as in Clock.
 */
public class Vtuner implements Serializable, Parcelable {

	private String	mTitle;
	private String	mUrl;
	/** Web API form, for example "mtMp3". */
	private String	mMimeType;
	/**
	 * createFromParcel must read exactly what writeToParcel wrote, a single Serializable; the cast
	 * fails if the parcel holds another type there.
	 */
	public static final Parcelable.Creator<Vtuner>	CREATOR	= new Parcelable.Creator<Vtuner>() {
																@Override
																public Vtuner createFromParcel( Parcel in ) {
																	return ( Vtuner )in.readSerializable();
																}

																@Override
																public Vtuner[] newArray( int size ) {
																	return new Vtuner[size];
																}
															};

	public String getTitle() {
		return mTitle;
	}

	public void setTitle( String title ) {
		mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl( String url ) {
		mUrl = url;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType( String mimeType ) {
		mMimeType = mimeType;
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		parcel.writeSerializable( this );
	}
}
