/*
 * TopicListPresenter makes these calls. delSuccess carries the position that was passed to delete,
 * and loadingNullData from the base interface comes before an empty first page.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

/**
 * Callbacks for the user's own posts: pages, end of data and deletion.
 */
public interface TopicListInterface extends BaseInterface {
	void initList(List<TopicContent> list);

	void listMore(List<TopicContent> list);

	void noMore();

	void delSuccess(int position);

	void delFailed();
}
