/*
 * Plays the video named by the "path" extra, with a WebView below it that loads the "detailurl"
 * extra. The activity passes its views to VideoPlayer through setControls and only then calls
 * start. It also passes itself as the VideoChangeInterface, so the player can hide or show the
 * detail area through setGone and setVisible. Pressing back first returns a landscape player to
 * portrait; a second press stops any playback and closes the activity.
 */
package com.telnorix.risk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.widget.videoplay.VideoChangeInterface;
import com.telnorix.risk.widget.videoplay.VideoPlayer;

/**
 * 网页中点播的视频：播放器在上，详情页在下；需购买（buy为"1"）时显示购买栏
 */
public class PlayVideoActivity extends Activity implements VideoChangeInterface {

	private VideoPlayer videoPlayer;
	private LinearLayout linearLayout_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.testvideo);
		linearLayout_detail = (LinearLayout) findViewById(R.id.linearLayout_detail);
		String detailUrl = getIntent().getStringExtra("detailurl");
		// If detailurl is absent or empty, the WebView is left unloaded.
		if (detailUrl != null && detailUrl.length() > 0) {
			((WebView) findViewById(R.id.webView_video)).loadUrl(detailUrl);
		}
		// The fourth argument is true only when the buy extra is exactly "1"; null or any other
		// value gives false.
		videoPlayer = new VideoPlayer(this, getBaseContext(), true,
				"1".equals(getIntent().getStringExtra("buy")), this, 0);
		// Every control is handed over here before start is called with the path.
		videoPlayer.setControls((SurfaceView) findViewById(R.id.surfaceView1),
				(ImageView) findViewById(R.id.ImageView),
				(LinearLayout) findViewById(R.id.LinearLayout_firstFrame),
				(ImageView) findViewById(R.id.btnPlayUrl), (ImageView) findViewById(R.id.btnFull),
				(SeekBar) findViewById(R.id.skbProgress),
				(LinearLayout) findViewById(R.id.buttonLinearLayout),
				(TextView) findViewById(R.id.tv_msg),
				(LinearLayout) findViewById(R.id.BuyLinearLayout),
				(LinearLayout) findViewById(R.id.surfaceViewLinearLayout), linearLayout_detail);
		videoPlayer.start(getIntent().getStringExtra("path"));
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only switches to portrait and the activity stays open.
		if (videoPlayer.getIsLandscape()) {
			videoPlayer.setPortrait();
		} else {
			// stop is called only while the media player is playing; finish follows in either
			// case.
			if (videoPlayer.mediaPlayer.isPlaying()) {
				videoPlayer.stop();
			}
			finish();
		}
	}

	@Override
	public void setGone() {
		linearLayout_detail.setVisibility(View.GONE);
	}

	@Override
	public void setVisible() {
		linearLayout_detail.setVisibility(View.VISIBLE);
	}
}
