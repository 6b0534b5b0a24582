/*
 * Base class for the app tests. One backend server per test class runs inside the JVM, and the
 * database and therapy settings are emptied before each test. The helpers act like a user: start
 * an activity, click only views that are visible and sized, type, and take the next started
 * intent. Backend calls run off the main thread, so results are awaited with waitFor, which keeps
 * idling the main looper. Setup helpers put data straight on the backend over HTTP and store a
 * login in the database and preferences, as if a user had registered and logged in.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldalio.backend.BackendServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.User;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the backend replacement, started in this JVM at the
 * port of default_backend_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by all tests of a class. It is started before the first test and stopped after the
     * last, so users from earlier tests stay on it.
     */
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(8642);
    }

    /**
     * The database helper and the therapy settings outlive a test's application: each test starts
     * with empty tables and default settings.
     */
    @Before
    public void emptyDatabase() {
        // Runs before every test because the database helper and the settings object survive from
        // one test's application to the next.
        db().deleteAll();
        TherapySettings settings = TherapySettings.getInstance(RuntimeEnvironment.getApplication());
        settings.deleteTherapySettings();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds, checking about every 20 ms. Each round idles the main looper
        // so posted results, such as AsyncTask listeners, can run before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Clicks as a finger would: the view must be shown, enabled and laid out with a size on the screen. */
    protected static void click(View view) {
        // The first idle lets pending layout finish so the size check is meaningful. The second
        // runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown", view.isShown() && view.isEnabled());
        assertTrue("no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Scrolls the list to the item and taps it, once it is shown with a size. */
    protected static void clickItem(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible row. For example, position 12 with the
        // first visible row at 10 is child 2.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("item not shown", item != null && item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without focus or key events, so only text watchers see the change.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the activity starts the next one and returns its intent. */
    protected static Intent waitForStart(Activity activity, Class<?> next) throws Exception {
        waitFor(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(next.getName());
        });
        // peek leaves the intent queued while waiting. get then removes it, so a later call looks
        // at the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the dialog that asks for the password. */
    protected static void enterPasswordInDialog(String password) throws Exception {
        // The wait requires the password field, so another alert shown earlier, such as an error
        // message, is not mistaken for the login prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_password) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        // The OK button goes through click, so it must actually be visible and sized.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected static Intent nextStarted() {
        // The application's queue holds starts from every activity, and each call takes the oldest
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume to visible, so its views are
        // laid out and can be clicked.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /**
     * Every account made here uses this password, so http() can sign in as any of them.
     */
    protected static final String PASSWORD = "secret12";

    /** A parent and a child registered on the backend, linked by a mentoring. */
    protected static class Family {
        /**
         * A random address, so families from different tests never collide on the shared backend.
         */
        final String parentEmail = "parent-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        String childUsername;
        String childEmail;
    }

    protected static DatabaseHelper db() {
        return ((JuniorApplication) RuntimeEnvironment.getApplication()).getDataBaseHelper();
    }

    /** Calls the backend as another device would; returns the status and the body. */
    protected static JsonNode http(String method, String path, String user, String body) throws Exception {
        // Uses the same port as the server started in startBackend.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8642/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-meldalio-apiKey", "YOUR_API_KEY");
        if (user != null) {
            // Basic credentials made from the given user and the shared password. Without a user
            // the request goes out unauthenticated.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Error responses keep their body in the error stream. A null stream means there is no
        // body.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        JsonNode result = in == null ? null : new ObjectMapper().readTree(in);
        ObjectNode answer = result instanceof ObjectNode ? (ObjectNode) result : new ObjectMapper().createObjectNode();
        // The status is always added, so callers can check it even without a body. For example, a
        // 204 with no body returns {"status":204}.
        return answer.put("status", status);
    }

    protected static Family registerFamily() throws Exception {
        return registerFamily("+4912345");
    }

    /** A family whose child has the given phone number, or none for null. */
    protected static Family registerFamily(String childPhone) throws Exception {
        Family family = new Family();
        // The parent is created without credentials.
        http("POST", "users", null, "{\"userInput\":{\"emailAddress\":\"" + family.parentEmail + "\",\"password\":\""
                + PASSWORD + "\",\"firstName\":\"Pat\",\"lastName\":\"Smith\",\"phoneNumber\":\"+4922222\",\"companionName\":\"Junior\",\"registrationType\":\"JUNIOR_PARENT\"}}");
        // The child is given no email address, so the test takes its username and address from the
        // backend's answer.
        JsonNode child = http("POST", "users", null, "{\"userInput\":{\"password\":\"" + PASSWORD
                + "\",\"firstName\":\"Kim\"," + (childPhone == null ? "" : "\"phoneNumber\":\"" + childPhone + "\",") + "\"companionName\":\"Junior\",\"registrationType\":\"JUNIOR_KID\"}}").get("user");
        family.childUsername = child.get("username").asText();
        family.childEmail = child.get("emailAddress").asText();
        // Authenticated as the child, with the parent's address in the path, this links the child
        // to that parent.
        http("PUT", "mentorings/" + family.parentEmail, family.childEmail, "{\"mentoringInput\":{\"type\":\"JUNIOR\","
                + "\"wantsNotificationEmail\":true,\"wantsNotificationPush\":true}}");
        // Both users accept the id that is current now, so the app will not ask them to accept the
        // terms again.
        String terms = "tos/" + http("GET", "tos/current", null, null).get("tos").get("id").asText();
        http("PUT", terms, family.parentEmail, null);
        http("PUT", terms, family.childEmail, null);
        return family;
    }

    /** Stores the parent as logged in on this device, with the child as mentee. */
    protected static void parentLoggedIn(Family family, String childPhone) throws Exception {
        // The parent's username is their email address.
        loggedInAs(family.parentEmail, family.parentEmail, true);
        User child = new User();
        child.setUsername(family.childUsername);
        child.setEmailAddress(family.childEmail);
        child.setFirstName("Kim");
        child.setPhoneNumber(childPhone);
        Mentoring mentoring = new Mentoring();
        // The mentor is read back from the database just written by loggedInAs, so the mentoring
        // refers to the stored parent.
        mentoring.setMentor(db().getUserDao().getUser(family.parentEmail));
        mentoring.setMentee(child);
        mentoring.setWantsNotificationEmail(true);
        mentoring.setWantsNotificationPush(true);
        db().getUserDao().saveMentoring(mentoring);
    }

    /** Stores the user as logged in on this device, as a login does. */
    protected static void loggedInAs(String username, String email, boolean isMentor) throws Exception {
        // Built with the same names, phone and password as registerFamily sends, so the app's
        // credentials match the backend's.
        User user = new User();
        user.setUsername(username);
        user.setEmailAddress(email);
        user.setFirstName(isMentor ? "Pat" : "Kim");
        user.setCompanionName("Junior");
        if (isMentor) {
            user.setLastName("Smith");
            user.setPhoneNumber("+4922222");
        }
        user.setPassword(PASSWORD);
        db().getUserDao().saveUser(user);
        // Together with the saved user, these preferences are what setCredentialsFromDb and the
        // mentor checks read.
        PreferencesHelper.setUserNameCurrentlyLoggedIn(RuntimeEnvironment.getApplication(), username);
        PreferencesHelper.setIsCurrentUserMentor(RuntimeEnvironment.getApplication(), isMentor);
    }
}
