package com.aldazo.model;

/**
 * One comment of an article or a micro report, as sent by the comment list service.
 */
public class Comment {

	/**
	 * The id has a setter only, so it can be filled from the service's data but not read back
	 * through this class.
	 */
	private String Cid; // 评论ID
	private String MemberLogin; // 评论人
	private String CommentContent; // 内容
	private String CommentTime; // 时间

	public void setCid(String cid) {
		Cid = cid;
	}

	public String getMemberLogin() {
		return MemberLogin;
	}

	public void setMemberLogin(String memberLogin) {
		MemberLogin = memberLogin;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String commentTime) {
		CommentTime = commentTime;
	}

}
