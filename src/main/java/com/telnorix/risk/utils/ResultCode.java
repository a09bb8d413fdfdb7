/*
 * Result codes returned to calling screens. Each value is distinct, so one onActivityResult can
 * tell them apart.
 */
package com.telnorix.risk.utils;

public class ResultCode {

	public static final int CONTRACT_SELECT = 100;

	// 点击添加老师返回结果码
	public static final int ADD_TEACHER = 200;

	// 城市选择器确认按钮结果码
	public static final int AREA_WHEEL_CONFIRM = 300;

	// 城市选择器取消按钮结果码
	public static final int AREA_WHEEL_CANCEL = 400;

}
