/*
 * Holds the values that relate a page to the view showing it, and does no computation of its own.
 * The constructor sets the page size, both zoom values, rotation, view size and the
 * width-alignment flag. Density, scale and the left, top, right and bottom bounds stay at zero
 * until their setters run. Accessors with underscores in their names, such as getVector_imagezoom
 * and isPageAlign_WIDTH, read and write the camel-case fields vectorImagezoom and pageAlignWidth.
 */
package com.almetix.kinggridsign;

public class VectorInfo  {
	
	private float 	actWidth;
	private float 	actHeight;
	/**
	 * These four bounds are never set by the constructor and keep their default of 0 until their
	 * setters run.
	 */
	private float 	left;
	private float 	bottom;
	private float 	right;
	private float 	top;
	/**
	 * Starts at 0 until setDensity is called.
	 */
	private float 	density;
	
	private int   	viewWidth;
	private int     viewHeight;
	private float 	zoomFactor;
	private float 	vectorImagezoom;
	private int 	rotate;
	private float 	scale;
	private boolean pageAlignWidth;
	
	/**
	 * The order is page width and height, vector image zoom, then zoom factor, rotation, view
	 * width and height, and the alignment flag. The two zoom floats are easy to swap by mistake,
	 * and nothing checks their order.
	 */
	public VectorInfo(float actUserWidth, float actUserHeight,
			float vector_imagezoom, float zoomFactor, int rotate, int viewWidth, int viewHeight, boolean isPageAlign_WIDTH){
		this.pageAlignWidth = true;
		this.actWidth = actUserWidth;
		this.actHeight = actUserHeight;
		this.rotate = rotate;
		this.vectorImagezoom = vector_imagezoom;
		
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.zoomFactor = zoomFactor;
		this.pageAlignWidth = isPageAlign_WIDTH;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getVector_imagezoom() {
		return vectorImagezoom;
	}

	public void setVector_imagezoom(float vector_imagezoom) {
		this.vectorImagezoom = vector_imagezoom;
	}

	public float getActWidth() {
		return actWidth;
	}

	public void setActWidth(float actUserWidth) {
		this.actWidth = actUserWidth;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public float getActHeight() {
		return actHeight;
	}

	public void setActHeight(float actUserHeight) {
		this.actHeight = actUserHeight;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isPageAlign_WIDTH() {
		return pageAlignWidth;
	}

	public void setPageAlign_WIDTH(boolean isPageAlign_WIDTH) {
		this.pageAlignWidth = isPageAlign_WIDTH;
	}

}
