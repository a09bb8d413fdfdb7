/*
 * Pager adapter that inflates one ImageView per URL in the list and loads the picture through the
 * shared ImageLoader. Pages are created in instantiateItem and removed in destroyItem. The
 * ImageView itself is the page key, which isViewFromObject compares by identity. The pager passed
 * to the constructor is not kept.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravotix.android.common.view.viewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;

import java.util.List;

/**
 * One full-screen page per picture URL.
 */
public class AlbumAdapter extends PagerAdapter {

	private List<String> list;
	private LayoutInflater mLayoutInflater;
	/**
	 * Uses one placeholder for loading, an empty URL and a failure. Images are cached in memory
	 * and on disk and rotated by their EXIF data, and RGB_565 uses two bytes per pixel instead of
	 * four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic)
			.showImageForEmptyUri(R.drawable.pic)
			.showImageOnFail(R.drawable.pic)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public AlbumAdapter(Context context, List<String> list, JazzyViewPager pager) {
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = (ImageView) mLayoutInflater.inflate(R.layout.item_album_photo, container, false);
		ImageLoader.getInstance().displayImage(list.get(position), image, options);
		// The page must be attached to the container before it is returned, since destroyItem
		// later removes that same view.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
