/*
 * Builds a text pad whose content is added by code instead of typed: scaled images and blank
 * squares are appended as image spans, newlines are appended directly, and the text can be undone,
 * cleared or captured as a bitmap. The static line_height and blank_size are shared by every
 * instance, and only the first init ever run converts them from dp to pixels. Each instance
 * creates its blank square bitmap on the first spaceEditText call and reuses it for every later
 * blank.
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 文本控件
 *
 */
public class AlmeTixEditText extends EditText{

        /**
         * Treated as dp: the first init multiplies it by the screen density, e.g. 100 at density
         * 2.0 becomes 200 px.
         */
        public static int line_height = 100;
        public static int blank_size = 10; //默认空格大小
        /**
         * Keeps the dp-to-pixel conversion to a single run; without it, a second instance at
         * density 2.0 would scale blank_size from 20 to 40.
         */
        private static boolean densityApplied = false;
        private Context context;
        private DisplayMetrics metrics;
        private Bitmap blankBitmap;

        public AlmeTixEditText(Context context) {
                super(context);
                init(context);
        }

        public AlmeTixEditText(Context context, AttributeSet attrs, int defStyle){
                super(context, attrs, defStyle);
                init(context);
        }

        public AlmeTixEditText(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(context);
        }

        private void init(Context context){
                this.context = context;
                setPadding(0, 0, 0, 0);
                setBackgroundColor(Color.TRANSPARENT);
                // The overridden setInputType runs here too, so the view still becomes multi-line
                // with a visible cursor.
                setInputType(InputType.TYPE_NULL);
                setCursorVisible(true);
                setGravity(Gravity.TOP | Gravity.LEFT);
                
        		metrics = context.getResources().getDisplayMetrics();
        		if(!densityApplied){
        			densityApplied = true;
        			line_height = (int)(line_height * metrics.density);
        			blank_size = (int)(blank_size * metrics.density);
        		}
        }

        /**
         * Reapplies multi-line and a visible cursor after every input type change, because a new
         * input type could otherwise leave the view single-line.
         */
        @Override
        public void setInputType(int type) {
                super.setInputType(type);
                this.setSingleLine(false);
                this.setCursorVisible(true);
        }

        /**
         * 插入缩放的图片
         */
        public void insertScaleBitmap(Bitmap mBitmap){
                // Each image rides on a one-character placeholder, so undo treats an image as a
                // single non-blank character.
                SpannableString spannableString = new SpannableString("1");
                ImageSpan imageSpan = new ImageSpan(context, mBitmap);
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                this.append(spannableString);
        }

        /**
         * 按比例缩放图片
         * @param origin 原图
         * @param ratio 比例
         * @return 新的bitmap
         */
        public Bitmap scaleBitmap(Bitmap origin, float ratio) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                // Scales both axes by the same ratio with filtering on, e.g. ratio 0.5 turns a
                // 200x100 bitmap into 100x50.
                return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        }

        /**
         * 撤销上一次文本编辑
         */
        public void undoEditText() {
                Editable ea = this.getText();
            int mSelLast   = this.getSelectionEnd();
                if(mSelLast < 1){
                        return;
                }
                    // Walks back over trailing whitespace and drops the first non-blank character
                    // found, together with everything after it, including text past the cursor.
                    // E.g. "ab\n" with the cursor at 3 skips the newline, stops on 'b' at index 1,
                    // and leaves "a" with the cursor at 1.
                    int i = mSelLast - 1;
                    while(TextUtils.isEmpty((ea.charAt(i) + "").trim())){
                            if(--i < 0){
                                    i = 0;
                                    break;
                            }
                    }
                    CharSequence s = ea.subSequence(0, i);
                    this.setText(s);
                    this.setSelection(i);
          }

        /**
         * 清空编辑框
         */
        public void clearEditText() {
                this.setText("");
        }

        /**
         * 保存编辑框
         * @return bitmap
         */
        public Bitmap saveEditText() {
                if(!this.isDrawingCacheEnabled()){
               this.setDrawingCacheEnabled(true);
               this.buildDrawingCache();
          }
          // After a save, the view stays non-focusable until focusability is set again.
          this.setFocusable(false);
          Bitmap b = this.getDrawingCache();
          return b;
        }

        /**
         * 添加空格
         */
        public void spaceEditText() {
                // One blank bitmap per instance is reused for every space inserted.
                if(blankBitmap == null){
                        blankBitmap = createBlankBitmap();
                }
                this.insertScaleBitmap(blankBitmap);
        }

        /**
         * 回车
         */
        public void enterEditText() {
                this.append("\n");
        }

        /**
         * 创建指定大小空格bitmap
         * @return Bitmap
         */
        private Bitmap createBlankBitmap(){
                // A new ARGB_8888 bitmap starts fully transparent, so it reserves blank_size
                // pixels of empty space, e.g. 20 px at density 2.0.
                Bitmap bitmap = Bitmap.createBitmap(blank_size, blank_size, Bitmap.Config.ARGB_8888);
                return bitmap;
        }

}
