/*
 * Example, not a test: signs an iAppRevisionView by touch, saves the signature to the revision
 * server through iAppRevision_iWebRevision, loads it back and writes the loaded picture to a file.
 * It runs under Robolectric, against the stand-in server; the README gives the command.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.almetix.iapprevision.iAppRevisionUtil;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.FieldEntity;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RevisionExample {

    /**
     * Read from the system property revision.url, falling back to the local address.
     */
    private static final String URL = System.getProperty("revision.url", "http://127.0.0.1:8765/revision");
    /** No key ships with this source, so the registration of any code is refused. */
    private static final String CODE = "example-code";

    @Test
    public void signSaveAndLoadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        iAppRevisionView view = new iAppRevisionView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 400 by 200 px view, so every stroke point below lands inside it.
        root.addView(view, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(root);

        view.setCopyRight(activity, CODE);
        // setCopyRight reports through an alert dialog posted to the main looper; the loop sleeps
        // and idles the looper until one exists, with no time limit.
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("registration: " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        view.configSign(Color.BLUE, 12, iAppRevisionView.TYPE_BALLPEN);
        long down = SystemClock.uptimeMillis();
        // 41 events, 16 ms apart: down at i = 0, up at i = 40, moves between. x runs from 40 to
        // 360 in steps of 8, and y = 100 + 50·sin(i/4) stays between 50 and 150; at i = 40 the
        // point is (360, about 72.8).
        for (int i = 0; i <= 40; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = 40 + 8 * i;
            float y = (float) (100 + 50 * Math.sin(i / 4.0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, action, x, y, 0));
        }
        // Runs work that the touches posted before the signature is read.
        ShadowLooper.idleMainLooper();
        // Cropped to the ink, as RevisionViewTest checks for saveValidSign.
        Bitmap signature = view.saveValidSign();

        iAppRevision_iWebRevision client = new iAppRevision_iWebRevision();
        client.setCopyRight(activity, CODE, "");
        client.loadRevision(URL, "example-doc", "zhang");
        System.out.println("saved: " + client.saveRevision(URL, signature, "opinion", "zhang", null, true));
        Map<String, FieldEntity> fields = client.loadRevision(URL, "example-doc", "zhang");
        // get gives null, and this line then throws a NullPointerException, when the reply has no
        // field named opinion.
        Bitmap loaded = fields.get("opinion").getFieldBitmap();

        // Relative to the working directory; made absolute for the printed path.
        File out = new File("target/example-signature.png").getAbsoluteFile();
        iAppRevisionUtil.saveBitmap2File(out.getPath(), loaded, Bitmap.CompressFormat.PNG, true);
        System.out.println("loaded signature " + loaded.getWidth() + "x" + loaded.getHeight() + " written to " + out);
    }
}
