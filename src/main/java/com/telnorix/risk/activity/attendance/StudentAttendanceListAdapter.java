/*
 * Adapter that shows each absence record from a JSON array as one row, with the date as month and
 * day and the REASON text. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.parentrisk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：StudentAttendanceListAdapter
 * 功能描述：学生缺课listview的adapter
 */
public class StudentAttendanceListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored as given by the caller; getCount and getView read it on every call.
	 */
	private JSONArray data;

	public StudentAttendanceListAdapter(Context context, JSONArray ja) {
		mContext = context;
		data = ja;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position does not hold a JSON object.
		JSONObject jo = null;
		try {
			jo = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_studentattendance, parent, false);
			holder.tvDate = (TextView) convertView.findViewById(R.id.studentattendance_tvDate);
			holder.tvReason = (TextView) convertView.findViewById(R.id.studentattendance_tvReason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A record missing ATTDATETIME or REASON is skipped here, so a recycled row keeps the text
		// it showed before.
		try {
			JSONObject jo = data.getJSONObject(position);
			String attdatetime = jo.getString("ATTDATETIME");
			String[] date = attdatetime.split("-");
			String reason = jo.getString("REASON");
			
			// ATTDATETIME is split on hyphens and parts 1 and 2 are the month and day, so text
			// ending in "-03-07" shows as 03月07日.
			holder.tvDate.setText(date[1] + "月" + date[2] + "日");
			holder.tvReason.setText(reason);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Keeping the row's views in its tag means findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		public TextView tvDate;
		public TextView tvReason;
	}
}
