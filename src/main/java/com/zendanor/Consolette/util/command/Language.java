/*
 * Maps each supported language between four forms: a two-letter display code, a three-letter XML
 * code, an English name for device info, and a localized name read from a string array by fixed
 * index. The static lookups convert one form to another by scanning values() linearly. When
 * nothing matches they throw a RuntimeException. The lookups go by the returned strings, not by
 * constant names: for example, JAN's XML code is "JPN" and DEU's display code is "sv".
 */
package com.zendanor.Consolette.util.command;

import android.content.Context;

import com.zendanor.Consolette.R;

public class Language {
	public static enum Type {
		ENG {
			/**
			 * 画面表示用
			 */
			@Override
			public String getDispString() {
				return "en";
			}

			/**
			 * XML用
			 */
			@Override
			public String getXMLString() {
				return "ENG";
			}

			/**
			 * DEV INFO用
			 */
			@Override
			public String getDevInfoString() {
				return "English";
			}

			/**
			 * Resource Stringを返す
			 */
			@Override
			public String getResString( Context cntx ) {
				// Indexes R.array.S12_language_list with langEn. The array's order must match the
				// lang* positions, otherwise another language's name is returned. An index beyond
				// the array's length throws ArrayIndexOutOfBoundsException.
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langEn];
			}
		},
		SPA {
			@Override
			public String getDispString() {
				return "es";
			}

			@Override
			public String getXMLString() {
				return "SPA";
			}

			@Override
			public String getDevInfoString() {
				return "Spanish";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langEs];
			}
		},
		FRA {
			@Override
			public String getDispString() {
				return "fr";
			}

			@Override
			public String getXMLString() {
				return "FRA";
			}

			@Override
			public String getDevInfoString() {
				return "French";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langFr];
			}
		},
		GER {
			@Override
			public String getDispString() {
				return "de";
			}

			@Override
			public String getXMLString() {
				return "GER";
			}

			@Override
			public String getDevInfoString() {
				return "German";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langDe];
			}
		},
		DUT {
			@Override
			public String getDispString() {
				return "nl";
			}

			@Override
			public String getXMLString() {
				return "DUT";
			}

			@Override
			public String getDevInfoString() {
				return "Dutch";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langNl];
			}
		},
		RUS {
			@Override
			public String getDispString() {
				return "ru";
			}

			@Override
			public String getXMLString() {
				return "RUS";
			}

			@Override
			public String getDevInfoString() {
				return "Russian";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langRu];
			}
		},
		ITA {
			@Override
			public String getDispString() {
				return "it";
			}

			@Override
			public String getXMLString() {
				return "ITA";
			}

			@Override
			public String getDevInfoString() {
				return "Italian";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langIt];
			}
		},
		/**
		 * The display code "sv", the XML code "DEU" and the name "Swedish" all resolve to this
		 * constant.
		 */
		DEU {
			@Override
			public String getDispString() {
				return "sv";
			}

			@Override
			public String getXMLString() {
				return "DEU";
			}

			@Override
			public String getDevInfoString() {
				return "Swedish";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langSv];
			}
		},
		CHI {
			@Override
			public String getDispString() {
				return "zh";
			}

			@Override
			public String getXMLString() {
				return "CHI";
			}

			@Override
			public String getDevInfoString() {
				return "Chinese";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langZh];
			}
		},
		/**
		 * getXMLObject("JAN") throws, because this constant's XML string is "JPN".
		 */
		JAN {
			@Override
			public String getDispString() {
				return "ja";
			}

			@Override
			public String getXMLString() {
				return "JPN";
			}

			@Override
			public String getDevInfoString() {
				return "Japanese";
			}

			@Override
			public String getResString( Context cntx ) {
				String[] langs = cntx.getResources().getStringArray( R.array.S12_language_list );
				return langs[langJa];
			}
		};

		/**
		 * These are positions in the resource array, and their order differs from the enum's
		 * declaration order. For example, GER is the fourth constant but reads index 1, and SPA
		 * reads index 3.
		 */
		private static final int	langEn	= 0;
		private static final int	langDe	= 1;
		private static final int	langFr	= 2;
		private static final int	langEs	= 3;
		private static final int	langIt	= 4;
		private static final int	langSv	= 5;
		private static final int	langNl	= 6;
		private static final int	langRu	= 7;
		private static final int	langJa	= 8;
		private static final int	langZh	= 9;

		// インスタンスメソッド
		/**
		 * Stringに変換する。
		 * 
		 * @return 画面表示で使用する文字列
		 */
		public abstract String getDispString();

		/**
		 * Stringに変換する。
		 * 
		 * @return XMLで使用する文字列
		 */
		public abstract String getXMLString();

		/**
		 * DEV INFOで表示する文字列
		 * 
		 * @return DEV INFOで使用する文字列
		 */
		public abstract String getDevInfoString();

		/**
		 * 選択可能なLanguageの文字列を返す
		 * 
		 * @param cntx
		 */
		public abstract String getResString( Context cntx );

		/**
		 * Converts an XML code to a display code, for example "JPN" to "ja". Because str.equals is
		 * called, a null str throws NullPointerException on the first constant, and unmatched text
		 * throws RuntimeException.
		 */
		public static String getDispString( String str ) {

			for ( Type t : Type.values() ) {
				if ( str.equals( t.getXMLString() ) ) {
					return t.getDispString();
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getDispString " + str );
		}

		/**
		 * Converts a display code to its constant, for example "sv" to DEU. A null str throws
		 * RuntimeException rather than NullPointerException, because equals is called on the
		 * constant's string.
		 */
		public static Type getDispObject( String str ) {

			for ( Type t : Type.values() ) {
				if ( t.getDispString().equals( str ) ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getDispObject " + str );
		}

		/**
		 * Converts a display code to an XML code, for example "zh" to "CHI". A null str throws
		 * NullPointerException.
		 */
		public static String getXMLString( String str ) {

			for ( Type t : Type.values() ) {
				if ( str.equals( t.getDispString() ) ) {
					return t.getXMLString();
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getXMLString " + str );
		}

		/**
		 * The match is case-sensitive, so "ENG" gives ENG while "eng" throws.
		 */
		public static Type getXMLObject( String str ) {

			for ( Type t : Type.values() ) {
				if ( t.getXMLString().equals( str ) ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getXMLObject " + str );
		}

		/**
		 * DEV INFO用の文字列から取得する
		 * 
		 * @param str
		 */
		public static Type getDevInfoObject( String str ) {

			// Matches the English name exactly, so "Swedish" gives DEU while "swedish" throws.
			for ( Type t : Type.values() ) {
				if ( t.getDevInfoString().equals( str ) ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getDevInfoObject " + str );
		}
	}
}
