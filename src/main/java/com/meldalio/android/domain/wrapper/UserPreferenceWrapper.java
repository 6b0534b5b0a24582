/*
 * Holds a list of UserPreference key-value pairs that maps to and from the JSON property
 * "userPreference", plus a locale-change flag kept out of JSON; hasTherapySettings turns the list
 * into a map to look for the therapy key.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldalio.android.domain.UserPreference;
import com.meldalio.android.domain.enums.UserPreferenceKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPreferenceWrapper {

    private List<UserPreference> userPreferences;

    /**
     * Client-side state only: it starts false and its accessors are marked JsonIgnore, so it is
     * neither written nor read.
     */
    private boolean hasChangedLocaleSettings = false;

    @JsonProperty("userPreference")
    public List<UserPreference> getUserPreferences() {
        return userPreferences;
    }

    @JsonProperty("userPreference")
    public void setUserPreferences(List<UserPreference> userPreferences) {
        this.userPreferences = userPreferences;
    }

    @JsonIgnore
    public UserPreference get(int pos) {
        // A null list gives null for any position; otherwise an out-of-range position throws from
        // the list.
        return userPreferences == null ? null : userPreferences.get(pos);
    }

    @JsonIgnore
    public void add(String key, String value) {
        // Creates the list on the first add; a key already present is appended again, not
        // replaced.
        if (userPreferences == null) {
            userPreferences = new ArrayList<>();
        }
        userPreferences.add(new UserPreference(key, value));
    }

    @JsonIgnore
    public boolean hasTherapySettings() {
        // A null or empty list means no therapy settings and skips building the map.
        if (userPreferences == null || userPreferences.size() == 0)
            return false;

        // Therapy settings count as present only when some preference has the key
        // "meldalio.therapy.bg.unit".
        Map<String, String> userPreferencesMap = UserPreference.toMap(userPreferences);
        return userPreferencesMap.containsKey(UserPreferenceKey.THERAPY_BG_UNIT);
    }

    @JsonIgnore
    public boolean hasChangedLocaleSettings() {
        return hasChangedLocaleSettings;
    }

    @JsonIgnore
    public void setHasChangedLocaleSettings(boolean hasChangedLocaleSettings) {
        this.hasChangedLocaleSettings = hasChangedLocaleSettings;
    }
}
