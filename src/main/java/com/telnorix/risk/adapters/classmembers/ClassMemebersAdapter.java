/*
 * Fills the rows of a list with a child's name and sex and each parent's name and phone, taken
 * from a ClassMembersModel list. The five TextViews are looked up once per inflated row and kept
 * in a ViewHolder stored as the row's tag, then reused when the list recycles the row. The list is
 * the caller's own object, not a copy, so the caller's changes appear once the list refreshes.
 */
package com.telnorix.risk.adapters.classmembers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.ClassMembersModel;

import java.util.ArrayList;

/**
 * 班级成员列表：幼儿姓名及其父母的姓名、电话
 */
public class ClassMemebersAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<ClassMembersModel> mArrayList;

	public ClassMemebersAdapter(LayoutInflater layoutInflater, ArrayList<ClassMembersModel> arrayList) {
		mLayoutInflater = layoutInflater;
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public ClassMembersModel getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row must be inflated; otherwise the holder is taken from
		// the recycled row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.classmembers_children_item, parent, false);
			holder.childName = (TextView) convertView.findViewById(R.id.cbchilditem_childname);
			holder.fatherName = (TextView) convertView.findViewById(R.id.cbchilditem_fathername);
			holder.fatherPhone = (TextView) convertView.findViewById(R.id.cbchilditem_fatherphone);
			holder.motherName = (TextView) convertView.findViewById(R.id.cbchilditem_mothername);
			holder.motherPhone = (TextView) convertView.findViewById(R.id.cbchilditem_motherphone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassMembersModel model = mArrayList.get(position);
		// The sex is shown in full-width parentheses after the name, so name X and sex Y show as
		// "X（Y）".
		holder.childName.setText(model.studentName + "（" + model.studentSex + "）");
		holder.fatherName.setText(model.fatherName);
		holder.fatherPhone.setText(model.fatherPhone);
		holder.motherName.setText(model.motherName);
		holder.motherPhone.setText(model.motherPhone);
		return convertView;
	}

	/**
	 * Holds the row's views so that rebinding skips findViewById.
	 */
	static class ViewHolder {
		public TextView childName;
		public TextView fatherName;
		public TextView fatherPhone;
		public TextView motherName;
		public TextView motherPhone;
	}
}
