/*
 * Carries one post from the list parsing to the post screens. Counts and times stay as the
 * server's text; only the liked flag is a boolean. Every field is null, or false, until its setter
 * runs.
 */
package com.telnorix.risk.model;

import java.util.List;

/**
 * One post of a topic or of the class ring. pic is null when the post has no pictures.
 */
public class TopicContent {

	private String id;
	private String publisherName;
	private String publisherphoto;
	/**
	 * The publisher's sex and type are codes kept as text; nothing here checks their values.
	 */
	private String publisherSex;
	private String publisherType;
	private String content;
	/**
	 * setPic keeps the list it is given, not a copy, so the caller and this object share it.
	 */
	private List<String> pic;
	private String time;
	/**
	 * comment and like are text, not numbers, so any count arithmetic must parse them first.
	 */
	private String comment;
	private String like;
	/**
	 * Read through isLike and written through setIsLike. setLike writes the like text field above,
	 * not this flag.
	 */
	private boolean isLike;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPublisherName() {
		return publisherName;
	}
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
	public String getPublisherphoto() {
		return publisherphoto;
	}
	public void setPublisherphoto(String publisherphoto) {
		this.publisherphoto = publisherphoto;
	}
	public String getPublisherSex() {
		return publisherSex;
	}
	public void setPublisherSex(String publisherSex) {
		this.publisherSex = publisherSex;
	}
	public String getPublisherType() {
		return publisherType;
	}
	public void setPublisherType(String publisherType) {
		this.publisherType = publisherType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<String> getPic() {
		return pic;
	}
	public void setPic(List<String> pic) {
		this.pic = pic;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getLike() {
		return like;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public boolean isLike() {
		return isLike;
	}
	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}
}
