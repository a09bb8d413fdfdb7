/*
 * Edits one baby profile: the activity fills its form from the launching intent's extras, then
 * hands edits to BabyInfoPresenter, which reports outcomes back through the SubmitInterface
 * callbacks implemented here. The record id from the extras is given to the presenter in onCreate,
 * so it is set before any tap can submit. Avatar changes go through a chain of activity results: a
 * camera shot or gallery pick is sent to the system crop activity, and the cropped 200x200 bitmap
 * reaches presenter.startPhotoZoom, whose upload outcome comes back as uploadSuccess or
 * uploadFailed. The birthday is picked in a date dialog and kept as year-month-day text.
 */
package com.telnorix.risk.activity.personcenter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.personcenter.BabyInfoPresenter;
import com.telnorix.risk.presenter.personcenter.SubmitInterface;
import com.telnorix.risk.utils.PhotoUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class BabyInfoActivity extends BaseActivity implements SubmitInterface {

	// 头像
	@ViewInject(R.id.image_baby)
	private CircleImageView imageView_baby;
	// 名字
	@ViewInject(R.id.et_babyname)
	private EditText et_babyname;
	// 性别
	@ViewInject(R.id.rg_babysex)
	private RadioGroup rg_babysex;

	@ViewInject(R.id.iv_boy)
	private RadioButton rb_boy;

	@ViewInject(R.id.iv_girl)
	private RadioButton rb_girl;

	// 生日
	@ViewInject(R.id.et_babybirthday)
	private TextView et_babybirthday;

	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	private BabyInfoPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_babyinfo,
				R.string.title_babyinfo);
		showPage();
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String img = intent.getStringExtra("img");
		String name = intent.getStringExtra("name");
		String birth = intent.getStringExtra("birth");
		String sex = intent.getStringExtra("sex");
		initView(img, name, birth, sex);
		presenter = new BabyInfoPresenter(this);
		presenter.setId(id);

	}

	/**
	 * Any sex value other than "1", null included, checks the girl button and picks her
	 * placeholder drawable, which is passed to PhotoUtils.onThumbDisplay together with the image
	 * address.
	 */
	private void initView(String img, String name, String birth, String sex) {
		et_babyname.setText(name);
		et_babybirthday.setText(birth);
		int imageCode = -1;
		if ("1".equals(sex)) {
			rb_boy.setChecked(true);
			imageCode = R.drawable.baby_nan;
		} else {
			rb_girl.setChecked(true);
			imageCode = R.drawable.baby_nv;
		}
		PhotoUtils.onThumbDisplay(img, imageView_baby, imageCode);
	}

	@OnClick({ R.id.image_baby, R.id.et_babybirthday, R.id.btn_ok })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_baby:
			PhotoUtils.doPickPhotoAction(this);
			break;
		case R.id.et_babybirthday:
			showDatePicker();
			break;
		case R.id.btn_ok:
			// Sex is sent as "2" only when the girl button is checked and as "1" otherwise, the
			// same codes initView reads.
			String sex = "1";
			if (rg_babysex.getCheckedRadioButtonId() == R.id.iv_girl) {
				sex = "2";
			}
			presenter.publish(et_babyname.getText().toString(),
					et_babybirthday.getText().toString(), sex);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop step does nothing, so the current avatar stays.
		if (resultCode != RESULT_CANCELED) {
			File tempFile = FileUtils.getSaveFile(FileUtils.getSavePath("anQ/cache"), "temp");
			// 11: camera shot, 21: gallery pick, 31: cropped result
			if (requestCode == PhotoUtils.PHOTOHRAPH) {
				if (FileUtils.checkSDcard()) {
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
			}
			if (data != null) {
				// A gallery pick arrives as a Uri in data and goes straight to cropping; the
				// crop's own result comes back under PHOTORESOULT.
				if (requestCode == PhotoUtils.PHOTOZOOM) {
					startPhotoZoom(data.getData());
					FileUtils.uri2File(
							BabyInfoActivity.this, data.getData())
							.getAbsolutePath();
				}
				if (requestCode == PhotoUtils.PHOTORESOULT) {
					if (data != null) {
						// The bitmap is read from the "data" extra because startPhotoZoom sets
						// return-data, and the temp file is deleted once the crop is done.
						Bitmap image = data.getParcelableExtra("data");
						presenter.startPhotoZoom(image);
					}
					try {
						tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels and returned
	 * inline as a bitmap, with the result routed back to onActivityResult under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PhotoUtils.PHOTORESOULT);
	}

	private void showDatePicker() {

		// Disabling the field stops further taps from opening a second dialog; either the date
		// callback or the dismiss listener turns it back on.
		et_babybirthday.setEnabled(false);

		int year;
		int month;
		int date;

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		date = c.get(Calendar.DAY_OF_MONTH);
		String birthday = et_babybirthday.getText().toString();
		// Existing text is read as year-month-day split on "-". The month is lowered by one
		// because Calendar and DatePickerDialog count months from 0, so a month part of 03 opens
		// on index 2.
		if (!StringUtils.isBlank(et_babybirthday.getText().toString())) {
			year = Integer.valueOf(birthday.split("-")[0]);
			month = Integer.valueOf(birthday.split("-")[1]) - 1;
			date = Integer.valueOf(birthday.split("-")[2]);
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the month is zero-padded: monthOfYear 2 and day 5 give month 03 and
						// day 5, so the text reads year-03-5.
						String moth = monthOfYear + 1 + "";
						if (monthOfYear + 1 < 10) {
							moth = "0" + (monthOfYear + 1);
						}
						et_babybirthday.setText(year + "-" + moth + "-"
								+ dayOfMonth);
						et_babybirthday.setEnabled(true);

					}
				}, year, month, date);

		// Capping the picker at the current time keeps a birthday from being set in the future.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		// Re-enable the field when the dialog closes without a date being set
		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				et_babybirthday.setEnabled(true);
			}
		});
		datePickerDialog.show();

	}

	@Override
	public void success() {
		showToast("修改成功");
		// The screen closes only on success, so the form stays open for correction after failed or
		// illegalParameter.
		finish();
	}

	@Override
	public void failed() {
		showToast("修改失败");
	}

	@Override
	public void illegalParameter() {
		showToast("请检查输入的内容");
	}

	@Override
	public void nicknameRepeat() {

	}

	@Override
	public void uploadSuccess(String filepath) {
		showToast("上传成功");
		ImageLoader.getInstance().displayImage("file://" + filepath,
				imageView_baby);
	}

	@Override
	public void uploadFailed() {
		showToast("上传失败");
	}

}
