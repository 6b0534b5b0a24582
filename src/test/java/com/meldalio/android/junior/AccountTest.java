/*
 * Drives registration end to end under Robolectric. Each case reaches the form from the intro
 * screen, types a valid parent and child through fillRegistration, and then changes one thing
 * before clicking register. Outcomes are checked in three ways: the activity the app starts next,
 * the dialog or field error it shows, and the user record on the backend. Registration runs in the
 * background, so results are awaited with waitFor.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldalio.android.junior.login.LoginSelectionActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.signup.RegistrationActivity;
import com.meldalio.android.junior.signup.RegistrationCompleteActivity;

import com.meldalio.backend.BackendServer;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

    /** The intro's register button opens the form. */
    private static RegistrationActivity openRegistration() {
        IntroActivity intro = start(IntroActivity.class);
        click(intro, R.id.layout_register_now);
        // The intro's click only queues an intent. nextStarted takes that intent from the
        // application's queue, and the form is built from it.
        return start(RegistrationActivity.class, nextStarted());
    }

    private static RegistrationActivity fillRegistration(String email) {
        RegistrationActivity form = openRegistration();
        type(form, R.id.edit_first_name_child, "Kim");
        // The child's phone differs from the parent's "+4922222", so the form passes until a case
        // sets them equal on purpose.
        type(form, R.id.edit_phone_child, "+4911111");
        type(form, R.id.edit_first_name, "Pat");
        type(form, R.id.edit_last_name, "Smith");
        type(form, R.id.edit_email, email);
        type(form, R.id.edit_phone, "+4922222");
        type(form, R.id.edit_password, PASSWORD);
        type(form, R.id.edit_password_confirm, PASSWORD);
        ((CheckBox) form.findViewById(R.id.checkbox_accept_tos)).setChecked(true);
        return form;
    }

    private static String lastDialogMessage() {
        // Reads the newest alert shown anywhere in the process, so the assertions depend on the
        // order in which dialogs were shown.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registerParentAndChildThenChooseParent() throws Exception {
        // A random part keeps the address new on every run, because the backend keeps its users
        // for the whole class.
        String email = "pat-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        RegistrationActivity form = fillRegistration(email);
        click(form, R.id.layout_registrate);
        // The request answers asynchronously, so the check polls until LoginSelectionActivity is
        // queued instead of reading the queue once.
        waitFor(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(form).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginSelectionActivity.class.getName());
        });
        Intent selection = nextStarted();
        assertNotNull(backend.getUser(email));
        // Ticking the checkbox is expected to record the acceptance of the current terms on the
        // backend together with the new account.
        assertTrue(backend.getUser(email).get("hasAcceptedCurrentTos").asBoolean());

        ActivityController<LoginSelectionActivity> choosing = Robolectric.buildActivity(LoginSelectionActivity.class, selection).setup();
        // the parent leaves before choosing: the form is kept, its password is not
        choosing.pause();
        // The dump of the stored preferences must hold the typed last name but not the password.
        String kept = choosing.get().getSharedPreferences("PREFS_USER_INPUT", 0).getAll().toString();
        assertTrue(kept.contains("Smith"));
        assertFalse(kept.contains(PASSWORD));
        LoginSelectionActivity chooser = choosing.resume().get();
        click(chooser, R.id.text_mentor);
        Intent complete = nextStarted();
        assertEquals(RegistrationCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // Choosing the parent option must pass the mentor flag to the next screen and also store
        // it in the preferences.
        assertTrue(complete.getBooleanExtra("EXTRA_IS_MENTOR", false));
        assertTrue(PreferencesHelper.isCurrentUserMentor(chooser));

        // the same address again: the backend knows it already
        RegistrationActivity again = fillRegistration(email);
        click(again, R.id.layout_registrate);
        // The duplicate registration is answered by the backend, so this waits for the matching
        // dialog text instead of checking at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && lastDialogMessage().equals(again.getString(R.string.user_exists_already_text)));
    }

    @Test
    public void familyRegistersOnTheChosenBackend() throws Exception {
        BackendServer second = new BackendServer();
        // A second server on its own port, which the test expects spinner item 1 to point at.
        second.start(8643);
        try {
            String email = "pat-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
            RegistrationActivity form = fillRegistration(email);
            // The spinner is clicked before the selection so the click helper first asserts that
            // it is shown and sized.
            click(form, R.id.spinner_backend);
            ((Spinner) form.findViewById(R.id.spinner_backend)).setSelection(1);
            // Idling lets the selection callback run before the form is sent.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            click(form, R.id.checkbox_accept_tos);
            click(form, R.id.layout_registrate);
            waitFor(() -> second.getUser(email) != null && shadowOf(form).peekNextStartedActivity() != null);
            // The account must reach only the chosen server, not the default one.
            assertNull(backend.getUser(email));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open for later
            // classes.
            second.stop();
        }
    }

    @Test
    public void registrationFormRefusesInvalidInput() {
        RegistrationActivity form = fillRegistration("not-an-address");
        type(form, R.id.edit_password_confirm, "other-password");
        click(form, R.id.layout_registrate);
        // One click reports both field errors, so the form checks every field before stopping.
        assertEquals(form.getString(R.string.email_address_invalid),
                ((EditText) form.findViewById(R.id.edit_email)).getError().toString());
        assertEquals(form.getString(R.string.passwords_not_equal),
                ((EditText) form.findViewById(R.id.edit_password_confirm)).getError().toString());

        // A fresh form is used for each case, so errors left from the previous one cannot affect
        // the next.
        RegistrationActivity samePhone = fillRegistration("pat@example.org");
        type(samePhone, R.id.edit_phone, "+4911111");
        click(samePhone, R.id.layout_registrate);
        assertEquals(samePhone.getString(R.string.can_not_use_same_phonenumber_for_parent_and_child), lastDialogMessage());

        RegistrationActivity noTerms = fillRegistration("pat@example.org");
        ((CheckBox) noTerms.findViewById(R.id.checkbox_accept_tos)).setChecked(false);
        click(noTerms, R.id.layout_registrate);
        assertEquals(noTerms.getString(R.string.you_have_to_accept_tos_to_continue), lastDialogMessage());
    }

    @Test
    public void termsAreReadFromTheBackend() throws Exception {
        RegistrationActivity form = openRegistration();
        click(form, R.id.text_read_here);
        TosActivity terms = start(TosActivity.class, nextStarted());
        WebView web = (WebView) terms.findViewById(R.id.webview);
        waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
        // The loaded page must be a terms URL on the default backend: a numeric id, then one word,
        // e.g. ".../tos/3/en".
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().matches("http://localhost:8642/tos/\\d+/\\w+"));
    }

    @Test
    public void passwordChangedElsewhereIsAskedForAndStored() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        // The password changes as if from another device, so the app's stored password no longer
        // fits.
        http("PUT", "users/" + family.childEmail, family.childEmail, "{\"userInput\":{\"password\":\"changed-1\"}}");
        SettingsActivity settings = start(SettingsActivity.class);
        ((EditText) settings.findViewById(R.id.edit_first_name)).setText("Kimmy");
        // Saving the settings sends a request with the old password. The rejection should bring up
        // the password prompt that enterPasswordInDialog answers.
        click(settings, R.id.ib_next);
        enterPasswordInDialog("changed-1");
        // The new password is expected in the local database once the second login succeeds.
        waitFor(() -> "changed-1".equals(db().getUserDao().getUser(family.childUsername).getPassword()));
    }
}
