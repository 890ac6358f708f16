/*
 * Lists the replies a caller can wait on, and lets each one travel in a Parcel by its constant
 * name, so reading it back does not depend on the order of the constants.
 */
package com.zendanor.ConsoletteLib;

import android.os.Parcel;
import android.os.Parcelable;

public enum WaitCommand implements Parcelable {
	Error,
	GetDispSetting,
	GetLanguage,
	GetSIStatus,
	GetNetStatus,
	GetNetworkSetting,
	GetSourceName,
	GetClockStatus,
	GetMVStatus,
	GetVolLimStatus,
	GetStartVolStatus,
	GetFriendlyName,
	GetSleepStatus,
	GetBatStatus,
	GetColorStatus,
	GetIRadioStatus,
	DLNA_Play,
	DLNA_Stop,
	DLNA_Seek,
	DLNA_Mute,
	DLNA_SetVolume;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by CREATOR via valueOf()
		dest.writeString(name());
	}

	public static final Parcelable.Creator<WaitCommand> CREATOR = new Parcelable.Creator<WaitCommand>() {
		public WaitCommand[] newArray(int size) {
			return new WaitCommand[size];
		}

		public WaitCommand createFromParcel(Parcel source) {
			// valueOf throws IllegalArgumentException if the name read back matches no constant.
			return WaitCommand.valueOf(source.readString());
		}
	};
}
