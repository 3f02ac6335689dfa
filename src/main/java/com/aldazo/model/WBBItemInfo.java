/*
 * A mutable holder for one list item of the WBB kind, a trimmed form of News. It keeps the author
 * and editor but drops the source, body, video and category. Each field has a plain getter and
 * setter with no checks, so unset fields stay null.
 */
package com.aldazo.model;

public class WBBItemInfo {

	private String NewsId; // 序号
	private String NewsTitle; // 标题
	private String NewsImage; // 大图
	private String NewsType; // 类型
	/**
	 * Named TopicID here, matching News's accessors rather than SearchItemInfo's getTopicId.
	 */
	private String TopicID; // 话题ID
	private String NewsInfo; // 简介
	private String NewsCreateTime; // 时间
	private String NewsAuthor; // 作者
	private String NewsEditor; // 编辑

	/**
	 * Free-form and unchecked; no code in this document reads it from this class.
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
