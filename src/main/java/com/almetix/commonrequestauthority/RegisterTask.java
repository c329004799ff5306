package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 帮助在线授权的公共方法
 */
class RegisterTask extends AppRegister {

	/**
	 * File at licFilePath, set by initPaths; checkCompanyMatch deletes it on a mismatch, so the
	 * next check asks the server instead.
	 */
	private static File licFile;

	/**
	 * Only the first getInstance call builds this; later calls return it with their arguments
	 * ignored.
	 */
	private static RegisterTask instance;

	private String companySn = "";

	private String licType = "";

	private String lastProductType = "";

	private String expireDate = "";

	private String companyName = "";

	/**
	 * Sent as the expire-register field of each request and never changed here.
	 */
	private String regType = "0";

	/**
	 * Device Android ID, compared with the licence's hard serial and sent Base64-encoded in
	 * requests.
	 */
	private String hardSn;

	/**
	 * Used both as the pc/rpc selector in XPath queries and to match the local licence's product
	 * type.
	 */
	private static String registerProductType;

	private static String registerType;

	/**
	 * Parsed licence: first from the local file, replaced by the server response in requestRemote;
	 * null when the file is missing or empty.
	 */
	private LicenseResponse licResponse;

	/**
	 * Server error text kept by requestAuthorityCode and returned as the value under code 300.
	 */
	private String extResult;

	private String extsInfo;

	private String registerUrl = "http://register.example:8080/iWebRegister/register/app2Register.htm?os=1&UUID=";

	private static String licCode;

	/**
	 * Both stay true until checkCompanyMatch runs; checkTypeOne reads them to choose 102 or 105.
	 */
	private boolean companySnMatches = true;

	private boolean hardSnMatches = true;

	public static RegisterTask getInstance(Context context, String mCopyRight,
			String licPath, String mRegisterProductTypeValue,
			String mRegisterTypeValue, String extsInfo) {

		if (instance == null) {
			instance = new RegisterTask(context, mCopyRight, licPath,
					mRegisterProductTypeValue, mRegisterTypeValue, extsInfo);
		}

		return instance;
	}

	private RegisterTask(Context context, String mCopyRight, String licPath,
			String mRegisterProductTypeValue, String mRegisterTypeValue,
			String extsInfo) {
		super();
		hardSn = RegisterUtils.getAndroidId(context);
		this.extsInfo = extsInfo;

		// Empty or null arguments leave the previous static values in place rather than clearing
		// them.
		if (!TextUtils.isEmpty(mCopyRight)) {
			RegisterTask.licCode = mCopyRight;
		}

		if (!TextUtils.isEmpty(licPath)) {
			RegisterTask.licFilePath = licPath;
		}

		if (!TextUtils.isEmpty(mRegisterProductTypeValue)) {
			RegisterTask.registerProductType = mRegisterProductTypeValue;
		}

		if (!TextUtils.isEmpty(mRegisterTypeValue)) {
			RegisterTask.registerType = mRegisterTypeValue;
		}

		// Needs licFilePath from above; a null path would make new File throw
		// NullPointerException.
		initPaths();
	}

	private void initPaths() {
		licFile = new File(licFilePath);
		
		if(licFile.exists()){
			// readFile gives null for a missing or unreadable file and parseLicense gives null for
			// empty text, so licResponse can stay null.
			licResponse = RegisterUtils.parseLicense(
					RegisterUtils.readFile(licFile), true, registerProductType);
		}
	}

	@Override
	protected SparseArray<String> doInBackground(Void... params) {
		if (!TextUtils.isEmpty(licCode)) {
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister(...) has licCode");
			return checkLicCode(licCode);
		} else {
			SparseArray<String> result = new SparseArray<String>();
			result.put(107,"");
			return result;
		}
	}

