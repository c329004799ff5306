package com.almetix.iapprevision_iwebrevision;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.almetix.commonrequestauthority.AppRegister;

import java.util.Date;
import java.util.List;

/**
 * WEB手写签名痕迹类
 *  
 */
public abstract class iAppRevision {
	
	protected final String TAG = "iAppRevision";
	public static boolean isDebug = false;
	
	/**
	 * Null until setCopyRight runs; then the shared FieldBitmapBuilder instance.
	 */
	public FieldBitmapBuilder webRevisionInnerUtil;
	
	public void setCopyRight(final Activity mActivity, String mCopyRight, String exts_info){
		
		webRevisionInnerUtil = FieldBitmapBuilder.getInstance();
		
		AppRegister.DEBUG = isDebug;
		// The listener set below closes the registration dialog when the user exits it.
		final AppRegister appRegister = new AppRegister(mActivity, mCopyRight, "4", "",exts_info){
			@Override
			protected void onPostExecute(SparseArray<String> result) {
				super.onPostExecute(result);
				if (iAppRevision.isDebug) {
					// In debug mode the first result value is read as up to three comma-separated
					// parts; any missing part logs as an empty string.
					String[] getcompanyname_value_arr = result.valueAt(0).split(",");
					String copyRight = getcompanyname_value_arr.length > 0 ? getcompanyname_value_arr[0] : "";
					String companyName = getcompanyname_value_arr.length > 1 ? getcompanyname_value_arr[1] : "";
					String expireDate = getcompanyname_value_arr.length > 2 ? getcompanyname_value_arr[2] : "";
					Log.i("AppRegister", "copyRight:" + copyRight+"==="+companyName+"==="+expireDate);
				}
			}
		};
		appRegister.setDialogListener(new AppRegister.ProgressDialogListener() {
			
			@Override
			public void onExitDialog() {
				appRegister.closeDialog(mActivity);
			}
		});
	}
	
	/**
	 * 加载文档列表信息
	 * @param url
	 * @return
	 */
	public List<String> loadDocList(String url){
		RevisionConfig.serverUrl = url;
		MessageServer msgServer = new MessageServer();
		
		String webData = "";
		try {
			webData = msgServer.sendCommand(msgServer,"DOCLIST");
		} catch (Exception e) {
			Log.e(TAG, "loadDocList error:" + e.toString());
		}
		if (!TextUtils.isEmpty(webData)) {
			int valueBranchCount = 4;
			// The reply is split on CRLF into groups of four lines, each joined as
			// "id,subject,author,time,", which getRecordEntity accepts; a failed or empty reply
			// returns null.
			List<String> list = webRevisionInnerUtil.splitValues(webData, valueBranchCount, "\r\n");
			return list;
		}
		return null;
	}
	
	/**
	 * 新建一个文档
	 * @param url	服务器请求地址
	 * @param userName	接口请求参数
	 * @return
	 */
	public boolean createDoc(String url, String userName){
		// A new document gets the current time in milliseconds as its id.
		RevisionConfig.docId = new Date().getTime() + "";
		RevisionConfig.serverUrl = url;
		RevisionConfig.userName = userName;
		MessageServer msgServer = new MessageServer();
		String webData = "";
		try {
			webData = msgServer.sendCommand(msgServer,"SAVEDOC");
		} catch (Exception e) {
			Log.e(TAG, "createDoc" + e.toString());
		}
		if (isDebug) {
			Log.i(TAG, "createDoc:" + webData);
		}
		// Success needs a non-empty reply that does not contain the text "error" anywhere.
		if (!TextUtils.isEmpty(webData) && !webData.contains("error")) {
			return true;
		}
		return false;
	}
	/**
	 *  更新文档
	 * @param url
	 * @param userName
	 * @param recordId
	 * @return
	 */
	public boolean updateDoc(String url, String userName, String recordId){
		RevisionConfig.docId = recordId;
		RevisionConfig.serverUrl = url;
		RevisionConfig.userName = userName;
		MessageServer msgServer = new MessageServer();
		String webData = "";
		try {
			webData = msgServer.sendCommand(msgServer,"SAVEDOC");
		} catch (Exception e) {
			Log.e(TAG, "updateDoc" + e.toString());
		}
		if (isDebug) {
			Log.i(TAG, "updateDoc:" + webData);
		}
		if (!TextUtils.isEmpty(webData) && !webData.contains("error")) {
			return true;
		}
		return false;
	}
	
	public RecordEntity getRecordEntity(String recordData){
		// The trailing comma from splitValues adds no element, so "r1,Title,user,t," gives four
		// fields; any missing field becomes an empty string.
		String[] item_arr = recordData.split(",");
		String recordId = item_arr.length > 0 ? item_arr[0]: "";
		String subject  = item_arr.length > 1 ? item_arr[1]: "";
		String author   = item_arr.length > 2 ? item_arr[2]: "";
		String time  = item_arr.length > 3 ? item_arr[3]: "";
		RecordEntity recordEntity = new RecordEntity(recordId, subject, author, time);
		return recordEntity;
	}
	
}
