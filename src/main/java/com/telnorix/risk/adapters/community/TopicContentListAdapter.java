/*
 * Reuses the personcenter adapter's row binding with the item_topiclist layout, then sets the like
 * icon from the item's isLike flag.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telnorix.parentrisk.R;

/**
 * Everyone's posts: the rows of the personcenter list without the delete icon, with the user's
 * like shown.
 */
public class TopicContentListAdapter extends com.telnorix.risk.adapters.personcenter.TopicContentListAdapter {

	public TopicContentListAdapter(Context context) {
		super(context, R.layout.item_topiclist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Both branches set the icon, so a recycled row never keeps the previous item's icon.
		view.findViewById(R.id.item_topiclist_icon_like).setBackgroundResource(
				getItem(position).isLike() ? R.drawable.ico_praise_on : R.drawable.ico_praise);
		return view;
	}
}
