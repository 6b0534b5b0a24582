/*
 * Maps a user to the ORMLite "users" table through UserDao and to Jackson JSON under the root name
 * "user", leaving null fields out of the output. Lombok generates plain accessors for every field
 * except password, whose hand-written accessors keep it Base64-encoded in the column and out of
 * JSON. hasExpired compares the stored expiration time, in seconds, with the current clock.
 */
package com.meldalio.android.domain;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalio.android.databae.UserDao;

import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "users", daoClass = UserDao.class)
@JsonRootName("user")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {
	/**
	 * Column and JSON names for queries; the annotations below name their columns with them, and
	 * the others must equal the field name.
	 */
	public static final String USERNAME = "username";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String PASSWORD = "password";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String BIRTH_DATE = "birth_date";
	public static final String GENDER = "gender";
	public static final String HOMETOWN = "hometown";
	public static final String LANGUAGE = "language";
	public static final String COUNTRY = "country";
	public static final String COMPANION_NAME = "companion_name";
	public static final String CREATED_AT = "created_at";
	public static final String MODIFIED_AT = "modified_at";
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final String LAST_LOGGED_IN_AT = "last_logged_in_at";
	public static final String VERIFIED_AT = "verified_at";
	public static final String VERIFICATION_TOKEN = "verification_token";
	public static final String HAS_ACCEPTED_CURRENT_TOS = "has_accepted_current_tos";
	public static final String CURRENT_SPONSER_LOGO_URL = "current_sponser_logo_url";
	public static final String RUNNING_CHALLENGE_COUNT = "running_challenge_count";
	public static final String REGISTRATION_TYPE = "registration_type";

	@Getter
	@Setter
	@DatabaseField(id = true, unique = true)
	private String username;

	@Getter
	@Setter
	@DatabaseField(columnName = EMAIL_ADDRESS, unique = true)
	private String emailAddress;

	/**
	 * Holds Base64 text rather than the plain password; with no Lombok accessors, only getPassword
	 * and setPassword below read or write it.
	 */
	@DatabaseField
	private String password;

	@Getter
	@Setter
	@DatabaseField(columnName = FIRST_NAME)
	private String firstName;

	@Getter
	@Setter
	@DatabaseField(columnName = LAST_NAME)
	private String lastName;

	@Getter
	@Setter
	@DatabaseField(columnName = BIRTH_DATE)
	private Long birthDate;

	@Getter
	@Setter
	@DatabaseField
	private String gender;

	@Getter
	@Setter
	@DatabaseField
	private String hometown;

	@Getter
	@Setter
	@DatabaseField
	private String country;

	@Getter
	@Setter
	@DatabaseField
	private String language;

	@Getter
	@Setter
	@DatabaseField(columnName = COMPANION_NAME)
	private String companionName;

	@Getter
	@Setter
	@DatabaseField(columnName = "phone_number")
	private String phoneNumber;

	@Getter
	@Setter
	@DatabaseField(columnName = CREATED_AT)
	private Long createdAt;

	@Getter
	@Setter
	@DatabaseField(columnName = MODIFIED_AT)
	private Long modifiedAt;

	@Getter
	@Setter
	@DatabaseField(columnName = EXPIRATION_DATE)
	private Long expirationDate;

	@Getter
	@Setter
	@DatabaseField(columnName = LAST_LOGGED_IN_AT)
	private Long lastLoggedInAt;

	@Getter
	@Setter
	@DatabaseField(columnName = VERIFIED_AT)
	private Long verifiedAt;

	@Getter
	@Setter
	@DatabaseField(columnName = VERIFICATION_TOKEN)
	private String verificationToken;

	@Getter
	@Setter
	@DatabaseField
	private Boolean enabled;

	@Getter
	@Setter
	@DatabaseField(columnName = HAS_ACCEPTED_CURRENT_TOS)
	private Boolean hasAcceptedCurrentTos;

	@Getter
	@Setter
	@DatabaseField(columnName = CURRENT_SPONSER_LOGO_URL)
	private String currentSponsorLogoUrl;

	@Getter
	@Setter
	@DatabaseField(columnName = RUNNING_CHALLENGE_COUNT)
	private Integer runningChallengeCount;

	@Getter
	@Setter
	@DatabaseField(columnName = REGISTRATION_TYPE)
	private String registrationType;


	/**
	 * With expirationDate 1000 and the clock at 2,000,500 ms, integer division gives 2000 seconds,
	 * so it returns true; unboxing throws NullPointerException when expirationDate is null.
	 */
	public boolean hasExpired() {
		return getExpirationDate() < System.currentTimeMillis() / 1000;
	}

	/**
	 * Decodes the stored text with default Base64 flags into a String in the platform charset;
	 * throws NullPointerException if no password was ever set.
	 */
	@JsonIgnore
	public String getPassword() {
		return new String(Base64.decode(password.getBytes(), 0));
	}

	/**
	 * Stores the Base64 encoding of the password's bytes, so setPassword("abc") stores text
	 * starting YWJj and getPassword then returns "abc".
	 */
	@JsonIgnore
	public void setPassword(String password) {
		this.password = Base64.encodeToString(password.getBytes(), 0);
	}
}
