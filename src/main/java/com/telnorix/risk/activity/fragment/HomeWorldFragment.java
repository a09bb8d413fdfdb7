/*
 * Builds the home tab's menu screen: it inflates a layout, sets the title, hides the back control
 * and puts a click listener on nine menu rows. A click is routed by view id, either straight to a
 * screen or first through a check of the stored org id. When that id is null, empty or the text
 * "null", the user goes to the TurnToBindResult flow with a key naming the chosen entry instead of
 * the target. onCreateView must run before onActivityCreated, because the menu lookup reads the
 * root view saved there.
 */
package com.telnorix.risk.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.BabyCourseActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.attendance.StudentLeaveActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.community.TopicTypeActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.parentreg.TurnToBindResult;
import com.telnorix.risk.utils.UserInfo;

public class HomeWorldFragment extends Fragment {

	/**
	 * Root view kept from onCreateView so that init_homeWorldValues can find the title bar and
	 * menu rows once the activity exists.
	 */
	private View fragment_homeWorld_layout;
	private LinearLayout layout_checkingin;
	private LinearLayout layout_leave;
	private LinearLayout layout_classring;
	private LinearLayout layout_cookbook;
	private LinearLayout layout_paradise;
	private LinearLayout layout_topiccircle;
	private LinearLayout layout_hidefound;
	private LinearLayout layout_schoolabout;
	private LinearLayout layout_schedule;

	/**
	 * Inflates with attachToRoot false; the fragment manager adds the returned view to the
	 * container itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment_homeWorld_layout = inflater.inflate(R.layout.fragment_homeworld, container, false);
		return fragment_homeWorld_layout;

	}

	/**
	 * Menu wiring waits until here so that getActivity() and getResources() are usable and the
	 * root view has already been inflated.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		init_homeWorldValues();

	}

	private void init_homeWorldValues() {
		String titleContext =
				getResources().getString(R.string.homeWorld_tvTitle);
		TextView tv_title = (TextView) fragment_homeWorld_layout.findViewById(R.id.tv_title);
		tv_title.setText(titleContext);
		// GONE rather than INVISIBLE, so the back control takes no space in the title bar.
		fragment_homeWorld_layout.findViewById(R.id.title_back_layout).setVisibility(View.GONE);
		// 找到各菜单项
		// 话题圈
		layout_topiccircle = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_topiccirle);
		layout_schoolabout = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_schoolabout);
		layout_paradise = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_childparadise);
		layout_hidefound = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_hiddentroublefound);
		layout_classring = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_classring);
		layout_schedule = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_schedule);
		layout_cookbook = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_cookbook);
		layout_checkingin = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_checkingin);
		layout_leave = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_leave);

		// Each row gets its own listener instance, but the listener holds no state. What happens
		// depends only on the clicked view's id, which must match a case in onClick.
		layout_topiccircle.setOnClickListener(new HomeWorldOnClickListener());
		layout_schoolabout.setOnClickListener(new HomeWorldOnClickListener());
		layout_paradise.setOnClickListener(new HomeWorldOnClickListener());
		layout_hidefound.setOnClickListener(new HomeWorldOnClickListener());
		layout_classring.setOnClickListener(new HomeWorldOnClickListener());
		layout_schedule.setOnClickListener(new HomeWorldOnClickListener());
		layout_cookbook.setOnClickListener(new HomeWorldOnClickListener());
		layout_checkingin.setOnClickListener(new HomeWorldOnClickListener());
		layout_leave.setOnClickListener(new HomeWorldOnClickListener());

	}

	// 处理好备点击事件
	class HomeWorldOnClickListener implements View.OnClickListener {

		/**
		 * Topic circle and child paradise open directly; every other row is gated on the org id
		 * first. An id with no case falls to default and does nothing.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.linear_homewold_topiccirle:

					Intent intent = new Intent(getActivity(), TopicTypeActivity.class);
					startActivity(intent);

					break;
				case R.id.linear_homewold_parent_hiddentroublefound:
					// The org id counts as missing in three forms: null, empty, and the literal
					// text "null". For example, a stored org id of "null" sends this row to the
					// bind flow with the key hdangerDiscoverPh.action instead of opening
					// DangerFindActivity.
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						toBindResultActivity("hdangerDiscoverPh.action");
					} else {
						Intent intenthiddentroublefound = new Intent(getActivity(), DangerFindActivity.class);
						getActivity().startActivity(intenthiddentroublefound);
					}
					break;
				case R.id.linear_homewold_parent_childparadise:
					Intent paradiseintent = new Intent(getActivity(), VideoGameListActivity.class);
					startActivity(paradiseintent);
					break;
				case R.id.linear_homewold_schoolabout:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						toBindResultActivity("wdyey.action");
					} else {
						Intent intentschoolabout = new Intent(getActivity(), NewWebActivity.class);
						// The address travels in the "url" extra. Its last segment, wdyey.action,
						// is also the key passed to the bind flow when the org id is missing.
						intentschoolabout.putExtra("url", "http://portal.example/phone/wdyey.action");
						getActivity().startActivity(intentschoolabout);
					}
					break;
				case R.id.linear_homewold_parent_checkingin:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						// Rows that open native screens pass the row's view-id name as the bind
						// key, whereas web rows pass the page's action name.
						toBindResultActivity("linear_homewold_parent_checkingin");
					} else {
						Intent checkinginintent = new Intent(getActivity(), StudentAttendanceActivity.class);
						startActivity(checkinginintent);
					}
					break;
				case R.id.linear_homewold_parent_classring:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						toBindResultActivity("linear_homewold_parent_classring");
					} else {
						Intent classCircleintent = new Intent(getActivity(), TopicListActivity.class);
						startActivity(classCircleintent);
					}
					break;
				case R.id.linear_homewold_parent_schedule:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						toBindResultActivity("linear_homewold_parent_schedule");
					} else {
						Intent scheduleintent = new Intent(getActivity(), BabyCourseActivity.class);
						startActivity(scheduleintent);
					}
					break;
				case R.id.linear_homewold_parent_cookbook:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						// As with the school row, the bind key matches the page name in the
						// address opened on the bound path.
						toBindResultActivity("recipesforphone.action");
					} else {
						Intent intentcookbook = new Intent(getActivity(), NewWebActivity.class);
						intentcookbook.putExtra("url", "http://portal.example/phone/recipesforphone.action");
						getActivity().startActivity(intentcookbook);
					}
					break;
				case R.id.linear_homewold_parent_leave:
					if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
						toBindResultActivity("linear_homewold_parent_leave");
					} else {
						Intent leaveinintent = new Intent(getActivity(), StudentLeaveActivity.class);
						startActivity(leaveinintent);
					}
					break;

				default:
					break;
			}

		}
	}

	/**
	 * 转到点击相应模块上
	 */
	private void toBindResultActivity(String jumpUrl) {
		// Creates a new TurnToBindResult on each call and passes it the host activity, null as the
		// second argument, and the key for the chosen entry. No reference to it is kept
		// afterwards.
		TurnToBindResult turnToBindResult = new TurnToBindResult();
		turnToBindResult.initBindReuslt(getActivity(), null, jumpUrl);

	}
}
