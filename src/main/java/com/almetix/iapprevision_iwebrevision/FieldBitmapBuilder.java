/*
 * Turns revision traces into data the rest of the package can use: it Base64-encodes a trace
 * bitmap as PNG, groups delimited server text into comma-joined records, finds and merges content
 * bounding boxes, draws a text-and-timestamp bitmap, and stacks several users' trace bitmaps. A
 * single shared instance carries the timestamp style fields, so setTimeTextInfo changes how every
 * later renderTextBitmap call draws. The bounding-box helpers work as a pair: getValidPosition
 * produces a "left,right,top,bottom," string and mergePosition combines two strings in that same
 * layout.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.almetix.commonrequestauthority.Base64Codec;
import com.almetix.iapprevision.RevisionEntity;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 字段信息处理功能类
 *
 */
class FieldBitmapBuilder {
	
	/**
	 * Created lazily on first getInstance call and then shared by iAppRevision and FieldEntity.
	 */
	private static FieldBitmapBuilder instance;
	private FieldBitmapBuilder(){}
	public static FieldBitmapBuilder getInstance(){
		if (instance == null) {
			instance = new FieldBitmapBuilder();
		}
		return instance;
	}
	
	
	/**
	 * 将单个字段处理篡改痕迹的图片，做Base64编码
	 * @param bitmap 篡改痕迹的图片
	 * @return
	 */
	protected String encodeBitmap(Bitmap bitmap){

		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and transparent pixels
		// keep their alpha.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] new_revision_byte = bStream.toByteArray();
		String revisionValue = "";
		if (new_revision_byte != null) 
			revisionValue =  Base64Codec.encode(new_revision_byte);
		
		return revisionValue;
	}
	
	
	/**
	 * 根据数据分析，取出需要的信息
	 * @param value 单个字段的信息值
	 * @param branchValueCount 分隔符个数
	 * @param regularExpression 分隔符
	 * @return
	 */
	protected List<String> splitValues(String value,int branchValueCount, String regularExpression){
		List<String> return_data = new ArrayList<String>();
		// The separator is a regular expression, and String.split drops trailing empty strings, so
		// a final delimiter adds no extra element.
		String[] s_arr = value.split(regularExpression);
		// Only whole groups are kept: with branchValueCount 4 and nine parts, 9/4 = 2 records are
		// built and the ninth part is dropped; a count of 0 throws ArithmeticException on the
		// division.
		for (int i = 0; i < s_arr.length/branchValueCount; i++) {
			String s = "";
			for (int j = 0; j < branchValueCount; j++) {
				// Every value, including the last of a group, is followed by a comma, e.g.
				// "a,b,c,d,".
				s += s_arr[branchValueCount*i+j] + ",";
			}
			return_data.add(s);
		}
		return return_data;
	}
	
