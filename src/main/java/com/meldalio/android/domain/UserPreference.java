/*
 * One preference pair, read and written by Jackson under the root name userPreference, with a
 * helper that folds a list of pairs into a map.
 */
package com.meldalio.android.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * One key and value of the user's preferences (see UserPreferenceKey and UserPreferenceValue).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("userPreference")
public class UserPreference {
	@Getter
	@Setter
	private String key;

	@Getter
	@Setter
	private String value;

	/**
	 * No-argument constructor for Jackson, which then fills the fields through the setters.
	 */
	public UserPreference() {}

	public UserPreference(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the preferences by key; empty for null.
	 */
	public static Map<String, String> toMap(List<UserPreference> preferences) {
		Map<String, String> map = new HashMap<String, String>();
		if (preferences != null) {
			for (UserPreference preference : preferences) {
				// A repeated key keeps the value of its last occurrence; a null key or value is
				// stored as it is, since HashMap allows both.
				map.put(preference.getKey(), preference.getValue());
			}
		}
		return map;
	}
}
