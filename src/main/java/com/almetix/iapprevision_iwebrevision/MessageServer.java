/*
 * Posts an operation name and each non-null field of RevisionConfig as a URL-encoded form to
 * RevisionConfig.serverUrl, and returns the reply body as UTF-8 text. sendRequest and sendCommand
 * post on the instance passed in, not on this one. For a SIGNATRUEIMAGE reply, sendRequest also
 * decodes the reply with this instance's encodeTable into a PNG file and records the file's path
 * and name back into RevisionConfig.
 */
package com.almetix.iapprevision_iwebrevision;

import com.almetix.commonrequestauthority.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 签批服务器客户端
 * 把操作名（option）和 RevisionConfig 的各个字段以表单 POST 到 RevisionConfig.serverUrl，返回应答文本；
 * 服务器无法访问时抛出异常
 */
class MessageServer {

	/**
	 * saveRevision 编码签批记录所用的字典，parseFieldEntity 用同一字典解码
	 */
	protected String encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	public String sendRequest(MessageServer msgServer, String option) throws Exception {
		String reply = msgServer.post(option);
		// 签章图片存入 loadSignatureImage 放在 imageSuffix 中的目录，路径记入 saveDir
		if (option.equals("SIGNATRUEIMAGE") && !reply.contains("error")) {
			File file = new File(RevisionConfig.imageSuffix, RevisionConfig.docOwner + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(decodeData(reply));
			fos.close();
			RevisionConfig.saveDir = file.getPath();
			RevisionConfig.saveName = file.getName();
		}
		return reply;
	}

	public String sendCommand(MessageServer msgServer, String option) throws Exception {
		return msgServer.post(option);
	}

	/**
	 * 签批记录中一个用户的图片值解码为图片字节
	 */
	public byte[] decodeData(String value) {
		return Base64Codec.decodeWithTable(value, "ISO8859-1", encodeTable);
	}

	private String post(String option) throws Exception {
		StringBuilder body = new StringBuilder("option=" + option);
		// Field names become the form keys, so renaming a RevisionConfig field changes what the
		// server receives; field.get(null) reads static fields only.
		for (Field field : RevisionConfig.class.getDeclaredFields()) {
			Object value = field.get(null);
			if (value != null) {
				body.append('&').append(field.getName()).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(RevisionConfig.serverUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// Connecting may take 3 s and each read 10 s before a SocketTimeoutException.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws an IOException here for error statuses, so only successful
		// replies are read.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			reply.write(buffer, 0, n);
		}
		in.close();
		return reply.toString("UTF-8");
	}
}
