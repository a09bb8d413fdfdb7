/*
 * Binds a SchoolModel list to rows that show each school's id, name and address, using a view
 * holder kept in the row tag. The list is the caller's own object, not a copy. getItem returns
 * Object, so callers must cast the result to SchoolModel.
 */
package com.telnorix.risk.adapters.parentreg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.parentreg.SchoolModel;

import java.util.ArrayList;

/**
 * School rows of the binding screen. The row keeps the school's id in a hidden TextView, which
 * the click handler reads back.
 */
public class BindSchoolAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<SchoolModel> list;

	public BindSchoolAdapter(LayoutInflater layoutInflater, ArrayList<SchoolModel> list) {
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
			convertView = layoutInflater.inflate(R.layout.parentreg_bindscholl_item, parent, false);
			holder = new ViewHolder();
			holder.tv_schoolid = (TextView) convertView.findViewById(R.id.tv_schoolid);
			holder.tv_schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
			holder.tv_schooladdress = (TextView) convertView.findViewById(R.id.tv_schooladdress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolModel school = list.get(position);
		// The id is rewritten on every bind, so a recycled row always carries the id of the school
		// it now shows, with that school's name and address beside it.
		holder.tv_schoolid.setText(school.id);
		holder.tv_schoolname.setText(school.name);
		holder.tv_schooladdress.setText(school.address);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_schoolid;
		TextView tv_schoolname;
		TextView tv_schooladdress;
	}
}
