/*
 * Feeds a list view with topic rows: each row shows the publisher's avatar, name, time, text,
 * comment and like counts, up to three pictures and, where the layout has one, a delete icon. Rows
 * are inflated from the layout given to the constructor and reused through a ViewHolder kept in
 * the view's tag, so getView must reset every field it shows. Content pictures load through the
 * shared ImageLoader with options built once in the constructor. Avatars get per-row options
 * because their placeholder depends on sex. Taps on the delete icon go, with the row's position,
 * to the ButtonClick set by setOnClick.
 */
package com.telnorix.risk.adapters.personcenter;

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
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicContentListAdapter extends BaseAdapter {

	/**
	 * Backing list. After setList it is the caller's own list, so addList and removeItem change
	 * that list too. It must not be null, since getCount calls size on it.
	 */
	private List<TopicContent> list;
	private LayoutInflater mLayoutInflater;
	/**
	 * Layout resource inflated for every new row.
	 */
	private int layout;

	public TopicContentListAdapter(Context context) {
		this(context, R.layout.item_mytopiclist);
	}

	/**
	 * layout: the row, with the ids of item_mytopiclist; without item_topiclist_del there is no
	 * delete.
	 */
	protected TopicContentListAdapter(Context context, int layout) {
		this.layout = layout;
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<TopicContent>();

		// Must run before any getView, which passes the options field to every content picture
		// load.
		initOptions();
	}

	/**
	 * Loading, empty-URI and failure images are all pic, and memory and disk caching are on.
	 * Bitmaps decode as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.pic) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Replaces the data and redraws; the list is kept, not copied.
	 */
	public void setList(List<TopicContent> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends the given items after the existing rows and redraws.
	 */
	public void addList(List<TopicContent> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * which is a row index, as passed to ButtonClick.onClick. An index outside 0 to getCount()-1
	 * makes List.remove throw IndexOutOfBoundsException.
	 */
	public void removeItem(int which) {
		this.list.remove(which);
		notifyDataSetChanged();
	}

	@Override
	public TopicContent getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so a row's id shifts when rows before it are removed or
	 * added.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated. del
	 * stays null if the layout has no item_topiclist_del.
	 */
	public class ViewHolder {
		public CircleImageView pubPhoto;
		public TextView publisher;
		public TextView pubTime;
		public EllipsizingTextView content;
		public TextView comment,like;
		public DynamicHeightImageView contentPic1, contentPic2, contentPic3;
		public ImageView del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// New row: inflate without attaching, since the list view adds it. Then look up the
		// children once and store the holder as the tag for reuse.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					layout, parent, false);

			vh = new ViewHolder();
			vh.pubPhoto = (CircleImageView) convertView
					.findViewById(R.id.item_topiclist_photo);
			vh.publisher = (TextView) convertView
					.findViewById(R.id.item_topiclist_name);
			vh.pubTime = (TextView) convertView
					.findViewById(R.id.item_topiclist_time);
			vh.content = (EllipsizingTextView) convertView
					.findViewById(R.id.item_topiclist_content);
			// Max lines and picture height ratios are set only here; recycled rows keep them.
			vh.content.setMaxLines(3);
			vh.comment = (TextView) convertView
					.findViewById(R.id.item_topiclist_comment);
			vh.like = (TextView) convertView
					.findViewById(R.id.item_topiclist_like);
			
			vh.contentPic1 = (DynamicHeightImageView) convertView
					.findViewById(R.id.item_topiclist_image_1);
			vh.contentPic1.setHeightRatio(1.0);
			vh.contentPic2 = (DynamicHeightImageView) convertView
					.findViewById(R.id.item_topiclist_image_2);
			vh.contentPic2.setHeightRatio(1.0);
			vh.contentPic3 = (DynamicHeightImageView) convertView
					.findViewById(R.id.item_topiclist_image_3);
			vh.contentPic3.setHeightRatio(1.0);
			vh.del = (ImageView) convertView
					.findViewById(R.id.item_topiclist_del);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TopicContent tc = getItem(position);
		// Placeholder avatar: nv when the publisher sex is "2", nan otherwise. It is shown while
		// loading, for an empty URI or on failure, and directly when there is no photo URL.
		int defaultPhoto = R.drawable.nan;
		if (StringUtils.isEquals("2", tc.getPublisherSex())) {
			defaultPhoto = R.drawable.nv;
		}
		if (tc.getPublisherphoto() != null) {
			// Built per row rather than reused, because the placeholder varies by sex.
			DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultPhoto) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(defaultPhoto) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultPhoto) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
			ImageLoader.getInstance().displayImage(tc.getPublisherphoto(),
					vh.pubPhoto, avatarOptions);
		} else {
			// Set directly so a recycled row does not keep the previous publisher's avatar.
			vh.pubPhoto.setImageResource(defaultPhoto);
		}
		
		vh.publisher.setText(tc.getPublisherName());
		vh.pubTime.setText(tc.getTime());
		vh.content.setText(tc.getContent());
		vh.comment.setText(tc.getComment());
		vh.like.setText(tc.getLike());

		// All three pictures are made visible first because a recycled row may have hidden some.
		// Each branch then hides the ones it does not fill: for example, two URLs load into the
		// first two views and the third is set GONE.
		vh.contentPic1.setVisibility(View.VISIBLE);
		vh.contentPic2.setVisibility(View.VISIBLE);
		vh.contentPic3.setVisibility(View.VISIBLE);
		
		List<String> imgs = tc.getPic();
		if (imgs != null && imgs.size() > 0) {
			if (imgs.size() == 1) {
				ImageLoader.getInstance().displayImage(imgs.get(0),
						vh.contentPic1, options);
				vh.contentPic2.setVisibility(View.GONE);
				vh.contentPic3.setVisibility(View.GONE);
			} else if (imgs.size() == 2) {
				ImageLoader.getInstance().displayImage(imgs.get(0),
						vh.contentPic1, options);
				ImageLoader.getInstance().displayImage(imgs.get(1),
						vh.contentPic2, options);
				vh.contentPic3.setVisibility(View.GONE);
			} else if (imgs.size() == 3) {
				ImageLoader.getInstance().displayImage(imgs.get(0),
						vh.contentPic1, options);
				ImageLoader.getInstance().displayImage(imgs.get(1),
						vh.contentPic2, options);
				ImageLoader.getInstance().displayImage(imgs.get(2),
						vh.contentPic3, options);
			}
		}else{
			// A null or empty picture list hides all three picture views.
			vh.contentPic1.setVisibility(View.GONE);
			vh.contentPic2.setVisibility(View.GONE);
			vh.contentPic3.setVisibility(View.GONE);
		}
		
		// Only layouts that contain the delete icon get a listener.
		if (vh.del != null) {
			// A fresh listener is set on every bind so a recycled row reports its current
			// position, not the one it was first built for. setOnClick must have been called
			// before a tap, since buttonClick is used without a check.
			vh.del.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					buttonClick.onClick(position);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Receiver for delete taps; null until setOnClick is called.
	 */
	private ButtonClick buttonClick;
	
	public void setOnClick (ButtonClick onClick) {
		this.buttonClick = onClick;
	}
	
	/**
	 * Called with the tapped row's position, which fits getItem and removeItem.
	 */
	public interface ButtonClick {
		void onClick(int which);
	}
	
	/**
	 * Shared options for content pictures, set in initOptions from the constructor.
	 */
	private DisplayImageOptions options;
}
