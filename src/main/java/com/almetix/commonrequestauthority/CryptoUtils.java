/*
 * Encrypts and decrypts text with AES, taking the key as Base64 text of the key bytes and the mode
 * as a CipherMode code. Ciphertext is carried as Base64 in TABLE, the standard alphabet with '='
 * as pad. Both directions build their Cipher in createCipher, so the same key and mode match.
 */
package com.almetix.commonrequestauthority;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权信息加解密：AES，密钥为 AES 密钥的 BASE64 文本，mode 为 CipherMode 的代码，密文以 BASE64 文本表示。
 * 不是有效密钥的文本（如源码中的占位符）无法加解密。
 */
class CryptoUtils {

	private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	/**
	 * 返回密文 BASE64 文本的字节
	 */
	public static byte[] encrypt(String text, String key, int mode) throws Exception {
		byte[] data = createCipher(Cipher.ENCRYPT_MODE, key, mode).doFinal(text.getBytes("UTF-8"));
		return Base64Codec.encodeWithTable(data, "UTF-8", TABLE).getBytes("UTF-8");
	}

	/**
	 * 不能用该密钥解密时返回 null
	 */
	public static String decrypt(String text, String key, int mode) {
		try {
			// Any failure lands in the catch and yields null: a key that isn't Base64, a key of no
			// AES length, or wrong padding.
			byte[] data = Base64Codec.decodeWithTable(text, "UTF-8", TABLE);
			return new String(createCipher(Cipher.DECRYPT_MODE, key, mode).doFinal(data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher createCipher(int opmode, String key, int mode) throws Exception {
		CipherMode cipherMode = CipherMode.fromCode(mode);
		SecretKeySpec keySpec = new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
		// ECB and CBC pad with PKCS5; every other mode runs without padding.
		boolean blockMode = cipherMode == CipherMode.ECB || cipherMode == CipherMode.CBC;
		Cipher cipher = Cipher.getInstance("AES/" + cipherMode.getName() + (blockMode ? "/PKCS5Padding" : "/NoPadding"));
		// ECB takes no IV. Every other mode gets 16 zero bytes on both sides, so no IV travels
		// with the ciphertext.
		if (cipherMode == CipherMode.ECB) {
			cipher.init(opmode, keySpec);
		} else {
			cipher.init(opmode, keySpec, new IvParameterSpec(new byte[16]));
		}
		return cipher;
	}
}
