/*
 * A plain mutable holder for one news record, with a getter and setter per field and no checks, so
 * every field starts null and accepts null or any string. Every value, including the time, is kept
 * as a String exactly as set. FavoriteActivity reads the id, title, summary, creation time and
 * type from it, using the type to pick which detail screen opens.
 */
package com.aldazo.model;

public class News {
	private String NewsId; // 序号
	private String NewsTitle; // 标题
	private String NewsImage; // 大图
	private String NewsType; // 类型
	private String TopicID; // 轮询ID
	private String NewsInfo; // 简介
	/**
	 * Stored unparsed; FavoriteActivity passes it to DateUtil.getDate for display.
	 */
	private String NewsCreateTime; // 时间
	private String NewsFrom; // 来源
	private String NewsAuthor; // 作者
	private String NewsEditor; // 编辑
	private String NewsContent; // 内容

	private String Video;
	private String categoryId;
	/**
	 * FavoriteActivity opens WBBDetailActivity when this equals "iswbb"; null, empty or any other
	 * value opens NewsDetailActivity.
	 */
	private String type;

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

	public String getTopicID() {
		return TopicID;
	}

	public void setTopicID(String topicID) {
		TopicID = topicID;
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

	public String getNewsFrom() {
		return NewsFrom;
	}

	public void setNewsFrom(String newsFrom) {
		NewsFrom = newsFrom;
	}

	public String getNewsAuthor() {
		return NewsAuthor;
	}

	public void setNewsAuthor(String newsAuthor) {
		NewsAuthor = newsAuthor;
	}

	public String getNewsEditor() {
		return NewsEditor;
	}

	public void setNewsEditor(String newsEditor) {
		NewsEditor = newsEditor;
	}

	public String getNewsContent() {
		return NewsContent;
	}

	public void setNewsContent(String newsContent) {
		NewsContent = newsContent;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideo() {
		return Video;
	}

	public void setVideo(String video) {
		Video = video;
	}

	/**
	 * Lists every field in declaration order, printing unset fields as "null". The full content
	 * and video values are included, so the result can be long.
	 */
	@Override
	public String toString() {
		return "News [NewsId=" + NewsId + ", NewsTitle=" + NewsTitle
				+ ", NewsImage=" + NewsImage + ", NewsType=" + NewsType
				+ ", TopicID=" + TopicID + ", NewsInfo=" + NewsInfo
				+ ", NewsCreateTime=" + NewsCreateTime + ", NewsFrom="
				+ NewsFrom + ", NewsAuthor=" + NewsAuthor + ", NewsEditor="
				+ NewsEditor + ", NewsContent=" + NewsContent + ", Video="
				+ Video + ", categoryId=" + categoryId + ", type=" + type + "]";
	}


}
