/*
 * Static helpers for the registration flow: current-time formatting, licence date extraction and
 * whole-day counting in yyyy/MM/dd, file and stream I/O, a form-encoded HTTP POST, company-name
 * decoding, and device and network probes. Several catch their own exceptions and fall back to
 * null, an empty string, 0 or false, so callers have to test for those values instead of expecting
 * an exception.
 */
package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class RegisterUtils implements LicenseConstants {
	
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(String myDateFormat) { // 按给定格式格式化当前时间
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(myDateFormat);
		return dateFormat.format(now);
	}
	
	public static String getValidityDate(LicenseResponse responceLic, String licType){
		String xmlTime = "";
		
		// Type 0 yields "true", read by isLicenseValid as permanent; an empty expiry becomes "0",
		// which fails to parse later.
		if(licType.equals("0")){
			xmlTime = "true";
		}else{
			xmlTime = responceLic.getExpireDate();
		}
		
		xmlTime = TextUtils.isEmpty(xmlTime) ? "0" : xmlTime.replaceAll(
				"-", "/");
		
		return xmlTime;
	}
	
	public static String getRegisterDate(LicenseResponse responceLic, String licType){
		String regTime = responceLic.getRegDate();
		// licType is not used; a "0" here makes daysBetweenWithRegister catch a ParseException and
		// return 0.
		regTime = TextUtils.isEmpty(regTime) ? "0" : regTime.replaceAll(
				"-", "/");
		return regTime;
	}
	
	/**
	 * 返回当前系统时间到toTime的天数，当前时间早于regTime时返回-2
	 * @param toTime 时间到<br>
	 * @param currentTime 当前系统时间
	 * @param regTime 注册时间
	 * @return long
	 */
	@SuppressLint("SimpleDateFormat")
	public static long daysBetweenWithRegister(String toTime, String currentTime, String regTime) {
		// Returns -2 when the current date is before the registration date; otherwise whole days
		// to toTime, truncated toward zero, so 2.5 days gives 2. If regTime or currentTime fails
		// to parse, 0 is returned.
		long days = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

		try{
			Date date1 = format.parse(regTime);
			Date date2 = format.parse(currentTime);
			days = date2.getTime() - date1.getTime();
			if(days < 0)
				return -2;
			Date date3 = format.parse(toTime);
			days = date3.getTime() - date2.getTime();
			days = days / 1000 / 60 / 60 / 24;
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
	
	/**
	 * 返回当前系统时间到toTime的天数
	 * 
	 * @param toTime
	 *            时间到
	 * @param currentTime
	 *            当前系统时间
	 * @return long
	 */
	@SuppressLint("SimpleDateFormat")
	public static long daysUntil(String toTime, String currentTime) {
		// Same truncating arithmetic without the registration check; a past toTime gives a
		// negative count and a parse failure gives 0.
		long days = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

		try {
			Date date1 = format.parse(toTime);
			Date date2 = format.parse(currentTime);
			days = date1.getTime() - date2.getTime();
			days = days / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
	
	public static LicenseResponse parseLicense(String fileLic, boolean isXMLMode, String registerProductTypeValue){
		// Null or empty text gives null instead of a LicenseResponse.
		if(!TextUtils.isEmpty(fileLic)){
			LicenseResponse responceLic = new LicenseResponse(fileLic, isXMLMode, registerProductTypeValue);
			return responceLic;
		}
		return null;
	}

	public static String readStream(InputStream inputStream)
			throws IOException {
		String result = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		// Reads one byte at a time; toString decodes with the platform default charset.
		while ((i = inputStream.read()) != -1) {
			baos.write(i);
		}
		result = baos.toString();
		baos.close();

		return result;
	}
	
	/**
	 * Overwrites any existing file at path; failures are only logged.
	 */
	public static void writeFile(String path, byte[] data) {
		try {
			OutputStream fos = new FileOutputStream(path);
			OutputStream os = new BufferedOutputStream(fos);
			os.write(data);
			os.close();
		} catch (Exception e) {
			Log.e("AppRegister", "writeBytes2File(...) error:" + e.toString());
		}
	}
	
	public static String postRequest(String requestStr, String strURL, String head) {
		String result = null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);

			// Body is head followed by the URL-encoded request, e.g. head "requestStr=" and
			// request "a+b" give "requestStr=a%2Bb".
			ByteArrayInputStream bb = new ByteArrayInputStream((head + URLEncoder.encode(requestStr,
					"UTF-8")).getBytes("utf-8"));
			OutputStream out = conn.getOutputStream();
			int bytesOut = 0;
			byte[] bufferOut = new byte[8192];
			while ((bytesOut = bb.read(bufferOut, 0, bufferOut.length)) != -1) {
				out.write(bufferOut, 0, bytesOut);
			}
			out.flush();
			out.close();
			// getInputStream throws on an error status; that, like any failure, is logged and
			// leaves the result null.
			InputStream isResult = conn.getInputStream();
			result = RegisterUtils.readStream(isResult);

		} catch (Exception e) {
			Log.e("AppRegister", "requestAuthority(...) error:" + e.toString());
		}
		return result;
	}


	/**
	 * Lines are joined without separators, so line breaks are dropped; a missing or unreadable
	 * file gives null.
	 */
	public static String readFile(File file) {
		if (file.exists()) {
			try {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				StringBuilder stringBuilder = new StringBuilder();
				String content;
				while ((content = bufferedReader.readLine()) != null) {
					stringBuilder.append(content);
				}
				bufferedReader.close();
				return stringBuilder.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;

	}
	
	public static String decodeCompanyName(String companySn) {
		String decodeUnitName = ""; 
		// The first 65 characters are taken as the Base64 alphabet and the rest as the encoded
		// name, decoded as GBK; serials of 65 characters or fewer give "".
		if(companySn.length() > 65){
			String baseStr = companySn.substring(0, 65);
			String baseUnitNamee = companySn.substring(65,companySn.length());
			Base64Codec bb = new Base64Codec();
			bb.setAlphabet(baseStr);
			try {
				decodeUnitName = new String(Base64Codec.decode(baseUnitNamee), "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decodeUnitName;
	}
	
	public static String getAndroidId(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		return androidId;
	}
	
	public static String getIpInfo(Context context){
		return "IP:" + getWifiIp(context);
	}
	
	private static String getWifiIp(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return formatIp(ipAddress);
	}
	
	private static String formatIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
	
	/**
	 * True only when the registration server answers status 200 within the 3 s connect and 5 s
	 * read timeouts, so it tests that server rather than general connectivity.
	 */
	public static boolean isNetworkAvailable(){
		boolean isConn = false;
		
		HttpURLConnection urlConn = null;
		URL objUrl = null;
		try {
			objUrl = new URL("http://register.example:8080/iWebRegister");
			urlConn = (HttpURLConnection) objUrl.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(5000);
			if(urlConn.getResponseCode() == 200){
				isConn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isConn;
	}
}
