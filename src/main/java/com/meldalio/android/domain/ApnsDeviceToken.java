package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * A device token as the backend stored it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ApnsDeviceToken {
	private String apnsToken;
	private String appPlatform;
	private String tokenType;
	private String appIdentifier;
	private String appVersion;
}
