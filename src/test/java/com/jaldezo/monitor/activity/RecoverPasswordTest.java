/*
 * Walks the find-password flow across three screens, each passing data to the next by intent. The
 * user name fetches a security question, and the right answer returns the current password in the
 * pwdValue extra. The update screen then sets a new password without asking for the old one.
 * Accounts and their questions come from CloudLoginTest.twoAccounts. The second test checks that
 * the next buttons stay disabled on empty or blank input, and that an unknown user or a wrong
 * answer only shows a toast and starts nothing.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.fragment.CloudLoginTest;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud page > find password: security question, answer, then a new password. */
public class RecoverPasswordTest extends AppTest {

    /**
     * setText fires the field's TextWatchers as typing would, which the enabled-state checks below
     * rely on.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void answerTheQuestionAndSetANewPassword() {
        CloudLoginTest.twoAccounts();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_ezviz_login_forget).performClick();
        FindPwdActivity find = follow(main, FindPwdActivity.class);
        type(find, R.id.et_username, "bob");
        find.findViewById(R.id.bt_next).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still take it on the
        // next line.
        waitFor("question", () -> shadowOf(find).peekNextStartedActivity() != null);
        VerifyAnswerActivity verify = follow(find, VerifyAnswerActivity.class);
        assertEquals("City?", ((TextView) verify.findViewById(R.id.tv_verifyquestion)).getText().toString());
        type(verify, R.id.et_answer, "Oslo");
        verify.findViewById(R.id.btn_get_commit).performClick();
        waitFor("answer", verify::isFinishing);
        // A correct answer closes both the answer screen and the find screen.
        assertTrue(find.isFinishing());
        Intent next = shadowOf(verify).peekNextStartedActivity();
        // The current password is passed on in pwdValue, and the update screen hides its
        // old-password field.
        assertEquals("bobpass", next.getStringExtra("pwdValue"));
        UpdatePasswordActivity update = follow(verify, UpdatePasswordActivity.class);
        assertFalse(update.findViewById(R.id.et_old_pwd).isShown());
        type(update, R.id.et_new_pwd, "bobnew1");
        type(update, R.id.et_confirm_pwd, "bobnew1");
        update.findViewById(R.id.bt_yes).performClick();
        waitFor("change", update::isFinishing);
        // The server record holds the new password, and both a toast and a dialog report the
        // change.
        assertEquals("bobnew1", accountServer.accounts.get("bob").up);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Password changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wrongAnswerUnknownUserAndEmptyFieldsAreRefused() {
        CloudLoginTest.twoAccounts();
        FindPwdActivity find = start(FindPwdActivity.class);
        assertFalse(find.findViewById(R.id.bt_next).isEnabled());
        // A name made only of spaces counts as empty and keeps the button disabled.
        type(find, R.id.et_username, "  ");
        assertFalse(find.findViewById(R.id.bt_next).isEnabled());
        type(find, R.id.et_username, "carl");
        find.findViewById(R.id.bt_next).performClick();
        waitFor("refusal", () -> "The account does not exist".equals(ShadowToast.getTextOfLatestToast()));

        // Starts the answer screen directly with a question and a user name, skipping the lookup,
        // so that a wrong answer is tested on its own.
        Intent ask = new Intent().putExtra("question", "Pet?").putExtra("username", "ann");
        VerifyAnswerActivity verify = start(VerifyAnswerActivity.class, ask);
        assertFalse(verify.findViewById(R.id.btn_get_commit).isEnabled());
        type(verify, R.id.et_answer, "dog");
        verify.findViewById(R.id.btn_get_commit).performClick();
        waitFor("refusal", () -> "Failed to get the password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong answer keeps the screen open and starts no other screen.
        assertFalse(verify.isFinishing());
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());
    }
}
