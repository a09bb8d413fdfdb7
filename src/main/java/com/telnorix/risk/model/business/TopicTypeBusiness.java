/*
 * Builds three views of the same reply through one filter: the user's topics, the other topics,
 * and the user's topics that are not pinned.
 */
package com.telnorix.risk.model.business;

import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splits the topic rows of QueryTopicTypeService: ISMY "1" marks the user's own topics.
 */
public class TopicTypeBusiness {

	public List<TopicType> parseMyTopicList(JSONArray array) {
		return parseList(array, true, false);
	}

	public List<TopicType> parseHotTopicList(JSONArray array) {
		return parseList(array, false, false);
	}

	/**
	 * 可同步发布的话题：我的话题中非置顶的
	 */
	public List<TopicType> parseSyncTopicList(JSONArray array) {
		return parseList(array, true, true);
	}

	/**
	 * my picks which ISMY side to keep, and publishable also drops rows whose ISTOP is "1".
	 */
	private List<TopicType> parseList(JSONArray array, boolean my, boolean publishable) {
		List<TopicType> list = new ArrayList<TopicType>();
		// A null array gives an empty list, never null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			TopicType type = new TopicType();
			type.setId(object.optString("TCID"));
			type.setName(object.optString("TCNAME"));
			type.setContent(object.optString("TCDESC"));
			type.setIstop(object.optString("ISTOP"));
			type.setMy("1".equals(object.optString("ISMY")));
			// Example: a row with ISMY "1" and ISTOP "1" is kept by parseMyTopicList, dropped by
			// parseSyncTopicList, and never reaches parseHotTopicList.
			if (type.isMy() == my && !(publishable && "1".equals(type.getIstop()))) {
				list.add(type);
			}
		}
		return list;
	}
}
