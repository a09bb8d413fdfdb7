/*
 * Shows TopicType rows whose control follows isMy: "移除" with the remove icon for my topics, "添加"
 * with the add icon otherwise. A tap passes the row position and the topic id to BtnClickListener.
 * removeItem flips isMy on the item it returns, so passing that item to another adapter's addItem
 * shows the opposite control.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic rows with a control that removes one of my topics or adds a hot topic to mine.
 */
public class TopicTypeAdapter extends BaseAdapter {

	private List<TopicType> list = new ArrayList<TopicType>();
	private LayoutInflater mLayoutInflater;
	private BtnClickListener btnClickListener;

	public TopicTypeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setList(List<TopicType> list) {
		// The caller's list is kept by reference, so addItem and removeItem change that list
		// directly.
		this.list = list;
		notifyDataSetChanged();
	}

	public void addItem(TopicType topicType) {
		list.add(topicType);
		notifyDataSetChanged();
	}

	/**
	 * Removes the row and returns it; a removed topic moves to the other list, so its mark flips.
	 */
	public TopicType removeItem(int position) {
		// position must be in range. For example, my topic with isMy true comes back with isMy
		// false.
		TopicType topicType = list.remove(position);
		topicType.setMy(!topicType.isMy());
		notifyDataSetChanged();
		return topicType;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_topictype, parent, false);
		}
		final TopicType topicType = getItem(position);
		((TextView) convertView.findViewById(R.id.item_topictype_name)).setText(topicType.getName());
		((TextView) convertView.findViewById(R.id.item_topictype_content)).setText(topicType.getContent());
		TextView control = (TextView) convertView.findViewById(R.id.item_topictype_control);
		control.setBackgroundResource(topicType.isMy() ? R.drawable.remove : R.drawable.ico_add);
		control.setText(topicType.isMy() ? "移除" : "添加");
		// The listener is rebuilt on every bind to capture this row's position and topic.
		// btnClickListener must be set before a tap.
		control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.click(position, topicType.getId());
			}
		});
		return convertView;
	}

	public void setBtnClickListener(BtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public interface BtnClickListener {
		void click(int position, String tid);
	}
}
