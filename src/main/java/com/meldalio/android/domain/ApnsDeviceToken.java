package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A device token as the backend stored it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApnsDeviceToken {
}
