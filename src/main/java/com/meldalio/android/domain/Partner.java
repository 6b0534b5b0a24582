/*
 * Partner record that Jackson serialises without null fields and ORMLite maps to the partners
 * table; name has no DatabaseField annotation, so ORMLite does not persist it.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "partners")
public class Partner {
	@DatabaseField(generatedId = true)
	private Long id;

	private String name;

	@DatabaseField(columnName = "logo_image_url")
	private String logoImageUrl;
}
