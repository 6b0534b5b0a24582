package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * Registers a device for notifications; apnsToken carries the GCM registration id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class DeviceTokenInput {
	private String apnsToken;
	private String appPlatform;
	private String tokenType;
	private String appIdentifier;
	private String appVersion;
}
