/*
 * Exercises shared library pieces the app builds on. These are location finding and reverse
 * geocoding, the formatters that turn an entry into text, and how therapy settings are copied,
 * stored and written as URL parameters. They also include a focus-delegating click listener and
 * the stars view. Each test builds only the objects it needs on the application context or a bare
 * activity. The geocoding test swaps in a shadow Geocoder through Config, so that an address can
 * be found.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.formatters.AllTextFormatter;
import com.meldalio.android.domain.formatters.BaseActivityFormatter;
import com.meldalio.android.domain.formatters.BaseBasalFormatter;
import com.meldalio.android.domain.formatters.BaseBloodGlucoseFormatter;
import com.meldalio.android.domain.formatters.BaseBolusFormatter;
import com.meldalio.android.domain.formatters.BaseCarbsFormatter;
import com.meldalio.android.domain.formatters.BaseLocationFormatter;
import com.meldalio.android.junior.util.TagsUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.util.GeoUtil;
import com.meldalio.android.views.DelegateFocusOnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class LibraryTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric's geocoder knows no place: this one names the place of every location. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Stephansplatz 1");
            address.setLocality("Vienna");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void locationIsFoundUntilAbortedAndNamed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Gives GeoUtil an enabled network provider to listen on.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        List<Location> found = new ArrayList<Location>();
        // Records every location GeoUtil passes on, so the count shows how many deliveries reached
        // the listener.
        LocationListener listener = found::add;
        GeoUtil geo = GeoUtil.getInstance(context);
        geo.findLocation(activity, listener, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        shadowOf(manager).simulateLocation(here);
        // Idling the main looper runs anything the delivery posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        geo.abortLocationFinding(listener);
        // A copy of the same location, sent after abortLocationFinding, must not reach the
        // listener, so the count stays 1.
        shadowOf(manager).simulateLocation(new Location(here));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());

        Message[] answer = new Message[1];
        geo.getAddressFromLocation(here, context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A handler's message is recycled after handleMessage returns, so it is copied
                // with Message.obtain before what and obj are read later.
                answer[0] = Message.obtain(message);
            }
        });
        // The answer arrives later through the handler, so the test waits for it.
        waitFor(() -> answer[0] != null);
        assertEquals(GeoUtil.SUCCESS, answer[0].what);
        // The place name joins the address line and the locality with a comma and a space.
        assertEquals("Stephansplatz 1, Vienna", ((GeoUtil.ReverseGeoCodedLocation) answer[0].obj).getPlaceName());
    }

    @Test
    public void formattersShowTheValuesOfAnEntry() {
        TherapySettings settings = TherapySettings.getInstance(context);
        settings.setBloodGlucoseHigh(250);
        settings.setBloodGlucoseGoalHigh(180);
        settings.setBloodGlucoseGoalLow(80);
        settings.setBloodGlucoseLow(60);
        settings.setCarbohydratesGramPerUnit(1);
        LogEntry entry = new LogEntry();
        entry.setBloodGlucoseMeasurement(250f);
        entry.setPenBolusInjectionUnits(2.5f);
        entry.setPenBasalInjectionUnits(10f);
        entry.setMealCarbohydrates(40f);
        entry.setExerciseDuration(3725);
        entry.setLocationText("School");
        entry.setMealDescriptionText("Pizza");
        entry.setNote("Fun");
        entry.setTags(new HashSet<Tag>(Arrays.asList(new Tag("well"))));

        BaseBloodGlucoseFormatter bloodGlucose = new BaseBloodGlucoseFormatter(context);
        bloodGlucose.setLogEntry(entry);
        assertEquals("250", bloodGlucose.getValueAsString());
        // 250 equals the high limit and already counts as HYPER. 70 lies between the low of 60 and
        // the goal low of 80 and counts as LOW.
        assertEquals(BaseBloodGlucoseFormatter.ValueIs.HYPER, bloodGlucose.valueIs());
        entry.setBloodGlucoseMeasurement(70f);
        assertEquals(BaseBloodGlucoseFormatter.ValueIs.LOW, bloodGlucose.valueIs());

        BaseBolusFormatter bolus = new BaseBolusFormatter(context);
        bolus.setLogEntry(entry);
        // The expected text is built with String.format in the default locale, so the test holds
        // whatever decimal separator that locale uses.
        assertEquals(String.format("%.1f", 2.5f), bolus.getValueAsString());
        BaseBasalFormatter basal = new BaseBasalFormatter(context);
        basal.setLogEntry(entry);
        assertEquals(String.format("%.1f", 10f), basal.getValueAsString());
        BaseCarbsFormatter carbs = new BaseCarbsFormatter(context);
        carbs.setLogEntry(entry);
        assertEquals("40", carbs.getValueAsString());
        BaseActivityFormatter activity = new BaseActivityFormatter(context);
        activity.setLogEntry(entry);
        // 3725 seconds are 1 hour, 2 minutes and 5 seconds; the seconds are dropped, giving 1:02.
        assertEquals("1:02", activity.getValueAsString());
        BaseLocationFormatter location = new BaseLocationFormatter(context);
        location.setLogEntry(entry);
        assertEquals("School", location.getValueAsString());
        AllTextFormatter all = new AllTextFormatter(context, TagsUtil.getInstance(context));
        all.setLogEntry(entry);
        // The text joins the tag's label, the meal description and the note with " / ". The
        // location and the measured values are not part of it.
        assertEquals(context.getString(R.string.well) + " / Pizza / Fun", all.getValueAsString());
    }

    @Test
    public void therapySettingsTravelAsPreferencesAndUrlParameters() {
        TherapySettings settings = TherapySettings.getInstance(context);
        settings.setBloodGlucoseHigh(250);
        settings.setBloodGlucoseGoalHigh(160);
        settings.setBloodGlucoseGoalLow(90);
        settings.setBloodGlucoseLow(60);
        settings.setCarbohydratesGramPerUnit(12);
        settings.setInsolineType(TherapySettings.INSULINE_TYPE_PUMP);

        TherapySettings other = TherapySettings.getNonContextalInstance();
        // Copying into a fresh instance returns true because values changed. The same copy again
        // returns false, since nothing differs.
        assertTrue(other.setFromUserPreferenceWrapper(settings.getAsUserPreferenceWrapper()));
        assertEquals(250f, other.getBloodGlucoseHighMgDl(), 0.01f);
        assertEquals(90f, other.getBloodGlucoseGoalLowMgDl(), 0.01f);
        assertEquals(12, other.getCarbohydratesGramPerUnit());
        assertTrue(other.isInsulineTypePump());
        assertFalse(other.setFromUserPreferenceWrapper(settings.getAsUserPreferenceWrapper()));

        String parameters = settings.getAsUrlParameters().toString();
        // perfectValue is never set here, yet with these limits it comes out as 125. The
        // parameters start with the exchange ratio of 12 and the unit flag.
        assertTrue(parameters, parameters.startsWith("?exchangeGramRatio=12&useMmolForBloodGlucoseMeasurement=false"
                + "&hyperThreshold=250&hypoThreshold=60&perfectValue=125&targetRangeUpper=160&targetRangeLower=90"));

        settings.setHasUnsynchedChanges(true);
        settings.save();
        settings.setHasUnsynchedChanges(false);
        // load reads back the flag stored by save, so the stored true replaces the false set in
        // memory.
        settings.load();
        assertTrue(settings.hasUnSynchedChanges());
    }

    @Test
    public void clickFocusesTheFieldItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        EditText field = new EditText(activity);
        field.setId(R.id.edit_note);
        row.addView(field);
        activity.setContentView(row);
        // The listener sits on the row, not on the field, and moves focus to the child with the
        // given id.
        row.setOnClickListener(new DelegateFocusOnClickListener(R.id.edit_note));
        click(row);
        assertTrue(field.hasFocus());
    }

    @Test
    public void starsOutsideTheMainLayoutAreFilledWithoutFlyingAndTellTheirEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.header_stars);
        StarsView stars = (StarsView) activity.findViewById(R.id.stars_view);
        // A null end callback is accepted.
        stars.fillStars(3, 1, null);
        List<String> finished = new ArrayList<String>();
        stars.fillStarsDashBoard(30, 0, () -> finished.add("stars"));
        // The callback ran without any looper idling, so the stars in this layout are filled at
        // once and their end is reported straight away.
        assertEquals(1, finished.size());
    }
}
