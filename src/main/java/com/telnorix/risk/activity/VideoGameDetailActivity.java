/*
 * Plays one video and shows its title and description, all taken from the launching intent's
 * extras. onCreate runs four steps in order: it reads the extras, looks up the views, attaches
 * listeners, then calls loadData. loadData fills the text and builds a VideoPlayer over the
 * layout's surface, buttons and seek bar before starting playback. The detail panel is revealed a
 * second later by visibleAsync. The player calls back through setGone and setVisible to hide or
 * show the header, the side views and the grey background, and onBackPressed leaves landscape
 * before it leaves the screen.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.widget.videoplay.VideoChangeInterface;
import com.telnorix.risk.widget.videoplay.VideoPlayer;

/** 视频详情 */
public class VideoGameDetailActivity extends Activity implements
		VideoChangeInterface {
	private VideoPlayer videoPlayer;
	private String vcotnent_param;
	private String vtitle_param;
	private String vpath_param;
	private String vpubdate_param;
	private TextView tv_game_title_d;
	private TextView tv_playcount_d;
	private TextView tv_gamecontent_d;
	// 返回、分享图片
	private ImageView iv_video_back;
	private ImageView iv_video_share;
	private LinearLayout linearLayout_title;
	private LinearLayout mLinearLayoutVideoDetail;
	// 动画效果
	private LinearLayout ll_videodetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videogame_detail);
		getIntentParams();
		getControls();
		setControlsListener();
		loadData();
	}

	/** 获取页面传过来的参数值 */
	private void getIntentParams() {
		// Extras that were not supplied stay null, and setText then shows nothing for the title or
		// content.
		if (getIntent() != null) {
			vpath_param = getIntent().getStringExtra("path");// 路径
			vtitle_param = getIntent().getStringExtra("title");// 标题
			vcotnent_param = getIntent().getStringExtra("content");// 内容
			vpubdate_param = getIntent().getStringExtra("pubdate");// 发布时间
		}
	}

	/** 获取控件 */
	private void getControls() {
		linearLayout_title = (LinearLayout) findViewById(R.id.ll_common_head);
		ll_videodetail = (LinearLayout) findViewById(R.id.ll_videodetail);
		// 图片
		iv_video_back = (ImageView) findViewById(R.id.iv_common_back);
		iv_video_share = (ImageView) findViewById(R.id.iv_common_share);
		// 文本
		TextView tv_title_content = (TextView) findViewById(R.id.tv_common_action);
		// The header's action text and share icon are hidden for this screen.
		tv_title_content.setVisibility(View.GONE);
		iv_video_share.setVisibility(View.GONE);
		// 游戏名称、观看次数、游戏内容
		tv_game_title_d = (TextView) findViewById(R.id.tv_game_name_d);
		tv_playcount_d = (TextView) findViewById(R.id.tv_playcount_d);
		tv_gamecontent_d = (TextView) findViewById(R.id.tv_gamecontent_d);
		mLinearLayoutVideoDetail = (LinearLayout) findViewById(R.id.videogamedetail);
		
		((TextView) findViewById(R.id.tv_common_title)).setText("亲子乐园");
		tv_playcount_d.setVisibility(View.GONE);
	}

	/** 事件 */
	private void setControlsListener() {
		iv_video_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		iv_video_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/** 加载数据 */
	private void loadData() {
		tv_game_title_d.setText(vtitle_param);
		tv_gamecontent_d.setText(vcotnent_param);
		loadVideo();
	}

	/** 加载视频 */
	@SuppressLint("NewApi")
	private void loadVideo() {
		SurfaceView surfaceView1 = (SurfaceView) findViewById(R.id.surfaceView1_vd);
		ImageView imageView = (ImageView) findViewById(R.id.ImageView_vd);
		final LinearLayout linearLayout_firstFrame = (LinearLayout) findViewById(R.id.LinearLayout_firstFrame_vd);
		ImageView btnPlayUrl = (ImageView) findViewById(R.id.btnPlayUrl_vd);
		ImageView btnFull = (ImageView) findViewById(R.id.btnFull_vd);
		SeekBar skbProgress = (SeekBar) findViewById(R.id.skbProgress_vd);
		LinearLayout buttonLinearLayout = (LinearLayout) findViewById(R.id.buttonLinearLayout_vd);
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg_vd);
		LinearLayout BuyLinearLayout = (LinearLayout) findViewById(R.id.BuyLinearLayout_vd);
		final LinearLayout surfaceViewLinearLayout = (LinearLayout) findViewById(R.id.surfaceViewLinearLayout_vd);
		final LinearLayout ll_videocontent = (LinearLayout) findViewById(R.id.ll_videocontent_vd);

		// videoPlayer is set only here, and onBackPressed dereferences it, so loadVideo must
		// already have run from onCreate.
		videoPlayer = new VideoPlayer(this, this.getBaseContext(), true, false,
				this, 16);
		videoPlayer.setControls(surfaceView1, imageView,
				linearLayout_firstFrame, btnPlayUrl, btnFull, skbProgress,
				buttonLinearLayout, tv_msg, BuyLinearLayout,
				surfaceViewLinearLayout, ll_videocontent);
		// The path extra is appended to a fixed host to form the stream URL.
		videoPlayer.start("http://media-host.example" +vpath_param);
		new visibleAsync().execute();
	}

	// 加载动画效果
	public class visibleAsync extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			ll_videodetail.setVisibility(View.VISIBLE);
		}
	}

	// 事件
	@Override
	public void onBackPressed() {
		// In landscape, back only returns the player to portrait. Otherwise playback is stopped if
		// it is running, and the screen closes.
		if (videoPlayer.getIsLandscape()) {
			videoPlayer.setPortrait();
		} else {
			if (videoPlayer.mediaPlayer.isPlaying()) {
				videoPlayer.stop();
			}
			finish();
		}
	}

	// 隐藏播放页面的遮盖
	@Override
	public void setGone() {
		// Hides both side views and the header and switches the detail area to a black background;
		// setVisible reverses each step and restores the grey background.
		View v_vleft = findViewById(R.id.v_videoleft8);
		View v_vright = findViewById(R.id.v_videoright8);
		v_vleft.setVisibility(View.GONE);
		v_vright.setVisibility(View.GONE);
		linearLayout_title.setVisibility(View.GONE);
		mLinearLayoutVideoDetail.setBackgroundResource(R.color.black);
	}

	// 显示播放页面的遮盖
	@Override
	public void setVisible() {
		View v_vleft = findViewById(R.id.v_videoleft8);
		View v_vright = findViewById(R.id.v_videoright8);
		v_vleft.setVisibility(View.VISIBLE);
		v_vright.setVisibility(View.VISIBLE);
		linearLayout_title.setVisibility(View.VISIBLE);
		mLinearLayoutVideoDetail.setBackgroundResource(R.color.gray_background);
	}
}