	private SparseArray<String> checkLicCode(String copyRight) {
		SparseArray<String> result = new SparseArray<String>();

		int code_key = 0;
		String value = "";
		try {
			// Any exception here, such as getText on a missing node, is only logged; fields not
			// yet assigned keep their previous values (empty on the first run), and an empty
			// licType ends in code 110.
			String afterDecryptCopyRight = CryptoUtils.decrypt(copyRight, "COPYRIGHT_KEY_PLACEHOLDER", 0);
			if (!TextUtils.isEmpty(afterDecryptCopyRight)) {
				Document document = XmlParser.getInstance().parse(afterDecryptCopyRight);
				if (document != null) {
					companySn = document.selectSingleNode("/k/b/csn").getText();
					companyName = RegisterUtils.decodeCompanyName(companySn);
					// Picks the p element whose pc child equals the product type, e.g. type 5
					// gives /k/p[pc=5]/pt.
					licType = document.selectSingleNode(
							"/k/p[pc=" + registerProductType + "]/" + "pt")
							.getText();

					expireDate = document.selectSingleNode(
							"/k/p[pc=" + registerProductType + "]/" + "ed")
							.getText();

					// Remembered so requestRemote can find this product's rp node when merging
					// into the file.
					lastProductType = registerProductType;

					registerType = licType;
				}
			}
		} catch (Exception e) {
			Log.e("AppRegister",
					"doAppRegister_hasLicCode(...) error:" + e.toString());
		}

		if (DEBUG)
			Log.v("AppRegister", "licType:" + licType + ",expireDate:" + expireDate
					+ ",companyName:" + companyName);
		if (!TextUtils.isEmpty(licType)) {
			// Every non-empty licence type starts the value as "<authorization type>,<company
			// name>,".
			value += getAuthorizationType(licType) + ",";
			value += companyName + ",";
			if (licType.equals("2")) {
				code_key = 202;
			}else if (licType.equals("3")) { // 日期授权，需要先判断一下
				// Dashes become slashes to suit the yyyy/MM/dd parser; daysUntil truncates whole
				// days, so the value is negative once the date has passed.
				long validDays = RegisterUtils.daysUntil(
						expireDate.replaceAll("-", "/"),
						RegisterUtils.formatDate("yyyy/MM/dd"));
				if (DEBUG)
					Log.v("AppRegister", "validDays:" + validDays);

				// A validTime of -1 left from a permanent result skips code 100: with validDays 0
				// it stores 0 and returns 200. Otherwise e.g. validDays 12 gives 200 with value
				// "...,12", and 45 gives 201.
				if (validDays < 1
						&& validTime != -1) {
					code_key = 100;
				} else {
					this.validTime = validDays;
					// code这里定义为200，30天内要出授权到期的自定义提示信息
					if (this.validTime <= 30 && validTime != -1) {
						code_key = 200;
					} else {
						code_key = 201;
					}
					value += validTime;
				}
			} else if (licType.equals("1") || licType.equals("0")) {
				if (DEBUG)
					Log.v("AppRegister", "file.exists()==" + licFile.exists());
				if (licFile.exists()) {
					if (licResponse != null && registerProductType.equalsIgnoreCase(licResponse.getProductType()) 
							&& licType.equals(licResponse.getLicType()) ) {
						return checkWithLicFile();
					} else {
						return checkWithoutLicFile();
					}
				} else {
					return checkWithoutLicFile();
				}
			} else { // 非法授权
				code_key = 110;
			}
		} else { // 非法授权
			code_key = 110;
		}
		result.put(code_key, value);
		return result;
	}

	/**
	 * 联系远程服务
	 */
	private SparseArray<String> checkWithoutLicFile() {

		SparseArray<String> result = new SparseArray<String>();
		int code = 0;
		String value = "";

		// isNetworkAvailable probes the registration server; when it is unreachable, code 106 is
		// returned with only type and company in the value.
		if (RegisterUtils.isNetworkAvailable()) {
			code = requestAuthorityCode(false);
		} else {
			code = 106;
		}
		value +=  getAuthorizationType(licType) + ",";
		value += companyName + ",";
		
		// Only 200, 201 and 300 get a third field; codes such as 102 or 111 keep just type and
		// company.
		switch (code) {
		case 200:
			value +=  validTime;
			break;
		case 201:
			value +=  validTime;
			break;
		case 300:
			value += extResult;
			break;
		}

		if (DEBUG)
			Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code=="
					+ code + ",value==" + value);

