/*
 * A mutable holder for one search result, with a getter and setter per field and no validation. It
 * carries the id, title, image, type, channel, time and summary, but not the author, source or
 * body.
 */
package com.aldazo.model;

public class SearchItemInfo {

	private String NewsId; // 序号
	private String NewsTitle; // 标题
	private String NewsImage; // 大图
	private String NewsType; // 类型
	/**
	 * Its accessors are spelled getTopicId and setTopicId, unlike getTopicID and setTopicID in
	 * News and WBBItemInfo.
	 */
	private String TopicId; // 频道
	private String NewsCreateTime; // 时间
	private String NewsInfo; // 简介

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}

	public String getNewsImage() {
		return NewsImage;
	}

	public void setNewsImage(String newsImage) {
		NewsImage = newsImage;
	}

	public String getNewsType() {
		return NewsType;
	}

	public void setNewsType(String newsType) {
		NewsType = newsType;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

	public String getNewsInfo() {
		return NewsInfo;
	}

	public void setNewsInfo(String newsInfo) {
		NewsInfo = newsInfo;
	}

	public String getNewsCreateTime() {
		return NewsCreateTime;
	}

	public void setNewsCreateTime(String newsCreateTime) {
		NewsCreateTime = newsCreateTime;
	}

}
