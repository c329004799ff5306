/*
 * Holds one sampled input point: position, size, pressure, timestamp, input tool, color, state,
 * pen type and radius. The protected nine-argument constructor leaves radius at 0. The public
 * five-argument constructor sets only position, color, state and radius, and leaves the other
 * fields at zero. The copy constructor copies all ten fields.
 */
package com.almetix.kinggridsign;

import java.io.Serializable;

public class Point implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized points load again as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private float x;
	private float y;
	private float pressure;
	private float size;
	private long time;
	/**
	 * Compared with MotionEvent tool types such as TOOL_TYPE_STYLUS during smoothing in
	 * PointQueue.
	 */
	private int tool;
	private int state;
	private int color;
	/**
	 * Set only by the five-argument constructor, the copy constructor or setRadius.
	 */
	private float radius; 
	private int penType;
	
	/**
	 * 
	 * @param _x
	 *            x坐标
	 * @param _y
	 *            y坐标
	 * @param _pressure
	 *            压感
	 * @param _time
	 *            时间
	 * @param _tool
	 *            哪种输入设备
	 * @param color
	 *            颜色
	 * @param _state
	 *            状态
	 */
	protected Point(float _x, float _y, float _size, float _pressure, long _time, int _tool, int color, int _state, int penType) {
		x = _x;
		y = _y;
		size = _size;
		pressure = _pressure;
		time = _time;
		tool = _tool;
		state = _state;
		this.color = color;
		this.penType = penType;
	}

	
	public Point(float _x, float _y, int _color, int _state, float radius) {
		
		x = _x;
		y = _y;
		state = _state;
		this.color = _color;
		this.radius = radius;
	}

	/**
	 * Copy point.
	 * 
	 * @param point
	 *            Point to copy.
	 */
	protected Point(Point point) {
		this.x = point.getX();
		this.y = point.getY();
		this.size = point.getSize();
		// Reads the field directly, which gives the same value getPressure returns.
		this.pressure = point.pressure;
		this.time = point.getTime();
		this.tool = point.getTool();
		this.state = point.getState();
		this.color = point.getColor();
		this.radius = point.getRadius();
		this.penType = point.getPenType();
	}

	/**
	 * 获取x坐标
	 */
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	/**
	 * 获取y坐标
	 */
	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * 获取size大小
	 */
	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * 获取压感
	 */
	public float getPressure() {
		return pressure;
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	/**
	 * 获取时间
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 获取输入设备
	 */
	public int getTool() {
		return tool;
	}

	public void setTool(int tool) {
		this.tool = tool;
	}

	
	public float getRadius() {
		return radius;
	}


	public void setRadius(float radius) {
		this.radius = radius;
	}


	public int getColor() {
		return color;
	}


	public void setColor(int color) {
		this.color = color;
	}


	public int getState() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}


	public int getPenType() {
		return penType;
	}


	public void setPenType(int penType) {
		this.penType = penType;
	}
}
