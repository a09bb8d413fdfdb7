/*
 * Loads a user's own and popular topic types, and adds or removes a topic from the user's own
 * list, each through a named remote service run by AsyncTaskUtils. Each call builds a JSON array
 * of positional parameters, starts the task, and answers the view through TopicTypeInterface from
 * getResult. The add and remove calls carry the list position through to their success callback so
 * the view knows which row changed.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.model.business.TopicTypeBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;

public class TopicTypePresenter {
	private TopicTypeInterface typeInterface;
	private TopicTypeBusiness business;

	public TopicTypePresenter(TopicTypeInterface topicTypeInterface) {
		typeInterface = topicTypeInterface;
		business = new TopicTypeBusiness();
	}

	/**
	 * 话题类型集合
	 */
	public void getList(String userId) {
		String service = "com.telnorix.parent.topic.QueryTopicTypeService";
		JSONArray array = makeParams(userId);

		AsyncTaskUtils task = new AsyncTaskUtils(typeInterface, 0) {
			@Override
			public void getResult(JSONArray jsonArray) {
				// Both lists are parsed from the same reply and handed to the view together in a
				// single initList call.
				List<TopicType> myTopic = business.parseMyTopicList(jsonArray);
				List<TopicType> hotTopic = business
						.parseHotTopicList(jsonArray);
				typeInterface.initList(myTopic, hotTopic);
			}
		};
		task.execute(service, array.toString());
	}

	private JSONArray makeParams(String userId) {
		return new JSONArray().put(StringUtils.nullStrToEmpty(userId));
	}

	/**
	 * Yields [userId, tid], for example ["u1", "t9"]; a null user id becomes an empty string in
	 * the first slot.
	 */
	private JSONArray topicParams(String userId, String tid) {
		return makeParams(userId).put(tid);
	}

	public void removeMyTopic(final int positon, String userId, String tid) {
		String service = "com.telnorix.parent.topic.DelMyTopicService";
		JSONArray array = topicParams(userId, tid);

		AsyncTaskUtils task = new AsyncTaskUtils(typeInterface, 2){
			@Override
			public void getResult(JSONArray jsonArray) {
				if(jsonArray == null){
					typeInterface.controlFailed();
				}else{
					// optInt returns 0 for a missing or non-numeric first element, so only a
					// positive value reports success; 0 or a negative value goes to controlFailed.
					if (jsonArray.optInt(0) > 0) {
						typeInterface.removeMyTopicSuccess(positon);
					} else {
						typeInterface.controlFailed();
					}
				}
			}
		};
		task.execute(service,array.toString());
	}

	public void addMyTopic(final int positon, String userId, String tid) {
		String service = "com.telnorix.parent.topic.AddMyTopicService";
		JSONArray array = topicParams(userId, tid);

		AsyncTaskUtils task = new AsyncTaskUtils(typeInterface, 2){
			@Override
			public void getResult(JSONArray jsonArray) {
				if(jsonArray == null){
					typeInterface.controlFailed();
				}else{
					if (jsonArray.optInt(0) > 0) {
						typeInterface.addMyTopicSuccess(positon);
					} else {
						typeInterface.controlFailed();
					}
				}
			}
			
		};
		task.execute(service, array.toString());
	}
}
