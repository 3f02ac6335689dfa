package com.aldazo.model;

import java.util.ArrayList;

/**
 * One entry of a subject page. The same class serves as the subject header (the public s* fields),
 * a column tag (cName, cType), an article of a column (cType, cTitle, cInfo, cImage, cid) and a row
 * of type 2 that holds up to two articles in typeTwoList. Equality is identity: the adapter tells
 * tags apart with List.contains.
 */
public class SonOfSubjectItemInfo {

	/**
	 * Public fields, with getters only for sInfo and sImage and no setters; they are set directly.
	 */
	public String sid; // 专题ID
	public String sTitle; // 专题标题
	public String sInfo; // 专题简介
	public String sImage; // 专题图片
	public String sTime; // 专题时间

	/**
	 * Kept as a string ("1", "2" or "3"), so compare it with equals, not ==.
	 */
	private String cType; // 栏目类型 1、2、3
	private String cName; // 栏目名称
	private String cTitle; // 文章标题
	private String cInfo; // 文章简介
	private String cImage; // 文章图片
	private String cid; // 文章ID
	/**
	 * Null until set; its elements are entries of their own and are compared by identity like this
	 * one.
	 */
	private ArrayList<SonOfSubjectItemInfo> typeTwoList; // 类型2的一行

	public String getsInfo() {
		return sInfo;
	}

	public String getsImage() {
		return sImage;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

	public String getcInfo() {
		return cInfo;
	}

	public void setcInfo(String cInfo) {
		this.cInfo = cInfo;
	}

	public String getcImage() {
		return cImage;
	}

	public void setcImage(String cImage) {
		this.cImage = cImage;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public ArrayList<SonOfSubjectItemInfo> getTypeTwoList() {
		return typeTwoList;
	}

	public void setTypeTwoList(ArrayList<SonOfSubjectItemInfo> typeTwoList) {
		this.typeTwoList = typeTwoList;
	}

}
