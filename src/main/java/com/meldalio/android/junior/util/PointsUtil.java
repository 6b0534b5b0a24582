/*
 * Scores a log entry by how fully it was filled in, and decides whether an attached image counts.
 * Tags, a note and each of the first two valid meal images score one point each; a blood glucose
 * value and meal carbohydrates score two each; insulin data scores two at most once. An image
 * counts when its file exists locally or when it has a positive upload time.
 */
package com.meldalio.android.junior.util;

import android.content.Context;

import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.junior.preferences.PreferencesHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

public class PointsUtil {

    /**
     * Example: an entry with tags, one valid meal image, glucose 120, a pen bolus of 4 and a pump
     * bolus of 3 scores 1 + 1 + 2 + 2 = 6; the pump bolus adds nothing because the pen bolus
     * already scored. The maximum is 1 + 2 + 2 + 2 + 2 + 1 = 10.
     */
    public static int getPoints(Context context, LogEntry entry) {
        int points = 0;
        // calculate points
        Set<Tag> tags = entry.getTags();
        if (tags != null && tags.size() > 0)
            points += 1;
        List<Image> mealImages = entry.getMealImages();
        if (mealImages != null) {
            // Only the first two images are checked; any further images add nothing.
            if (mealImages.size() > 0 && isImageValid(context, mealImages.get(0)))
                points += 1;
            if (mealImages.size() > 1 && isImageValid(context, mealImages.get(1)))
                points += 1;
        }
        Float fValue = entry.getBloodGlucoseMeasurement();
        // Null, zero and NaN all count as not entered; the comparison with 0 unboxes the Float.
        if (fValue != null && fValue != 0 && !fValue.isNaN())
            points += 2;
        fValue = entry.getMealCarbohydrates();
        if (fValue != null && fValue != 0 && !fValue.isNaN())
            points += 2;
        // Insulin fields are checked in a fixed order (pen bolus, pump bolus, pen basal, temporary
        // basal percentage, temporary basal duration); once one scores, this flag stops the rest
        // from adding more.
        boolean insulinPointsGot = false;
        fValue = entry.getPenBolusInjectionUnits();
        if (fValue != null && fValue != 0 && !fValue.isNaN()) {
            points += 2;
            insulinPointsGot = true;
        }
        fValue = entry.getPumpBolusNormalUnits();
        if (!insulinPointsGot && fValue != null && fValue != 0 && !fValue.isNaN()) {
            points += 2;
            insulinPointsGot = true;
        }
        fValue = entry.getPenBasalInjectionUnits();
        if (!insulinPointsGot && fValue != null && fValue != 0 && !fValue.isNaN()) {
            points += 2;
            insulinPointsGot = true;
        }
        fValue = entry.getPumpTemporaryBasalPercentage();
        if (!insulinPointsGot && fValue != null && fValue != 0 && !fValue.isNaN()) {
            points += 2;
            insulinPointsGot = true;
        }
        Integer iValue = entry.getPumpTemporaryBasalDuration();
        // The duration is an Integer, so there is no NaN check; a nonzero duration alone earns the
        // insulin points even without a percentage.
        if (!insulinPointsGot && iValue != null && iValue != 0)
            points += 2;
        String sValue = entry.getNote();
        // An empty note scores nothing, while a note of only spaces still scores.
        if (sValue != null && sValue.length() > 0)
            points += 1;

        return points;
    }

    // check if the image was uploaded successfully
    public static boolean isImageValid(Context context, Image image) {
        boolean imageValid = false;
        String imageId = image.getId();
        // A file on disk is enough to count, even if the image was never uploaded; otherwise the
        // stored upload time decides.
        File imageFile = PreferencesHelper.getImageFileFromId(context, imageId);
        // if the file exists consider it as valid
        if (imageFile.exists())
            return true;
        Long uploadedAt = image.getUploadedAt();
        // An upload time that is null, zero or negative means the image is not counted.
        if (uploadedAt != null && uploadedAt > 0)
            imageValid = true;

        return imageValid;
    }

}
