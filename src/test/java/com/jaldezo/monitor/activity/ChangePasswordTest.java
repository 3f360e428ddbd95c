/*
 * Tests the two account screens opened from rows of the main screen after a login:
 * UpdatePasswordActivity and ReQuestionActivity. open seeds the two fixture accounts, logs one in,
 * clicks the row and follows to the screen. Results are read from accountServer's stored fields
 * up, token, securityQu and securityAn. Refusals asserted right after the click need no wait,
 * while server answers are awaited with waitFor.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.fragment.CloudLoginTest;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logged in on the cloud page: change the password (uinfoedit.php) and the security question (editSecurity.php). */
public class ChangePasswordTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the old, new and confirm fields, then presses the yes button.
     */
    private static void newPassword(Activity a, String old, String pwd, String again) {
        type(a, R.id.et_old_pwd, old);
        type(a, R.id.et_new_pwd, pwd);
        type(a, R.id.et_confirm_pwd, again);
        a.findViewById(R.id.bt_yes).performClick();
    }

    /**
     * Each call starts a fresh main screen and logs in with the first fixture account before the
     * row is clicked.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        CloudLoginTest.twoAccounts();
        MainActivity main = start(MainActivity.class);
        Devices.login("ann", "secret1", main);
        main.findViewById(row).performClick();
        return follow(main, screen);
    }

    @Test
    public void changeThePasswordThenLogOut() {
        UpdatePasswordActivity update = open(R.id.password_updatepwd, UpdatePasswordActivity.class);
        newPassword(update, "secret1", "annnew1", "annnew1");
        waitFor("change", update::isFinishing);
        // The server's stored password for the account now holds the new value.
        assertEquals("annnew1", accountServer.accounts.get("ann").up);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password changed", shadowOf(done).getMessage().toString());
        // Confirming the success dialog logs out: the login is cleared locally and the server
        // drops the account's token.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> AppPresenter.loginInstance == null);
        assertNull(accountServer.accounts.get("ann").token);
    }

    @Test
    public void wrongOldPasswordMismatchAndEmptyNewPasswordAreRefused() {
        UpdatePasswordActivity update = open(R.id.password_updatepwd, UpdatePasswordActivity.class);
        // An empty new password is refused first, with the screen's own string.
        newPassword(update, "secret1", "", "");
        assertEquals(update.getString(com.common.gooclient.R.string.NewUpdatePasswordNewpwdEmpty), ShadowToast.getTextOfLatestToast());
        newPassword(update, "secret1", "annnew1", "annnew2");
        // A mismatch is asserted at once, with no wait.
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
        // A wrong old password needs the server's answer, hence waitFor, and the stored password
        // stays as it was.
        newPassword(update, "bobpass", "annnew1", "annnew1");
        waitFor("refusal", () -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        assertEquals("secret1", accountServer.accounts.get("ann").up);
    }

    @Test
    public void changeTheSecurityQuestion() {
        ReQuestionActivity edit = open(R.id.password_requestion, ReQuestionActivity.class);
        type(edit, R.id.et_requestion_pwd, "secret1");
        type(edit, R.id.et_requestion_question, "School?");
        type(edit, R.id.et_requestion_answer, "Elm");
        edit.findViewById(R.id.bt_requestion_commit).performClick();
        waitFor("change", edit::isFinishing);
        assertEquals("Security question changed", ShadowToast.getTextOfLatestToast());
        assertEquals("School?", accountServer.accounts.get("ann").securityQu);
        assertEquals("Elm", accountServer.accounts.get("ann").securityAn);
    }

    @Test
    public void securityQuestionNeedsTheCurrentPasswordAndAnAnswer() {
        ReQuestionActivity edit = open(R.id.password_requestion, ReQuestionActivity.class);
        // A wrong current password is asserted right after the click, with no wait.
        type(edit, R.id.et_requestion_pwd, "bobpass");
        type(edit, R.id.et_requestion_question, "School?");
        type(edit, R.id.et_requestion_answer, "Elm");
        edit.findViewById(R.id.bt_requestion_commit).performClick();
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_requestion_pwd, "secret1");
        // An empty answer is refused with its own string.
        type(edit, R.id.et_requestion_answer, "");
        edit.findViewById(R.id.bt_requestion_commit).performClick();
        assertEquals(edit.getString(com.common.gooclient.R.string.NewReQuestionCustomAnswerisempty), ShadowToast.getTextOfLatestToast());
        // Idling 500 ms before the checks gives any pending request time to finish; the question
        // stays at the fixture's "Pet?".
        idle(500);
        assertFalse(edit.isFinishing());
        assertEquals("Pet?", accountServer.accounts.get("ann").securityQu);
    }
}
