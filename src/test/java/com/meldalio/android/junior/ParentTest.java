/*
 * Exercises the parent side of the app: the mentor main screen, entries fetched from the backend,
 * calling and texting the child, push registration and notifications, changed terms of use, and
 * logout. Most tests register a family, mark the parent as logged in with a phone number for the
 * child, and start MainMentorActivity. They then wait for the database, views, started intents or
 * the backend to reach the expected state. One test holds AsyncTask work back through
 * ShadowPausedAsyncTask's executor override and replays it after the activity has been recreated.
 * newTermsFromParentScreen is the shared setup for the three terms tests.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ParentTest extends AppTest {

    /**
     * Builds an entry with a blood glucose of 111 whose meal image id matches the photo stored
     * under images/meter-photo, so the entry has a photo to open. The same seconds value serves as
     * both dates and the image time, with a UTC offset of zero.
     */
    private static String entryJson(long now) {
        return "{\"logEntry\":{\"dateOfEntry\":" + now + ",\"dateOfEntryLocal\":" + now
                + ",\"dateOfEntryUtcOffset\":0,\"bloodGlucoseMeasurement\":111.0,\"mealImages\":[{\"id\":\"meter-photo\",\"taken_at\":"
                + now + "}]}}";
    }

    @Test
    public void parentFollowsTheChildsEntriesAndSeesItsPhoto() throws Exception {
        Family family = registerFamily();
        // Seconds since the epoch shifted by the default zone's offset, so the local time stored
        // with offset zero matches the device's wall clock. For example, at an offset of one hour,
        // 3600 is added.
        long now = System.currentTimeMillis() / 1000 + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        http("PUT", "images/meter-photo", family.childEmail, "a photo");
        http("PUT", "logentries/child-entry", family.childEmail, entryJson(now));
        parentLoggedIn(family, "+4911111");
        MainMentorActivity parent = start(MainMentorActivity.class);
        waitFor(() -> db().getLogEntriesDao().getLogEntry("child-entry") != null
                && parent.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
        // The blood glucose image is searched among the touchable views on every poll, because the
        // pager may not have laid it out yet. Clicking inside the condition makes the click happen
        // once, as soon as the view appears.
        waitFor(() -> {
            for (View view : parent.getWindow().getDecorView().getTouchables()) {
                if (view.getId() == R.id.image_blood_glucose) {
                    click(view);
                    return true;
                }
            }
            return false;
        });
        Dialog image = ShadowDialog.getLatestDialog();
        assertNotNull(image.findViewById(R.id.image));
        // A successful fetch records a positive last-modified time in the preferences.
        assertTrue(PreferencesHelper.getLastModified(parent) > 0);
    }

    @Test
    public void screenTurnsWhileTheEntriesAreFetched() throws Exception {
        Family family = registerFamily();
        long now = System.currentTimeMillis() / 1000;
        http("PUT", "logentries/turned-entry", family.childEmail, "{\"logEntry\":{\"dateOfEntry\":" + now + ",\"dateOfEntryLocal\":" + now + "}}");
        parentLoggedIn(family, "+4911111");
        // While the first activity is set up, AsyncTask work is collected instead of run. The
        // override is reset to null before recreate, so the new activity's own tasks run normally.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainMentorActivity> controller = Robolectric.buildActivity(MainMentorActivity.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        MainMentorActivity turned = controller.recreate().get();
        // the first screen's fetch answers after it is gone
        for (Runnable task : held) {
            task.run();
        }
        waitFor(() -> db().getLogEntriesDao().getLogEntry("turned-entry") != null
                && turned.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE);
    }

    @Test
    public void parentWithoutChildSeesTheParentScreenAndSettings() throws Exception {
        // Nothing is registered on the backend; the first name shown on both screens comes from
        // the parent set up locally by loggedInAs.
        loggedInAs("parent@example.org", "parent@example.org", true);
        MainMentorActivity parent = start(MainMentorActivity.class);
        assertEquals("Hello Pat!", ((TextView) parent.findViewById(R.id.text_hello_name)).getText().toString());
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("Pat", ((TextView) settings.findViewById(R.id.edit_first_name)).getText().toString());
    }

    @Test
    public void parentScreenReloadsTheProfileWhenNoChildIsOnTheBackend() throws Exception {
        // Only the parent exists on the backend; the child's name and address are filled in
        // locally, so the backend has no such child.
        Family family = new Family();
        http("POST", "users", null, "{\"userInput\":{\"emailAddress\":\"" + family.parentEmail + "\",\"password\":\""
                + PASSWORD + "\",\"firstName\":\"Patty\",\"lastName\":\"Smith\",\"registrationType\":\"JUNIOR_PARENT\"}}");
        family.childUsername = "kid";
        family.childEmail = "kid@users.app.example";
        parentLoggedIn(family, "+4911111");
        ActivityController<MainMentorActivity> controller = Robolectric.buildActivity(MainMentorActivity.class).setup();
        // The first load pulls the parent's profile as registered.
        waitFor(() -> "Patty".equals(db().getUserDao().getUser(family.parentEmail).getFirstName()));
        http("PUT", "users/" + family.parentEmail, family.parentEmail, "{\"userInput\":{\"firstName\":\"Patricia\"}}");
        // the parent leaves the screen and comes back, until the profile is loaded again
        waitFor(() -> {
            controller.pause().resume();
            return "Patricia".equals(db().getUserDao().getUser(family.parentEmail).getFirstName());
        });
    }

    @Test
    public void parentWithoutEntriesSendsTheAppLinkAfterGivingTheNumber() throws Exception {
        // The family is registered and logged in with no phone number for the child, and here the
        // parent sends the app link.
        Family family = registerFamily(null);
        parentLoggedIn(family, null);
        MainMentorActivity parent = start(MainMentorActivity.class);
        assertEquals("Hello Pat!", ((TextView) parent.findViewById(R.id.text_hello_name)).getText().toString());
        click(parent, R.id.layout_send_app_link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText phone = (EditText) dialog.findViewById(R.id.edit_phone);
        phone.setText("call me");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // An invalid number keeps the dialog open and sets the error on the field; only the valid
        // number goes on.
        assertTrue(dialog.isShowing());
        assertEquals(parent.getString(R.string.phonenumber_invalid), phone.getError().toString());
        phone.setText("+4933333");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits for the ACTION_VIEW intent in particular; peeking leaves it queued, so nextStarted
        // still returns it.
        waitFor(() -> shadowOf(parent).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(parent).peekNextStartedActivity().getAction()));
        Intent sms = nextStarted();
        assertEquals("sms:+4933333", sms.getDataString());
        assertEquals(parent.getString(R.string.play_store_app_url), sms.getStringExtra("sms_body"));
        // The number is saved both on the backend and in the local user record.
        assertEquals("+4933333", backend.getUser(family.childEmail).get("phoneNumber").asText());
        assertEquals("+4933333", db().getUserDao().getUser(family.childUsername).getPhoneNumber());
    }

    @Test
    public void parentCallsAndTextsTheChild() throws Exception {
        Family family = registerFamily();
        parentLoggedIn(family, "+4911111");
        MainMentorActivity parent = start(MainMentorActivity.class);
        // Calling asks for confirmation first, while texting starts the SMS intent directly.
        click(parent, R.id.ib_call);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("tel:+4912345", nextStarted().getDataString());
        click(parent, R.id.ib_text);
        assertEquals("sms:+4912345", nextStarted().getDataString());

        // a tablet has no app for SMS
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(parent, R.id.ib_text);
        assertEquals(parent.getString(R.string.sms_not_available_on_this_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentIsRegisteredForPushAndNotifiedOfNewEntries() throws Exception {
        Family family = registerFamily();
        parentLoggedIn(family, "+4911111");
        MainMentorActivity parent = start(MainMentorActivity.class);
        // The parent screen starts a registration service. It is replayed through
        // GCMIntentService, and the backend must then hold the token under the parent's address.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        waitFor(() -> PreferencesHelper.isDeviceRegisteredOnMeldaLio(parent));
        assertEquals(family.parentEmail,
                backend.getDeviceTokens().get(com.google.android.gcm.GCMRegistrar.getRegistrationId(parent)).get("username").asText());

        // The second mentee exists only in the local database, so the notification must take the
        // sender's first name from the local mentoring that matches the message's address.
        User brother = new User();
        brother.setUsername("max");
        brother.setEmailAddress("max@users.app.example");
        brother.setFirstName("Max");
        Mentoring second = new Mentoring();
        second.setMentor(db().getUserDao().getUser(family.parentEmail));
        second.setMentee(brother);
        db().getUserDao().saveMentoring(second);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra(GCMIntentService.MENTEE_LOGENTRY_ID, "e1")
                .putExtra(GCMIntentService.MENTEE_EMAIL_ADDRESS, brother.getEmailAddress())
                .putExtra(GCMIntentService.BLOOD_GLUCOSE_MEASUREMENT, "180");
        // A separate start id keeps this message apart from the registration start above.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification opens MainMentorActivity at the mentee with this address, and its
        // ticker starts with the "from" label, the first name and a line break.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMentorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(brother.getEmailAddress(), open.getStringExtra("EXTRA_MENTEE_ID"));
        assertTrue(notification.tickerText.toString().startsWith(parent.getString(R.string.from) + ": Max\n"));
    }

    /** The parent screen finds new terms on the backend and opens the new-terms screen. */
    private static TosChangedActivity newTermsFromParentScreen(Family family, Long effectiveFrom) throws Exception {
        // The terms are added after login but before the screen starts, so the screen's first
        // check finds them.
        parentLoggedIn(family, "+4911111");
        backend.addTerms(effectiveFrom);
        MainMentorActivity parent = start(MainMentorActivity.class);
        return start(TosChangedActivity.class, waitForStart(parent, TosChangedActivity.class));
    }

    @Test
    public void parentAcceptsNewTermsOfUse() throws Exception {
        Family family = registerFamily();
        // The terms take effect a week from now (86400 seconds times 7 is 604800), so the "later"
        // choice is offered.
        TosChangedActivity terms = newTermsFromParentScreen(family, System.currentTimeMillis() / 1000 + 86400 * 7);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.text_later).getVisibility());
        click(terms, R.id.text_accept_tos);
        waitFor(() -> terms.isFinishing());
        // After acceptance, the pending-terms request answers 204, meaning nothing is pending any
        // more.
        assertEquals(204, http("GET", "tos/pending", family.parentEmail, null).get("status").asInt());
    }

    @Test
    public void termsWithoutADateAreInEffectAtOnce() throws Exception {
        // Terms with no effective date hide the "later" choice and leave only accepting.
        TosChangedActivity terms = newTermsFromParentScreen(registerFamily(), null);
        assertEquals(View.GONE, terms.findViewById(R.id.text_later).getVisibility());
        assertTrue(terms.findViewById(R.id.text_accept_tos).isShown());
    }

    @Test
    public void logoutFromNewTermsLeavesNoParentScreenBehind() throws Exception {
        TosChangedActivity terms = newTermsFromParentScreen(registerFamily(), System.currentTimeMillis() / 1000 + 86400 * 7);
        click(terms, R.id.text_logout);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intro = nextStarted();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // Both flags must be set so that logging out clears the task; masking with both keeps any
        // other flags out of the comparison.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, intro.getFlags() & clearTask);
    }

    @Test
    public void parentScreenOpensTherapySettingsAndClosesOnLogout() throws Exception {
        Family family = registerFamily();
        parentLoggedIn(family, "+4912345");
        MainMentorActivity parent = start(MainMentorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainMentorActivity.class).putExtra("EXTRA_SHOW_THERAPY_SETTINGS", true));
        // The extra makes the screen open the therapy settings at once.
        assertEquals(TherapySettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(parent, R.id.ib_settings);
        Intent settings = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // A logout result coming back from the settings screen must finish the parent screen.
        shadowOf(parent).receiveResult(settings, android.app.Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SETTINGS_LOGOUT", true));
        assertTrue(parent.isFinishing());
    }
}
