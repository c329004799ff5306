/*
 * Checks AlmeTixEditText on an xhdpi screen: pictures and blanks enter as one character each with
 * an image span, a line break as a newline, and undo, save and clear act on that text.
 */
package com.almetix.kinggridsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.style.ImageSpan;

import com.almetix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AlmeTixEditTextTest {

    /**
     * xhdpi sets density 2, so sizes scaled again by a second construction would show as a changed
     * line_height.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void picturesBlanksAndLinesAreAddedUndoneClearedAndSaved() {
        AlmeTixEditText text = new AlmeTixEditText(RuntimeEnvironment.getApplication());
        // the sizes are scaled to the density once, not again by each new field
        int lineHeight = AlmeTixEditText.line_height;
        new AlmeTixEditText(RuntimeEnvironment.getApplication());
        assertEquals(lineHeight, AlmeTixEditText.line_height);
        TestSupport.show(text, 300, 200);
        Bitmap ink = TestSupport.block(80, 40, Color.BLACK, 0, 0, 80, 40);
        Bitmap half = text.scaleBitmap(ink, 0.5f);
        assertEquals(40, half.getWidth());
        assertEquals(20, half.getHeight());

        text.insertScaleBitmap(half);
        text.spaceEditText();
        text.insertScaleBitmap(ink);
        text.enterEditText();
        // Picture, blank and picture give three characters with three ImageSpans among them; the
        // line break adds the newline.
        assertEquals("111\n", text.getText().toString());
        ImageSpan[] spans = text.getText().getSpans(0, 3, ImageSpan.class);
        assertEquals(3, spans.length);

        text.undoEditText();
        assertEquals("11", text.getText().toString());
        // After undo the half-size picture, 40 by 20, is still in the text, so the saved bitmap
        // needs at least 800 inked pixels.
        assertTrue(TestSupport.inked(text.saveEditText()) >= 40 * 20);

        text.clearEditText();
        assertEquals(0, text.getText().length());
    }
}
