/*
 * Holds the reported playback state of the network source as strings: play status, mode, channel
 * flag, repeat, random, skip, mute and art flag. It also holds an ordered list of display lines.
 * The lines accumulate through setSzLine and are read back by fixed position: 0 is the play
 * display, then song, artist, album and bitrate. The boolean checks compare the strings without
 * regard to case. The Type enum lists command names looked up by exact text. The whole object,
 * list included, goes into a Parcel through Java serialization.
 */
package com.zendanor.Consolette.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * NetControl(ネットワークコントロール)クラス
 */
public class NetControl implements Serializable, Parcelable {

	/**
	 * 接続されていない状態という意味のネットワークステータス
	 */
	public static final String		NO_CONNECTION		= "NO CONNECTION";

	// ステータス (再生中,停止中,一時停止中)
	public static final String		STATUS_PLAYING		= "Play";
	public static final String		STATUS_STOPPED		= "Stop";
	public static final String		STATUS_PAUSED		= "Pause";
	private String					mPlayStatus;
	private String					mMode;				// ネットワークモード
	private String					mChFlag;			// チャンネル表示
	/**
	 * setSzLine only appends, and no method of this class removes entries. getSzLine hands out
	 * this live list, so the positional getters read whatever it holds at that moment.
	 */
	private List<String>			mSzLine				= new ArrayList<String>();
	private String					mArt;				// ALBUM ARTの取得で使用

	// 繰り返し再生(PLAY MODE REPEAT)
	private String					mRep;

	// ランダム再生(プレイモード ランダム)
	private String					mRan;
	// ネットワークスキップ (戻る、進む)
	private String					mNetp;
	private String					mMute;

	public boolean isNowPlaying() {
		// Ignores case, so "PLAY" or "play" counts as playing. A null status gives false.
		return STATUS_PLAYING.equalsIgnoreCase( mPlayStatus );
	}

	public boolean isPaused() {
		return STATUS_PAUSED.equalsIgnoreCase( mPlayStatus );
	}

	/**
	 * ミュート状態かどうかを判定する
	 */
	public boolean isMuted() {
		// Counts "On", "ON" or "on" as muted. Null or any other text gives false.
		return "On".equalsIgnoreCase( mMute );
	}

	/**
	 * プレイステータスを取得する
	 * 
	 * @return
	 */
	public String getPlayStatus() {
		return mPlayStatus;
	}

	/**
	 * プレイステータス(再生、一時停止、停止など)の値を更新する
	 * 
	 * @param mPlayStatus
	 */
	public void setPlayStatus( String mPlayStatus ) {
		this.mPlayStatus = mPlayStatus;
	}

	/**
	 * モードを取得する
	 * 
	 * @return
	 */
	public String getMode() {
		return mMode;
	}

	/**
	 * ネットワークモードを更新する
	 * 
	 * @param mode
	 */
	public void setMode( String mode ) {
		mMode = mode;
	}

	/**
	 * チャンネル表示フラグを取得する
	 * 
	 * @return
	 */
	public String getChFlag() {
		return mChFlag;
	}

	/**
	 * チャンネル表示フラグを設定する
	 * 
	 * @param chFlag
	 */
	public void setChFlag( String chFlag ) {
		mChFlag = chFlag;
	}

	/**
	 * szLineタグの値をセット（リストに入れる）
	 * 
	 * @param bufStr
	 */
	public void setSzLine( String bufStr ) {

		// リストに追加
		mSzLine.add( bufStr );
	}

