/*
 * Holds one discovered device: its identity, network addresses, capability flags and lazily parsed
 * device information. The information is parsed once from XML by createDeviceInfomation, which
 * also takes the model name from it. getDeviceInfomation then reuses the cached result. The device
 * crosses Parcel boundaries as a single serialized object: writeToParcel writes it whole, and
 * CREATOR reads it back.
 */
package com.zendanor.ConsoletteLib.dsddevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParserException;

public class DSDDevice implements Serializable, Parcelable {
    private String mUdn;
    private String mFriendlyName;
	private String mModelName;
	private int mModelType;
	private int mInducing;
	private int mControlJudge;
	private boolean mIsAlive;
	private int mZoneCount;
	private boolean mHasBdRemoteCode;
	private boolean mHasNetPreset;

	private String mIpAddress;
	private String mProtocolSupport;
	private boolean mIsAvailableSeek;
	private boolean mIsAvailablePause;
	/**
	 * Only set to null by both constructors; no setter is shown.
	 */
	private boolean[] mIsAvailableVolume;
	private boolean mIsExpired;
	private int mPriority;
	private DeviceInformation mDevInfo;
	private boolean mIsDemoDevice;
	/**
	 * Raw XML kept so that getDeviceInfomation can hand it back to createDeviceInfomation.
	 */
	private String mDeviceInfoXml;

	private String mLocation;
	private String mMacAddress;

	public DSDDevice() {
		mDevInfo = null;
		mIsAvailableVolume = null;
		mIsExpired = false;
		mPriority = 0;
	}

	/**
	 * Protocol support starts empty, and seek and pause start enabled; the no-argument constructor
	 * leaves these at Java defaults ("null" and "false").
	 */
	public DSDDevice(String udn, String friendlyName, String modelName, String ipAddress, String macAddress, String location, boolean isAlive) {
		mDevInfo = null;
		mIsAvailableVolume = null;
		mIsExpired = false;
		mPriority = 0;

		this.mUdn = udn;
		this.mFriendlyName = friendlyName;
		this.mModelName = modelName;
		this.mIsAlive = isAlive;

		this.mIpAddress = ipAddress;
		this.mMacAddress = macAddress;
		this.mLocation = location;
		this.mProtocolSupport = "";
		this.mIsAvailableSeek = true;
		this.mIsAvailablePause = true;
	}


	public static final Parcelable.Creator<DSDDevice> CREATOR = new Parcelable.Creator<DSDDevice>() {
		public DSDDevice createFromParcel(Parcel in) {
			// Mirrors writeToParcel, which writes the whole object with writeSerializable.
			return (DSDDevice) in.readSerializable();
		}

		public DSDDevice[] newArray(int size) {
			return new DSDDevice[size];
		}
	};

	public DeviceInformation createDeviceInfomation(String info) {
		// Parsed only once; later calls return the cached information
		if (mDevInfo != null || info == null) {
			return mDevInfo;
		}
		mDeviceInfoXml = info;

		try {
			// The object is assigned before parsing, so if parseXml throws, the partly filled
			// object stays cached and is never parsed again. The model name is also left unchanged
			// in that case.
			mDevInfo = new DeviceInformation();
			mDevInfo.parseXml(new StringReader(
							mDeviceInfoXml));
			mModelName = mDevInfo.getModelName();
			LogUtil.v(mDevInfo.description());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mDevInfo;

	}
    public DeviceInformation getDeviceInfomation() {
		// Before any successful createDeviceInfomation call the stored XML is null, so this
		// returns null. After one, it returns the cached object without parsing again.
		DeviceInformation info = createDeviceInfomation(mDeviceInfoXml);
		return info;
    }

    public String getUdn() {
        return this.mUdn;
    }
    public String getFriendlyName() {
        return this.mFriendlyName;
    }

	public void setFriendlyName(String friendlyName) {
		this.mFriendlyName = friendlyName;
	}

	public int getModelType() {
		return this.mModelType;
	}

	public String getModelName() {
		return this.mModelName;
	}

	public int getInducing() {
		return this.mInducing;
	}

	public int getControlJudge() {
		return this.mControlJudge;
	}

	public boolean ismIsAlive() {
		return this.mIsAlive;
	}

	public int getZoneCount() {
		return this.mZoneCount;
	}

	public boolean ismHasBdRemoteCode() {
		return this.mHasBdRemoteCode;
	}

	public boolean ismHasNetPreset() {
		return this.mHasNetPreset;
	}

	public String getIpAddress() {
		return this.mIpAddress;
	}

	public String getProtocolSupport() {
		return this.mProtocolSupport;
	}

	public boolean ismIsAvailableSeek() {
		return this.mIsAvailableSeek;
	}

	public boolean ismIsAvailablePause() {
		return this.mIsAvailablePause;
	}

	public boolean[] getIsAvailableVolume() {
		return this.mIsAvailableVolume;
	}

	public boolean ismIsExpired() {
		return this.mIsExpired;
	}

	public int getPriority() {
		return this.mPriority;
	}

	public String getLocation() {
		return this.mLocation;
	}

	public String getMacAddress() {
		return this.mMacAddress;
	}

	public boolean isDemoDevice() {
		return this.mIsDemoDevice;
	}

	public void setDemoDevice(boolean aIsDemoDevice) {
		this.mIsDemoDevice = aIsDemoDevice;
	}


	public String description() {
		StringBuffer ret = new StringBuffer();
		if (mDevInfo != null) {
			ret.append(mDevInfo.description());
		}
		// getFields lists only public fields, not the private m-prefixed ones. A field whose value
		// is not a String, such as CREATOR, throws on the cast and is skipped by the catch blocks.
		// A field whose value is null is skipped the same way.
		Field[] fs = this.getClass().getFields();
		for (Field f : fs) {
			try {
				String val = (String) f.get(this);
				ret.append(f.getName() + " = " + val.toString() + "\n");
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (Exception e) {
			}

		}
		return ret.toString();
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
