/*
 * Stacks four children that match the parent in size: revisionImageView for showing a finished
 * image, a grid background ImageView, an AlmeTixView for pen input and an EditText for typed text.
 * Later children draw on top. useWriteSign and useWordSign switch which input layer is visible.
 * Export methods read the visible layer or capture the whole view through the shared
 * RevisionImageHelper singleton. Per-field methods write PNGs named after setFieldName's argument,
 * and getFieldBitmapByName merges them into one stored result. Several public static fields
 * configure every instance, some only when it is constructed.
 */
package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almetix.kinggridsign.AlmeTixView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* 
* @title iAppRevisionView
* @package com.almetix.iapprevision
* @description 办公自动化核心显示类
 *             1、用于显示批注图片 2、用于在同一个控件内使用笔形签名与文字签名 3、提供配置批注样式的方法 4、提供保存批注结果的方法</br>
*/ 
public class iAppRevisionView extends RelativeLayout {
	
	/**
	 * Used later for the cache and files directories and for loading the grid asset.
	 */
	private Context context;
	
	/**
	 * Re-exported from AlmeTixView for use as the type argument of configSign.
	 */
	public static final int TYPE_BALLPEN = AlmeTixView.TYPE_BALLPEN;
	public static final int TYPE_BRUSHPEN = AlmeTixView.TYPE_BRUSHPEN;
	public static final int TYPE_PENCIL = AlmeTixView.TYPE_PENCIL;
	public static final int TYPE_WATERPEN = AlmeTixView.TYPE_WATERPEN;
	
	public static final int MSG_WHAT_AUTOSAVECONTENT = AlmeTixView.MSG_WHAT_AUTOSAVECONTENT;
	
	private RevisionImageHelper imageHelper;
	/**
	 * One object is passed to addView for all four children, so each child holds the same
	 * LayoutParams instance.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Applied only inside showRevisionImage, so setImageScaleType must come before that call to
	 * affect it.
	 */
	private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER;
	
	private ImageView revisionImageView;//批注后生成的图片显示
	
	private ImageView gridBackgroundImage;//笔形签批时的格子
	
	public static boolean isRevisionImgCanZoom = true;//图片签批是否可以调整图片
	
	/**
	 * Read only in initWordView, so changes affect instances constructed afterwards.
	 */
	public static int wordGravity = Gravity.LEFT;//文字签批的对齐方式
	
	private EditText wordEditText;//文字签名
	public static boolean isNeedHintText = true;//是否需要默认显示文本提示
	public static String hintText = "请输入签批意见";
	
	/**
	 * Read at construction to pre-fill placeholders, and again at call time by clearWord and
	 * setCommonText.
	 */
	public static boolean isFullTextMode = false; //是否为全文签批模式
	
	/**
	 * Number of "\b\t" pairs appended; 500 gives 1000 characters of placeholder text.
	 */
	public static int fullModeTextSize = 500;  //全文签批模式填充数
	
	/**
	 * Static, so setBgIsWhite on any instance changes merges and stamps for all instances.
	 */
	public static boolean isImageBgWhite = true;//合成图片的背景是否为白色
	
	/**
	 * When empty at save time it is built from the user name and date and kept, so later saves
	 * reuse it.
	 */
	private String stampText;
	
	/**
	 * When true, getFieldBitmapByName does no merging and returns null.
	 */
	private boolean onlyRead = false;
	
	private AlmeTixView signView;

    /**
     * These paths stay null until setFieldName runs; the per-field save methods dereference
     * fieldName, so setFieldName must be called first.
     */
    private String fieldName;
	private String tempSignPath;
	private String tempWordPath;
	private String tempSignaturePath;
	private String finalFieldPath;
	private String finalHistoryPath;
    
	/**
	 * Set by the per-field save methods and reset to null by getFieldBitmapByName; finalFieldFile
	 * is set only by setFieldName.
	 */
	private File signFile;
	private File wordFile;
	private File signatureFile;
	private File finalFieldFile;
	private File historyFile;
	
