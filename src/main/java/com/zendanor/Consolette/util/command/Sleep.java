/*
 * Holds a sleep timer's status and time as strings. The status is compared with the string of
 * SleepTimes.Time_OFF. The object goes into a Parcel through Java serialization.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.ConsoletteLib.constant.SleepTimes;

import java.io.Serializable;

public class Sleep implements Serializable, Parcelable {

	private String								mStatus;
	private String								mTime;
	public static final Parcelable.Creator<Sleep>	CREATOR	= new Parcelable.Creator<Sleep>() {
																@Override
																public Sleep createFromParcel( Parcel in ) {
																	return ( Sleep )in.readSerializable();
																}

																@Override
																public Sleep[] newArray( int size ) {
																	return new Sleep[size];
																}
															};

	public String getStatus() {
		return mStatus;
	}

	public boolean isOff() {
		// Compares with the library constant's string. A null status gives false.
		String off = SleepTimes.Time_OFF.getString();
		return off.equals( mStatus );
	}

	public void setStatus( String status ) {
		this.mStatus = status;
	}

	public int getTime() {
		int ret = 0;
		try {
			// When the time is null or unparsable, this returns 0. As a side effect it also sets
			// mStatus to "OFF", so calling this getter can change the state that isOff and
			// getStatus report.
			ret = Integer.parseInt( mTime );
		} catch ( Exception e ) {
			mStatus = "OFF";
		}
		return ret;

	}

	public void setTime( String time ) {
		this.mTime = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		parcel.writeSerializable( this );
	}
}
