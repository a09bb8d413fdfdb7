/*
 * Wraps a MediaPlayer drawn on a SurfaceView with a play/pause button, a seek bar that follows the
 * position, and a full-screen toggle that switches the activity to landscape. setControls must
 * come first: it stores the views, registers the surface callback and sizes the play area. After
 * that, start(url) prepares the player asynchronously, and onPrepared starts playback and a
 * once-a-second seek bar updater. When mustBuy is set, start only shows the buy bar. stop releases
 * the player, which cannot be used again afterwards.
 */
package com.telnorix.risk.widget.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 视频播放器：播放/暂停、进度、全屏（横屏）与返回竖屏；需购买的视频只显示购买栏
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Created with the instance; surfaceCreated attaches it to each new display surface.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();

	private final Activity activity;
	/**
	 * Only decides whether the full-screen button is visible.
	 */
	private final boolean canFullScreen;
	/**
	 * When true, start never touches the player and only shows buyLayout.
	 */
	private final boolean mustBuy;
	/**
	 * Told to hide or show page content outside the player on each orientation switch.
	 */
	private final VideoChangeInterface changeInterface;
	/** 竖屏时播放区左右留白之和（dp） */
	private final int marginDp;
	/**
	 * Bound to the looper of the constructing thread, which must be the UI thread, since the
	 * updater it runs writes to the seek bar.
	 */
	private final Handler handler = new Handler();

	private SurfaceView surfaceView;
	private LinearLayout firstFrameLayout;
	private ImageView btnPlay;
	private SeekBar seekBar;
	private TextView tvMsg;
	private LinearLayout buyLayout;
	private LinearLayout surfaceLayout;
	private LinearLayout contentLayout;
	/**
	 * Tracks only the orientation requested through this class; setSize reads it to pick the
	 * layout branch.
	 */
	private boolean isLandscape = false;
	/**
	 * Set in onPrepared and cleared in stop; it guards the control callbacks, because start and
	 * seekTo are not allowed before preparation.
	 */
	private boolean prepared = false;

	/**
	 * Posts itself again each second only while playing, so a pause or completion ends the loop;
	 * every start posts it anew.
	 */
	private final Runnable progress = new Runnable() {
		public void run() {
			if (prepared && mediaPlayer.isPlaying()) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Only stores the settings; no view is touched until setControls.
	 */
	public VideoPlayer(Activity activity, Context context, boolean canFullScreen, boolean mustBuy,
			VideoChangeInterface changeInterface, int marginDp) {
		this.activity = activity;
		this.canFullScreen = canFullScreen;
		this.mustBuy = mustBuy;
		this.changeInterface = changeInterface;
		this.marginDp = marginDp;
	}

	public void setControls(SurfaceView surfaceView, ImageView firstFrame, LinearLayout firstFrameLayout,
			ImageView btnPlay, ImageView btnFull, SeekBar seekBar, LinearLayout buttonLayout, TextView tvMsg,
			LinearLayout buyLayout, LinearLayout surfaceLayout, LinearLayout contentLayout) {
		this.surfaceView = surfaceView;
		this.firstFrameLayout = firstFrameLayout;
		this.btnPlay = btnPlay;
		this.seekBar = seekBar;
		this.tvMsg = tvMsg;
		this.buyLayout = buyLayout;
		this.surfaceLayout = surfaceLayout;
		this.contentLayout = contentLayout;
		// Without this callback the player never gets a surface and the video has nothing to draw
		// on.
		surfaceView.getHolder().addCallback(this);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decides from the player's real state; a click before onPrepared does nothing.
				if (prepared && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else if (prepared) {
					mediaPlayer.start();
					// The updater stopped reposting during the pause, so it has to be posted again
					// here.
					handler.post(progress);
				}
			}
		});
		btnFull.setVisibility(canFullScreen ? View.VISIBLE : View.GONE);
		btnFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLandscape) {
					setPortrait();
				} else {
					setLandscape();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				// fromUser skips the updater's own setProgress calls, which would otherwise seek
				// back to the current point every second.
				if (fromUser && prepared) {
					mediaPlayer.seekTo(value);
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// isLandscape is still false here, so the first sizing uses the portrait 16:9 branch.
		setSize();
	}

	/** 开始播放该地址的视频；需购买时不播放，显示购买栏 */
	public void start(String url) {
		// The check comes before any player setup, so for a video that must be bought the player
		// stays idle and onPrepared never runs.
		if (mustBuy) {
			surfaceLayout.setVisibility(View.GONE);
			buyLayout.setVisibility(View.VISIBLE);
			return;
		}
		buyLayout.setVisibility(View.GONE);
		tvMsg.setText("正在加载…");
		try {
			// setDataSource can throw for a bad address or when the player is no longer idle, for
			// example after stop; either case only shows the failure text.
			mediaPlayer.setDataSource(url);
			// Listeners are set before prepareAsync so the prepared and completion events cannot
			// be missed.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			tvMsg.setText("视频加载失败");
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		firstFrameLayout.setVisibility(View.GONE);
		tvMsg.setText("");
		// The seek bar's range is the duration in milliseconds, the same unit as
		// getCurrentPosition in the updater and seekTo on drag.
		seekBar.setMax(mp.getDuration());
		mp.start();
		btnPlay.setSelected(true);
		// Starts the seek bar updater, which keeps running only as long as the player is playing.
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		btnPlay.setSelected(false);
		// Fills the bar because the last once-a-second tick may have stopped short of the end;
		// prepared stays true, so the play button can start the video again.
		seekBar.setProgress(seekBar.getMax());
	}

	public boolean getIsLandscape() {
		return isLandscape;
	}

	/**
	 * Sets isLandscape before setSize so the full-screen branch is taken, after hiding
	 * contentLayout and telling the page.
	 */
	public void setLandscape() {
		isLandscape = true;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		contentLayout.setVisibility(View.GONE);
		changeInterface.setGone();
		setSize();
	}

	/**
	 * Mirror of setLandscape: clears the flag, shows contentLayout, tells the page, then resizes
	 * back to 16:9.
	 */
	public void setPortrait() {
		isLandscape = false;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		contentLayout.setVisibility(View.VISIBLE);
		changeInterface.setVisible();
		setSize();
	}

	public void stop() {
		// Removing the callback first keeps the updater from calling into the released player.
		handler.removeCallbacks(progress);
		mediaPlayer.stop();
		mediaPlayer.release();
		prepared = false;
	}

	/** 竖屏时按16:9、横屏时铺满屏幕设置播放区大小 */
	private void setSize() {
		// Right after setRequestedOrientation the metrics may still describe the old orientation;
		// taking max and min in landscape gives the same size either way.
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		// Converts marginDp to pixels at the screen density.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp,
				activity.getResources().getDisplayMetrics());
		// Edits the existing params in place, so surfaceLayout must already be inside a layout
		// that gave it params.
		ViewGroup.LayoutParams params = surfaceLayout.getLayoutParams();
		if (isLandscape) {
			params.width = Math.max(screenWidth, screenHeight);
			params.height = Math.min(screenWidth, screenHeight);
		} else {
			params.width = screenWidth - margin;
			// For example, a screen 1080 pixels wide with marginDp 20 at density 3 gives 1080 - 60
			// = 1020 wide and 1020 * 9 / 16 = 573 high, after integer division.
			params.height = params.width * 9 / 16;
		}
		surfaceLayout.setLayoutParams(params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs for every newly created surface, so the player is attached again whenever the
		// surface is rebuilt.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
