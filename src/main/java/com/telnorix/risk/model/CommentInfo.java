/*
 * Carries one comment as plain strings, each behind a getter and setter pair. The fields are the
 * comment's id, content and reply time, the commenter's logo, name, sex, property and id, and the
 * name being replied to.
 */
package com.telnorix.risk.model;

public class CommentInfo {

	private String commentId;//评论ID
	private String commentPersonLogo;//发表人logo
	private String commentPersonName; //发表人姓名
	private String commentReplayName;//被的回复姓名
	private String commentPersonSex; //发表人性别
	private String commentPersonProperty;//发表人身份
	private String commentPersonReplaytime;//评论回复时间
	private String commentContent; //评论内容 
	/**
	 * Commenter's id, kept as a string like every other field here.
	 */
	private String commentPersonId;
	
	
	/**
	 * Accessors only store and return values: no field is validated or defaulted, so any field
	 * never set reads as null.
	 */
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getCommentPersonLogo() {
		return commentPersonLogo;
	}
	public void setCommentPersonLogo(String commentPersonLogo) {
		this.commentPersonLogo = commentPersonLogo;
	}
	public String getCommentPersonName() {
		return commentPersonName;
	}
	public void setCommentPersonName(String commentPersonName) {
		this.commentPersonName = commentPersonName;
	}
	public String getCommentReplayName() {
		return commentReplayName;
	}
	public void setCommentReplayName(String commentReplayName) {
		this.commentReplayName = commentReplayName;
	}
	public String getCommentPersonSex() {
		return commentPersonSex;
	}
	public void setCommentPersonSex(String commentPersonSex) {
		this.commentPersonSex = commentPersonSex;
	}
	public String getCommentPersonProperty() {
		return commentPersonProperty;
	}
	public void setCommentPersonProperty(String commentPersonProperty) {
		this.commentPersonProperty = commentPersonProperty;
	}
	public String getCommentPersonReplaytime() {
		return commentPersonReplaytime;
	}
	public void setCommentPersonReplaytime(String commentPersonReplaytime) {
		this.commentPersonReplaytime = commentPersonReplaytime;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentPersonId() {
		return commentPersonId;
	}
	public void setCommentPersonId(String commentPersonId) {
		this.commentPersonId = commentPersonId;
	}

}
