/*
 * Drives the child's dashboard through Robolectric against a registered family and the backend
 * reached by the http helper. Each test logs a user in with loggedInAs and seeds the local
 * database or the backend. It then starts MainActivity and checks the views it shows and the next
 * activity it starts. Every assertion about a started screen therefore depends on the click or
 * start just before it.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.junior.mentor.MainMentorActivity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsPointsAndStartsEachJob() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        LogEntry entry = new LogEntry();
        entry.setDate(new Date());
        entry.setPoints(12);
        // The entry is saved before MainActivity starts, so the 12 points are already in the
        // database when the dashboard first reads them.
        db().getLogEntriesDao().saveLogEntry(entry);

        MainActivity main = start(MainActivity.class);
        assertEquals("12", ((TextView) main.findViewById(R.id.text_points)).getText().toString());
        assertEquals(main.getString(R.string.dashboard_first_start),
                ((TextView) main.findViewById(R.id.text_bubble)).getText().toString());

        click(main, R.id.ib_start);
        assertEquals(EditEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The click on the start button, not the entry screen, creates the application's current
        // log entry. It already has status 1 and belongs to the logged-in child.
        LogEntry current = ((JuniorApplication) main.getApplication()).getCurrentLogEntry();
        assertEquals(1, current.getStatus().intValue());
        assertEquals(family.childUsername, current.getUserId());

        click(main, R.id.ib_show_entries);
        assertEquals(EntriesActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(main, R.id.ib_settings);
        // Settings is started for a result, so it is found with getNextStartedActivityForResult
        // and not with nextStarted.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SETTINGS_LOGOUT", true));
        // A result carrying the logout flag makes the dashboard finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void syncButtonBringsEntriesOfAnotherDevice() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        // The entry exists only on the backend, under the id other-device. dateOfEntry counts
        // seconds, as DomainTest shows for the same value of 1000.
        http("PUT", "logentries/other-device", family.childEmail,
                "{\"logEntry\":{\"dateOfEntry\":1000,\"dateOfEntryLocal\":1000,\"points\":7}}");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.button_sync);
        // Sync finishes later, so the test waits until the progress view is gone and the points
        // show the synced 7.
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE
                && "7".equals(((TextView) main.findViewById(R.id.text_points)).getText().toString()));
        assertNotNull(db().getLogEntriesDao().getLogEntry("other-device"));
    }

    @Test
    public void launcherRoutesParentAndShowsHyperWarning() throws Exception {
        loggedInAs("parent@example.org", "parent@example.org", true);
        // With the third argument true, the dashboard finishes at once and hands over to the
        // mentor screen.
        assertTrue(start(MainActivity.class).isFinishing());
        assertEquals(MainMentorActivity.class.getName(), nextStarted().getComponent().getClassName());

        loggedInAs("kid", "kid@users.app.example", false);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("EXTRA_IS_HYPER", true).putExtra("EXTRA_SHOW_THERAPY_SETTINGS", true));
        assertEquals(main.getString(R.string.dashboard_hyper),
                ((TextView) main.findViewById(R.id.text_bubble)).getText().toString());
        assertEquals(TherapySettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
