/*
 * Holds a device's clock settings as strings: mode, summer flag, manual clock text and time zone.
 * The boolean setters write the word forms "AUTO"/"MANUAL"/"ON"/"OFF", while isAuto and isSummer
 * accept either the digit form or the word form. getClockHour and getClockMin read fixed character
 * positions of the manual clock text. getTimeZoneValue ignores mTimeZone and derives a code from
 * the device's default zone. The whole object goes into a Parcel through Java serialization.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.TimeZone;

public class Clock implements Serializable, Parcelable {

	/**
	 * Each pair holds the digit form at index 0 and the word form at index 1. The boolean setters
	 * write index 1, and the checks accept either index. AUTO and OFF share "0", and MANUAL and ON
	 * share "1".
	 */
	private static final String[]	AUTO			= { "0", "AUTO" };
	private static final String[]	MANUAL			= { "1", "MANUAL" };
	private static final String[]	OFF				= { "0", "OFF" };
	private static final String[]	ON				= { "1", "ON" };
	private String					mMode;
	private String					mSummer;
	private String					mClockManual;
	private String					mTimeZone;
	/**
	 * Reads back what writeToParcel wrote with writeSerializable, so both sides must keep using
	 * serialization.
	 */
	public static final Parcelable.Creator<Clock>	CREATOR	= new Parcelable.Creator<Clock>() {
																@Override
																public Clock createFromParcel( Parcel in ) {
																	return ( Clock )in.readSerializable();
																}

																@Override
																public Clock[] newArray( int size ) {
																	return new Clock[size];
																}
															};

	public String getMode() {
		return mMode;
	}

	public boolean isAuto() {
		// True only for "0" or "AUTO", matched case-sensitively. A null mode, "1", "MANUAL" or
		// "auto" all give false.
		return ( AUTO[0].equals( mMode ) || AUTO[1].equals( mMode ) );
	}

	public void setMode( String mode ) {
		mMode = mode;
	}

	public void setMode( boolean isAuto ) {
		if ( isAuto ) {
			mMode = AUTO[1];
		} else {
			mMode = MANUAL[1];
		}
	}

	public String getSummer() {
		return mSummer;
	}

	public void setSummer( String summer ) {
		mSummer = summer;
	}

	public void setSummer( boolean isSummer ) {
		if ( isSummer ) {
			mSummer = ON[1];
		} else {
			mSummer = OFF[1];
		}
	}

	public boolean isSummer() {
		// True only for "1" or "ON". A null mode gives false, because equals on the constant
		// returns false for null.
		return ( ON[0].equals( mSummer ) || ON[1].equals( mSummer ) );
	}

	public String getClockManual() {
		return mClockManual;
	}

	public void setClockManual( String clock ) {
		mClockManual = clock;
	}

	public int getClockHour() {
		// Takes the first two characters as the hour, so "0930" gives 9. A null value, text
		// shorter than two characters, or non-digits give 0, because every exception is swallowed.
		int ret = 0;
		try {
			String strBuf = mClockManual.substring( 0, 2 );
			ret = Integer.parseInt( strBuf );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	public int getClockMin() {
		// Takes the characters at index 2 and 3, so "0930" gives 30. Text shorter than four
		// characters gives 0.
		int ret = 0;
		try {
			String strBuf = mClockManual.substring( 2, 4 );
			ret = Integer.parseInt( strBuf );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone( String timeZone ) {
		mTimeZone = timeZone;
	}

	/**
	 * 端末の標準タイムゾーンの時差(時間)を機器用のタイムゾーンコードに変換する
	 */
	public String getTimeZoneValue() {
		String ret = null;
		// Uses the device's default zone, not the mTimeZone field.
		TimeZone tz = TimeZone.getDefault();

		// Converts the raw offset in milliseconds to hours, without daylight saving. For example,
		// +9h is 32400000 / 3.6E06 = 9.0.
		double dAdjHour = ( tz.getRawOffset() / 3.6E06 );

		// Each bucket is one hour wide and rounds to the nearest hour. Codes rise by one per hour
		// westward from "50" at offset 0. For example, 9.0 fails >= 9.5, passes >= 8.5, and gives
		// "41". Half hours round away from zero on both sides: 5.5 gives "44", and -3.5 fails >
		// -3.5 and gives "54".
		if ( dAdjHour >= 11.5 ) {
			ret = "38";
		} else if ( dAdjHour >= 10.5 ) {
			ret = "39";
		} else if ( dAdjHour >= 9.5 ) {
			ret = "40";
		} else if ( dAdjHour >= 8.5 ) {
			ret = "41";
		} else if ( dAdjHour >= 7.5 ) {
			ret = "42";
		} else if ( dAdjHour >= 6.5 ) {
			ret = "43";
		} else if ( dAdjHour >= 5.5 ) {
			ret = "44";
		} else if ( dAdjHour >= 4.5 ) {
			ret = "45";
		} else if ( dAdjHour >= 3.5 ) {
			ret = "46";
		} else if ( dAdjHour >= 2.5 ) {
			ret = "47";
		} else if ( dAdjHour >= 1.5 ) {
			ret = "48";
		} else if ( dAdjHour >= 0.5 ) {
			ret = "49";
		} else if ( dAdjHour > -0.5 ) {
			ret = "50";
		} else if ( dAdjHour > -1.5 ) {
			ret = "51";
		} else if ( dAdjHour > -2.5 ) {
			ret = "52";
		} else if ( dAdjHour > -3.5 ) {
			ret = "53";
		} else if ( dAdjHour > -4.5 ) {
			ret = "54";
		} else if ( dAdjHour > -5.5 ) {
			ret = "55";
		} else if ( dAdjHour > -6.5 ) {
			ret = "56";
		} else if ( dAdjHour > -7.5 ) {
			ret = "57";
		} else if ( dAdjHour > -8.5 ) {
			ret = "58";
		} else if ( dAdjHour > -9.5 ) {
			ret = "59";
		} else if ( dAdjHour > -10.5 ) {
			ret = "60";
		} else if ( dAdjHour > -11.5 ) {
			ret = "61";
		} else if ( dAdjHour >= -12 ) {
			ret = "62";
		}

		// Null when the offset is below -12 hours.
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		// Writes the whole object, including all four strings, as one serialized value.
		parcel.writeSerializable( this );
	}
}
