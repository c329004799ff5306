/*
 * Exercises the two web revision clients end to end against an in-process RevisionServer reached
 * over loopback HTTP, with Robolectric supplying the Android classes. setUp gives each test a
 * fresh server and activity, so nothing saved in one test is seen by another. Every client goes
 * through registered before its first call. Besides the clients' results, the tests read the
 * server's public maps or post to it directly with answer, to see exactly what was stored.
 */
package com.almetix.iapprevision_iwebrevision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.almetix.TestSupport;
import com.almetix.iapprevision.RevisionEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RevisionServer;

@RunWith(RobolectricTestRunner.class)
public class WebRevisionTest {

    private RevisionServer server;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports; the marks path is
        // relative, so tests must run from the directory holding stubs/.
        server = new RevisionServer(0, Paths.get("stubs/marks.txt"));
        server.start();
        url = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends iAppRevision> T registered(T client) {
        client.setCopyRight(activity, TestSupport.CODE, "");
        return client;
    }

    @Test
    public void documentsAreCreatedListedAndSavedAgain() throws Exception {
        iAppRevision_iWebRevision client = registered(new iAppRevision_iWebRevision());
        assertTrue(client.createDoc(url, "zhang"));
        // Spaces the two creates in time; the server stores documents by docId and a repeated id
        // replaces the earlier entry, so the count of 2 needs two different ids.
        Thread.sleep(5);
        assertTrue(client.createDoc(url, "li"));
        List<String> list = client.loadDocList(url);
        assertEquals(2, list.size());
        RecordEntity first = client.getRecordEntity(list.get(0));
        assertEquals("zhang", first.getAuthor());
        assertEquals("关于XXX的决定", first.getSubject());
        assertFalse(first.getTime().isEmpty());

        // Reposting an existing record id overwrites that key in the server's LinkedHashMap, which
        // keeps the key's position, so the updated document stays first and the list stays at 2.
        assertTrue(client.updateDoc(url, "wang", first.getRecordId()));
        list = client.loadDocList(url);
        assertEquals(2, list.size());
        assertEquals("wang", client.getRecordEntity(list.get(0)).getAuthor());
        assertEquals(first.getRecordId(), client.getRecordEntity(list.get(0)).getRecordId());

        server.stop();
        assertFalse(client.createDoc(url, "zhang"));
        assertNull(client.loadDocList(url));
    }

    @Test
    public void fieldSignaturesOfTwoUsersAreSavedLoadedAndMerged() {
        iAppRevision_iWebRevision client = registered(new iAppRevision_iWebRevision());
        Bitmap zhang = TestSupport.block(120, 40, Color.BLUE, 10, 5, 60, 30);
        Bitmap li = TestSupport.block(120, 40, Color.RED, 70, 10, 110, 35);
        assertNull(client.loadRevision(url, "doc1", "张三"));
        // The first save passes no field and true, and is expected to write exactly one history
        // entry carrying the fixed owner string.
        assertTrue(client.saveRevision(url, zhang, "opinion", "张三", null, true));
        assertEquals(1, server.history.size());
        assertEquals("手写签名", server.history.get(0).get("docOwner"));

        FieldEntity field = client.loadRevision(url, "doc1", "li").get("opinion");
        assertTrue(field.isNewUser());
        RevisionEntity loaded = field.getRevisionList().get(0);
        assertEquals("张三", loaded.getUser_name());
        assertSamePicture(zhang, loaded.getSign_bitmap());

        // Saving into the loaded field with false adds the second user's ink; history staying at 1
        // shows only the first save writes history.
        assertTrue(client.saveRevision(url, li, "opinion", "li", field, false));
        assertEquals(1, server.history.size());
        field = client.loadRevision(url, "doc1", "张三").get("opinion");
        assertFalse(field.isNewUser());
        assertEquals(2, field.getRevisionList().size());
        // the field's box covers both users' ink
        assertEquals("9,110,4,35,", field.getProperties().getProperty("AllPosition"));
        Bitmap merged = field.getFieldBitmap();
        assertEquals(Color.BLUE, merged.getPixel(30, 20));
        assertEquals(Color.RED, merged.getPixel(90, 20));

        String record = server.fields.get("doc1").get("opinion");
        // A user who already has a revision here (isNewUser was false) saving with false is
        // rejected, as is a save with no bitmap and no field.
        assertFalse(client.saveRevision(url, li, "opinion", "张三", field, false));
        assertFalse(client.saveRevision(url, null, "opinion", "wang", null, false));
        assertEquals(record, server.fields.get("doc1").get("opinion"));
    }

