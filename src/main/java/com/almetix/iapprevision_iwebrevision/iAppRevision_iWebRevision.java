/*
 * Loads, parses and saves handwritten revision data kept on a server for named fields of a
 * document. Each server request goes through MessageServer.sendRequest with only a command name,
 * after its values are written to static RevisionConfig fields, so that state is shared by every
 * caller and must be set right before each request. Loading fetches the field list, then each
 * field's record, and Base64-decodes it into a Properties set whose UserList names the signers and
 * whose per-signer keys hold their images. Saving compresses the new signature to PNG and either
 * builds a new one-signer record or merges it into the field's loaded properties, then encodes and
 * sends it, optionally followed by a history request.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.commonrequestauthority.Base64Codec;
import com.almetix.iapprevision.RevisionEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/***
 * iApp加载、解析并保存服务端签批数据的辅助函数类
 */
public class iAppRevision_iWebRevision extends iAppRevision
{
	/**
	 * 加载签批数据网络访问方式
	 * 
	 * @param serverUrl
	 * @param docId
	 * @param userName
	 * @return
	 */
	public Map<String, FieldEntity> loadRevision(String serverUrl,
			String docId, String userName) {
		// docId and serverUrl go into static RevisionConfig before the request, and
		// parseSignatureMap sets docId again for each field.
		RevisionConfig.docId = docId;
		RevisionConfig.serverUrl = serverUrl;
		String recordValue = "";

		try {
			MessageServer msgServer = new MessageServer();
			// An exception leaves recordValue empty, and any reply containing "error" counts as
			// failure, so both cases return null rather than an empty map.
			recordValue = msgServer.sendRequest(msgServer, "SIGNATUREINFO");
		} catch (Exception e) {
			Log.e("iAppRevision", "getSignListByRecordId():" + e.toString());
		}
		if (!TextUtils.isEmpty(recordValue) && !recordValue.contains("error")) {
			return this.parseSignatureMap(docId, userName, recordValue);
		}
		return null;
	}

	private Map<String, FieldEntity> parseSignatureMap(String docId,
			String userName, String recordIdValue) {
		int valueBranchCount = 2;
		List<String> list = webRevisionInnerUtil.splitValues(recordIdValue,
				valueBranchCount, "\r\n");

		Map<String, FieldEntity> field_valueMap = new HashMap<String, FieldEntity>();
		for (int i = 0; i < list.size(); i++) {

			// Each list entry must hold at least a field name and a suffix separated by a comma.
			String fieldName = list.get(i).split(",")[0];
			String fileSuffix = list.get(i).split(",")[1];

			// RevisionConfig is rewritten for every field because LOADSIGNATURE takes no
			// arguments: docTitle names the field and docRemark carries the suffix.
			RevisionConfig.docId = docId;
			RevisionConfig.docTitle = fieldName;
			RevisionConfig.docRemark = fileSuffix;

			String docRevisonData = "";
			try {
				MessageServer msgServer = new MessageServer();
				docRevisonData = msgServer.sendRequest(msgServer, "LOADSIGNATURE");
			} catch (Exception e) {
				Log.e("iAppRevision", "loadSignature():" + e.toString());
			}
			// A field whose load fails or answers "error" is left out instead of failing the whole
			// load, so the map can hold fewer fields than the list.
			if (TextUtils.isEmpty(docRevisonData) || docRevisonData.contains("error")) {
				continue;
			}
			FieldEntity fieldEntity = parseFieldEntity(fieldName, docRevisonData,
					userName);
			// Fields are keyed by name, so a repeated name replaces the earlier entry.
			field_valueMap.put(fieldName, fieldEntity);
		}
		return field_valueMap;
	}

