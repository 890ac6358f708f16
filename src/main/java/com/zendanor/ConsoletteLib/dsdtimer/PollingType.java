/*
 * Names the polling modes that Polling can run, each choosing a fixed set of status commands, plus
 * NONE, which means no mode has been chosen. The enum is Parcelable so a mode can be put in a
 * Parcel.
 */
package com.zendanor.ConsoletteLib.dsdtimer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public enum PollingType implements Serializable, Parcelable {
    H01,
    H01_01,
    I05,
    I06,
    I06_01,
    I11,
    I14,
    I13,
    I13_01,
    I15,
    I15_01,
    M01,
    M02,
    M03,
    M04,
    M05,
    M09,
    I17,
    I17_01,
    I18,
    I18_01,
    T01,
    S06,
    NONE;

    /**
     * Reads back the value written by writeToParcel; Java serialization of an enum keeps the
     * single constant instance.
     */
    public static final Parcelable.Creator<PollingType> CREATOR = new Parcelable.Creator<PollingType>() {
        public PollingType createFromParcel(Parcel parcel) {
            return((PollingType)parcel.readSerializable());
        }

        public PollingType[] newArray(int size) {
            return(new PollingType[size]);
        }
    };

    @Override
    public int describeContents() {
        return(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant through Java serialization, so it must be read with
        // readSerializable, as CREATOR does.
        dest.writeSerializable(this);
    }
}
