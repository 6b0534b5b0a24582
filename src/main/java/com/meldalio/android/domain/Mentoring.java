/*
 * ORMLite entity and Jackson object for a mentoring, serialized under the root name mentoring with
 * null fields left out.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Getter;
import lombok.Setter;

/**
 * The relation between a mentor (the parent) and a mentee (the child). The users are stored in
 * the users table and loaded with the relation.
 */
@DatabaseTable(tableName = "mentorings")
@JsonRootName("mentoring")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Mentoring {
	public static final String MENTOR_ID = "mentor_id";
	public static final String MENTEE_ID = "mentee_id";

	@DatabaseField(generatedId = true)
	private Long id;

	/**
	 * Stored as the user's id in mentor_id, the column UserDao queries by username;
	 * foreignAutoRefresh loads the whole user whenever a mentoring is read.
	 */
	@Getter
	@Setter
	@DatabaseField(columnName = MENTOR_ID, foreign = true, foreignAutoRefresh = true)
	private User mentor;

	@Getter
	@Setter
	@DatabaseField(columnName = MENTEE_ID, foreign = true, foreignAutoRefresh = true)
	private User mentee;

	/**
	 * Boxed, so an unset choice stays null and is left out of the JSON.
	 */
	@Getter
	@Setter
	@DatabaseField(columnName = "wants_notification_email")
	private Boolean wantsNotificationEmail;

	@Getter
	@Setter
	@DatabaseField(columnName = "wants_notification_push")
	private Boolean wantsNotificationPush;
}
