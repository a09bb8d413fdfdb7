/*
 * Shows the post's pictures in a swipeable full-screen pager with a zoom-in transition, starting
 * at the "position" extra. The page indicator shows a 1-based current page over the total page
 * count.
 */
package com.telnorix.risk.activity.community;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.viewpager.JazzyViewPager;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity {

	@ViewInject(R.id.contentPager)
	private JazzyViewPager pager;

	@ViewInject(R.id.album_pagemark)
	private TextView pagemark;

	@ViewInject(R.id.album_total)
	private TextView totalTextView;

	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_album, R.string.app_name);
		ViewUtils.inject(this);
		showPage();
		initView();
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		pager.setTransitionEffect(effect);
		pager.setPageMargin(30);

	}

	private void initView() {
		setupJazziness(JazzyViewPager.TransitionEffect.ZoomIn);
		Bundle bundle = getIntent().getExtras();
		// Null and blank entries are dropped, so {a, "", b} gives 2 pages, and "position" is then
		// applied to the filtered list.
		String[] pics = bundle.getStringArray("pic");
		List<String> albums = new ArrayList<String>();
		for (int i = 0; i < pics.length; i++) {
			if (!StringUtils.isBlank(pics[i])) {
				albums.add(pics[i]);
			}
		}
		adapter = new AlbumAdapter(this, albums, pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(bundle.getInt("position"));
		// The indicator is 1-based: position 0 shows "1", followed by "/" and the total.
		pagemark.setText((bundle.getInt("position") + 1) + "");
		totalTextView.setText("/" + adapter.getCount());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with the selected page, whether it was reached by
				// swiping or set from code.
				pagemark.setText((position + 1) + "");
			}
		});
	}

}
