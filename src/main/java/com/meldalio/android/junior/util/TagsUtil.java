/*
 * Translates between the tag ids stored on log entries and the tags shown in the app, building on
 * TagsUtilBase's id, name and icon lookup. A lazily created single instance loads tag ids, names
 * and active icons from array resources. getTags maps stored tags to displayed ones: "sports" and
 * "lunch" become before/after variants by comparing the entry's exercise or meal text with tag
 * names, and "chilling" becomes "well". setTags maps "well" back to "chilling" and stores null
 * instead of an empty set.
 */
package com.meldalio.android.junior.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.junior.R;
import com.meldalio.android.util.TagsUtilBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TagsUtil extends TagsUtilBase {

    /**
     * Stored ids that getTags renames or splits before display.
     */
    private static final String TAG_CHILLING = "chilling";
    private static final String TAG_LUNCH = "lunch";

    private static final String TAG_PRE_SPORTS = "before_sports";
    private static final String TAG_POST_SPORTS = "after_sports";
    private static final String TAG_PRE_MEAL = "before_meal";
    private static final String TAG_POST_MEAL = "after_meal";
    private static final String TAG_SPORT = "sports";
    private static final String TAG_WELL = "well";

    private static TagsUtil uniqueInstance;

    /**
     * Fills the ids, names and iconsActive fields inherited from TagsUtilBase from array
     * resources; names and icons are looked up by an id's position in ids.
     */
    private TagsUtil(Context context) {
        Resources r = context.getResources();
        ids = Arrays.asList(context.getResources().getStringArray(R.array.tag_id));
        names = r.obtainTypedArray(R.array.tag_name);
        iconsActive = r.obtainTypedArray(R.array.tag_drawable_active);
    }

    /**
     * Resources are read once, with the first caller's context; contexts passed later are ignored.
     */
    public static TagsUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new TagsUtil(context);
        }
        return uniqueInstance;
    }

    public Set<Tag> getTags(LogEntry entry) {
        // Display names of the before/after tags, compared below with the entry's free-text
        // descriptions; getName and indexOf come from TagsUtilBase.
        String tagPreSportText = getName(indexOf(TAG_PRE_SPORTS));
        String tagPostSportText = getName(indexOf(TAG_POST_SPORTS));
        String tagPreMealText = getName(indexOf(TAG_PRE_MEAL));
        String tagPostMealText = getName(indexOf(TAG_POST_MEAL));
        Set<Tag> returnTags = new HashSet<Tag>();
        Set<Tag> tags = entry.getTags();
        // entries without tags store null
        if (tags == null)
            return returnTags;
        for (Tag t:tags) {
            String id = t.getName();
            // A sports tag becomes before_sports or after_sports only when the exercise text
            // exactly equals that tag's display name; null or any other text drops the tag. The
            // lunch branch below works the same way with the meal text.
            if (TAG_SPORT.equals(id)) {
                String sportText = entry.getExerciseDescriptionText();
                if (sportText != null) {
                    if (sportText.equals(tagPreSportText))
                        returnTags.add(new Tag(TAG_PRE_SPORTS));
                    else if (sportText.equals(tagPostSportText))
                        returnTags.add(new Tag(TAG_POST_SPORTS));
                }
            } else if (TAG_LUNCH.equals(id)) {
                String mealText = entry.getMealDescriptionText();
                if (mealText != null) {
                    if (mealText.equals(tagPreMealText))
                        returnTags.add(new Tag(TAG_PRE_MEAL));
                    else if (mealText.equals(tagPostMealText))
                        returnTags.add(new Tag(TAG_POST_MEAL));
                }
            } else if (TAG_CHILLING.equals(id)) {
                // chilling is shown as well; setTags reverses this.
                returnTags.add(new Tag(TAG_WELL));
            } else if (ids.contains(t.getName())) {
                returnTags.add(t);
            }
        }
        return returnTags;
    }

    /**
     * Only well is mapped back to chilling; before/after tags are saved as they are, not folded
     * back into sports or lunch.
     */
    public void setTags(LogEntry entry, Set<Tag> tags) {
        Set<Tag> saveTags = new HashSet<Tag>();
        if (tags != null) {
            for (Tag t: tags) {
                String id = t.getName();
                if (TAG_WELL.equals(id))
                    saveTags.add(new Tag(TAG_CHILLING));
                else
                    saveTags.add(t);
            }
        }

        // An empty or null input stores null, the same null that getTags treats as having no tags.
        if (saveTags.size() > 0)
            entry.setTags(saveTags);
        else
            entry.setTags(null);

    }

    /**
     * No inactive icons are provided; callers get null for every index.
     */
    @Override
    public Drawable getIconInactive(int index) {
        return null;
    }

    /**
     * Finds the active icon by the position of the tag's id in ids.
     */
    public Drawable getIconActive(Tag tag) {
        return getIconActive(indexOf(tag.getName()));
    }

}
