/*
 * Drives the login and password-recovery screens end to end under Robolectric, against the backend
 * and database that AppTest provides. Each test registers a family or uses an unknown address,
 * fills in fields and clicks. It then checks which activity started, which dialog message
 * appeared, and what reached the preferences and local database. Two private helpers are shared by
 * the tests: one starts the login screen and submits credentials, and the other waits until the
 * latest alert dialog shows a given string resource.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldalio.android.junior.login.LoginActivity;
import com.meldalio.android.junior.login.LoginSelectionActivity;
import com.meldalio.android.junior.password.ForgotPasswordActivity;
import com.meldalio.android.junior.password.ResetPasswordActivity;
import com.meldalio.android.junior.password.ResetPasswordWithCodeActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /**
     * The condition checks for null and isShowing before reading the message, because until the
     * activity reacts there may be no dialog or only an older one. The message is compared with
     * the resolved string, not the id, so it matches the text actually displayed.
     */
    private static void waitForDialog(Activity activity, int messageId) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && activity.getString(messageId).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Returns right after the click without waiting, so each caller chooses which outcome to wait
     * for: a started activity or an error dialog.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.layout_login);
        return login;
    }

    @Test
    public void childLogsInAndGetsItsEntries() throws Exception {
        Family family = registerFamily();
        // The entry exists only on the backend before login, so finding it in the local database
        // afterwards shows that login pulls existing entries down.
        http("PUT", "logentries/earlier", family.childEmail, "{\"logEntry\":{\"dateOfEntry\":1000,\"dateOfEntryLocal\":1000}}");
        LoginActivity login = login(family.childEmail, PASSWORD);
        Intent main = waitForStart(login, MainActivity.class);
        // The first login of a child asks MainActivity to open the therapy settings.
        assertEquals(true, main.getBooleanExtra("EXTRA_SHOW_THERAPY_SETTINGS", false));
        assertEquals(family.childUsername, PreferencesHelper.getUserNameCurrentlyLoggedIn(login));
        assertNotNull(db().getLogEntriesDao().getLogEntry("earlier"));
        // Login also stores the mentoring that links the child to the parent's address.
        assertEquals(family.parentEmail, db().getUserDao().getMentors(family.childUsername).get(0).getMentor().getEmailAddress());
    }

    @Test
    public void parentChoosesChildWhoseOwnPasswordDiffers() throws Exception {
        Family family = registerFamily();
        LoginActivity login = login(family.parentEmail, PASSWORD);
        // A parent login leads to the account chooser instead of the main screen; its intent is
        // kept so the chooser can be started by hand.
        Intent selection = waitForStart(login, LoginSelectionActivity.class);

        // The child's password changes on the backend after the parent has logged in, so choosing
        // the child has to ask for the child's own password.
        http("PUT", "users/" + family.childEmail, family.childEmail, "{\"userInput\":{\"password\":\"kids-own\"}}");
        LoginSelectionActivity chooser = start(LoginSelectionActivity.class, selection);
        click(chooser, R.id.text_child);
        // cancelled at first: the login's progress is gone too
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_password) != null);
        // Cancelling the password dialog must also close the login's progress dialog; the loop
        // checks every dialog shown so far.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // The second attempt uses the new password, and the local user record must then hold it.
        click(chooser, R.id.text_child);
        enterPasswordInDialog("kids-own");
        waitForStart(chooser, MainActivity.class);
        assertEquals(family.childUsername, PreferencesHelper.getUserNameCurrentlyLoggedIn(chooser));
        assertEquals("kids-own", db().getUserDao().getUser(family.childUsername).getPassword());
    }

    @Test
    public void wrongPasswordAndNoNetworkAreShown() throws Exception {
        Family family = registerFamily();
        LoginActivity login = login(family.parentEmail, "wrong-password");
        waitForDialog(login, R.string.username_or_password_dont_fit_to_any_account);

        // Port 1 on localhost leaves no backend to reach, so the correct password now fails on the
        // network and must show the first-login message instead of the wrong-password one.
        PreferencesHelper.setBackendBaseUrl(login, "http://localhost:1/");
        LoginActivity offline = login(family.parentEmail, PASSWORD);
        waitForDialog(offline, R.string.first_login_requires_internet_access);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        Family family = registerFamily();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_email, family.parentEmail);
        click(login, R.id.layout_forgot_password);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        click(forgot, R.id.layout_request_password);
        ResetPasswordWithCodeActivity code = start(ResetPasswordWithCodeActivity.class,
                waitForStart(forgot, ResetPasswordWithCodeActivity.class));

        // Types a code that surely differs from the mailed one: "111111" if the mailed code is
        // "000000", otherwise "000000".
        type(code, R.id.edit_code, "000000".equals(backend.getMailedResetCode(family.parentEmail)) ? "111111" : "000000");
        click(code, R.id.layout_verify_code);
        waitForDialog(code, R.string.error_on_reset_password_with_code);

        type(code, R.id.edit_code, backend.getMailedResetCode(family.parentEmail));
        click(code, R.id.layout_verify_code);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, waitForStart(code, ResetPasswordActivity.class));
        type(reset, R.id.edit_password, "new-secret");
        type(reset, R.id.edit_password_confirm, "new-secret");
        click(reset, R.id.layout_save_password);
        // A saved reset leads to the intro screen, and the new password must then pass a normal
        // parent login.
        waitForStart(reset, IntroActivity.class);

        LoginActivity again = login(family.parentEmail, "new-secret");
        waitForStart(again, LoginSelectionActivity.class);
    }

    @Test
    public void unknownAddressCannotResetItsPassword() throws Exception {
        // Started directly with the address as an extra, skipping the login screen, because no
        // account exists for it.
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class,
                new Intent().setClassName("com.meldalio.android.junior", ForgotPasswordActivity.class.getName())
                        .putExtra("EXTRA_EMAIL", "nobody@example.org"));
        click(forgot, R.id.layout_request_password);
        waitForDialog(forgot, R.string.unkown_user_error);
    }
}
