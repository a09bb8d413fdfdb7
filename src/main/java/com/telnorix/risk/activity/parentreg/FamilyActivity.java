/*
 * Screen for building the family after registration: it shows the child and the registering
 * parent, can invite a second parent by phone number, and then opens BindSchoolActivity. Values
 * from the launching intent fill the labels and are passed on to the next screen. Tapping either
 * avatar starts a pick, crop and upload chain. In that chain, ImageResourceClickImpl sets
 * selectView and selectID, makeParams sets filePath, and startPhotoZoom(Bitmap) sets fileName.
 * modifyPhoto reads all four afterwards, so they must be set in that order.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description 组建家庭
 */
public class FamilyActivity extends Activity {
	private Button btn_finish;
	private ImageView iv_back;
	private EditText et_invitation;
	private CircleImageView iv_baby, iv_reger;
	private TextView tv_regerName, tv_invitation, mTextViewStudentName;
	/**
	 * Sex codes from the intent; initView and the invite request branch only on whether these
	 * equal "1" or "2".
	 */
	private String parentSex = "", babySex = "";
	/**
	 * puuid and buuid identify the parent and child; they are forwarded to BindSchoolActivity and
	 * reused as selectID for avatar uploads.
	 */
	private String puuid = "", buuid = "", babayName = "", parentName = "",
			phone = "", password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_family);
		getIntentParams();
		initView();
		setControlsListeners();
	}

	/**
	 * Extras are read by key, so these keys must match what the launching activity puts.
	 */
	private void getIntentParams() {
		if (getIntent() != null) {
			parentSex = getIntent().getExtras().getString("psex");
			babySex = getIntent().getExtras().getString("bsex");
			puuid = getIntent().getExtras().getString("puuid");
			buuid = getIntent().getExtras().getString("buuid");
			babayName = getIntent().getExtras().getString("bname");
			parentName = getIntent().getExtras().getString("pname");
			phone = getIntent().getExtras().getString("phone");
			password = getIntent().getExtras().getString("password");
		} else {
			ShowToast("获取参数失败。");
		}
	}

	/**
	 * Reuses the shared header layout, hiding its back icon, share icon, action text and divider
	 * line, and labels the parent row from parentSex.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		ImageView share = (ImageView) findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);
		iv_baby = (CircleImageView) findViewById(R.id.babyphoto);
		mTextViewStudentName=(TextView) findViewById(R.id.parentregfamily_studentname);
		iv_reger = (CircleImageView) findViewById(R.id.tv_babyparentphoto);
		tv_regerName = (TextView) findViewById(R.id.tv_babyparent);
		tv_invitation = (TextView) findViewById(R.id.tv_inviteotherparent);
		et_invitation = (EditText) findViewById(R.id.et_otherparent);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		TextView mTextViewLine=(TextView) findViewById(R.id.tv_common_line);
		mTextViewLine.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		tv_action.setVisibility(View.GONE);
		tv_title.setText("组建家庭");
		// Only "2" swaps the child drawable; any other value keeps the layout's default image.
		if (babySex.equals("2")) {
			iv_baby.setImageResource(R.drawable.baby_nv);
		}
		mTextViewStudentName.setText(babayName);
		// With parentSex "1" the parent is labelled as the father and the invite asks for the
		// mother; any other value labels the mother and keeps the layout's own invite text.
		if (parentSex.equals("1")) {
			iv_reger.setImageResource(R.drawable.nan);
			tv_regerName.setText(babayName + "爸爸");
			tv_invitation.setText("邀请妈妈");
			et_invitation.setHint("请输入妈妈的手机号码");
		} else {
			tv_regerName.setText(babayName + "妈妈");
		}
		iv_back.setVisibility(View.GONE);		
	}

	private void setControlsListeners() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FamilyActivity.this.finish();

			}
		});
		btn_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field or text equal to the hint counts as skipping the invite, so no
				// request is sent before moving on.
				if (FamilyActivity.this.et_invitation.getText() == null
						|| "".equals(et_invitation.getText().toString())
						|| et_invitation.getText().toString()
								.equals(et_invitation.getHint().toString())) {
					sendMessage();
					toChoiceSchool();
				} else if (!StringUtils.isMobile(et_invitation.getText()
						.toString())) {
					ShowToast("您输入的手机号码不正确，请重新输入。");
					// Leaves the activity open so the number can be corrected.
					et_invitation.setFocusable(true);
				} else {
					JSONArray jsonArray = new JSONArray();
					try {
						JSONObject jsonObject = new JSONObject();
						// The invitee gets the opposite code: "1" gives "2", anything else gives
						// "1"; the invitation name follows the same choice.
						jsonObject.put("sex", parentSex.equals("1") ? "2" : "1");
						jsonObject.put("cellphone", et_invitation.getText()
								.toString());
						jsonObject.put("buuid", buuid);
						jsonObject
								.put("inviationname",
										parentSex.equals("1") ? babayName
												+ "的妈妈" : babayName + "的爸爸");
						jsonArray.put(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// AsyncTaskUtils runs the named service with the JSON text as parameters and
					// hands the reply array to getResult.
					new AsyncTaskUtils() {
						@Override
						public void getResult(JSONArray array) {
							if (array == null || array.length() == 0) {
								ShowToast(tv_invitation.getText().toString()
										+ "失败，请稍后再试。");
								return;
							}
							// A non-empty "cellonly" value in the first reply element marks the
							// number as already used; a missing key or parse error leaves "" and
							// counts as success.
							String cellPhoneOnly = "";
							try {
								if (array.getJSONObject(0) != null)
									cellPhoneOnly = array.getJSONObject(0)
											.getString("cellonly");
							} catch (Exception e) {
							}
							if ("".equals(cellPhoneOnly)) {
								sendMessage();
								toChoiceSchool();
							} else {
								ShowToast("手机号码重复，请重新输入。");
								et_invitation.requestFocus();
							}
						}
					}.execute("com.telnorix.parent.parentreg.SaveInvivationParentService",
							jsonArray.toString());
				}
			}
		});
		iv_baby.setOnClickListener(new ImageResourceClickImpl());
		iv_reger.setOnClickListener(new ImageResourceClickImpl());
	}

	private void sendMessage() {
	}

	/**
	 * Only ids and credentials go forward; finish removes this screen so returning from the next
	 * one does not land here.
	 */
	private void toChoiceSchool() {
		Intent intent = new Intent(FamilyActivity.this,
				BindSchoolActivity.class);
		intent.putExtra("puuid", puuid);
		intent.putExtra("buuid", buuid);
		intent.putExtra("phone", phone);
		intent.putExtra("password", password);
		startActivity(intent);
		finish();
	}

	private void ShowToast(String value) {
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shared state for the avatar flow, written by the click handler, makeParams and
	 * startPhotoZoom(Bitmap) in turn.
	 */
	private CircleImageView selectView;
	private String selectID;
	private String fileName;
	private String filePath;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results are read from the fixed temp file, which is why PHOTOHRAPH is handled
		// even when data is null.
		if (resultCode != RESULT_CANCELED) {
			File picture = FileUtils.getSaveFile(
					FileUtils.getSavePath("anQ/cache"), "temp");
			switch (requestCode) {
			case PhotoUtils.PHOTOHRAPH:
				if (FileUtils.checkSDcard()) {
					startPhotoZoom(Uri.fromFile(picture));
				} else {
					ShowToast("未找到存储卡，无法存储照片！");
				}
				break;
			}
			if (data != null) {
				switch (requestCode) {
				// A gallery pick returns a content Uri, which is sent to the same crop step as a
				// camera photo.
				case PhotoUtils.PHOTOZOOM:
					startPhotoZoom(data.getData());
					FileUtils.uri2File(FamilyActivity.this, data.getData()).getAbsolutePath();
					break;
				// The crop step asks for return-data, so the cropped image arrives as a Bitmap
				// under the "data" extra.
				case PhotoUtils.PHOTORESOULT:
					if (data != null) {
						Bitmap bitmap = data.getParcelableExtra("data");
						startPhotoZoom(bitmap);
					}

					try {
						// The temp camera file is removed once the cropped bitmap has been
						// handled.
						picture.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a square 1:1 crop scaled to 200 by 200 pixels, with the result handled under
		// PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PhotoUtils.PHOTORESOULT);
	}

	/**
	 * 缩放裁剪后的图片，保存到缓存并上传
	 */
	public File startPhotoZoom(Bitmap bitmap) {
		// Re-encodes as JPEG at quality 100 and names the cache file by the current time in
		// milliseconds plus ".jpg".
		bitmap = CommonUtil.photoZoom(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, baos);
		byte[] result = baos.toByteArray();
		fileName = new Date().getTime() + ".jpg";
		FileUtils.saveFileCache(result, FileUtils.getSavePath("anQ/cache"), fileName);
		File file = FileUtils.getSaveFile("anQ/cache",fileName);
		upload(file);
		return file;
	}

	private void upload(final File file) {
		// makeParams also records filePath, which modifyPhoto later joins with fileName.
		final JSONArray array = makeParams(file);
		// A photo that could not be read gives empty content, which is a failed upload.
		if ("".equals(array.optString(2))) {
			uploadFailed();
			return;
		}
		new AsyncTaskUtils(null,1){

			@Override
			public void getResult(JSONArray array) {
				// Only a true first element from the upload leads on to recording the photo path
				// for the selected person; any other reply is a failed upload.
				if(array != null && array.optBoolean(0)){
					modifyPhoto();
				} else {
					uploadFailed();
				}
			}
			
		}.execute("com.telnorix.common.UploadTopicPicService",array.toString());
	}

	/**
	 * Shows the local cached copy rather than fetching the uploaded one back.
	 */
	public void uploadSuccess(String filepath) {
		ShowToast("上传成功");
		ImageLoader.getInstance().displayImage("file://"+filepath, selectView);
	}

	public void uploadFailed() {
		ShowToast("上传失败");
	}

	/**
	 * Stores the server path for the chosen person; for example, a child avatar sends [buuid,
	 * "BS_STUDENT/<buuid>/photopath/<fileName>"], where the separator is File.separator.
	 */
	private void modifyPhoto() {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(selectID);
		jsonArray.put(filePath + File.separator + fileName);
		String serviceURL = "com.telnorix.parent.personcenter.ModifyBabyPhoto";
		// The comparison is by reference, so selectView must still be the exact view instance that
		// was tapped.
		if (selectView == iv_reger) {
			serviceURL = "com.telnorix.parent.personcenter.ModifyParentPhoto";
		}
		new AsyncTaskUtils(null,1) {
			@Override
			public void getResult(JSONArray array) {
				// Only a reply whose first element reads as 1 counts as a success.
				if (array != null && array.optInt(0) == 1) {
					uploadSuccess(FileUtils.getSavePath("anQ/cache") + File.separator + fileName);
				} else {
					uploadFailed();
				}
			}
		}.execute(serviceURL, jsonArray.toString());
	}

	/**
	 * Builds [folder path, file name, base64 content]; the folder is BS_STUDENT for the child view
	 * and BS_PARENTS otherwise.
	 */
	private JSONArray makeParams(File file) {
		JSONArray array = new JSONArray();
		String tableName = "BS_PARENTS";
		if (selectView == iv_baby) {
			tableName = "BS_STUDENT";
		}
		filePath = tableName + File.separator + selectID + File.separator
				+ "photopath";
		array.put(filePath);
		array.put(file.getName());
		array.put(tobase64(file));
		return array;
	}

	public String tobase64(File file) {
		String uploadBuffer = "";

		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of file, which ends the loop. If any exception occurs, an
			// empty string is returned, and upload reports a failure.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			uploadBuffer = Base64.encode(baos.toByteArray());
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadBuffer;
	}
	
	/*--------------------------头像设置---------------------------*/
	public class ImageResourceClickImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the two avatars use this listener, so the cast holds; the child view maps to
			// buuid and every other view to puuid.
			selectView = ((CircleImageView) v);
			if (iv_baby == v) {
				selectID = buuid;
			} else {
				selectID = puuid;
			}
			// The chosen source's result comes back through onActivityResult.
			PhotoUtils.doPickPhotoAction(FamilyActivity.this);
		}
	}
}
