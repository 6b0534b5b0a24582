/*
 * Walks a child's diary entry through EditEntryActivity, whose pages are fragments in a TabHost,
 * each left through its own next button. The tab tags equal the fragment tags, so one string both
 * finds a page and names the current tab. The helpers chain: newEntry clicks start on the
 * dashboard so the application holds a fresh current entry, and its returned intent starts the
 * entry screen. Then type fills a field and drains the main looper, and next moves on. The tests
 * cover saving and sending, the camera round trip, picker and field limits, reopening an entry
 * from the day list, and the call offered when sending fails.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldalio.android.camera.CameraView;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.User;
import com.meldalio.android.preferences.PreferencesHelperCore;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiaryTest extends AppTest {

    private static View page(EditEntryActivity activity, String tag) {
        return activity.getFragmentByTag(tag).getView();
    }

    private static void next(EditEntryActivity activity, String tag) {
        // On SummaryFragment this button sends the entry; on the other pages it moves to the next
        // tab only if the page accepts its value.
        click(page(activity, tag).findViewById(R.id.ib_next));
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        // Idling the main looper runs whatever the text change posted, so a check or click that
        // follows sees the new value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The dashboard's new-entry button; returns the intent of the entry screen. */
    private static Intent newEntry() {
        // The dashboard's click creates the current log entry, which the entry screen then edits
        // through the application.
        click(start(MainActivity.class), R.id.ib_start);
        return nextStarted();
    }

    /** Goes on from the blood glucose page to the summary and sends the entry. */
    private static void sendFromBloodGlucose(EditEntryActivity edit) {
        // The tags follow the tab order, and every page must accept its value or next stays on it,
        // as pagesRefuseValuesOutsideTheirLimits shows.
        for (String tag : new String[] { "BloodGlucoseFragment", "MealFragment", "InsulineFragment", "NoteFragment", "SummaryFragment" }) {
            next(edit, tag);
        }
    }

    @Test
    public void childLogsAnEntryPageByPageAndSendsIt() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        EditEntryActivity edit = start(EditEntryActivity.class, newEntry());

        // Picks the well tag through its image before leaving the first page.
        click(page(edit, "SelectTagFragment").findViewById(R.id.image_well));
        next(edit, "SelectTagFragment");
        assertEquals("BloodGlucoseFragment", ((android.widget.TabHost) edit.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        type(page(edit, "BloodGlucoseFragment"), R.id.edit_value, "250");
        next(edit, "BloodGlucoseFragment");
        type(page(edit, "MealFragment"), R.id.edit_value, "40");
        next(edit, "MealFragment");
        type(page(edit, "InsulineFragment"), R.id.edit_bolus, "2");
        next(edit, "InsulineFragment");
        type(page(edit, "NoteFragment"), R.id.edit_note, "football");
        next(edit, "NoteFragment");
        assertEquals("SummaryFragment", ((android.widget.TabHost) edit.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        next(edit, "SummaryFragment");

        // A reading of 250 is reported back to the dashboard as hyper through EXTRA_IS_HYPER,
        // which makes the dashboard show its hyper message.
        Intent back = waitForStart(edit, MainActivity.class);
        assertTrue(back.getBooleanExtra("EXTRA_IS_HYPER", false));
        // Only this entry was saved, so it is the first one in the list.
        LogEntry saved = db().getLogEntriesDao().getLogEntries(10, 0).get(0);
        assertEquals(250f, saved.getBloodGlucoseMeasurement(), 0.1f);
        // The note is read from the backend, which proves the entry was sent and not only saved;
        // sending also leaves exactly one notification there.
        assertEquals("football", backend.getLogEntry(saved.getId()).get("note").asText());
        assertEquals(1, backend.getNotifications().size());
    }

    @Test
    public void photoOfTheMeterIsTakenAndReachesTheBackend() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        // Built through a controller so the test can pause and resume the entry screen around the
        // camera, as happens when another activity covers it.
        ActivityController<EditEntryActivity> controller = Robolectric.buildActivity(EditEntryActivity.class, newEntry()).setup();
        EditEntryActivity edit = controller.get();
        next(edit, "SelectTagFragment");
        View bloodGlucose = page(edit, "BloodGlucoseFragment");
        type(bloodGlucose, R.id.edit_value, "120");
        click(bloodGlucose.findViewById(R.id.image_picture));
        // The camera screen is started for a result, and its intent is kept so the result can
        // later be delivered against it.
        Intent cameraIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        controller.pause();

        // the platform creates the camera's surface
        CameraActivity camera = start(CameraActivity.class, cameraIntent);
        CameraView view = (CameraView) camera.findViewById(R.id.camera_view);
        // Robolectric creates no surface, so the test makes both surface callbacks itself, with a
        // size of 480 by 800, before the picture button is pressed.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 480, 800);
        click(camera, R.id.ib_take_picture);
        // the camera focuses, then the picture is taken
        shadowOf(view.mCamera).invokeAutoFocusCallback(true, view.mCamera);
        // Storing the picture may complete later, so the test waits for the camera activity to
        // finish before reading the photo id from its result.
        waitFor(() -> camera.isFinishing());
        String photoId = shadowOf(camera).getResultIntent().getStringExtra("RESULT_TAKE_PICTURE");
        // Delivering the camera's result to the paused entry screen attaches the photo id as the
        // first meal image of the current entry.
        shadowOf(edit).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        controller.resume();
        LogEntry entry = ((JuniorApplication) edit.getApplication()).getCurrentLogEntry();
        assertEquals(photoId, entry.getMealImages().get(0).getId());

        sendFromBloodGlucose(edit);
        waitForStart(edit, MainActivity.class);
        // Sending the entry also uploads the photo, and the backend then holds the image and gives
        // the entry's meal image a positive upload time.
        assertNotNull(backend.getImage(photoId));
        assertTrue(backend.getLogEntry(entry.getId()).get("mealImages").get(0).get("uploaded_at").asLong() > 0);
    }

    @Test
    public void pumpBasalAndDateArePickedWithinTheirRanges() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        // Pump therapy makes the insulin page offer a temporary basal. The setting is saved before
        // the entry screen starts, so the page can read it.
        TherapySettings settings = TherapySettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setInsolineType(TherapySettings.INSULINE_TYPE_PUMP);
        settings.save();
        EditEntryActivity edit = start(EditEntryActivity.class, newEntry());
        next(edit, "SelectTagFragment");
        next(edit, "BloodGlucoseFragment");
        next(edit, "MealFragment");
        View insulin = page(edit, "InsulineFragment");
        click(insulin.findViewById(R.id.text_basal_duration));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView durations = (ListView) dialog.findViewById(R.id.list_duration);
        ListView percentages = (ListView) dialog.findViewById(R.id.list_percentage);
        // Index 3 of the durations becomes 7200, which the page shows as 2:00, so durations are
        // kept in seconds. Index 15 of the percentages becomes 1.5.
        clickItem(durations, 3);
        clickItem(percentages, 15);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        LogEntry entry = ((JuniorApplication) edit.getApplication()).getCurrentLogEntry();
        assertEquals(7200, entry.getPumpTemporaryBasalDuration().intValue());
        assertEquals(1.5f, entry.getPumpTemporaryBasalPercentage(), 0.001f);
        assertEquals("2:00", ((TextView) insulin.findViewById(R.id.text_basal_duration)).getText().toString());

        next(edit, "InsulineFragment");
        next(edit, "NoteFragment");
        click(page(edit, "SummaryFragment").findViewById(R.id.text_date));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // The test asks for the first day of next year. The picker keeps the current year and
        // today's day of the month, so a date after today is pulled back to today.
        datePicker.getDatePicker().updateDate(now.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(now.get(Calendar.YEAR), datePicker.getDatePicker().getYear());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), datePicker.getDatePicker().getDayOfMonth());
    }

    @Test
    public void entriesOfTheDayOpenOnTheirSummaryAndAskBeforeDiscardingChanges() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        LogEntry entry = new LogEntry();
        entry.setDate(new Date());
        entry.setStatus(0);
        entry.setNote("breakfast");
        // Dated now, so the entry falls in today's list that EntriesActivity shows.
        db().getLogEntriesDao().saveLogEntry(entry);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ib_show_entries);
        EntriesActivity entries = start(EntriesActivity.class, nextStarted());
        ListView today = null;
        // The day list is not found by id but as the parent of a touchable view; if several match,
        // the last one wins.
        for (View view : entries.getWindow().getDecorView().getTouchables()) {
            if (view.getParent() instanceof ListView) {
                today = (ListView) view.getParent();
            }
        }
        clickItem(today, 0);
        Intent open = nextStarted();
        // An existing entry opens on its summary page, not on the first page.
        assertEquals("SummaryFragment", open.getStringExtra(EditEntryActivity.EXTRA_FIRST_TAB_TO_SHOW_TAG));

        ActivityController<EditEntryActivity> controller = Robolectric.buildActivity(EditEntryActivity.class, open).setup();
        EditEntryActivity edit = controller.get();
        assertEquals("breakfast", ((TextView) page(edit, "SummaryFragment").findViewById(R.id.text_note)).getText().toString());
        ((JuniorApplication) edit.getApplication()).getCurrentLogEntry().setNote("lunch");
        // the device turns: the edit stays
        edit = controller.recreate().get();
        assertEquals("SummaryFragment", ((TabHost) edit.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals("lunch", ((TextView) page(edit, "SummaryFragment").findViewById(R.id.text_note)).getText().toString());
        // Because the entry was changed, finishing asks first whether to discard the changes.
        click(page(edit, "SummaryFragment").findViewById(R.id.ib_finish));
        assertEquals(edit.getString(R.string.really_discard_changes),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void failedSendingOffersToCallTheParent() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        User parent = new User();
        parent.setUsername("parent@example.org");
        parent.setPhoneNumber("+4922222");
        Mentoring mentoring = new Mentoring();
        mentoring.setMentor(parent);
        mentoring.setMentee(db().getUserDao().getUser("kid"));
        db().getUserDao().saveMentoring(mentoring);
        // Points the backend at port 1 on localhost so that sending the entry fails.
        PreferencesHelperCore.setBackendBaseUrl(RuntimeEnvironment.getApplication(), "http://localhost:1/");

        EditEntryActivity edit = start(EditEntryActivity.class, newEntry());
        next(edit, "SelectTagFragment");
        type(page(edit, "BloodGlucoseFragment"), R.id.edit_value, "120");
        sendFromBloodGlucose(edit);
        // The failure dialog appears only after the send attempt gives up, so the test waits for a
        // dialog that holds the call button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_call_mentor) != null);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_call_mentor));
        // The call button leads to a dialog whose positive button dials the phone number saved on
        // the parent user, as a tel: URI.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4922222", call.getDataString());
        // The unsent entry stays in the database with status 1, the status the dashboard gave it
        // when it was created.
        assertEquals(1, db().getLogEntriesDao().getLogEntriesWithStatus(1).size());
    }

    @Test
    public void pagesRefuseValuesOutsideTheirLimits() throws Exception {
        loggedInAs("kid", "kid@users.app.example", false);
        EditEntryActivity edit = start(EditEntryActivity.class, newEntry());
        TabHost tabs = (TabHost) edit.findViewById(android.R.id.tabhost);
        next(edit, "SelectTagFragment");
        // 950 is refused: next keeps the page and shows a toast, while 95 is then accepted.
        type(page(edit, "BloodGlucoseFragment"), R.id.edit_value, "950");
        next(edit, "BloodGlucoseFragment");
        assertEquals("BloodGlucoseFragment", tabs.getCurrentTabTag());
        assertEquals(edit.getString(R.string.so_high_bloodglucose_desc), ShadowToast.getTextOfLatestToast());

        type(page(edit, "BloodGlucoseFragment"), R.id.edit_value, "95");
        next(edit, "BloodGlucoseFragment");
        next(edit, "MealFragment");
        next(edit, "InsulineFragment");
        // A 141-character note hides the page's next button and puts an error on the field.
        char[] longNote = new char[141];
        java.util.Arrays.fill(longNote, 'a');
        type(page(edit, "NoteFragment"), R.id.edit_note, new String(longNote));
        assertFalse(page(edit, "NoteFragment").findViewById(R.id.ib_next).isShown());
        assertEquals(edit.getString(R.string.note_is_to_long),
                ((EditText) page(edit, "NoteFragment").findViewById(R.id.edit_note)).getError().toString());
    }
}
