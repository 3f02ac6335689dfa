package com.aldazo.db;

/**
 * 分类DB
 * 
 */
public class DBCategoryInfo {
	/**
	 * Every column of this table but _id is declared text, so category ids and flags are stored
	 * and compared as strings.
	 */
	public static final String DB_TABLE_NAME = "db_category";

	public static String ID = "_id";
	public static String CATEID = "cateId";
	public static String CATENAME = "name";
	public static String ISCHECK = "ischeck";
	public static String DISPLAY = "display";

	/**
	 * Changing columns here only reaches installed databases after DBHelper.VERSION is raised,
	 * since onCreate runs once per database.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_NAME + "(" + DBCategoryInfo.ID
			+ " integer primary key autoincrement," + DBCategoryInfo.CATEID
			+ " text," + DBCategoryInfo.CATENAME + " text,"
			+ DBCategoryInfo.DISPLAY + " text," + DBCategoryInfo.ISCHECK
			+ " text)";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS "
			+ DB_TABLE_NAME;
}
