/*
 * The add and remove callbacks carry the position of the topic that moved, so the screen knows
 * which entry changed. controlFailed reports that either change failed.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

/**
 * Topic type callbacks: the two lists, and moving a topic between them.
 */
public interface TopicTypeInterface extends BaseInterface {
	void initList(List<TopicType> myTopicList, List<TopicType> hotTopicList);

	void addMyTopicSuccess(int position);

	void removeMyTopicSuccess(int position);

	void controlFailed();
}
