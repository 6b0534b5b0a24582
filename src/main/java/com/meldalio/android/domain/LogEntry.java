/*
 * Models one diary entry that ORMLite stores in the log entries table and Jackson writes under a
 * "logEntry" root, leaving out null fields and every @JsonIgnore accessor. The entry time is kept
 * in three linked fields: UTC seconds, local seconds and a whole-hour UTC offset, and each date
 * setter recomputes one field from the other two. Blood glucose is stored in mg/dL and
 * carbohydrates in grams. The TherapySettings overloads convert to and from the user's display
 * units, and several setters store zero as null. isEmpty, isValid, makeClone and hasUnEqualValues
 * let callers decide whether an edited entry is worth saving and whether it differs from a stored
 * copy.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalio.android.databae.LogEntryDao;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.domain.validators.LogEntryValidator;
import com.meldalio.android.text.UtcDateFormat;
import com.meldalio.android.util.TextUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Represents a {@link LogEntry} entity, a diary entry holding measurements and
 * related meta data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName(value = "logEntry")
@DatabaseTable(daoClass = LogEntryDao.class, tableName = LogEntry.TABLE_NAME)
public class LogEntry {

    /**
     * Name of the log entries table in the database.
     */
    public static final String TABLE_NAME = "logentries";

    public static final String ID = "id";

    public static final String BLOOD_GLUCOSE_MEASUREMENT = "blood_glucose_measurement";

    public static final String POINTS = "points";

    public static final String DATE_OF_ENTRY = "date_of_entry";

    public static final String DATE_OF_ENTRY_LOCAL = "date_of_entry_local";

    public static final String DATE_OF_ENTRY_UTC_OFFSET = "date_of_entry_utc_offset";

    public static final String PUMP_TEMPORARY_BASAL_PERCENTAGE = "pump_temporary_basal_percentage";

    public static final String PUMP_TEMPORARY_BASAL_DURATION = "pump_temporary_basal_duration";

    public static final String PUMP_BOLUS_NORMAL_UNITS = "pump_bolus_normal_units";

    public static final String MEAL_DESCRIPTION_TEXT = "meal_description_text";

    public static final String EXERCISE_DESCRIPTION_TEXT = "exercise_description_text";

    public static final String PEN_BASAL_INJECTION_UNITS = "pen_basal_injection_units";

    public static final String PEN_BOLUS_INJECTION_UNITS = "pen_bolus_injection_units";

    public static final String MEAL_CARBOHYDRATES = "meal_carbohydrates";

    public static final String NOTE = "note";

    public static final String CREATED_AT = "created_at";

    public static final String MODIFIED_AT = "modified_at";

    public static final String MEAL_IMAGE_ID = "meal_image_id";

    public static final String USERNAME = "username";

    public static final String TAGS = "tags";

    public static final String EXERCISE_INTENSITY = "exercise_intensity";

    public static final String EXERCISE_DURATION = "exercise_duration";

    public static final String STATUS = "status";

    public static final String LOCATION_LATITUDE = "location_latitude";

    public static final String LOCATION_LONGITUDE = "location_longitude";

    public static final String LOCATION_TEXT = "location_text";

    /**
     * Separator between the values written by toString.
     */
    private static final String KOMMA = ",";


    public static final int MAX_NOTE_LENGTH = 140;

    /** Database identifier. */
    @DatabaseField(id = true, unique = true)
    private String id = UUID.randomUUID().toString();

    /** Database foreign key to {@link User} object. */
    @DatabaseField(columnName = USERNAME)
    private String userId;

    /** Identifier of the meal image, if available. */
    @DatabaseField(columnName = MEAL_IMAGE_ID)
    private String mealImageId;

    /**
     * This set of {@link Tag} objects represents the foreign key side of the database
     * relationship in a foreign collection. Every tag needs to have a {@link LogEntry#id} reference
     * to the local entity.
     */
    private Set<Tag> tags;

    @DatabaseField(columnName = CREATED_AT)
    private Long createdAt;

    @DatabaseField(columnName = MODIFIED_AT)
    private Long modifiedAt;

    /**
     * UTC instant of the entry in seconds since the epoch, as setDate computes it.
     */
    @DatabaseField(columnName = DATE_OF_ENTRY)
    private Long dateOfEntry;

    /**
     * Entry instant shifted by the UTC offset, in seconds, so that reading it as UTC gives the
     * local wall-clock time.
     */
    @DatabaseField(columnName = DATE_OF_ENTRY_LOCAL)
    private Long dateOfEntryLocal;

    /**
     * Offset from UTC in whole hours. It defaults to 0 rather than null so that setDateOfEntry and
     * setDateOfEntryLocal recompute their partner field even before an offset has been set.
     */
    @DatabaseField(columnName = DATE_OF_ENTRY_UTC_OFFSET)
    private Integer dateOfEntryUtcOffset = 0;

    /** Blood glucose measurement, stored in mg/dL. */
    @DatabaseField(columnName = BLOOD_GLUCOSE_MEASUREMENT)
    private Float bloodGlucoseMeasurement;

    /** Pump specific value, temporary basal percentage. */
    @DatabaseField(columnName = PUMP_TEMPORARY_BASAL_PERCENTAGE)
    private Float pumpTemporaryBasalPercentage;

    /** Pump specific value, temporary basal duration. */
    @DatabaseField(columnName = PUMP_TEMPORARY_BASAL_DURATION)
    private Integer pumpTemporaryBasalDuration;

    /** Pump specific value, normal bolus units, unit insulin units. */
    @DatabaseField(columnName = PUMP_BOLUS_NORMAL_UNITS)
    private Float pumpBolusNormalUnits;

    /** Pen specific value, basal units, unit insulin units. */
    @DatabaseField(columnName = PEN_BASAL_INJECTION_UNITS)
    private Float penBasalInjectionUnits;

    /** Pen specific value, bolus units, unit insulin units. */
    @DatabaseField(columnName = PEN_BOLUS_INJECTION_UNITS)
    private Float penBolusInjectionUnits;

    /** Carbohydrates of the meal, stored in grams. */
    @DatabaseField(columnName = MEAL_CARBOHYDRATES)
    private Float mealCarbohydrates;

    /** Value of the gamification score. */
    @DatabaseField
    private Integer points;

    /** Free text meta data, describing what has been eaten. */
    @DatabaseField(columnName = MEAL_DESCRIPTION_TEXT)
    private String mealDescriptionText;

    /** Free text meta data, describing what excercise has happened. */
    @DatabaseField(columnName = EXERCISE_DESCRIPTION_TEXT)
    private String exerciseDescriptionText;

    /** The list of images associated to this entry. */
    private List<Image> mealImages;


    /** The duration of the excersise. */
    @DatabaseField(columnName = EXERCISE_DURATION)
    private Integer exerciseDuration;

    /** The intensity of the excersise as int states. */
    @DatabaseField(columnName = EXERCISE_INTENSITY)
    private Integer exerciseIntensity;

    /** Location of this event. */
    @DatabaseField(columnName = LOCATION_LATITUDE)
    private Float locationLatitude;

    /** Location of this event. */
    @DatabaseField(columnName = LOCATION_LONGITUDE)
    private Float locationLongitude;

    /** Location of this event. */
    @DatabaseField(columnName = LOCATION_TEXT)
    private String locationText;

    /** Free text meta data, for anything else as defined above. */
    @DatabaseField
    private String note;

    /** Database field for status codes of image uploads. */
    @DatabaseField(columnName = STATUS)
    private Integer status = LogEntryStatus.UNCHANGED;

    /** Flag indicating that the image upload caused a failure state of this log entry. */
    private boolean errorOnImageUpload = false;

    /** Flag indicating that the date was actually set manually. */
    private boolean isDateSetManually = false;



    /**
     * No-argument constructor, as ORMLite and Jackson need to build instances; each new instance
     * gets a random UUID as its id from the field initialiser.
     */
    public LogEntry() {
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String username) {
        this.userId = username;
    }

    /**
     * Replacing the id does not update the logEntryId already written into tags by setTags, so set
     * the id before attaching tags.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The user field is not annotated, so it is neither persisted nor restored by ORMLite and is
     * only present when set here.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMealImageId() {
        return mealImageId;
    }

    public void setMealImageId(String mealImageId) {
        this.mealImageId = mealImageId;
    }

    /**
     * Returns the live set, so callers add tags to it directly, and the lazy creation means this
     * never returns null.
     */
    public Set<Tag> getTags() {
        if (tags == null) {
            // lazily initialised
            tags = new HashSet<Tag>();
        }
        return tags;
    }

    /**
     * Only tags without a logEntryId get this entry's current id; tags that already point at
     * another entry keep that reference. Passing null clears the set, and a later getTags call
     * creates an empty one.
     */
    public void setTags(Set<Tag> tags) {
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag.getLogEntryId() == null) {
                    tag.setLogEntryId(this.id);
                }
            }
        }
        this.tags = tags;
    }

    public List<Image> getMealImages() {
        return mealImages;
    }

    public void setMealImages(List<Image> mealImages) {
        this.mealImages = mealImages;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Example: a Date of 1,700,000,000,000 ms in a default zone at +2h gives dateOfEntry
     * 1,700,000,000, an offset of 7,200 s, dateOfEntryUtcOffset 2 and dateOfEntryLocal
     * 1,700,007,200. The offset is the default zone's offset at that instant, so daylight saving
     * is taken into account. A null date throws NullPointerException.
     */
    @JsonIgnore
    public void setDate(Date date) {
        // UTC seconds
        this.dateOfEntry = date.getTime() / 1000;
        // seconds
        Integer offset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;
        // hours
        this.dateOfEntryUtcOffset = offset / 60 / 60;
        // The hour value comes from integer division, while the local time here adds the offset in
        // full seconds.
        this.dateOfEntryLocal = dateOfEntry + offset;
    }

    /**
     * Builds the Date from local seconds, so its millisecond value is shifted by the offset. For
     * example, local 1,700,007,200 becomes 1,700,007,200,000 ms, which shows the local wall-clock
     * time only when formatted in UTC, as getCalendar and toString do. Unboxing throws
     * NullPointerException while dateOfEntryLocal is null.
     */
    @JsonIgnore
    public Date getDate() {
        // Milliseconds local
        return new Date(dateOfEntryLocal * 1000);
    }

    @JsonIgnore
    public Calendar getCalendar() {

        // A UTC calendar reads the shifted Date back as local wall-clock fields; a calendar in the
        // device zone would apply the offset a second time.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal.setTime(getDate());

        return cal;
    }

    @Deprecated
    public Long getDateOfEntry() {
        return this.dateOfEntry;
    }

    /**
     * Recomputes the local time from the offset, also when the offset is 0. With no offset,
     * dateOfEntryLocal keeps its old value.
     */
    @Deprecated
    public void setDateOfEntry(Long dateOfEntry) {
        this.dateOfEntry = dateOfEntry;
        if (this.dateOfEntryUtcOffset != null) {
            // Example: dateOfEntry 1,700,000,000 with offset 2 gives local 1,700,000,000 + 7,200 =
            // 1,700,007,200.
            this.dateOfEntryLocal = dateOfEntry + this.dateOfEntryUtcOffset * 60 * 60;
        }
    }

    public Integer getDateOfEntryUtcOffset() {
        return this.dateOfEntryUtcOffset;
    }

    /**
     * Keeps UTC fixed and moves the local time. Once dateOfEntry is set, the offset must not be
     * null, because the calculation below unboxes it.
     */
    public void setDateOfEntryUtcOffset(Integer dateOfEntryUtcOffset) {
        this.dateOfEntryUtcOffset = dateOfEntryUtcOffset;
        if (this.dateOfEntry != null) {
            this.dateOfEntryLocal = this.dateOfEntry + this.dateOfEntryUtcOffset * 60 * 60;
        }
    }

    public Long getDateOfEntryLocal() {
        return this.dateOfEntryLocal;
    }


    /**
     * Inverse of setDateOfEntry: keeps the local time and derives UTC. For example, local
     * 1,700,007,200 with offset 2 gives dateOfEntry 1,700,000,000.
     */
    public void setDateOfEntryLocal(Long dateOfEntryLocal) {
        this.dateOfEntryLocal = dateOfEntryLocal;
        if (this.dateOfEntryUtcOffset != null) {
            this.dateOfEntry = dateOfEntryLocal - this.dateOfEntryUtcOffset * 60 * 60;
        }
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Float getBloodGlucoseMeasurement() {
        return bloodGlucoseMeasurement;
    }

    /**
     * Returns the stored mg/dL value unchanged, or divides it by the TherapySettings divisor when
     * the user's unit is mmol/l. Null stays null.
     */
    @JsonIgnore
    public Float getBloodGlucoseMeasurement(TherapySettings settings) {
        if (bloodGlucoseMeasurement == null) {
            return null;
        }

        if (settings.isUnitMgDl()) {
            // mg/dL
            return bloodGlucoseMeasurement;
        } else {
            // mmol/l
            return bloodGlucoseMeasurement / TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
        }
    }

    @Deprecated
    public void setBloodGlucoseMeasurement(Float bloodGlucoseMeasurement) {
        this.bloodGlucoseMeasurement = bloodGlucoseMeasurement;
    }

    @JsonIgnore
    public void setBloodGlucoseMeasurement(TherapySettings settings, Float bloodGlucoseMeasurement) {
        // Null and exactly zero are both stored as null, so an entry without a reading counts as
        // empty in isEmpty. mmol/l input is multiplied back to mg/dL, which mirrors the getter.
        if (bloodGlucoseMeasurement == null || bloodGlucoseMeasurement.equals(0f)) {
            this.bloodGlucoseMeasurement = null;
        }
        else if (settings.isUnitMgDl()) {
            // mg/dL
            this.bloodGlucoseMeasurement = bloodGlucoseMeasurement;
        } else {
            // mmol/l
            this.bloodGlucoseMeasurement = bloodGlucoseMeasurement * TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
        }
    }

    public Float getPumpTemporaryBasalPercentage() {
        return pumpTemporaryBasalPercentage;
    }

    public void setPumpTemporaryBasalPercentage(Float pumpTemporaryBasalPercentage) {
        this.pumpTemporaryBasalPercentage = pumpTemporaryBasalPercentage;
    }

    public Integer getPumpTemporaryBasalDuration() {
        return pumpTemporaryBasalDuration;
    }

    public void setPumpTemporaryBasalDuration(Integer pumpTemporaryBasalDuration) {
        this.pumpTemporaryBasalDuration = pumpTemporaryBasalDuration;
    }

    public Float getPumpBolusNormalUnits() {
        return pumpBolusNormalUnits;
    }

    /**
     * Stores zero as null, like the other insulin setters, so zero insulin never counts as a value
     * in isEmpty or containsInsulineValue.
     */
    @Deprecated
    public void setPumpBolusNormalUnits(Float pumpBolusNormalUnits) {
        // insulin is stored as null, not as 0
        this.pumpBolusNormalUnits = (pumpBolusNormalUnits != null && pumpBolusNormalUnits.equals(0f)) ? null : pumpBolusNormalUnits;
    }

    public Float getPenBolusInjectionUnits() {
        return penBolusInjectionUnits;
    }

    @Deprecated
    public void setPenBolusInjectionUnits(Float penBolusInjectionUnits) {
        this.penBolusInjectionUnits = (penBolusInjectionUnits != null && penBolusInjectionUnits.equals(0f)) ? null : penBolusInjectionUnits;
    }

    public Float getPenBasalInjectionUnits() {
        return penBasalInjectionUnits;
    }

    /**
     * Zero becomes null here as well, so containsInsulineValue and isEmpty ignore a zero basal
     * dose.
     */
    public void setPenBasalInjectionUnits(Float penBasalInjectionUnits) {
        this.penBasalInjectionUnits = (penBasalInjectionUnits != null && penBasalInjectionUnits.equals(0f)) ? null : penBasalInjectionUnits;
    }

    /**
     * Chooses the pen or pump bolus field by the configured insulin type. Any other type, or an
     * unset one, returns null.
     */
    @JsonIgnore
    public Float getInsulineBolusUnits(TherapySettings settings) {
        String insoType = settings.getInsolineType();
        if (TherapySettings.INSULINE_TYPE_PEN.equals(insoType)) {
            return getPenBolusInjectionUnits();
        } else if (TherapySettings.INSULINE_TYPE_PUMP.equals(insoType)) {
            return getPumpBolusNormalUnits();
        }
        return null;
    }

    /**
     * Writes only the field that matches the insulin type, so a pump user's pen value is left
     * alone. With an unknown type nothing changes.
     */
    @JsonIgnore
    public void setInsulineBolusUnits(TherapySettings settings, Float insulineUnits) {
        if (insulineUnits != null && insulineUnits.equals(0f)) {
            insulineUnits = null;
        }

        String insoType = settings.getInsolineType();
        if (TherapySettings.INSULINE_TYPE_PEN.equals(insoType)) {
            setPenBolusInjectionUnits(insulineUnits);
        } else if (TherapySettings.INSULINE_TYPE_PUMP.equals(insoType)) {
            setPumpBolusNormalUnits(insulineUnits);
        }
    }

    /**
     * A temporary basal only counts when both duration and percentage are set and the percentage
     * is not NaN. A percentage alone does not make the entry contain insulin.
     */
    @JsonIgnore
    public boolean containsInsulineValue() {
        return (pumpBolusNormalUnits != null && !pumpBolusNormalUnits.isNaN()) ||
                (pumpTemporaryBasalDuration != null && pumpTemporaryBasalPercentage != null && !pumpTemporaryBasalPercentage.isNaN()) ||
                (penBolusInjectionUnits != null && !penBolusInjectionUnits.isNaN()) ||
                (penBasalInjectionUnits != null && !penBasalInjectionUnits.isNaN());
    }

    /**
     * @return the mealCarbohydrates in grams - use {@link #getMealCarbohydrates(TherapySettings)} if you don't know what this means.
     */
    public Float getMealCarbohydrates() {
        return mealCarbohydrates;
    }

    @Deprecated
    public void setMealCarbohydrates(Float mealCarbohydrates) {
        this.mealCarbohydrates = mealCarbohydrates;
    }

    /**
     * Converts stored grams into the user's carbohydrate unit by dividing by grams per unit; for
     * example, 60 g at 12 g per unit reads back as 5.
     */
    @JsonIgnore
    public Float getMealCarbohydrates(TherapySettings settings) {
        return (mealCarbohydrates == null) ? null : mealCarbohydrates / settings.getCarbohydratesGramPerUnit();
    }

    /**
     * Inverse of the getter: 5 units at 12 g per unit is stored as 60 g. Null, zero and NaN are
     * all stored as null.
     */
    @JsonIgnore
    public void setMealCarbohydrates(TherapySettings settings, Float mealCarbohydrates) {
        if (mealCarbohydrates == null ||  mealCarbohydrates.equals(0f) || mealCarbohydrates.isNaN()) {
            this.mealCarbohydrates = null;
        } else {
            this.mealCarbohydrates = mealCarbohydrates * settings.getCarbohydratesGramPerUnit();
        }
    }

    /**
     * @return the mealDescriptionText
     */
    public String getMealDescriptionText() {
        return mealDescriptionText;
    }

    /**
     * @param mealDescriptionText the mealDescriptionText to set
     */
    public void setMealDescriptionText(String mealDescriptionText) {
        this.mealDescriptionText = mealDescriptionText;
    }

    public String getExerciseDescriptionText() {
        return exerciseDescriptionText;
    }

    public void setExerciseDescriptionText(String exerciseDescriptionText) {
        this.exerciseDescriptionText = exerciseDescriptionText;
    }

    public Integer getExerciseDuration() {
        return exerciseDuration;
    }

    public void setExerciseDuration(Integer exerciseDuration) {
        // Zero minutes is stored as null, so an exercise without a duration does not make the
        // entry non-empty.
        this.exerciseDuration = (exerciseDuration == null || exerciseDuration.equals(0)) ? null : exerciseDuration;
    }

    public Integer getExerciseIntensity() {
        return exerciseIntensity;
    }

    public void setExerciseIntensity(Integer exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }

    public Float getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Float locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Float getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Float locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }


    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the status
     */
    @JsonIgnore
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    @JsonIgnore
    public void setStatus(Integer status) {
        // Once errorOnImageUpload is true, attempts to reset the status to UNCHANGED are ignored,
        // so the failure status survives until the flag is cleared. Every other status is still
        // accepted.
        if (!this.errorOnImageUpload || status != LogEntryStatus.UNCHANGED) {
            this.status = status;
        }
    }

    @JsonIgnore
    public String getBasalString(TherapySettings settings) {
        // Pen users get their basal units formatted with the settings' decimal format; null, zero
        // or NaN give null. Every other insulin type falls through to the pump text.
        if (settings.isInsulineTypePen()) {
            if (penBasalInjectionUnits == null || penBasalInjectionUnits == 0 || penBasalInjectionUnits.isNaN()) {
                return null;
            }
            return settings.getDecimalFormat().format(penBasalInjectionUnits);
        }
        // Pump
        return getPumpBasalString();
    }

    /**
     * Builds "<duration> <percentage>" through TextUtil. A zero or missing duration is left out,
     * and so is a missing or NaN percentage. With a duration but no percentage the text ends in a
     * space, and with neither it returns null.
     */
    public String getPumpBasalString() {
        StringBuilder result = new StringBuilder();
        if (pumpTemporaryBasalDuration != null && pumpTemporaryBasalDuration != 0) {
            result.append(TextUtil.getDurationString(pumpTemporaryBasalDuration));
            result.append(" ");
        }
        if (pumpTemporaryBasalPercentage != null && !pumpTemporaryBasalPercentage.isNaN()) {
            result.append(TextUtil.getPercentageString(pumpTemporaryBasalPercentage));
        }

        return (result.length() > 0) ? result.toString() : null;
    }

    /**
     * An entry counts as non-empty when any listed field is set; empty image lists and empty tag
     * sets do not count. Location, points, dates, mealImageId and status are not checked, so an
     * entry holding only those is still empty.
     */
    @JsonIgnore
    public boolean isEmpty() {
        boolean isNotEmpty = false;

        isNotEmpty |= mealImages !=  null && mealImages.size() > 0;
        isNotEmpty |= bloodGlucoseMeasurement != null;
        isNotEmpty |= pumpTemporaryBasalPercentage != null;
        isNotEmpty |= pumpTemporaryBasalDuration != null;
        isNotEmpty |= pumpBolusNormalUnits != null;
        isNotEmpty |= penBolusInjectionUnits != null;
        isNotEmpty |= penBasalInjectionUnits != null;
        isNotEmpty |= mealCarbohydrates != null;
        isNotEmpty |= exerciseDuration != null;
        isNotEmpty |= exerciseIntensity != null;
        isNotEmpty |= note != null;
        isNotEmpty |= mealDescriptionText != null;
        isNotEmpty |= exerciseDescriptionText != null;
        isNotEmpty |= (tags != null && tags.size() > 0);

        return !isNotEmpty;
    }

    @JsonIgnore
    public boolean isValid() {
        // Validation rules live in LogEntryValidator; this only forwards the entry.
        return LogEntryValidator.isValid(this);
    }

    @JsonIgnore
    public boolean isEmptyOrInValid() {
        // An empty entry returns true without running the validator, because || short-circuits.
        return isEmpty() || !isValid();
    }

    /**
     * @return the isDateSetManually
     */
    @JsonIgnore
    public boolean isDateSetManually() {
        return isDateSetManually;
    }

    /**
     * @param isDateSetManually the isDateSetManually to set
     */
    @JsonIgnore
    public void setDateSetManually(boolean isDateSetManually) {
        this.isDateSetManually = isDateSetManually;
    }

    /**
     * @return the errorOnImageUpload
     */
    @JsonIgnore
    public boolean isErrorOnImageUpload() {
        return errorOnImageUpload;
    }

    /**
     * @param errorOnImageUpload the errorOnImageUpload to set
     */
    @JsonIgnore
    public void setErrorOnImageUpload(boolean errorOnImageUpload) {
        this.errorOnImageUpload = errorOnImageUpload;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        DateFormat df = UtcDateFormat.getDateTimeInstance();
        sb.append(id);
        sb.append(KOMMA);
        // The guard is needed because getDate would throw on a null local time. UtcDateFormat
        // matches getDate's shifted Date, so the text shows local wall-clock time.
        if(dateOfEntryLocal != null) {
            sb.append(df.format(getDate()));
        } else {
            sb.append("NO DATE SET");
        }
        sb.append(KOMMA);
        // Null values are appended as the text "null", so the comma-separated positions stay
        // fixed.
        sb.append(bloodGlucoseMeasurement);
        sb.append(KOMMA);
        sb.append(mealCarbohydrates);
        sb.append(KOMMA);
        sb.append(exerciseDuration);
        sb.append(KOMMA);
        sb.append(penBolusInjectionUnits);
        return sb.toString();
    }

    /**
     * Copies values through the public setters, so their rules apply to the copy: zero pump bolus,
     * pen doses and exercise duration become null. Tags, meal images, meal description, user,
     * status and both flags are not copied, while id and userId are. The source must have
     * dateOfEntryLocal set, or getDate throws.
     */
    public LogEntry makeClone() {
        LogEntry oEntry = new LogEntry();
        oEntry.setBloodGlucoseMeasurement(this.getBloodGlucoseMeasurement());
        oEntry.setCreatedAt(this.getCreatedAt());
        // setDate fills all three date fields from the shifted local Date. The three date setters
        // that follow overwrite those fields, so their order decides the final values.
        oEntry.setDate(this.getDate());
        oEntry.setDateOfEntry(this.getDateOfEntry());
        oEntry.setDateOfEntryLocal(this.getDateOfEntryLocal());
        oEntry.setDateOfEntryUtcOffset(this.getDateOfEntryUtcOffset());
        oEntry.setId(this.getId());
        oEntry.setUserId(this.getUserId());
        oEntry.setMealImageId(this.getMealImageId());
        oEntry.setModifiedAt(this.getModifiedAt());
        oEntry.setPoints(this.getPoints());
        oEntry.setPumpBolusNormalUnits(this.getPumpBolusNormalUnits());
        oEntry.setPumpTemporaryBasalDuration(this.getPumpTemporaryBasalDuration());
        oEntry.setPumpTemporaryBasalPercentage(this.getPumpTemporaryBasalPercentage());
        oEntry.setPenBasalInjectionUnits(this.getPenBasalInjectionUnits());
        oEntry.setPenBolusInjectionUnits(this.getPenBolusInjectionUnits());
        oEntry.setMealCarbohydrates(this.getMealCarbohydrates());
        oEntry.setExerciseDescriptionText(this.getExerciseDescriptionText());
        oEntry.setExerciseDuration(this.getExerciseDuration());
        oEntry.setExerciseIntensity(this.getExerciseIntensity());
        oEntry.setLocationLatitude(this.getLocationLatitude());
        oEntry.setLocationLongitude(this.getLocationLongitude());
        oEntry.setLocationText(this.getLocationText());
        oEntry.setNote(this.getNote());
        return oEntry;
    }

    /**
     * Compares the two given entries and ignores this instance. A null oEntry returns false, and a
     * null cEntry throws. Every comparison is computed before the loop, so both entries need
     * dateOfEntryLocal for getDate. Meal description, tags, images and status are not compared.
     */
    public Boolean hasUnEqualValues(LogEntry cEntry, LogEntry oEntry){
        if(oEntry != null){
            Boolean[] differences = new Boolean[]{
                //numbers
                differentEntriesTrue(cEntry.getBloodGlucoseMeasurement(),oEntry.getBloodGlucoseMeasurement()),
                differentEntriesTrue(cEntry.getPumpBolusNormalUnits(),oEntry.getPumpBolusNormalUnits()),
                differentEntriesTrue(cEntry.getPumpTemporaryBasalPercentage(),oEntry.getPumpTemporaryBasalPercentage()),
                differentEntriesTrue(cEntry.getPumpTemporaryBasalDuration(),oEntry.getPumpTemporaryBasalDuration()),
                differentEntriesTrue(cEntry.getPenBasalInjectionUnits(),oEntry.getPenBasalInjectionUnits()),
                differentEntriesTrue(cEntry.getPenBolusInjectionUnits(),oEntry.getPenBolusInjectionUnits()),
                differentEntriesTrue(cEntry.getMealCarbohydrates(),oEntry.getMealCarbohydrates()),
                //Texts
                differentEntriesTrue(cEntry.getNote(),oEntry.getNote()),
                //Number and Date stuff
                differentEntriesTrue(cEntry.getPoints(),oEntry.getPoints()),
                differentEntriesTrue(cEntry.getDate(),oEntry.getDate()),
                differentEntriesTrue(cEntry.getCreatedAt(),oEntry.getCreatedAt()),
                differentEntriesTrue(cEntry.getDateOfEntry(),oEntry.getDateOfEntry()),
                differentEntriesTrue(cEntry.getDateOfEntryLocal(),oEntry.getDateOfEntryLocal()),
                differentEntriesTrue(cEntry.getDateOfEntryUtcOffset(),oEntry.getDateOfEntryUtcOffset()),
                differentEntriesTrue(cEntry.getId(),oEntry.getId()),
                differentEntriesTrue(cEntry.getUserId(),oEntry.getUserId()),
                differentEntriesTrue(cEntry.getMealImageId(),oEntry.getMealImageId()),
                differentEntriesTrue(cEntry.getModifiedAt(),oEntry.getModifiedAt()),
                differentEntriesTrue(cEntry.getPumpTemporaryBasalDuration(),oEntry.getPumpTemporaryBasalDuration()),
                differentEntriesTrue(cEntry.getExerciseDescriptionText(),oEntry.getExerciseDescriptionText()),
                differentEntriesTrue(cEntry.getExerciseDuration(),oEntry.getExerciseDuration()),
                differentEntriesTrue(cEntry.getExerciseIntensity(),oEntry.getExerciseIntensity()),
                differentEntriesTrue(cEntry.getLocationLatitude(),oEntry.getLocationLatitude()),
                differentEntriesTrue(cEntry.getLocationLongitude(),oEntry.getLocationLongitude()),
                differentEntriesTrue(cEntry.getLocationText(),oEntry.getLocationText())
            };

            //iterating over them in search for a change
            for(int i=0; i< differences.length; i++){
                // Each element is a boxed result of differentEntriesTrue and is never null, so
                // unboxing here cannot fail. The loop stops at the first difference.
                if(differences[i]){
                    return true;
                }
            }
        }
        return false;
    }

    //differentEntriesTrue returns true if exactly one of the given values is null
    //or if both are set and not equal; two null values count as equal.
    public boolean differentEntriesTrue(Object oCE, Object oOE){
        boolean different = false;
        if (oOE == null && oCE == null) {
            // both null: no difference
        } else if ((oOE == null && oCE != null) || (oOE != null && oCE == null)) {
            different = true;
        } else if (!oCE.equals(oOE)) {
            different = true;
        }
        return different;
    }

    /** The {@link User} entity associated to this object. */
    private User user;

}
