/*
 * A custom View that captures finger and stylus handwriting and paints it into an off-screen
 * DrawBuffer, which onDraw shows once the view is authorized. onTouchEvent turns each touch sample
 * into a Point sized by pressure or speed and feeds it to PenHandler's PointQueue. The queue's
 * plot callback has StrokeDrawer interpolate between samples, paint dabs into the buffer and
 * record copies at the front of the shared points list, so that list runs newest first. Undo,
 * redo, eraser deletion and redraw walk the list stroke by stroke, splitting at ACTION_DOWN and
 * MY_ACTION_UP_STATE markers, mostly on worker threads that report back through uiHandler. The
 * same points also feed PDF-style path text, ink bounds, bitmap export and timed auto-save.
 */
package com.almetix.kinggridsign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.almetix.commonrequestauthority.AppRegister;
import com.almetix.iapprevision.RevisionImageHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 手写控件主类
 * <p>Base class of the hand writing control <p>
 */
public class AlmeTixView extends View {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "AlmeTixView";
	
	/**
	 * Both constructors end in init, which has to run before any pen setter, because setPenColor
	 * and setPenType forward to the PenHandler that init creates.
	 */
	public AlmeTixView(Context c, AttributeSet as) {
		super(c, as);
		init(c);
	}

	public AlmeTixView(Context c) {
		super(c);
		init(c);
	}
	
	/**
	 * Obtained or cleared on each ACTION_DOWN or ACTION_POINTER_DOWN, fed on ACTION_MOVE, and
	 * recycled and nulled on ACTION_UP or ACTION_CANCEL. adjustPressure reads its velocities to
	 * size finger strokes.
	 */
	private VelocityTracker velocityTracker;
	
	private int canvasWidth;
	private int canvasHeight;
	private Context context;
	/**
	 * 画板是否为空
	 */
	private boolean empty;
	/**
	 * Used by computeRadius to map raw pressure for tools other than TOOL_TYPE_STYLUS; stylus
	 * pressure is divided by pressureFactor instead.
	 */
	private PressureMapper pressureMapper;
	private float density = 1.0f;
	/**
	 * 触屏使能标志
	 */
	private boolean canDraw = false;
	/**
	 * 手写笔画可用标志
	 */
	private boolean canUndo = true;
	
