package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * A support message with its rating (see Rating, null when none is chosen). postedAt is in epoch
 * seconds, timezone in whole hours.
 */
@JsonRootName("feedback")
@Getter
@Setter
public class Feedback {
	private Long postedAt;
	private String appVersion;
	private String osVersion;
	private String deviceVersion;
	private String emailAddress;
	private String locale;
	private Integer timezone;
	private String rating;
	private String text;
	private String appType;

	@Override
	public String toString() {
		return "postedAt: " + postedAt + "\nappVersion: " + appVersion + "\nosVersion: " + osVersion
				+ "\ndeviceVersion: " + deviceVersion + "\nemailAddress: " + emailAddress + "\nlocale: "
				+ locale + "\ntimezone: " + timezone + "\nrating: " + rating + "\nappType: " + appType
				+ "\ntext: " + text;
	}
}
