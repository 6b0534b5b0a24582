package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DomainTest extends AppTest {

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
        mentoring.setMentor(user("parent", "Pat"));
        mentoring.setMentee(user("kid", "Kim"));
        dao.saveMentorings(new ArrayList<Mentoring>(Arrays.asList(mentoring)), false);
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
        assertFalse(validator.validate("parent@localhost"));
    }

    @Test
    public void errorCodeOfAnotherExceptionIsMinusOne() {
        assertEquals(-1, RestError.getErrorCodeFromException(new IllegalStateException()));
    }

    @Test
    public void bloodGlucoseLimitsMustRiseFromHypoToHyper() {
        TherapySettings settings = TherapySettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setBloodGlucosHigh(250);
        settings.setBloodGlucoseGoalHigh(180);
        settings.setBloodGlucoseGoalLow(80);
        settings.setBloodGlucoseLow(60);
        for (BloodGlucoseBoarders border : BloodGlucoseBoarders.values()) {
            assertTrue(border.name(), new TherapySettingsBloodGlucoseValidator(settings, border).isValid());
        }
        settings.setBloodGlucoseGoalLow(200);
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.GOAL_LOW).isValid());
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.GOAL_HIGH).isValid());
        settings.setBloodGlucoseGoalLow(80);
        settings.setBloodGlucosHigh(950);
        assertFalse(new TherapySettingsBloodGlucoseValidator(settings, BloodGlucoseBoarders.HYPER).isValid());
    }
}
