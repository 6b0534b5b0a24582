/*
 * Checks domain rules outside any screen: entry search, storing users and mentorings, validators,
 * error codes, day boundaries in the entry database, a schema upgrade, date conversion and
 * statistics. Tests that touch storage use the database from db(). They save data through helpers
 * that build users and entries with a chosen local time, points and status.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.LogEntryDao;
import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.RestError;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.enums.BloodGlucoseBoarders;
import com.meldalio.android.domain.validators.TherapySettingsBloodGlucoseValidator;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.formatters.matcher.LogEntryMatcher;
import com.meldalio.android.domain.validators.EmailValidator;
import com.meldalio.android.junior.util.TagsUtil;
import com.meldalio.android.util.CalendarUtil;
import com.meldalio.android.util.LogEntriesMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DomainTest extends AppTest {

    /**
     * The email is derived from the username, so two calls with the same name describe the same
     * user.
     */
    private static User user(String username, String firstName) {
        User user = new User();
        user.setUsername(username);
        user.setEmailAddress(username + "@example.org");
        user.setFirstName(firstName);
        return user;
    }

    @Test
    public void searchFindsTheActivityDuration() {
        LogEntry entry = new LogEntry();
        entry.setExerciseDuration(5400);
        LogEntryMatcher matcher = new LogEntryMatcher(RuntimeEnvironment.getApplication(),
                TagsUtil.getInstance(RuntimeEnvironment.getApplication()));
        // 5400 seconds are one hour and thirty minutes, so the search text 1:30 finds the entry
        // and 2:45 does not.
        assertTrue(matcher.isEntryMatching(entry, "1:30"));
        assertFalse(matcher.isEntryMatching(entry, "2:45"));
    }

    @Test
    public void savingMentoringsKeepsTheLoggedInUsersPassword() throws Exception {
        UserDao dao = db().getUserDao();
        User mentor = user("parent", "Pat");
        mentor.setPassword("secret");
        dao.saveUser(mentor);
        assertTrue(dao.getMentees("parent").isEmpty());

        Mentoring mentoring = new Mentoring();
        // The mentoring carries new user objects without a password, so saving it must not
        // overwrite the password stored for the mentor.
        mentoring.setMentor(user("parent", "Pat"));
        mentoring.setMentee(user("kid", "Kim"));
        dao.saveMentorings(new ArrayList<Mentoring>(Arrays.asList(mentoring)), false);
        // Saving the same mentoring twice still leaves a single mentee.
        dao.saveMentorings(new ArrayList<Mentoring>(Arrays.asList(mentoring)), false);

        List<Mentoring> mentees = dao.getMentees("parent");
        assertEquals(1, mentees.size());
        assertEquals("Kim", mentees.get(0).getMentee().getFirstName());
        assertEquals("Pat", dao.getMentors("kid").get(0).getMentor().getFirstName());
        assertEquals("secret", dao.getUser("parent").getPassword());
    }

    @Test
    public void emailValidatorRefusesEmptyAndIncompleteAddresses() {
        EmailValidator validator = new EmailValidator(null);
        assertTrue(validator.validate("kid-1@users.app.example"));
        assertFalse(validator.validate(""));
        // parent@localhost, with no dot after the at sign, is refused just like the empty string.
        assertFalse(validator.validate("parent@localhost"));
    }

    @Test
    public void errorCodeOfAnotherExceptionIsMinusOne() {
        // An exception of an unrelated type maps to -1.
        assertEquals(-1, RestError.getErrorCodeFromException(new IllegalStateException()));
    }

    @Test
    public void bloodGlucoseLimitsMustRiseFromHypoToHyper() {
        TherapySettings settings = TherapySettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setBloodGlucoseHigh(250);
        settings.setBloodGlucoseGoalHigh(180);
        settings.setBloodGlucoseGoalLow(80);
        settings.setBloodGlucoseLow(60);
        // With 60 < 80 < 180 < 250, every border is valid.
        for (BloodGlucoseBoarders border : BloodGlucoseBoarders.values()) {
            assertTrue(border.name(), new TherapySettingsBloodGlucoseValidator(settings, border).isValid());
        }
        // A goal low of 200, above the goal high of 180, breaks the order, and both goal borders
        // report it.
        settings.setBloodGlucoseGoalLow(200);
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.GOAL_LOW).isValid());
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.GOAL_HIGH).isValid());
        settings.setBloodGlucoseGoalLow(80);
        // A hyper limit of 950 is refused even though the order still holds.
        settings.setBloodGlucoseHigh(950);
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.HYPER).isValid());
    }

    private static LogEntry saved(long local, int points, int status) throws Exception {
        LogEntry entry = new LogEntry();
        entry.setDateOfEntryLocal(local);
        entry.setPoints(points);
        entry.setStatus(status);
        db().getLogEntriesDao().saveLogEntry(entry);
        return entry;
    }

    @Test
    public void aDayHoldsItsOwnEntriesAndPointsWithoutDeletedOnes() throws Exception {
        long day = 20000;
        // Local times are in seconds: day 20000 starts at 20000 * 86400 = 1,728,000,000, and noon
        // is 43200 seconds later.
        LogEntry noon = saved(day * 86400 + 43200, 5, 0);
        // 1,728,086,400 is the first second of day 20001, so this entry belongs to that day and
        // not to day 20000.
        LogEntry nextMidnight = saved((day + 1) * 86400, 7, 0);
        // The entry with status 3, at one in the morning, is left out of both the entries and the
        // points, so day 20000 holds only the noon entry worth 5.
        saved(day * 86400 + 3600, 9, 3);
        LogEntryDao dao = db().getLogEntriesDao();
        assertEquals(1, dao.getLogEntriesForDay(day).size());
        assertEquals(noon.getId(), dao.getLogEntriesForDay(day).get(0).getId());
        assertEquals(5, dao.getPointsForDay(day));
        assertEquals(nextMidnight.getId(), dao.getLogEntriesForDay(day + 1).get(0).getId());
        assertEquals(7, dao.getPointsForDay(day + 1));
    }

    @Test
    public void upgradeFromVersion16TurnsZeroDurationsIntoNull() throws Exception {
        LogEntry entry = saved(1000, 0, 0);
        db().getLogEntriesDao().executeRaw("UPDATE logentries SET exercise_duration = 0");
        // as the platform does when it opens a database of version 16
        db().onUpgrade(db().getWritableDatabase(), 16, DatabaseHelper.DATABASE_VERSION);
        assertNull(db().getLogEntriesDao().getLogEntry(entry.getId()).getExerciseDuration());
    }

    @Test
    public void datesGiveTheirLocalTimeAndDayBefore1970Too() throws Exception {
        LogEntry fromServer = new ObjectMapper().readValue("{\"dateOfEntry\":1000}", LogEntry.class);
        // The server's dateOfEntry counts seconds: 1000 becomes 1,000,000 milliseconds.
        assertEquals(1000000L, fromServer.getDate().getTime());

        Calendar lateOn31December1969 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        lateOn31December1969.setTimeInMillis(-3600000L);
        // -3,600,000 ms is one hour before the epoch in UTC. The result is day -1, not 0, so days
        // before 1970 round down rather than toward zero.
        assertEquals(-1, CalendarUtil.getEpochDayInTimeZone(lateOn31December1969));
    }

    @Test
    public void varianceInMmolIsTheSquareOfTheDeviation() {
        TherapySettings settings = TherapySettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setBloodGlucoseUnit(TherapySettings.BLOOD_GLUCOSE_UNIT_MMOL_L);
        List<LogEntry> entries = new ArrayList<LogEntry>();
        for (float value : new float[] { 100f, 140f }) {
            LogEntry entry = new LogEntry();
            entry.setBloodGlucoseMeasurement(value);
            entries.add(entry);
        }
        float deviation = new LogEntriesMath(entries, settings).getBloodGlucoseDeviation();
        // Both objects use the same mmol settings and the readings 100 and 140, so the variance
        // must equal the square of the deviation within 0.001.
        assertEquals(deviation * deviation, new LogEntriesMath(entries, settings).getBloodGlucoseVariance(), 0.001f);
    }
}
