/*
 * Holds the database name and schema version as shared constants.
 */
package com.aldazo.model;

public interface DBInfo {
	
	 public static final String DB_NAME = "ebr";
	 
	 public static final int VERSION = 9;
	
}
