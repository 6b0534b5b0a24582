/*
 * Request body for registration and profile edits, wrapped under userInput, with Lombok accessors;
 * because null fields are not sent, a profile edit can leave unchanged fields unset.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * What is sent to register a user or to change a profile. Unlike User, the password is sent,
 * in plain text. Null fields are omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("userInput")
public class UserInput {
	@Getter
	@Setter
	private String username;

	@Getter
	@Setter
	private String emailAddress;

	@Getter
	@Setter
	private String password;

	@Getter
	@Setter
	private String firstName;

	@Getter
	@Setter
	private String lastName;

	@Getter
	@Setter
	private String phoneNumber;

	@Getter
	@Setter
	private String companionName;

	@Getter
	@Setter
	private String language;

	@Getter
	@Setter
	private String country;

	@Getter
	@Setter
	private String registrationType;
}
