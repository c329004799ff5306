package com.almetix.kinggridsign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A tiled buffer for drawing strokes. This is a buffer specifically for strokes
 * drawing, all drawing outside of this canvas will be lost. The buffer uses a tiled
 * memory structure, a series of small images that form a single area, for optimised
 * redraws of area based operations.
 */
class DrawBuffer implements StrokeCanvas {
	
	// Maximum tile size.
	private int tileSize = 256;

	// Canvas dimensions.
	private int width;
	private int height;
	
	// Tiled array.
	private int tilesAcross;
	private int tilesDown;
	private Tile[] tiles;
	
	/**
	 * Extra pixels added around each shape when choosing tiles, so antialiased edges just outside
	 * the geometric bounds still reach neighbouring tiles.
	 */
	public static final float margin = 4.0f;

	/**
	 * Constructor.
	 * @param w Starting canvas width
	 * @param h Starting canvas height
	 */
	public DrawBuffer(int w, int h) {
		// Store initial size.
		width = w;
		height = h;				
		// Allocate tiles
		allocateTiles();
	}
	
	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		// Find tiles we need to test.
		int tilel = clampMin(0, (int)Math.floor((left - margin) / tileSize));
		// Covers the shape plus margin, clamped to the grid; e.g. left 250 and right 260 with
		// tileSize 256 give tiles floor(246/256)=0 to floor(264/256)=1.
		int tilet = clampMin(0, (int)Math.floor((top - margin) / tileSize));
		int tiler = clampMax(tilesAcross - 1, (int)Math.floor((right + margin) / tileSize));
		int tileb = clampMax(tilesDown - 1, (int)Math.floor((bottom + margin) / tileSize));
		// Render all appropriate tiles.
		for (int tiley = tilet; tiley <= tileb; tiley++) {
			// Each tile canvas is pre-translated, so the same whole-canvas coordinates are passed
			// to every tile.
			for (int tilex = tilel; tilex <= tiler; tilex++) {
				// Get tile.
				Tile tile = tiles[tiley * tilesAcross + tilex];
				// Draw to tile.
				tile.getCanvas().drawRect(left, top, right, bottom, paint);				
			}
		}
	}
	
	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		// Dirty region.
		float invalR = radius + margin;
		// Find tiles we need to test.
		int tilel = clampMin(0, (int)Math.floor((cx - invalR) / tileSize));
		// Uses the square box of radius plus margin around the centre.
		int tilet = clampMin(0, (int)Math.floor((cy - invalR) / tileSize));
		int tiler = clampMax(tilesAcross - 1, (int)Math.floor((cx + invalR) / tileSize));
		int tileb = clampMax(tilesDown - 1, (int)Math.floor((cy + invalR) / tileSize));
		// Render all appropriate tiles.
		for (int tiley = tilet; tiley <= tileb; tiley++) {
			for (int tilex = tilel; tilex <= tiler; tilex++) {
				// Get tile.
				Tile tile = tiles[tiley * tilesAcross + tilex];
				// Draw to tile.
				tile.getCanvas().drawCircle(cx, cy, radius, paint);				
			}
		}
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		// Find tiles we need to test.
		int tilel = clampMin(0, (int)Math.floor((dst.left - margin) / tileSize));
		int tilet = clampMin(0, (int)Math.floor((dst.top - margin) / tileSize));
		int tiler = clampMax(tilesAcross - 1, (int)Math.floor((dst.right + margin) / tileSize));
		int tileb = clampMax(tilesDown - 1, (int)Math.floor((dst.bottom + margin) / tileSize));
		// Render all appropriate tiles.
		for (int tiley = tilet; tiley <= tileb; tiley++) {
			for (int tilex = tilel; tilex <= tiler; tilex++) {
				// Get tile.
				Tile tile = tiles[tiley * tilesAcross + tilex];
				// Draw to tile.
				tile.getCanvas().drawBitmap(bitmap, src, dst, paint);
			}
		}
	}

	@Override
	public void renderTo(Canvas drawCanvas, float offsetX, float offsetY) {
		// Render all tiles.
		Rect dst = new Rect(0, 0, tileSize, tileSize);
		// Edge tiles are full squares and can reach past the buffer; the clip hides that overhang,
		// e.g. width 300 gives two tiles spanning 512 px.
		drawCanvas.save();
		drawCanvas.translate(-offsetX, -offsetY);
		drawCanvas.clipRect(0, 0, width, height);
		for (int j = 0; j < tilesDown; j++) {
			for (int i = 0; i < tilesAcross; i++) {
				// Render tile.
				dst.offsetTo(i * tileSize, j * tileSize);
				int p = j * tilesAcross + i;
                Tile tile =  tiles[p];
				// A null src draws the whole tile bitmap.
				drawCanvas.drawBitmap(tile.getBitmap(), null, dst, null);
			}
		}
		drawCanvas.restore();
	}
	
	/**
	 * Mode.SRC overwrites every pixel with transparent; the default blending mode would leave the
	 * tiles unchanged.
	 */
	public void clear() {
		// Render all tiles.
		for (int i = 0; i < tiles.length; i++) {
			// Get tile.
			Tile tile = tiles[i];
			// Clear tile.
			tile.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		}
	}

	/**
	 * Argument order is bound first, value second.
	 */
	private int clampMin(int min, int value) {
        return value > min ? value : min;
    }

	private int clampMax(int max, int value) {
        return value < max ? value : max;
    }

	private void allocateTiles() {
		// Calculate size.
		tilesAcross = (width / tileSize) + ((width % tileSize == 0) ? 0 : 1);
		tilesDown = (height / tileSize) + ((height % tileSize == 0) ? 0 : 1);
		// Allocate tiles.
		tiles = new Tile[tilesAcross * tilesDown];
		// Render all tiles.
		for (int j = 0; j < tilesDown; j++) {
			for (int i = 0; i < tilesAcross; i++) {
				// Render tile.
				int p = j * tilesAcross + i;
                // Row-major order, index = row * tilesAcross + column, matching the draw methods.
                Tile t = new Tile(i, j, 0);
                tiles[p] = t;
			}
		}
	}
	
	private class Tile{
		private int tileX;
		private int tileY;
		private Canvas canvas;
		private Bitmap bitmap;
		
		public Tile(int x, int y, int version){
			this.tileX = x;
			this.tileY = y;
			initTile();
		}
		
		private void initTile(){
			// Always a full tileSize square even at the edges, e.g. 256 * 256 * 4 bytes = 256 KiB
			// per tile.
			bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
			if (bitmap != null) {
				canvas = new Canvas(bitmap);
				// Shifts by the tile origin so callers draw in whole-canvas coordinates; in tile
				// (1,0), x 256 lands on the tile's column 0.
				canvas.translate(-tileX * tileSize, -tileY * tileSize);
				canvas.drawBitmap(bitmap, tileX * tileSize, tileY * tileSize, null);
				
			}
		}
		
		public Canvas getCanvas() {
			return canvas;
		}

		public Bitmap getBitmap(){
			return bitmap;
		}
		
	}
}
