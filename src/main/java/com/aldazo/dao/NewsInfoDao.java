/*
 * Saves, reads and deletes news list rows in one table per instance, selected by CategoryId or
 * NewsId, through two static handles. The constructor opens them when missing or shut; no method
 * reopens them afterwards, so after close() an existing instance keeps using the shut handles
 * until some new instance is constructed. Rows written by saveAll are mapped back to News objects
 * through getList and getNews.
 */
package com.aldazo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldazo.db.DBHelper;
import com.aldazo.model.News;

import java.util.LinkedList;

/**
 * Data access for a news list table, db_newslist unless another name is given. The write and read
 * handles are static. They are opened by the first instance created, or the first after close(),
 * and then shared by every instance, whatever its table.
 */
public class NewsInfoDao {
	
	/**
	 * Table name for every query; it is joined into the SQL text of both delete methods, so it
	 * must be a plain table name.
	 */
	private String table;
	private DBHelper dbHelper;
	/**
	 * Serves saveAll, both delete methods and the category query in getListItemsByCategoryId.
	 */
	private static SQLiteDatabase dbWrite;
	/**
	 * Serves only getNewsById's query; getListItemsByCategoryId passes it to getList, which does
	 * not use it.
	 */
	private static SQLiteDatabase dbRead;
	
	public NewsInfoDao(Context context){
		this(context , "db_newslist");
	}
	
	/**
	 * Handles are opened while the static field is still null, or when close() has shut them.
	 */
	public NewsInfoDao(Context context , String tableName){
		this.table = tableName;
		this.dbHelper=new DBHelper(context);
		if(dbWrite == null || !dbWrite.isOpen()){
			dbWrite = this.dbHelper.getWritableDatabase();
		}
		if(dbRead == null || !dbRead.isOpen()){
			dbRead = dbHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Inserts each item into this instance's table without opening or closing anything, since the
	 * handle is shared; insert results are not checked, so a failed row does not stop the loop.
	 */
	public void saveAll(LinkedList<News> newsItemList){
		for(int i = 0;i<newsItemList.size();i++){
		
			News itemInfo=newsItemList.get(i);
			ContentValues values = new ContentValues();
			values.put("NewsId", itemInfo.getNewsId());
			values.put("NewsTitle", itemInfo.getNewsTitle());
			values.put("NewsImage", itemInfo.getNewsImage());
			values.put("NewsType", itemInfo.getNewsType());
			values.put("TopicId", itemInfo.getTopicID());
			values.put("NewsInfo", itemInfo.getNewsInfo());
			values.put("NewsCreateTime", itemInfo.getNewsCreateTime());
			values.put("NewsFrom", itemInfo.getNewsFrom());
			values.put("NewsAuthor", itemInfo.getNewsAuthor());
			values.put("NewsEditor", itemInfo.getNewsEditor());
			values.put("NewsContent", itemInfo.getNewsContent());
			values.put("Video", itemInfo.getVideo());
			values.put("CategoryId", itemInfo.getCategoryId());
    		dbWrite.insert(table, null, values);
		}
	}
	
	public LinkedList<News> getListItemsByCategoryId(String categoryId){
		// getList only closes the cursor, so the shared handles stay open.
		Cursor cursor=dbWrite.query(table, null, "CategoryId=?", new String[]{String.valueOf(categoryId)}, null, null, null);
		return this.getList(dbRead, cursor);
	}
	
	public News getNewsById(String id){
		// A null id is bound as the text "null" by String.valueOf, so it matches no row unless a
		// NewsId holds that text.
		Cursor cursor=dbRead.query(table, null, "NewsId=?", new String[]{String.valueOf(id)}, null, null, null);
		return this.getNews(dbRead, cursor);
	}
	
	public void deleteAll(){
		// Removes every row of this instance's table only; other tables reached through the same
		// shared handle are untouched.
		dbWrite.execSQL("delete from "+table);
	}
	
	public void deleteItemByCategoryId(String categoryId){
		// The category value is bound as an argument rather than joined into the SQL, unlike the
		// table name.
		dbWrite.execSQL("delete from "+table+"  where `CategoryId`=?", new Object[]{String.valueOf(categoryId)});
	}
	
	
	/**
	 * Ignores its db argument and returns one News per row in query order; an empty cursor gives
	 * an empty list, not null.
	 */
	private LinkedList<News> getList(SQLiteDatabase db,Cursor cursor){
		LinkedList<News> newsItemList=new LinkedList<News>();
		
		while(cursor.moveToNext()) {
        	News itemInfo=new News();
        	itemInfo.setNewsId(cursor.getString(cursor.getColumnIndex("NewsId")));
        	itemInfo.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
        	itemInfo.setNewsImage(cursor.getString(cursor.getColumnIndex("NewsImage")));
        	itemInfo.setNewsType(cursor.getString(cursor.getColumnIndex("NewsType")));
        	itemInfo.setTopicID(cursor.getString(cursor.getColumnIndex("TopicId")));
        	itemInfo.setNewsInfo(cursor.getString(cursor.getColumnIndex("NewsInfo")));
        	itemInfo.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("NewsCreateTime")));
        	itemInfo.setNewsFrom(cursor.getString(cursor.getColumnIndex("NewsFrom")));
        	itemInfo.setNewsAuthor(cursor.getString(cursor.getColumnIndex("NewsAuthor")));
        	itemInfo.setNewsEditor(cursor.getString(cursor.getColumnIndex("NewsEditor")));
        	itemInfo.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
        	itemInfo.setVideo(cursor.getString(cursor.getColumnIndex("Video")));
        	itemInfo.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
        	newsItemList.add(itemInfo);
		}
		if(cursor!=null){
			cursor.close();
		}
		return newsItemList;
	}
	
	/**
	 * Writes each matching row into the same News, so the last row wins, and no match returns a
	 * News with no fields set.
	 */
	private News getNews(SQLiteDatabase db,Cursor cursor){
		News itemInfo=new News();
		
		while (cursor.moveToNext()) {
        	
        	itemInfo.setNewsId(cursor.getString(cursor.getColumnIndex("NewsId")));
        	itemInfo.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
        	itemInfo.setNewsImage(cursor.getString(cursor.getColumnIndex("NewsImage")));
        	itemInfo.setNewsType(cursor.getString(cursor.getColumnIndex("NewsType")));
        	itemInfo.setTopicID(cursor.getString(cursor.getColumnIndex("TopicId")));
        	itemInfo.setNewsInfo(cursor.getString(cursor.getColumnIndex("NewsInfo")));
        	itemInfo.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("NewsCreateTime")));
        	itemInfo.setNewsFrom(cursor.getString(cursor.getColumnIndex("NewsFrom")));
        	itemInfo.setNewsAuthor(cursor.getString(cursor.getColumnIndex("NewsAuthor")));
        	itemInfo.setNewsEditor(cursor.getString(cursor.getColumnIndex("NewsEditor")));
        	itemInfo.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
        	itemInfo.setVideo(cursor.getString(cursor.getColumnIndex("Video")));
        	itemInfo.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
		}
		if(cursor!=null){
			cursor.close();
		}
		return itemInfo;
	}
	
	/**
	 * Closes the static handles, so every instance, whatever its table, loses them until another
	 * NewsInfoDao is constructed and reopens them.
	 */
	public void close(){
		if(dbWrite!=null && dbWrite.isOpen()){
			dbWrite.close();
		}
		if(dbRead!=null && dbRead.isOpen()){
			dbRead.close();
		}
	}
}
