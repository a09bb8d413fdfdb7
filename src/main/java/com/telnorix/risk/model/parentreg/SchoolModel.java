/*
 * Plain public fields with no accessors; all three stay null until they are assigned.
 */
package com.telnorix.risk.model.parentreg;

/**
 * One kindergarten, as QuerySchoolService lists it.
 */
public class SchoolModel {

	public String id;
	public String name;
	public String address;
}
