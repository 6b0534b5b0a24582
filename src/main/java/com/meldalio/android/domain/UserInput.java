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
@Getter
@Setter
public class UserInput {
	private String username;
	private String emailAddress;
	private String password;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String companionName;
	private String language;
	private String country;
	private String registrationType;
}
