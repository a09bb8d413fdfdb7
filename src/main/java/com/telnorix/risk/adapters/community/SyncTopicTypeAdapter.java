/*
 * At most one topic is chosen at a time: syncTopicId holds its id and getView marks the matching
 * row. A tap on a row sets or clears that id, then refreshes every row so the previous choice
 * loses its mark. getSyncTopicId reports the current choice.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's topics a class-ring post can also go to. Tapping one chooses it, tapping it again
 * clears the choice.
 */
public class SyncTopicTypeAdapter extends BaseAdapter {

	private List<TopicType> list = new ArrayList<TopicType>();
	private LayoutInflater mLayoutInflater;
	/**
	 * setList does not reset this id, so it can still name a topic that is not in a newly set
	 * list.
	 */
	private String syncTopicId;

	public SyncTopicTypeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setList(List<TopicType> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * @return 选中的话题id，未选时为null
	 */
	public String getSyncTopicId() {
		return syncTopicId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TopicType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_newtopic_topictype, parent, false);
		}
		final String id = getItem(position).getId();
		((TextView) convertView.findViewById(R.id.topic_name)).setText(getItem(position).getName());
		((ImageView) convertView.findViewById(R.id.topic_choose)).setImageResource(
				StringUtils.isEquals(id, syncTopicId) ? R.drawable.selected : R.drawable.select);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing A sets A. Tapping A again clears the choice to null. Tapping B while A
				// is chosen switches the choice to B.
				syncTopicId = StringUtils.isEquals(id, syncTopicId) ? null : id;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
