/*
 * Receives each smoothed point; drawConnection is false only for a stroke's final point.
 */
package com.almetix.kinggridsign;

/**
 * 点监听
 *
 */
interface PointListener{

	public void plot(Point point, boolean drawConnection);
	
}
