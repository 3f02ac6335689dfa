/*
 * Turns server JSON into LinkedList<News> through getNewsList and refreshes the cached rows of one
 * category in a NewsInfoDao table. Headline items go to db_newstopad and first-page channel lists
 * to db_newslist. Each save deletes the category's rows and then writes the new list, and an empty
 * result skips both steps, so the previous cache survives. Parse and database errors are logged,
 * and whatever list had been built is returned, never null.
 */
package com.aldazo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aldazo.dao.NewsInfoDao;
import com.aldazo.model.News;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口解析工具类
 */
public class ParserUtil {

	/**
	 * 解析首页头条并保存
	 * 
	 * @param context
	 * @param categoryId
	 *            0为首页头条
	 * @param content
	 *            从网络获取的json字符串
	 * @return
	 */
	@Deprecated
	public static LinkedList<News> getAndSaveHeadLineInfo(Context context, String categoryId, String content) {
		LinkedList<News> adImageInfoList = new LinkedList<News>();

		if (content != null) {
			try {
				JSONObject object = new JSONObject(content);
				// A missing State makes getString throw, which the catch logs, leaving the list
				// empty. Unlike getAndSaveChannelList, this method does not screen out empty or
				// "null" content first; such content fails in the JSONObject constructor instead.
				if (object.getString(Common.STATE).equals(Common.TRUE)) {
					JSONArray dataArray = object.getJSONArray(Common.VALUE);
					adImageInfoList = getNewsList(dataArray, categoryId);
				}
				if (adImageInfoList.size() != 0) {
					NewsInfoDao newsListDao = new NewsInfoDao(context, "db_newstopad");
					// 更新顶部新闻
					newsListDao.deleteItemByCategoryId(categoryId);
					newsListDao.saveAll(adImageInfoList);
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}

		return adImageInfoList;
	}

	/**
	 * 将资讯列表或资讯头条保存入数据库并返回新闻列表
	 * 
	 * @param context
	 * @param isTop
	 *            true=将列表视作头条保存
	 * @param isColumnListFirstPage
	 *            "栏目资讯列表"且是第一页才保存（isTop始终保存）
	 * @param categoryId
	 *            栏目ID 0表示首页
	 * @param content
	 * @return 解析出的list，内容为空或解析失败时返回空list
	 */
	public static LinkedList<News> getAndSaveChannelList(Context context, boolean isTop, boolean isColumnListFirstPage,
			String categoryId, String content) {

		LinkedList<News> newsDataList = new LinkedList<News>();

		if (TextUtils.isEmpty(content) || content.equals("null")) {
			return newsDataList;
		}

		try {
			JSONObject object = new JSONObject(content);
			if (object.getString(Common.STATE).equals(Common.TRUE)) {
				JSONArray dataArray;
				// Headline replies hold the array directly under Value. List replies hold an
				// object under Value whose ListNews key holds the array.
				if (isTop) {
					dataArray = object.getJSONArray(Common.VALUE);
				} else {
					dataArray = object.getJSONObject(Common.VALUE).getJSONArray(Common.LISTNEWS);
				}
				newsDataList = getNewsList(dataArray, categoryId);
			}
			if (newsDataList.size() != 0) {
				// Pages after the first are returned but not stored, so the cache holds only the
				// first page of a channel list.
				if (isColumnListFirstPage || isTop) {
					String table;
					if (isTop) {
						table = "db_newstopad";
					} else {
						table = "db_newslist";
					}

					// 保证如果因多线程请求相同栏目，可以保好数据库存顺序
					synchronized (context) {
						NewsInfoDao newsListDao = new NewsInfoDao(context, table);
						// 更新该栏目的新闻
						newsListDao.deleteItemByCategoryId(categoryId);
						newsListDao.saveAll(newsDataList);
					}
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return newsDataList;
	}

	/**
	 * 根据JSONArray及categoryId解析成List
	 * 
	 * @param array
	 * @param categoryId
	 * @return 解析出的list，数组为空时返回空list
	 */
	private static LinkedList<News> getNewsList(JSONArray array, String categoryId) throws JSONException {
		LinkedList<News> newsDataList = new LinkedList<News>();
		for (int i = 0; i < array.length(); i++) {
			News item = new News();
			// getJSONObject throws if an element is not an object, aborting the whole list.
			// optString below yields an empty string for an absent key.
			JSONObject jsonObject = array.getJSONObject(i);
			item.setNewsId(jsonObject.optString(Common.NewsId));
			item.setNewsTitle(jsonObject.optString(Common.NewsTitle));
			item.setNewsImage(jsonObject.optString(Common.NewsImage));
			item.setNewsType(jsonObject.optString(Common.NewsType));
			item.setTopicID(jsonObject.optString(Common.TopicID));
			item.setNewsInfo(jsonObject.optString(Common.NewsInfo));
			item.setNewsCreateTime(jsonObject.optString(Common.NewsCreateTime));
			item.setNewsFrom(jsonObject.optString(Common.NewsFrom));
			item.setNewsAuthor(jsonObject.optString(Common.NewsAuthor));
			item.setNewsEditor(jsonObject.optString(Common.NewsEditor));
			item.setNewsContent(jsonObject.optString(Common.NewsContent));
			item.setVideo(jsonObject.optString(Common.Video));
			item.setCategoryId(categoryId);
			newsDataList.add(item);
		}
		return newsDataList;
	}

}
