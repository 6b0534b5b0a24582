package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meldalio.android.camera.CameraView;
import com.meldalio.android.domain.LogEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DiaryTest extends AppTest {

    private static View page(EditEntryActivity activity, String tag) {
        return activity.getFragmentByTag(tag).getView();
    }

    private static void next(EditEntryActivity activity, String tag) {
        page(activity, tag).findViewById(R.id.ib_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent waitForStart(Activity activity, Class<?> next) throws Exception {
        waitFor(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(next.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void childLogsAnEntryPageByPageAndSendsIt() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ib_start);
        EditEntryActivity edit = start(EditEntryActivity.class, nextStarted());

        page(edit, "SelectTagFragment").findViewById(R.id.image_well).performClick();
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

        Intent back = waitForStart(edit, MainActivity.class);
        assertTrue(back.getBooleanExtra("EXTRA_IS_HYPER", false));
        LogEntry saved = db().getLogEntriesDao().getLogEntries(10, 0).get(0);
        assertEquals(250f, saved.getBloodGlucoseMeasurement(), 0.1f);
        assertEquals("football", backend.getLogEntry(saved.getId()).get("note").asText());
        assertEquals(1, backend.getNotifications().size());
    }

    @Test
    public void photoOfTheMeterIsTakenAndReachesTheBackend() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ib_start);
        ActivityController<EditEntryActivity> controller = Robolectric.buildActivity(EditEntryActivity.class, nextStarted()).setup();
        EditEntryActivity edit = controller.get();
        next(edit, "SelectTagFragment");
        View bloodGlucose = page(edit, "BloodGlucoseFragment");
        type(bloodGlucose, R.id.edit_value, "120");
        bloodGlucose.findViewById(R.id.image_picture).performClick();
        Intent cameraIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        controller.pause();

        // the platform creates the camera's surface
        CameraActivity camera = start(CameraActivity.class, cameraIntent);
        CameraView view = (CameraView) camera.findViewById(R.id.camera_view);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 480, 800);
        click(camera, R.id.ib_take_picture);
        // the camera focuses, then the picture is taken
        shadowOf(view.mCamera).invokeAutoFocusCallback(true, view.mCamera);
        waitFor(() -> camera.isFinishing());
        String photoId = shadowOf(camera).getResultIntent().getStringExtra("RESULT_TAKE_PICTURE");
        shadowOf(edit).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        controller.resume();
        LogEntry entry = ((JuniorApplication) edit.getApplication()).getCurrentLogEntry();
        assertEquals(photoId, entry.getMealImages().get(0).getId());

        for (String tag : new String[] { "BloodGlucoseFragment", "MealFragment", "InsulineFragment", "NoteFragment", "SummaryFragment" }) {
            next(edit, tag);
        }
        waitForStart(edit, MainActivity.class);
        assertNotNull(backend.getImage(photoId));
        assertTrue(backend.getLogEntry(entry.getId()).get("mealImages").get(0).get("uploaded_at").asLong() > 0);
    }
}
