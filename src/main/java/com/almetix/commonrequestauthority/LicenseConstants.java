/*
 * Collects the values that LicenseManager and LicenseResponse share: the two cipher keys, the date
 * pattern used when counting days to expiry, the license type codes that choose a checking path,
 * the server address, the cache file name, and the integer result codes that become the key of the
 * result array.
 */
package com.almetix.commonrequestauthority;

interface LicenseConstants {
	/**
	 * 密钥
	 */
	String KEY_LY = "<license-key-ly>";

	String KEY_YL = "<license-key-yl>";
	/**
	 * 有效截至时间格式
	 */
	String DATE_PATTERN = "yyyy/MM/dd";

	String LIC_TYPE_ONE = "1";

	/**
	 * 服务器地址
	 */
	String SERVER_URL = "http://www.register.example:8080/iWebRegister";

	String LIC_TYPE_ZERO = "0";

	String LIC_FLAG_ONE = "1";

	String LIC_TYPE_TWO = "2";

	String LIC_TYPE_THREE = "3";
	/**
	 * 缓存文件名
	 */
	String LIC_FILE_NAME = "iApp.lic";

	/**
	 * 有效期已过
	 */
	int CODE_DATE_EXPIRED = 100;

	int CODE_UNUSED_101 = 101;
	/**
	 * 请求注册成功
	 */
	int CODE_REQUEST_SUCCESS = 102;

	/**
	 * 请求注册失败,读取本地缓存的授权文件
	 */
	int CODE_LOCAL_FILE_VALID = 103;

	int CODE_UNUSED_104 = 104;
	/**
	 * 授权文件信息校验失败
	 */
	int CODE_COMPANY_MISMATCH = 105;
	/**
	 * 无网络
	 */
	int CODE_NO_NETWORK = 106;

	/**
	 * 未提供授权码
	 */
	int CODE_EMPTY_RESULT = 107;

	int CODE_UNUSED_108 = 108;

	int CODE_UNUSED_109 = 109;
	/**
	 * 授权类型为空或无效
	 */
	int CODE_INVALID_LIC_TYPE = 110;

	int CODE_UNUSED_111 = 111;
	/**
	 * 有效期不超过30天
	 */
	int CODE_VALID_30_DAYS = 200;

	/**
	 * 已经授权
	 */
	int CODE_VALID = 201;
	/**
	 * 模块化授权成功
	 */
	int CODE_TYPE_TWO_VALID = 202;
	/**
	 * 请求注册失败
	 */
	int CODE_REQUEST_FAILED = 300;

	int VALUE_3000 = 3000;

	int VALUE_5000 = 5000;
}