	/**
	 * 获取图片内容有效范围，计算四个坐标值。
	 * @param bitmap
	 * @return
	 */
	protected String getValidPosition(Bitmap bitmap){
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();
		// With zero width or height the scans are skipped and the result is "0,-1,0,-1,".
		int start_x = 0;
		int start_y = 0;
		int end_x = bitmap_width - 1;
		int end_y = bitmap_height - 1;
		int pix_value = 0;
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			//从左边循环
			for (int i = 0; i < bitmap.getWidth(); i++) {
				pix_value = 0;
				for (int j = 0; j < bitmap.getHeight(); j++) {
					// Only a pixel whose ARGB int is 0 counts as empty, so opaque black or a
					// tinted transparent pixel counts as content.
					if (bitmap.getPixel(i, j) != 0) {
						pix_value = bitmap.getPixel(i, j);
						break;
					}
				}
				// start_x ends on the last empty column before content: with columns 0–2 empty and
				// a mark in column 3 it is 2, and with content in column 0 it stays 0.
				if (pix_value != 0)
					break;
				else
					start_x = i;
			}
			//从上面循环
			for (int i = 0; i < bitmap.getHeight(); i++) {
				pix_value = 0;
				for (int j = 0; j < bitmap.getWidth(); j++) {
					if (bitmap.getPixel(j, i) != 0) {
						pix_value = bitmap.getPixel(j, i);
						break;
					}
				}
				if (pix_value != 0)
					break;
				else 
					start_y = i;
			}
			//从右边循环
			for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
				pix_value = 0;
				for (int j = 0; j < bitmap.getHeight(); j++) {
					if (bitmap.getPixel(i, j) != 0) {
						pix_value = bitmap.getPixel(i, j);
						break;
					}
				}
				// end_x ends on the first empty column after content: width 100 with columns 97–99
				// empty gives 97; an all-empty bitmap leaves start_x at width-1 and end_x at 0.
				if (pix_value != 0)
					break;
				else 
					end_x = i ;
			}
			//从下面循环
			for (int i = bitmap.getHeight() - 1; i >= 0; i--) {
				pix_value = 0;
				for (int j = 0; j < bitmap.getWidth(); j++) {
					if (bitmap.getPixel(j, i) != 0) {
						pix_value = bitmap.getPixel(j, i);
						break;
					}
				}
				if (pix_value != 0)
					break;
				else
					end_y = i;
			}
		}
		
		// Order is left, right, top, bottom, with a trailing comma, the same layout mergePosition
		// reads.
		return start_x+","+end_x+","+start_y+","+end_y+",";
	}
	
	
	/**
	 * 合并坐标点：左、上取较小者，右、下取较大者
	 * @param allPos 初始四个边界值
	 * @param newPos 新的痕迹图的四个边界值(相对于痕迹图像本身)
	 * @return
	 */
	protected String mergePosition(String allPos, String newPos){
		String[] arrAllPos = allPos.split(",");  //得到以前的四个边界
		String[] arrNewPos = newPos.split(",");  //得到后的四个边界，针对的相对当前痕迹图片的自身位置
		String validPos = "";
		try {
			// In the getValidPosition order (left, right, top, bottom), indexes 0 and 2 keep the
			// smaller value and 1 and 3 the larger, so the result covers both boxes.
			for (int j = 0; j <= 3; j++) {
				// Example: allPos "10,50,5,40," and newPos "8,60,7,30," give "8,60,5,40,".
				if (j == 0 || j == 2) {
					if (Integer.parseInt(arrNewPos[j]) < Integer.parseInt(arrAllPos[j])) {
						validPos += arrNewPos[j] + ",";
					} else {
						validPos += arrAllPos[j] + ",";
					}
				} else {
					if (Integer.parseInt(arrNewPos[j]) > Integer.parseInt(arrAllPos[j])) {
						validPos += arrNewPos[j] + ",";
					}else {
						validPos += arrAllPos[j] + ",";
					}
				}
			}
		} catch (Exception e) {
			// A non-numeric part or fewer than four parts lands here, and the string built so far
			// is returned, possibly short or empty.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return validPos;
	}

	
	/**
	 * Defaults for the timestamp band drawn under the field text, 250 wide and 15 high, 10 pixels
	 * below it.
	 */
	private int timeTextSize = 20;	//默认字体大小
	private int timeTextColor = Color.BLACK;
	private Paint.Align timeAlign = Paint.Align.CENTER;
	private int timeTextWidth = 250;
	private int timeTextHeight = 15;
	private int timeTextSpace = 10;
	
	
	/**
	 * 配置时间戳显示的 样式
	 * @param timeTextWidth		时间戳区域宽度
	 * @param timeTextHeight	时间戳区域高度
	 * @param timeTextSpace	时间戳与签章间隔
	 * @param timeTextSize		时间戳字体大小
	 * @param timeTextColor	时间戳字体颜色
	 * @param timeAlign		时间戳字体对齐方式
	 */
	public void setTimeTextInfo(int timeTextWidth, int timeTextHeight,
								int timeTextSpace, int timeTextSize,
								int timeTextColor, Paint.Align timeAlign) {
		// These go into the shared instance, so they stay in force for all later renders until set
		// again.
		this.timeTextWidth = timeTextWidth;
		this.timeTextHeight = timeTextHeight;
		this.timeTextSpace = timeTextSpace;
		this.timeTextSize = timeTextSize;
		this.timeTextColor = timeTextColor;
		this.timeAlign = timeAlign;
	}
	/**
	 * 渲染文字块，也包括修改记录时间
	 * @param field_text
	 * @param field_width
	 * @param field_height
	 * @param field_color
	 * @param field_textSize
	 * @param time_text
	 * @param isBgWhite
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public Bitmap renderTextBitmap(String field_text,int field_width,int field_height,int field_color, int field_textSize, Paint.Align field_align, String time_text, boolean isBgWhite){
		// The bitmap is as wide as the wider of the field and the time band: a 200x40 field with
		// the defaults gives 250 by 40+10+15 = 65.
		int width = (field_width > timeTextWidth)?field_width:timeTextWidth;
		Bitmap text_bitmap = Bitmap.createBitmap(width, field_height+timeTextSpace+timeTextHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(text_bitmap);
		//设置白色或透明底
		if (isBgWhite) {
			canvasTemp.drawColor(Color.WHITE);
		}else
			canvasTemp.drawColor(Color.TRANSPARENT);
		//绘制内容文字
		Paint p = new Paint();    
	    p.setAntiAlias(true);
	    p.setColor(field_color);
	    p.setTextSize(field_textSize);
	    p.setTextAlign(field_align);
			// The x anchor follows the alignment so the text sits at the left edge, centre or
			// right edge; field_height is used as the baseline, so the text rises above it.
			if (field_align == Align.LEFT) {
				canvasTemp.drawText(field_text, 0, field_height, p);
			} else if(field_align == Align.CENTER){
				canvasTemp.drawText(field_text, (width / 2), field_height, p);
			}else if(field_align == Align.RIGHT){
				canvasTemp.drawText(field_text, width, field_height, p);
			}
		//绘制时间
		Paint p2 = new Paint();    
		p2.setAntiAlias(true);
		p2.setColor(timeTextColor);
		p2.setTextSize(timeTextSize);
		p2.setTextAlign(timeAlign);
			if (timeAlign == Align.LEFT) {
				// The time baseline is halfway into the time band: with field_height 40 and
				// defaults, 40 + 10 + 15/2 = 57.
				canvasTemp.drawText(time_text, 0, field_height + timeTextSpace + (timeTextHeight / 2), p2);
			} else if(timeAlign == Align.CENTER){
				canvasTemp.drawText(time_text, (width / 2), field_height + timeTextSpace + (timeTextHeight / 2), p2);
			}else if(timeAlign == Align.RIGHT){
				canvasTemp.drawText(time_text, width, field_height + timeTextSpace + (timeTextHeight / 2), p2);
			}
		
		return text_bitmap;
	}
	
	int signCount = 0; 
	
	/**
	 * 合并得到多个用户的修订痕迹图片
	 * @param fieldName 单个字段名称
	 * @param list 多个用户的痕迹信息
	 * @return	返回单个字段的多个用户的痕迹合并后的图片
	 */
	@SuppressWarnings("deprecation")
	public Bitmap mergeUserBitmaps(String fieldName, List<RevisionEntity> list){
		// A null or empty list returns null; a single entry returns that entry's own bitmap.
		Bitmap all_user_bitmap = null;
		int count = 0;
		if (list != null && list.size() > 0) {
			for (RevisionEntity revisionEntity : list) {
				Bitmap user_bmp = revisionEntity.getSign_bitmap();
				++count;
				// Each user's bitmap is written to a PNG file named from the field name and its
				// 1-based position before merging.
				iAppRevisionUtil.saveBitmap2File("mnt/sdcard/test兼容_"+fieldName+count+".png", user_bmp, CompressFormat.PNG, true);
				// The first bitmap starts the accumulator; each later one is passed with it to
				// iAppRevisionUtil.groupBitmap and the result replaces it.
				if (all_user_bitmap == null)
					all_user_bitmap = user_bmp;
				else
					all_user_bitmap = iAppRevisionUtil.groupBitmap(user_bmp, all_user_bitmap, false);
			}
		}
		return all_user_bitmap;
	}


}
