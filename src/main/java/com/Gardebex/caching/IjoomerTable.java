package com.Gardebex.caching;

/**
 * The Class IjoomerTable.
 * A table of the local database, known by its name.
 */
public class IjoomerTable {

	private String tableName;

	public IjoomerTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

}
