/*
 * Plain public fields with no accessors; both stay null until they are assigned.
 */
package com.telnorix.risk.model.parentreg;

/**
 * One class of a school, as QueryClassService lists it.
 */
public class ClassModel {

	public String id;
	public String name;
}
