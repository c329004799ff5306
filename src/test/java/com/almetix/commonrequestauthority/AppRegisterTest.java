/*
 * Tests registration through AppRegister, an AsyncTask, and the ciphers behind it. A code that
 * can't be decrypted is refused with result key 110 and an error dialog whose exit button finishes
 * the activity. An empty code shows its own dialog and never starts the task, and placeholder keys
 * neither decrypt nor encrypt.
 */
package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseArray;
import android.widget.Button;

import com.almetix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    @Test
    public void unreadableCodeIsRefusedWithExitButtonThatFinishesTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AppRegister register = new AppRegister(activity, TestSupport.CODE, "4", "", "");
        register.setDialogListener(() -> register.closeDialog(activity));
        // get blocks until the background work has a result, so the key is known before the dialog
        // is awaited.
        SparseArray<String> result = register.get();
        assertEquals(110, result.keyAt(0));

        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册授权信息异常！", shadowOf(dialog).getMessage().toString());
        Button exit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCodeShowsTheEmptyDialogAndStartsNoTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRegister register = new AppRegister(activity, "", "4", "", "");
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册授权信息为空！", shadowOf(dialog).getMessage().toString());
        // PENDING means execute was never called, so an empty code stops before any background
        // work.
        assertEquals(android.os.AsyncTask.Status.PENDING, register.getStatus());
    }

    @Test
    public void cipherModeIsChosenByItsCode() {
        assertEquals(CipherMode.ECB, CipherMode.fromCode(0));
        assertEquals(CipherMode.OFB, CipherMode.fromCode(3));
        assertEquals(CipherMode.CBC, CipherMode.fromCode(9));
    }

    @Test
    public void placeholderKeysDecryptNothingSoNoCodePasses() throws Exception {
        assertNull(CryptoUtils.decrypt(TestSupport.CODE, "YOUR_ENCRYPTION_KEY", 0));
        assertNull(LicenseCipher.decrypt(TestSupport.CODE, LicenseConstants.KEY_LY));
        try {
            // The basic Base64 alphabet has no '_', so java.util.Base64 rejects this key with
            // IllegalArgumentException before any cipher exists; the decrypt calls above catch the
            // same failure and return null.
            CryptoUtils.encrypt("text", "LICENSE_KEY_PLACEHOLDER", 0);
            throw new AssertionError("a placeholder encrypted");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