	public iAppRevisionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initLayout(context);
	}

	public iAppRevisionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public iAppRevisionView(Context context) {
		super(context);
		initLayout(context);
	}
	
    /**
     * The init calls run in this order so revisionImageView is added first, then the grid and pen
     * layers, and the EditText last, on top.
     */
    private void initLayout(Context context) {
    	setPadding(0, 0, 0, 0);
    	
    	imageHelper = RevisionImageHelper.getInstance();
    	
    	layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
    	
    	this.context = context;
    	
    	/**
    	 * add layer controler
    	 */
		initImageView(context);
		initSignView(context);
		initWordView(context);
	}
    
	/**
	 * The grid is added just before signView so the strokes draw over it. Drawing stays off until
	 * setSignEnabled(true).
	 */
	private void initSignView(Context context) {
    	gridBackgroundImage = new ImageView(context);
    	addView(gridBackgroundImage, layoutParams);
    	gridBackgroundImage.setVisibility(View.GONE);
    	
		signView = new AlmeTixView(context);
		addView(signView,layoutParams);
		signView.setBackgroundColor(Color.TRANSPARENT);
		signView.setVisibility(View.VISIBLE);
		signView.setCanDraw(false);
	}
	
	private void initImageView(Context context) {
		revisionImageView = new ImageView(context);
		addView(revisionImageView, layoutParams);
		imageHelper.captureView(revisionImageView);
		revisionImageView.setPadding(0, 0, 0, 0);
		revisionImageView.setBackgroundColor(Color.TRANSPARENT);
		revisionImageView.setVisibility(View.GONE);
		imageHelper.enableDragAndZoom(revisionImageView);
	}
	
	/**
	 * In full-text mode the placeholders are added and neither the gravity nor the hint is
	 * applied.
	 */
	private void initWordView(Context context) {
		wordEditText = new EditText(context);
		addView(wordEditText, layoutParams);
		if(isFullTextMode){
			fillFullTextPlaceholder();//添加全文填充
		}else{
			wordEditText.setGravity(wordGravity);
			if (isNeedHintText) {
				wordEditText.setHint(hintText);
			}
		}
		wordEditText.setBackgroundColor(Color.TRANSPARENT);
		wordEditText.setVisibility(View.GONE);
	}
	
	/**
	 * 【概要说明】显示批注后图片结果，当回显图片时，提供此方法调用</br>
	 * 【详细说明】显示批注后图片结果，此时隐藏手写板和文字签批</br>
	 * @param bitmap
	 * 需要显示的图片
	 * @param isOnlyRead
	 * true时禁用图片控件
	 */
	public void showRevisionImage(Bitmap bitmap,boolean isOnlyRead){
		// Hides both input layers and the grid. Passing false for isOnlyRead leaves the image
		// view's enabled state as it was.
		revisionImageView.setVisibility(View.VISIBLE);
		
		revisionImageView.setImageBitmap(bitmap);
		revisionImageView.setScaleType(imageScaleType);
		if(isOnlyRead){
			revisionImageView.setEnabled(false);
		}
		
		wordEditText.setVisibility(View.GONE);
		signView.setVisibility(View.GONE);
		if(gridBackgroundImage != null && gridBackgroundImage.getVisibility() == View.VISIBLE){
			gridBackgroundImage.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * 【概要说明】设置批注是否为只读属性</br>
	 * 【详细说明】设置批注是否为只读属性</br>
	 * @param onlyRead
	 * 只读标志 true:只读, false:可批注
	 */
	public void setOnlyRead(boolean onlyRead){
		this.onlyRead = onlyRead;
		if(this.onlyRead){
			signView.lockView();
			wordEditText.setEnabled(false);
		}else{
			signView.unLockView();
			wordEditText.setEnabled(true);
		}
	}
	
	/**
	 * 【概要说明】设置印章文字</br>
	 * 【详细说明】设置印章文字</br>
	 * @param text
	 * 印章文字
	 */
	public void setStampText(String text){
		stampText = text;
	}
	
	/**
	 * 【概要说明】设置印章文字底部间距</br>
	 * 【详细说明】设置印章文字底部间距</br>
	 * @param bottom_space
	 * 底部间距
	 */
	public void setStampTextBottomSpace(int bottom_space){
		imageHelper.setStampBottomSpace(bottom_space);
	}
	
	/**
	 * 【概要说明】设置时间戳信息</br>
	 * 【详细说明】设置时间戳信息</br>
	 * @param timeTextWidth
	 * 时间文字宽度
	 * @param timeTextHeight
	 * 时间文字高度
	 * @param timeTextSpace
	 * 时间文字间距
	 * @param timeTextSize
	 * 文字大小
	 * @param timeTextColor
	 * 文字颜色
	 * @param timeAlign
	 * 文字对齐方式 居左，居右，居中
	 */
	public void setTimeTextInfo(int timeTextWidth,int timeTextHeight,
			int timeTextSpace,int timeTextSize,int timeTextColor,Paint.Align timeAlign){
		imageHelper.setTimeTextInfo(timeTextWidth, timeTextHeight, timeTextSpace, timeTextSize, timeTextColor, timeAlign);
	}
	
	
	
	/**
	 * 【概要说明】保存批注后结果图片</br>
	 * 【详细说明】保存批注后结果图片</br>
	 * @param userName
	 * 用户名称(此方法中未使用)
	 * @param isAddStamp
	 * 是否添加印章(此方法中未使用)
	 * @return
	 * 返回保存成功的图片Bitmap;return bitmap 可能为null
	 */
	public Bitmap saveRevisionImage(String userName,boolean isAddStamp){
    	// Captures the whole layout, so every visible layer appears in the result.
    	Bitmap bmp = imageHelper.captureView(this);
    	if(bmp != null){
			return Bitmap.createBitmap(bmp);
    	}
    	return null;
    }

	/**
	 * 【概要说明】导出盖章坐标区</br>
	 * 【详细说明】导出盖章坐标区</br>
	 * @return
	 * 导出盖章坐标区
	 */
    public RectF exportSignValidArea(){
    	// Returns null when the pen layer has no content.
    	if(!signView.isEmpty()){
    		return signView.getCoordinatesRect();
    	}
    	return null;
    }
    
    /**
     * 【概要说明】判断签批内容是否为空</br>
     * 【详细说明】笔形签批与文字签批均为空时返回true</br>
     */
    public boolean isEmpty(){
    	// In full-text mode the placeholder characters make the text non-empty, so this returns
    	// false even before anything is typed.
    	if(!signView.isEmpty() || !TextUtils.isEmpty(wordEditText.getText().toString())){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * 【概要说明】设置背景是否为白色</br>
     * 【详细说明】设置背景是否为白色</br>
     * @param isWhite
     * 背景是否为白色
     * true:白色，false:透明
     */
    public void setBgIsWhite(boolean isWhite){
    	isImageBgWhite = isWhite;
    }
    
    /**
	 * 【概要说明】保存覆盖印章区域后结果图片</br>
	 * 【详细说明】保存覆盖印章区域后结果图片</br>
     * @param userName
     * 用户名称(未设置印章文字时用于生成印章文字)
     * @param rectF
     * 覆盖印章区域
     * @return
     * 返回保存成功的图片Bitmap;return bitmap 可能为null
     */
    public Bitmap saveStampRevisionImage(String userName,RectF rectF){
    	// The stamp bitmap gets the rectangle's size, truncated to int, and is merged at the
    	// rectangle's top-left. Example: a rect from (100,50) to (300.7,150) gives a 200x100 stamp
    	// placed at (100,50).
    	Bitmap bmp = imageHelper.captureView(this);
    	if(bmp != null){
    		//保存印章盖章图片
			if(TextUtils.isEmpty(stampText)){
				stampText = userName + "\r\n" 
							+ (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
			}
			Bitmap stampBitmap = imageHelper.createStampBitmap((int)rectF.width(), (int)rectF.height(), stampText);
			float[] src_xy = new float[]{0,0};
			float[] other_xy = new float[]{rectF.left,rectF.top};
			return imageHelper.mergeBitmaps(bmp, stampBitmap, isImageBgWhite, 
					src_xy, other_xy);
    	}else{
    		return null;
    	}
    }
    
    /**
	 * 【概要说明】保存批注盖章后图片</br>
	 * 【详细说明】保存批注有效区域图片，可添加印章</br>
	 * @param userName
	 * 用户名称(当isAddStamp为true且未设置印章文字时有效)
	 * @param isAddStamp
	 * 是否添加印章
	 * @return
	 * 返回保存成功的图片Bitmap;return bitmap 可能为null
	 */
	public Bitmap saveRevisionValidImage(String userName,boolean isAddStamp){
		// Unlike the edit view's version, this passes isImageBgWhite to addStamp instead of a
		// fixed true.
		Bitmap bitmap = imageHelper.captureView(this);
    	if(bitmap != null){
    		Bitmap cut_bmp = imageHelper.cutValidArea(bitmap, false);
    		if(cut_bmp != null){
    	    	if(isAddStamp){
    	    		if(TextUtils.isEmpty(stampText)){
    					stampText = userName + "\r\n" 
    								+ (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
    				}
    	    		Bitmap time_bmp = imageHelper.addStamp(cut_bmp, stampText, isImageBgWhite);
    	    		return time_bmp;
    	    	}else{
    	    		return Bitmap.createBitmap(cut_bmp);
    	    	}
    		}
    	}
    	return null;
	}
    
	/**
	 * 【概要说明】笔形签批</br>
	 * 【详细说明】用于切换成笔形签批的视图</br>
	 */
	public void useWriteSign(){
    	// Leaves the grid and revisionImageView visibility unchanged.
    	this.signView.setVisibility(View.VISIBLE);
    	this.wordEditText.setVisibility(View.GONE);
	}
	
	/**
	 * 【概要说明】文字签批</br>
	 * 【详细说明】用于切换成文字签批的视图</br>
	 */
	public void useWordSign(){
    	// The cursor is shown again here because saveValidWord and saveWord hide it before
    	// capturing.
    	this.signView.setVisibility(View.GONE);
    	this.wordEditText.setVisibility(View.VISIBLE);
    	this.wordEditText.setCursorVisible(true);
    	if(this.gridBackgroundImage != null && this.gridBackgroundImage.getVisibility() == View.VISIBLE){
    		this.gridBackgroundImage.setVisibility(View.GONE);
    	} 
	}
    
	/**
	 * 【概要说明】设置对批注原本样式</br>
	 * 【详细说明】设置显示批注图片的样式，默认为ScaleType.CENTER</br>
	 * @param type
	 * 图片缩放和剪裁方式
	 */
	public void setImageScaleType(ImageView.ScaleType type){
		imageScaleType = type;
	}

	/**
	 * 【概要说明】恢复上一笔画</br>
	 * 【详细说明】恢复上一笔画</br>
	 */
	public void redoSign(){
		// Redo, clear, undo and the auto-save time act only while the pen layer is visible;
		// otherwise the call has no effect.
		if(signView.getVisibility() == View.VISIBLE){
			signView.redo();
		}
	}
	
	/**
	 * 【概要说明】清除批注签名</br>
	 * 【详细说明】清除笔形签名</br>
	 */
	public void clearSign(){
		if(signView.getVisibility() == View.VISIBLE){
			signView.clear();
		}
	}
	
	/**
	 * 【概要】添加全文数量空格渲染</br>
	 * 【详细】按全文模式数量填充"\b\t"占位</br>
	 */
	private void fillFullTextPlaceholder() {
		// The text is cleared first so a refill replaces any existing content instead of adding to
		// it.
		wordEditText.setText("");
		wordEditText.setDrawingCacheEnabled(true);
		for (int i = 0; i < fullModeTextSize; i++) {
			wordEditText.append("\b\t");
		}
	}
	
	/**
	 * 【概要说明】清除文字</br>
	 * 【详细说明】清除文字签批内容</br>
	 */
	public void clearWord(){
		if(wordEditText.getVisibility() == View.VISIBLE){//文字清空
			if(isFullTextMode){
				fillFullTextPlaceholder();
			}else{
				wordEditText.setText("");
			}
		}
	}
    
	/**
	 * 【概要说明】撤销上一笔画</br>
	 * 【详细说明】撤销上一笔画</br>
	 */
	public void undoSign(){
		if(signView.getVisibility() == View.VISIBLE){
			signView.undo();
		}
	}

	/**
     * 【概要说明】设置后台线程自动响应时间</br>
     * 【详细说明】设置手写板自动保存的时间</br>
     * @param time
     * 自动保存的时间
     */
	public void setGridStyleAutoSaveTime(long time){
		if(signView.getVisibility() == View.VISIBLE){
			signView.setAutoSaveTime(time);
		}
	}
	
	   /**
     * 【概要说明】保存笔形批注的有效区域图片结果</br>
     * 【详细说明】手写后导出的图片中有效的区域</br>
     * @return
     * 返回保存成功的Bitmap对象;return bitmap 可能为null
     */
    public Bitmap saveValidSign(){
    	Bitmap bitmap = null;
		if(signView.getVisibility() == View.VISIBLE 
				&& !signView.isEmpty()){
			// Exports only the area of the rectangle that signView computes, not the full view.
			bitmap = signView.exportToBitmapArea(signView.getAdjustiveCoordinatesRect(2));
		}
    	return bitmap;
    }
    
    /**
     * 【概要说明】获取签批区的原始图片</br>
     * 【详细说明】获取签批区的原始图片</br>
     * @return
     * 返回图片对象
     */
    public Bitmap saveSign(){
    	Bitmap bitmap = null;
		if(signView.getVisibility() == View.VISIBLE 
				&& !signView.isEmpty()){
			// Uses the pen view's own width and height, so the whole pad is exported.
			bitmap = signView.exportToBitmapArea(new RectF(0, 0, signView.getWidth(), signView.getHeight()));
		}
    	return bitmap;
    }
    
    
    /**
     * 【概要说明】导出文字批注的有效范围图片</br>
     * 【详细说明】获取批注后有效文字的范围图</br>
     * @return
     * 返回图片对象
     */
    public Bitmap saveValidWord(){
    	Bitmap bitmap = null;
    	if(wordEditText.getVisibility() == View.VISIBLE 
    			&& !TextUtils.isEmpty(wordEditText.getText().toString())){
    		//文字签名
    		wordEditText.setCursorVisible(false);
    		Bitmap cache = imageHelper.captureView(wordEditText);
    		if (cache != null) {
				bitmap = imageHelper.cutValidArea(cache, false);
			}
    	}
    	return bitmap;
    }
    
    /**
     * 【概要说明】获取原始的文字签批图片</br>
     * 【详细说明】获取原始的文字签批图片</br>
     * @return
     * 返回图片对象
     */
    public Bitmap saveWord(){
    	Bitmap bitmap = null;
    	if(wordEditText.getVisibility() == View.VISIBLE 
    			&& !TextUtils.isEmpty(wordEditText.getText().toString())){
    		//文字签名
    		wordEditText.setCursorVisible(false);
    		Bitmap cache = imageHelper.captureView(wordEditText);
    		if (cache != null) {
    			// Writes to a fixed name in the cache directory and decodes the file back; each
    			// call overwrites the previous temp.png.
    			String temp_path = context.getCacheDir() + File.separator + "temp.png";
    			imageHelper.saveBitmap(temp_path, cache, Bitmap.CompressFormat.PNG, true);
    			bitmap = imageHelper.decodeFile(new File(temp_path));
			}
    	}
    	return bitmap;
    }

    /**
     * 【概要说明】配置批注笔形样式</br>
     * 【详细说明】配置批注笔形样式</br>
     * @param color
     * 颜色
     * @param width
     * 笔粗
     * @param type
     * 笔形样式,详见{@link #TYPE_BALLPEN};{@link #TYPE_BRUSHPEN};{@link #TYPE_PENCIL};{@link #TYPE_WATERPEN}
     */
    public void configSign(int color,float width,int type){
    	this.signView.setPenColor(color);
    	this.signView.setPenSize(width);
    	this.signView.setPenType(type);
    }
    
    /**
     * 【概要说明】配置批注文字样式</br>
     * 【详细说明】配置批注文字样式</br>
     * @param color
     * 文字颜色
     * @param size
     * 文字尺寸
     * @param typeface
     * 文字字体
     */
    public void configWord(int color,float size,Typeface typeface){
    	this.wordEditText.setTextColor(color);
    	this.wordEditText.setTextSize(size);
    	this.wordEditText.setTypeface(typeface);
    }

    /**
     * 【概要说明】设置笔形批注</br>
     * 【详细说明】按当前笔粗设置自适应值，并开启内容自动保存</br>
     * @param handler
     * 接收自动保存内容的回调
     */
    public void setRevisionHandler(Handler handler){
    	// The adjustive value comes from the pen size at this moment, so configSign should run
    	// before this call.
    	signView.setAdjustiveValue(signView.getPenSize());
    	signView.setCanAutoSaveContent(true, handler);
    }
    
    /**
     * 【概要说明】取消批注回调方法
     * 【详细说明】关闭笔形批注的内容自动保存。
     */
    public void cancelRevisionHandler(){
    	signView.cancelAutoSaveContent();
    }

    /**
	 * 【概要说明】设置手写板使用的授权</br>
	 * 【详细说明】设置手写板使用的授权</br>
	 * @param activity
	 * 控件所在的Activity
	 * @param copyRight
	 * 授权码
	 */
	public void setCopyRight(Activity activity,String copyRight){
		if(activity != null){
			// Does nothing when activity is null.
			this.signView.setAuthorization(activity, activity,copyRight, "4",  "", "");
		}
	}
	
	/**
	 * 【概要说明】设置笔形显示视图是否显示背景</br>
	 * 【详细说明】显示格子背景图片</br>
	 * @param isGridStyle
	 * true是显示背景样式图片
	 * false是不显示背景样式图片
	 */
	public void setGridStyle(boolean isGridStyle){
		if(isGridStyle){
			this.gridBackgroundImage.setVisibility(View.VISIBLE);
			// Loads the grid asset again on every call.
			Bitmap bitmap = imageHelper.loadAsset(context, "almetix_matts.png");
			this.gridBackgroundImage.setImageBitmap(bitmap);
			// Also makes revisionImageView visible along with the grid.
			this.revisionImageView.setVisibility(View.VISIBLE);
		}else{
			this.gridBackgroundImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 【概要说明】控件显示的大小</br>
	 * 【详细说明】控件显示的大小</br>
	 * @param show_pixel
	 * 显示的正方形的大小
	 */
	public void setShowSize(int show_pixel){
    	// getLayoutParams is dereferenced, so the view must already have layout params from a
    	// parent.
    	ViewGroup.LayoutParams params = getLayoutParams();
    	params.width = show_pixel;
    	params.height = show_pixel;
    	setLayoutParams(params);
	}
	
	/**
	 * 【概要说明】获取印章文字</br>
	 * 【详细说明】获取印章文字</br>
	 * @return
	 * 返回设置的印章文字
	 */
	public String getStampText(){
		return stampText;
	}
	
	public int getTime_textSize(){
		return imageHelper.getTimeTextSize();
	}
	public int getTime_textColor(){
		return imageHelper.getTimeTextColor();
	}
	public Paint.Align getTime_textAlign(){
		return imageHelper.getTimeTextAlign();
	}
	public int getTimeTextWidth(){
		return imageHelper.getTimeTextWidth();
	}
	public int getTimeTextHeight(){
		return imageHelper.getTimeTextHeight();
	}
	public int getTimeTextSpace(){
		return imageHelper.getTimeTextSpace();
	}
	
	
	public void setCommonText(String text) {
		if(isFullTextMode){//全文模式替换占位内容
			// Overwrites as many placeholder characters as the text is long, starting at the
			// cursor, or at the start when there is none; the range stops at the end of the text.
			int index = Math.max(wordEditText.getSelectionStart(), 0);
			Editable editable = wordEditText.getText();
			// Example: cursor 4, text "ok", length 1000: characters 4 and 5 are deleted and "ok"
			// is inserted, so the length stays 1000. With the cursor at 999, only one character is
			// deleted and the length becomes 1001.
			editable.delete(index, Math.min(index + text.length(), editable.length()));
			editable.insert(index, text);
		}else{
			// Outside full-text mode the text always goes to the end, whatever the cursor
			// position.
			wordEditText.append(text);
		}
	}
	
	/**
	 * 【概要】设置是否支持ebenny7手写板</br>
	 * 【详细】设置是否支持ebenny7手写板</br>
	 * @param isSupport
	 */
	public void setSignSupportEbenMode(boolean isSupport){
		signView.setSupportEbenT7Mode(isSupport);
	}
	
	/**
	 * 
	 * 【概要】设置手写板是否可以写</br>
	 * 【详细】设置手写板是否可以写</br>
	 * @param enabled
	 */
	public void setSignEnabled(boolean enabled){
		signView.setCanDraw(enabled);
	}
	
	/**
	 * The field name is joined to each suffix without a separator; for example, field "a" gives
	 * "atempSignBitmap.png" in the files directory. The old final result is deleted so the next
	 * merge starts without it, but file references already set are kept.
	 */
	public void setFieldName(String field_name){
		fieldName = field_name;
		tempSignPath = context.getFilesDir() + File.separator + field_name + "tempSignBitmap.png";
		tempWordPath = context.getFilesDir() + File.separator + field_name + "tempWordBitmap.png";
		tempSignaturePath = context.getFilesDir() + File.separator + field_name + "tempSignatureBitmap.png";
		finalFieldPath = context.getFilesDir() + File.separator + field_name  +  "finalFieldBitmap.png";
		finalHistoryPath = context.getFilesDir() + File.separator + field_name + "finalHistoryBitmap.png";
		finalFieldFile = new File(finalFieldPath);
		if(finalFieldFile.exists()){
			finalFieldFile.delete();
		}
	}
	
	public String getFieldName(){
		return fieldName;
	}
	
	
	/**
	 * Calls naming a different field than the current fieldName are ignored.
	 */
	public void saveFieldSignBitmap(String field_name,Bitmap bitmap){
		if(fieldName.equals(field_name)){
			imageHelper.saveBitmap(tempSignPath, bitmap, Bitmap.CompressFormat.PNG, true);
			signFile = new File(tempSignPath);
		}
	}
	
	public void saveFieldWordBitmap(String field_name,Bitmap bitmap){
		if(fieldName.equals(field_name)){
			imageHelper.saveBitmap(tempWordPath, bitmap, Bitmap.CompressFormat.PNG, true);
			wordFile = new File(tempWordPath);
		}
	}
	
	public void saveFieldSignatureBitmap(String field_name,Bitmap bitmap){
		if(fieldName.equals(field_name)){
			imageHelper.saveBitmap(tempSignaturePath, bitmap, Bitmap.CompressFormat.PNG, true);
			signatureFile = new File(tempSignaturePath);
		}
	}
	
	/**
	 * 保存中签批历史批注
	 * @param field_name
	 * @param bitmap
	 */
	public void saveFieldHistoryBimtap(String field_name,Bitmap bitmap){
		if(fieldName.equals(field_name)){
			imageHelper.saveBitmap(finalHistoryPath, bitmap, Bitmap.CompressFormat.PNG, true);
			historyFile = new File(finalHistoryPath);
		}
	}
	
	/**
	 * The result is built in stages. First sign and word are merged, with sign as the first
	 * argument. Then the stored final result is merged, passed first. Next comes signature, then
	 * history, each passed as the first argument. At each stage, a null result falls back to that
	 * file alone. The result is saved as the new final file.
	 */
	public Bitmap getFieldBitmapByName(String field_name){
		Bitmap result_bmp = null;
		if(!onlyRead && fieldName.equals(field_name)){
			Bitmap field_bitmap = null;
			if(signFile != null && signFile.exists()
				&& wordFile != null && wordFile.exists()){
				Bitmap sign_bitmap = imageHelper.decodeFile(signFile);
				Bitmap word_bitmap = imageHelper.decodeFile(wordFile);
				field_bitmap = imageHelper.mergeBitmaps(sign_bitmap, 
															word_bitmap, 
															isImageBgWhite,
															new float[]{0,0},
															new float[]{0,0});
			}else if(wordFile != null && wordFile.exists()){
				field_bitmap = imageHelper.decodeFile(wordFile);
			}else if(signFile != null && signFile.exists()){
				field_bitmap = imageHelper.decodeFile(signFile);
			}
			//局部域图片
			if(finalFieldFile.exists() && field_bitmap != null){
				Bitmap history_bmp = imageHelper.decodeFile(finalFieldFile);
				result_bmp = imageHelper.mergeBitmaps(history_bmp, 
						field_bitmap, 
						isImageBgWhite,
						new float[]{0,0},
						new float[]{0,0});
			}else if(finalFieldFile.exists()){
				result_bmp = imageHelper.decodeFile(finalFieldFile);
			}else{
				result_bmp = field_bitmap;
			}
			
			//签章一次
			if(result_bmp != null){
				if(signatureFile != null && signatureFile.exists()){
					Bitmap signature_bmp = imageHelper.decodeFile(signatureFile);
					result_bmp = imageHelper.mergeBitmaps(signature_bmp, 
							result_bmp, 
							isImageBgWhite,
							new float[]{0,0},
							new float[]{0,0});
				}
			}else if(signatureFile != null && signatureFile.exists()){
				result_bmp = imageHelper.decodeFile(signatureFile);
			}
			
			//签章二次
			if(result_bmp != null){
				if(historyFile != null && historyFile.exists()){
					Bitmap history_bmp = imageHelper.decodeFile(historyFile);
					result_bmp = imageHelper.mergeBitmaps(history_bmp, 
							result_bmp, 
							isImageBgWhite,
							new float[]{0,0},
							new float[]{0,0});
				}
			}else if(historyFile != null && historyFile.exists()){
				result_bmp = imageHelper.decodeFile(historyFile);
			}
			
			//保存最终结果
			if(result_bmp != null){
				imageHelper.saveBitmap(finalFieldPath, result_bmp, Bitmap.CompressFormat.PNG, true);
			}
		}
		// Runs even when the name does not match or onlyRead is set. Temp files stay on disk, but
		// they must be saved again before a later call will merge them.
		signFile = null;
		wordFile = null;
		signatureFile = null;
		historyFile = null;
		return result_bmp;
	}
}
