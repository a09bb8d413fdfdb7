/*
 * Holds one student's id, name and sex, each parent's name and phone, a parent name and applyid,
 * all as public fields.
 */
package com.telnorix.risk.model;

public class ClassMembersModel {
	
	public String studentId;
	public String studentName;
	public String studentSex;
	public String fatherName;
	public String motherName;
	public String fatherPhone;
	public String motherPhone;
	public String parentName;
	public String applyid;
}
