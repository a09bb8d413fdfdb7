/*
 * Lets a registering parent pick a class in an already chosen school and bind to it. School,
 * account and parent identifiers come in as intent extras; the school id is sent to a class query
 * service and the reply fills the list. Tapping a row opens a confirm dialog, and confirming sends
 * the parent id and class id to a bind service. A positive number in the reply opens
 * ShowSchoolActivity with the collected details, returns result code 100 with "result" = "ok" to
 * the caller and closes this screen.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.adapters.parentreg.BindClassAdapter;
import com.telnorix.risk.model.parentreg.ClassModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindClassActivity extends Activity {

	private LayoutInflater layoutInflater;

	private ImageView iv_back;

	private ListView lv_classlist;

	private String puuid = "";
	private String schoolID = "";
	private String schoolName = "";
	private String schoolAddress = "";
	private String phone = "";
	private String password = "";
	
	private String classId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_bindclass);

		layoutInflater = LayoutInflater.from(this);
		
		getIntentParams();
		initView();		
		setControlsListeners();

		setListViewData();
	}

	/**
	 * getExtras() is used without a null check, so the intent is expected to carry a bundle
	 * whenever it exists.
	 */
	private void getIntentParams(){
		if (getIntent() != null) {
			puuid = getIntent().getExtras().getString("puuid");
			schoolID = getIntent().getExtras().getString("schoolid");
			schoolName = getIntent().getExtras().getString("schoolname");
			schoolAddress = getIntent().getExtras().getString("schooladdress");

			phone = getIntent().getExtras().getString("phone");
			password = getIntent().getExtras().getString("password");
		}
		else {
			ShowToast("获取参数失败。");
		}
	}
	
	private void initView() {
		
		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		ImageView share_btn = (ImageView) findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);

		lv_classlist = (ListView) findViewById(R.id.lv_classlist);

		share_btn.setVisibility(View.GONE);
		tv_action.setVisibility(View.GONE);
		tv_title.setText("选择班级");
	}

	private void setControlsListeners() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_classlist.setOnItemClickListener(new ListViewItemClickImpl());
	}

	public class ListViewItemClickImpl implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// Class id and name are read back from the row's own text views, which the adapter is
			// expected to fill.
			String cid = ((TextView)itemView.findViewById(R.id.tv_reg_classid)).getText().toString();
			String cname = ((TextView)itemView.findViewById(R.id.tv_reg_classname)).getText().toString();

			ShowDialogBind(cid, cname);
		}
	}
	
	private void ShowDialogBind(final String classid,final String classname) {
		// Stored before the dialog opens, so it holds the last row tapped even if that dialog is
		// cancelled; toShowEndActivity sends this value.
		classId = classid;
		
		View dialogView =  LayoutInflater.from(this).inflate(R.layout.parentreg_bindclass_dialog, null);
		
		final TextView tv_address = (TextView)dialogView.findViewById(R.id.tv_reg_schooladdress);
		final Button btn_cancel = (Button)dialogView.findViewById(R.id.btn_reg_cancel);
		final Button btn_bind = (Button)dialogView.findViewById(R.id.btn_reg_bindclass);
		
		tv_address.setText(schoolName+"    " + classname);
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btn_bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes right after the request starts; the outcome is reported later
				// by the bind callback.
				BindClassData(classid,classname);
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
	}
	
	/**
	 * Request body is a one-element array holding {"schoolid": ...}.
	 */
	private void setListViewData() {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("schoolid", schoolID);

			jsonArray.put(jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray jsonarr) {
				loadClssData(jsonarr);
			}
		};

		asyncTaskUtils.execute("com.telnorix.parent.parentreg.QueryClassService", jsonArray.toString());
	}
	
	/**
	 * A new adapter is set on every call; an empty or missing reply yields an empty list rather
	 * than an error.
	 */
	private void loadClssData(JSONArray jsonArray){
		ArrayList<ClassModel> list = JSONArrayToList(jsonArray);
		
		BindClassAdapter classAdapter = new BindClassAdapter(layoutInflater, list);
		lv_classlist.setAdapter(classAdapter);
	}
	
	/**
	 * Each reply object must carry string "ID" and "NAME"; an entry missing either is logged and
	 * skipped while the rest are still added.
	 */
	private ArrayList<ClassModel> JSONArrayToList(JSONArray jsonArray){
		ArrayList<ClassModel> list = new ArrayList<ClassModel>();
				
		if(jsonArray != null && jsonArray.length() != 0){
			for(int i=0;i<jsonArray.length();i++){
				try{
					JSONObject cls = jsonArray.getJSONObject(i);
					ClassModel cmodel = new ClassModel();
					
					cmodel.id = cls.getString("ID");
					cmodel.name = cls.getString("NAME");
					
					list.add(cmodel);					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	private void BindClassData(final String cid,final String cname){
		
		JSONArray bindJSONArray = new JSONArray();
		JSONObject bindJSON = new JSONObject();
		
		try {
			
			bindJSON.put("pid", puuid);
			bindJSON.put("cid", cid);
			
			bindJSONArray.put(bindJSON);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Shown before the request and dismissed first in the callback, whether the reply is
		// empty, negative or unparseable.
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(BindClassActivity.this,"正在发送请求，请稍后");
		customProgressDialog.show();
		
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils() {
			
			@Override
			public void getResult(JSONArray jsonarr) {
				customProgressDialog.dismiss();
				
				try {
					
					if (null != jsonarr && jsonarr.length() != 0) {
						// The first array element is read as a string and parsed as an integer; a
						// value above zero counts as success, e.g. "1" binds and "0" shows the
						// failure toast.
						String result = jsonarr.getString(0);
						
						if(Integer.valueOf(result) > 0){
							toShowEndActivity(cname);
						}
						else {
							ShowToast("绑定失败，请稍候再试。");	
						}
					} else {
						ShowToast("绑定失败，请稍候再试。");	
					}
				} catch (Exception ex) {
					// A non-numeric first element ends here, logged with no toast shown.
					ex.printStackTrace();
				}
			}
		};
		asyncTaskUtils.execute("com.telnorix.parent.parentreg.SaveBindSchoolClassService", bindJSONArray.toString());
	}
	
	/**
	 * Forwards school address and name, the class name, phone, password, parent id and classId to
	 * the closing screen.
	 */
	private void toShowEndActivity(String className){
		Intent mintent = new Intent(BindClassActivity.this,ShowSchoolActivity.class);
		mintent.putExtra("address", schoolAddress);
		mintent.putExtra("sname", schoolName);
		mintent.putExtra("cname", className);
		mintent.putExtra("phone", phone);
		mintent.putExtra("password", password);
		mintent.putExtra("puuid", puuid);
		mintent.putExtra("classid", classId);
		startActivity(mintent);
		
		Intent intent = new Intent();
		intent.putExtra("result", "ok");
		// Result code 100 with a "result" extra tells the caller that binding succeeded.
		setResult(100, intent);
		finish();
	}
	
	private void ShowToast(String showString) {
		Toast.makeText(this, showString, Toast.LENGTH_SHORT).show();
	}
}
