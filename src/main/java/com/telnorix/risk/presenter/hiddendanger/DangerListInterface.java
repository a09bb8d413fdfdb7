/*
 * Callbacks for the paged hazard list: the first page, each further page, and an empty further
 * page, on top of the loading callbacks.
 */
package com.telnorix.risk.presenter.hiddendanger;

import com.telnorix.risk.model.DangerBean;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface DangerListInterface extends BaseInterface{
	/**
	 * 初始化请求完成后集合
	 */
	void initList(List<DangerBean> list);

	/**
	 * 请求更多完成后集合
	 */
	void listMore(List<DangerBean> list);
	
	/**
	 * 请求更多数据为空
	 */
	void noMore();
}
