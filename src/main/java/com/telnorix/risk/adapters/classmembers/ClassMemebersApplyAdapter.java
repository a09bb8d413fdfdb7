/*
 * The check state lives in mChecked, indexed by list position, rather than in the recycled
 * CheckBox. Each holder records the position it currently shows. The checkbox listener writes
 * through that position, and getView restores the box from the array. Other code reads or changes
 * a row through its View: the student id, the apply id and the checkbox are all reached through
 * the ViewHolder in the row's tag.
 */
package com.telnorix.risk.adapters.classmembers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.ClassMembersModel;

import java.util.ArrayList;

/**
 * 家长认证申请列表：每行一个可勾选的申请。勾选状态按位置保存，行重绘后不丢失。
 */
public class ClassMemebersApplyAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<ClassMembersModel> mArrayList;
	private boolean[] mChecked;

	public ClassMemebersApplyAdapter(LayoutInflater layoutInflater, ArrayList<ClassMembersModel> arrayList) {
		mLayoutInflater = layoutInflater;
		mArrayList = arrayList;
		// Sized from the list here and never resized; every entry starts unchecked.
		mChecked = new boolean[arrayList.size()];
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.classmembers_apply_item, parent, false);
			holder.studentId = (TextView) convertView.findViewById(R.id.cbapplyitem_studentid);
			holder.applyId = (TextView) convertView.findViewById(R.id.cbapplyitem_applyid);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbapplyitem_checkbox);
			holder.studentName = (TextView) convertView.findViewById(R.id.cbapplyitem_studentname);
			holder.parentName = (TextView) convertView.findViewById(R.id.cbapplyitem_parentname);
			// The listener is attached once per inflated row. It reads holder.position when the
			// box changes, so it follows whichever item the recycled row shows now.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mChecked[holder.position] = isChecked;
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassMembersModel model = mArrayList.get(position);
		// holder.position must be updated before setChecked below. setChecked can fire the
		// listener, and with the old position the restored state would be written into the
		// previous item's slot.
		holder.position = position;
		holder.studentId.setText(model.studentId);
		holder.applyId.setText(model.applyid);
		holder.studentName.setText(model.studentName);
		holder.parentName.setText(model.parentName);
		holder.checkBox.setChecked(mChecked[position]);
		return convertView;
	}

	public boolean isCheckBoxSelected(View view) {
		// Returns false for a null view. A non-null view must be a row from this adapter, since
		// its tag is cast to ViewHolder.
		return view != null && ((ViewHolder) view.getTag()).checkBox.isChecked();
	}

	public String getStudentId(View view) {
		// Reads the id from the row's TextView, so it is the id of the item last bound to that
		// row.
		return ((ViewHolder) view.getTag()).studentId.getText().toString();
	}

	public String getApplyId(View view) {
		return ((ViewHolder) view.getTag()).applyId.getText().toString();
	}

	/** selectType 1 勾选，2 取消勾选 */
	public void selectedCheckBox(View view, int selectType) {
		// Any selectType other than 1 unchecks the box; the change reaches mChecked through the
		// checkbox listener.
		if (view != null) {
			((ViewHolder) view.getTag()).checkBox.setChecked(selectType == 1);
		}
	}

	static class ViewHolder {
		public int position;
		public TextView studentId;
		public TextView applyId;
		public CheckBox checkBox;
		public TextView studentName;
		public TextView parentName;
	}
}
