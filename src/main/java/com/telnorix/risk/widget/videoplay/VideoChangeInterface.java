/*
 * Callbacks that VideoPlayer calls when it enters full screen (setGone) and when it returns to
 * portrait (setVisible).
 */
package com.telnorix.risk.widget.videoplay;

/**
 * 视频全屏切换时通知页面隐藏或显示播放区外的内容
 */
public interface VideoChangeInterface {

	void setGone();

	void setVisible();
}
