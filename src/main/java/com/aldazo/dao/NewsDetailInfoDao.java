/*
 * Keeps full news records in the db_newsdetail table: save writes one record, getAll and
 * getNewsById read records back, and deleteNewsById removes them by NewsId. Every public method
 * opens a handle from DBHelper, and save, deleteNewsById and the private readers getNews and
 * getList close it once done, so nothing stays open between calls. The column names written by
 * save match those the readers use, so a saved News comes back with all thirteen fields.
 */
package com.aldazo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldazo.db.DBHelper;
import com.aldazo.model.News;

import java.util.LinkedList;

public class NewsDetailInfoDao {
	
	private DBHelper dbHelper;
	public NewsDetailInfoDao(Context context){
		this.dbHelper=new DBHelper(context);
	}
	
	
	/**
	 * Returns the new row id from insert, -1 when insert itself reports a failure, or 0 when
	 * anything thrown on the way is caught.
	 */
	public long save(News news){
		long r=0;
		try{
			SQLiteDatabase db=this.dbHelper.getWritableDatabase();
			
	            ContentValues values = new ContentValues();
	            values.put("NewsId", news.getNewsId());
	            values.put("NewsTitle", news.getNewsTitle());
	            values.put("NewsImage", news.getNewsImage());
	            values.put("NewsType", news.getNewsType());
	            values.put("TopicID", news.getTopicID());
	            values.put("NewsInfo", news.getNewsInfo());
	            values.put("NewsCreateTime", news.getNewsCreateTime());
	            values.put("NewsFrom", news.getNewsFrom());
	            values.put("NewsAuthor", news.getNewsAuthor());
	            values.put("NewsEditor", news.getNewsEditor());
	            values.put("NewsContent", news.getNewsContent());
	            values.put("Video", news.getVideo());
	            values.put("type", news.getType());
	            r= db.insert("db_newsdetail", null, values);
			if(db!=null){
				db.close();
			}
		}catch(Throwable e){
			r=0;
		}
		return r;
	}
	
	public LinkedList<News> getAll(){
		SQLiteDatabase db=this.dbHelper.getReadableDatabase();
		// Ordered by _id, so getList returns the rows in that order.
		Cursor cursor=db.query("db_newsdetail", null, null, null, null, null, "_id");
		return this.getList(db, cursor);
	}
	
	public News getNewsById(String id){
		SQLiteDatabase db=this.dbHelper.getReadableDatabase();
		// String.valueOf turns a null id into the text "null", so the query never binds a null
		// argument.
		Cursor cursor=db.query("db_newsdetail", null, "NewsId=?", new String[]{String.valueOf(id)}, null, null, null);
		return this.getNews(db, cursor);
	}
	
	
	
	public int deleteNewsById(String id){
		SQLiteDatabase db=this.dbHelper.getWritableDatabase();
		String whereClause = "NewsId=?";//删除的条件  
        String[] whereArgs = {id+""};//删除的条件参数 
		// Returns the number of rows removed, 0 when no record has this NewsId; a null id was
		// turned into the text "null" by the concatenation above.
		int r = db.delete("db_newsdetail", whereClause, whereArgs);
		if(db!=null){
			db.close();
		}
		return r;
	}
	
	/**
	 * Copies every matching row into the same News, so with several rows the last one wins, and
	 * with no rows the result is a new News whose fields were never set, not null. Closes the
	 * cursor and the handle afterwards.
	 */
	private News getNews(SQLiteDatabase db,Cursor cursor){
		News itemInfo=new News();
		
		while (cursor.moveToNext()) {
        	
        	itemInfo.setNewsId(cursor.getString(cursor.getColumnIndex("NewsId")));
        	itemInfo.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
        	itemInfo.setNewsImage(cursor.getString(cursor.getColumnIndex("NewsImage")));
        	itemInfo.setNewsType(cursor.getString(cursor.getColumnIndex("NewsType")));
        	itemInfo.setTopicID(cursor.getString(cursor.getColumnIndex("TopicID")));
        	itemInfo.setNewsInfo(cursor.getString(cursor.getColumnIndex("NewsInfo")));
        	itemInfo.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("NewsCreateTime")));
        	itemInfo.setNewsFrom(cursor.getString(cursor.getColumnIndex("NewsFrom")));
        	itemInfo.setNewsAuthor(cursor.getString(cursor.getColumnIndex("NewsAuthor")));
        	itemInfo.setNewsEditor(cursor.getString(cursor.getColumnIndex("NewsEditor")));
        	itemInfo.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
        	itemInfo.setVideo(cursor.getString(cursor.getColumnIndex("Video")));
        	itemInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
		}
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		return itemInfo;
	}
	
	/**
	 * Makes a new News per row in cursor order and, like getNews, closes the cursor and the
	 * handle, so getAll's handle is shut once the list is returned.
	 */
	private LinkedList<News> getList(SQLiteDatabase db,Cursor cursor){
		LinkedList<News> newsDetailList=new LinkedList<News>();
		
		while (cursor.moveToNext()) {
        	News itemInfo=new News();
        	
        	itemInfo.setNewsId(cursor.getString(cursor.getColumnIndex("NewsId")));
        	itemInfo.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
        	itemInfo.setNewsImage(cursor.getString(cursor.getColumnIndex("NewsImage")));
        	itemInfo.setNewsType(cursor.getString(cursor.getColumnIndex("NewsType")));
        	itemInfo.setTopicID(cursor.getString(cursor.getColumnIndex("TopicID")));
        	itemInfo.setNewsInfo(cursor.getString(cursor.getColumnIndex("NewsInfo")));
        	itemInfo.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("NewsCreateTime")));
        	itemInfo.setNewsFrom(cursor.getString(cursor.getColumnIndex("NewsFrom")));
        	itemInfo.setNewsAuthor(cursor.getString(cursor.getColumnIndex("NewsAuthor")));
        	itemInfo.setNewsEditor(cursor.getString(cursor.getColumnIndex("NewsEditor")));
        	itemInfo.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
        	itemInfo.setVideo(cursor.getString(cursor.getColumnIndex("Video")));
        	itemInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
        	newsDetailList.add(itemInfo);
		}
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		return newsDetailList;
	}
}
