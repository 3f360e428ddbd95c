/*
 * Drives PasswordConfigActivity, PasswordEditActivity and the splash screen's lock prompt, and
 * checks the outcome through a BlockPreference on the application context instead of through the
 * screens. The edit screen reads an int "mode" extra, enable, edit or disable, that decides which
 * fields it checks. A refused save shows a toast and leaves the screen open, while an accepted one
 * finishes it. Password comparison in these tests ignores case: "ABC123" confirms "abc123", and
 * "SECRET" passes as the old password "secret".
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings > password: turning the app lock on, changing and turning off its password; the lock asked at start. */
public class AppLockTest extends AppTest {
    /**
     * Built on the application context, so it sees what the screens save and can preset a lock
     * before a screen opens.
     */
    private final BlockPreference lock = new BlockPreference(RuntimeEnvironment.getApplication());

    /** From the lock settings screen, the edit screen in the mode the switch or the row asks for. */
    private PasswordEditActivity edit(PasswordConfigActivity config, int viewId, int mode) {
        config.findViewById(viewId).performClick();
        // Checks the mode the config screen put in its intent before the edit screen is followed.
        assertEquals(mode, shadowOf(config).peekNextStartedActivity().getIntExtra("mode", 0));
        return follow(config, PasswordEditActivity.class);
    }

    /** Back on the lock settings screen after the edit screen closed. */
    private static void back(PasswordConfigActivity config) {
        // Calling onResume directly makes the config screen re-read the lock state; the switch and
        // the modify row are checked only after this.
        new Instrumentation().callActivityOnResume(config);
    }

    private static void type(PasswordEditActivity e, int id, String text) {
        ((EditText) e.findViewById(id)).setText(text);
    }

    private static void save(PasswordEditActivity e) {
        e.findViewById(R.id.action_right_bto).performClick();
    }

    @Test
    public void lockIsSetChangedAndTurnedOff() {
        PasswordConfigActivity config = start(PasswordConfigActivity.class);
        CheckBox sw = config.findViewById(R.id.password_switch);
        assertFalse(sw.isChecked());
        // The modify row stays disabled while no lock is set.
        assertFalse(config.findViewById(R.id.password_modify_layout).isEnabled());

        PasswordEditActivity on = edit(config, R.id.password_switch, PasswordEditActivity.MODE_ENABLE);
        type(on, R.id.password_edittext, "abc123");
        // The confirmation differs only in case and is still accepted.
        type(on, R.id.confirm_password_edittext, "ABC123");
        save(on);
        assertTrue(on.isFinishing());
        assertTrue(lock.isBlock());
        assertTrue(lock.isPasswordRight("abc123"));
        back(config);
        assertTrue(sw.isChecked());
        assertTrue(config.findViewById(R.id.password_modify_layout).isEnabled());

        PasswordEditActivity change = edit(config, R.id.password_modify_layout, PasswordEditActivity.MODE_EDIT);
        type(change, R.id.old_password_edittext, "abc123");
        type(change, R.id.new_password_edittext, "new1");
        type(change, R.id.confirm_password_edittext, "new1");
        save(change);
        assertTrue(change.isFinishing());
        assertTrue(lock.isPasswordRight("new1"));

        back(config);
        PasswordEditActivity off = edit(config, R.id.password_switch, PasswordEditActivity.MODE_DISABLE);
        type(off, R.id.password_edittext, "new1");
        save(off);
        assertTrue(off.isFinishing());
        assertFalse(lock.isBlock());
        back(config);
        assertFalse(sw.isChecked());
    }

    /**
     * Opens the edit screen directly with the given mode, skipping the config screen.
     */
    private PasswordEditActivity editScreen(int mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PasswordEditActivity.class);
        i.putExtra("mode", mode);
        return start(PasswordEditActivity.class, i);
    }

    /**
     * A refusal must show the given string as the latest toast and keep the screen open.
     */
    private static void refused(PasswordEditActivity e, int message) {
        save(e);
        assertEquals(e.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
    }

    @Test
    public void wrongOrMismatchedPasswordsAreRefusedWithTheirMessage() {
        PasswordEditActivity on = editScreen(PasswordEditActivity.MODE_ENABLE);
        type(on, R.id.password_edittext, "abc");
        type(on, R.id.confirm_password_edittext, "abd");
        refused(on, com.common.gooclient.R.string.kErrorApplicationPasswordNotMatch);
        // The confirmation still reads "abd", yet the 11-character password gets the placeholder
        // message, not the mismatch one, so the length is checked before the match.
        type(on, R.id.password_edittext, "12345678901");
        refused(on, com.common.gooclient.R.string.kApplicationPasswordPlaceHolder);
        // Spaces alone count as empty, and the empty message again comes before the mismatch
        // check.
        type(on, R.id.password_edittext, "   ");
        refused(on, com.common.gooclient.R.string.kErrorApplicationPasswordNull);
        assertFalse(lock.isBlock());

        // The lock is preset through the preference, without the config screen.
        lock.setBlock(true);
        lock.setBlockPassword("secret");
        PasswordEditActivity change = editScreen(PasswordEditActivity.MODE_EDIT);
        type(change, R.id.old_password_edittext, "guess");
        type(change, R.id.new_password_edittext, "x");
        type(change, R.id.confirm_password_edittext, "x");
        refused(change, com.common.gooclient.R.string.kErrorApplicationPasswordWrong);
        // With "SECRET" the old-password check passes, so the mismatch between "x" and "y" is what
        // gets refused.
        type(change, R.id.old_password_edittext, "SECRET");
        type(change, R.id.confirm_password_edittext, "y");
        refused(change, com.common.gooclient.R.string.kErrorApplicationPasswordNotMatch);
        PasswordEditActivity off = editScreen(PasswordEditActivity.MODE_DISABLE);
        type(off, R.id.password_edittext, "guess");
        refused(off, com.common.gooclient.R.string.kErrorApplicationPasswordWrong);
        // None of the refused saves changed the stored lock or password.
        assertTrue(lock.isBlock());
        assertTrue(lock.isPasswordRight("secret"));
    }

    /** Types the password into the lock prompt the splash screen shows, and confirms. */
    private static void answerLock(String password) {
        // The prompt's text field is the first child of the dialog's custom panel; idle(0) runs
        // any work the click posts.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void lockIsAskedBeforeTheMainScreenOpens() {
        // The lock is on and the permission flag is off, so the splash can reach the main screen
        // only through the prompt.
        lock.setBlock(true);
        lock.setBlockPassword("secret");
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        idle(2000);
        // After the splash delay no screen has started, because the prompt is waiting.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        answerLock("guess");
        // A wrong password shows a toast and still starts nothing.
        assertEquals(welcome.getString(R.string.kErrorApplicationPasswordWrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        answerLock("secret");
        follow(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
