/*
 * Name tag that ORMLite stores with a generated id and the id of the log entry it belongs to. The
 * constants hold the names used for its table and columns, Jackson skips null fields, and toString
 * returns the bare name, null included.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.j256.ormlite.field.DatabaseField;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Tag {
	public static final String TABLE_NAME = "tag";
	public static final String LOGENTRY_ID = "logentry_id";
	public static final String NAME = "name";

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	@DatabaseField(columnName = LOGENTRY_ID)
	private String logEntryId;

	public Tag() {}

	public Tag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getLogEntryId() {
		return logEntryId;
	}

	public void setLogEntryId(final String logEntryId) {
		this.logEntryId = logEntryId;
	}

	@Override
	public String toString() {
		return name;
	}
}
