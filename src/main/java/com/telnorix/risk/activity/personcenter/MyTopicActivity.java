/*
 * Shows two topic lists in a swipeable pager, with a pair of radio-button tabs and a sliding
 * underline cursor. onCreate injects the annotated views, builds the pager with a type-2 list on
 * page 0 and a type-1 list on page 1, then sizes the cursor to half the screen width. Tab clicks
 * move the pager. Every page change, from a swipe or a tab click, goes through the page-change
 * listener, which slides the cursor and checks the matching tab. currIndex holds the previous page
 * between these calls.
 */
package com.telnorix.risk.activity.personcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mytopic)
public class MyTopicActivity extends FragmentActivity {

	@ViewInject(R.id.actvity_attend_pager)
	private ViewPager mPager;

	@ViewInject(R.id.cursor)
	private ImageView cursor;

	@ViewInject(R.id.classcircle)
	private RadioButton classcircle;
	@ViewInject(R.id.topiccircle)
	private RadioButton topiccircle;

	/**
	 * Half the screen width in pixels, set by initImageView. It is both the cursor's width and the
	 * distance the cursor slides between tabs.
	 */
	private int imagewidth;
	// 标签页面列表
	private List<Fragment> fragments;
	// 当前页卡编号
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before initView, because initView uses mPager, cursor and the tab
		// buttons through the injected fields.
		ViewUtils.inject(this);
		initView();
	}

	// 初始化ViewPager
	private void initViewPager() {
		fragments = new ArrayList<Fragment>();

		TopicListFragment classCircleFragment = new TopicListFragment();
		classCircleFragment.setType(2);
		TopicListFragment topicFragment = new TopicListFragment();
		topicFragment.setType(1);

		fragments.add(classCircleFragment);
		fragments.add(topicFragment);

		// The adapter keeps this same list, so the order of the add calls above sets the page
		// positions.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				fragments));
		// 设置默认页为第一页
		mPager.setCurrentItem(0);
		// The listener is registered after setCurrentItem(0), so that first selection never
		// reaches onPageSelected and currIndex keeps its starting value of 0.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	// 初始化滑动线
	private void initImageView() {
		// 获取ScreenW
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division, so an odd width drops the remainder: 1081 pixels gives a 540-pixel
		// cursor.
		imagewidth = screenW / 2;
		// The height is R.dimen.line_height, which the resources already give in pixels.
		cursor.setLayoutParams(new LinearLayout.LayoutParams(imagewidth,
				getResources().getDimensionPixelSize(R.dimen.line_height)));
	}

	// 初始化控件
	private void initView() {

		((TextView)findViewById(R.id.tv_title)).setText(R.string.mytopic);

		initViewPager();

		initImageView();
	}

	@OnClick({ R.id.classcircle, R.id.topiccircle, R.id.title_back })
	// 绑定了点击事件，注解处理免findviewById
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.classcircle:
			// Tab 0 is the type-2 list. The tab order must match the order of fragments.
			mPager.setCurrentItem(0);
			// A RadioButton's toggle only checks it. A button that is already checked stays
			// checked.
			classcircle.toggle();
			break;

		case R.id.topiccircle:
			mPager.setCurrentItem(1);
			topiccircle.toggle();
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	// view滑动
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The same list object as the activity's fragments field, so page positions follow its
		 * order.
		 */
		private List<Fragment> mFragments;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.mFragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the already built fragment for the position instead of creating a new one.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	// 页面切换事件，移动滑动线
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only a move between the two pages builds an animation. From page 1 to page 0 the
			// cursor slides from x=imagewidth to 0, and from page 0 to page 1 it slides from 0 to
			// imagewidth.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(imagewidth, 0, 0, 0);
					classcircle.toggle();
				}
				break;

			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, imagewidth, 0, 0);
					topiccircle.toggle();
				}
				break;
			}
			// Recorded before the animation starts, so the next selection compares against this
			// page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// With the fill-after setting above, the cursor takes 300 ms to slide and then stays
			// under the new tab.
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
