package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

class LicenseManager extends AppRegister {
	/**
	 * requestAuthority appends a timestamp after UUID=, so this string must end with that
	 * parameter.
	 */
	private String registerUrl = LicenseConstants.SERVER_URL+"/AppRegister?AuthCode=<AUTH_CODE>&UUID=";
	private String errorMessage;
    private static String copyRight;
	private String licType;
	private String licCode;
	private String regDate;
	private String expireDate;
	private String encodedCompanySn;
	private static String hardSn;
	private static String hardInfo;
	private static File licFile;
	private LicenseResponse responseLicense;
	private String companySn;

	private static LicenseManager instance;

	public static LicenseManager getInstance(Context context,String mCopyRight,String licPath) {
        if (instance == null) {
            instance = new LicenseManager(context,mCopyRight,licPath);
        }
        return instance;
    }
    private LicenseManager(Context context,String mCopyRight,String licPath) {
        hardSn = RegisterUtils.getAndroidId(context);
        hardInfo = RegisterUtils.getIpInfo(context);
        if (!TextUtils.isEmpty(mCopyRight))
        copyRight = mCopyRight;
        if (!TextUtils.isEmpty(licPath))
        licFilePath = licPath;
        initPaths();
	}

    /**
     * Loads the cached license once at construction; if the file is absent, responseLicense stays
     * null until a server reply replaces it.
     */
    private void initPaths() {
        licFile = new File(licFilePath);
        if (licFile.exists()) {
			responseLicense = RegisterUtils.parseLicense(RegisterUtils.readFile(licFile), false, "");
		}
	}

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        if (!TextUtils.isEmpty(copyRight)) {
            if (DEBUG)
                Log.v(AppRegister.class.getSimpleName(), "doAppRegister(...) has licCode");
            return parseCopyRight(copyRight);
        }
        SparseArray<String> doAppRegister_value = new SparseArray<>();
        doAppRegister_value.put(LicenseConstants.CODE_EMPTY_RESULT, "");
        return doAppRegister_value;
    }

    /**
     * Passing true skips the identity match and checks only the date. A validity date of "true"
     * means no expiry and sets validTime to -1; otherwise at least one day must remain and
     * validTime records the count. On failure, validTime keeps whatever an earlier step left in
     * it.
     */
    private boolean checkValidity(boolean onlyNeedTime) {
		boolean isValid = false;
		if (onlyNeedTime || (!onlyNeedTime && verifyLicenseInfo())) {
			if (responseLicense != null) {
				String currentTime = RegisterUtils.formatDate(LicenseConstants.DATE_PATTERN);
				String xmlTime = RegisterUtils.getValidityDate(responseLicense, responseLicense.getLicType());
				if (DEBUG)
					Log.v(AppRegister.class.getSimpleName(), "currentTime" + currentTime + "====xmlTime:" + xmlTime);
				if (xmlTime.equals("true")) {
					isValid = true;
					validTime = -1;
				} else {
					long validDays = RegisterUtils.daysUntil(xmlTime, currentTime);
					if (DEBUG)
						Log.v(AppRegister.class.getSimpleName(), "validDays:" + validDays);
					if (validDays >= 1) {
						isValid = true;
						validTime = validDays;
					}
				}
			}
		}
		return isValid;
	}

	private boolean verifyLicenseInfo() {
		if (responseLicense != null) {
			boolean companySNOK = responseLicense.getCompanySn().trim().equals(companySn.trim());
			boolean licCodeOK = responseLicense.getLicCode().trim().equals(licCode.trim());
			boolean hardSnOK = responseLicense.getHardSn().trim().equals(hardSn.trim());
			if (!companySNOK) {
				Log.v(AppRegister.class.getSimpleName(), "File companySn:" + responseLicense.getCompanySn().trim() + "==App companySn:" + companySn.trim());
			} else if (!licCodeOK) {
				Log.v(AppRegister.class.getSimpleName(), "File licCode:" + responseLicense.getLicCode().trim()
						+ "==App licCode:" + licCode.trim());
			} else if (!hardSnOK) {
				Log.v(AppRegister.class.getSimpleName(),
						"File hardSn:" + responseLicense.getHardSn().trim() + "==App hardSn:" + hardSn.trim());
			}
			Log.v(AppRegister.class.getSimpleName(), "File companySn:" + companySNOK + licCodeOK + hardSnOK);
			return companySNOK && licCodeOK && hardSnOK;
		}
		return false;
	}

	/**
	 * Sends companySn;licCode; followed by Base64 of the device serial, device info, a timestamp
	 * and each extra argument, each ending in ';', all encrypted with KEY_YL. Returns "true" and
	 * caches the reply when its result is "1", the server's error text for any other result, and
	 * an empty string on an empty reply or any exception.
	 */
	private String requestAuthority(String... exts) {
		String result = "";

		com.almetix.commonrequestauthority.Base64Codec base64 = new com.almetix.commonrequestauthority.Base64Codec();
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

		String requestLic = companySn + ";" + licCode + ";";
		try {
			requestLic += com.almetix.commonrequestauthority.Base64Codec.encode(hardSn.getBytes("UTF-8")) + ";";
			requestLic += com.almetix.commonrequestauthority.Base64Codec.encode(hardInfo.getBytes("UTF-8")) + ";";
			requestLic += com.almetix.commonrequestauthority.Base64Codec
					.encode(RegisterUtils.formatDate("yyyyMMddHHmmsss").getBytes("UTF-8")) + ";";
			if (exts != null) {
				for (String ext : exts) {
					requestLic += com.almetix.commonrequestauthority.Base64Codec.encode(ext.getBytes("UTF-8")) + ";";
				}
			}
			String requestStr = com.almetix.commonrequestauthority.LicenseCipher.encrypt(requestLic, LicenseConstants.KEY_YL);
			String requestUrl = registerUrl + RegisterUtils.formatDate("yyyyMMddHHmmsss");
			String returnLic = RegisterUtils.postRequest(requestStr, requestUrl, "");
			if (!TextUtils.isEmpty(returnLic)) {
				// Any non-empty reply replaces responseLicense, including a failed one, so later
				// validity checks read this reply rather than the cached file.
				responseLicense = new LicenseResponse(returnLic, false, "");
				if (responseLicense.getResult().equals("1")) {
					result = "true";
					RegisterUtils.writeFile(licFilePath ,returnLic.getBytes("UTF-8"));
				} else {
					result = responseLicense.getErrorMsg();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fields are read by position, so a string with fewer parts leaves the missing ones empty; if
	 * decryption throws, the fields keep their earlier values.
	 */
	private SparseArray<String> parseCopyRight(String copyRight) {
		SparseArray<String> doAppRegister_hasLicCode_value = new SparseArray<>();
		int code_key = 0;
		String value = "";
		try {
			String afterDecryptCopyRight = LicenseCipher.decrypt(copyRight, LicenseConstants.KEY_LY);
			String[] params = afterDecryptCopyRight.split(";");
			licType = params.length > 0 ? params[0] : "";
			licCode = params.length > 1 ? params[1] : "";
			regDate = params.length > 2 ? params[2] : "";
			expireDate = params.length > 3 ? params[3] : "";
			companySn = params.length > 4 ? params[4] : "";
			encodedCompanySn = RegisterUtils.decodeCompanyName(companySn);
			Log.e(AppRegister.class.getSimpleName(), "doAppRegister_hasLicCode(...)");
		} catch (Exception e) {
			Log.e(AppRegister.class.getSimpleName(), "doAppRegister_hasLicCode(...) error:" + e.toString());
		}
		if (DEBUG)
			Log.v(AppRegister.class.getSimpleName(),
					"licType:" + licType + ",authCode:" + licCode + ",regDate:" + regDate + ",expireDate:" + expireDate);
		// An empty type gives code 110 with an empty value; an unknown non-empty type also gives
		// 110, but the value keeps the type and company prefix.
		if (TextUtils.isEmpty(licType)) {
			code_key = LicenseConstants.CODE_INVALID_LIC_TYPE;
		} else {
			value += getAuthorizationType(licType) + ",";
			value += encodedCompanySn + ",";
			// Type 2 is accepted with no date, file or network check, and its value carries no day
			// count.
			if (licType.equals(LicenseConstants.LIC_TYPE_TWO)) {
				code_key = LicenseConstants.CODE_TYPE_TWO_VALID;

			} else if (licType.equals(LicenseConstants.LIC_TYPE_THREE)) {
				// Dashes become slashes so the expiry date matches DATE_PATTERN. For example, 12
				// days left gives code 200 with value "type,company,12", 45 days gives 201, and 0
				// or fewer gives 100 with no count.
				long validDays = RegisterUtils.daysUntil(expireDate.replaceAll("-", "/"),
						RegisterUtils.formatDate(LicenseConstants.DATE_PATTERN));
				if (DEBUG)
					Log.v(AppRegister.class.getSimpleName(), "validDays:" + validDays);
				if (validDays < 1) {
					code_key = LicenseConstants.CODE_DATE_EXPIRED;

				} else {
					validTime = validDays;
					if (validTime <= 30 && validTime != -1)
						code_key = LicenseConstants.CODE_VALID_30_DAYS;
					else
						code_key = LicenseConstants.CODE_VALID;

					value += validTime;
				}
			} else if (licType.equals(LicenseConstants.LIC_TYPE_ONE) || licType.equals(LicenseConstants.LIC_TYPE_ZERO)) {
				if (DEBUG)
					Log.v(AppRegister.class.getSimpleName(), "file.exists()==" + licFile.exists());
				// Types 1 and 0 return the delegate's own array, so the prefix built above is
				// discarded.
				if (licFile.exists()) {
					return buildResultWithLicFile();
				} else {
					return buildResultWithoutLicFile();
				}
			} else {
				code_key = LicenseConstants.CODE_INVALID_LIC_TYPE;
			}
		}
		doAppRegister_hasLicCode_value.put(code_key, value);
		return doAppRegister_hasLicCode_value;
	}

	/**
	 * The code is computed first because that step may replace responseLicense with a fresh server
	 * reply; the value text is then built from whichever reply is current. A null responseLicense
	 * gives key 0 with an empty value.
	 */
	private SparseArray<String> buildResultWithLicFile() {
		SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile_value = new SparseArray<>();
		int code_key = 0;
		String value = "";
		if (responseLicense != null) {
			String file_licType = responseLicense.getLicType();
			if (!TextUtils.isEmpty(file_licType)) {
				if (DEBUG)
					Log.v(AppRegister.class.getSimpleName(), "has exts and has file,the licType==" + file_licType);
				code_key = codeForLicType(file_licType);
			} else {
				code_key = codeWithoutLicType();
			}
			if (DEBUG)
				Log.v(AppRegister.class.getSimpleName(),
						"doAppRegister_hasLicCode_and_hasLicFile,code_key==" + code_key);
			// Only 200 and 201 carry type, company and days, and 300 carries the error text; 102,
			// 103, 105, 106 and 0 leave the value empty.
			switch (code_key) {
			case LicenseConstants.CODE_VALID_30_DAYS:
				value += getAuthorizationType(responseLicense.getLicType()) + ",";
				value += RegisterUtils.decodeCompanyName(responseLicense.getCompanySn()) + ",";
				value += validTime;
				break;
			case LicenseConstants.CODE_VALID:
				value += getAuthorizationType(responseLicense.getLicType()) + ",";
				value += RegisterUtils.decodeCompanyName(responseLicense.getCompanySn()) + ",";
				value += validTime;
				break;
			case LicenseConstants.CODE_REQUEST_FAILED:
				value += errorMessage;
				break;
			default:
				break;
			}

		} else {
			if (DEBUG)
				Log.v(AppRegister.class.getSimpleName(), "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
		}
		doAppRegister_hasLicCode_and_hasLicFile_value.put(code_key, value);
		return doAppRegister_hasLicCode_and_hasLicFile_value;
	}

	private int codeForLicType(String licType) {
		if (licType.equals(LicenseConstants.LIC_TYPE_ONE)) {
			return codeForLicTypeOne();
		} else if (licType.equals(LicenseConstants.LIC_TYPE_ZERO)) {
			return codeForLicTypeZero();
		} else {
			Log.v(AppRegister.class.getSimpleName(), "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
			return 0;
		}
	}

	/**
	 * The extra request fields are always "ext1" and "ext2". After a successful request the new
	 * reply is checked again, and 102 is returned if it is not valid. After a failure,
	 * licFileValid allows one more check that falls back to 103; otherwise the server text is kept
	 * in errorMessage for code 300.
	 */
	private int codeAfterRequest(boolean licFileValid) {
		int code_key;
		String returnStr = requestAuthority("ext1", "ext2");
		boolean requestAuthoritySuccess = returnStr.equals("true");
		if (requestAuthoritySuccess) {
			code_key = codeIfValid(false, LicenseConstants.CODE_REQUEST_SUCCESS);

		} else {
			if (licFileValid) {
				Log.i(AppRegister.class.getSimpleName(), "failed:" + returnStr + ",and read the local file.");
				code_key = codeIfValid(false, LicenseConstants.CODE_LOCAL_FILE_VALID);

			} else {
				errorMessage = returnStr;
				code_key = LicenseConstants.CODE_REQUEST_FAILED;
			}
		}
		return code_key;
	}

	/**
	 * A passing check maps to 200 when 30 or fewer days remain and to 201 otherwise; for example,
	 * 30 gives 200, 31 gives 201, and -1, meaning no expiry, gives 201.
	 */
	private int codeIfValid(boolean noCompanyCheck, int promptInfo_key) {
		int code_key;
		if (checkValidity(noCompanyCheck)) {
			if (validTime <= 30 && validTime != -1)
				code_key = LicenseConstants.CODE_VALID_30_DAYS;
			else
				code_key = LicenseConstants.CODE_VALID;
		} else {
			code_key = promptInfo_key;
		}
		return code_key;
	}

	private int codeForLicTypeOne() {
		int code_key;
		if (checkValidity(false)) {
			if (validTime <= 30 && validTime != -1)
				code_key = LicenseConstants.CODE_VALID_30_DAYS;
			else
				code_key = LicenseConstants.CODE_VALID;
		} else {
			// Only a failed check with a network reaches the server, and it passes true, so a
			// failed request can still end in the local fallback code 103.
			if (RegisterUtils.isNetworkAvailable()) {
				return codeAfterRequest(true);
			} else {
				code_key = LicenseConstants.CODE_NO_NETWORK;
			}
		}
		return code_key;
	}

	/**
	 * Type 0 is checked only for matching identity; it never expires, so validTime is set to -1 on
	 * success.
	 */
	private int codeForLicTypeZero() {
		if (verifyLicenseInfo()) {
			validTime = -1;

			return LicenseConstants.CODE_VALID;

		} else {
			return LicenseConstants.CODE_COMPANY_MISMATCH;
		}
	}

	/**
	 * With no license type in the file there is no local fallback, so a failed request ends in
	 * code 300.
	 */
	private int codeWithoutLicType() {
		if (RegisterUtils.isNetworkAvailable()) {
			return codeAfterRequest(false);
		}else{
		return LicenseConstants.CODE_NO_NETWORK;
		}
	}

	private SparseArray<String> buildResultWithoutLicFile() {
		SparseArray<String> doAppRegister_hasLicCode_and_noLicFile_value = new SparseArray<>();
		int code = 0;
		String value = "";
		if (RegisterUtils.isNetworkAvailable()) {
			code = codeAfterRequest(false);

		} else {
			code = LicenseConstants.CODE_NO_NETWORK;
		}
		value += getAuthorizationType(licType) + ",";
		value += encodedCompanySn + ",";
		switch (code) {
		case LicenseConstants.CODE_REQUEST_FAILED:
			value += errorMessage;
			break;
		case LicenseConstants.CODE_VALID:
			value += validTime;
			break;
		case LicenseConstants.CODE_VALID_30_DAYS:
			value += validTime;
			break;
		default:
			break;
		}
		if (DEBUG)
			Log.v(AppRegister.class.getSimpleName(), "doAppRegister_hasLicCode_and_noLicFile(),code==" + code + ",value==" + value);
		doAppRegister_hasLicCode_and_noLicFile_value.put(code, value);
		return doAppRegister_hasLicCode_and_noLicFile_value;
	}
}