    @Test
    public void offlineFieldDataGivesTheUserAndPictureBack() {
        iAppRevision_iWebRevision client = registered(new iAppRevision_iWebRevision());
        Bitmap picture = TestSupport.block(80, 30, Color.BLACK, 5, 5, 70, 25);
        // No url is passed: the bitmap becomes field data and back locally, and must return one
        // revision with the same user and pixels.
        String data = client.parseBitmapToiWebRevision("张三", picture);
        List<RevisionEntity> list = client.loadBitmapFromiWebRevision("title", data, "张三");
        assertEquals(1, list.size());
        assertEquals("张三", list.get(0).getUser_name());
        assertSamePicture(picture, list.get(0).getSign_bitmap());
    }

    @Test
    public void marksAreListedAndOnlyTheRightPasswordWritesTheImage() throws Exception {
        iAppRevision_iWebRevision client = registered(new iAppRevision_iWebRevision());
        File folder = activity.getFilesDir();
        String reply = client.loadSignatureImage(url, "zhang", "seal", "wrong", folder.getPath());
        assertTrue(reply.contains("error"));
        assertFalse(new File(folder, "seal.png").exists());

        client.loadSignatureImage(url, "zhang", "seal", "zhang123", folder.getPath());
        // The image is written to the folder as the mark name plus .png, byte for byte equal to
        // the source file, so the Base64 reply is decoded unchanged.
        assertEquals(new File(folder, "seal.png").getPath(), client.getSignaturePath());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/mark-seal.png")),
                Files.readAllBytes(Paths.get(client.getSignaturePath())));
        assertEquals(Arrays.asList("approved", "seal"), Arrays.asList(client.getSignatureList()));
    }

    @Test
    public void signatureItemsOverlayInTheChosenOrder() throws Exception {
        iAppRevision_iWebRevisionEx client = registered(new iAppRevision_iWebRevisionEx());
        // Red spans x 0 to 60 and blue 40 to 100 as passed, so x = 50 shows which item is on top
        // and x = 10 or 80 each show one alone.
        assertTrue(client.saveRevision(url, "doc2", "zhang", "f1",
                TestSupport.block(100, 50, Color.RED, 0, 0, 60, 50), "0", "1.0"));
        assertTrue(client.saveRevision(url, "doc2", "li", "f1",
                TestSupport.block(100, 50, Color.BLUE, 40, 0, 100, 50), "0", "1.0"));

        // The flag is static, so it is reset before the ascending asserts run; a failing assert
        // then can't leave it true for later tests.
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = false;
        Bitmap descending = client.loadRevision(activity, url, "doc2", "zhang", "f1");
        assertEquals(Color.RED, descending.getPixel(50, 25));
        assertEquals(Color.BLUE, descending.getPixel(80, 25));
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = true;
        Bitmap ascending = client.loadRevision(activity, url, "doc2", "zhang", "f1");
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = false;
        assertEquals(Color.BLUE, ascending.getPixel(50, 25));
        assertEquals(Color.RED, ascending.getPixel(10, 25));
    }

    @Test
    public void textItemIsDrawnWithTheFieldAndTimeStyle() throws Exception {
        iAppRevision_iWebRevisionEx client = registered(new iAppRevision_iWebRevisionEx());
        server.answer(Map.of("option", "SAVESIGNATUREEX", "docId", "doc3", "docTitle", "f2",
                "userName", "zhang", "docDesc", "", "versionNumber", "1", "fieldText", "同意"));
        // Text box 200 by 40, time box 220 by 20 with 5 as third argument: the result is 220 wide,
        // the wider box, and 65 high, 40 + 20 + 5.
        client.setFieldTextInfo(200, 40, Color.BLUE, 30, Paint.Align.LEFT);
        client.setFieldTextTimeInfo(220, 20, 5, Color.GREEN, 12, Paint.Align.CENTER);
        Bitmap text = client.loadRevision(activity, url, "doc3", "zhang", "f2");
        assertNotNull(text);
        assertEquals(220, text.getWidth());
        assertEquals(65, text.getHeight());
        int blue = countColor(text, Color.BLUE, 0, 40);
        int green = countColor(text, Color.GREEN, 40, 65);
        assertTrue(blue + " " + green, blue > 20 && green > 10);

        // a stamp saved later is loaded first, and the text item is overlaid on it
        client.saveRevision(url, "doc3", "li", "f2", TestSupport.block(300, 65, Color.RED, 250, 0, 300, 65), "0", "1.0");
        Bitmap both = client.loadRevision(activity, url, "doc3", "zhang", "f2");
        assertEquals(Color.RED, both.getPixel(270, 30));
        assertTrue(countColor(both, Color.BLUE, 0, 40) > 20);
    }

    /**
     * Counts pixels in rows top to bottom − 1 whose summed red, green and blue differences from
     * the colour are below 256, so anti-aliased edges count; (40, 40, 200) against blue differs by
     * 135.
     */
    private static int countColor(Bitmap bitmap, int color, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int distance = Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color));
                count += distance < 256 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Sizes are compared first so a mismatch shows in the message; sameAs then needs identical
     * pixels.
     */
    private static void assertSamePicture(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        assertTrue(expected.sameAs(actual));
    }
}
