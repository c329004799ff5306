package com.almetix.kinggridsign;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * 点队列
 *
 */
class PointQueue {
	
	/**
	 * Newest point at index 0 and oldest at the end, with at most maxPoints kept.
	 */
	private LinkedList<Point> points;
	private PointListener     plotter;
	private int   maxPoints     = 6;
	private float weightDecay   = 0.9f;
	private float pressureDecay = 0.9f; 
	private int	  color;
	private int   state;
	private int   penType;
	
	/**
	 * Constructor.
	 */
	public PointQueue(PointListener plotter) {
		points = new LinkedList<Point>();
		this.plotter = plotter;
	}
	
	/**
	 * Smooth point.
	 * @return Smoothed point.
	 */
	public Point smoothPoint() {
		// Create smoothed point.
		float wi = 1.0f;
		float w = 0.0f;
		float wi_press = 1.0f;
		float w_press = 0.0f;
		float x = 0.0f;
		float y = 0.0f;
		float pressure = 0.0f;
		float size = 0.0f;
		long time = 0;
		// Smooth out points.
		for (Point pi: points) {
			// Weights fall by 0.9 per step from the newest point; with three points they are 1,
			// 0.9 and 0.81, giving a total of 2.71.
			x += pi.getX() * wi;
			y += pi.getY() * wi;
			time += pi.getTime() * wi;
			pressure += pi.getPressure() * wi_press;
			size += pi.getSize() * wi_press;
			w += wi;
			wi *= weightDecay;
			w_press += wi_press;
			wi_press *= pressureDecay;
			// Stop at the first stylus point.
			if (pi.getTool() == MotionEvent.TOOL_TYPE_STYLUS) break;
		}
		// The queue must not be empty here; the tool comes from the newest point, while color,
		// state and penType come from the last pushed point.
		Point out = new Point(x / w, y / w, size / w_press, pressure / w_press, (long) (time / w), points.get(0).getTool(),color, state, penType);
		return out;
	}	

	/**
	 * Add a point to the queue, smoothing and plotting it as appropriate.
	 * @param point Point to add.
	 */
	public void addPoint(Point point) {
		// Put new point into queue.
		pushPoint(point);
	}
	
	/**
	 * Push a point into the queue.
	 * @param c1 Point to push.
	 */
	protected void pushPoint(Point c1) {
		// Are we already at the limit?
		if (points.size() == maxPoints) {
			// Remove oldest point.
			points.removeLast();
		}
		// Add new to front.
		points.add(0, c1);
		// These override the values carried by the older queued points in every smoothed output.
		color = c1.getColor();
		state = c1.getState();
		penType = c1.getPenType();
		// Every push plots right away, joined to the previous plotted point.
		Point tmpPoint = smoothPoint();
		plotter.plot(tmpPoint, true);
	}

	/**
	 * Clear remaining points, should be called at end of stroke.
	 */
	public void flush() {
		// Clear out all remaining points.
		while (points.size() > 0) {
			
			// Each round re-smooths the remaining points and then drops the oldest, so the tail
			// converges on the last pushed point.
			Point tmpPoint = smoothPoint();
			if(points.size() == 1){
				plotter.plot(tmpPoint, false);
			}else{
				plotter.plot(tmpPoint, true);
			}

			points.removeLast();
		}
		// Make sure all is cleared. 
		points.clear();

	}
}
