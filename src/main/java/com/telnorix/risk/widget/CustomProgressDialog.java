/*
 * Builds a loading dialog that shows the given message under a spinning image; the animation
 * starts in the constructor, so it is already running when the dialog is shown, and touches
 * outside do not close it.
 */
package com.telnorix.risk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;

/**
 * 加载对话框：显示旋转图标和提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.dialog_loading_text)).setText(message);
		((ImageView) findViewById(R.id.dialog_loading_img)).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.loading_anim));
	}
}
