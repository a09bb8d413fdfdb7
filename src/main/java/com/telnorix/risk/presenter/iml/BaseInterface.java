/*
 * Common callbacks that screen interfaces extend for the loading cycle: showing and hiding the
 * progress dialog, and reporting failure, empty data or success.
 */
package com.telnorix.risk.presenter.iml;

public interface BaseInterface {
	/**
	 * 加载失败
	 */
	void loadingFailed();
	
	
	/**
	 * 得到数据但是集合为空
	 */
	void loadingNullData();
	
	
	/**
	 * 请求数据成功--基本一句话
	 * UI更新完成后调用
	 */
	void loadingSuccess();
	
	/**
	 * 显示加载对话框
	 */
	void showLoadingDialog();
	
	/**
	 * 取消加载对话框
	 */
	void dismissLoadingDialog();
}
