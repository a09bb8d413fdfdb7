/*
 * Plain holder for one hazard report. The list code fills it through the setters and reads it back
 * through the getters, with no checks or conversion, so every field is null until it is set.
 */
package com.telnorix.risk.model;

/**
 * One hazard report of the lists. Every field is text as the server sends it; filepath holds the
 * report's picture URLs.
 */
public class DangerBean {

	/**
	 * hid and gid are ids kept as text; nothing here parses or compares them.
	 */
	private String hid;
	private String hcontent;//隐患内容
	private String areaname;//检查区域
	private String htypename;//隐患类型
	private String proname;
	private String source;
	/**
	 * A state code kept as text; no value is checked or mapped here.
	 */
	private String htype;//状态
	private String time;//发现时间
	private String reason;//非隐患原因
	private String gid;
	/**
	 * Null until setFilepath is called. The setter keeps the array it is given, not a copy, so
	 * later changes to that array show through getFilepath.
	 */
	private String[] filepath;//图片

	public String getHid() {
		return hid;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}
	public String getHcontent() {
		return hcontent;
	}
	public void setHcontent(String hcontent) {
		this.hcontent = hcontent;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public String getHtypename() {
		return htypename;
	}
	public void setHtypename(String htypename) {
		this.htypename = htypename;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getHtype() {
		return htype;
	}
	public void setHtype(String htype) {
		this.htype = htype;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String[] getFilepath() {
		return filepath;
	}
	public void setFilepath(String[] filepath) {
		this.filepath = filepath;
	}
}
