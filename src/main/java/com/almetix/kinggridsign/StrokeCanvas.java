/*
 * Target for stroke drawing: the draw calls paint shapes and bitmaps in buffer coordinates, and
 * renderTo copies the result onto a view canvas, shifted by the given offset.
 */
package com.almetix.kinggridsign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Interface definition for canvas for rendering strokes.
 */
interface StrokeCanvas {
	
	public void drawRect(float left, float top, float right, float bottom,
			Paint paint);

	public void drawCircle(float cx, float cy, float radius, Paint paint);

	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint);

	public void renderTo(Canvas drawCanvas, float offsetX, float offsetY);
}
