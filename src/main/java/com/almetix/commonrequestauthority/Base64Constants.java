package com.almetix.commonrequestauthority;

/**
 * BASE64 常量
 *
 */
class Base64Constants {

	/**
	 * BASE64加密字典,加密后的结果只出现字典中的字符
	 */
	static String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	/**
	 * 不足的字符用‘=’补齐
	 */
	static char padChar = '=';

}
