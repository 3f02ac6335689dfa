package com.aldazo.model;

/**
 * One row of the subject list, as sent in the server's "specialTopicModel" array.
 */
public class SubjectItemInfo {

	private String sid; // 专题ID
	private String sTitle; // 标题
	private String sInfo; // 简介
	private String sImage; // 图片
	/**
	 * There is a setter but no getter, so the time is stored from the server data but cannot be
	 * read through this class.
	 */
	private String sTime; // 时间

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getsTitle() {
		return sTitle;
	}

	public void setsTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public String getsInfo() {
		return sInfo;
	}

	public void setsInfo(String sInfo) {
		this.sInfo = sInfo;
	}

	public String getsImage() {
		return sImage;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

}
