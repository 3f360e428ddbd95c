/*
 * Fills the registration form and checks both what reaches the server and what the screen rejects
 * before sending anything. fill sets all five fields at once, so each refusal case replaces the
 * whole form rather than a single field. A successful registration stores the password and
 * security answer on accountServer, closes the form and offers a login in a dialog. That dialog's
 * positive button logs in as the new user. The refusal cases cover the consent checkbox gating the
 * button, a name that is already taken, mismatched or short passwords and an empty answer, and
 * none of them creates the account.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud page > register: reg.php and the checks the screen makes first. */
public class RegisterTest extends AppTest {

    /**
     * Arguments follow the form's order: name, password, confirmation, question, answer. An empty
     * string clears that field.
     */
    static void fill(Activity a, String user, String pwd, String again, String question, String answer) {
        ((EditText) a.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_password_confirm)).setText(again);
        ((EditText) a.findViewById(R.id.et_question)).setText(question);
        ((EditText) a.findViewById(R.id.et_answer)).setText(answer);
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_ezviz_login_reg).performClick();
        RegisterActivity reg = follow(main, RegisterActivity.class);
        fill(reg, "carl", "carl123", "carl123", "Pet?", "dog");
        ((CheckBox) reg.findViewById(R.id.read_checkbox)).setChecked(true);
        reg.findViewById(R.id.bto_regist).performClick();
        waitFor("registration", reg::isFinishing);
        assertEquals("carl123", accountServer.accounts.get("carl").up);
        assertEquals("dog", accountServer.accounts.get("carl").securityAn);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(com.common.gooclient.R.string.kRegisterSucc_LoginNow), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the login started by the dialog's positive button, using the account just
        // created.
        waitFor("login", () -> AppPresenter.loginInstance != null);
        assertEquals("carl", AppPresenter.loginInstance.ua);
    }

    @Test
    public void consentTakenNameAndBadPasswordsAreRefused() {
        // Puts an account under the same name on accountServer; its password is checked again
        // below to show that the refused attempt did not overwrite it.
        accountServer.answer("reg.php", JsonParser.parseString("{ua:'ann',up:'secret1'}").getAsJsonObject());
        RegisterActivity reg = start(RegisterActivity.class);
        fill(reg, "ann", "other12", "other12", "Pet?", "cat");
        assertFalse(reg.findViewById(R.id.bto_regist).isEnabled());
        ((CheckBox) reg.findViewById(R.id.read_checkbox)).setChecked(true);
        assertTrue(reg.findViewById(R.id.bto_regist).isEnabled());
        reg.findViewById(R.id.bto_regist).performClick();
        waitFor("refusal", () -> "The account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", accountServer.accounts.get("ann").up);

        // The password and answer checks run on the screen before any request, so these toasts are
        // read straight after the click with no wait.
        fill(reg, "dave", "dave123", "dave124", "Pet?", "cat");
        reg.findViewById(R.id.bto_regist).performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // Both fields match here, so only the 6 to 12 length rule can refuse them.
        fill(reg, "dave", "", "", "Pet?", "cat");
        reg.findViewById(R.id.bto_regist).performClick();
        assertEquals("The password must have 6 to 12 characters", ShadowToast.getTextOfLatestToast());
        fill(reg, "dave", "dave123", "dave123", "Pet?", "");
        reg.findViewById(R.id.bto_regist).performClick();
        assertEquals(reg.getString(com.common.gooclient.R.string.NewReQuestionCustomAnswerisempty), ShadowToast.getTextOfLatestToast());
        // Half a second of idle gives any stray request time to arrive before the test checks that
        // the account was never created.
        idle(500);
        assertFalse(accountServer.accounts.containsKey("dave"));
    }
}