	@SuppressLint("NewApi")
	private void init(Context mContext) {
		context = mContext;
	    empty = true;
	    // Created first so that the setPenColor and setPenType calls at the end of init have a
	    // handler to forward to.
	    penHandler = new PenHandler();
	    
	    points = new LinkedList<Point>();
	    
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		
	    pressureMapper = new PressureMapper(context);
	    setFocusable(true);
	    setBackgroundColor(Color.TRANSPARENT);
	    // With the local flags as set, Honeycomb and later use a hardware layer; older platforms
	    // keep the default layer.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	boolean HWLAYER = true;
	    	boolean SWLAYER = false;
	    	if(HWLAYER){
	    		setLayerType(View.LAYER_TYPE_HARDWARE, null);// 硬件加速
			}else if(SWLAYER){
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}else{
				setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	    
	    // Default pen: 31.949999 gives maxRadius of about 15.97, and because it is not below 13
	    // the minimum pen size is 2.6625, so minRadius is about 1.33.
	    setPenSize(31.949999f);
	    setPenColor(Color.BLACK);
	    setPenType(AlmeTixView.TYPE_BALLPEN);
	}
	
	/**
	 * 锁定界面
	 * close the view when handling action  
	 */
	public void lockView() {
		// While set, onTouchEvent consumes every event without drawing and raises
		// lockTouchPending. undo and eraseInRect set it for the length of their background scans
		// so that touches cannot change points mid-scan.
		viewLocked = true;
	}
	/**
	 * 解锁界面
	 * open the view when handling action
	 */
	public void unLockView() {
		viewLocked = false;
	}
	
	/**
	 * 当前画板是否为空
	 * <p>identify the current status of the drawing panel</p> 
	 * @return 当前画板是否为空
	 */
	public boolean isEmpty() {
		// Set false by any drawing touch, and recomputed from points.size() after redo and after a
		// redraw finishes; clearCanvas sets it true.
		return empty;
	}
	
	/**
	 * 手写笔画是否可用
	 * <p>identify the current status of the writing strokes</p>
	 * @return 新加的笔画是否可以回退
	 */
	public boolean isCanUndo() {
		// Cleared by the redraw thread and restored by MSG_UPDATE_STATE or a cancelled redraw.
		// While false, onDraw skips the buffer and onTouchEvent swallows input.
		return canUndo;
	}
	
	private PenHandler penHandler;
	private int penColor = Color.BLACK;
	/**
	 * 笔属性：TYPE_BALLPEN圆珠笔、TYPE_BRUSHPEN毛笔、TYPE_PENCIL铅笔、TYPE_WATERPEN水笔
	 */
	private int penType;
	
	private float penSize;
	
	/**
	 * 设置笔的大小
	 * @param maxPenSize 笔粗
	 */
	public void setPenSize(float maxPenSize) {
		// Radii are half the pen sizes. Example: setPenSize(10) is below 13, so the minimum size
		// is 0.6656, giving minRadius 0.3328 and maxRadius 5. computeRadius interpolates between
		// the two.
		this.penSize = maxPenSize;
		final float minPenSize = maxPenSize < 13 ? 0.6656f : 2.6625f;
		minRadius = minPenSize * 0.5f;
		maxRadius = maxPenSize * 0.5f;
	}
	private float minRadius;
	private float maxRadius;
	private boolean highResolution = false;
	/**
	 * 屏幕宽大于800或高大于1280为高分辨率
	 * @param display
	 */
	public void setIsHignResolution(Display display) {
		// A null display changes nothing. highResolution is only ever set true here, so a later
		// call with a smaller display does not clear it. On finger input, computeRadius uses it to
		// double the maximum radius.
		if (display != null) {
			int screen_w = 0;
			int screen_h = 0;
			int sdk_version = Build.VERSION.SDK_INT;
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			screen_w = dm.widthPixels;
			// Before HONEYCOMB_MR2 the height comes from DisplayMetrics. At MR2 it comes from
			// getRealHeight by reflection, and later from getRawHeight. If the reflective call
			// throws, the trace is printed and screen_h stays 0, so only the width decides.
			if (sdk_version < Build.VERSION_CODES.HONEYCOMB_MR2) {
				screen_h = dm.heightPixels;
			} else if (sdk_version == Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					Method mt = display.getClass().getMethod("getRealHeight");
					screen_h = ((Integer) mt.invoke(display)).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sdk_version > Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					Method mt = display.getClass().getMethod("getRawHeight");
					screen_h = ((Integer) mt.invoke(display)).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Example: a 720x1280 screen is not high resolution, since neither limit is exceeded;
			// 1080x1920 is.
			if (screen_w > 800 || screen_h > 1280) {
				highResolution = true;
			}
		}

	}
	/**
	 * 设置笔的颜色
	 * @param color 笔的颜色
	 */
	public void setPenColor(int color) {
		// The colour is kept here for new Points and for rebuilding a PenHandler in onTouchEvent,
		// and is also pushed into the current StrokeDrawer's paint.
		this.penColor = color;
		penHandler.setPenColor(color);
	}

	/**
	 * 普通圆珠笔
	 */
	public static final int TYPE_BALLPEN = 0;
	
	/**
	 * 毛笔
	 */
	public static final int TYPE_BRUSHPEN = 1;
	
	/**
	 * 铅笔
	 */
	public static final int TYPE_PENCIL = 2;
	
	/**
	 * 水笔
	 */
	public static final int TYPE_WATERPEN = 3;

	/**
	 * The what value of the message posted to the auto-save handler; its Bundle carries the
	 * exported bitmap under the key "bitmap".
	 */
	public static final int MSG_WHAT_AUTOSAVECONTENT = 2015;

	/**
	 * 笔划结束点的状态标识
	 */
	public static final int MY_ACTION_UP_STATE = -1;

	/**
	 * Dab textures for brush and pencil pens. Each is loaded on the first setPenType call that
	 * needs it and then kept for the life of the view.
	 */
	private Bitmap brushBitmap = null;
	private Bitmap pencilBitmap = null;

	/**
	 * 设置笔属性：TYPE_BALLPEN圆珠笔、TYPE_BRUSHPEN毛笔、TYPE_PENCIL铅笔、TYPE_WATERPEN水笔
	 * @param penType 笔的模式
	 */
	public void setPenType(int penType) {
		// The asset names are passed as they stand. If loading returns null, drawStroke skips
		// brush or pencil dabs, while the pen type is still recorded and forwarded.
		this.penType = penType;
		if (penType == TYPE_BRUSHPEN) {
			if (brushBitmap == null) {
				brushBitmap = RevisionImageHelper.getInstance().loadAsset(context, "fghijklmnopqr.png");
			}
		} else if (penType == TYPE_PENCIL) {
			if (pencilBitmap == null) {
				pencilBitmap = RevisionImageHelper.getInstance().loadAsset(context, "stuvwxyz01234567.png");
			}
		}
		penHandler.setPenType(penType);
	}
	
	/**
	 * 获取笔的大小
	 * @return 笔的大小
	 */
	public float getPenSize() {
		return penSize;
	}
	
	/**
	 * 获取笔属性：TYPE_BALLPEN圆珠笔、TYPE_BRUSHPEN毛笔、TYPE_PENCIL铅笔、TYPE_WATERPEN水笔
	 * @return	笔的模式
	 */
	public int getPenType() {
		return penType;
	}
	
	/**
	 * 获取笔的颜色
	 * @return	笔的颜色
	 */
	public int getPenColor() {
		return penColor;
	}

	/**
	 * 清除画板，如果正在进行重做会停止重做
	 * <p>Clear all gestures and patterns from the waiting area</p>
	 */
	public void clear() {
		// Nothing happens before the buffer exists or while the view is already empty.
		// cancelRedraw makes a running redraw thread stop at its next point. Points, undo history
		// and accumulated vector text are then dropped together.
		if (drawBuffer != null && !empty) {
			cancelRedraw = true;// 取消 重划
			clearCanvas();
			clearPoints();
			vectorBuffer = new StringBuffer("");
		}
	}
	/**
	 * 重置画板
	 */
	private void resetCanvas() {
		// Marking bounds unset makes the next recorded point seed the bounds afresh instead of
		// growing the old ones.
		boundsUnset = true;
		if (drawBuffer != null && !empty) {
			clearCanvas();
		}
	}

	/**
	 * 清除buffer和view
	 */
	private void clearCanvas() {
		// clearCanvas only wipes pixels; callers decide whether the points list and undo history
		// go too.
		empty = true;
		drawBuffer.clear();
		invalidate();
	}

	/**
	 * Recorded points, newest at index 0. In list order a stroke appears as its MY_ACTION_UP_STATE
	 * point(s) first, then its moves, then its ACTION_DOWN or ACTION_POINTER_DOWN point, and the
	 * next older stroke follows.
	 */
	private LinkedList<Point> points;
	private boolean startFound = false;
	private boolean endFound = false;

	/**
	 * Scan positions shared by undo and eraseInRect: the index of the first up-state point met and
	 * the first down point met. Together they bound one stroke in the newest-first list, and
	 * resetUndoState returns both to -1.
	 */
	private int undoStartIndex = -1;

	private int undoEndIndex = -1;

	/**
	 * Undone strokes keyed by undoIndex, which counts up on undo and down on redo. Example: two
	 * undos store A under 1 and B under 2; redo restores B and then A, and a new undo after that
	 * reuses key 1.
	 */
	private SparseArray<LinkedList<Point>> undoHistory = new SparseArray<LinkedList<Point>>();
	private int undoIndex = 0;
	
	/**
	 * 回退最近的一笔，回退的笔划可通过重做恢复
	 * <p>Undo the previous actions.Generally it is used with redo</p>
	 */
	public void undo() {
		// Ignored while redrawing (canUndo false) or while another undo or erase scan is running.
		// The scan runs on a new thread and removes only the most recent stroke.
		if (canUndo && !operating) {
			// Set before the thread starts, so a second call made meanwhile is ignored.
			operating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (points.size() > 0) {
						lockView();
						Point state_point;
						// The scan reads an array snapshot while the live list's size bounds the
						// loop.
						Point[] points = AlmeTixView.this.points.toArray(new Point[AlmeTixView.this.points.size()]);
						for(int i = 0; i < AlmeTixView.this.points.size(); i++) {
							state_point = points[i];
							// Example: points = [up, move, move, down, up, down]. The first
							// up-state is at 0 and the first down at 3, so sublist 0..3 is taken
							// as the newest stroke, stored, and removed.
							if (state_point.getState() == AlmeTixView.MY_ACTION_UP_STATE && !startFound) {
								undoStartIndex = i;
								startFound = true;
							}
							if ((state_point.getState() == MotionEvent.ACTION_DOWN || state_point.getState() == MotionEvent.ACTION_POINTER_DOWN) && !endFound) {
								undoEndIndex = i;
								endFound = true;
							}
							if (undoStartIndex != -1 && undoEndIndex != -1) {
								LinkedList<Point> undo_list = new LinkedList<Point>();
								// The copy, the history insert and the removal happen under the
								// write lock. MSG_REDRAW then has the UI thread rebuild the buffer
								// from what remains.
								writeLock.lock();
								undo_list.addAll(0, AlmeTixView.this.points.subList(undoStartIndex, undoEndIndex + 1));
								undoIndex += 1;
								undoHistory.put(undoIndex, undo_list);
								removePoints(AlmeTixView.this.points, undo_list);
								writeLock.unlock();
								uiHandler.sendEmptyMessage(MSG_REDRAW);
								break;
							}
						}
						unLockView();
						resetUndoState();
						// Forces the next drawSegment or getCoordinatesRect to recompute bounds,
						// because the removed stroke may have defined an edge.
						boundsDirty = true;
					}
					operating = false;
				}
			}).start();
		}
	}

	private void resetUndoState() {
		endFound = false;
		startFound = false;
		undoStartIndex = -1;
		undoEndIndex = -1;
	}

	/**
	 * 界面状态更新、删除手写笔画的对应坐标、重绘、清除
	 */
	private final int MSG_UPDATE_STATE = 1; 
	/*
	 * 如果del_list包含的节点集合是点集points的全集，视为清除全部节点，如果是子集，视为删除相关节点*/
	private final int MSG_DELETE_POINTS = 2;
	private final int MSG_REDRAW = 3;
	private final int MSG_CLEAR = 4;
	@SuppressLint("HandlerLeak")
	/*在UI线程中更新界面*/
	private Handler uiHandler = new Handler() {
		// A Handler created with no Looper argument binds to the constructing thread's looper,
		// normally the UI thread, so invalidate and the list edits posted by worker threads run
		// there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATE:
				// Sent by the redraw thread near its end, this re-enables drawing and touch and
				// recomputes emptiness from the list.
				canUndo = true;
				empty = points.size() > 0 ? false : true;
				invalidate();
				break;
			case MSG_DELETE_POINTS:
				LinkedList<Point> del_list = (LinkedList<Point>) msg.obj;
				// Only sizes are compared. A delete list as long as points is treated as deleting
				// everything, and any other non-empty list is removed point by point; both paths
				// then redraw the remainder.
				if (del_list.size() > 0 && del_list.size() <= points.size()) {
					if (del_list.size() == points.size()) {
						points.clear();
					} else {
						removePoints(points, del_list);
					}
					refreshPoints();
				}
				break;
			case MSG_REDRAW:
				if (points.size() > 0) {
					redrawPoints(points, true);
				} else {
					resetCanvas();
				}
				break;
			case MSG_CLEAR:
				clear();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set before a worker thread starts and cleared when it ends, so a second undo or erase
	 * arriving in the meantime is ignored.
	 */
	private boolean operating = false;
	/**
	 * 用于线程同步
	 */
	private ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();
	
		
	/**
	 * 从src中删除other包含的点
	 * @param src
	 * @param other
	 */
	private void removePoints(LinkedList<Point> src, LinkedList<Point> other) {
		// Membership uses Point's own equals and hashCode through a HashSet, so removal costs one
		// pass over src plus building the set.
		HashSet<Point> othHash = new HashSet<Point>(other);
		for (Iterator<Point> iter = src.iterator(); iter.hasNext();) {
			Point point = iter.next();
			if (othHash.contains(point)) {
				iter.remove();
			}
		}
	}

	private float viewScale = 1.0f;
	/**
	 * The scroll offset recorded for each point passed through redrawPoint as a listener point;
	 * the redraw thread adds it to y again.
	 */
	private Map<Point, Float> scrollOffsets;

	/**
	 * When initCanvas is set and the view is not empty, a new blank buffer of the stored canvas
	 * size replaces the old pixels before painting. Redo passes false so restored points draw on
	 * top of what is shown.
	 */
	private void redrawPoints(final LinkedList<Point> redrawPoints, boolean initCanvas) {
		if (initCanvas) {
			if (drawBuffer != null) {
				if (!empty) {
					drawBuffer = new DrawBuffer(canvasWidth, canvasHeight);
				}
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				redrawing = true;
				canUndo = false;
				Point state_point;
				Point[] redraw_points = redrawPoints.toArray(new Point[redrawPoints.size()]);
				// Walks from the oldest point toward the newest so dabs overlap in the order they
				// were first drawn. cancelRedraw is checked before each point, and canUndo is
				// restored if the walk stops early.
				for (int i = redrawPoints.size() - 1; i > 0; i--) {
					if (cancelRedraw) {
						redrawing = false;
						canUndo = true;
						return;
					}
					state_point = redraw_points[i];
					float scroll_y = 0f;
					if (scrollOffsets != null) {
						Float offset = scrollOffsets.get(state_point);
						if (offset != null) {
							scroll_y = offset;
						}
					}
					redrawPoint(state_point, viewScale, false, scroll_y);
					// On reaching index 1, the walk posts MSG_UPDATE_STATE so the UI thread makes
					// the buffer visible and accepts touches again.
					if (i == 1) {
						uiHandler.sendEmptyMessage(MSG_UPDATE_STATE);
					}
				}
				redrawing = false;
			}
		}).start();
	}

	/**
	 * 按给定的缩放和纵向偏移绘制一个点，isListener为true时同时记录该点
	 */
	public void redrawPoint(Point point, float viewScale, boolean isListener, float scrollY) {
		// The scale given becomes the view-wide viewScale that later redraws use. Only when
		// isListener is true is the point also prepended to points with its scroll offset, which
		// marks the view non-empty and lifts a pending redraw cancel.
		if (this.viewScale != viewScale) {
			this.viewScale = viewScale;
		}
		if (isListener) {
			points.add(0, point);
			if (empty) {
				empty = false;
			}
			if (cancelRedraw) {
				cancelRedraw = false;
			}
			if (scrollOffsets == null) {
				scrollOffsets = new HashMap<Point, Float>();
			}
			scrollOffsets.put(point, scrollY);
		}
		// A single dab is drawn with no interpolation toward neighbours, using the point's own
		// radius, colour and pen type scaled by viewScale. The dirty rectangle is discarded.
		penHandler.strokeDrawer.drawStroke(drawBuffer, point.getX() * viewScale, point.getY() * viewScale + scrollY,
				point.getRadius() * viewScale, point.getColor(), point.getPenType(), new RectF());
	}
	
	/**
	 * 撤销重做
	 * <p>The Repeat command is used to redo the action.Generally it is used with undo</p>
	 */
	public void redo() {
		// Restores the entry at undoIndex without removing it from undoHistory; decrementing the
		// index exposes the next older entry.
		if (undoHistory != null && undoHistory.size() > 0) {
			if (undoIndex > 0) {
				LinkedList<Point> redo_list = undoHistory.get(undoIndex);
				if (redo_list != null && redo_list.size() > 0 ) {
					// While a redraw is running, nothing is restored and the index stays put, but
					// emptiness and bounds flags below are still refreshed.
					if (!redrawing) {
						redrawPoints(redo_list, false);
						points.addAll(0, redo_list);
						undoIndex -= 1;
					}
				}
				empty = points.size() > 0 ? false : true;
				if (!empty) {
					boundsUnset = false;
				}
				boundsDirty = true;
			}
		}
	}
	
	/**
	 * 获取手写记录的大小
	 */
	public int getPointsCount() {
		return points.size();
	}
	
	public String getVertorInfo(int viewWidth, float density, float vector_imagezoom, float actWidth, float left, float bottom, float right, float top, float zoomFactor, int rotate) {
		StringBuffer vertor_info = new StringBuffer("");
		// scale maps view pixels to output units and width_scale is its inverse. Example: actWidth
		// 595, viewWidth 1080, zoom 1 gives scale about 0.551, so a point of radius 4 gets line
		// width 8 / 1.815 ≈ 4.41.
		float scale = actWidth / ((viewWidth * vector_imagezoom));
		float width_scale = viewWidth / (actWidth / vector_imagezoom);
		if (points.size() > 0) {
			Point[] points = this.points.toArray(new Point[this.points.size()]);
			// Pairs each older point (index i) with the next newer one (i-1) and emits one segment
			// between them. A down point first opens a saved graphics state with its RGB stroke
			// colour and round join and cap.
			for (int i = this.points.size() - 1; i > 0; i--) {
				Point firstPoint = points[i];
				Point secondPoint = points[i - 1];
				if (firstPoint.getState() == MotionEvent.ACTION_DOWN ||
						firstPoint.getState() == MotionEvent.ACTION_POINTER_DOWN) {
					int color = firstPoint.getColor();
					float r = Color.red(color) / 255f;
					float g = Color.green(color) / 255f;
					float b = Color.blue(color) / 255f;
					vertor_info.append("q \n").append(r).append(" ").append(g).append(" ").append(b).append(" RG \n1 j 1 J \n");
				}
				float first_point_width = firstPoint.getRadius() * 2 / width_scale;
				// Coordinates are shifted by the left and bottom edges and divided by zoomFactor.
				// For 0 the y axis is flipped (bottom - y); 90 emits (y - top, x - left); 180
				// emits (right - x, y - top); 270 emits (bottom - y, right - x). Other rotate
				// values emit no segment.
				switch (rotate) {
				case 0:
					vertor_info.append(first_point_width).append(" w \n")
					.append((firstPoint.getX() - left) * scale / zoomFactor).append(" ")
					.append((bottom - firstPoint.getY()) * scale / zoomFactor).append(" m \n")
					.append((secondPoint.getX() - left) * scale / zoomFactor).append(" ")
					.append((bottom - secondPoint.getY()) * scale / zoomFactor).append(" ")
					.append("l \nS f \n");
					break;
				case 90:
					vertor_info.append(first_point_width).append(" w \n")
					.append((bottom - top - (bottom - firstPoint.getY())) * scale / zoomFactor).append(" ")
					.append((firstPoint.getX() - left) * scale / zoomFactor).append(" m \n")
					.append((bottom - top - (bottom - secondPoint.getY())) * scale / zoomFactor).append(" ")
					.append((secondPoint.getX() - left) * scale / zoomFactor).append(" ")
					.append("l \nS f \n");
					break;
				case 180:
					vertor_info.append(first_point_width).append(" w \n")
					.append((right - left - (firstPoint.getX() - left)) * scale / zoomFactor).append(" ")
					.append((bottom - top - (bottom - firstPoint.getY())) * scale / zoomFactor).append(" m \n")
					.append((right - left - (secondPoint.getX() - left)) * scale / zoomFactor).append(" ")
					.append((bottom - top - (bottom - secondPoint.getY())) * scale / zoomFactor).append(" ")
					.append("l \nS f \n");
					break;
				case 270:
					vertor_info.append(first_point_width).append(" w \n")
					.append((bottom - firstPoint.getY()) * scale / zoomFactor).append(" ")
					.append((right - left - (firstPoint.getX() - left)) * scale / zoomFactor).append(" m \n")
					.append((bottom - secondPoint.getY()) * scale / zoomFactor).append(" ")
					.append((right - left - (secondPoint.getX() - left)) * scale / zoomFactor).append(" ")
					.append("l \nS f \n");
					break;
				}
				// At a stroke's up-state point the state is closed with Q, and the extra decrement
				// skips the pair that would join this stroke's end to the next stroke's start.
				if (secondPoint.getState() == AlmeTixView.MY_ACTION_UP_STATE) {
					vertor_info.append("Q \n");
					i -= 1;
				}
			}
			// Producing the text consumes the handwriting: points, undo history and bounds are
			// cleared, though the buffer's pixels stay.
			clearPoints();
		}
		return vertor_info.toString();
	}
	
	public String getVertorInfoByPoints(LinkedList<Point> vertorPointList, int viewWidth, float density, float vector_imagezoom, float actWidth, float zoomFactor) {
		StringBuffer vertor_info = new StringBuffer("");
		// Uses the same scale factors as getVertorInfo but takes the points from the caller,
		// applies no edge offset, flip or rotation, and leaves the view's own points untouched.
		float scale = actWidth / ((viewWidth * vector_imagezoom));
		float width_scale = viewWidth / (actWidth / vector_imagezoom);
		if (vertorPointList.size() > 0) {
			Point[] points = vertorPointList.toArray(new Point[vertorPointList.size()]);
			for (int i = vertorPointList.size() - 1; i > 0; i--) {
				Point firstPoint = points[i];
				Point secondPoint = points[i - 1];
				if (firstPoint.getState() == MotionEvent.ACTION_DOWN ||
						firstPoint.getState() == MotionEvent.ACTION_POINTER_DOWN) {
					int color = firstPoint.getColor();
					float r = Color.red(color) / 255f;
					float g = Color.green(color) / 255f;
					float b = Color.blue(color) / 255f;
					vertor_info.append("q \n").append(r).append(" ").append(g).append(" ").append(b).append(" RG \n1 j 1 J \n");
				}
				// Each segment is cut into six pieces with linearly stepped widths. Example: x
				// from 0 to 12 gives pieces 0–2, 2–4 … 10–12, and widths first + j·(second −
				// first)/6 for j = 0..5.
				int point_count = 6;
				float temp_x = (secondPoint.getX() - firstPoint.getX()) / point_count;
				float temp_y = (secondPoint.getY() - firstPoint.getY()) / point_count;
				float first_point_width = firstPoint.getRadius() * 2 / width_scale;
				float second_point_width = secondPoint.getRadius() * 2 / width_scale;
				float temp_width = (second_point_width - first_point_width) / point_count;
				for (int j = 0; j < point_count; j++) {
					float child_point_x = firstPoint.getX() + j * temp_x;
					float child_point_y = firstPoint.getY() + j * temp_y;
					float child_point_x1 = firstPoint.getX() + (j + 1) * temp_x;
					float child_point_y1 = firstPoint.getY() + (j + 1) * temp_y;
					float child_point_width = first_point_width + j * temp_width;
					vertor_info.append(child_point_width).append(" w \n")
					.append(child_point_x * scale / zoomFactor).append(" ")
					.append(child_point_y * scale / zoomFactor).append(" m \n")
					.append(child_point_x1 * scale / zoomFactor).append(" ")
					.append(child_point_y1 * scale / zoomFactor).append(" ")
					.append("l \nS f \n");
				}
				if (secondPoint.getState() == AlmeTixView.MY_ACTION_UP_STATE) {
					vertor_info.append("Q \n");
					i -= 1;
				}
			}
		}
		return vertor_info.toString();
	}


	/**
	 * 清空笔划集合和还原集合
	 */
	private void clearPoints() {
		// Resets all the history state together, so a later undo cannot refer to points that are
		// gone.
		boundsUnset = true;
		undoIndex = 0;
		if (undoHistory != null) {
			undoHistory.clear();
		}
		points.clear();
		resetUndoState();
	}
	
	private DrawBuffer drawBuffer;
	
	/**
	 * The buffer is created on the first size change only. Later size changes keep the original
	 * buffer and dimensions; reset(w, h) replaces them explicitly.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (drawBuffer != null) {
			return;
		}
		this.canvasHeight = h;
		this.canvasWidth = w;
		drawBuffer = new DrawBuffer(w, h);
	}
	
	/**
	 * 设置是否可书写标识 如果没有授权则不能调用，不起作用
	 * @param mCanDraw
	 */
	public void setCanDraw(boolean mCanDraw) {
		// Enabling has no effect until setAuthorization's callback has set authorized. Disabling
		// always applies.
		if (mCanDraw && authorized) {
			canDraw = true;
		} else {
			canDraw = false;
		}
	}
	
	/**
	 * 定时保存手写笔画内容
	 */
	private boolean autoSaveContent = false;
	private Timer autoSaveTimer;
	private TimerTask autoSaveTask;
	private Handler autoSaveHandler;
	/**
	 * Passing true cancels any previous timer and starts a fresh one. Passing false keeps the
	 * timer, but onTouchEvent then schedules nothing. The handler is replaced either way and
	 * receives MSG_WHAT_AUTOSAVECONTENT messages.
	 */
	public void setCanAutoSaveContent(boolean canAutoSavaContent, Handler handler) {
		autoSaveContent = canAutoSavaContent;
		if (autoSaveContent) {
			if (autoSaveTimer != null) {
				autoSaveTimer.cancel();
			}
			autoSaveTimer = new Timer();
		}
		autoSaveHandler = handler;
	}
	
	public void cancelAutoSaveContent() {
		// Any pending save task is dropped, and the view is then cleared even when auto-save was
		// off.
		if (autoSaveContent) {
			if (autoSaveTask != null) {
				autoSaveTask.cancel();
			}
		}
		clear();
	}
	
	/**
	 * 设置保存内容时间间隔
	 * @param time
	 */
	private long autoSaveTime = 1000;
	/**
	 * Used both as the delay after pen-up and as the timer period. The task cancels itself after
	 * its first run, so each pen-up produces at most one save.
	 */
	public void setAutoSaveTime(long time) {
		autoSaveTime = time;
	}
	
	// =============================签名认证==============================
	private boolean authorized = false;
    private String companyName;
    
    public void setAcceptableParam(float value) {
    	// Threshold in view pixels that drawSegment compares against the change in x, y and radius
    	// before recording an interpolated point; 0 records nearly every step.
    	minMoveDistance = value;
    }
    /**
     * 获取签名认证
     * 
     * @param activity
     *            The calling Activity
     * @param context
     *            The context
     * @param mCopyRight
     *            请输入您申请的系统类型
     * @param mRegisterProductTypeValue
     *            产品类型
     * @param mRegisterTypeValue
     *            授权类型
     * @param extsInfo
     *            扩展信息
     */
	public void setAuthorization(final Activity activity, Context context, String mCopyRight,
			String mRegisterProductTypeValue, String mRegisterTypeValue, String extsInfo) {
       // When the registration's onPostExecute fires, the second comma-separated field of the
       // first result value becomes companyName (empty if there is none), and both authorized and
       // canDraw are switched on.
       final AppRegister appRegister = new AppRegister(context, mCopyRight,
                mRegisterProductTypeValue, mRegisterTypeValue,
                extsInfo) {

            @Override
            protected void onPostExecute(SparseArray<String> result) {
                super.onPostExecute(result);
                String[] getcompanyname_value_arr = result.valueAt(0).split(",");
				companyName = getcompanyname_value_arr.length > 1 ? getcompanyname_value_arr[1] : "";
                authorized = true;
                canDraw = true;
            }

        };
        // Closing the progress dialog needs an Activity; with a null activity the exit request
        // does nothing.
        appRegister.setDialogListener(new AppRegister.ProgressDialogListener() {

            @Override
            public void onExitDialog() {
                if (activity != null) {
                    appRegister.closeDialog(activity);
                }
            }
        });
    }

    /**
     * 判断是否授权
     * 
     * @return 是否授权
     */
    public boolean hasAuthorization() {
        return authorized;
    }
	
    private boolean ebenT7Mode = false;
    public void setSupportEbenT7Mode(boolean mIsSupportEbenT7Mode) {
    	ebenT7Mode = mIsSupportEbenT7Mode;
    }

    /**
	 * 获取实际签名区域的相对坐标值
	 * @return [顶部，底部，左，右]
	 */
	public float[] getCoordinatesInfo() {
		// Clamps the stored bound fields themselves to the view, so later reads see the clamped
		// values. It returns null when empty and does not recompute bounds that are marked dirty.
		if (!isEmpty()) {
			final float[] coordinatesInfo = new float[4];
		
			if (boundTop < 0) {
				boundTop = 0;
			}
			if (boundBottom > getHeight()) {
				boundBottom = getHeight();
			}
			if (boundLeft < 0) {
				boundLeft = 0;
			}
			if (boundRight > getWidth()) {
				boundRight = getWidth();
			}
			
			coordinatesInfo[0] = boundTop;
			coordinatesInfo[1] = boundBottom;
			coordinatesInfo[2] = boundLeft;
			coordinatesInfo[3] = boundRight;
			return coordinatesInfo;
		} else {
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is painted until the view is authorized, and nothing while a redraw thread has
		// canUndo cleared, so partial redraws are never shown.
		if (canDraw) {
			if (canUndo) {
				if (drawBuffer != null) {
					drawBuffer.renderTo(canvas, 0, 0);
				}
			}
		}
	}
	
	private boolean viewLocked = false;
	
	/**
	 * Raised by a touch that arrives while the view is locked. The first event after unlocking
	 * clears it and turns an ACTION_MOVE into ACTION_DOWN, so the next points start a new stroke
	 * instead of joining the old one.
	 */
	private boolean lockTouchPending = false;
	
	private boolean pointerInside = true;
	
	private boolean supportsToolType() {
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    return true;
		   }
		  return false;
	}
	 
	@SuppressLint("NewApi")
	private int getToolType(MotionEvent motionEvent, int index) {
		  // From Ice Cream Sandwich on, the platform tool type is used. Earlier, a contact size of
		  // at most 0.1 counts as a stylus only when Build.HARDWARE is "flyer"; everything else is
		  // a finger.
		  if (supportsToolType()) {
		    return motionEvent.getToolType(index);
		  } else {
			  if ("flyer".equals(Build.HARDWARE)){
		    	if (motionEvent.getSize(index) <= 0.1f) {
		      		return MotionEvent.TOOL_TYPE_STYLUS;
		    	}
		  	}
		   }
		  return MotionEvent.TOOL_TYPE_FINGER;
	}
	
	@SuppressLint("NewApi")
	private int getButtonState(MotionEvent motionEvent, int index) {
		  // Below Ice Cream Sandwich this returns -1, which never equals BUTTON_SECONDARY, so the
		  // side-button test in onTouchEvent stays false.
		  if (supportsToolType()) {
		    return motionEvent.getButtonState();
		  }
		  return -1;
	}

	/**
	 * 重新建立画笔并重绘现有点集
	 */
	private void refreshPoints() {
		// needNewPen makes the next down or up event build a new PenHandler, discarding the old
		// queue and the interpolation state before points are redrawn.
		needNewPen = true;
		if (points != null) {
			if (points.size() > 0) {
				if (!redrawing) {
					redrawPoints(points, true);
				}
			} else {
				resetCanvas();
			}
		}
	}

	private Rect clipRect;
	private final RectF drawRect = new RectF();

	/**
	 * Turns successive samples into dabs. It keeps the previous position and radius to interpolate
	 * from, draws into a StrokeCanvas, and records points and ink bounds through addPoint.
	 */
	private class StrokeDrawer {
		private float lastX = 0;

		private float lastY = 0;

		private float strokeDistance = 0;
		
		/**
		 * A negative value means no previous sample since reset(), so the next segment starts with
		 * a lone dab.
		 */
		private float lastRadius = -1;
		
		private float[] scratch = new float[2];
		
		private Paint paint;

		/**
		 * 创建手写笔画绘制的画笔样式
		 */
		public StrokeDrawer() {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}

		/**
		 * 应用笔颜色，透明色为橡皮擦
		 */
		private int alpha = 255;
		public void applyColor(int color) {// 根据笔的形状绘制方法对颜色进行过滤
			this.color = color;
			if (color == Color.TRANSPARENT) {
				// A transparent colour acts as an eraser: DST_OUT removes existing pixels under the
				// dab.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//DST_OUT
				paint.setColor(Color.BLACK);
			} else {
				// The paint stays black with the pen type's alpha, and SRC_ATOP recolours whatever
				// it draws. Texture bitmaps thus keep their own alpha shape but take the pen
				// colour.
				paint.setXfermode(null);
				paint.setColor(Color.BLACK);
				paint.setAlpha(alpha);
				paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
			}
		}
		
		/**
		 * 修改笔的形状
		 * @param penType
		 */
		public void applyPenType(int penType) {
			this.penType = penType;
			// Ballpen and pencil are opaque (255), brush is 120 and waterpen 16, so overlapping
			// waterpen squares build up gradually. Unknown types keep the previous alpha. The
			// colour is reapplied so the new alpha takes effect.
			switch (penType) {
			case TYPE_BALLPEN://BALLPEN
				alpha = 255;
				break;
			case TYPE_BRUSHPEN://BRUSHPEN
				alpha = 120;
				break;
			case TYPE_PENCIL://PENCIL
				alpha = 255;
				break;
			case TYPE_WATERPEN://WATERPEN
				alpha = 16;
				break;
			default:
				break;
			}
			applyColor(this.color);
		}
		
		/**
		 * 数组初始化
		 */
		public void reset() {
			// Called by finishStroke at each pen-up so the next sample starts a fresh stroke
			// instead of being joined to the last one.
			scratch[1] = scratch[0] = lastY = lastX = 0;
			lastRadius = -1;
		}

		final float distance(float p1x, float p1y, float p2x, float p2y) {
			float dx = p2x - p1x;
			float dy = p2y - p1y;
			return (float) Math.sqrt(dx * dx + dy * dy);
		}
		
		private int color;
		private int penType;
		void addPoint(boolean nomalAction, Point point) {
			Point add_point = null;
			// An empty list here means a new drawing session, so undo history and bounds from
			// earlier content are dropped first.
			if (points.size() == 0) {
				clearPoints();  
			}
	  		if (nomalAction) {
				add_point = new Point(point);
				points.add(0, add_point);
	  		} else {
				// An end-of-stroke point is stamped MY_ACTION_UP_STATE before copying; this marker
				// is what undo, erase, redraw and vector output use to split strokes.
				point.setState(AlmeTixView.MY_ACTION_UP_STATE);
				add_point = new Point(point);
				points.add(0, add_point);
			}
			if (drawListener != null) {
				drawListener.setOnDrawListener(add_point);
			}
			if (vectorOutput) {
				appendVectorPoint(add_point, vectorBuffer);
			}
			// The first point after bounds were unset seeds all four edges. Every point then grows
			// them by its radius. Example: a point at (50, 80) with radius 4 covers 46–54
			// horizontally and 76–84 vertically.
			if (boundsUnset) {// 获取实际手写笔有效的四条边界值
				boundTop = add_point.getY() - add_point.getRadius();
				boundBottom = add_point.getY() + add_point.getRadius();
				boundLeft = add_point.getX() - add_point.getRadius();
				boundRight = add_point.getX() + add_point.getRadius();
				boundsUnset = false;// 表示实际有效的坐标点边界有数据
			}
			if (add_point.getY() - add_point.getRadius() < boundTop) {
				boundTop = add_point.getY() - add_point.getRadius();
			}
			if (add_point.getY() + add_point.getRadius() > boundBottom) {
				boundBottom = add_point.getY() + add_point.getRadius();
			}
			if (add_point.getX() - add_point.getRadius() < boundLeft) {
				boundLeft = add_point.getX() - add_point.getRadius();
			}
			if (add_point.getX() + add_point.getRadius() > boundRight) {
				boundRight = add_point.getX() + add_point.getRadius();
			}
		}
		
		final void drawStroke(StrokeCanvas dest, float x, float y, float r, int color, int penType, RectF dirty) {
			// Pen type and colour are reapplied on every dab, so redrawn points keep their own
			// recorded colour and type whatever the current pen is.
			applyPenType(penType);
			applyColor(color);
			// Brush and pencil stretch their texture into the 2r square around the point, waterpen
			// fills that square, and ballpen or any other type draws a circle. The dab's square is
			// merged into dirty.
			switch (penType) {
			case TYPE_BRUSHPEN:
				drawRect.set(x - r, y - r, x + r, y + r);
				if (brushBitmap != null) {
					clipRect = new Rect(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
					if (clipRect != null) {
						dest.drawBitmap(brushBitmap, clipRect, drawRect, paint);
					}
				}
				break;
			case TYPE_PENCIL:
				drawRect.set(x - r, y - r, x + r, y + r);
				if (pencilBitmap != null) {
					clipRect = new Rect(0, 0, pencilBitmap.getWidth(), pencilBitmap.getHeight());
					if (clipRect != null) {
						dest.drawBitmap(pencilBitmap, clipRect, drawRect, paint);
					}
				}
				break;
			case TYPE_WATERPEN:
				dest.drawRect(x - r, y - r, x + r, y + r, paint);
				break;
			default:
				dest.drawCircle(x, y, r, paint);
				break;
			}
			dirty.union(x - r, y - r, x + r, y + r);
		}

		private final RectF tempRect = new RectF();
		public RectF drawSegment(StrokeCanvas dest, float x, float y, float r, int color, int penType, boolean isNormalAction, Point point) {
			final RectF rectF = this.tempRect;
			rectF.setEmpty();
			// Bounds marked dirty by undo or redo are rebuilt from the whole list before the new
			// stroke extends them.
			if (boundsDirty) {
				recomputeBounds();
				boundsDirty = false;
			}
			// lastRadius < 0 marks the first point after reset(). A lone dab is drawn because
			// there is no previous point to interpolate from.
			if (lastRadius < 0) {
				Point add_point = new Point(point);
				addPoint(isNormalAction, add_point);
				drawStroke(dest, x, y, r, color, penType, rectF);
			} else {
				// When the new sample equals the last one the distance is 0, so the loop still
				// runs once at frac 0 and draws one dab at the previous position and radius.
				this.strokeDistance = distance(lastX, lastY, x, y);
				/* 对笔画线条的丝滑模拟 */
				for (float d = 0; d <= strokeDistance;) {
					float frac = (d == 0) ? 0 : (d / strokeDistance);//绘制当前笔点与上一笔点之间的线段上点
					float ri = AlmeTixView.this.lerp(lastRadius, r, frac);
					float xi = AlmeTixView.this.lerp(lastX, x, frac);
					float yi = AlmeTixView.this.lerp(lastY, y, frac);
					point.setX(xi);
					point.setY(yi);
					point.setRadius(ri);
					if (!isNormalAction) {
						point.setState(AlmeTixView.MY_ACTION_UP_STATE);
					}
					// Every step is drawn, but a copy is recorded only if x, y or radius changed
					// by more than minMoveDistance since the previous sample, or the sample ends
					// the stroke. The point is updated in place, so each recorded copy is a
					// snapshot.
					if (Math.abs(r - lastRadius) > AlmeTixView.this.minMoveDistance//
							|| Math.abs(x - lastX) > AlmeTixView.this.minMoveDistance//
							|| Math.abs(y - lastY) > AlmeTixView.this.minMoveDistance//
							|| !isNormalAction) {
						Point add_point = new Point(point);
						addPoint(isNormalAction, add_point);
					}
					drawStroke(dest, xi, yi, ri, color, penType, rectF);
					// 半径超过阈值时加大步长
					final float MIN = 1f;
					final float THRESH = 16f;
					final float SLOPE = 0.1f;
					// Steps are 1 px up to radius 16 and grow for larger dabs. Example: ri = 26
					// gives sqrt(0.1 × 10² + 1) = sqrt(11) ≈ 3.3 px, so wide strokes place fewer
					// overlapping dabs.
					if (ri <= THRESH) {
						d += MIN;
					} else {
						d = (float) (d + Math.sqrt(SLOPE * Math.pow(ri - THRESH, 2) + MIN));
					}
				}
			}
			lastX = x;
			lastY = y;
			lastRadius = r;
			return rectF;
		}
	}

	/**
	 * Owns the point queue and the stroke drawer. Queued points come back through plot, which
	 * sizes them and draws into the shared buffer. A new instance discards any interpolation
	 * state.
	 */
	private class PenHandler implements PointListener {
		private PointQueue pointQueue;
		private StrokeDrawer strokeDrawer;
		public PenHandler() {
			pointQueue = new PointQueue(this);
			strokeDrawer = new StrokeDrawer();
		}
		
		@Override
		public void plot(Point point, boolean nomalAction) {
			float radius = AlmeTixView.this.computeRadius(point.getPressure(), point.getTool());
			point.setRadius(radius);
			float point_top = point.getY() - point.getRadius();
			float point_bottom = point.getY() + point.getRadius();
			float point_left = point.getX() - point.getRadius();
			float point_right = point.getX() + point.getRadius();
			// A normal sample whose dab would cross a view edge is dropped, so the stroke skips
			// it. An end sample is drawn anyway, so strokes can still be terminated at the edge.
			if (point_top < 0 || point_left < 0 || point_right > getWidth() || point_bottom > getHeight()) {
				if (nomalAction) {
					return;
				}
			} 
			strokeDrawer.drawSegment(drawBuffer, point.getX(), point.getY(), point.getRadius(), point.getColor(), 
					point.getPenType(), nomalAction, point);// 划线逻辑
			invalidate();
		}
		
		/** 
		 * 设置笔颜色
		 * @param mPenColor
		 */
		public void setPenColor(int mPenColor) {
			strokeDrawer.applyColor(mPenColor);
		}
		
		/**
		 * 每次笔离开调用
		 * @param time
		 */
		public void finishStroke(long time) {
			// The queue is flushed before the drawer is reset, so any buffered samples are drawn
			// as part of this stroke.
			pointQueue.flush();
			strokeDrawer.reset();//标志此笔结束，下一次笔的落下
		}
		
		/**
		 * 添加点到队列
		 * @param point
		 */
		public void addPoint(Point point) {
			pointQueue.addPoint(point);
		}
		
		/**
		 * 修改笔属性
		 * @param shape
		 */
		public void setPenType(int shape) {
			strokeDrawer.applyPenType(shape);
		}
	}
	
	/**
	 * Stylus pressure is divided by pressureFactor. Other tools go through pressureMapper, and on
	 * high-resolution screens their maximum radius is doubled.
	 */
	private float computeRadius(float pressure, int tool) {
		float max_size = maxRadius;
		float pressureNorm;
		if (tool == MotionEvent.TOOL_TYPE_STYLUS) {
			pressureNorm = pressure / pressureFactor;
		} else {
			pressureNorm = pressureMapper.map(pressure);
			if (highResolution) {
				max_size = 2 * maxRadius;
			}
		}
		// The pressure is squared before interpolating, so light touches stay thin. Example:
		// minRadius 1.33, maxRadius 15.97 and pressure 0.5 give 1.33 + 0.25 × 14.64 ≈ 4.99.
		float radius = lerp(minRadius, max_size, (float) Math.pow(pressureNorm, 2));
		return radius;
	}
	
	private float lerp(float a, float b, float f) {
		return a + f * (b - a);
	}

	private float adjustiveValue = 0;
	/**
	 * 抬笔后下次落笔需要重新建立画笔
	 */
	private boolean needNewPen = false;
	private float minMoveDistance = 0;
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Input arriving while a redraw thread runs is consumed and dropped.
		if (!canUndo) {
			return true;
		}
		if (viewLocked) {
			if (!lockTouchPending) {
				lockTouchPending = true;
			}
			return true;
		}
		int action = event.getActionMasked();
		int toolType = getToolType(event, event.getActionIndex());
		final boolean isFinger = toolType == MotionEvent.TOOL_TYPE_FINGER;//事件类型为手指
		if (lockTouchPending) {
			lockTouchPending = false;
			if (action == MotionEvent.ACTION_MOVE) {
				action = MotionEvent.ACTION_DOWN;
			}
		}
		// In this mode a stylus touch without the side button draws as usual. A finger without a
		// stylus, the side button or the eraser goes through the branch below. Only the eraser is
		// handled there; the others return false and draw nothing.
		if (ebenT7Mode) {
			final boolean isSide = getButtonState(event, event.getActionIndex()) == MotionEvent.BUTTON_SECONDARY;//侧键是否按下
			/*笔尖书写*/
			final boolean isPenTounch = toolType == MotionEvent.TOOL_TYPE_STYLUS && !isSide;  
			/*橡皮擦*/
			final boolean isEraser = toolType == MotionEvent.TOOL_TYPE_ERASER;  
			if (!isPenTounch && isFinger || isSide || isEraser) {
				// The erase rectangle starts at the ACTION_DOWN position and grows with each later
				// event of the gesture.
				if (isEraser && !empty) { 
					if (event.getAction() == MotionEvent.ACTION_DOWN) { 
						eraseTop = event.getY();
						eraseBottom = event.getY();
						eraseLeft = event.getX();
						eraseRight = event.getX();
					}
					if (event.getY() < eraseTop) {
						eraseTop = event.getY();
					}
					if (event.getY() > eraseBottom) {
						eraseBottom = event.getY();
					}
					if (event.getX() < eraseLeft) {
						eraseLeft = event.getX();
					}
					if (event.getX() > eraseRight) {
						eraseRight = event.getX();
					}
					// 删除橡皮擦所圈区域内的笔划
    				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
      					// On lifting the eraser, every stroke with a point inside the swept
      					// rectangle is deleted on a worker thread.
      					eraseInRect(eraseTop, eraseLeft, eraseBottom, eraseRight);  
      				}					
					return true;
				} else {
					return false;
				}
			}
		}
		float x = event.getX();
		float y = event.getY();
		final boolean isActionUp = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL);
		// A touch on or beyond the view edge is dropped, except for an up or cancel, which still
		// finishes the stroke. In that case pointerInside is cleared so no point is added at the
		// outside position.
		if (x <= 0 || y <= 0 || x >= getWidth() || y >= getHeight()) {
			if (isActionUp) {
				pointerInside = false;
			} else {
				return false;
			}
		} else {
			pointerInside = true;
		}
		
		try {
			int N = event.getHistorySize();
			int P = event.getPointerCount(); 
			long time = event.getEventTime();
			int index = event.getActionIndex();  
			int pointerId = event.getPointerId(index);
			
			// A fifth simultaneous pointer only shows a toast containing companyName; it adds no
			// point.
			if ( action == MotionEvent.ACTION_POINTER_DOWN && P >= 5 ) { 
				Toast.makeText(context, "\u6388\u6743\u7ed9\uff1a" + companyName, Toast.LENGTH_SHORT).show();
				return true;
			}
			// Any accepted touch marks the view non-empty and stops a pending redraw cancel from
			// firing.
			empty = false;
			cancelRedraw = false;
			
			// 记录每一只手指的速度值
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);
			}
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
					|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				int actionIndex = event.getActionIndex();
				float  pressure = event.getPressure(actionIndex);
				float size = event.getSize(actionIndex);
				// On down and up the size and the adjusted pressure are taken for the acting
				// pointer. The Point gets the size, and the sum of size and adjusted pressure, as
				// two separate arguments.
				size = adjustSize(size, pressure);
				pressure = adjustPressure(pressure, pointerId, true, isFinger);
				
				// After an erase or refresh, the first down or up builds a new PenHandler and
				// reapplies the current colour, type and size before the point is queued.
				if (needNewPen) {
					needNewPen = false;
					penHandler = new PenHandler();
					/* 设置画笔 */
					setPenColor(penColor);
					setPenType(penType);
					setPenSize(penSize);
				}
				if (pointerInside) {
					penHandler.addPoint(new Point(event.getX(actionIndex), event.getY(actionIndex), size, size + pressure, time, 
						getToolType(event, actionIndex), penColor, action, penType));
				}
				// Any new touch cancels a pending auto-save, so a save fires only after
				// autoSaveTime ms with no input following a pen-up.
				if (autoSaveContent) {
					if (autoSaveTask != null) {
						autoSaveTask.cancel();
					}
				}
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
					penHandler.finishStroke(time);
					if (autoSaveContent) {
						// The save exports the ink bounds, widened by adjustiveValue, as a bitmap
						// and posts it to autoSaveHandler. It then has the UI thread clear the
						// view and cancels itself.
						autoSaveTask = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = MSG_WHAT_AUTOSAVECONTENT;
								Bitmap data_bmp = null;
								RectF areaRect = getAdjustiveCoordinatesRect(adjustiveValue);// 用四条边的坐标点集合标识区域
								data_bmp = exportToBitmapArea(areaRect);// 区域生成Bitmap
								Bundle data = new Bundle();
								data.putParcelable("bitmap", data_bmp);
								message.setData(data);
								autoSaveHandler.sendMessage(message);
								setDrawingCacheEnabled(false);
								uiHandler.sendEmptyMessage(MSG_CLEAR);
								autoSaveTask.cancel();
							}
						};
						autoSaveTimer.schedule(autoSaveTask, autoSaveTime, autoSaveTime);
					}
				}
			}
			// Moves add every historical sample and then the current one for each pointer. Their
			// pressure is derived from the velocity of the pointer that triggered the event.
			if (action == MotionEvent.ACTION_MOVE) {
				velocityTracker.addMovement(event);
				// 计算每1000ms的速度
				velocityTracker.computeCurrentVelocity(1000);
				if (autoSaveContent) {
					if (autoSaveTask != null) {
						autoSaveTask.cancel();
					}
				}
				for (int i = 0; i < N; i++) {
					for (int j = 0; j < P; j++) {
						float  pressure = event.getHistoricalPressure(j, i);
						float size = event.getHistoricalSize(j, i);
						size = adjustSize(size, pressure);
						pressure = adjustPressure(pressure, pointerId, false, isFinger);
						penHandler.addPoint(new Point(event.getHistoricalX(j, i), event.getHistoricalY(j, i), size, size + pressure, event.getHistoricalEventTime(i)
								, getToolType(event, j), penColor, action, penType));
					}
				}
				for (int j = 0; j < P; j++) {
					float  pressure = event.getPressure(j);
					float size = event.getSize(j);
					size = adjustSize(size, pressure);
					pressure = adjustPressure(pressure, pointerId, false, isFinger);
					penHandler.addPoint(new Point(event.getX(j), event.getY(j), size, size + pressure, time
							, getToolType(event, j), penColor, action, penType));
				}
			}
			// Up and cancel finish the stroke once per pointer and release the velocity tracker.
			// Exceptions raised anywhere in this block are caught and the event is still reported
			// as consumed.
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				for (int j = 0; j < P; j++) {
					penHandler.finishStroke(time);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				return true;
			}
		} catch (Exception e) {
		}
		return true;
	}

	private float eraseTop = 0;

	private float eraseBottom = 0;

	private float eraseLeft = 0; 

	private float eraseRight = 0;
	/**
	 * Ignored while an undo or another erase scan is running. The scan runs on a new thread and
	 * locks the view until the delete list has been posted.
	 */
	private void eraseInRect(final float erase_top, final float erase_left, final float erase_bottom, final float erase_right) {
		if (!operating) {
			operating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (points.size() > 0) {
						lockView();
						LinkedList<Point> del_list = new LinkedList<Point>();
						Point state_point;
						Point[] points = AlmeTixView.this.points.toArray(new Point[AlmeTixView.this.points.size()]);
						for (int i = 0; i < AlmeTixView.this.points.size(); i++) {
							// If the view was cleared meanwhile, the scan stops without posting
							// anything.
							if (empty) {
								operating = false;
								unLockView();
								return;
							}
							state_point = points[i];
							int state = state_point.getState();
							if (state == AlmeTixView.MY_ACTION_UP_STATE && !startFound) {
								undoStartIndex = i;
								startFound = true;
							}
							if ((state == MotionEvent.ACTION_DOWN || state == MotionEvent.ACTION_POINTER_DOWN) && !endFound) {
								undoEndIndex = i;
								endFound = true;
							}
							// Once a stroke's up and down indices are both known, the stroke is
							// marked for deletion if any of its points lies inside the rectangle.
							// The indices are then reset so the scan finds the next older stroke.
							if (undoStartIndex != -1 && undoEndIndex != -1) {
								for (int j = undoStartIndex; j < undoEndIndex + 1; j++) {
									if (j >= 0 && j < AlmeTixView.this.points.size()) {//points个数在另一个线程中可能存在变化
										state_point = points[j];
										if (state_point.getX() >= erase_left && state_point.getX() <= erase_right//
												&& state_point.getY() >= erase_top && state_point.getY() <= erase_bottom) {
											if (undoEndIndex + 1 <= AlmeTixView.this.points.size()) {
												del_list.addAll(0, AlmeTixView.this.points.subList(undoStartIndex, undoEndIndex + 1));
												// When vector output is on, the stroke's text is
												// rebuilt with appendVectorPoint and that text is
												// cut from vectorBuffer, so later exports leave out
												// the erased stroke.
												if (vectorOutput) {
													LinkedList<Point> temp_list = new LinkedList<Point>();
													temp_list.addAll(0, AlmeTixView.this.points.subList(undoStartIndex, undoEndIndex + 1));
													StringBuffer del_vertor_info = new StringBuffer("");
													if (temp_list.size() > 0) {
														for (int k = temp_list.size() - 1; k > 0; k--) {
															appendVectorPoint(temp_list.get(k), del_vertor_info);
														}
													}
													if (!TextUtils.isEmpty(del_vertor_info)) {
														int del_vector_index = vectorBuffer.indexOf(del_vertor_info.toString());
														if (del_vector_index != -1) {
															vectorBuffer = new StringBuffer((vectorBuffer.toString().replace(del_vertor_info, "")));
														}
													}
												}
											}
											break;
										}
									}
								}
								resetUndoState();
							}
						}
						unLockView();
						// The actual list edit happens on the UI thread through MSG_DELETE_POINTS,
						// which then redraws what remains.
						Message msg = new Message();
						msg.what = MSG_DELETE_POINTS;
						msg.obj = del_list;
						uiHandler.sendMessage(msg);
					}
					operating = false;
				}
			}).start();
		}
	}

	private float adjustSize(float size, float initPressure) {
		// A reported pressure of exactly 1.0 zeroes the size.
		if (initPressure == 1.0) {
			size = 0;
		}
		return size;
	}

	/**
	 * 速度高的笔粗细相对于速度低的趋于稍微细一点
	 *
	 * @param pressure
	 * @param pointerId
	 * @param isActDown 落笔时系数缩小一半
	 * @return
	 */
	private float adjustPressure(float pressure, int pointerId, boolean isActDown, boolean isFinger) {
		// Finger speed in px/s is clamped to 500–12000 and mapped to (100 − v/120)/100. Example:
		// 500 → 0.958, 6000 → 0.5, 12000 → 0. Down events halve the result. Other tools keep their
		// raw pressure.
		if (isFinger) 
		{
			pressure = (float) Math.sqrt(Math.pow(velocityTracker.getXVelocity(pointerId), 2) 
					+ Math.pow(velocityTracker.getYVelocity(pointerId), 2));
			if (pressure < 500) {
				pressure = 500;
			} else if (pressure > 12000) {
				pressure = 12000;
			}
			pressure = (100 - pressure / 120) / 100;
			if (isActDown) {
				pressure =  pressure / 2;
			}
		}
		return pressure;
	}
	
	

	/**
	 * Reads the drawing cache, optionally trimmed to the ink. For JPEG it copies onto a new
	 * bitmap, white-filled when bgWhite is set, and disables the cache. Other formats return the
	 * cache or trimmed bitmap with the cache still enabled. A trim with no ink returns null.
	 */
	public Bitmap exportToBitmap(boolean isCut, Bitmap.CompressFormat format, boolean bgWhite) {
		setDrawingCacheEnabled(true);
		buildDrawingCache(true);
		Bitmap bmp = getDrawingCache(true);
		if (bmp != null) {
			if (isCut) {
				bmp = trimBitmap(bmp);
			}
			if (bmp != null) {
	            if (format.equals(Bitmap.CompressFormat.JPEG)) {
	            	Bitmap newBitmap = Bitmap.createBitmap(
	                		bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	                Canvas canvas = new Canvas(newBitmap);
	                if (bgWhite) {
	                	canvas.drawColor(Color.WHITE);
	                }
	                canvas.drawBitmap(bmp, 0, 0, null);
	                setDrawingCacheEnabled(false);
	                return newBitmap;
	            }
			}
		}
		return bmp;
	}

	/**
	 * Replaces the buffer with a blank one of the given size, dropping its pixels without touching
	 * points or history.
	 */
	public void reset(int w, int h) {
		canvasWidth = w;
		canvasHeight = h;
		drawBuffer = new DrawBuffer(w, h);
	}

	/**
	 * 裁剪掉四周的透明像素
	 * @param bitmap
	 * @return
	 */
	private static Bitmap trimBitmap(Bitmap bitmap) {
		// A pixel value of 0 counts as empty. Each edge loop stops at the first column or row with
		// ink, leaving the index of the last empty one. Example: width 100 with ink in columns
		// 2–97 gives left 1 and right 98, a crop of columns 1–97. A bitmap with no ink returns
		// null.
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
	    int left = 0, top = 0, right = bitmap.getWidth() - 1, bottom = bitmap.getHeight() - 1;

		for (int wi = 0; wi < bitmap.getWidth(); wi++) {
			int pix = 0;
			for (int hi = 0; hi < bitmap.getHeight(); hi++) {
				if (bitmap.getPixel(wi, hi) != 0) {
					pix = bitmap.getPixel(wi, hi);
					break;
				}
			}
			if (pix != 0) {
				break;
			}
			left = wi;
		}
		for (int hi = 0; hi < bitmap.getHeight(); hi++) {
			int pix = 0;
			for (int wi = 0; wi < bitmap.getWidth(); wi++) {
				if (bitmap.getPixel(wi, hi) != 0) {
					pix = bitmap.getPixel(wi, hi);
					break;
				}
			}
			if (pix != 0) {
				break;
			}
			top = hi;
		}
		for (int wi = bitmap.getWidth() - 1; wi >= 0; wi--) {
			int pix = 0;
			for (int hi = 0; hi < bitmap.getHeight(); hi++) {
				if (bitmap.getPixel(wi, hi) != 0) {
					pix = bitmap.getPixel(wi, hi);
					break;
				}
			}
			if (pix != 0) {
				break;
			}
			right = wi;
		}
		for (int hi = bitmap.getHeight() - 1; hi >= 0; hi--) {
			int pix = 0;
			for (int wi = 0; wi < bitmap.getWidth(); wi++) {
				if (bitmap.getPixel(wi, hi) != 0) {
					pix = bitmap.getPixel(wi, hi);
					break;
				}
			}
			if (pix != 0) {
				break;
			}
			bottom = hi;
		}
	    if (right - left > 0 && bottom - top > 0) {
	    	return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	    } else {
	    	return null;
	    }
	}
	
	private boolean redrawing = false;
	
	/**
	 * boundsUnset lets the next recorded point seed the bounds. boundsDirty asks for a full
	 * rebuild from points after strokes were removed or restored.
	 */
	private boolean boundsUnset = true;
	private boolean boundsDirty = false;

	/**
	 * Polled by the redraw thread before each point. clear sets it, and touch input or listener
	 * points lift it.
	 */
	private boolean cancelRedraw = false;
	
	private float boundTop = 0;

	private float boundBottom = 0;

	private float boundLeft = 0;

	private float boundRight = 0;

	/**
	 * PDF-style path text accumulated point by point while vector output is on.
	 * getVertorInfoByPoint hands it out and resets it, and eraseInRect cuts erased strokes out of
	 * it.
	 */
	private StringBuffer vectorBuffer = new StringBuffer("");
	private Point lastVectorPoint = null;
	private void appendVectorPoint(Point vector_point, StringBuffer return_info) {
		// A down point opens a q state with its colour, and an up-state point closes it with Q.
		// Any other point emits a segment from lastVectorPoint to itself, so a move arriving
		// before any down point has no start.
		if (this.vectorInfo == null) {
			return;
		}
		if (vector_point.getState() == MotionEvent.ACTION_DOWN || vector_point.getState() == MotionEvent.ACTION_POINTER_DOWN) {
			int color = vector_point.getColor();
			float r = Color.red(color) / 255f;
			float g = Color.green(color) / 255f;
			float b = Color.blue(color) / 255f;
			return_info.append("q \n").append(r).append(" ").append(g).append(" ").append(b).append(" RG \n1 j 1 J \n");
			lastVectorPoint = vector_point;
		} else if (vector_point.getState() == AlmeTixView.MY_ACTION_UP_STATE) {
			return_info.append("Q \n");
		} else {
			// View coordinates are divided by image zoom and zoom factor, then multiplied by the
			// page scale. Example: x 540, zoom 1, factor 1, scale 595/1080 gives about 297.5.
			float first_normal_point_x = lastVectorPoint.getX() / this.vectorInfo.getVector_imagezoom() / this.vectorInfo.getZoomFactor();
			float first_normal_point_y = lastVectorPoint.getY() / this.vectorInfo.getVector_imagezoom() / this.vectorInfo.getZoomFactor();
			float second_normal_point_x = vector_point.getX() / this.vectorInfo.getVector_imagezoom() / this.vectorInfo.getZoomFactor();
			float second_normal_point_y =  vector_point.getY() / this.vectorInfo.getVector_imagezoom() / this.vectorInfo.getZoomFactor();
			float first_pdf_point_x = first_normal_point_x * this.vectorInfo.getScale();
			float first_pdf_point_y = first_normal_point_y * this.vectorInfo.getScale();
			float second_pdf_point_x = second_normal_point_x * this.vectorInfo.getScale();
			float second_pdf_point_y =  second_normal_point_y * this.vectorInfo.getScale();
			float first_point_width = lastVectorPoint.getRadius() * 2f / this.vectorInfo.getVector_imagezoom()  / this.vectorInfo.getZoomFactor() * this.vectorInfo.getScale();
			
			// For rotation 0, y is flipped against actHeight. 90 swaps the axes, 180 mirrors x
			// against actWidth, and 270 swaps the axes and mirrors both. Other values add no
			// segment but still advance lastVectorPoint.
			switch (this.vectorInfo.getRotate()) {
			case 0:
				return_info.append(first_point_width).append(" w \n")
				.append(first_pdf_point_x).append(" ")
				.append(this.vectorInfo.getActHeight() - first_pdf_point_y).append(" m \n")
				.append(second_pdf_point_x).append(" ")
				.append(this.vectorInfo.getActHeight() - second_pdf_point_y).append(" ")
				.append("l \nS f \n");
				break;
			case 90:
				return_info.append(first_point_width).append(" w \n")
				.append(first_pdf_point_y).append(" ")
				.append(first_pdf_point_x).append(" m \n")
				.append(second_pdf_point_y).append(" ")
				.append(second_pdf_point_x).append(" ")
				.append("l \nS f \n");
				break;
			case 180:
				return_info.append(first_point_width).append(" w \n")
				.append(this.vectorInfo.getActWidth() - first_pdf_point_x).append(" ")
				.append(first_pdf_point_y).append(" m \n")
				.append(this.vectorInfo.getActWidth() - second_pdf_point_x).append(" ")
				.append(second_pdf_point_y).append(" ")
				.append("l \nS f \n");
				break;
			case 270:
				return_info.append(first_point_width).append(" w \n")
				.append(this.vectorInfo.getActHeight()- first_pdf_point_y).append(" ")
				.append(this.vectorInfo.getActWidth() - first_pdf_point_x).append(" m \n")
				.append(this.vectorInfo.getActHeight() - second_pdf_point_y).append(" ")
				.append(this.vectorInfo.getActWidth() - second_pdf_point_x).append(" ")
				.append("l \nS f \n");
				break;
			}
			lastVectorPoint = vector_point;
		}
	}
	
	/**
	 * 设置压力系数
	 * @param pressureFactor
	 */
	private float pressureFactor = 1;
	/**
	 * Stylus pressure is divided by this in computeRadius. Example: with 2, a raw 0.8 becomes 0.4
	 * before squaring.
	 */
	public void setPressureFactor(float pressureFactor) {
		this.pressureFactor = pressureFactor;
	}
	
	private VectorInfo vectorInfo;
	private boolean vectorOutput = false;
	/**
	 * A non-null VectorInfo turns vector output on, and no shown path turns it off. The page scale
	 * is actWidth/viewWidth for width alignment, otherwise actHeight/viewHeight.
	 */
	public void setVectorParam(VectorInfo vectorInfo) {
		if (vectorInfo != null) {
			vectorOutput = true;
			this.vectorInfo = vectorInfo;
			if (this.vectorInfo.isPageAlign_WIDTH()) {
				this.vectorInfo.setScale(this.vectorInfo.getActWidth()/this.vectorInfo.getViewWidth());
			} else {
				this.vectorInfo.setScale(this.vectorInfo.getActHeight()/this.vectorInfo.getViewHeight());
			}
		}
	}
	
	public String getVertorInfoByPoint() {
		// Returns everything accumulated since the last call and starts a new empty buffer.
		String vector_str = vectorBuffer.toString();
			vectorBuffer = new StringBuffer("");
			return vector_str;
	}

	/**
	 * 此接口用于传递所画点信息
	 */
	private OnDrawListener drawListener;
	
	/**
	 * 此接口用于传递所画点信息
	 */
	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.drawListener = onDrawListener;
	}
	
	/**
	 * Called with each recorded point copy from StrokeDrawer.addPoint, in drawing order.
	 */
	public interface OnDrawListener {
		void setOnDrawListener(Point point);
	}

	/**
	 * 获取四条边坐标点组成的矩形
	 */
	public RectF getCoordinatesRect() {
		// Rebuilds stale bounds but leaves boundsDirty set, so later calls rebuild again until
		// drawSegment clears it.
		if (boundsDirty) {// 获取实际手写笔有效的四条边界值
			recomputeBounds();
		}
		RectF coordinatesRect = new RectF(boundLeft, boundTop, boundRight, boundBottom);
		return coordinatesRect;
	}
	
	/**
	 * With an empty list the stored bounds are left as they were.
	 */
	private void recomputeBounds() {
		if (points.size() > 0) {
			Point[] points = this.points.toArray(new Point[this.points.size()]);
			float check_top = points[0].getY() - points[0].getRadius();
			float check_bottom = points[0].getY() + points[0].getRadius();
			float check_left = points[0].getX() - points[0].getRadius();
			float check_right = points[0].getX() + points[0].getRadius();
			for (int i = 0; i < points.length; i++) {
				if (points[i].getY() - points[i].getRadius() < check_top) {
					check_top = points[i].getY() - points[i].getRadius();
				}
				if (points[i].getY() + points[i].getRadius() > check_bottom) {
					check_bottom = points[i].getY() + points[i].getRadius();
				}
				if (points[i].getX() - points[i].getRadius() < check_left) {
					check_left = points[i].getX() - points[i].getRadius();
				}
				if (points[i].getX() + points[i].getRadius() > check_right) {
					check_right = points[i].getX() + points[i].getRadius();
				}
			}
			boundLeft = check_left;
			boundTop = check_top;
			boundRight = check_right;
			boundBottom = check_bottom;
		}
	}
	/**
	 * 将矩形的四个相对坐标点朝着外围调大起来
	 * @param adjustive_value
	 * @return
	 */
	public RectF getAdjustiveCoordinatesRect(float adjustive_value) {
		// Example: bounds left 10, right 300 and a margin of 20 give −10 → 0 and 320, capped at
		// the view width.
		if (boundsDirty) {// 获取实际手写笔有效的四条边界值
			recomputeBounds();
		}
		float new_left = boundLeft - adjustive_value;
		float new_top = boundTop - adjustive_value;
		float new_right = boundRight + adjustive_value;
		float new_bottom = boundBottom + adjustive_value;
		if (new_left < 0) {
			new_left = 0;
		}
		if (new_top < 0) {
			new_top = 0;
		}
		if (new_right > getWidth()) {
			new_right = getWidth();
		}
		if (new_bottom > getHeight()) {
			new_bottom = getHeight();
		}
		RectF coordinatesRectFix = new RectF(new_left, new_top, new_right, new_bottom);
		return coordinatesRectFix;
	}
	/**
	 * 设置坐标区域向外扩大的值
	 * @param adjustive_value
	 */
	public void setAdjustiveValue(float adjustive_value) {
		adjustiveValue = adjustive_value;
	}
	
	public Bitmap exportToBitmapArea(RectF rect) {
		setDrawingCacheEnabled(true);
		buildDrawingCache(true);
		Bitmap bmp = getDrawingCache(true);
		// The rectangle must lie inside the drawing cache and have positive width and height, or
		// Bitmap.createBitmap throws.
		Bitmap area_bmp = Bitmap.createBitmap(bmp, (int) rect.left, (int) rect.top, (int)(rect.width()), (int)(rect.height()));
		setDrawingCacheEnabled(false);
		return area_bmp;
	}
}
