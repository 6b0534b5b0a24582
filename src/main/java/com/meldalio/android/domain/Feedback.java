/*
 * Body of a support message, serialized by Jackson under the root name feedback with null fields
 * left out; Lombok generates the accessors.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * A support message with its rating (see Rating, null when none is chosen). postedAt is in epoch
 * seconds, timezone in whole hours.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("feedback")
public class Feedback {
	@Getter
	@Setter
	private Long postedAt;

	@Getter
	@Setter
	private String appVersion;

	@Getter
	@Setter
	private String osVersion;

	@Getter
	@Setter
	private String deviceVersion;

	@Getter
	@Setter
	private String emailAddress;

	@Getter
	@Setter
	private String locale;

	@Getter
	@Setter
	private Integer timezone;

	@Getter
	@Setter
	private String rating;

	@Getter
	@Setter
	private String text;

	@Getter
	@Setter
	private String appType;

	@Override
	public String toString() {
		// Gives one name: value pair per line, for a readable dump; fields that are still unset
		// print as the word null, and the free text comes last because it may span several lines.
		return "postedAt: " + postedAt + "\nappVersion: " + appVersion + "\nosVersion: " + osVersion
				+ "\ndeviceVersion: " + deviceVersion + "\nemailAddress: " + emailAddress + "\nlocale: "
				+ locale + "\ntimezone: " + timezone + "\nrating: " + rating + "\nappType: " + appType
				+ "\ntext: " + text;
	}
}
