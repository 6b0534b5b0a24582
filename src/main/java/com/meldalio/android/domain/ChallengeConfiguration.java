/*
 * ORMLite entity for the challenge_configurations table; its only column is an id the database
 * generates when a row is created.
 */
package com.meldalio.android.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The settings of a kind of challenge.
 */
@DatabaseTable(tableName = "challenge_configurations")
public class ChallengeConfiguration {
	@DatabaseField(generatedId = true)
	private Long id;
}
