/*
 * ORMLite entity and Jackson object in one class. The string constants serve both as column names
 * and as JSON property names, so renaming one changes both. The owning log entry's id lives in the
 * database row only.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo of a log entry (index 0 of an entry's images: blood glucose, index 1: meal). The id is
 * a UUID the app supplies; the file is stored under that id. Times are epoch seconds; the JSON
 * names are those of the database columns.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = Image.TABLE_NAME)
public class Image {
	public static final String TABLE_NAME = "images";
	public static final String LOGENTRY_ID = "logentry_id";
	public static final String TAKEN_AT = "taken_at";
	public static final String UPLOADED_AT = "uploaded_at";

	/**
	 * Primary key supplied by the app rather than generated, so it must be set before the row is
	 * created.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField(columnName = LOGENTRY_ID)
	private String logEntryId;

	/**
	 * A primitive, so it reads 0 until set and is always written to JSON, because NON_NULL never
	 * drops it.
	 */
	@DatabaseField(columnName = TAKEN_AT)
	private long takenAt;

	/**
	 * Boxed, so it can be null, and it is then left out of the JSON.
	 */
	@DatabaseField(columnName = UPLOADED_AT)
	private Long uploadedAt;

	public Image() {}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Ignored by Jackson in both directions, so the owner link exists only in the database row.
	 */
	@JsonIgnore
	public String getLogEntryId() {
		return logEntryId;
	}

	@JsonIgnore
	public void setLogEntryId(final String logEntryId) {
		this.logEntryId = logEntryId;
	}

	@JsonProperty(TAKEN_AT)
	public long getTakenAt() {
		return takenAt;
	}

	@JsonProperty(TAKEN_AT)
	public void setTakenAt(final long takenAt) {
		this.takenAt = takenAt;
	}

	@JsonProperty(UPLOADED_AT)
	public Long getUploadedAt() {
		return uploadedAt;
	}

	@JsonProperty(UPLOADED_AT)
	public void setUploadedAt(final Long uploadedAt) {
		this.uploadedAt = uploadedAt;
	}
}
