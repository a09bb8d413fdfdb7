/*
 * Lets a parent find a school to bind to, either by the device's location or by a typed name, and
 * passes the chosen school on to the class-selection screen. On create it reads the registration
 * extras, wires the controls and starts network-based location; the first successful fix stores
 * the area codes, stops location and runs a school query. The query goes through AsyncTaskUtils,
 * and its JSON result rebuilds the list adapter. Leaving is confirmed by a dialog that either
 * loads the main page for a stored user or logs in with the forwarded phone and password,
 * finishing through the login callbacks.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.parentreg.BindSchoolAdapter;
import com.telnorix.risk.model.parentreg.SchoolModel;
import com.telnorix.risk.presenter.login.LoginInterface;
import com.telnorix.risk.presenter.login.LoginPresenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindSchoolActivity extends BaseActivity implements AMapLocationListener, LoginInterface {

	private ImageView iv_back;

	private ImageView refresh;

	private EditText et_searchschool;

	private TextView tv_search;

	private ListView lv_schoollist;

	private LayoutInflater layoutInflater;

	private BindSchoolAdapter bindSchoolAdapter;

	/**
	 * Registration values from the starting intent, forwarded unchanged to the class screen.
	 */
	private String puuid = "";

	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Area codes from the last accepted location fix; an empty prefectureid means no fix has been
	 * taken yet, which is what lets onLocationChanged act.
	 */
	private String prefectureid = "", cityid = "";

	private String phone = "";

	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_bindschool);
		layoutInflater = LayoutInflater.from(this);
		getIntentParams();
		initView();
		setControlsListeners();
		locatiunGPS();
		// The presenter is built after location starts; the dialog and login callbacks depend on
		// it being set.
		loginPresenter = new LoginPresenter(this);
	}

	private void locatiunGPS() {

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// GPS is turned off right after the request, so fixes come from the network provider.
		mLocationManagerProxy.requestLocationData("lbs", 1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);

	}

	private void getIntentParams() {
		if (getIntent() != null) {
			// Reads the three extras that toChoiseClass and the login fallback later reuse.
			puuid = getIntent().getExtras().getString("puuid");
			phone = getIntent().getExtras().getString("phone");
			password = getIntent().getExtras().getString("password");
		} else {
			ShowToast("获取参数失败。");
		}
	}

	private void initView() {

		iv_back = (ImageView) findViewById(R.id.iv_common_back);

		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);

		refresh = (ImageView) findViewById(R.id.iv_common_share);

		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);

		et_searchschool = (EditText) findViewById(R.id.et_searchschool);

		tv_search = (TextView) findViewById(R.id.tv_schoolsearch);

		lv_schoollist = (ListView) findViewById(R.id.lv_schoollist);

		refresh.setImageResource(R.drawable.ico_refresh);

		tv_action.setVisibility(View.GONE);

		tv_title.setText("绑定幼儿园");
	}

	private void setControlsListeners() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text and both codes lets the next fix pass the empty-prefectureid
				// check in onLocationChanged and reload the list for the current position.
				et_searchschool.setText("");
				prefectureid = "";
				cityid = "";
				locatiunGPS();
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query runs only when the box holds text that differs from its hint, so a
				// button search never sends an empty name.
				if (et_searchschool.getText() != null && !"".equals(et_searchschool.getText().toString()) && !et_searchschool.getText().toString().equals(et_searchschool.getHint().toString())) {
					setListViewData();
				}
			}
		});

		lv_schoollist.setOnItemClickListener(new ListViewItemClickImpl());
	}

	public class ListViewItemClickImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The school fields are read back from the row's own text views, not from the
			// adapter's models.
			String schoolID = ((TextView) view.findViewById(R.id.tv_schoolid)).getText().toString();
			String schoolName = ((TextView) view.findViewById(R.id.tv_schoolname)).getText().toString();
			String schoolAddress = ((TextView) view.findViewById(R.id.tv_schooladdress)).getText().toString();
			toChoiseClass(schoolID, schoolName, schoolAddress);
		}
	}

	private void toChoiseClass(String schoolID, String schoolName, String schoolAddress) {
		Intent intent = new Intent(this, BindClassActivity.class);
		intent.putExtra("puuid", puuid);
		intent.putExtra("schoolid", schoolID);
		intent.putExtra("schoolname", schoolName);
		intent.putExtra("schooladdress", schoolAddress);
		intent.putExtra("phone", phone);
		intent.putExtra("password", password);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent closes this screen too, whatever the request or result code.
		if (null != data) {
			finish();
		}
	}

	private void setListViewData() {

		JSONArray jsonArray = new JSONArray();

		try {
			String search = et_searchschool.getText().toString();
			JSONObject jsonObject = new JSONObject();
			// With empty text, as after a location fix, the stored area codes are sent with an
			// empty school name; with text such as "Sun", all three fields become "Sun".
			jsonObject.put("prefectureid", "".equals(search) ? prefectureid : search);
			jsonObject.put("cityid", "".equals(search) ? cityid : search);
			jsonObject.put("schoolname", search);
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				loadSchoolData(result);
			}
		}.execute("com.telnorix.parent.parentreg.QuerySchoolService", jsonArray.toString());
	}

	private void loadSchoolData(JSONArray jsonArray) {
		ArrayList<SchoolModel> arrayList = JSONArrayToList(jsonArray);
		bindSchoolAdapter = new BindSchoolAdapter(layoutInflater, arrayList);
		lv_schoollist.setAdapter(bindSchoolAdapter);
	}

	private ArrayList<SchoolModel> JSONArrayToList(JSONArray jsonArray) {
		ArrayList<SchoolModel> arrayList = new ArrayList<SchoolModel>();
		// A null or empty result yields an empty list, which clears the shown schools.
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SchoolModel schoolModel = new SchoolModel();
					schoolModel.address = jsonObject.getString("ADDRESS");
					schoolModel.id = jsonObject.getString("ID");
					schoolModel.name = jsonObject.getString("NAME");
					arrayList.add(schoolModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return arrayList;
	}

	private void ShowToast(String value) {
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first error-free fix after a reset is used; later fixes are ignored until
		// refresh clears prefectureid.
		if (amapLocation != null && null != amapLocation && 0 == amapLocation.getAMapException().getErrorCode() && "".equals(prefectureid)) {
			cityid = amapLocation.getCityCode();
			prefectureid = amapLocation.getAdCode();
			if (lv_schoollist != null) {
				// Location is stopped before querying, so one fix leads to one request; refresh
				// builds a fresh proxy through locatiunGPS.
				stopLocation();
				setListViewData();
			}
		}
	}

	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(BindSchoolActivity.this);
			mLocationManagerProxy.destory();
		}
		// Setting the field to null lets stopLocation run a second time, as in onDestroy after a
		// fix, without touching a destroyed proxy.
		mLocationManagerProxy = null;
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same confirmation as the back icon; super is not called, so the
		// activity's own back handling does not run from here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
		}
		return false;
	}

	private void showAlertDialog() {
		new AlertDialog.Builder(this).setTitle("系统提示").setMessage("绑定幼儿园后可使用更多的功能，确定要放弃绑定吗？").setPositiveButton("确 定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String userid = UserInfo.getUserId(BindSchoolActivity.this);
				try {
					// A stored user id means the user is already logged in, so the main page is
					// loaded with the user parameters and app version and this screen closes;
					// otherwise the forwarded credentials are used to log in, which ends in
					// loginSuccess or loginFailed.
					if (userid != null && !"".equals(userid)) {
						JavaScriptInterfaceObject.MainActivityLoadURL("tosetorg.action?struserinfo=" + UserInfo.getLoginUserParams(BindSchoolActivity.this)+"&ad_version="+SystemUtils.getAppVersion(BindSchoolActivity.this));
						finish();
					} else {
						loginPresenter.login(phone,password);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private LoginPresenter loginPresenter;

	@Override
	public void showLoadingDialog() {

	}

	@Override
	public void dismissLoadingDialog() {

	}

	@Override
	public void loadingSuccess() {

	}

	@Override
	public void loadingFailed() {

	}

	@Override
	public void loadingNullData() {

	}

	@Override
	public void inputError(int error_type) {

	}

	@Override
	public void loginSuccess(String result) {
		// The screen is finished first; if saving or registration below throws, the exception is
		// only printed and MainActivity is not opened.
		finish();
		try {
			UserInfo.saveUserInfo(this, result);
			// Push tags are the saved class and organisation ids, and the alias is the user id,
			// all read back from the info just saved.
			Set<String> tag = new HashSet<String>();
			tag.add(UserInfo.getClassId(getApplicationContext()));
			tag.add(UserInfo.getOrgId(getApplicationContext()));
			JPushInterface.setAliasAndTags(getApplicationContext(), UserInfo.getUserId(getApplicationContext()), tag);
			openActivity(MainActivity.class);
			defaultFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loginFailed() {
		showToast("请检查用户名密码是否输入正确");
	}

	@Override
	public void netError() {
		showToast(R.string.no_net);
	}
}
