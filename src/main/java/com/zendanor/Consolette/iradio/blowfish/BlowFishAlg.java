package com.zendanor.Consolette.iradio.blowfish;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex-string wrapper over Blowfish in CBC mode without padding, so every input must come out a
 * whole number of 8-byte blocks.
 */
public class BlowFishAlg {

	/**
	 * The IV must be exactly 8 bytes, so callers pass 16 hex digits; the key is zero-padded like
	 * any other input.
	 */
	private static byte[] runCrypto(boolean encrypt, byte iv[], byte key[], byte val[]) throws Exception {
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
		Key secretKey = new SecretKeySpec(key, "Blowfish");

		Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
		if(encrypt)
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		else
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		return cipher.doFinal(val);
	}

	// Key, IV and value are hex strings; the result is a hex string.
	public static String encodeBlowfish(String key, String IV, String val) throws Exception {
		byte enc[] = runCrypto(true, stringToByte(IV), stringToByte(key), stringToByte(val));
		return byteArrayToString(enc);
	}

	// Key, IV and value are hex strings; the result is a hex string.
	public static String decodeBlowfish(String key, String IV, String val) throws Exception {
		// The decrypted result keeps any zero bytes added when the input was padded.
		byte dec[] = runCrypto(false, stringToByte(IV), stringToByte(key), stringToByte(val));
		return byteArrayToString(dec);
	}

	// Parses hex digit pairs into bytes, zero-padded to a multiple of the 8-byte block size.
	private static byte[] stringToByte(String str) {
		// The input needs an even number of hex digits. Example: "0a1b2c" gives 3 bytes, padded to
		// 8: 0a 1b 2c 00 00 00 00 00.
		int byteArrayLength = str.length() / 2;
		if (byteArrayLength % 8 > 0)
			byteArrayLength += (8 - (byteArrayLength % 8));
		byte[] result = new byte[byteArrayLength];
		int j = 0;
		for (int i = 0; i < str.length();) {
			// Each character is one nibble; a non-hex character makes Byte.decode throw
			// NumberFormatException.
			byte b1 = Byte.decode("0x" + str.charAt(i++));
			byte b2 = Byte.decode("0x" + str.charAt(i++));

			result[j++] = (byte) ((b1 << 4) | b2);
		}
		for (; j < byteArrayLength;)
			result[j++] = 0;
		return result;
	}

	private static String byteArrayToString(byte[] bArray) {
		StringBuilder strg = new StringBuilder();
		String s;
		for (int i = 0; i < bArray.length; i++) {
			// %x prints a byte unsigned, so -91 gives "a5"; one-digit output such as "5" becomes
			// "05".
			s = String.format("%x", bArray[i]);
			if(s.length() == 1)  
				strg.append("0");
			strg.append(s);
		}
		return strg.toString();
	}

}
