/*
 * Stores category items in the db_category table through a DBHelper and reads them back. Each
 * public method opens its own handle and has it closed before returning: saveAll inserts one row
 * per item, getAll reads every row ordered by the DBCategoryInfo.ID column and hands the cursor to
 * getList, and deleteAll empties the table.
 */
package com.aldazo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldazo.db.DBCategoryInfo;
import com.aldazo.db.DBHelper;
import com.aldazo.model.CategoryItemInfo;

import java.util.LinkedList;
import java.util.List;

public class CategoryInfoDao {
	
	private DBHelper dbHelper;
	public CategoryInfoDao(Context context){
		this.dbHelper=new DBHelper(context);
	}
	
	public void saveAll(List<CategoryItemInfo> categoryList){
		SQLiteDatabase db=this.dbHelper.getWritableDatabase();
		
		// An empty list inserts nothing but still opens and closes the database; the row id from
		// insert is not checked, so a row that fails does not stop the loop.
		for(CategoryItemInfo item : categoryList){
			ContentValues values = new ContentValues();
			values.put(DBCategoryInfo.CATEID, item.getId());
			values.put(DBCategoryInfo.CATENAME, item.getName());
			values.put(DBCategoryInfo.ISCHECK, item.getIsChecked());
			values.put(DBCategoryInfo.DISPLAY, item.getDisplay());
    		db.insert("db_category", null, values);
		}
		if(db!=null){
			db.close();
		}
	}
	
	public LinkedList<CategoryItemInfo> getAll(){
		SQLiteDatabase db=this.dbHelper.getReadableDatabase();
		Cursor cursor=db.query("db_category", null, null, null, null, null, DBCategoryInfo.ID);
		return this.getList(db, cursor);
	}
	
	public void deleteAll(){
		SQLiteDatabase db=this.dbHelper.getWritableDatabase();
		db.execSQL("delete from db_category");
		if(db!=null){
			db.close();
		}
	}
	
	/**
	 * Builds one item per cursor row in query order, then closes both the cursor and the handle
	 * getAll passed in, so neither can be used afterwards.
	 */
	private LinkedList<CategoryItemInfo> getList(SQLiteDatabase db,Cursor cursor){
		LinkedList<CategoryItemInfo> cateList=new LinkedList<CategoryItemInfo>();
		while (cursor.moveToNext()) {
        	CategoryItemInfo itemInfo=new CategoryItemInfo();
        	itemInfo.setId(cursor.getString(cursor.getColumnIndex(DBCategoryInfo.CATEID)));
        	itemInfo.setName(cursor.getString(cursor.getColumnIndex(DBCategoryInfo.CATENAME)));
        	itemInfo.setIsChecked(cursor.getString(cursor.getColumnIndex(DBCategoryInfo.ISCHECK)));
        	itemInfo.setDisplay(cursor.getString(cursor.getColumnIndex(DBCategoryInfo.DISPLAY)));
        	cateList.add(itemInfo);
		}
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		return cateList;
	}
	
}
