/*
 * Adapts a list of image URLs to grid cells. Each cell is the inflated image_gridview_item view,
 * which must itself be an ImageView, since getView casts it directly. Universal Image Loader then
 * fills it asynchronously using the shared options. The pic drawable is shown while an image
 * loads, for an empty URL and after a failure.
 */
package com.telnorix.risk.widget.pictureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;

import java.util.ArrayList;

/**
 * Grid cells showing pictures by URL.
 */
public class ImageGridAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater mLayoutInflater;
	/**
	 * One options object for every cell; RGB_565 stores two bytes per pixel instead of four,
	 * halving bitmap memory, and caching in memory and on disk avoids reloading when cells scroll
	 * back in.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic)
			.showImageForEmptyUri(R.drawable.pic)
			.showImageOnFail(R.drawable.pic)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public ImageGridAdapter(ArrayList<String> list, Context context) {
		// The list is kept by reference, so later changes by the caller show up once the adapter
		// is told the data changed.
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated only when no recycled view is passed; a reused cell simply
		// receives the new position's URL below.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.image_gridview_item, parent, false);
		}
		ImageLoader.getInstance().displayImage(getItem(position), (ImageView) convertView, options);
		return convertView;
	}
}
