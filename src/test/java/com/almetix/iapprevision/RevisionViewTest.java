/*
 * Robolectric tests of the revision views and helpers: pen and word input, the modes that keep
 * finger ink out, autosave through a Handler, full-text mode, stamped and trimmed exports, dragged
 * pictures, per-field layers, the edit view and the bitmap utilities. Each test starts with a 300
 * by 200 iAppRevisionView whose registration has already ended in a dialog, with the shared stamp
 * settings reset. Each ends by restoring two static flags of iAppRevisionView.
 */
package com.almetix.iapprevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.almetix.TestSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RevisionViewTest {

    private Activity activity;
    private iAppRevisionView view;

    @Before
    public void setUp() {
        view = registeredView();
        // RevisionImageHelper is one shared instance, so its values are set again before every
        // test: width 250, plus the 15, 10 and 5 that the stamp tests add to the height.
        RevisionImageHelper.getInstance().setTimeTextInfo(250, 15, 10, 20, Color.RED, Paint.Align.CENTER);
        RevisionImageHelper.getInstance().setStampBottomSpace(5);
    }

    @After
    public void tearDown() {
        // Both flags are static, so a value set by one test would reach the views of the next.
        iAppRevisionView.isFullTextMode = false;
        iAppRevisionView.isImageBgWhite = true;
    }

    private iAppRevisionView registeredView() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        iAppRevisionView revisionView = new iAppRevisionView(activity);
        TestSupport.show(activity, revisionView, 300, 200);
        revisionView.setCopyRight(activity, TestSupport.CODE);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return revisionView;
    }

    /**
     * Counts opaque, strongly red pixels from row top down: alpha over 0x80, red over 0xC0, green
     * under 0x60, with blue unchecked. Color.RED counts; 0xFFF2F2E6 doesn't.
     */
    private static int countRed(Bitmap bitmap, int top) {
        int count = 0;
        for (int y = top; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                count += Color.alpha(pixel) > 0x80 && Color.red(pixel) > 0xC0 && Color.green(pixel) < 0x60 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Both pointers share y = 150 and time 0; pointer 0 sits at x0 and pointer 1 at x1.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 150;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void penRevisionIsWrittenUndoneRedoneClearedAndSaved() {
        view.configSign(Color.BLUE, 10, iAppRevisionView.TYPE_BALLPEN);
        view.useWriteSign();
        assertTrue(view.isEmpty());
        TestSupport.line(view, 30, 270, 100);
        assertFalse(view.isEmpty());
        Bitmap sign = view.saveSign();
        assertEquals(300, sign.getWidth());
        assertEquals(Color.BLUE, sign.getPixel(150, 100));
        RectF area = view.exportSignValidArea();
        Bitmap valid = view.saveValidSign();
        // The trimmed picture is the ink's area plus 4 px in each dimension, within 1 px.
        assertEquals((int) area.width() + 4, valid.getWidth(), 1);
        assertEquals((int) area.height() + 4, valid.getHeight(), 1);

        view.undoSign();
        // Undo finishes through the main looper, so the test waits for it; redo is checked
        // straight away.
        TestSupport.waitFor(view::isEmpty);
        view.redoSign();
        assertFalse(view.isEmpty());
        view.clearSign();
        assertTrue(view.isEmpty());
        assertNull(view.exportSignValidArea());
        assertNull(view.saveSign());
    }

    @Test
    public void readOnlyDisabledAndStylusModesKeepFingerInkOut() {
        view.configSign(Color.BLUE, 10, iAppRevisionView.TYPE_BALLPEN);
        view.setOnlyRead(true);
        TestSupport.line(view, 30, 270, 100);
        assertTrue(view.isEmpty());
        view.setOnlyRead(false);
        view.setSignSupportEbenMode(true);
        TestSupport.line(view, 30, 270, 100);
        assertTrue(view.isEmpty());
        view.setSignSupportEbenMode(false);

        view.setSignEnabled(false);
        TestSupport.line(view, 30, 270, 100);
        // Nothing shows while disabled, yet after enabling, blue appears at (150, 100). The
        // read-only and stylus-only strokes before it left the view empty, so that blue comes from
        // this stroke.
        assertEquals(0, TestSupport.inked(view.saveSign()));
        view.setSignEnabled(true);
        assertEquals(Color.BLUE, view.saveSign().getPixel(150, 100));
    }

    @Test
    public void gridStyleShowsTheGridAssetBehindThePen() {
        view.setGridStyle(true);
        TestSupport.idle();
        Bitmap shown = view.saveRevisionImage("zhang", false);
        assertEquals(0xFFF2F2E6, shown.getPixel(150, 100));
    }

    @Test
    public void revisionHandlerGetsTheAutoSavedPictureUntilCancelled() {
        List<Message> saved = new ArrayList<>();
        view.configSign(Color.BLUE, 10, iAppRevisionView.TYPE_BALLPEN);
        view.setRevisionHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                saved.add(Message.obtain(msg));
            }
        });
        view.setGridStyleAutoSaveTime(100);
        TestSupport.line(view, 30, 270, 100);
        // Autosave both sends the picture and clears the view, and the test waits for both.
        TestSupport.waitFor(() -> !saved.isEmpty() && view.isEmpty());
        assertEquals(iAppRevisionView.MSG_WHAT_AUTOSAVECONTENT, saved.get(0).what);
        Bitmap ink = saved.get(0).getData().getParcelable("bitmap");
        assertTrue(TestSupport.inked(ink) > 100);

        TestSupport.line(view, 30, 270, 60);
        view.cancelRevisionHandler();
        // The view is expected empty right after cancelling, though a stroke was just drawn.
        assertTrue(view.isEmpty());
    }

    @Test
    public void wordRevisionIsAppendedClearedAndSaved() {
        view.useWordSign();
        view.configWord(Color.RED, 20, Typeface.DEFAULT);
        view.setCommonText("同意");
        view.setCommonText("办理");
        TestSupport.idle();
        assertFalse(view.isEmpty());
        Bitmap word = view.saveWord();
        Bitmap valid = view.saveValidWord();
        assertEquals(300, word.getWidth());
        // The trimmed word picture is smaller than 150 by 60 yet holds over 30 red pixels from the
        // red text.
        assertTrue(valid.getWidth() < 150 && valid.getHeight() < 60);
        assertTrue(countRed(valid, 0) > 30);

        view.clearWord();
        assertTrue(view.isEmpty());
        assertNull(view.saveWord());
    }

    @Test
    public void fullTextModeWritesOverThePlaceholders() {
        // Set before the view is built; tearDown resets it.
        iAppRevisionView.isFullTextMode = true;
        iAppRevisionView full = new iAppRevisionView(activity);
        TestSupport.show(full, 300, 200);
        full.useWordSign();
        // Child 3 is the text field, which starts with 1000 placeholder characters in this mode.
        EditText text = (EditText) full.getChildAt(3);
        assertEquals(1000, text.length());
        text.setSelection(0);
        full.setCommonText("同意");
        // Two characters typed at the cursor replace two placeholders, so the length stays 1000.
        assertEquals(1000, text.length());
        assertTrue(text.getText().toString().startsWith("同意\b\t"));
        // at the end the text runs past the placeholders; with no cursor it goes to the start
        text.setSelection(999);
        full.setCommonText("办理");
        assertTrue(text.getText().toString().endsWith("\b办理"));
        Selection.removeSelection(text.getText());
        full.setCommonText("办理");
        assertTrue(text.getText().toString().startsWith("办理\b\t"));
        full.clearWord();
        // Clearing puts all 1000 placeholders back, and the view still counts as not empty.
        assertEquals(1000, text.length());
        assertFalse(full.isEmpty());
    }

    @Test
    public void validImageCarriesTheStampUnderTheInk() {
        view.configSign(Color.BLUE, 10, iAppRevisionView.TYPE_BALLPEN);
        TestSupport.line(view, 100, 200, 50);
        Bitmap plain = view.saveRevisionValidImage("zhang", false);
        assertEquals(0, countRed(plain, 0));

        view.setStampText("审批");
        Bitmap stamped = view.saveRevisionValidImage("zhang", true);
        assertEquals(250, stamped.getWidth());
        // Stamped height is the plain height plus 10 + 15 + 5 from setUp, and the width is the 250
        // given there.
        assertEquals(plain.getHeight() + 10 + 15 + 5, stamped.getHeight());
        assertTrue(countRed(stamped, plain.getHeight()) > 30);
        assertEquals(Color.WHITE, stamped.getPixel(1, 1));

        view.setStampText(null);
        view.setBgIsWhite(false);
        view.setTimeTextInfo(300, 30, 0, 20, Color.RED, Paint.Align.LEFT);
        view.setStampTextBottomSpace(0);
        stamped = view.saveRevisionValidImage("zhang", true);
        // With no stamp text set, the stamp becomes the user name, CR LF and today's date as
        // yyyy-MM-dd.
        assertEquals("zhang\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), view.getStampText());
        // The new settings add 30 + 0 + 0.
        assertEquals(plain.getHeight() + 30, stamped.getHeight());
        // With a non-white background the corner pixel is fully transparent, 0, not white.
        assertEquals(0, stamped.getPixel(299, 1));
    }

    @Test
    public void stampGoesIntoTheRectangleAndShownImagesHideTheLayers() {
        view.setStampText("审批");
        Bitmap stamped = view.saveStampRevisionImage("zhang", new RectF(20, 20, 120, 60));
        assertEquals(300, stamped.getWidth());
        assertTrue(countRed(stamped, 0) > 30);
        assertEquals(0, countRed(Bitmap.createBitmap(stamped, 0, 0, 300, 60), 0));

        view.showRevisionImage(TestSupport.block(100, 60, Color.GREEN, 0, 0, 100, 60), false);
        TestSupport.idle();
        // The finger moves from (150, 100) to (70, 150), a shift of -80 in x and +50 in y, and the
        // shown picture is expected to move with it.
        TestSupport.stroke(view, MotionEvent.TOOL_TYPE_FINGER, 1f, 150, 100, 70, 150, 70, 150);
        Bitmap dragged = view.saveRevisionImage("zhang", false);
        assertEquals(Color.GREEN, dragged.getPixel(25, 175));
        assertNotEquals(Color.GREEN, dragged.getPixel(195, 75));
        // a second finger too close to the first to zoom leaves the drag to the first finger
        view.dispatchTouchEvent(TestSupport.event(0, 0, MotionEvent.ACTION_DOWN, 100, 150, MotionEvent.TOOL_TYPE_FINGER, 1f));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 105));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, 140));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 140));
        view.dispatchTouchEvent(TestSupport.event(0, 0, MotionEvent.ACTION_UP, 80, 150, MotionEvent.TOOL_TYPE_FINGER, 1f));
        assertEquals(Color.GREEN, view.saveRevisionImage("zhang", false).getPixel(5, 175));

        view.setImageScaleType(ImageView.ScaleType.FIT_XY);
        view.showRevisionImage(TestSupport.block(10, 10, Color.GREEN, 0, 0, 10, 10), true);
        // With true, child 2 is GONE; under FIT_XY the 10 by 10 picture is expected to reach (280,
        // 180) after the drag.
        assertEquals(View.GONE, view.getChildAt(2).getVisibility());
        TestSupport.stroke(view, MotionEvent.TOOL_TYPE_FINGER, 1f, 150, 100, 70, 150, 70, 150);
        assertEquals(Color.GREEN, view.saveRevisionImage("zhang", false).getPixel(280, 180));
        view.setShowSize(150);
        assertEquals(150, view.getLayoutParams().width);
    }

    @Test
    public void fieldLayersMergeInOrderAndBuildUpAcrossCalls() {
        view.setFieldName("f1");
        view.saveFieldSignBitmap("f1", TestSupport.block(100, 50, Color.RED, 0, 0, 60, 50));
        view.saveFieldWordBitmap("f1", TestSupport.block(100, 50, Color.BLUE, 40, 0, 100, 50));
        Bitmap first = view.getFieldBitmapByName("f1");
        // Word ink lies above sign ink: at x = 50 both blocks cover the pixel and blue wins, while
        // x = 10 has only red.
        assertEquals(Color.BLUE, first.getPixel(50, 25));
        assertEquals(Color.RED, first.getPixel(10, 25));

        view.saveFieldSignatureBitmap("f1", TestSupport.block(100, 50, Color.GREEN, 0, 0, 100, 50));
        view.saveFieldHistoryBimtap("f1", TestSupport.block(120, 50, Color.BLACK, 0, 0, 120, 50));
        Bitmap second = view.getFieldBitmapByName("f1");
        // Later layers add to the field's picture: the word block still wins at x = 50, and the
        // 120-wide history fills x = 110, past the 100-wide blocks.
        assertEquals(Color.BLUE, second.getPixel(50, 25));
        assertEquals(Color.BLACK, second.getPixel(110, 25));
        assertTrue(view.getFieldBitmapByName("f1").sameAs(second));

        assertNull(view.getFieldBitmapByName("other"));
        view.setOnlyRead(true);
        // Unknown names and read-only mode both give null.
        assertNull(view.getFieldBitmapByName("f1"));
    }

    @Test
    public void editViewTakesPicturesAndBlanksAndSavesWithTheStamp() {
        iAppRevisionEditView edit = new iAppRevisionEditView(activity);
        TestSupport.show(edit, 300, 200);
        edit.setSpaceSize(20);
        edit.setLineHeight(50);
        Bitmap half = edit.scaleBitmap(TestSupport.block(80, 40, Color.BLUE, 0, 0, 80, 40), 0.5f);
        edit.insertScaleBitmap(half);
        edit.spaceEditText();
        edit.insertScaleBitmap(half);
        edit.enterEditText();
        TestSupport.idle();
        // Two 40 px pictures (80 by 40 scaled by 0.5) with a 20 px blank between make 100 px,
        // within 2 px.
        assertEquals(100, edit.saveRevisionValidImage("zhang", false).getWidth(), 2);

        edit.undoEditText();
        TestSupport.idle();
        Bitmap valid = edit.saveRevisionValidImage("zhang", false);
        // After one undo, only one picture's 40 px width is left.
        assertEquals(40, valid.getWidth(), 2);
        edit.setEditStampText("审批");
        edit.setEditTimeTextInfo(250, 15, 10, 20, Color.RED, Paint.Align.CENTER);
        edit.setEditStampTextBottomSpace(5);
        Bitmap stamped = edit.saveRevisionValidImage("zhang", true);
        assertEquals(250, stamped.getWidth());
        // As in the view's stamp: width 250, and height plus 15 + 10 + 5 = 30.
        assertEquals(valid.getHeight() + 30, stamped.getHeight());
        assertTrue(countRed(stamped, valid.getHeight()) > 30);
        assertEquals(300, edit.saveRevisionImage("zhang", false).getWidth());
        assertEquals(300, edit.saveRevisionImage("zhang", true).getWidth());
        // A stamped full save in between leaves later plain saves at the view's 300 px width.
        assertEquals(300, edit.saveRevisionImage("zhang", false).getWidth());

        edit.clearEditText();
        TestSupport.idle();
        assertNull(edit.saveRevisionValidImage("zhang", false));
    }

    @Test
    public void utilSavesLoadsCoversGroupsEncodesCapturesAndScales() {
        String path = activity.getFilesDir() + "/util.png";
        Bitmap red = TestSupport.block(100, 50, Color.RED, 0, 0, 60, 50);
        iAppRevisionUtil.saveBitmap2File(path, red, Bitmap.CompressFormat.PNG, true);
        // sameAs compares size, config and pixels, so the file round trip keeps the picture
        // exactly.
        assertTrue(red.sameAs(iAppRevisionUtil.getBitmapFromFile(new java.io.File(path))));

        Bitmap covered = iAppRevisionUtil.overlapBitmapToFile(path, TestSupport.block(100, 50, Color.BLUE, 40, 0, 100, 50));
        assertEquals(Color.RED, covered.getPixel(10, 25));
        assertEquals(Color.BLUE, covered.getPixel(50, 25));
        // overlapBitmapToFile draws the new picture over the file's, blue over red at x = 50, and
        // writes the result back to the same path.
        assertTrue(covered.sameAs(iAppRevisionUtil.getBitmapFromFile(new java.io.File(path))));

        Bitmap grouped = iAppRevisionUtil.groupBitmap(red, TestSupport.block(20, 20, Color.GREEN, 0, 0, 20, 20), true);
        assertEquals(Color.GREEN, grouped.getPixel(10, 10));
        // (80, 25) lies outside both blocks, and the test expects it white.
        assertEquals(Color.WHITE, grouped.getPixel(80, 25));

        // getBitmapString yields unwrapped Base64 whose bytes BitmapFactory decodes back to the
        // same picture.
        byte[] png = android.util.Base64.decode(iAppRevisionUtil.getBitmapString(red), android.util.Base64.NO_WRAP);
        assertTrue(red.sameAs(android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length)));
        assertEquals(300, iAppRevisionUtil.getViewBitmap(view).getWidth());
        Bitmap small = iAppRevisionUtil.scaleBitmap(red, 0.5f);
        assertEquals(50, small.getWidth());
        // Scaling by 0.5 halves 100 by 50 to 50 by 25.
        assertEquals(25, small.getHeight());
    }
}
