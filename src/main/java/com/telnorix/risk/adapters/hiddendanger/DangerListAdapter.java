/*
 * Binds DangerBean rows using a view holder kept in the row tag. setList replaces the list, and
 * addList appends to it for further pages; both refresh the view. Each row shows the find time,
 * type name, area name and content, plus the first picture path when the bean has one. The options
 * are built once and shared by all rows.
 */
package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.DangerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for hazard rows: the first picture, find time, type, area and text.
 */
public class DangerListAdapter extends BaseAdapter {

	private List<DangerBean> list;
	private LayoutInflater mLayoutInflater;
	/**
	 * Uses one placeholder for loading, an empty URL and a failure. Images are cached in memory
	 * and on disk, rotated by their EXIF data, and decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	public DangerListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<DangerBean>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<DangerBean> list) {
		// The given list is used directly, and later addList calls append to it.
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<DangerBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public DangerBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's views so that findViewById runs only when the row is inflated.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView findTime, state, checkArea, content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_hdanger, parent, false);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.hdangercount_ivImg);
			vh.findTime = (TextView) convertView.findViewById(R.id.hdangercount_tvFindTime);
			vh.state = (TextView) convertView.findViewById(R.id.hdangercount_tvState);
			vh.checkArea = (TextView) convertView.findViewById(R.id.hdangercount_tvCheckArea);
			vh.content = (TextView) convertView.findViewById(R.id.hdangercount_tvContent);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DangerBean bean = getItem(position);
		vh.findTime.setText(bean.getTime());
		vh.state.setText(bean.getHtypename());
		vh.checkArea.setText(bean.getAreaname());
		vh.content.setText(bean.getHcontent());
		String[] pics = bean.getFilepath();
		// Both branches set visibility, because a recycled row may still be GONE from an earlier
		// item without pictures. Only pics[0] is shown.
		if (pics != null && pics.length > 0) {
			vh.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pics[0], vh.img, options);
		} else {
			vh.img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
