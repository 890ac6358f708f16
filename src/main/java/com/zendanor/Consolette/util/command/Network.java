/*
 * Holds a device's network settings as strings: DHCP, IP address, subnet, gateway, DNS servers,
 * proxy and port. The DHCP and proxy flags are stored as "ON"/"OFF" by boolean setters and tested
 * against "ON". The port setter range-checks its input, and the numeric getter falls back to 8080.
 * The object goes into a Parcel through Java serialization.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Network implements Serializable, Parcelable {

	private String								dhcp;
	private String								ipaddress;
	private String								subnet;
	private String								gateway;
	private String								pdns;
	private String								sdns;
	private String								proxy;
	private String								proxyaddress;
	private String								proxyname;
	private String								port;
	public static final Parcelable.Creator<Network>	CREATOR	= new Parcelable.Creator<Network>() {
																@Override
																public Network createFromParcel( Parcel in ) {
																	return ( Network )in.readSerializable();
																}

																@Override
																public Network[] newArray( int size ) {
																	return new Network[size];
																}
															};

	public String getDhcp() {
		return dhcp;
	}

	public boolean isDhcp() {
		// Calls equals on the field, so this throws NullPointerException until setDhcp has run.
		return dhcp.equals( "ON" );
	}

	public void setDhcp( boolean dhcp ) {
		// Only this boolean setter writes dhcp, so the stored value is always "ON" or "OFF" once
		// set.
		this.dhcp = ( dhcp ) ? "ON" : "OFF";
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress( String ipaddress ) {
		this.ipaddress = ipaddress;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet( String subnet ) {
		this.subnet = subnet;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway( String gateway ) {
		this.gateway = gateway;
	}

	public String getPdns() {
		return pdns;
	}

	public void setPdns( String pdns ) {
		this.pdns = pdns;
	}

	public String getSdns() {
		return sdns;
	}

	public void setSdns( String sdns ) {
		this.sdns = sdns;
	}

	public String getProxy() {
		return proxy;
	}

	public boolean isProxy() {
		// Like isDhcp, this throws NullPointerException until setProxy has run.
		return proxy.equals( "ON" );
	}

	public void setProxy( boolean proxy ) {
		this.proxy = ( proxy ) ? "ON" : "OFF";
	}

	public String getProxyaddress() {
		return proxyaddress;
	}

	public void setProxyaddress( String proxyaddress ) {
		this.proxyaddress = proxyaddress;
	}

	public String getProxyname() {
		return proxyname;
	}

	public boolean isProxyName() {
		// True when the name is the empty string. A null name throws NullPointerException.
		return proxyname.equals( "" );
	}

	public void setProxyname( String proxyname ) {
		this.proxyname = proxyname;
	}

	public String getPort() {
		return port;
	}

	/**
	 * ポート番号を数値で取得する
	 * 
	 * @return
	 */
	public int getPortNum() {

		// Returns 8080 when the port is null or non-numeric. A port stored as "0" by setPort
		// parses to 0, not 8080.
		int ret = 8080;
		try {
			ret = Integer.parseInt( port );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	public void setPort( String port ) {
		try {
			// For example, "70000" exceeds 0xFFFF (65535), so "0" is stored, while "443" is kept
			// as given. Non-numeric text throws NumberFormatException, which is swallowed, so the
			// previous port stays unchanged.
			int nPort = Integer.parseInt( port );
			if ( ( nPort < 0 ) || ( 0xFFFF < nPort ) ) {
				this.port = "0";
			} else {
				this.port = port;
			}
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}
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
