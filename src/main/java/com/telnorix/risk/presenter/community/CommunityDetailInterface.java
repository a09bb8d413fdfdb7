/*
 * The presenter calls initList for the first comment page and listMore for each later page. like
 * and likeCancel each report one like change that went through.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

/**
 * Post detail callbacks: comment pages, like results and comment sending.
 */
public interface CommunityDetailInterface extends BaseInterface {
	void initList(List<CommentInfo> list);

	void listMore(List<CommentInfo> list);

	/**
	 * 没有更多评论
	 */
	void noMore();

	void like();

	void likeCancel();

	/**
	 * 点赞或评论失败
	 */
	void failed();

	void commentSuccess();
}
