/*
 * Shows the menu layout as a popup across the full width. The camera and gallery items call the
 * caller's listener, which tells them apart by view id; cancel only closes the popup.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telnorix.parentrisk.R;

/**
 * 选择图片来源的弹出窗口：拍照、图库、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// The last argument, true, makes the popup focusable so it can take the back key.
		super(LayoutInflater.from(context).inflate(R.layout.menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.photograph).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.gallery).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(R.style.AnimBottom);
		// A background drawable lets the popup be dismissed by a touch outside it. The value is
		// black at alpha 0x80, about half transparent.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
