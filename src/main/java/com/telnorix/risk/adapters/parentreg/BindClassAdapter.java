/*
 * Binds a ClassModel list to rows that show each class's id and name, using a view holder kept in
 * the row tag. The list is the caller's own object, not a copy. getItem returns Object, so callers
 * must cast the result to ClassModel.
 */
package com.telnorix.risk.adapters.parentreg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.parentreg.ClassModel;

import java.util.ArrayList;

/**
 * Class rows of the class choice screen. The row keeps the class's id in a hidden TextView, which
 * the click handler reads back.
 */
public class BindClassAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ClassModel> list;

	public BindClassAdapter(LayoutInflater layoutInflater, ArrayList<ClassModel> list) {
		this.layoutInflater = layoutInflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.parentreg_bindclass_item, parent, false);
			holder = new ViewHolder();
			holder.tv_reg_classid = (TextView) convertView.findViewById(R.id.tv_reg_classid);
			holder.tv_reg_classname = (TextView) convertView.findViewById(R.id.tv_reg_classname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassModel cls = list.get(position);
		// The id is rewritten on every bind, so a recycled row always carries the id of the class
		// it now shows.
		holder.tv_reg_classid.setText(cls.id);
		holder.tv_reg_classname.setText(cls.name);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_reg_classid;
		TextView tv_reg_classname;
	}
}
