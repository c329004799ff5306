package com.almetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests: an Activity that holds the view, waiting on worker threads, touches. */
public final class TestSupport {

    /** The code every test registers with: no key ships, so it can't be read and is refused. */
    public static final String CODE = "bm90LWEtbGljZW5jZQ==";

    private TestSupport() {
    }

    public static Activity show(View view, int width, int height) {
        return show(Robolectric.buildActivity(Activity.class).setup().get(), view, width, height);
    }

    public static Activity show(Activity activity, View view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Runs the layout and any posted work before the test touches the view.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; worker threads post back to it. */
    public static void waitFor(BooleanSupplier condition) {
        // The wait is limited to 10 s, after which the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        // Idling once first returns at once if the posted work already met the condition.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Builds a single pointer, id 0, with the given tool type and pressure. Meta state, buttons,
     * flags and source are 0, and precision is 1.
     */
    public static MotionEvent event(long downTime, long time, int action, float x, float y, int toolType, float pressure) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        return MotionEvent.obtain(downTime, time, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Down on the first point, a move to each next one 16 ms apart, up on the last. */
    public static void stroke(View view, int toolType, float pressure, float... xy) {
        long down = SystemClock.uptimeMillis();
        // xy holds x, y pairs, and an odd last value is ignored. With only one pair the stroke is
        // a DOWN with no UP.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(event(down, down + 16L * i, action, xy[2 * i], xy[2 * i + 1], toolType, pressure));
        }
        idle();
    }

    /** A horizontal finger stroke through many points, so the line is long enough to see. */
    public static void line(View view, float x0, float x1, float y) {
        // 11 points make 22 values. For example, 30 to 270 steps by 24.
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / 10;
            xy[2 * i + 1] = y;
        }
        stroke(view, MotionEvent.TOOL_TYPE_FINGER, 1f, xy);
    }

    /** A transparent picture with one solid rectangle in it. */
    public static Bitmap block(int width, int height, int color, int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(left, top, right, bottom, paint(color));
        return bitmap;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Pixels whose alpha shows them as ink. */
    public static int inked(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only alpha above 0x40 counts, so faint edge pixels are left out.
                if (Color.alpha(bitmap.getPixel(x, y)) > 0x40) {
                    count++;
                }
            }
        }
        return count;
    }
}
