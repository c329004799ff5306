/*
 * Text-to-text wrapper over CryptoUtils that fixes the mode code at 1 and turns the encrypted
 * Base64 bytes back into a UTF-8 string.
 */
package com.almetix.commonrequestauthority;

/**
 * 旧格式授权信息的加解密，文本对文本（CBC 模式）
 */
class LicenseCipher {

	private static final int MODE = 1;

	public static String encrypt(String text, String key) throws Exception {
		return new String(CryptoUtils.encrypt(text, key, MODE), "UTF-8");
	}

	/**
	 * 不能用该密钥解密时返回 null
	 */
	public static String decrypt(String text, String key) {
		return CryptoUtils.decrypt(text, key, MODE);
	}
}