	/**
	 * 解析签批数据，生成item签批列表
	 * 
	 * @param fieldName
	 * @param docRevisonData
	 * @param userName
	 * @return
	 */
	private FieldEntity parseFieldEntity(String fieldName, String docRevisonData,
			String userName) {
		List<RevisionEntity> listByView = null;
		Properties props = null;

		// The reply is Base64 text, decoded with the GBK charset into bytes in Properties format.
		byte[] value = Base64Codec.decodeWithTable(docRevisonData, "GBK",
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

		InputStream is = new ByteArrayInputStream(value);

		try {
			props = new Properties();
			// Properties.load reads the bytes as ISO 8859-1, so non-Latin names and values arrive
			// as one character per byte and are turned back into GBK text below.
			props.load(is);
		} catch (IOException e) {
			Log.e("iAppRevision", "Properties load error:" + e.toString());
		}
		// isNewUser stays true unless userName is found in UserList, and saving uses it to decide
		// whether this user may add a signature.
		boolean isNewUser = true;
		String userList = "";
		if (props != null) {

			userList = props.getProperty("UserList");
			if (!TextUtils.isEmpty(userList)) {
				StringTokenizer st = new StringTokenizer(userList, ",");
				listByView = new ArrayList<RevisionEntity>();
				// values is sized by split, which drops trailing empty strings, then refilled by
				// the tokenizer, which skips empty tokens; for "A,B," both give the two names A
				// and B.
				String[] values = userList.split(",");
				int countx = 0;
				while (st.hasMoreElements()) {
					values[countx++] = st.nextElement().toString();
				}

				for (int k = 0; k < values.length; k++) {
					String User = "";
					try {
						// Each name is converted from ISO 8859-1 characters back to GBK before
						// being compared with userName; if conversion fails User stays empty.
						User = new String(values[k].getBytes("ISO8859-1"),
								"gbk");
						Log.i("iAppRevision",
								userName + ":User:" + User);
						if (User.equals(userName)) {
							isNewUser = false;
						}
					} catch (UnsupportedEncodingException e) {
						Log.e("iAppRevision", e.toString());
					}

					MessageServer MsgObj = new MessageServer();
					// The unconverted name is the property key that holds that signer's image
					// data; BitmapFactory returns null if the bytes are not a decodable image.
					byte[] b = MsgObj.decodeData(props.getProperty(values[k]));
					InputStream imageStream = new ByteArrayInputStream(b);
					Bitmap decode_bitmap = BitmapFactory
							.decodeStream(imageStream);
					RevisionEntity revisionEntity = new RevisionEntity(User,
							decode_bitmap);
					listByView.add(revisionEntity);

				}

			}
		}

		// listByView stays null when UserList is missing or empty, and props are kept so a later
		// update can merge into them.
		FieldEntity fieldEntity = new FieldEntity(fieldName, userList, isNewUser,
				listByView, props);
		return fieldEntity;
	}

	/**
	 * 保存签批数据网络方式
	 * 
	 * @param serverUrl
	 * @param signBitmap
	 * @param fieldName
	 * @param userName
	 * @param fieldEntity
	 * @param isWriteList
	 */
	public boolean saveRevision(String serverUrl, Bitmap signBitmap, String fieldName,
			String userName, FieldEntity fieldEntity, boolean isWriteList) {

		String result = "";

		RevisionConfig.serverUrl = serverUrl;

		// A field with no existing image gets a fresh record; otherwise the new signature is
		// merged into the field's stored properties.
		if (fieldEntity == null || fieldEntity.getFieldBitmap() == null)
		{
			result = saveBitmapRevision(signBitmap, fieldName, userName,
					isWriteList);
		} else
		{
			result = updateBitmapRevision(userName, signBitmap, fieldName,
					fieldEntity, isWriteList);
		}
		// Both paths return text, and an empty reply or one containing "error", including the
		// "error:..." messages built in this class, gives false.
		if (TextUtils.isEmpty(result)
				|| result.contains("error")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 *byte数组转base64字符串
	 *
	 * @param UserName
	 * @param NewRevisionValue
	 * @param ValidPos
	 * @return
	 */
    private String encodeRevisionData(String UserName,
                                       byte[] NewRevisionValue, String ValidPos) {

    	MessageServer MsgObj = new MessageServer();
    	
           String listRev_Base64 = "";
           // The PNG bytes Base64-encoded become the signer's own property value.
           String RevisionValue = Base64Codec.encodeWithTable(NewRevisionValue,
                   "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");

		// Builds a one-signer record in which UserList ends with a comma, the format
		// parseFieldEntity splits, and the signer's name prefixes its Position, Modified,
		// HasCASign, Phone and image keys; for user A and position p it holds AllPosition=p,
		// UserList=A, and APosition=p.
		String sl = "";
		sl += "UserCount=1" + "\r\n";
		sl += "AllPosition=" + ValidPos + "\r\n";
		sl += "UserList=" + UserName + "," + "\r\n";
		sl += "Version=6.0.0.96" + "\r\n";

		sl += UserName + "Position=" + ValidPos + "\r\n";
		sl += UserName + "Modified=-1" + "\r\n";
		sl += UserName + "HasCASign=0" + "\r\n";
		sl += UserName + "Phone=1" + "\r\n";

		sl += UserName + "=" + RevisionValue + "\r\n";

		try {
			// The whole text is GBK-encoded and then Base64-encoded with MessageServer's table; an
			// encoding error returns an empty string.
			listRev_Base64 = Base64Codec.encodeWithTable(sl.getBytes("gbk"), "gbk",
					MsgObj.encodeTable);
		} catch (UnsupportedEncodingException e) {
			Log.e("iAppRevision", "saveRevision(...):" + e.toString());
		}

           return listRev_Base64;
    }

	/**
	 * 编码签批图片并保存到服务器
	 * 
	 * @param signBitmap
	 * @param fieldName
	 * @param userName
	 * @param isWriteList
	 * @return
	 */
	private String saveBitmapRevision(Bitmap signBitmap, String fieldName,
			String userName, boolean isWriteList) {
		String webString = "";
		if (signBitmap != null) {


			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			signBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			byte[] bytes = bStream.toByteArray();

			// docTitle, userName and docDesc must be set before saveSignature, whose request takes
			// no arguments.
			RevisionConfig.docTitle = fieldName;
			RevisionConfig.userName = userName;
			RevisionConfig.docDesc = this.encodeRevisionData(userName, bytes, webRevisionInnerUtil.getValidPosition(signBitmap));

			try {
				webString = saveSignature();
				// docOwner is set only for the history request, whose reply is appended to the
				// save reply, so "error" in either one makes saveRevision return false.
				if (isWriteList) {
					RevisionConfig.docOwner = "手写签名";
					webString += saveHistory();
				}
			} catch (Exception e) {
				webString = e.toString();
				Log.e("iAppRevision", "saveRevisionByView:" + e.toString());
			}
		} else {
			webString = "error:bitmap is null!";
		}
		return webString;

	}

	private String saveSignature() throws Exception {
		MessageServer msgServer = new MessageServer();
		return msgServer.sendRequest(msgServer, "SAVESIGNATURE");
	}

	public String saveHistory() {
		String recordID = RevisionConfig.docId;
		Log.v("iAppRevision",
				"save document history recordID is: " + recordID);

		// With no docId, the current time in milliseconds becomes the id, and it stays in
		// RevisionConfig for later requests.
		if (TextUtils.isEmpty(recordID)) {
			RevisionConfig.docId = String.valueOf(new Date().getTime());
		}
		MessageServer msgServer = new MessageServer();
		String msg = null;
		try {
			msg = msgServer.sendRequest(msgServer, "SAVEHISTORY");
		} catch (Exception e) {
			Log.e("iAppRevision", "saveHistory:" + e);
			// Failures come back as text containing "error" instead of an exception.
			return "saveHistory error:" + e;
		}
		return msg;
	}

	/**
	 * 在已有签批数据上追加当前用户的签批并保存到服务器
	 * 
	 * @param userName
	 * @param signBitmap
	 * @param fieldName
	 * @param fieldEntity
	 * @param isWriteList
	 * @return
	 */
	private String updateBitmapRevision(String userName, Bitmap signBitmap,
			String fieldName, FieldEntity fieldEntity, boolean isWriteList) {
		String webString = "";
		// Only a user not already in UserList may add to an existing field. A returning user gets
		// a refusal message, which saveRevision reports as a failure.
		if (fieldEntity.isNewUser())
		{
			if (signBitmap != null)
			{

				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				signBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				byte[] bytes = bStream.toByteArray();

				RevisionConfig.docTitle = fieldName;

				// docDesc receives the field's existing properties merged with this signature and
				// re-encoded.
				RevisionConfig.docDesc = this.updateFieldRevision(userName,
						fieldEntity, bytes, webRevisionInnerUtil.getValidPosition(signBitmap));

				try {
					webString = saveSignature();
					if (isWriteList) {
						RevisionConfig.docOwner = "手写签名";
						webString += saveHistory();
					}
				} catch (Exception e) {
					webString = e.toString();
					Log.e("iAppRevision",
							"updateRevisionByView:" + e.toString());
				}
			} else
			{
				webString = "error:bitmap is null!";
			}
		} else
		{
			webString = "error:current user can not " + fieldName;
		}

		return webString;
	}

	/**
	 * 将新签批数据合并到已有的Properties并编码
	 * 
	 * @param userName
	 * @param fieldEntity
	 * @param NewRevisionValue
	 * @param ValidPos
	 * @return
	 */
	private String updateFieldRevision(String userName,
			FieldEntity fieldEntity, 
			byte[] NewRevisionValue,
			String ValidPos) {
		Properties pro = fieldEntity.getProperties();
		if (pro == null) {
			return "error:Properties is null";
		}
		return mergeRevisionProperties(userName, pro, NewRevisionValue,
				ValidPos, !fieldEntity.isNewUser());
	}

	/**
	 * Rebuilds a field's record from its loaded properties plus the new signature and returns it
	 * GBK- and Base64-encoded, or an empty string if anything throws, such as a missing UserList
	 * or a non-numeric UserCount.
	 */
	private String mergeRevisionProperties(String UserName, Properties props,
			byte[] NewRevisionValue, String ValidPos, boolean mFound) {
		String listRev_Base64 = "";

		MessageServer MsgObj = new MessageServer();
		try {
			String userList = new String(props.getProperty("UserList")
					.getBytes("ISO8859-1"), "GBK");
			String strAllPos = props.getProperty("AllPosition");
			// AllPosition is recomputed from the stored value and this signature's position
			// through mergePosition.
			strAllPos = webRevisionInnerUtil.mergePosition(strAllPos, ValidPos);
			String RevisionValue = Base64Codec.encodeWithTable(NewRevisionValue,
					"ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");

			// For a signer already listed, their own Position is merged, and every existing key
			// containing their name is dropped and replaced by new Position, Modified, HasCASign,
			// image and Phone entries.
			if (mFound) {
				String un = new String(UserName.getBytes("gbk"), "ISO8859-1");
				String UserPos = props.getProperty(un + "Position");
				UserPos = webRevisionInnerUtil.mergePosition(UserPos, ValidPos);

				props.setProperty("AllPosition", strAllPos);

				String sl = UserName + "Position=" + UserPos + "\r\n";
				sl += UserName + "Modified=-1" + "\r\n";
				sl += UserName + "HasCASign=0" + "\r\n";

				sl += UserName + "=" + RevisionValue + "\r\n";

				sl += UserName + "Phone=1" + "\r\n";

				for (Iterator<Map.Entry<Object, Object>> it = props.entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry<Object, Object> entry = it.next();
					Object key = entry.getKey();
					Object value1 = entry.getValue();

					// Keys and values are converted to GBK text before the contains test so they
					// can match UserName.
					String sKey = new String(((String) key).getBytes("ISO8859-1"), "gbk");
					String sValue = new String(((String) value1)
							.getBytes("ISO8859-1"), "gbk");
					if (!sKey.contains(UserName)) {
						sl += sKey + "=" + sValue + "\r\n";
					}
				}

				listRev_Base64 = Base64Codec.encodeWithTable(sl.getBytes("gbk"), "gbk",
						MsgObj.encodeTable);
				return listRev_Base64;
			}

			// For a new signer UserCount is incremented, for example 2 becomes 3, and stored with
			// the merged AllPosition before the properties are copied out.
			int UserCount = Integer.parseInt(props.getProperty("UserCount"));
			UserCount = UserCount + 1;
			props.setProperty("UserCount", String.valueOf(UserCount));
			props.setProperty("AllPosition", strAllPos);

			String sl = "";

			for (Iterator<Map.Entry<Object, Object>> it = props.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<Object, Object> entry = it.next();
				Object key = entry.getKey();
				Object value1 = entry.getValue();

				// UserList is skipped here and written once below with the new name appended, so
				// "A,B," becomes "A,B,C,".
				if ((!((String) key).equalsIgnoreCase("UserList"))) {
					// Keys and values are turned from ISO 8859-1 characters into GBK text so the
					// whole record can be re-encoded as GBK.
					key = new String(((String) key)
							.getBytes("ISO8859-1"), "gbk");
					value1 = new String(((String) value1)
							.getBytes("ISO8859-1"), "gbk");

					sl += key + "=" + value1 + "\r\n";

				}
			}

			userList = userList + UserName + ",";
			sl += "UserList=" + userList + "\r\n";

			// The new signer's own position is just this signature's position, since they had none
			// stored.
			sl += UserName + "Position=" + ValidPos + "\r\n";

			sl += UserName + "Modified=-1" + "\r\n";

			sl += UserName + "HasCASign=0" + "\r\n";

			sl += UserName + "Phone=1\r\n";

			sl += UserName + "=" + RevisionValue + "\r\n";

			listRev_Base64 = Base64Codec.encodeWithTable(sl.getBytes("gbk"), "gbk",
					MsgObj.encodeTable);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return listRev_Base64;
	}
	
	/***
	 * 下载签批图片
	 * @param serverUrl
	 * @param userName
	 * @param markName
	 * @param pwd
	 * @param dir_path
	 * @return
	 */
	public String loadSignatureImage(String serverUrl, String userName,
			String markName, String pwd, String dir_path) {
		// The arguments go into static RevisionConfig before the SIGNATRUEIMAGE request: dir_path
		// in imageSuffix, markName in docOwner and pwd in docNumber.
		RevisionConfig.imageSuffix = dir_path;
		RevisionConfig.serverUrl = serverUrl;
		RevisionConfig.docOwner = markName;
		RevisionConfig.userName = userName;
		RevisionConfig.docNumber = pwd;

		MessageServer msgServer = new MessageServer();
		try {
			return msgServer.sendRequest(msgServer, "SIGNATRUEIMAGE");
		} catch (Exception e) {
			Log.e("iAppRevision", "loadSignatureImage():" + e.toString());
			// Errors come back as text starting with "error:" rather than an exception.
			return "error:" + e.toString();
		}
	}
	
	/**
	 * Sends SIGNATRUELIST with whatever RevisionConfig already holds and splits the reply into
	 * lines; null means an exception or an empty or "error" reply.
	 */
	public String[] getSignatureList() {
		try {
			MessageServer msgServer = new MessageServer();
			String result = msgServer.sendRequest(msgServer, "SIGNATRUELIST");
			if (TextUtils.isEmpty(result) || result.contains("error")) {
				return null;
			}
			return result.split("\r\n");
		} catch (Exception e) {
			Log.e("iAppRevision", "getSignatureList():" + e.toString());
		}
		return null;
	}
	
	public String getSignaturePath() {
		return RevisionConfig.saveDir;
	}
	
	/**
	 * @param docTitle
	 * @param savePathforWeb
	 * @param userName
	 * @return
	 */
	public List<RevisionEntity> loadBitmapFromiWebRevision(String docTitle, String savePathforWeb,
			String userName) {	
    	// savePathforWeb is passed on as the Base64 record text itself, with no server request;
    	// the list is null when that record has no UserList.
    	FieldEntity fieldEntity = parseFieldEntity(docTitle, savePathforWeb, userName);
    	List<RevisionEntity> list = fieldEntity.getRevisionList();
    	return list;
	}
	
	/**
	 * 将签批图片编码为签名字段数据
	 * @param userName
	 * @param bitmap
	 * @return
	 */
	public String parseBitmapToiWebRevision(String userName, Bitmap bitmap) {
	    if (bitmap != null) {
    	    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
    	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
    	    byte[] bytes = bStream.toByteArray();
    	    // The position string spans the whole bitmap, so a 200 by 80 bitmap gives
    	    // "0,200,0,80,".
    	    String text = encodeRevisionData(userName, bytes, "0,"+bitmap.getWidth()+","+0+","+bitmap.getHeight()+",");
    	    return text;
	    }
	    return null;
	}
}
