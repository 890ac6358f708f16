/*
 * Maps the display brightness levels "BRI", "DIM", "DAR" and "OFF" to the integers 3, 2, 1 and 0.
 * The static lookups scan values() linearly in either direction. When nothing matches, they throw
 * a RuntimeException rather than returning a default.
 */
package com.zendanor.Consolette.util.command;

public class Display {

	public static enum Type {
		BRI {
			/**
			 * intに変換する
			 */
			@Override
			public int getInt() {
				return 3;
			}

			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "BRI";
			}
		},

		DIM {
			/**
			 * intに変換する
			 */
			@Override
			public int getInt() {
				return 2;
			}

			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "DIM";
			}
		},

		DAR {
			/**
			 * intに変換する
			 */
			@Override
			public int getInt() {
				return 1;
			}

			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "DAR";
			}
		},

		OFF {
			/**
			 * intに変換する
			 */
			@Override
			public int getInt() {
				return 0;
			}

			/**
			 * Stringに変換する
			 */
			@Override
			public String getString() {
				return "OFF";
			}
		};

		/**
		 * For example, 2 gives "DIM". Any integer outside 0 to 3 throws.
		 */
		public static String getString( int i ) {
			for ( Type t : Type.values() ) {
				if ( i == t.getInt() ) {
					return t.getString();
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getString " + i );
		}

		/**
		 * Matches case-sensitively, so "BRI" gives 3 while "bri" throws. A null str also throws,
		 * because equals(null) is false for every constant.
		 */
		public static int getInt( String str ) {
			for ( Type t : Type.values() ) {
				if ( t.getString().equals( str ) ) {
					return t.getInt();
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getInt " + str );
		}

		/**
		 * Uses the same exact text match as getInt, but returns the constant itself.
		 */
		public static Type getObject( String str ) {
			for ( Type t : Type.values() ) {
				if ( t.getString().equals( str ) ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getObject " + str );
		}

		/**
		 * Uses the same integer match as getString(int). For example, 0 gives OFF.
		 */
		public static Type getObject( int i ) {
			for ( Type t : Type.values() ) {
				if ( i == t.getInt() ) {
					return t;
				}
			}
			throw new RuntimeException( "Error " + Type.class.getSimpleName() + "#getObject " + i );
		}

		// インスタンスメソッド
		public abstract int getInt();

		public abstract String getString();

	}

}
