/*
 * Shows a class's members in one tab and pending parent applications in another, fetching each
 * list from a remote service through AsyncTaskUtils with the stored class id. onCreate finds the
 * views, wires the listeners and requests the members list first. Tapping a tab header restyles
 * both tabs and refetches that tab's list. The apply list's adapter is kept in a field because the
 * select-all toggle and the refuse/agree buttons read and set check-box state through it. After a
 * refuse or agree request returns a non-empty result, the apply list is fetched again. Server rows
 * become ClassMembersModel lists, and any row that fails to parse is skipped.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.adapters.classmembers.ClassMemebersAdapter;
import com.telnorix.risk.adapters.classmembers.ClassMemebersApplyAdapter;
import com.telnorix.risk.model.ClassMembersModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMembersActivity extends Activity {

	private LinearLayout mLinearLayoutStudent;
	private LinearLayout mLinearLayoutStudentApply;
	private LinearLayout mLinearLayoutMembers;
	private ListView mListViewMembers;
	private LinearLayout mLinearLayoutApply;
	private ListView mListViewApply;
	private Button mButtonRefuse;
	private Button mButtonAgree;

	private TextView mTextViewMembers;
	private TextView mTextViewApply;
	private TextView mTextViewSelectAll;

	private ImageView mImageViewFinish;

	private LayoutInflater mLayoutInflater;

	/**
	 * Replaced each time an apply list arrives and null until the first one does;
	 * SelectCheckBoxesImpl returns early while it is still null.
	 */
	private ClassMemebersApplyAdapter mClassMemebersApplyAdapter;

	// value passed to the adapter when toggling all check boxes, alternates between 1 and 2
	private int selectType = 1;

	/**
	 * Order matters: views must be looked up before listeners are attached to them, and the
	 * members request comes last so its callback finds mListViewMembers ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmembers);

		// Passed to both list adapters when they are built.
		mLayoutInflater = LayoutInflater.from(this);

		initViews();

		initViewListeners();

		getClassMemebersData();
	}

	/**
	 * init the activity view when there was create the activity
	 */
	private void initViews() {

		mImageViewFinish = (ImageView) findViewById(R.id.iv_common_back);

		mTextViewMembers = (TextView) findViewById(R.id.classmembers_tv_title);
		mLinearLayoutStudent = (LinearLayout) findViewById(R.id.classmembers_ll_student);

		mTextViewApply = (TextView) findViewById(R.id.classmembers_tv_apply);
		mLinearLayoutStudentApply = (LinearLayout) findViewById(R.id.classmembers_ll_studentapply);

		mLinearLayoutMembers = (LinearLayout) findViewById(R.id.classmembers_ll_children);
		mListViewMembers = (ListView) findViewById(R.id.classmembers_lv_children);

		mLinearLayoutApply = (LinearLayout) findViewById(R.id.classmembers_ll_apply);
		mListViewApply = (ListView) findViewById(R.id.classmembers_lv_apply);

		mButtonRefuse = (Button) findViewById(R.id.classmembers_btn_refuse);
		mButtonAgree = (Button) findViewById(R.id.classmembers_btn_agree);

		TextView mTextViewTitle = (TextView) findViewById(R.id.tv_common_title);
		mTextViewTitle.setText("班级成员");

		ImageView mImageViewShare = (ImageView) findViewById(R.id.iv_common_share);
		mImageViewShare.setVisibility(View.GONE);

		// The title bar's action text doubles as the select-all toggle; it starts hidden,
		// setApplyUnderLine shows it and setChildrenUnderLine hides it again.
		mTextViewSelectAll = (TextView) findViewById(R.id.tv_common_action);
		mTextViewSelectAll.setText("全选");
		mTextViewSelectAll.setVisibility(View.GONE);
	}

	/**
	 * add view setOnClickListener
	 */
	private void initViewListeners() {

		mImageViewFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every tap on a tab header sends a new request, even when that tab's list is already
		// showing.
		mTextViewMembers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChildrenUnderLine();
				getClassMemebersData();
			}
		});

		mTextViewApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setApplyUnderLine();
				getApplyData();
			}
		});

		// The select-all handler flips selectType on each tap, so taps alternate between the two
		// modes passed to the adapter.
		mTextViewSelectAll.setOnClickListener(new SelectCheckBoxesImpl());

		// Both buttons get the same listener type, which picks refuse or agree by checking whether
		// the clicked view is mButtonAgree.
		mButtonRefuse.setOnClickListener(new mButtonRefuseAgreeImpl());
		mButtonAgree.setOnClickListener(new mButtonRefuseAgreeImpl());
	}

	/****************************************************************************************************************************************************/
	// class members
	/**
	 * get class members information
	 */
	private void getClassMemebersData() {

		// The service expects an array holding one object with the class id; if building it
		// throws, the stack trace is printed and an empty array is still sent.
		JSONArray jsonArray = new JSONArray();

		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classid", UserInfo.getClassId(ClassMembersActivity.this));

			jsonArray.put(jsonObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// AsyncTaskUtils gets the service name and the request body as its two string arguments,
		// and its getResult callback receives the response array.
		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray jsonArray) {

				loadClassMemebersData(jsonArray);
			}
		}.execute(
				"com.telnorix.teacher.classmembers.ClassMembersService",
				jsonArray.toString());
	}

	/**
	 * load class members information
	 * 
	 * @param jsonArray
	 */
	private void loadClassMemebersData(JSONArray jsonArray) {

		// A null or empty response still gets a fresh adapter over an empty list, which clears the
		// previous rows.
		ArrayList<ClassMembersModel> mArrayList = JSONArrayToArrayList(jsonArray);

		ClassMemebersAdapter adapter = new ClassMemebersAdapter(mLayoutInflater,
				mArrayList);

		mListViewMembers.setAdapter(adapter);

	}

	/**
	 * convert the JSONArray to the ArrayList
	 * 
	 * @param jsonArray
	 * @return
	 */
	private ArrayList<ClassMembersModel> JSONArrayToArrayList(
			JSONArray jsonArray) {

		ArrayList<ClassMembersModel> mArrayList = new ArrayList<ClassMembersModel>();

		// Null and empty responses both give an empty list, never null, so the adapter never
		// receives null.
		if (null == jsonArray || jsonArray.length() == 0) {
			return mArrayList;
		}

		ClassMembersModel mClassMembersModel;
		JSONObject jsonObject;

		for (int i = 0; i < jsonArray.length(); i++) {

			// A row missing any of the six keys throws from getString and is dropped whole; e.g.
			// if row 2 of 3 lacks MOTHERPHONE, the list holds the other 2.
			try {
				jsonObject = jsonArray.getJSONObject(i);

				mClassMembersModel = new ClassMembersModel();

				mClassMembersModel.studentName = jsonObject
						.getString("STUDENTNAME");
				mClassMembersModel.studentSex = jsonObject.getString("SEX");

				mClassMembersModel.fatherName = jsonObject.getString("FATHER");
				mClassMembersModel.fatherPhone = jsonObject
						.getString("FATHERPHONE");

				mClassMembersModel.motherName = jsonObject.getString("MOTHER");
				mClassMembersModel.motherPhone = jsonObject
						.getString("MOTHERPHONE");

				mArrayList.add(mClassMembersModel);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mArrayList;
	}

	/****************************************************************************************************************************************************/
	// class members apply

	/**
	 * get apply data from the server
	 */
	private void getApplyData() {

		// Same request shape as the members call; only the service name differs.
		JSONArray jsonArray = new JSONArray();

		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classid", UserInfo.getClassId(ClassMembersActivity.this));

			jsonArray.put(jsonObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray jsonArray) {
				loadApplyListViewData(jsonArray);
			}
		}.execute(
				"com.telnorix.teacher.classmembers.ClassMemebersApplyService",
				jsonArray.toString());
	}

	/**
	 * load the apply list
	 * 
	 * @param jsonArray
	 */
	private void loadApplyListViewData(JSONArray jsonArray) {

		ArrayList<ClassMembersModel> mArrrayList = applyJSONArrayToList(jsonArray);

		// Replacing the field here means select-all and refuse/agree act on the newest list.
		mClassMemebersApplyAdapter = new ClassMemebersApplyAdapter(
				mLayoutInflater, mArrrayList);

		mListViewApply.setAdapter(mClassMemebersApplyAdapter);
	}

	/**
	 * convert JSONArray to ArrayList
	 * 
	 * @param jsonArray
	 * @return
	 */
	private ArrayList<ClassMembersModel> applyJSONArrayToList(
			JSONArray jsonArray) {

		ArrayList<ClassMembersModel> mArrrayList = new ArrayList<ClassMembersModel>();

		if (null == jsonArray || jsonArray.length() == 0) {
			return mArrrayList;
		}

		ClassMembersModel classMembersModel;
		JSONObject jsonObject = null;

		for (int i = 0; i < jsonArray.length(); i++) {

			try {

				jsonObject = jsonArray.getJSONObject(i);

				classMembersModel = new ClassMembersModel();
				// Unlike member rows, apply rows carry STUDENTID and PAID, which getSelectStudents
				// later reads back through the adapter; PARENTTYPE is stored in parentName.
				classMembersModel.studentId = jsonObject
						.getString("STUDENTID");
				classMembersModel.applyid = jsonObject
						.getString("PAID");
				classMembersModel.studentName = jsonObject
						.getString("STUDENTNAME");

				classMembersModel.parentName = jsonObject
						.getString("PARENTTYPE");

				mArrrayList.add(classMembersModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mArrrayList;
	}

	/**
	 * get the selected students; returns an array holding one object with
	 * applyids, studentids, classid and action, or an empty array when
	 * nothing is selected
	 * 
	 * @return
	 */
	private JSONArray getSelectStudents(String action) {

		JSONArray array = new JSONArray();

		View view;
		// Walks positions 0 to getCount()-1, fetching each row view with getChildAt and asking the
		// adapter whether that row's check box is ticked.
		int mLength = mListViewApply.getCount();

		boolean isSelected = false;
		String studentId = "";
		String studentIds = "";
		String applyId = "";
		String applyIds = "";

		for (int i = 0; i < mLength; i++) {

			view = mListViewApply.getChildAt(i);

			isSelected = mClassMemebersApplyAdapter.isCheckBoxSelected(view);

			if (isSelected) {

				studentId = mClassMemebersApplyAdapter.getStudentId(view);
				applyId = mClassMemebersApplyAdapter.getApplyId(view);

				// Each selected id is prefixed with a comma, so picks with ids 7 and 9 build
				// ",7,9"; the leading comma is cut off below.
				studentIds = studentIds + "," + studentId;
				applyIds = applyIds + "," + applyId;
			}
		}
		
		// studentIds stays empty only when no row was ticked, and the method then returns an empty
		// array, which the caller reads as nothing selected.
		if (!"".equals(studentIds)) {
			try {

				JSONObject jsonObject = new JSONObject();

				// remove the "," at first place
				applyIds = applyIds.substring(1, applyIds.length());
				studentIds = studentIds.substring(1, studentIds.length());

				jsonObject.put("applyids", applyIds);
				jsonObject.put("studentids", studentIds);
				jsonObject.put("classid", UserInfo.getClassId(ClassMembersActivity.this));
				jsonObject.put("action", action);

				array.put(jsonObject);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return array;
	}

	/****************************************************************************************************************************************************/
	// mButtonRefuseAgree---> refuse, agree

	/**
	 * mButtonRefuse, mButtonAgree -- listener
	 */
	public class mButtonRefuseAgreeImpl implements View.OnClickListener {

		/**
		 * Builds the request for the chosen action from the ticked rows, or only prompts the user
		 * when none are ticked.
		 */
		@Override
		public void onClick(View v) {

			// default status is refuse
			String action = "1";
			
			// 拒绝-----> 1; 同意----> 2
			if (v == mButtonAgree) {
				action = "2";
			}

			// The prompt names whichever action was pressed, so it is built before the selection
			// is checked.
			String msg =  "请选择" +(action.equals("1") ? "拒绝" : "同意") + "项。";
			
			// An empty array means nothing was ticked, so only the prompt toast shows and no
			// request is sent.
			JSONArray jsonArray = getSelectStudents(action);

			if (null == jsonArray || jsonArray.length() == 0) {

				Toast.makeText(ClassMembersActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {

				new AsyncTaskUtils() {

					@Override
					public void getResult(JSONArray jsonArray) {
						// A null or empty reply shows a failure toast and leaves the list as it
						// is; any other reply refetches the apply list from the server.
						if (jsonArray == null || jsonArray.length() == 0) {
							Toast.makeText(ClassMembersActivity.this, "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						} else {
							getApplyData();
						}
					}
				}.execute(
						"com.telnorix.teacher.classmembers.HandleParentApplyService",
						jsonArray.toString());
			}
		}

	}

	/****************************************************************************************************************************************************/
	// select all checkbox

	/**
	 * TextView -- select checkbox -----> at last on this activity. check or not
	 * all check boxes in the listview. ---> click this to do something
	 * 
	 */
	public class SelectCheckBoxesImpl implements View.OnClickListener {

		/**
		 * Every row gets the same selectType, then the value flips, so the first tap passes 1, the
		 * second 2 and the third 1 again.
		 */
		@Override
		public void onClick(View v) {

			// Nothing to select until the first apply list has arrived.
			if (mClassMemebersApplyAdapter == null) {
				return;
			}

			View view;
			int mLength = mListViewApply.getCount();
			for (int i = 0; i < mLength; i++) {

				view = mListViewApply.getChildAt(i);
				mClassMemebersApplyAdapter.selectedCheckBox(view, selectType);
			}

			if (selectType == 1) {
				selectType = 2;
			} else {
				selectType = 1;
			}

			// Redraws the list so the changed check-box states show.
			mClassMemebersApplyAdapter.notifyDataSetChanged();
		}

	}

	/****************************************************************************************************************************************************/
	// 班级幼儿 事件

	@SuppressLint("ResourceAsColor")
	private void setChildrenUnderLine() {

		// Gives the members tab the underline drawable and the accent colour RGB(255, 90, 52),
		// sets the apply tab to white and black, hides select-all, and shows only the members
		// list.
		mLinearLayoutStudent
				.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		mLinearLayoutStudentApply.setBackgroundColor(Color.WHITE);

		if (mTextViewSelectAll.getVisibility() == View.VISIBLE) {
			mTextViewSelectAll.setVisibility(View.GONE);
		}

		mLinearLayoutMembers.setVisibility(View.VISIBLE);
		mLinearLayoutApply.setVisibility(View.GONE);

		mTextViewMembers.setTextColor(Color.rgb(255, 90, 52));
		mTextViewApply.setTextColor(getResources().getColor(R.color.black));
	}

	/****************************************************************************************************************************************************/
	// 家长认证 事件
	@SuppressLint("ResourceAsColor")
	public void setApplyUnderLine() {

		// Mirror of setChildrenUnderLine: the apply tab gets the underline and accent colour,
		// select-all is shown, and only the apply list is visible.
		mLinearLayoutStudent.setBackgroundColor(Color.WHITE);
		mLinearLayoutStudentApply
				.setBackgroundResource(R.drawable.layerlist_buttomff5a34);

		if (mTextViewSelectAll.getVisibility() == View.GONE) {
			mTextViewSelectAll.setVisibility(View.VISIBLE);
		}

		mLinearLayoutApply.setVisibility(View.VISIBLE);
		mLinearLayoutMembers.setVisibility(View.GONE);

		mTextViewApply.setTextColor(Color.rgb(255, 90, 52));
		mTextViewMembers.setTextColor(getResources().getColor(R.color.black));
	}
}
