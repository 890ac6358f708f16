/*
 * Carries one master-volume state as strings: the on/off status, the raw volume, the displayed
 * value and its type, and a limit control flag with its limit value. The numeric getters parse
 * these strings on each call and fall back instead of throwing: 0 for the volume and the displayed
 * value, and the current device's maximum volume for the limit value. Like SourceName, it is
 * parceled as a single Serializable.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.io.Serializable;

public class Volume implements Serializable, Parcelable {

    public static final String ON = "ON";
    public static final String OFF = "OFF";
    public static final String DEC = "DEC";
    public static final String LAST = "LAST";

    public static final Parcelable.Creator<Volume> CREATOR = new Parcelable.Creator<Volume>() {

        @Override
        public Volume createFromParcel(Parcel in) {
            return (Volume) in.readSerializable();
        }

        @Override
        public Volume[] newArray(int size) {
            return new Volume[size];
        }
    };

    private String mStatus;

    private String mVolume;

    private String mDispValue;

    private String mDispType;

    private Integer mLimitControl;

    private String mLimitValue;

    public String getStatus() {
        return mStatus;
    }

    public boolean isStatus() {
        // Compares against the constant, so a null status gives false; only the exact string "ON"
        // counts, so "on" also gives false.
        return ON.equals(mStatus);
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setStatus(boolean on_off) {
        // Maps the boolean onto the same ON/OFF strings that isStatus checks.
        mStatus = (on_off) ? ON : OFF;
    }

    public String getVolume() {
        return mVolume;
    }
    
    public int getVolumeNum() {
    	// Any parse failure, including a null or empty mVolume, leaves 0: "35" gives 35, "35.5"
    	// gives 0.
    	int ret = 0;
    	try {
    		ret = Integer.parseInt(mVolume);
    	} catch (Exception e) {
    		// nop
    	}
        return ret;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

    public String getDispValue() {
        return mDispValue;
    }
    
    public int getDispVolumeNum() {
    	int ret = 0;
    	try {
    		ret = Integer.parseInt(mDispValue);
    	} catch (Exception e) {
    		// nop
    	}
        return ret;
    }

    public void setDispValue(String dispValue) {
        this.mDispValue = dispValue;
    }

    public String getDispType() {
        return mDispType;
    }

    public void setDispType(String dispType) {
        this.mDispType = dispType;
    }

    public Integer getLimitControl() {
        return mLimitControl;
    }

    public void setLimitControl(Integer limitControl) {
        this.mLimitControl = limitControl;
    }

    public String getLimitValue() {
        return mLimitValue;
    }

    public int getLimitValueNum() {
    	int ret = 0;
    	try {
    		ret = Integer.parseInt(mLimitValue);
    	} catch (Exception e) {
    		// An unparseable limit falls back to the current device's maximum volume, and stays 0
    		// when that device has no device information.
    		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
    		DeviceInformation devInfo = device.getDeviceInfomation();
    		if (devInfo != null) {
    			ret = devInfo.getMaxVolume();
    		}    		
    	}
        return ret;
    }

    public void setLimitValue(String limitValue) {
        this.mLimitValue = limitValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(this);
    }
}
