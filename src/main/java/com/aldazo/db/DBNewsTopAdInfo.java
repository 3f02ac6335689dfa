/*
 * Defines the db_newstopad table, which holds the news top banner rows: its column names and the
 * SQL to create and drop it. It has the same fourteen columns as DBNewsListInfo, in the same
 * order, and every column except the autoincrement _id is text. Only the table name keeps the two
 * tables apart. DBHelper creates it on first open and drops and recreates it empty on each version
 * upgrade.
 */
package com.aldazo.db;

/**
 * 新闻资讯顶部广告Db
 * 
 * 
 */
public class DBNewsTopAdInfo {
	public static final String DB_TABLE_NAME = "db_newstopad";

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
