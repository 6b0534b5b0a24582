package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * A request for a reset code (email, appType) or for a new password (with password and token).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class PasswordResetInput {
	private String email;
	private String password;
	private String token;
	private String appType;
}
