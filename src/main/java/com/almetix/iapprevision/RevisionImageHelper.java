/*
 * Builds and edits bitmaps: stamps a line of text under an image, overlays or stacks images, trims
 * transparent borders, and loads and saves bitmaps. addStamp sizes a transparent text layer from
 * the time-text settings and merges it over the source image; the file helpers decode the stored
 * image, combine it with a new one and write PNG back. enableDragAndZoom attaches a touch listener
 * that moves and pinch-scales an ImageView through its image matrix. The single shared instance
 * holds the text settings, so values one caller sets apply to every later stamp.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RevisionImageHelper {
    private static final String TAG = "iAppRevisionInnerUtil";

    /**
     * Defaults for the stamp text: size in pixels for Paint, colour, alignment, the minimum stamp
     * width, and the text height and gap that are added under the image height.
     */
    private int timeTextSize = 20;
    private int timeTextColor = Color.BLACK;
    private Align timeAlign = Paint.Align.CENTER;
    private int timeTextWidth = 250;
    private int timeTextHeight = 15;
    private int timeTextSpace = 10;

    /**
     * Space kept below the text baseline, also counted into the stamp height.
     */
    private int bottomSpace = 5;

    private RevisionImageHelper() {

    }

    private static RevisionImageHelper instance;

    public static RevisionImageHelper getInstance() {
        if (instance == null) {
            instance = new RevisionImageHelper();
        }
        return instance;
    }

    /**
     * Returns the view's own drawing cache built from its current content, not a separate copy, so
     * it changes with the view.
     */
    protected Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap_cache = view.getDrawingCache();
        return bitmap_cache;
    }



    public void setStampBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    /**
     * width is a minimum rather than a fixed stamp width, because createStampBitmap takes the
     * larger of it and the image width; height and space are added below the image height.
     */
    public void setTimeTextInfo(int width, int height, int space, int textSize, int textColor, Align align) {
        this.timeTextWidth = width;
        this.timeTextHeight = height;
        this.timeTextSpace = space;
        this.timeTextSize = textSize;
        this.timeTextColor = textColor;
        this.timeAlign = align;
    }

    /**
     * Example with defaults and a 200x100 image: the stamp is max(250, 200) = 250 wide and 100 +
     * 10 + 15 + 5 = 130 tall, the centred baseline sits at (125, 125), and the result is 250x130
     * with the image at top left and the baseline 25 px below it. Both the input and the stamp are
     * recycled, so the caller must not use bitmap afterwards; a null bitmap returns null.
     */
    public Bitmap addStamp(Bitmap bitmap, String timeInfo, boolean opaque) {
        Bitmap result_bitmap = null;
        if (bitmap != null) {
            Bitmap time_bitmap = createStampBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    timeInfo);

            // Both layers start at the origin: the stamp is at least as large as the image, so the
            // image covers its transparent upper part and the text stays visible below.
            float[] src_xy = new float[]{0f, 0f};
            float[] other_xy = new float[]{0f, 0f};
            result_bitmap = mergeBitmaps(
                    bitmap, time_bitmap, opaque, src_xy, other_xy);

            bitmap.recycle();
            time_bitmap.recycle();
        }
        return result_bitmap;
    }

    /**
     * The stamp is as tall as the image plus the text band, so when merged at the same origin the
     * text lands under the image rather than over it.
     */
    public Bitmap createStampBitmap(int bitmapWidth, int bitmapHeight, String timeText) {

        int stamp_width = 0;
        if (timeTextWidth > bitmapWidth) {
            stamp_width = timeTextWidth;
        } else {
            stamp_width = bitmapWidth;
        }
        Bitmap time_bitmap = drawTimeText(
                stamp_width,
                bitmapHeight + timeTextSpace + timeTextHeight + bottomSpace,
                timeText);

        return time_bitmap;
    }

    /**
     * The canvas takes the larger width and the larger height of the two and ignores the offsets,
     * so content drawn past that size is cut off. bitmap2 is drawn on top. bgWhite fills white
     * first; otherwise the background is transparent. Neither input is recycled here.
     */
    protected Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, boolean bgWhite,
                                    float[] xy1, float[] xy2) {
        int new_bitmap_width = bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();

        int new_bitmap_height = bitmap1.getHeight() > bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();

        Bitmap new_bitmap = Bitmap.createBitmap(new_bitmap_width, new_bitmap_height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(new_bitmap);
        if (bgWhite) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(bitmap1, xy1[0], xy1[1], null);
        canvas.drawBitmap(bitmap2, xy2[0], xy2[1], null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();



        return new_bitmap;
    }


    /**
     * Returns null when either size is zero or negative. The x position follows the alignment
     * because Paint anchors text at x on its left edge, centre or right edge; the baseline sits
     * bottomSpace above the bottom.
     */
    private Bitmap drawTimeText(int width, int height, String timeString) {
        Bitmap time_bitmap;
        if (width > 0 && height > 0) {
            time_bitmap = Bitmap.createBitmap(width,
                    height, Config.ARGB_8888);

            Canvas canvasTemp = new Canvas(time_bitmap);
            // Only the text shows once this is overlaid.
            canvasTemp.drawColor(Color.TRANSPARENT);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(timeTextColor);
            p.setTextSize(timeTextSize);
            p.setTextAlign(timeAlign);
            if (timeAlign == Paint.Align.LEFT) {
                canvasTemp.drawText(timeString, 0, height - bottomSpace, p);
            } else if (timeAlign == Paint.Align.CENTER) {
                canvasTemp.drawText(timeString, width / 2, height - bottomSpace, p);
            } else if (timeAlign == Paint.Align.RIGHT) {
                canvasTemp.drawText(timeString, width, height - bottomSpace, p);
            }
        } else {
            time_bitmap = null;
        }
        return time_bitmap;
    }

    // Lets the user drag the image with one finger and pinch-zoom it with two.
    public void enableDragAndZoom(final ImageView move_view) {
        // Gesture state lives in this anonymous listener, so each call gives the view its own
        // state. savedMatrix holds the image matrix at gesture start and each move rebuilds matrix
        // from it, so offsets and scales are measured from the start of the gesture, not summed
        // per event.
        move_view.setOnTouchListener(new View.OnTouchListener() {
            private float dx;
            private float dy;
            // Indices 0 and 4 of the nine Matrix entries are the x and y scales; 2 and 5 are the x
            // and y translations.
            private float[] matrixValues = new float[9];
            private float imageWidth;
            private float imageHeight = 0.0F;
            private float imageLeft;
            private float imageTop = 0.0F;
            private Matrix matrix = new Matrix();
            private Matrix savedMatrix = new Matrix();
            private PointF startPoint = new PointF();
            private float startDistance;
            private PointF midPoint;
            private int mode = MODE_NONE;
            private static final int MODE_NONE = 0;
            private static final int MODE_DRAG = 1;
            private static final int MODE_ZOOM = 2;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking drops the pointer index bits, so pointer down and up events match
                // whichever finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = MODE_DRAG;
                        savedMatrix.set(move_view.getImageMatrix());
                        startPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture; later moves change nothing until a
                    // finger goes down again.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = MODE_NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // setImageMatrix only takes effect with the MATRIX scale type; the switch
                        // happens on the first move, not on touch-down.
                        move_view.setScaleType(ImageView.ScaleType.MATRIX);
                        if (mode == MODE_DRAG) {
                            matrix.set(savedMatrix);
                            matrix.getValues(matrixValues);
                            imageLeft = matrixValues[2];
                            imageTop = matrixValues[5];
                            // On-screen size is the intrinsic size times the current scale, e.g. a
                            // 400 px wide drawable at scale 0.5 covers 200 px.
                            imageWidth = matrixValues[0] * move_view.getDrawable().getIntrinsicWidth();
                            imageHeight = matrixValues[4] * move_view.getDrawable().getIntrinsicHeight();
                            dx = event.getX() - startPoint.x;
                            dy = event.getY() - startPoint.y;
                            // Example: image left at 20 and a finger move of -50 would put it at
                            // -30, so dx becomes -20 and the image stops at the left edge.
                            keepInView(view, true);
                            matrix.postTranslate(dx, dy);
                            break;
                        }
                        if (mode == MODE_ZOOM && iAppRevisionView.isRevisionImgCanZoom) {
                            float endDis = spacing(event);
                            // Moves that bring the fingers within 10 px are skipped, keeping the
                            // last scale. Example: fingers 100 px apart at start and 150 px now
                            // scale the saved matrix by 1.5 around the start midpoint.
                            if (endDis > 10.0F) {
                                float scale = endDis / startDistance;
                                matrix.set(savedMatrix);
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startDistance = spacing(event);
                        // Fingers closer than 10 px give no zoom centre, so the gesture stays as
                        // it was.
                        if (startDistance > 10.0F) {
                            mode = MODE_ZOOM;
                            midPoint = getMidPoint(event);
                            savedMatrix.set(move_view.getImageMatrix());
                        }
                        break;
                    default:
                        break;
                }
                // Applied on every event, including down and up, where matrix still holds the last
                // computed transform.
                move_view.setImageMatrix(matrix);
                // Returning true consumes the event, which keeps the view delivering the later
                // move and up events to this listener.
                return true;
            }

            // Uses the first two pointers by index only; any third finger is ignored, and fewer
            // than two pointers give 0.
            private float spacing(MotionEvent event) {
                if (event.getPointerCount() >= 2) {
                    float x = event.getX(1) - event.getX(0);
                    float y = event.getY(1) - event.getY(0);
                    return (float) Math.sqrt(x * x + y * y);
                }
                return 0.0F;
            }

            // Needs two pointers; it is only called after spacing returned more than 10, which
            // requires at least two.
            private PointF getMidPoint(MotionEvent event) {
                float midX = (event.getX(1) + event.getX(0)) / 2.0F;
                float midY = (event.getY(1) + event.getY(0)) / 2.0F;
                return new PointF(midX, midY);
            }

            // Clamps the pending move so the image stays inside the view; reports whether it already did.
            private boolean keepInView(View view, boolean isMoveMode) {
                boolean isInArea = true;
                if (imageLeft + dx < 0.0F) {
                    if (isMoveMode) {
                        dx = -imageLeft;
                    }
                    isInArea = false;
                }
                // The checks run in order, so when the scaled image is wider than the view this
                // right-edge value replaces the left one. Example: view 300 wide, image left 20,
                // width 250 and dx 50 put the right edge at 320, so dx becomes 30.
                if (imageLeft + dx + imageWidth > view.getWidth()) {
                    if (isMoveMode) {
                        dx = view.getWidth() - imageLeft - imageWidth;
                    }
                    isInArea = false;
                }
                if (imageTop + dy < 0.0F) {
                    if (isMoveMode) {
                        dy = -imageTop;
                    }
                    isInArea = false;
                }
                if (imageTop + dy + imageHeight > view.getHeight()) {
                    if (isMoveMode) {
                        dy = view.getHeight() - imageTop - imageHeight;
                    }
                    isInArea = false;
                }
                // Lying exactly on the left or top edge counts as inside even if an earlier check
                // failed.
                if (imageLeft + dx == 0.0F || imageTop + dy == 0.0F) {
                    isInArea = true;
                }
                return isInArea;
            }
        });
    }

    // Stacks the bitmap below the one stored at the path and writes the result back as PNG.
    public Bitmap appendBitmapToFile(String file_path, Bitmap bitmap) {
        File file = new File(file_path);
        if (file.exists()) {
            // joinVertically recycles both the decoded bitmap and the passed one, so only the
            // returned bitmap stays usable; the file is deleted first because saveBitmap with
            // false leaves an existing file untouched. Without an existing file the passed bitmap
            // is written and returned as it is.
            Bitmap merged_bitmap = joinVertically(decodeFile(file), bitmap, true);
            file.delete();
            saveBitmap(file_path, merged_bitmap, Bitmap.CompressFormat.PNG, false);
            return merged_bitmap;
        }
        saveBitmap(file_path, bitmap, Bitmap.CompressFormat.PNG, false);
        return bitmap;
    }

    // Draws the bitmap over the one stored at the path and writes the result back as PNG.
    public void overlapToFile(String file_path, Bitmap bitmap) {
        File file = new File(file_path);
        if (file.exists()) {
            float[] src_xy = new float[]{0f, 0f};
            float[] other_xy = new float[]{0f, 0f};
            // mergeBitmaps leaves the passed bitmap alive. The merged bitmap is recycled after
            // saving, so nothing is returned.
            Bitmap merged_bitmap = mergeBitmaps(decodeFile(file), bitmap, true, src_xy, other_xy);
            // Deleted first for the same reason as in appendBitmapToFile: saveBitmap with false
            // skips existing files.
            file.delete();
            saveBitmap(file_path, merged_bitmap, Bitmap.CompressFormat.PNG, false);
            merged_bitmap.recycle();
        } else {
            saveBitmap(file_path, bitmap, Bitmap.CompressFormat.PNG, false);
        }
    }

    /**
     * Width is the larger of the two and height their sum, with the second image drawn from the
     * first's height down. Example: 300x100 above 200x50 gives 300x150, the lower image at y 100
     * and a 100 px strip to its right left white or transparent. Both inputs are recycled before
     * returning, so callers must not use them afterwards.
     */
    protected Bitmap joinVertically(Bitmap first_bitmap, Bitmap second_bitmap, boolean bgWhite) {
        int new_width = first_bitmap.getWidth() > second_bitmap.getWidth() ? first_bitmap.getWidth()
                : second_bitmap.getWidth();
        int new_height = first_bitmap.getHeight() + second_bitmap.getHeight();
        Bitmap new_bitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(new_bitmap);
        if (bgWhite) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(first_bitmap, 0.0F, 0.0F, null);
        canvas.drawBitmap(second_bitmap, 0.0F, first_bitmap.getHeight(), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        first_bitmap.recycle();
        second_bitmap.recycle();
        return new_bitmap;
    }

    // Cuts away the fully transparent rows and columns around the content.
    protected Bitmap cutValidArea(Bitmap bitmap, boolean bgWhite) {
        // Null comes back for a zero-sized bitmap and for one without a non-zero pixel. A pixel
        // counts as empty only when its whole ARGB value is 0, so transparent pixels with colour
        // bits set count as content.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int left = 0;
            int top = 0;
            int right = bitmap.getWidth();
            int bottom = bitmap.getHeight();
            // Each scan stops at the first line with content and keeps the last empty index it
            // passed. Example: in a 10 px wide image with content only in columns 2 to 6, left
            // ends at 1 and right at 7, so the crop spans columns 1 to 6.
            for (int i = 0; i < bitmap.getWidth(); i++) {
                int pix = 0;
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    if (bitmap.getPixel(i, j) != 0) {
                        pix = bitmap.getPixel(i, j);
                        break;
                    }
                }
                if (pix != 0) {
                    break;
                }
                left = i;
            }
            for (int i = 0; i < bitmap.getHeight(); i++) {
                int pix = 0;
                for (int j = 0; j < bitmap.getWidth(); j++) {
                    if (bitmap.getPixel(j, i) != 0) {
                        pix = bitmap.getPixel(j, i);
                        break;
                    }
                }
                if (pix != 0) {
                    break;
                }
                top = i;
            }
            for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
                int pix = 0;
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    if (bitmap.getPixel(i, j) != 0) {
                        pix = bitmap.getPixel(i, j);
                        break;
                    }
                }
                if (pix != 0) {
                    break;
                }
                right = i;
            }
            for (int i = bitmap.getHeight() - 1; i >= 0; i--) {
                int pix = 0;
                for (int j = 0; j < bitmap.getWidth(); j++) {
                    if (bitmap.getPixel(j, i) != 0) {
                        pix = bitmap.getPixel(j, i);
                        break;
                    }
                }
                if (pix != 0) {
                    break;
                }
                bottom = i;
            }
            if (right - left > 0 && bottom - top > 0) {
                // With bgWhite the crop is painted over white in a new bitmap of the same config,
                // so transparent pixels inside it turn white.
                if (bgWhite) {
                    Bitmap bmp = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
                    Bitmap newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmp, 0.0F, 0.0F, null);
                    return newBitmap;
                }
                return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
            }
            return null;
        }
        return null;
    }

    /**
     * With isDeleteExistFile false an existing file is left as it is and nothing is written.
     * Quality 75 matters only for lossy formats such as JPEG; PNG ignores it. Write errors are
     * printed, not reported to the caller.
     */
    public void saveBitmap(String filePath, Bitmap bitmap, Bitmap.CompressFormat format, boolean isDeleteExistFile) {
        File file = new File(filePath);
        if (isDeleteExistFile && file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(format, 75, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null if the asset cannot be opened or read, and BitmapFactory also gives null for
     * data it cannot decode.
     */
    public Bitmap loadAsset(Context context, String filename) {
        Bitmap bitmap = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(filename);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks, then decodes the bytes; null comes
     * back for a missing file, a read error or undecodable data.
     */
    protected Bitmap decodeFile(File file){
        Bitmap mBitmap = null;
        byte[] newBytes = null;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];

                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }

                fis.close();
                bos.close();
                newBytes = bos.toByteArray();

                mBitmap = BitmapFactory.decodeByteArray(newBytes, 0, newBytes.length);

            } catch (IOException ioexception) {
                Log.e(TAG, "getBytesFromFile==" + ioexception.toString());
            }
        }
        return mBitmap;
    }

    /**
     * These getters report the shared settings: the defaults or the last values given to
     * setTimeTextInfo.
     */
    public int getTimeTextSize() {
        return timeTextSize;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public Align getTimeTextAlign() {
        return timeAlign;
    }

    public int getTimeTextWidth() {
        return timeTextWidth;
    }

    public int getTimeTextHeight() {
        return timeTextHeight;
    }

    public int getTimeTextSpace() {
        return timeTextSpace;
    }

}
