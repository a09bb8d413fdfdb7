/*
 * Compose screen for reporting a new hidden danger as text plus up to three photos, published
 * through PublishTopicPresenter set to publishDanger. A picked or captured photo comes back in
 * onActivityResult and is processed by presenter.startPhotoZoom. It is then added to the adapter
 * and uploaded at once. The presenter reports progress through the PublishTopicInterface
 * callbacks, which update each item's upload state or show a toast. The send button passes the
 * text, the adapter's file list and the optional "crid" source to presenter.publish.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.HorizontalListView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.PublishImageAdapter;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.PublishTopicInterface;
import com.telnorix.risk.presenter.community.PublishTopicPresenter;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.util.List;

public class NewDangerActivity extends BaseActivity implements
		PublishTopicInterface {

	@ViewInject(R.id.et_newtopic_content)
	private EditText et_contents;
	@ViewInject(R.id.list_newtopic_pic)
	private HorizontalListView iamgeListView;
	@ViewInject(R.id.iv_add)
	private ImageView addPicIcon;
	private PublishTopicPresenter presenter;
	private PublishImageAdapter adapter;
	/**
	 * Taken from the "crid" extra; it stays null when the intent has no extras and is passed to
	 * publish as is.
	 */
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_newtopiccontent, R.string.homeWorld_hiddentroublefound);
		ViewUtils.inject(this);
		showPage();
		presenter = new PublishTopicPresenter(this);
		Bundle bundle = getIntent().getExtras();
		// The organisation, key and publish mode are set before any upload or publish can run.
		presenter.setId(UserInfo.getOrgId(this),
				UserInfo.getPkey(this), PublishTopicPresenter.publishDanger);
		if (bundle != null) {
			source = bundle.getString("crid");
		}
		initView();
	}

	private void initView() {
		adapter = new PublishImageAdapter(this);
		iamgeListView.setAdapter(adapter);
		adapter.setBtnClickListener(new PublishImageAdapter.BtnClickListener() {

			@Override
			public void click() {
				// When removing an item drops the count below three, the add icon returns and the
				// strip is resized.
				if (adapter.getCount() < 3) {
					addPicIcon.setVisibility(View.VISIBLE);
					setListViewWidthBasedOnChildren(iamgeListView);
				}
			}
		});
		rightBtnClick(R.drawable.sent, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.publish(et_contents.getText().toString(),
						adapter.getList(), source);
			}
		});
	}

	/**
	 * Sums the widths of the children measured with unspecified size (0, 0), for example two 120px
	 * items give 240px. The strip's width is set to that total so it wraps its items.
	 */
	private void setListViewWidthBasedOnChildren(
			HorizontalListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalWidth = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalWidth += listItem.getMeasuredWidth(); // 统计所有子项的总宽度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = (totalWidth);
		listView.setLayoutParams(params);
	}

	@OnClick({ R.id.iv_add })
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			PhotoUtils.doPickPhotoAction(this);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel is handled. PHOTOHRAPH uses the temporary camera file if
		// external storage is present, and PHOTOZOOM resolves the gallery URI. Any other request
		// code passes a null path to addPic.
		if (resultCode != RESULT_CANCELED) {
			File picture = FileUtils.getSaveFile(
					FileUtils.getSavePath("anQ/cache"), "temp");

			String path = null;
			if (requestCode == PhotoUtils.PHOTOHRAPH) {
				if (FileUtils.checkSDcard()) {
					path = picture.getAbsolutePath();
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
			}
			if (requestCode == PhotoUtils.PHOTOZOOM) {
				path = FileUtils.uri2File(this, data.getData()).getAbsolutePath();
			}
			addPic(path);
			try {
				// The temporary capture file is deleted only after addPic has passed the path to
				// the presenter.
				picture.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void addPic(String path) {
		File file = presenter.startPhotoZoom(path);
		// A null file from startPhotoZoom is reported as low memory, and nothing is added.
		if (file != null) {
			FileHelper fileHelper = new FileHelper();
			// The file name is the item id, and uploadSuccess and uploadFailed use it to find the
			// item; state 0 means pending, 1 uploaded and 2 failed.
			fileHelper.setId(file.getName());
			fileHelper.setFile(file);
			fileHelper.setUploadState(0);
			adapter.addItem(fileHelper);
			setListViewWidthBasedOnChildren(iamgeListView);
			presenter.upload(file);
			// The add icon is hidden once exactly three photos are listed.
			if (adapter.getCount() == 3) {
				addPicIcon.setVisibility(View.GONE);
			}
		} else {
			showToast("内存不足，请清理后重试");
		}
	}

	@Override
	public void publishSuccess() {
		showToast("发布成功");
		setResult(RESULT_OK);
		defaultFinish();
	}

	@Override
	public void publishFailed() {
		showToast("发布失败");
	}

	@Override
	public void uploadSuccess(String id) {
		adapter.updateItem(id, 1);
	}

	@Override
	public void uploadFailed(String id) {
		adapter.updateItem(id, 2);
	}

	@Override
	public void waitImageUpload() {
		showToast("图片上传失败或正在上传");
	}

	@Override
	public void pubContentNull() {
		showToast("请输入内容或发布图片");
	}

	@Override
	public void initList(List<TopicType> myTopicList) {
	}
}
