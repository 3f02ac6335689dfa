/*
 * Defines the db_newsdetail table, which holds news detail rows: its column names and the SQL that
 * creates and drops it. CREATE_SQL is concatenated from the name constants, so renaming a constant
 * renames that column in newly created databases. Every column except the autoincrement _id is
 * text. DBHelper runs CREATE_SQL when the database is first created, and runs DROP_SQL and then
 * CREATE_SQL on each version upgrade.
 */
package com.aldazo.db;

/**
 * 咨询详情db
 * 
 */
public class DBNewsDetailInfo {
	public static final String DB_TABLE_NAME = "db_newsdetail";

	public static final String ID = "_id";
	public static final String NEWSID = "NewsId";
	public static final String NEWSTITLE = "NewsTitle";
	public static final String NEWSIMAGE = "NewsImage";
	public static final String NEWSTYPE = "NewsType";
	public static final String TOPICID = "TopicID";
	public static final String NEWSINFO = "NewsInfo";
	public static final String NEWSCREATETIME = "NewsCreateTime";
	public static final String NEWSFROM = "NewsFrom";
	public static final String NEWSAUTHOR = "NewsAuthor";
	public static final String NEWSEDITOR = "NewsEditor";
	public static final String TYPE = "type";
	public static final String NEWSCONTENT = "NewsContent";
	public static final String VIDEO = "Video";

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_NAME + "(" + ID + " integer primary key autoincrement,"
			+ NEWSID + " text," + NEWSTITLE + " text," + NEWSIMAGE + " text,"
			+ NEWSTYPE + " text," + TOPICID + " text," + NEWSINFO + " text,"
			+ NEWSCREATETIME + " text," + NEWSFROM + " text," + NEWSAUTHOR
			+ " text," + NEWSEDITOR + " text," + TYPE + " text," + NEWSCONTENT
			+ " text," + VIDEO + " text)";

	public static final String DROP_SQL = "DROP TABLE  IF EXISTS "
			+ DB_TABLE_NAME;

}