	/**
	 * プレイディスプレイを取得する
	 * 
	 * @return
	 */
	public String getPlayDisp() {

		String ret = "";
		try {
			// Returns the empty string when the list has no entry at index 0, because
			// IndexOutOfBoundsException is swallowed. An entry stored as null is returned as null.
			ret = mSzLine.get( 0 );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	/**
	 * ソング(曲名)を取得する
	 * 
	 * @return
	 */
	public String getSongName() {

		String ret = "";
		try {
			// Index 1. The same empty-string fallback applies when the list has fewer than two
			// entries.
			ret = mSzLine.get( 1 );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	/**
	 * アーティストを取得する
	 * 
	 * @return
	 */
	public String getArtistName() {

		String ret = "";
		try {
			// Index 2, with an empty string when fewer than three lines were added.
			ret = mSzLine.get( 2 );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	/**
	 * アルバム名を取得する
	 * 
	 * @return
	 */
	public String getAlbumName() {

		String ret = "";
		try {
			// Index 3, with an empty string when fewer than four lines were added.
			ret = mSzLine.get( 3 );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	/**
	 * ビットレートを取得する
	 * 
	 * @return
	 */
	public String getBitRate() {

		String ret = "";
		try {
			// Index 4, with an empty string when fewer than five lines were added.
			ret = mSzLine.get( 4 );
		} catch ( Exception e ) {
			// ここでは、エラーを処理しない
		}

		return ret;
	}

	/**
	 * SzLineのListをそのまま取得したい時に使う
	 * 
	 * @return
	 */
	public List<String> getSzLine() {

		// Returns the live list, not a copy, so a caller's changes also change what the positional
		// getters return.
		return mSzLine;
	}

	/**
	 * アートワークフラグを取得する
	 * 
	 * @return
	 */
	public boolean isArt() {
		// Only the exact text "1" counts. Values such as "01", " 1" or null give false.
		return "1".equals( mArt );
	}

	/**
	 * アートワークフラグの値を取得する
	 * 
	 * @return
	 */
	public String getArt() {
		return mArt;
	}

	/**
	 * アートワークフラグの値を設定する
	 * 
	 * @param art
	 */
	public void setArt( String art ) {
		mArt = art;
	}

	/**
	 * アートワークURLを取得する
	 * 
	 * @param ipaddr
	 * @return
	 */

	public String getArtUrl( String ipaddr ) {

		// Stays null unless the art flag is "1", so callers must check for null before loading.
		String ret = null;
		if ( isArt() ) {
			// Inserts ipaddr unchanged, with no validation or encoding.
			ret = "http://" + ipaddr + "/NetAudio/art.asp-jpg";
		}
		return ret;
	}

	public boolean isAllRepeat() {
		// Matches "All" ignoring case. Null or any other text, including "One", gives false.
		return "All".equalsIgnoreCase( mRep );
	}

	public boolean isOneRepeat() {
		// Matches "One" ignoring case. isAllRepeat and isOneRepeat are never both true.
		return "One".equalsIgnoreCase( mRep );
	}

	/**
	 * リピート変数を取得する
	 * 
	 * @return
	 */
	public String getRep() {
		return mRep;
	}

	/**
	 * リピート変数の値を設定する
	 * 
	 * @param rep
	 */
	public void setRep( String rep ) {

		mRep = rep;
	}

	public boolean isRandom() {
		// Any value other than "Off" (ignoring case) counts as random, including null, the empty
		// string and "On".
		return !"Off".equalsIgnoreCase( mRan );
	}

	/**
	 * ランダム変数を取得する
	 * 
	 * @return
	 */
	public String getRan() {

		return mRan;
	}

	/**
	 * ランダム変数を設定する
	 * 
	 * @param rand
	 */
	public void setRan( String rand ) {

		mRan = rand;
	}

	/**
	 * ネットワークスキップを取得する
	 * 
	 * @return
	 */
	public String getNetp() {

		return mNetp;
	}

	/**
	 * ネットワークスキップを更新する
	 * 
	 * @param nt
	 */
	public void setNetp( String nt ) {

		mNetp = nt;
	}

	public void setMute( String mute ) {
		mMute = mute;
	}

	public String getMute() {
		return mMute;
	}

	/**
	 * Command names. Each constant's getString returns its own name.
	 */
	public enum Type {
		PLAYPAUSE {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "PLAYPAUSE";
			}
		},
		STOP {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "STOP";
			}
		},
		SKIPFF {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "SKIPFF";
			}
		},
		SKIPREW {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "SKIPREW";
			}
		},
		REPEAT {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "REPEAT";
			}
		},
		RANDOM {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "RANDOM";
			}
		},
		ADDPRESET1 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET1";
			}
		},
		ADDPRESET2 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET2";
			}
		},
		ADDPRESET3 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET3";
			}
		},
		ADDPRESET4 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET4";
			}
		},
		ADDPRESET5 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET5";
			}
		},
		ADDPRESET6 {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "ADDPRESET6";
			}
		},
		MUTE {
			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "MUTE";
			}
		};

		// インスタンスメソッド
		/**
		 * Stringに変換する
		 * 
		 * @return
		 */
		public abstract String getString();

		/**
		 * Matches case-sensitively. Unmatched or null text throws RuntimeException instead of
		 * returning a default.
		 */
		public static Type getObject( String str ) {

			for ( Type t : Type.values() ) {
				if ( t.getString().equals( str ) ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getObject " + str );
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		// Serializes every field, including the mSzLine list, as one value.
		parcel.writeSerializable( this );
	}

	/**
	 * Reads back the object that writeToParcel serialized. This field must stay public static and
	 * named CREATOR for Parcelable.
	 */
	public static final Parcelable.Creator<NetControl>	CREATOR	= new Parcelable.Creator<NetControl>() {
																	@Override
																	public NetControl createFromParcel( Parcel in ) {
																		return ( NetControl )in.readSerializable();
																	}

																	@Override
																	public NetControl[] newArray( int size ) {
																		return new NetControl[size];
																	}
																};
}
