/*
 * Request body for a device registration, with accessors generated by Lombok; Jackson leaves out
 * any field that is still null, so only the fields that were set are sent.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * Registers a device for notifications; apnsToken carries the GCM registration id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceTokenInput {
	@Getter
	@Setter
	private String apnsToken;

	@Getter
	@Setter
	private String appPlatform;

	@Getter
	@Setter
	private String tokenType;

	@Getter
	@Setter
	private String appIdentifier;

	@Getter
	@Setter
	private String appVersion;
}
