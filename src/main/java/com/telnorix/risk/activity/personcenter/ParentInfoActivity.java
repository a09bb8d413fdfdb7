/*
 * Shows and edits the signed-in parent's profile: avatar, name, phone and nickname. onCreate fills
 * the views from the launching intent's extras and then creates a ParentInfoPresenter that holds
 * the profile id. The OK button passes the typed nickname to the presenter, and tapping the avatar
 * starts a photo pick. A camera or gallery result goes through the system crop activity, and the
 * cropped bitmap is passed to the presenter. Outcomes arrive through the SubmitInterface
 * callbacks, which show toasts, refresh the avatar or close the screen.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.personcenter.ParentInfoPresenter;
import com.telnorix.risk.presenter.personcenter.SubmitInterface;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;

public class ParentInfoActivity extends BaseActivity implements SubmitInterface {

	@ViewInject(R.id.et_parentname)
	private TextView et_parentname;

	@ViewInject(R.id.et_parentphone)
	private TextView et_parentphone;

	@ViewInject(R.id.et_parentnick)
	private EditText et_parentNick;

	@ViewInject(R.id.image_parent)
	private CircleImageView imageView_parent; // 头像

	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	/**
	 * Created in onCreate after the views are filled. Both onClick and onActivityResult call into
	 * it.
	 */
	private ParentInfoPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_parentinfo, R.string.title_parentinfo);
		showPage();

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String img = intent.getStringExtra("img");
		String name = intent.getStringExtra("name");
		String nick = intent.getStringExtra("nick");

		// The phone field is filled with UserInfo.getUserId, not with an intent extra.
		initView(img, name, UserInfo.getUserId(this), nick);

		presenter = new ParentInfoPresenter(this);
		presenter.setId(id);
	}

	private void initView(String photo, String name, String phone, String nick) {

		int id;
		// A stored sex of "1" selects the nan drawable. Any other value, including null, selects
		// nv.
		if ("1".equals(UserInfo.getSex(this)))
			id = R.drawable.nan;
		else
			id = R.drawable.nv;
		PhotoUtils.onThumbDisplay(photo, imageView_parent, id);

		et_parentname.setText(name);
		et_parentphone.setText(phone);
		et_parentNick.setText(nick);

	}

	@OnClick({ R.id.image_parent, R.id.btn_ok })
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.image_parent:// 设置头像
			PhotoUtils.doPickPhotoAction(this);
			break;
		case R.id.btn_ok:// 完成
			// The nickname is sent as typed. The outcome comes back through the callbacks below,
			// such as illegalParameter or nicknameRepeat.
			presenter.publish(et_parentNick.getText().toString());
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// 回调当前activity
		if (resultCode != RESULT_CANCELED) {
			File tempFile = FileUtils.getSaveFile(FileUtils.getSavePath("anQ/cache"), "temp");
			// For a camera shot, cropping starts from the temp file's Uri, and only when the
			// storage card check passes.
			if (requestCode == PhotoUtils.PHOTOHRAPH) {// 拍照
				if (FileUtils.checkSDcard()) {
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
			}
			// The gallery and crop results both need the returned intent: the gallery supplies the
			// picked image's Uri, and the crop supplies the bitmap.
			if (imageReturnIntent != null) {

				if (requestCode == PhotoUtils.PHOTOZOOM) {// 相册
					startPhotoZoom(imageReturnIntent.getData());

					FileUtils.uri2File(this, imageReturnIntent.getData()).getAbsolutePath();
				}
				if (requestCode == PhotoUtils.PHOTORESOULT) {// 得到图片
					if (imageReturnIntent != null) {
						// The crop activity returns the image inline under the "data" extra,
						// because startPhotoZoom sets return-data.
						Bitmap photo = imageReturnIntent.getParcelableExtra("data");
						presenter.startPhotoZoom(photo);
					}
					try {
						// The temp file is deleted once a crop result arrives, whichever source
						// started the crop.
						tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels. Its result
	 * returns to onActivityResult under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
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

	@Override
	public void success() {
		showToast("修改成功");
		// The screen closes only after a successful save. On failure it stays open so the nickname
		// can be edited again.
		finish();
	}

	@Override
	public void failed() {
		showToast("修改失败");
	}

	@Override
	public void illegalParameter() {
		showToast("昵称不能为空");
	}

	@Override
	public void uploadSuccess(String filepath) {
		showToast("上传成功");
		ImageLoader.getInstance().displayImage("file://" + filepath, imageView_parent);
	}

	@Override
	public void uploadFailed() {
		showToast("上传失败");
	}

	@Override
	public void nicknameRepeat() {
		showToast("这个昵称已被注册");
	}

}
