/*
 * Loads all revisions of one field as a single composed image and saves a new signature, through
 * MessageServer requests whose parameters are put into static RevisionConfig fields first. Loading
 * fetches a comma-separated id list, then for each id loads its data and overlays either the
 * decoded image or a rendered text image onto a temporary PNG in the app's files directory, which
 * is read back at the end. The static isSignatureOrderASC flag sets the order of the ids, and the
 * instance's field text settings size and style the rendered text images.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.commonrequestauthority.Base64Codec;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class iAppRevision_iWebRevisionEx extends iAppRevision
{
	/**
	 * Shared by all instances: false walks the id list from last to first, true from first to
	 * last.
	 */
	public static boolean isSignatureOrderASC = false;// 默认签批数据顺序按照降序排序
	// 文本字段图片的绘制参数
	private int fieldWidth = 300;
	/**
	 * These defaults of 300 by 30, black, size 20 and left alignment apply to rendered text images
	 * until setFieldTextInfo replaces them.
	 */
	private int fieldHeight = 30;
	private int fieldColor  = Color.BLACK;
	private int fieldTextSize = 20;
	private Paint.Align fieldAlign  = Paint.Align.LEFT;
	
	/**
	 * 签批数据的网络访问方式
	 * @param ctx
	 * @param serverUrl
	 * @param docId
	 * @param userName
	 * @param fieldName
	 * @return
	 */
	public Bitmap loadRevision(Context ctx, String serverUrl, String docId, String userName, String fieldName)
	{
		if (isDebug)
		{
			Log.i("iAppRevision", "开始获取签批");
		}
		// One fixed temporary file holds the composite; it is deleted before composing so an
		// earlier load's result does not carry over.
		String temp_path = ctx.getFilesDir() + File.separator+"revision_temp.png";
		Bitmap revision_bmp = null;
		
		// 赋值给RevisionConfig静态类
		RevisionConfig.serverUrl = serverUrl;
		RevisionConfig.docId = docId;
		RevisionConfig.userName = userName;
		RevisionConfig.docTitle = fieldName;
		
		String idList = "";
		MessageServer msgServer = new MessageServer();
		try {
			if (isDebug)
			{
				Log.i("iAppRevision", "开始获取签批列表");
			}
			// A failed request is ignored and leaves idList empty, so null is returned.
			idList = msgServer.sendRequest(msgServer, "GETSIGNATURELIST");
			if (isDebug)
			{
				Log.i("iAppRevision", "结束获取签批列表");
			}
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(idList))
		{
			String[] ids = idList.split(",");
			File file = new File(temp_path);
			if (file.exists())
			{
				file.delete();
			}
			if (ids != null && ids.length > 0)
			{
				if (isDebug)
				{
					Log.i("iAppRevision", "签批列表个数："+ids.length+",开始拼接图片");
				}
				if (isSignatureOrderASC)
				{// 如果签批数据是按顺序排列
					for (int i = 0; i < ids.length; i++)
					{
						String id = ids[i];
						overlayRevisionItem(id, msgServer, revision_bmp,
								temp_path);
					}
				}
				else
				{// 默认是倒序
					// Counting down from ids.length while reading ids[i-1] visits every index from
					// the last down to 0.
					for (int i = ids.length; i > 0 ; i--)
					{
						String id = ids[i-1];
						overlayRevisionItem(id, msgServer, revision_bmp,
								temp_path);
					}
				}
				if (isDebug)
				{
					Log.i("iAppRevision", "结束拼接图片");
				}
				// The file exists only if at least one item was written to it; otherwise null is
				// returned.
				if (file.exists())
				{
					revision_bmp = iAppRevisionUtil.getBitmapFromFile(file);
				}
			}
		}
		return revision_bmp;
	}
	
	/**
	 * 解析一条返回的签批数据：有印章图片数据时解码后叠加到临时文件，
	 * 否则有文本字段时生成文本图片后叠加到临时文件
	 * @param id
	 * @param msgServer
	 * @param revision_bmp
	 * @param savePath
	 */
	private void overlayRevisionItem(String id, MessageServer msgServer, Bitmap revision_bmp, String savePath)
	{
		// extraValue carries the id for the LOADSIGNATUREBYID request.
		RevisionConfig.extraValue = id;
		try {
			String data = msgServer.sendRequest(msgServer, "LOADSIGNATUREBYID");
			// The reply is split on commas into up to five parts, and missing trailing parts
			// default to empty strings.
			String[] data_arr = data.split(",");
			String fieldValue = data_arr.length > 0 ? data_arr[0] : "";// 印章图片数据
			String scale      = data_arr.length > 1 ? data_arr[1] : "";// 印章显示大小比例
			String fieldText  = data_arr.length > 2 ? data_arr[2] : "";// 文本字段数据
			String dataTime   = data_arr.length > 3 ? data_arr[3] : "";// 文本字段图片中显示的时间
			String name       = data_arr.length > 4 ? data_arr[4] : "";// 文本字段图片中显示的名称
			// Image data takes precedence, and the text part is used only when no image data is
			// present.
			if (!TextUtils.isEmpty(fieldValue)) {// 如果是印章
				if (isDebug)
				{
					Log.i("iAppRevision", "开始解码图片数据");
				}
				byte[] b1 = Base64Codec.decode(fieldValue);
				InputStream imageStream = new ByteArrayInputStream(b1);
				revision_bmp = BitmapFactory.decodeStream(imageStream);
				if (isDebug)
				{
					Log.i("iAppRevision", "结束解码图片数据");
				}
				// 拼接签批数据图片
				if (revision_bmp != null)
				{
					iAppRevisionUtil.overlapBitmapToFile(savePath, revision_bmp);
				}
			} else if (!TextUtils.isEmpty(fieldText))
			{// 如果有扩展字段文本
				if (isDebug)
				{
					Log.v("iAppRevision", "fieldText:" + fieldText);
				}
				// 根据签批数据生成文本字段图片数据
				Bitmap field_text_bmp = FieldBitmapBuilder.getInstance().renderTextBitmap(fieldText, fieldWidth, fieldHeight, fieldColor, fieldTextSize, fieldAlign, 
						name+ "\r\n" + dataTime, true);
				// 拼接签批数据图片
				if (new File(savePath).exists())
				{
					iAppRevisionUtil.overlapBitmapToFile(savePath, field_text_bmp);
				} else {
					iAppRevisionUtil.saveBitmap2File(savePath, field_text_bmp, Bitmap.CompressFormat.PNG, true);
				}
			}
		} catch (Exception e) {
			// An exception skips only this id, and the caller's loop goes on with the next one.
			Log.e("iAppRevision", "loadRevision():" + e.toString());
		}
	}
	
	/**
	 * 保存签批数据的网络访问方式
	 * @param serverUrl
	 * @param docId
	 * @param userName
	 * @param fieldName
	 * @param signBitmap
	 * @param signatureType
	 * @param scale
	 * @return
	 */
	public boolean saveRevision(String serverUrl, String docId, String userName, String fieldName, Bitmap signBitmap, String signatureType, String scale)
	{
		// The encoded signature is sent as docDesc, with signatureType in pendingValue and scale
		// in versionNumber, before SAVESIGNATUREEX.
		String fieldValue = webRevisionInnerUtil.encodeBitmap(signBitmap);// 将签批图片编码为字段值
		
		// 赋值给RevisionConfig静态类
		RevisionConfig.serverUrl = serverUrl;
		RevisionConfig.docId = docId;
		RevisionConfig.userName = userName;
		RevisionConfig.docTitle = fieldName;
		RevisionConfig.docDesc  = fieldValue;
		RevisionConfig.pendingValue = signatureType;
		RevisionConfig.versionNumber = scale;
		
		MessageServer msgServer = new MessageServer();
		String saveRevision = "";
		try {
			saveRevision =  msgServer.sendRequest(msgServer, "SAVESIGNATUREEX");
		} catch (Exception e) {
			Log.e("iAppRevision", "saveRevision:" + e.toString());
		}
		// An exception leaves the reply empty, so it and any "error" reply give false.
		if (TextUtils.isEmpty(saveRevision) || saveRevision.contains("error"))
		{
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * @param field_width
	 * @param field_height
	 * @param field_color
	 * @param field_textSize
	 * @param field_align
	 */
	public void setFieldTextInfo(int field_width, int field_height, int field_color, int field_textSize, Paint.Align field_align)
	{
		this.fieldWidth = field_width;
		this.fieldHeight= field_height;
		this.fieldColor = field_color;
		this.fieldTextSize = field_textSize;
		this.fieldAlign = field_align;
	}
	
	/**
	 * @param timeTextWidth
	 * @param timeTextHeight
	 * @param timeTextSpace
	 * @param time_textcolor
	 * @param time_textSize
	 * @param time_align
	 */
	public void setFieldTextTimeInfo(int timeTextWidth, int timeTextHeight, int timeTextSpace, int time_textcolor, int time_textSize, Paint.Align time_align)
	{
		// The time text settings are held by webRevisionInnerUtil rather than this instance, and
		// its argument order puts text size before color.
		webRevisionInnerUtil.setTimeTextInfo(timeTextWidth, timeTextHeight, timeTextSpace, time_textSize, time_textcolor, time_align);
	}
}
