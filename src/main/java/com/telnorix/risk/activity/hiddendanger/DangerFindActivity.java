/*
 * Shows three pages of danger lists (types 1, 2 and 3) in a ViewPager, with a row of radio buttons
 * and a sliding cursor image under them. onCreate injects the views, then initView sets the title,
 * builds the pager with its adapter and page listener, and sizes the cursor to one third of the
 * screen width. Radio clicks and page swipes both change the pager page and check the matching
 * button. onPageSelected slides the cursor from currIndex to the new page and then records the new
 * page. The title's right button opens NewDangerActivity with request code 111, and an OK result
 * reloads the first page through unhandleFragment.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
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

@ContentView(R.layout.activity_dangerfind)
public class DangerFindActivity extends FragmentActivity
{

	/**
	 * These fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.actvity_attend_pager)
	private ViewPager mPager;
	@ViewInject(R.id.danger_find_unhandle)
	private RadioButton unhandle;
	@ViewInject(R.id.danger_find_handled)
	private RadioButton handled;
	@ViewInject(R.id.danger_find_nothiddem)
	private RadioButton nothiddem;
	@ViewInject(R.id.title_right)
	private ImageButton publish;
	@ViewInject(R.id.cursor)
	private ImageView cursor;// 几篇页卡的动画图片

	/**
	 * The order of this list fixes the page indices 0 to 2 that the radio buttons and cursor
	 * offsets use.
	 */
	private List<Fragment> fragments;
	/**
	 * This is the page the cursor sits under; onPageSelected reads it as the animation start and
	 * then replaces it.
	 */
	private int currIndex = 0;
	/**
	 * One third of the screen width in pixels, which is also the cursor's step per page. For
	 * example, a 1080 px screen gives 360, so page 2 sits at 720.
	 */
	private int imagewidth;
	/**
	 * onActivityResult reloads this fragment; instantiateItem keeps it pointing at the fragment
	 * actually shown on page 0.
	 */
	private DangerListFragment unhandleFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Injection must come before initView, which uses the injected fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initViewPager()
	{
		publish.setVisibility(View.VISIBLE);
		publish.setImageResource(R.drawable.publish);

		fragments = new ArrayList<Fragment>();

		unhandleFragment = new DangerListFragment();
		// The type is set before the adapter adds the fragment, as setType's arguments must be.
		unhandleFragment.setType(1);
		DangerListFragment handledFragment = new DangerListFragment();
		handledFragment.setType(2);
		DangerListFragment notHiddenFragment = new DangerListFragment();
		notHiddenFragment.setType(3);
		fragments.add(unhandleFragment);
		fragments.add(handledFragment);
		fragments.add(notHiddenFragment);

		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
		// Page 0 is selected before the listener is attached, so no onPageSelected fires and the
		// cursor starts at offset 0, matching currIndex.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initImageView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division drops the remainder, so a 1081 px screen also gives 360.
		imagewidth = dm.widthPixels / 3;
		LinearLayout.LayoutParams cursorparam = new LinearLayout.LayoutParams(imagewidth,
				getResources().getDimensionPixelSize(R.dimen.line_height));
		cursor.setLayoutParams(cursorparam);
	}

	private void initView()
	{
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.homeWorld_hiddentroublefound);

		initViewPager();
		initImageView();
	}

	@OnClick(
	{ R.id.danger_find_unhandle, R.id.danger_find_handled, R.id.danger_find_nothiddem, R.id.title_back, R.id.title_right })
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.danger_find_unhandle:
			// Changing the page also fires onPageSelected, which toggles the same button again.
			// RadioButton.toggle only checks an unchecked button, so the button stays checked.
			mPager.setCurrentItem(0);
			unhandle.toggle();
			break;
		case R.id.danger_find_handled:
			mPager.setCurrentItem(1);
			handled.toggle();
			break;
		case R.id.danger_find_nothiddem:
			mPager.setCurrentItem(2);
			nothiddem.toggle();
			break;
		case R.id.title_back:
			this.finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(DangerFindActivity.this, NewDangerActivity.class);
			// onActivityResult matches this request code.
			startActivityForResult(intent, 111);
			break;
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			Animation animation = null;
			switch(position)
			{
			case 0:
				// TranslateAnimation takes fromX, toX, fromY and toY in pixels relative to the
				// cursor's laid-out position. Going from page 2 back to 0 animates from 720 to 0
				// on a 1080 px screen.
				if(currIndex == 1)
				{
					animation = new TranslateAnimation(imagewidth, 0, 0, 0);
				}
				else if(currIndex == 2)
				{
					animation = new TranslateAnimation(2 * imagewidth, 0, 0, 0);
				}
				unhandle.toggle();
				break;
			case 1:
				if(currIndex == 0)
				{
					animation = new TranslateAnimation(0, imagewidth, 0, 0);
				}
				else if(currIndex == 2)
				{
					animation = new TranslateAnimation(2 * imagewidth, imagewidth, 0, 0);
				}
				handled.toggle();
				break;
			case 2:
				if(currIndex == 0)
				{
					animation = new TranslateAnimation(0, 2 * imagewidth, 0, 0);
				}
				else if(currIndex == 1)
				{
					animation = new TranslateAnimation(imagewidth, 2 * imagewidth, 0, 0);
				}
				nothiddem.toggle();
				break;
			default:
				break;
			}

			// The new page is stored before the animation starts, so the next selection starts
			// from here.
			currIndex = position;
			// The cursor's layout position never moves, so fill-after is what keeps it at the end
			// offset instead of snapping back under page 0.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * This is the same list object as the activity's fragments field.
		 */
		private List<Fragment> mFragments;

		public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList)
		{
			super(fragmentManager);

			this.mFragments = fragmentList;
		}

		@Override
		public int getCount()
		{
			return mFragments.size(); // 获得size
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the manager hands back the fragment it restored, not the one from
			// the list; unhandleFragment follows the shown first tab so onActivityResult reloads it.
			Object fragment = super.instantiateItem(container, position);
			if(position == 0)
			{
				unhandleFragment = (DangerListFragment) fragment;
			}
			return fragment;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the request made by the title's right button triggers a reload.
		if(requestCode == 111 && resultCode == RESULT_OK)
		{
			unhandleFragment.retryLoading();
		}
	}
}
