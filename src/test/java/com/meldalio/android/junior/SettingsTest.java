/*
 * Drives the settings screen and the screens it opens, for both children and parents: profile and
 * sound, checks on address, name and therapy ranges, feedback, the impressum, and logout.
 * openSettings clicks the settings button on a home screen and starts SettingsActivity with the
 * intent sent for a result, so the result path used by logout is in place. dialogMessage reads the
 * latest alert dialog's message. Each test checks the effect in the local database, the
 * preferences or the backend, and waits where saving runs in the background.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SettingsTest extends AppTest {

    /**
     * The click must have started settings with startActivityForResult; the recorded intent is
     * reused to start the screen.
     */
    private static SettingsActivity openSettings(Activity home) {
        click(home, R.id.ib_settings);
        return start(SettingsActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
    }

    /**
     * Call only once an alert dialog with a message exists; the callers check for null first
     * inside waitFor.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void childChangesTheProfileAndTheSound() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        SettingsActivity settings = openSettings(start(MainActivity.class));
        type(settings, R.id.edit_first_name, "Kimmy");
        type(settings, R.id.edit_avatar, "Rex");
        ((ToggleButton) settings.findViewById(R.id.toggle_sound)).setChecked(!PreferencesHelper.isSoundOn(settings));
        click(settings, R.id.ib_next);
        waitFor(() -> "Kimmy".equals(db().getUserDao().getUser(family.childUsername).getFirstName()));
        assertEquals("Rex", backend.getUser(family.childEmail).get("companionName").asText());
        assertEquals(((ToggleButton) settings.findViewById(R.id.toggle_sound)).isChecked(), PreferencesHelper.isSoundOn(settings));
        // Saving the profile must keep the stored password.
        assertEquals(PASSWORD, db().getUserDao().getUser(family.childUsername).getPassword());

        // saved, and the screen is gone before the backend answers
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        type(again.get(), R.id.edit_first_name, "Kim");
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(again.get(), R.id.ib_next);
        ShadowPausedAsyncTask.overrideExecutor(null);
        again.pause().stop().destroy();
        for (Runnable task : held) {
            task.run();
        }
        waitFor(() -> "Kim".equals(backend.getUser(family.childEmail).get("firstName").asText()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void parentsProfileAndNotificationsAreCheckedAndSaved() throws Exception {
        Family family = registerFamily();
        Family other = registerFamily();
        parentLoggedIn(family, "+4912345");
        SettingsActivity settings = openSettings(start(com.meldalio.android.junior.mentor.MainMentorActivity.class));
        // The address and name errors appear while typing, before anything is saved.
        type(settings, R.id.edit_email, "not an address");
        assertEquals(settings.getString(R.string.email_address_invalid),
                ((EditText) settings.findViewById(R.id.edit_email)).getError().toString());
        type(settings, R.id.edit_first_name, "");
        assertEquals(settings.getString(R.string.first_name_to_short),
                ((EditText) settings.findViewById(R.id.edit_first_name)).getError().toString());

        type(settings, R.id.edit_first_name, "Pat");
        // Another family's parent address makes the backend refuse the update as an existing user.
        type(settings, R.id.edit_email, other.parentEmail);
        click(settings, R.id.ib_next);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && settings.getString(R.string.user_exists_already_during_update).equals(dialogMessage()));

        type(settings, R.id.edit_email, family.parentEmail);
        ((ToggleButton) settings.findViewById(R.id.toggle_notification_email)).setChecked(false);
        click(settings, R.id.ib_next);
        // Turning off email notifications is stored on the parent's first mentoring; the login
        // name and password stay unchanged.
        waitFor(() -> !db().getUserDao().getMentees(family.parentEmail).get(0).getWantsNotificationEmail());
        assertEquals(family.parentEmail, PreferencesHelper.getUserNameCurrentlyLoggedIn(settings));
        assertEquals(PASSWORD, db().getUserDao().getUser(family.parentEmail).getPassword());
    }

    @Test
    public void therapySettingsAreCheckedAndChangeTheEntryScreens() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        SettingsActivity settings = openSettings(start(MainActivity.class));
        click(settings, R.id.layout_therapy_settings);
        TherapySettingsActivity therapy = start(TherapySettingsActivity.class, nextStarted());
        // A low goal of 300 is refused with the range message, and the screen stays open.
        type(therapy, R.id.edit_goal_low, "300");
        click(therapy, R.id.ib_next);
        assertEquals(therapy.getString(R.string.error_message_invalid_bg_ranges), dialogMessage());
        assertFalse(therapy.isFinishing());

        type(therapy, R.id.edit_goal_low, "90");
        ((Spinner) therapy.findViewById(R.id.spinner_insuline_unit)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(therapy, R.id.ib_next);
        assertTrue(therapy.isFinishing());
        TherapySettings stored = TherapySettings.getInstance(therapy);
        stored.load();
        assertFalse(stored.isUnitMgDl());
        // The low goal is stored as 90 in mg/dL despite the switch of unit; the 0.5 tolerance
        // allows for float rounding.
        assertEquals(90f, stored.getBloodGlucoseGoalLowMgDl(), 0.5f);

        // A new entry's blood glucose step must then show mmol/L.
        click(start(MainActivity.class), R.id.ib_start);
        EditEntryActivity edit = start(EditEntryActivity.class, nextStarted());
        click(edit.getFragmentByTag("SelectTagFragment").getView().findViewById(R.id.ib_next));
        assertEquals(edit.getString(R.string.mmol_l), ((TextView) edit.getFragmentByTag("BloodGlucoseFragment")
                .getView().findViewById(R.id.text_unit)).getText().toString());
    }

    @Test
    public void parentSendsFeedbackWithARating() throws Exception {
        Family family = registerFamily();
        parentLoggedIn(family, "+4912345");
        SettingsActivity settings = openSettings(start(com.meldalio.android.junior.mentor.MainMentorActivity.class));
        click(settings, R.id.layout_support_and_feedback);
        SupportActivity support = start(SupportActivity.class, nextStarted());
        click(support, R.id.ib_next);
        assertEquals(support.getString(R.string.question_is_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        click(support, R.id.ib_so_so);
        type(support, R.id.edit_question, "How do I change the unit?");
        click(support, R.id.ib_next);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && support.getString(R.string.you_will_hear_from_us).equals(dialogMessage()));
        // The so-so button is stored as the rating "BORING", together with the question text.
        assertEquals("BORING", backend.getFeedbacks().get(0).get("rating").asText());
        assertEquals("How do I change the unit?", backend.getFeedbacks().get(0).get("text").asText());
    }

    @Test
    public void impressumShowsTheVersionAndTheBackend() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        SettingsActivity settings = openSettings(start(MainActivity.class));
        click(settings, R.id.text_impressum);
        ImpressumActivity impressum = start(ImpressumActivity.class, nextStarted());
        String text = ((TextView) impressum.findViewById(R.id.text_impressum)).getText().toString();
        // The whole text is passed as the message, so a failure prints what was actually shown.
        assertTrue(text, text.contains("1.5.5 (55)") && text.contains(impressum.getString(R.string.backend_name_eu)));
    }

    @Test
    public void logoutSyncsFirstThenWipesEverything() throws Exception {
        Family family = registerFamily();
        parentLoggedIn(family, "+4912345");
        start(com.meldalio.android.junior.mentor.MainMentorActivity.class);
        GCMRegistrar.register(RuntimeEnvironment.getApplication(), "sender");
        String token = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        // The token is registered on the backend for the parent, so logout has a token to remove.
        http("POST", "devicetokens", family.parentEmail, "{\"deviceTokenInput\":{\"apnsToken\":\"" + token + "\"}}");
        // an entry the backend refuses: its id belongs to an entry of another user
        LogEntry pending = new LogEntry();
        pending.setDate(new Date());
        pending.setStatus(1);
        db().getLogEntriesDao().saveLogEntry(pending);
        http("PUT", "logentries/" + pending.getId(), registerFamily().childEmail, "{\"logEntry\":{\"dateOfEntry\":1000}}");

        SettingsActivity settings = openSettings(start(com.meldalio.android.junior.mentor.MainMentorActivity.class));
        click(settings, R.id.layout_logout);
        // Logout syncs first; because the refused entry stays unsynced, the warning about losing
        // changes appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && settings.getString(R.string.warning_unsynchronized_changes_would_get_lost).equals(dialogMessage()));
        // Confirming logs out anyway: settings finishes with the logout result, the intro starts,
        // and the token, registration id, login name and local user are all removed.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("RESULT_SETTINGS_LOGOUT", false));
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> !backend.getDeviceTokens().containsKey(token));
        assertEquals("", GCMRegistrar.getRegistrationId(settings));
        assertNull(PreferencesHelper.getUserNameCurrentlyLoggedIn(settings));
        assertNull(db().getUserDao().getUser(family.parentEmail));

        // With nobody logged in, MainActivity sends the user back to the intro screen.
        start(MainActivity.class);
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
