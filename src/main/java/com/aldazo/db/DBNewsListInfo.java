/*
 * Defines the db_newslist table, which holds news list rows: its column names and the create and
 * drop SQL built from them. Every column except the autoincrement _id is text. Unlike the detail
 * table it has a CategoryId column and no type column. Its columns match DBNewsTopAdInfo name for
 * name and in the same order. DBHelper creates the table on first open and drops and recreates it
 * on every upgrade.
 */
package com.aldazo.db;

/**
 * 咨询列表DB
 * 
 */
public class DBNewsListInfo {
	public static final String DB_TABLE_NAME = "db_newslist";

	public static final String ID = "_id";
	public static final String NEWSID = "NewsId";
	public static final String NEWSTITLE = "NewsTitle";
	public static final String NEWSIMAGE = "NewsImage";
	public static final String NEWSTYPE = "NewsType";
	public static final String TOPICID = "TopicId";
	public static final String NEWSINFO = "NewsInfo";
	public static final String NEWSFROM = "NewsFrom";
	public static final String NEWSAUTHOR = "NewsAuthor";
	public static final String NEWSEDITOR = "NewsEditor";
	public static final String NEWSCONTENT = "NewsContent";
	public static final String NEWSCREATETIME = "NewsCreateTime";
	public static final String VIDEO = "Video";
	public static final String CATEGORYID = "CategoryId";

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_NAME + "(" + ID + " integer primary key autoincrement,"
			+ NEWSID + " text," + NEWSTITLE + " text," + NEWSIMAGE + " text,"
			+ NEWSTYPE + " text," + TOPICID + " text," + NEWSINFO + " text,"
			+ NEWSFROM + " text," + NEWSAUTHOR + " text," + NEWSEDITOR
			+ " text," + NEWSCONTENT + " text," + NEWSCREATETIME + " text,"
			+ VIDEO + " text," + CATEGORYID + " text)";

	public static final String DROP_SQL = "DROP TABLE  IF EXISTS "
			+ DB_TABLE_NAME;
}
