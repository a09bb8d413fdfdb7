/*
 * Holds the FileHelper items picked for a post and shows each file, decoded, as a thumbnail.
 * Callers add items with addItem, change an item's upload state by id with updateItem, and can
 * reach the live list through getList. An upload state of 1 shows the picture at full opacity; any
 * other state shows it at 0.4.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.FileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures picked for a post. A picture not yet uploaded is shown faded; the delete icon removes
 * it and tells the listener.
 */
public class PublishImageAdapter extends BaseAdapter {

	private List<FileHelper> list = new ArrayList<FileHelper>();
	private LayoutInflater mLayoutInflater;
	private BtnClickListener btnClickListener;

	public PublishImageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public List<FileHelper> getList() {
		return list;
	}

	public void addItem(FileHelper fileHelper) {
		list.add(fileHelper);
		notifyDataSetChanged();
	}

	/**
	 * 按文件名更新上传状态
	 */
	public void updateItem(String id, int state) {
		// Every item whose id matches is updated. If none matches, nothing changes but the view
		// still refreshes. id must not be null, since equals is called on it.
		for (FileHelper f : list) {
			if (id.equals(f.getId())) {
				f.setUploadState(state);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FileHelper getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_publish_image, parent, false);
		}
		FileHelper f = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_publish_image);
		// The whole file is decoded on each bind, with no sampling or caching.
		image.setImageBitmap(BitmapFactory.decodeFile(f.getFile().getAbsolutePath()));
		image.setAlpha(f.getUploadState() == 1 ? 1f : 0.4f);
		convertView.findViewById(R.id.item_publish_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the item at the position captured at bind time and refreshes before
				// calling the listener, which must already be set.
				list.remove(position);
				notifyDataSetChanged();
				btnClickListener.click();
			}
		});
		return convertView;
	}

	public void setBtnClickListener(BtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public interface BtnClickListener {
		void click();
	}
}
