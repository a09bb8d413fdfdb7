/*
 * Binds CommentInfo rows: an avatar loaded through ImageLoader with a placeholder chosen by sex,
 * the name, a teacher or parent tag, the time, and the content, prefixed with the name being
 * replied to when there is one. setList replaces the list and addList appends to the current one;
 * both refresh the view. The reply control passes its row position to the BtnClickListener, which
 * must be set before a reply is tapped because click is called without a null check.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a post. The reply control shows only when the post may be commented on (state).
 */
public class CommentAdapter extends BaseAdapter {

	private List<CommentInfo> list = new ArrayList<CommentInfo>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed at construction; when true, every row shows the reply control.
	 */
	private boolean state;
	private BtnClickListener btnClickListener;

	public CommentAdapter(Context context, boolean state) {
		mLayoutInflater = LayoutInflater.from(context);
		this.state = state;
	}

	public void setList(List<CommentInfo> list) {
		// The given list is kept, not copied, and later addList calls append to it, so it must
		// allow additions.
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<CommentInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no view holder, so every view is looked up again on each bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_classring_detail, parent, false);
		}
		CommentInfo info = getItem(position);
		// Sex "2" picks the nv drawable; any other value, null included, picks nan.
		int defaultPhoto = StringUtils.isEquals("2", info.getCommentPersonSex()) ? R.drawable.nv : R.drawable.nan;
		// The options are built per row because the placeholder depends on each commenter's sex.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto)
				.showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(info.getCommentPersonLogo(),
				(ImageView) convertView.findViewById(R.id.item_comment_photo), options);
		((TextView) convertView.findViewById(R.id.item_comment_name)).setText(info.getCommentPersonName());
		TextView type = (TextView) convertView.findViewById(R.id.item_comment_type);
		// Property "1" shows the teacher tag; any other value, null included, shows the parent
		// tag.
		if (StringUtils.isEquals("1", info.getCommentPersonProperty())) {
			type.setBackgroundResource(R.drawable.role_teacher);
			type.setText("老师");
		} else {
			type.setBackgroundResource(R.drawable.role_parent);
			type.setText("家长");
		}
		((TextView) convertView.findViewById(R.id.item_comment_time)).setText(info.getCommentPersonReplaytime());
		String content = info.getCommentContent();
		// If the replied-to name is X and the content is "hi", the row shows "回复 X：hi". A blank
		// name leaves the content unchanged.
		if (!StringUtils.isBlank(info.getCommentReplayName())) {
			content = "回复 " + info.getCommentReplayName() + "：" + content;
		}
		((TextView) convertView.findViewById(R.id.item_comment_content)).setText(content);
		View reply = convertView.findViewById(R.id.item_comment_reply);
		reply.setVisibility(state ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the position of the item it showed before.
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.click(position);
			}
		});
		return convertView;
	}

	public void setBtnClickListener(BtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public interface BtnClickListener {
		/**
		 * @param i 被回复的评论序号
		 */
		void click(int i);
	}
}
