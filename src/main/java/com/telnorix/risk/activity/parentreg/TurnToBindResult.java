/*
 * Asks the server for the current parent's binding state and opens the screen that matches the
 * reply. initBindReuslt stores the context, the requested feature name and an optional JavaScript
 * bridge, then posts the stored user id as parentid. startActivity reads the first object of the
 * reply. A pending application opens ShowSchoolActivity; a confirmed binding saves the org and
 * class and continues to the feature through startNewActivity. Other replies open
 * BindSchoolActivity or show a toast.
 */
package com.telnorix.risk.activity.parentreg;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telnorix.risk.activity.BabyCourseActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.attendance.StudentLeaveActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class TurnToBindResult {
	private Context mContext;
	private String mActivityType;
	private String parentPhone;
	private JavaScriptInterfaceObject mJavaScriptInterfaceObject;

	/**
	 * mObject must be a JavaScriptInterfaceObject or null, since any other type makes the cast
	 * throw. The fields set here are read later by the async callback.
	 */
	public void initBindReuslt(Context context, final Object mObject,
			String activityType) {
		this.mContext = context;
		this.mActivityType = activityType;
		parentPhone = UserInfo.getUserId(context);
		if(mObject!=null){
			mJavaScriptInterfaceObject = (JavaScriptInterfaceObject) mObject;
		}
		
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("parentid", parentPhone);
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray array) {
				startActivity(array);
			}
		}.execute("com.telnorix.parent.parentreg.TrunToBindResult",
				jsonArray.toString());

	}

	/**
	 * Tries three readings of the first reply object, each inside the catch of the one before.
	 * First it needs ADDRESS, CLASSNAME, ORGNAME, PARENTID and CLASSID; then ORGID and ORGNAME;
	 * then PARENTID alone. getString throws on a missing key, so a reply with ORGID, ORGNAME and
	 * PARENTID but no ADDRESS skips the first reading and takes the second.
	 */
	private void startActivity(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() != 0) {
			try {

				String address = jsonArray.getJSONObject(0).getString("ADDRESS");
				String classname = jsonArray.getJSONObject(0).getString(
						"CLASSNAME");
				String orgname = jsonArray.getJSONObject(0).getString("ORGNAME");
				String parentId = jsonArray.getJSONObject(0).getString("PARENTID");
				String classId = jsonArray.getJSONObject(0).getString("CLASSID");
				
				// No phone or password extras are added, so ShowSchoolActivity reads null for
				// them.
				Intent intent = new Intent(mContext, ShowSchoolActivity.class);
				intent.putExtra("sname", orgname);
				intent.putExtra("address", address);
				intent.putExtra("cname", classname);
				intent.putExtra("puuid", parentId);
				intent.putExtra("classid", classId);
				mContext.startActivity(intent);
			} catch (Exception e) {
				try {

					String orgId = jsonArray.getJSONObject(0).getString("ORGID");
					String orgName = jsonArray.getJSONObject(0)
							.getString("ORGNAME");
					// A blank org id or name ends here, with no screen and no toast.
					if (orgId != null && !"".equals(orgId.trim())
							&& orgName != null && !"".equals(orgName.trim())) {
						String classId = "";
						String className = "";
						// 当前用户没有班级信息时才获取班级信息
						if (UserInfo.getClassId(mContext) == null
								|| "".equals(UserInfo.getClassId(mContext))
								|| "null".equals(UserInfo.getClassId(mContext)
										.trim().toLowerCase())) {

							// Reached only when the stored class id is null, empty, or the text
							// "null" in any case. Reading stops at the first missing key, and
							// whatever was not read stays empty.
							try {
								classId = jsonArray.getJSONObject(0).getString(
										"CLASSID");
								className = jsonArray.getJSONObject(0)
										.getString("CLASSNAME");

							} catch (Exception e2) {
								e2.printStackTrace();
							}

						}
						// Saved before any navigation so the feature screens see the new org.
						UserInfo.setOrgClassInfo(mContext, orgId, orgName,
								classId, className);

						// With a bridge, the index is refreshed in place; without one, the main
						// page is told to load the org page instead.
						if (mJavaScriptInterfaceObject != null) {
							mJavaScriptInterfaceObject.refreshIndex(orgId);
						}

						try {
							if (mJavaScriptInterfaceObject == null) {
								JavaScriptInterfaceObject
										.MainActivityLoadURL("tosetorg.action?orgId="
												+ orgId);
							}

						} catch (Exception e1) {
						}

						// An exception from here back to the ORGID read falls into the catch
						// below, which opens BindSchoolActivity.
						startNewActivity();

					}

				} catch (Exception e1) {
					try {
						String parentid = jsonArray.getJSONObject(0).getString(
								"PARENTID");
						Intent intent = new Intent(mContext,
								BindSchoolActivity.class);
						intent.putExtra("puuid", parentid);
						mContext.startActivity(intent);
					} catch (Exception e2) {
						e2.printStackTrace();
						Toast.makeText(mContext, "获取当前用户信息失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		} else {
			// A null or empty reply means no binding data came back at all.
			Toast.makeText(mContext, "获取登陆信息失败。请重新登陆！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/*
	 * 
	 * 通过查询没有问题的情况下跳转到新的界面上
	 */
	private void startNewActivity() {
		// Exact feature names are checked in order, and several map to the same screen. The
		// substring test for "action" comes last, so "notice.action" opens NewWebActivity with the
		// base URL plus "notice.action". Unknown names get a toast.
		if (mActivityType.equals("StartBabyCourse")) {
			Intent intent = new Intent(mContext, BabyCourseActivity.class);
			mContext.startActivity(intent);
		} else if (mActivityType.equals("StartStudentKQ")
				|| mActivityType.equals("linear_homewold_parent_checkingin")) {
			Intent intent = new Intent(mContext, StudentAttendanceActivity.class);
			mContext.startActivity(intent);
		} else if (mActivityType.equals("linear_homewold_parent_classring")) {
			Intent classCircleintent = new Intent(mContext, TopicListActivity.class);
			mContext.startActivity(classCircleintent);
		} else if (mActivityType.equals("linear_homewold_parent_schedule")) {
			Intent scheduleintent = new Intent(mContext, BabyCourseActivity.class);
			mContext.startActivity(scheduleintent);
		} else if (mActivityType.equals("linear_homewold_parent_leave")) {
			Intent leaveinintent = new Intent(mContext, StudentLeaveActivity.class);
			mContext.startActivity(leaveinintent);
		} else if (mActivityType.equals("me_kindsgarden")) {
			
			// For this feature, binding opens only when no org id is stored; otherwise nothing
			// happens.
			if (UserInfo.getOrgId(mContext) == null
					|| "".equals(UserInfo.getOrgId(mContext))) {
				
				Intent intent = new Intent(mContext, BindSchoolActivity.class);
				intent.putExtra("puuid", UserInfo.getPkey(mContext));
				mContext.startActivity(intent);
			}
		} else if (mActivityType.equals("hiddendanger")) {
			Intent dangerintent = new Intent(mContext, DangerFindActivity.class);
			mContext.startActivity(dangerintent);
		} else if (mActivityType.indexOf("action") != -1) {
			Intent intent = new Intent(mContext, NewWebActivity.class);
			intent.putExtra("url", "http://risk.example/phone/"
					+ mActivityType);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, "暂不支持此功能，请联系客服。", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