		result.put(code, value);

		return result;
	}

	/**
	 * 本地文件处理
	 */
	private SparseArray<String> checkWithLicFile() {

		SparseArray<String> result = new SparseArray<String>();
		int code_key = 0;
		String value = "";
		if (licResponse != null) {
			// codeForLicType also sets validTime as a side effect, which cases 200 and 201 then
			// append.
			code_key = codeForLicType(licType);

			if (DEBUG)
				Log.v("AppRegister",
						"doAppRegister_hasLicCode_and_hasLicFile,code_key=="
								+ code_key);

			switch (code_key) {
			case 200:
				value += getAuthorizationType(licType) + ",";
				value += RegisterUtils.decodeCompanyName(licResponse
						.getCompanySn()) + ",";
				value += validTime;
				
				break;
			case 201:
				value += getAuthorizationType(licType) + ",";
				value += RegisterUtils.decodeCompanyName(licResponse
						.getCompanySn()) + ",";
				value += validTime;
				break;
			case 300:
				value = extResult;
				break;
			default:
				break; // 包括0非法
			}
		} else {

			if (DEBUG) {
				Log.v("AppRegister",
						"doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
			}

			code_key = 109; // 本地授权文件异常错误
			value = "本地授权文件异常，请手动删除后再操作！";
		}
		result.put(code_key, value);
		return result;
	}

	/**
	 * requestRemote signals success only with the literal "true"; any other text is an error
	 * message. On success resolveCode re-validates the new licence and falls back to 102; with
	 * licFileValid false, a failure stores the message in extResult and returns 300.
	 */
	private int requestAuthorityCode(boolean licFileValid) {
		String returnStr = requestRemote("ext1", "ext2");
		boolean requestAuthoritySuccess = returnStr.equals("true");
		if (requestAuthoritySuccess) {
			return resolveCode(false, 102);
		} else {
			if (licFileValid) {
				Log.i("AppRegister", "failed:" + returnStr + ","
						+ "and read the local file.");
				return resolveCode(false, 103);
			} else {
				extResult = returnStr;
				return 300;
			}
		}
	}

	/**
	 * HTTP requset
	 */
	private String requestRemote(String... exts) {
		// Ends as "true", a server or fixed error message, or "" when an exception is caught
		// below.
		String result = "";

		Base64Codec base64 = new Base64Codec();
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

		try {
			// 构造 xml 数据及加密
			LicenseFieldNames xmlNote = new LicenseFieldNames();
			xmlNote.setVersion("2.0");
			xmlNote.setAuthCode("REQUEST_KEY_PLACEHOLDER");
			xmlNote.setCompanySn(companySn);
			// A null hardSn or extsInfo throws NullPointerException here; the catch below then
			// returns an empty result.
			xmlNote.setHardSn(Base64Codec.encode(hardSn.getBytes("UTF-8")));
			xmlNote.setOsType("1");
			xmlNote.setHardInfo(Base64Codec.encode(extsInfo.getBytes("UTF-8")));
			// The current time serves as transaction id and is also appended to the URL.
			xmlNote.setTransactionId(RegisterUtils.formatDate("yyyyMMddHHmmsss"));
			xmlNote.setRegisterProductType(registerProductType);
			xmlNote.setRegisterType(registerType);
			xmlNote.setExpireRegister(regType);

			String requestLic = XmlParser.getInstance().toXml(xmlNote);

			// The encrypted request is posted as the form field requestStr.
			String requestStr = new String(CryptoUtils.encrypt(requestLic, "LICENSE_KEY_PLACEHOLDER",
					0), "UTF-8");

			String requestUrl = registerUrl + RegisterUtils.formatDate("yyyyMMddHHmmsss");
			String returnLicFromNet = RegisterUtils.postRequest(requestStr,
					requestUrl, "requestStr=");
			
			// 如果网络请求为空，最多重连10次。
			for (int i = 0; i < 10; i++) {
				if (TextUtils.isEmpty(returnLicFromNet)) {
					returnLicFromNet = RegisterUtils.postRequest(requestStr,
							requestUrl, "requestStr=");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				} else {
					break;
				}
			}

			if (TextUtils.isEmpty(returnLicFromNet)) {
				result = "服务器返回注册数据为空";
				return result;
			}

			licResponse = new LicenseResponse(returnLicFromNet, true,
					registerProductType);
			// A result of "1" marks success; anything else returns the server's error message.
			if (licResponse.getResult().equals("1")) {
				if (DEBUG)
					Log.v("AppRegister", "注册成功！过期日期:" + licResponse.getExpireDate());
				result = "true";

				File file = new File(licFilePath);
				
				// With no existing file the raw response is written unchanged.
				if (!file.exists()) {
					RegisterUtils.writeFile(licFilePath,
							returnLicFromNet.getBytes("UTF-8"));
				} else {

					String oldLic = CryptoUtils.decrypt(
							RegisterUtils.readFile(new File(licFilePath)), "LICENSE_KEY_PLACEHOLDER",
							0);
					// An old file that cannot be decrypted is replaced by the new response.
					if (oldLic == null) {
						RegisterUtils.writeFile(licFilePath,
								returnLicFromNet.getBytes("UTF-8"));
					} else {
						Document oldDoc = XmlParser.getInstance().parse(oldLic);
						// Looks up the rp node of the product last checked, e.g. lastProductType 5
						// gives /ks/k/rp[rpc=5]; when found, its rt and the sibling rr/rd and
						// rr/ed values are updated in place.
						Node node = oldDoc.selectSingleNode("/ks/k/rp[rpc="
								+ lastProductType + "]");
						boolean exist = false;
						if (node != null) {
							exist = true;
						}

						if (exist) {
							node.selectSingleNode("rt").setText(
									licResponse.getLicType());
							node.getParent().selectSingleNode("rr/rd")
									.setText(licResponse.getRegDate());
							node.getParent().selectSingleNode("rr/ed")
									.setText(licResponse.getExpireDate());
						} else {
							String newLic = CryptoUtils.decrypt(returnLicFromNet,
									"LICENSE_KEY_PLACEHOLDER", 0);
							Document newDoc = XmlParser.getInstance().parse(newLic);
							// Otherwise the response's k element is cloned into the old root, so
							// the file gains one k per product.
							Node k_node = newDoc.selectSingleNode("/ks/k");
							oldDoc.getRootElement().add((Element) k_node.clone());
						}

						// The merged document is encrypted again, keeping the same form as a raw
						// server response.
						RegisterUtils.writeFile(licFilePath,
								CryptoUtils.encrypt(oldDoc.asXML(), "LICENSE_KEY_PLACEHOLDER", 0)); 
					}
				}
			} else {
				result = licResponse.getErrorMsg();
				Log.e("AppRegister", "注册失败！错误信息:" + licResponse.getErrorMsg());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A valid licence gives 200 within 30 days and 201 beyond that or when permanent (-1); an
	 * invalid one gives 111 when validTime is -2, otherwise the caller's fallback code.
	 * noCompanyCheck true skips the company and device match.
	 */
	private int resolveCode(boolean noCompanyCheck, int promptInfo_key) {
		if (isLicenseValid(noCompanyCheck)) {
			if (this.validTime <= 30 && validTime != -1) {
				return 200;
			} else {
				return 201;
			}
		} else {
			if(validTime == -2){
				return 111;
			}
			
			return promptInfo_key;
		}
	}

	/**
	 * 判断授权是否有效，主要判断过期日期
	 */
	private boolean isLicenseValid(boolean onlyNeedTime) {
		boolean isValid = false;

		// When onlyNeedTime is false, checkCompanyMatch runs first; a failure there also deletes
		// the licence file.
		if (onlyNeedTime || checkCompanyMatch()) {
		
			if (licResponse != null) {
				String currentTime = RegisterUtils.formatDate("yyyy/MM/dd");
				String xmlTime = RegisterUtils.getValidityDate(licResponse,
						licType);
				String regTime = RegisterUtils.getRegisterDate(licResponse,
						licType);
				if (DEBUG)
					Log.v("AppRegister", "currentTime" + currentTime + "====xmlTime:"
							+ xmlTime);

				// getValidityDate returns "true" for type 0, which is treated as permanent.
				if (xmlTime.equals("true")) {// 永久授权
					isValid = true;
					validTime = -1;
				} else {
					// E.g. expiry 10 days ahead gives validDays 10 and validTime 10; results from
					// -1 to 0 leave validTime unchanged and the licence invalid.
					long validDays = RegisterUtils.daysBetweenWithRegister(
							xmlTime, currentTime, regTime);
					
					if(validDays == -2){
						validTime = -2;
					}
					
					if (DEBUG)
						Log.v("AppRegister", "validDays:" + validDays);
					if (validDays >= 1) {
						isValid = true;
						this.validTime = validDays;
					}
					}
				}
			}
		
		return isValid;
	}

	/**
	 * Company serial and device id must both equal the licence's after trimming; a null field
	 * throws and counts as a mismatch. Any mismatch, or no licence, deletes the local file.
	 */
	private boolean checkCompanyMatch() {
		boolean companyIsOK = false;

		if (licResponse != null) {
			try {
				companySnMatches = licResponse
						.getCompanySn().trim()
						.equals(companySn.trim());

				// 验证硬件绑定字段
				hardSnMatches = licResponse.getHardSn().trim()
						.equals(hardSn.trim());

				if (companySnMatches == false) {
					Log.v("AppRegister", "File companySn:"
							+ licResponse.getCompanySn()
							.trim() + "=="
							+ "App companySn:" + companySn.trim());
				} else if (hardSnMatches == false) {
					Log.v("AppRegister", "File hardSn:"
							+ licResponse.getHardSn().trim()
							+ "==" + "App hardSn:" + hardSn.trim());
				}

				companyIsOK = companySnMatches && hardSnMatches;
			} catch (Exception e) {
				companyIsOK = false;
			}
		}
		if (!companyIsOK) {
			if (licFile.exists()) {
				licFile.delete();
			}
		}

		return companyIsOK;
	}

	/**
	 * Type 1 is checked against company, device and dates; type 0 against company and device only;
	 * anything else returns 0.
	 */
	private int codeForLicType(String licType) {
		if (licType.equals("1")) {// 校验授权
			return checkTypeOne();
		} else if (licType.equals("0")) { // 版本授权
			return checkTypeZero();
		} else {
			if (DEBUG)
				Log.v("AppRegister",
						"doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
			return 0;// 非法授权
		}
	}

	private int checkTypeOne() {
		if (isLicenseValid(false)) {
			if (this.validTime <= 30 && validTime != -1) {
				return 200;
			} else {
				return 201;
			}
		} else {
			if (validTime == -2) {
				return 111;
			} else {
				// Invalid with both flags true means the dates failed, giving 102; either flag
				// false gives 105.
				if(companySnMatches && hardSnMatches){
					return 102;
				}else{
					return 105; // 授权不匹配
				}
				
			}
		}
	}

	private int checkTypeZero() {
		if (checkCompanyMatch()) {
			// Dates are ignored for this type: a match alone returns 201 with validTime -1,
			// marking it permanent.
			this.validTime = -1;
			return 201;
		} else {
			return 105; // 授权不匹配
		}
	}

}
