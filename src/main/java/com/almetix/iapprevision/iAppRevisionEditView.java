/*
 * Wraps one AlmeTixEditText in a transparent, disabled ScrollView and forwards the editing
 * commands (clear, undo, space, enter, bitmap insertion) to it. Image export calls
 * editText.saveEditText. The shared RevisionImageHelper singleton then optionally crops the result
 * and optionally adds a stamp. Stamp spacing and time-text settings are written to and read back
 * from that singleton, so every other user of it sees them. insertScaleBitmap raises a flag, and
 * the next onDraw consumes it to scroll down once the edit text's line count has changed.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.almetix.kinggridsign.AlmeTixEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Scroll container wrapping one AlmeTixEditText; it is disabled and has no visible scrollbar, so
 * scrolling is driven from code in onDraw.
 */
public class iAppRevisionEditView extends ScrollView 
{
	private AlmeTixEditText editText;
	
	private RevisionImageHelper imageHelper;
	
	/**
	 * Starts at 1, so an insertion that leaves the text at one line causes no scroll.
	 */
	private int lastLineCount = 1;
	
	/**
	 * Set only by insertScaleBitmap and cleared by the first onDraw that sees it, so each
	 * insertion gets at most one scroll check.
	 */
	private boolean pendingScroll = false;
	
	
	public iAppRevisionEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}

	public iAppRevisionEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public iAppRevisionEditView(Context context) {
		super(context);
		
		initView(context);
	}
	
    private void initView(Context context){
    	imageHelper = RevisionImageHelper.getInstance();
    	
		initEditText(context);
		
        setBackgroundColor(Color.TRANSPARENT); 
        setEnabled(false);
        setVerticalScrollBarEnabled(false); 
	}
    
    /**
     * Strokes the canvas clip bounds with a 5 px gray line; the stroke is centred on the edge, so
     * about half of it falls outside the clip and is not drawn.
     */
    private void drawBorder(Canvas canvas){
		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawRect(rect, paint);
    }
    
    /**
     * Width matches the parent and height wraps the content, so the edit text can grow taller than
     * the viewport and be scrolled by onDraw.
     */
    private void initEditText(Context context){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		editText = new AlmeTixEditText(context);
		addView(editText, params);
		editText.setFocusable(false);
	}
	
	public void clearEditText(){
		editText.clearEditText();
	}
    
	public void undoEditText(){
		editText.undoEditText();
	}
	
	/**
	 * Both save methods use this text when isAddStamp is true; if it is null or empty they build
	 * one and store it here.
	 */
	public void setEditStampText(String text){
		stampText = text;
	}
	
	public void setEditStampTextBottomSpace(int bottom_space){
		imageHelper.setStampBottomSpace(bottom_space);
	}
	
	//时间文字宽，高，间距，大小，颜色，对齐方式
	public void setEditTimeTextInfo(int timeTextWidth,int timeTextHeight,int timeTextSpace,int timeTextSize,int timeTextColor,Paint.Align timeAlign){
		imageHelper.setTimeTextInfo(timeTextWidth, timeTextHeight, timeTextSpace, timeTextSize, timeTextColor, timeAlign);
	}
	
	/**
	 * Returns null when saveEditText or cutValidArea yields null. A stamp text generated here is
	 * kept in stampText, so later saves reuse the same user name and date instead of rebuilding
	 * it.
	 */
	public Bitmap saveRevisionValidImage(String userName,boolean isAddStamp){
		Bitmap bitmap = editText.saveEditText();
    	if(bitmap != null){
    		Bitmap cut_bmp = imageHelper.cutValidArea(bitmap, false);
    		if(cut_bmp != null){
    	    	if(isAddStamp){
    	    		if(TextUtils.isEmpty(stampText)){
    					stampText = userName + "\r\n" 
    								+ (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
    				}
    	    		Bitmap time_bmp = imageHelper.addStamp(cut_bmp, stampText, true);
    	    		return time_bmp;
    	    	}else{
    	    		return Bitmap.createBitmap(cut_bmp);
    	    	}
    		}
    	}
    	return null;
	}
	
	/**
	 * Same as saveRevisionValidImage but without cropping, so the stamp goes on the full edit-text
	 * bitmap.
	 */
	public Bitmap saveRevisionImage(String userName,boolean isAddStamp){
		Bitmap bmp = editText.saveEditText();
    	if(bmp != null){
    		if(isAddStamp){
    			if(TextUtils.isEmpty(stampText)){
    				stampText = userName + "\r\n" 
    							+ (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
    			}
    			Bitmap time_bmp = imageHelper.addStamp(Bitmap.createBitmap(bmp), stampText, true);
    			return time_bmp;
    		}else{
    			return Bitmap.createBitmap(bmp);
    		}
    	}
    	return null;
	}
	
	public void spaceEditText(){
		editText.spaceEditText();
	}
	
	public void setSpaceSize(int size){
		// Writes a static field, so the value applies to every AlmeTixEditText in the process,
		// not just this one.
		AlmeTixEditText.blank_size = size;
	}
	
	public void enterEditText(){
		editText.enterEditText();
	}
	
	/**
	 * Also read by onDraw as the unit of its scroll distance.
	 */
	public void setLineHeight(int height){
		AlmeTixEditText.line_height = height;
	}
	public int getLineHeight(){
		return AlmeTixEditText.line_height;
	}
	public Bitmap scaleBitmap(Bitmap bmp,float scale){
		return editText.scaleBitmap(bmp, scale);
	}
	/**
	 * The flag is raised before inserting; the scroll check itself waits for the next onDraw
	 * instead of running here.
	 */
	public void insertScaleBitmap(Bitmap mBitmap){
		pendingScroll = true;
		editText.insertScaleBitmap(mBitmap);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBorder(canvas);
		if (pendingScroll){
			pendingScroll = false;
			// Scrolls only when the line count differs from the stored one. Example: 3 lines with
			// a stored 1 stores 3 and scrolls 4*line_height.
			if(editText.getLineCount() != lastLineCount){
				lastLineCount = editText.getLineCount();
				scrollBy(0, AlmeTixEditText.line_height*(editText.getLineCount()+1));
			}
		}
	}
	
	/**
	 * Shared by setEditStampText, getEditStampText and both save methods.
	 */
	private String stampText;
	public String getEditStampText(){
		return stampText;
	}
	
	/**
	 * These getters return the time-text values held by the shared helper, which may have been set
	 * by another view.
	 */
	public int getEditTime_textSize(){
		return imageHelper.getTimeTextSize();
	}
	public int getEditTime_textColor(){
		return imageHelper.getTimeTextColor();
	}
	public Paint.Align getEditTime_textAlign(){
		return imageHelper.getTimeTextAlign();
	}
	public int getEditTimeTextWidth(){
		return imageHelper.getTimeTextWidth();
	}
	public int getEditTimeTextHeight(){
		return imageHelper.getTimeTextHeight();
	}
	public int getEditTimeTextSpace(){
		return imageHelper.getTimeTextSpace();
	}
	
}
