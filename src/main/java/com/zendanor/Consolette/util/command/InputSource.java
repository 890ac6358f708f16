/*
 * Holds an input source's name and function strings. Its Type enum maps source keywords to large
 * icon drawable ids. Type.getObject falls back to NONE instead of throwing, so unknown keywords
 * still get an icon. The object goes into a Parcel through Java serialization.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Consolette.R;

import java.io.Serializable;

public class InputSource implements Serializable, Parcelable {

	/**
	 * Each constant's getString returns its own name, so the lookup text equals the constant name.
	 */
	public enum Type {
		IDEVICE {
			@Override
			public String getString() {
				return "IDEVICE";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_dockbig;
			}
		},
		AUX {
			@Override
			public String getString() {
				return "AUX";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_auxbig;
			}
		},
		IRADIO {
			@Override
			public String getString() {
				return "IRADIO";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		/**
		 * IRADIO and IRADIO1 through IRADIO6 all return the same large icon resource.
		 */
		IRADIO1 {
			@Override
			public String getString() {
				return "IRADIO1";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		IRADIO2 {
			@Override
			public String getString() {
				return "IRADIO2";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		IRADIO3 {
			@Override
			public String getString() {
				return "IRADIO3";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		IRADIO4 {
			@Override
			public String getString() {
				return "IRADIO4";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		IRADIO5 {
			@Override
			public String getString() {
				return "IRADIO5";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		IRADIO6 {
			@Override
			public String getString() {
				return "IRADIO6";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_iradiobig;
			}
		},
		SERVER {
			@Override
			public String getString() {
				return "SERVER";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_medialibrarybig;
			}
		},
		USB {
			@Override
			public String getString() {
				return "USB";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_usbbig;
			}
		},
		AIRPLAY {
			@Override
			public String getString() {
				return "AIRPLAY";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_musicplayerbig;
			}
		},
		/**
		 * getObject returns this constant for any unmatched text, so its icon is shown for unknown
		 * sources.
		 */
		NONE {
			@Override
			public String getString() {
				return "NONE";
			}

			@Override
			public int getBigIcon() {
				return R.drawable.icon_coccon;
			}
		};

		// インスタンスメソッド
		public abstract String getString();

		/**
		 * 入力ソースが示すドロップダウンリストの大きいアイコンを取得する
		 */
		public abstract int getBigIcon();

		/**
		 * Scans linearly with a case-sensitive match. Any unmatched text, including null or
		 * lowercase "usb", returns NONE. Callers therefore never receive null, but cannot tell an
		 * unknown keyword from an explicit "NONE".
		 */
		public static Type getObject( String str ) {

			for ( Type t : Type.values() ) {
				if ( t.getString().equals( str ) ) {
					return t;
				}
			}
			return NONE;
		}
	}

	private String									mName;
	private String									mFunction;
	/**
	 * Reads back the object that writeToParcel serialized, so both sides must keep using
	 * writeSerializable/readSerializable.
	 */
	public static final Parcelable.Creator<InputSource>	CREATOR	= new Parcelable.Creator<InputSource>() {
																@Override
																public InputSource createFromParcel( Parcel in ) {
																	return ( InputSource )in.readSerializable();
																}

																@Override
																public InputSource[] newArray( int size ) {
																	return new InputSource[size];
																}
															};

	public String getFunction() {
		return mFunction;
	}

	public void setFunction( String mFunction ) {
		this.mFunction = mFunction;
	}

	public String getName() {
		return mName;
	}

	public void setName( String mName ) {
		this.mName = mName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		// Serializes both name and function as one value.
		parcel.writeSerializable( this );
	}
}
