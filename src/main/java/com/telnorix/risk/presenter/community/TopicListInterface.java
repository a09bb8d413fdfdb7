/*
 * The first page comes through initList and every later page through listMore. Pinned posts come
 * separately through initTop, outside the paged list.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

/**
 * Post list callbacks: first page, later pages, end of data and the pinned posts.
 */
public interface TopicListInterface extends BaseInterface {
	void initList(List<TopicContent> list);

	void listMore(List<TopicContent> list);

	void noMore();

	/**
	 * 置顶的帖子
	 */
	void initTop(List<TopicContent> list);
}
