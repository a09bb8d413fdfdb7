/*
 * Describes one topic circle for the topic screens. TopicTypeBusiness fills it from a server row
 * and reads istop and my to decide which list the circle joins.
 */
package com.telnorix.risk.model;

/**
 * A topic circle. istop "1" marks a circle that only the school posts in.
 */
public class TopicType {

	private String id;
	private String name;
	private String content;
	/**
	 * Kept as text: only the exact string "1" counts as set in TopicTypeBusiness.
	 */
	private String istop;
	/**
	 * 是否在"我的话题"中
	 */
	private boolean my;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIstop() {
		return istop;
	}
	public void setIstop(String istop) {
		this.istop = istop;
	}
	public boolean isMy() {
		return my;
	}
	public void setMy(boolean my) {
		this.my = my;
	}
}
