/*
 * Lists the column types a @Column annotation may declare, and pairs each with its SQL type name
 * as text.
 */
package com.gartezo.easyweb.office.dao.annotation;

public enum ColunmType {

	INTEGER("INTEGER"), BIGINT("BIGINT"), TEXT("TEXT"), FLOAT("FLOAT"), DOUBLE(
			"DOUBLE"), BLOB("BLOB"),

	TIMESTAMP("TIMESTAMP");

	private String typeName;

	private ColunmType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

}
