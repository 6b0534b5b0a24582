/*
 * Response body holding the reset token, with a Lombok-generated getter and setter, and left out
 * of the JSON while null.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to a valid reset code: the token that allows setting a new password.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PasswordReset {
	@Getter
	@Setter
	private String token;
}
