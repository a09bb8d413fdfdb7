/*
 * Maps each comment row of a server reply to a CommentInfo, field by field, keeping the order of
 * the reply.
 */
package com.telnorix.risk.model.business;

import com.telnorix.risk.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns comment rows into CommentInfo. The reply ends with an object holding COUNT, which is
 * skipped; a null reply gives null.
 */
public class CommentBusiness {

	public List<CommentInfo> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<CommentInfo> list = new ArrayList<CommentInfo>();
		// The loop stops one entry short of the end, so a reply of 6 entries gives 5 comments, and
		// an empty reply gives an empty list.
		for (int i = 0; i < array.length() - 1; i++) {
			JSONObject object = array.optJSONObject(i);
			CommentInfo info = new CommentInfo();
			// optString gives "" for a missing key, so an absent field becomes empty text, not
			// null.
			info.setCommentId(object.optString("COMMENTID"));
			info.setCommentPersonId(object.optString("USERID"));
			info.setCommentPersonName(object.optString("USERNAME"));
			info.setCommentPersonLogo(object.optString("PHOTOPATH"));
			info.setCommentPersonSex(object.optString("SEX"));
			info.setCommentPersonProperty(object.optString("USERCLASS"));
			info.setCommentReplayName(object.optString("REPLYNAME"));
			info.setCommentPersonReplaytime(object.optString("COMMENTDATETIME"));
			info.setCommentContent(object.optString("COMMENTCONTENT"));
			list.add(info);
		}
		return list;
	}
}
