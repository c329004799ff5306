package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
* 
* @title iAppRevisionUtil
* @package com.almetix.iapprevision
* @description 办公自动化工具类
*/ 
public class iAppRevisionUtil {
	/**
	 * Public static flag shared process-wide; nothing in this class reads it.
	 */
	public static boolean isDownSort = true;

	/**
	 * 【概要说明】保存Bitmap到文件中</br>
	 * 【详细说明】保存Bitmap到文件中</br>
	 * @param filePath
	 * 文件保存路径
	 * @param bitmap
	 * 需要保存的图片
	 * @param format
	 * 图片保存格式
	 * @param isDeleteExistFile
	 * 是否删除已存在的文件
	 */
	public static void saveBitmap2File(String filePath,Bitmap bitmap,Bitmap.CompressFormat format,boolean isDeleteExistFile){
		RevisionImageHelper.getInstance().saveBitmap(filePath, bitmap, format, isDeleteExistFile);
	}
	
	/**
	 * 【概要说明】根据文件路径加载成Bitmap</br>
	 * 【详细说明】根据文件路径加载成Bitmap</br>
	 * @param file
	 * 需要读取的文件路径
	 * @return
	 * 读取后的图片
	 */
	public static Bitmap getBitmapFromFile(File file){
		return RevisionImageHelper.getInstance().decodeFile(file);
	}
	
	/**
	 * 【概要说明】图片直接覆盖图片</br>
	 * 【详细说明】图片直接覆盖图片</br>
	 * @param file_path
	 * 需要获取的原始图片的文件路径
	 * @param bitmap
	 * 需要叠加的图片
	 * @return
	 * 两张图片覆盖后的结果图
	 */
	public static Bitmap overlapBitmapToFile(String file_path,Bitmap bitmap){
		RevisionImageHelper.getInstance().overlapToFile(file_path, bitmap);
		return RevisionImageHelper.getInstance().decodeFile(new File(file_path));
	}
	
	/**
	 * 【概要说明】两张图片组合工具类</br>
	 * 【详细说明】指定点对点的两张图片组合成一张图片</br>
	 * @param src
	 * 第一张图片
	 * @param otherBitmap
	 * 第二张图片
	 * @param isBgWhite
	 * 组合图片的背景色是否为white色,
	 * @return
	 * 两张图片组合成一张图片的结果图
	 */
	public static Bitmap groupBitmap(Bitmap src,Bitmap otherBitmap,boolean isBgWhite){
		float[] src_xy = new float[]{0,0};
		float[] other_xy = new float[]{0,0};
		// Both origins are (0,0), so the second image is drawn over the top-left corner of the
		// first.
		return RevisionImageHelper.getInstance().mergeBitmaps(src, otherBitmap, isBgWhite,
																		src_xy,other_xy);
		
	}
	
	/**
	 * 【概要说明】将Bitmap转换成Base64</br>
	 * 【详细说明】将Bitmap转换成Base64</br>
	 * @param bitmap
	 * 需要获取的文件图片
	 * @return
	 * 转换后的Base64字符串
	 */
    public static String getBitmapString(Bitmap bitmap){ 
        // On IOException the error is only printed, and the returned string may be empty rather
        // than null.
        StringBuffer string = new StringBuffer(); 
        ByteArrayOutputStream bStream= new ByteArrayOutputStream(); 
        try { 
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream); 
            bStream.flush(); 
            bStream.close(); 
            byte[] bytes= bStream.toByteArray(); 
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            string.append(Base64.encodeToString(bytes, Base64.NO_WRAP)); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        }
        return string.toString(); 
    }
    
	/**
	 * 【概要说明】截取view图片的方法</br>
	 * 【详细说明】截取view图片的方法</br>
	 * @param view
	 * 需要截取的view控件
	 * @return
	 * 截取后的文件图片
	 */
	public static Bitmap getViewBitmap(View view){
		// The drawing cache stays enabled after this call; nothing here disables it.
		view.setDrawingCacheEnabled(true);
		Bitmap cache = RevisionImageHelper.getInstance().captureView(view);
		return cache;
	}
	
	/**
	 * 【概要说明】图片放大或缩小</br>
	 * 【详细说明】图片放大或缩小</br>
	 * @param bmp
	 * 需要获取的文件图片
	 * @param scale
	 * 图片放大或缩小倍数
	 * @return
	 * 图片放大或缩小后的效果
	 */
	public static Bitmap scaleBitmap(Bitmap bmp,float scale){
		 Matrix matrix = new Matrix(); 
		 matrix.postScale(scale, scale);
		 // Filtering is on. A scale of 0.5 turns a 200x100 bitmap into 100x50, and a scale of 0
		 // gives a zero-size bitmap, which createBitmap rejects.
		 return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
	}
}
