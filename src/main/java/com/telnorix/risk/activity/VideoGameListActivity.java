/*
 * Lists videos two to a row. onCreate sets the layout, looks up the list container and runs an
 * AsyncTaskUtils query against the video list service, whose JSONArray result goes to
 * LoadListData. Each row is one inflated item layout with a left and a right half. Tapping a
 * thumbnail opens VideoGameDetailActivity with that item's path, name, brief and publish time.
 * Thumbnails load through Universal Image Loader, with one placeholder used for loading, empty and
 * failed images.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** 视频列表 */
public class VideoGameListActivity extends BaseActivity {
	private LinearLayout ll_video_list;
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentViewItem(R.layout.videogame_list, "亲子乐园");
		layoutInflater = LayoutInflater.from(getBaseContext());
		getControls();
		// The query passes the service name and an empty JSON array, whose string form is "[]", as
		// its two arguments, and the anonymous getResult receives the reply.
		new AsyncTaskUtils(this, 0) {
			@Override
			public void getResult(JSONArray result) {
				LoadListData(result);
			}
		}
		// 查询视频列表的服务接口
		.execute("com.telnorix.parent" + ".videogame.QueryVideoGameService",
				new JSONArray().toString());
	}

	/** 获取控件 */
	private void getControls() {
		ll_video_list = (LinearLayout) findViewById(R.id.ll_video_list);
	}

	/** 加载列表数据，每行显示两条 */
	@SuppressLint("InflateParams")
	private void LoadListData(JSONArray jsonObjs) {
		// A null or empty result leaves the list with no rows.
		if (jsonObjs == null || jsonObjs.length() == 0) {

		} else {
			// Declared outside the loop so that the row inflated at an even index is still held
			// when the next, odd index fills its right half.
			View view = null; // 每个item
			for (int i = 0; i < jsonObjs.length(); i++) {
				try {
					JSONObject jobj = jsonObjs.getJSONObject(i); // 取出BEAN的每一个数据(jsonObject和jsonarray，符号为{}和[])
					// A missing key throws JSONException before any view is touched, and the catch
					// at the end of the loop body skips the rest of that item only.
					final String id = jobj.getString("GVID");
					final String name = jobj.getString("GNAME");
					final String pubdatetime = jobj.getString("PUBDATETIME");
					final String brief = jobj.getString("BRIEF");// 介绍
					final String vpath = jobj.getString("VPATH");// 路径
					final String imagePath = jobj.getString("IMAGEPATH");// 图片地址
					if (i % 2 == 0) { // 左侧，新建一行
						view = layoutInflater.inflate(
								R.layout.videogame_list_item, null);
						TextView tv_id = (TextView) view
								.findViewById(R.id.tv_video_id_left);
						TextView tv_path = (TextView) view
								.findViewById(R.id.tv_video_path_left);
						TextView tv_pdate = (TextView) view
								.findViewById(R.id.tv_video_pdate_left);
						TextView tv_video_title = (TextView) view
								.findViewById(R.id.tv_video_item_title_left);
						TextView tv_video_content = (TextView) view
								.findViewById(R.id.tv_video_item_content_left);
						ImageView tv_video = (ImageView) view
								.findViewById(R.id.tv_video_item_left);
						// The left image's view id is replaced by the item index. The click
						// listener relies on the captured final values, not on the id.
						tv_video.setId(i);
						tv_id.setText(id);
						tv_path.setText(vpath);
						tv_pdate.setText(pubdatetime);
						tv_video_title.setText(name);
						tv_video_content.setText(brief);
						tv_video.setOnClickListener(new View.OnClickListener() {// 点击事件为当前内容开启新页面，同时接参
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										VideoGameListActivity.this,
										VideoGameDetailActivity.class);
								intent.putExtra("path", vpath);
								intent.putExtra("title", name);
								intent.putExtra("content", brief);
								intent.putExtra("pubdate", pubdatetime);
								startActivity(intent);// 启动意向，打开一个新的页面
							}
						});
						try {
							String url = "http://media-host.example"+imagePath;
							int stub_id = R.drawable.qzlydefault; // 此处不一定只是大头贴，可以是其他默认图
							// RGB_565 uses two bytes per pixel instead of four, and images are
							// cached both in memory and on disc.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(stub_id)
									.showImageForEmptyUri(stub_id)
									.showImageOnFail(stub_id).cacheInMemory(true)
									.cacheOnDisc(true).considerExifParams(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader.getInstance().displayImage(url,
									tv_video, options);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else { // 右侧，使用上一条新建的行
						TextView tv_id = (TextView) view
								.findViewById(R.id.tv_video_id_right);
						TextView tv_path = (TextView) view
								.findViewById(R.id.tv_video_path_right);
						TextView tv_pdate = (TextView) view
								.findViewById(R.id.tv_video_pdate_right);
						TextView tv_video_title = (TextView) view
								.findViewById(R.id.tv_video_item_title_right);
						TextView tv_video_content = (TextView) view
								.findViewById(R.id.tv_video_item_content_right);
						ImageView tv_video = (ImageView) view
								.findViewById(R.id.tv_video_item_right);
						tv_id.setText(id);
						tv_path.setText(vpath);
						tv_pdate.setText(pubdatetime);
						tv_video_title.setText(name);
						tv_video_content.setText(brief);
						tv_video.setOnClickListener(new View.OnClickListener() {// 点击事件为当前内容开启新页面，同时接参
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												VideoGameListActivity.this,
												VideoGameDetailActivity.class);
										intent.putExtra("path", vpath);
										intent.putExtra("title", name);
										intent.putExtra("content", brief);
										intent.putExtra("pubdate", pubdatetime);
										startActivity(intent);// 启动意向，打开一个新的页面
									}
								});

						// Unlike the left half, these lines have no try block of their own, so a
						// failure here falls to the catch for the whole item.
						String url = "http://media-host.example"+imagePath;
						int stub_id = R.drawable.qzlydefault; // 此处不一定只是大头贴，可以是其他默认图
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(stub_id)
								.showImageForEmptyUri(stub_id)
								.showImageOnFail(stub_id).cacheInMemory(true)
								.cacheOnDisc(true).considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader.getInstance().displayImage(url, tv_video,
								options);
					}

					// For example, with five items, rows start at indexes 0, 2 and 4. Index 4 is
					// the last one and 5 is odd, so the third row's right half is hidden.
					if (i == jsonObjs.length() - 1
							&& jsonObjs.length() % 2 != 0) { // 如果是最后一条数据，并且是单数，将item2隐藏
						LinearLayout ll = (LinearLayout) view
								.findViewById(R.id.ll_video_item_right);
						ll.setVisibility(View.GONE);
					}
					// The row is attached as soon as it is created at an even index, and the odd
					// index that follows fills that same, already attached view.
					if (i % 2 == 0) { // an odd index fills the row added before it
						ll_video_list.addView(view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
