/*
 * Converts bytes to and from Base64 text with an alphabet and pad character held in static fields
 * of Base64Constants, so all callers in the process share them. setAlphabet writes those fields.
 * encodeWithTable and decodeWithTable save them, write the given table, run encode or decode, and
 * restore the saved values. decode reads the alphabet itself, while encode writes through a
 * Base64OutputStream.
 */
package com.almetix.commonrequestauthority;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * BASE64 编解码
 * 字典与补齐字符取自 Base64Constants，setAlphabet 更换后对之后的 encode、decode 都生效
 */
public class Base64Codec {

	/**
	 * 设置字典：前 64 个字符为字典，第 65 个字符（如有）为补齐字符
	 */
	public void setAlphabet(String alphabet) {
		// The alphabet must hold at least 64 characters or substring throws; a string of exactly
		// 64 leaves the current pad character unchanged.
		Base64Constants.base64Alphabet = alphabet.substring(0, 64);
		if (alphabet.length() > 64) {
			Base64Constants.padChar = alphabet.charAt(64);
		}
	}

	public static String encode(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			Base64OutputStream out = new Base64OutputStream(bos, 0);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toString();
	}

	/**
	 * 遇到补齐字符结束，字典以外的字符（如换行）跳过
	 */
	public static byte[] decode(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int count = 0;
		// Bits collect six per alphabet character, and every fourth character flushes 24 bits as
		// three bytes; write keeps only the low 8 bits of each shifted value.
		for (int i = 0; i < data.length() && data.charAt(i) != Base64Constants.padChar; i++) {
			int value = Base64Constants.base64Alphabet.indexOf(data.charAt(i));
			if (value < 0) {
				continue;
			}
			buffer = buffer << 6 | value;
			if (++count == 4) {
				out.write(buffer >> 16);
				out.write(buffer >> 8);
				out.write(buffer);
				buffer = 0;
				count = 0;
			}
		}
		// Two left-over characters hold 12 bits and give one byte: indexes 19 and 22 make 19 << 6
		// | 22 = 1238, and 1238 >> 4 = 77. Three hold 18 bits and give two bytes, and a single one
		// is dropped.
		if (count == 2) {
			out.write(buffer >> 4);
		} else if (count == 3) {
			out.write(buffer >> 10);
			out.write(buffer >> 2);
		}
		return out.toByteArray();
	}

	/**
	 * 用给定字典编码，完成后恢复原字典；charset 为原文的字符集，字节按原样编码
	 */
	public static String encodeWithTable(byte[] data, String charset, String table) {
		// The restore sits in finally, so the previous alphabet and pad come back even when
		// encoding throws.
		String alphabet = Base64Constants.base64Alphabet;
		char padChar = Base64Constants.padChar;
		new Base64Codec().setAlphabet(table);
		try {
			return encode(data);
		} finally {
			Base64Constants.base64Alphabet = alphabet;
			Base64Constants.padChar = padChar;
		}
	}

	/**
	 * 用给定字典解码，完成后恢复原字典；charset 为原文的字符集，字节按原样返回
	 */
	public static byte[] decodeWithTable(String data, String charset, String table) {
		String alphabet = Base64Constants.base64Alphabet;
		char padChar = Base64Constants.padChar;
		new Base64Codec().setAlphabet(table);
		try {
			return decode(data);
		} finally {
			Base64Constants.base64Alphabet = alphabet;
			Base64Constants.padChar = padChar;
		}
	}
}
