/*
 * ORMLite entity for the challenges table, keyed by an id the database generates on insert.
 */
package com.meldalio.android.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A challenge of the user.
 */
@DatabaseTable(tableName = "challenges")
public class Challenge {
	@DatabaseField(generatedId = true)
	private Long id;
}
