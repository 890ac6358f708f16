/*
 * Holds the display names of a device's input sources and maps an InputSource.Type to one of them.
 * Nine names (iDevice, the six iRadio presets, usb and aux) are set from outside through setters,
 * while airPlay, iRadio and server are fixed strings with no setter. The object crosses Parcel
 * boundaries by writing and reading itself as one Serializable, so its Parcel form and its
 * Java-serialized form are the same.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SourceName implements Serializable, Parcelable {

	/**
	 * Index constants numbered 0 to 11, one per source and each distinct; a new source needs the
	 * next free number.
	 */
	public static final int IDX_AIR_PLAY = 0;
	public static final int IDX_IDEVICE = 1;
	public static final int IDX_IRADIO1 =2;
	public static final int IDX_IRADIO2 =3;
	public static final int IDX_IRADIO3 =4;
	public static final int IDX_IRADIO4 =5;
	public static final int IDX_IRADIO5 =6;
	public static final int IDX_IRADIO6 =7;
	public static final int IDX_USB=8;
	public static final int IDX_IRADIO=9;
	public static final int IDX_AUX=10;
	public static final int IDX_SERVER=11;
	
	/**
	 * Rebuilds the object with readSerializable, the counterpart of writeToParcel below; the cast
	 * assumes the parcel holds a SourceName written there, so every field must stay Serializable.
	 */
	public static final Parcelable.Creator<SourceName> CREATOR = new Parcelable.Creator<SourceName>() {

		@Override
		public SourceName createFromParcel(Parcel in) {
			return (SourceName) in.readSerializable();
		}

		@Override
		public SourceName[] newArray(int size) {
			return new SourceName[size];
		}
	};
	
	private String iDevice;
	private String iRadio1;
	private String iRadio2;
	private String iRadio3;
	private String iRadio4;
	private String iRadio5;
	private String iRadio6;
	private String usb;
	private String aux;
	/**
	 * Fixed names with no setters; getSourceString returns them for AIRPLAY, IRADIO and SERVER
	 * whatever the device reports.
	 */
	private final String airPlay  = "AirPlay";
	private final String iRadio   = "Internet Radio";
	private final String server = "Media Library";

	public String getiDevice() {
		return iDevice;
	}

	public void setiDevice(String iDevice) {
		this.iDevice = iDevice;
	}

	public String getiRadio1() {
		return iRadio1;
	}

	public void setiRadio1(String iRadio1) {
		this.iRadio1 = iRadio1;
	}

	public String getiRadio2() {
		return iRadio2;
	}

	public void setiRadio2(String iRadio2) {
		this.iRadio2 = iRadio2;
	}
	
	public String getiRadio3() {
		return iRadio3;
	}

	public void setiRadio3(String iRadio3) {
		this.iRadio3 = iRadio3;
	}
	
	public String getiRadio4() {
		return iRadio4;
	}

	public void setiRadio4(String iRadio4) {
		this.iRadio4 = iRadio4;
	}
	
	public String getiRadio5() {
		return iRadio5;
	}

	public void setiRadio5(String iRadio5) {
		this.iRadio5 = iRadio5;
	}
	
	public String getiRadio6() {
		return iRadio6;
	}

	public void setiRadio6(String iRadio6) {
		this.iRadio6 = iRadio6;
	}

	public String getUsb() {
		return usb;
	}

	public void setUsb(String usb) {
		this.usb = usb;
	}
	
	public String getAux() {
		return aux;
	}

	public void setAux(String aux) {
		this.aux = aux;
	}

	public String getAirPlay() {
		return airPlay;
	}
	
	public String getiRadio(){
		return iRadio;
	}

	public String getServer(){
		return server;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeSerializable(this);
	}
	
	/**
	 * Returns the display name of the given input source, or null if it has none.
	 */
	public String getSourceString(InputSource.Type type){
		// Starts as null, so a type with no case here, or a settable name that was never set,
		// yields null; a null type makes the enum switch throw NullPointerException.
		String source = null;
		switch(type){
			case AIRPLAY:
				source = getAirPlay();
				break;
			case IRADIO:
				source = getiRadio();
				break;
			case IRADIO1:
				source = getiRadio1();
				break;
			case IRADIO2:
				source = getiRadio2();
				break;
			case IRADIO3:
				source = getiRadio3();
				break;
			case IRADIO4:
				source = getiRadio4();
				break;
			case IRADIO5:
				source = getiRadio5();
				break;
			case IRADIO6:
				source = getiRadio6();
				break;
			case IDEVICE:
				source = getiDevice();
				break;
			case USB:
				source = getUsb();
				break;
			case AUX:
				source = getAux();
				break;
			case SERVER:
				source = getServer();
				break;
		}
		return source;
	}
}
