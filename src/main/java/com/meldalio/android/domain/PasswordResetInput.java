/*
 * Request body for both reset steps; Jackson leaves out the fields that are null, so each step
 * sends only what it set.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * A request for a reset code (email, appType) or for a new password (with password and token).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PasswordResetInput {
	@Getter
	@Setter
	private String email;

	@Getter
	@Setter
	private String password;

	@Getter
	@Setter
	private String token;

	@Getter
	@Setter
	private String appType;
}
