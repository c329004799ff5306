/*
 * Drives AlmeTixView with synthetic touch events from TestSupport and checks the ink produced:
 * width by speed, pressure and tool, pen types and erasing, undo and redo, exports and bounds,
 * vector text, auto-save, stylus mode, replay, locking and the move threshold. Each test gets its
 * own authorized 300 by 200 view in a new activity, and picture exports what is on it. Undo,
 * erasing and authorization finish later, so those results are polled with waitFor rather than
 * read at once.
 */
package com.almetix.kinggridsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.almetix.TestSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlmeTixViewTest {

    private AlmeTixView view;
    private Activity activity;

    @Before
    public void setUp() {
        view = authorizedView();
        activity = (Activity) view.getContext();
    }

    /**
     * Authorization may complete later, so the view is polled until hasAuthorization holds before
     * any drawing; static so one test can build a second, independent view.
     */
    private static AlmeTixView authorizedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlmeTixView view = new AlmeTixView(activity);
        TestSupport.show(activity, view, 300, 200);
        view.setAuthorization(activity, activity, TestSupport.CODE, "4", "", "");
        TestSupport.waitFor(view::hasAuthorization);
        return view;
    }

    /**
     * Uncropped PNG of the whole view; untouched pixels come back as 0, fully transparent.
     */
    private Bitmap picture() {
        return view.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
    }

    /**
     * Draws one flat stroke of eight points at y = 100 from x = 40, step apart, and returns the
     * ink bounds' height, the widest diameter reached. The same points over more distance read as
     * faster: step 3 spans 21 px, step 30 spans 210 px.
     */
    private float strokeHeight(int toolType, float pressure, float step) {
        view.clear();
        float[] xy = new float[16];
        for (int i = 0; i < 8; i++) {
            xy[2 * i] = 40 + step * i;
            xy[2 * i + 1] = 100;
        }
        TestSupport.stroke(view, toolType, pressure, xy);
        return view.getCoordinatesRect().height();
    }

    @Test
    public void strokesShowInPenColourAndSizeAndThinnerWhenFaster() {
        view.setPenColor(Color.BLUE);
        view.setPenSize(10);
        TestSupport.line(view, 30, 270, 100);
        assertFalse(view.isEmpty());
        assertEquals(Color.BLUE, picture().getPixel(150, 100));
        assertTrue(view.getCoordinatesRect().height() <= 10.5f);

        view.setPenSize(30);
        float slow = strokeHeight(MotionEvent.TOOL_TYPE_FINGER, 1f, 3);
        float fast = strokeHeight(MotionEvent.TOOL_TYPE_FINGER, 1f, 30);
        // At size 30 the fast stroke must be over 3 px thinner than the slow one, and the slow one
        // no wider than the pen size.
        assertTrue(slow + " " + fast, fast < slow - 3);
        assertTrue(slow <= 30.5f);
    }

    @Test
    public void pressureOfOtherToolsIsMappedToTheShareOfTheWidestRadius() {
        view.setPenSize(20);
        float half = strokeHeight(MotionEvent.TOOL_TYPE_MOUSE, 0.5f, 20);
        float full = strokeHeight(MotionEvent.TOOL_TYPE_MOUSE, 1f, 20);
        float over = strokeHeight(MotionEvent.TOOL_TYPE_MOUSE, 5f, 20);
        // radius = 1.33 + p² × (10 − 1.33)
        assertEquals(2 * (1.33125f + 0.25f * 8.66875f), half, 0.5f);
        assertEquals(20f, full, 0.5f);
        assertEquals(full, over, 0.01f);
    }

    @Test
    public void highResolutionDoublesTheWidestRadiusOfFingersOnly() {
        view.setPenSize(12);
        float finger = strokeHeight(MotionEvent.TOOL_TYPE_FINGER, 1f, 3);
        float stylus = strokeHeight(MotionEvent.TOOL_TYPE_STYLUS, 1f, 3);
        // These qualifiers give a 1000 by 1600 dp screen, expected to count as high resolution:
        // finger strokes then reach about twice their height, within 2.5 px, while stylus strokes
        // keep theirs.
        RuntimeEnvironment.setQualifiers("w1000dp-h1600dp-mdpi");
        view.setIsHignResolution(activity.getWindowManager().getDefaultDisplay());
        assertEquals(2 * finger, strokeHeight(MotionEvent.TOOL_TYPE_FINGER, 1f, 3), 2.5f);
        assertEquals(stylus, strokeHeight(MotionEvent.TOOL_TYPE_STYLUS, 1f, 3), 0.01f);
    }

    @Test
    public void everyPenTypeInksAndColourZeroErases() {
        view.setPenSize(16);
        view.setPenColor(Color.RED);
        int[] alpha = new int[4];
        // The loop relies on the pen type constants being consecutive and within 0 to 3, since
        // each indexes alpha and places its line at y = 40 + 40 × type.
        for (int type = AlmeTixView.TYPE_BALLPEN; type <= AlmeTixView.TYPE_WATERPEN; type++) {
            view.setPenType(type);
            TestSupport.line(view, 30, 270, 40 + 40 * type);
            alpha[type] = Color.alpha(picture().getPixel(150, 40 + 40 * type));
            assertTrue("type " + type, alpha[type] > 0);
            assertEquals(255, Color.red(picture().getPixel(150, 40 + 40 * type)));
        }
        assertEquals(255, alpha[AlmeTixView.TYPE_BALLPEN]);
        assertTrue(alpha[AlmeTixView.TYPE_WATERPEN] < alpha[AlmeTixView.TYPE_BRUSHPEN]);

        view.setPenType(AlmeTixView.TYPE_BALLPEN);
        // Colour 0 is fully transparent, so a 40 px line at y = 40 clears the ink from 20 to 60;
        // the 16 px stroke at y = 80 lies beyond and keeps its ink.
        view.setPenColor(0);
        view.setPenSize(40);
        TestSupport.line(view, 20, 280, 40);
        assertEquals(0, Color.alpha(picture().getPixel(150, 40)));
        assertTrue(Color.alpha(picture().getPixel(150, 80)) > 0);
    }

    @Test
    public void undoRedoAndClearFollowTheStrokesAndBounds() {
        view.setPenSize(10);
        TestSupport.line(view, 30, 270, 60);
        TestSupport.line(view, 30, 270, 140);
        view.undo();
        // the remaining stroke is drawn again on a new buffer by a worker thread
        TestSupport.waitFor(() -> view.isCanUndo() && Color.alpha(picture().getPixel(150, 140)) == 0
                && Color.alpha(picture().getPixel(150, 60)) > 0 && view.getCoordinatesRect().bottom < 100);

        view.redo();
        TestSupport.waitFor(() -> view.isCanUndo() && Color.alpha(picture().getPixel(150, 140)) > 0);
        assertTrue(view.getCoordinatesRect().bottom > 140);

        view.clear();
        assertTrue(view.isEmpty());
        assertEquals(0, view.getPointsCount());
        assertEquals(0, TestSupport.inked(picture()));
    }

    @Test
    public void exportsWholeCutOrAreaAndGivesTheInkBounds() {
        view.setPenSize(10);
        TestSupport.line(view, 50, 250, 100);
        RectF bounds = view.getCoordinatesRect();
        Bitmap whole = picture();
        assertEquals(300, whole.getWidth());
        assertEquals(0, whole.getPixel(5, 5));
        int ink = TestSupport.inked(whole);

        // Cropping to the ink gives the bounds' size within 3 px; JPEG has no alpha, and with true
        // the corners come back white.
        Bitmap cut = view.exportToBitmap(true, Bitmap.CompressFormat.PNG, false);
        assertEquals(bounds.width(), cut.getWidth(), 3);
        assertEquals(bounds.height(), cut.getHeight(), 3);
        Bitmap jpeg = view.exportToBitmap(false, Bitmap.CompressFormat.JPEG, true);
        assertEquals(Color.WHITE, jpeg.getPixel(5, 5));

        // Growing the bounds by 20 on each side and exporting that area must keep every inked
        // pixel of the full picture.
        RectF grown = view.getAdjustiveCoordinatesRect(20);
        assertEquals(bounds.left - 20, grown.left, 0.01f);
        assertEquals(bounds.bottom + 20, grown.bottom, 0.01f);
        Bitmap area = view.exportToBitmapArea(grown);
        assertEquals((int) grown.width(), area.getWidth());
        assertEquals(ink, TestSupport.inked(area));

        float[] info = view.getCoordinatesInfo();
        assertEquals(bounds.top, info[0], 0.01f);
        assertEquals(bounds.bottom, info[1], 0.01f);
        assertEquals(bounds.left, info[2], 0.01f);
        assertEquals(bounds.right, info[3], 0.01f);
        view.clear();
        assertNull(view.getCoordinatesInfo());
    }

    @Test
    public void vectorOutputWritesTheStrokesAsPathText() {
        view.setVectorParam(new VectorInfo(600, 400, 1, 1, 0, 300, 200, true));
        view.setPenColor(Color.BLUE);
        LinkedList<Point> recorded = new LinkedList<>();
        // addFirst puts each new point at the front, so getLast is the first point drawn.
        view.setOnDrawListener(recorded::addFirst);
        TestSupport.line(view, 30, 270, 100);
        // The text uses PDF content-stream operators: q and Q save and restore the state, RG sets
        // the stroke colour as red, green and blue from 0 to 1, 1 j and 1 J make round joins and
        // caps, w sets the width and m moves to a point.
        String text = view.getVertorInfoByPoint();
        assertTrue(text.startsWith("q \n0.0 0.0 1.0 RG \n1 j 1 J \n"));
        assertTrue(text.endsWith("Q \n"));
        Point first = recorded.getLast();
        // scale 600 / 300 = 2, y flipped against the actual height
        assertTrue(text.contains(" w \n" + first.getX() * 2 + " " + (400 - first.getY() * 2) + " m \n"));
        // A second call gives an empty string, yet getPointsCount still counts every point; only
        // getVertorInfo below brings it to 0.
        assertEquals("", view.getVertorInfoByPoint());
        assertEquals(recorded.size(), view.getPointsCount());

        // With 300 and 600 both coordinates are doubled with no flip; with rotation 90 the doubled
        // values come out swapped, y before x.
        String points = view.getVertorInfoByPoints(recorded, 300, 1, 1, 600, 1);
        assertTrue(points.contains(" w \n" + first.getX() * 2 + " " + first.getY() * 2 + " m \n"));
        String rotated = view.getVertorInfo(300, 1, 1, 600, 0, 200, 300, 0, 1, 90);
        assertTrue(rotated.contains(" w \n" + first.getY() * 2 + " " + first.getX() * 2 + " m \n"));
        assertEquals(0, view.getPointsCount());
    }

    @Test
    public void autoSaveSendsTheInkAfterAPauseAndClears() {
        List<Message> saved = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                saved.add(Message.obtain(msg));
            }
        };
        view.setCanAutoSaveContent(true, handler);
        view.setAutoSaveTime(500);
        TestSupport.line(view, 30, 270, 100);
        // A new touch goes down and stays down: even after 1 s, twice the 500 ms auto-save time,
        // nothing may be sent while the pen is down.
        view.dispatchTouchEvent(TestSupport.event(0, 0, MotionEvent.ACTION_DOWN, 100, 50, MotionEvent.TOOL_TYPE_FINGER, 1f));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestSupport.idle();
        assertTrue(saved.isEmpty());

        // Lifting the pen lets the save go ahead: the handler gets the ink as a bitmap under
        // "bitmap", and the view is cleared.
        view.dispatchTouchEvent(TestSupport.event(0, 16, MotionEvent.ACTION_UP, 100, 50, MotionEvent.TOOL_TYPE_FINGER, 1f));
        TestSupport.waitFor(() -> !saved.isEmpty() && view.isEmpty());
        assertEquals(AlmeTixView.MSG_WHAT_AUTOSAVECONTENT, saved.get(0).what);
        Bitmap ink = saved.get(0).getData().getParcelable("bitmap");
        assertTrue(TestSupport.inked(ink) > 100);
        assertEquals(0, TestSupport.inked(picture()));
    }

    @Test
    public void stylusModeDrawsWithTheStylusOnlyAndTheEraserRemovesCircledStrokes() {
        // With the mode on, finger lines leave no ink and only stylus strokes draw; the eraser
        // traces a box from (100,120) to (200,160) over the lower stroke, which must lose its ink
        // there while the upper stroke stays.
        view.setSupportEbenT7Mode(true);
        TestSupport.line(view, 30, 270, 100);
        assertTrue(view.isEmpty());
        TestSupport.stroke(view, MotionEvent.TOOL_TYPE_STYLUS, 1f, 30, 60, 150, 60, 270, 60);
        TestSupport.stroke(view, MotionEvent.TOOL_TYPE_STYLUS, 1f, 30, 140, 150, 140, 270, 140);
        assertTrue(Color.alpha(picture().getPixel(150, 140)) > 0);

        TestSupport.stroke(view, MotionEvent.TOOL_TYPE_ERASER, 1f, 100, 120, 200, 120, 200, 160, 100, 160);
        TestSupport.waitFor(() -> view.isCanUndo() && Color.alpha(picture().getPixel(150, 140)) == 0
                && Color.alpha(picture().getPixel(150, 60)) > 0);
    }

    @Test
    public void redrawnPointsAreRecordedLikeTouchesAndLockIgnoresTouches() {
        List<Point> recorded = new ArrayList<>();
        view.setOnDrawListener(recorded::add);
        // Taken before the line starts, so it bounds every recorded point's time from below.
        long down = SystemClock.uptimeMillis();
        TestSupport.line(view, 30, 270, 100);
        assertEquals(view.getPointsCount(), recorded.size());
        // smoothed points keep times within the stroke's ten 16 ms steps
        for (Point point : recorded) {
            assertTrue(point.getTime() + "", point.getTime() >= down && point.getTime() <= down + 160);
        }

        AlmeTixView other = authorizedView();
        for (Point point : recorded) {
            // Replaying the recorded points rebuilds the stroke in the second view with the same
            // point count, and one undo removes them all.
            other.redrawPoint(point, 1f, true, 20f);
        }
        other.invalidate();
        Bitmap copy = other.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
        assertTrue(Color.alpha(copy.getPixel(150, 120)) > 0);
        assertEquals(recorded.size(), other.getPointsCount());
        other.undo();
        TestSupport.waitFor(() -> other.isCanUndo() && other.getPointsCount() == 0);

        view.clear();
        view.lockView();
        TestSupport.line(view, 30, 270, 100);
        assertTrue(view.isEmpty());
        view.unLockView();
        TestSupport.line(view, 30, 270, 100);
        assertFalse(view.isEmpty());
    }

    @Test
    public void acceptableParamKeepsSmallMovesOutOfTheRecord() {
        TestSupport.line(view, 30, 270, 100);
        int every = view.getPointsCount();
        view.clear();
        // With a threshold of 50 the same 240 px line is expected to record fewer than half as
        // many points, small moves being left out.
        view.setAcceptableParam(50);
        TestSupport.line(view, 30, 270, 100);
        assertTrue(every + " " + view.getPointsCount(), view.getPointsCount() < every / 2);
    }
}
