/*
 * Shows the details of one hidden-danger record. Basic fields and hidden-image URLs come from
 * intent extras and are shown at once. Rectification details are then fetched with
 * HiddenHttpKit.getRectifyDatasFromNet using the "gid" extra. On success, parserNetData stores the
 * fields of the reply and setControlValue writes them to the views; rectification images load only
 * for htype values other than 4. Tapping any image opens MyAlbumActivity with the whole URL array
 * of that group and the tapped index.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenRectifiedActivity extends BaseActivity {

	private TextView mTxtTime;// 时间View
	private TextView mTxtRectifyType;
	private TextView mTxtTitle;// 标题View
	private TextView mTxtUHiddenTime;
	private TextView mTxtHtype;// 类型【非隐患/隐患】
	private TextView mLableRectifer;
	private TextView mTxtRectifer;
	private TextView mTxtRectifyTime;
	private TextView mTxtRectifyRecoder;
	private TextView mTxtUserName;
	private LinearLayout mLLRectify;
	/**
	 * Three fixed image slots per group; URL index i is shown in slot i.
	 */
	private ImageView[] mImgHidden = { null, null, null };
	private ImageView[] mImgRectify = { null, null, null };
	/**
	 * Hidden URLs come from the "hiddenimgs" extra, and rectification URLs are built in
	 * parserNetData; both arrays are passed whole to the album.
	 */
	private String[] mStrHiddenImg;// 图片
	private String[] mStrRectifyImg;// 图片

	private String mTime;// 时间
	private String mTitle;// 标题
	private String mUserName;// 发现人
	private String mReason;
	private String mHid;
	private String mGid;
	private int mHtype;
	private Intent intent;

	/**
	 * mRectfyTime holds GDATETIME and mRectifyTime holds IDENDATETIME; the two similar names hold
	 * different values.
	 */
	private String mRectfer;
	private String mRectfyTime;
	private String mRectifyTime;
	private String mRectifyRecoder;
	private String mRectifyType;
	private String mHtid;
	private LinearLayout ll_rectifer;
	private HiddenHttpKit mHiddenHttpkit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_hiddendanger_rectified, "隐患详情");
		showPage();
		intent = getIntent();
		mTime = intent.getStringExtra("time");
		mTitle = intent.getStringExtra("title");
		mStrHiddenImg = intent.getStringArrayExtra("hiddenimgs");
		mHid = intent.getStringExtra("hid");
		mGid = intent.getStringExtra("gid");
		mUserName = intent.getStringExtra("username");
		// The "htype" extra must be a decimal string; a missing or non-numeric value makes
		// Integer.valueOf throw here.
		mHtype = Integer.valueOf(intent.getStringExtra("htype"));
		mReason = intent.getStringExtra("reason");
		// Runs after mHtype is read, because initView uses it to decide which sections to hide.
		initView();
		mHiddenHttpkit = new HiddenHttpKit(this);
		// On success the reply is parsed first and the views are filled afterwards; a failure code
		// changes nothing on screen.
		mHiddenHttpkit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {
					@Override
					public void hiddenHttpSucc(JSONArray response) {
						parserNetData(response);
						setControlValue();
					}
					@Override
					public void hiddenHttpFail(int errcode) {
					}
				});
		mTxtTime.setText(mTime);
		mTxtTitle.setText(mTitle);

		// Hidden images come from extras and show immediately, while rectification images wait for
		// the network reply.
		loadHiddenImage();
		mHiddenHttpkit.getRectifyDatasFromNet(mGid);
	}

	private void initView() {
		mTxtTime = (TextView) findViewById(R.id.txtime);
		mTxtTitle = (TextView) findViewById(R.id.txtitle);
		mTxtRectifyType = (TextView) findViewById(R.id.txtrectifertype);
		mImgHidden[0] = (DynamicHeightImageView) findViewById(R.id.img1);
		mImgHidden[1] = (DynamicHeightImageView) findViewById(R.id.img2);
		mImgHidden[2] = (DynamicHeightImageView) findViewById(R.id.img3);
		ll_rectifer = (LinearLayout) findViewById(R.id.ll_rectifer);

		mImgHidden[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHiddenAlbum(0);

			}
		});
		mImgHidden[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHiddenAlbum(1);

			}
		});
		mImgHidden[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHiddenAlbum(2);

			}
		});

		mTxtUHiddenTime = (TextView) findViewById(R.id.txtrectifertime);
		mTxtRectifer = (TextView) findViewById(R.id.txtrectifer);
		mTxtRectifyTime = (TextView) findViewById(R.id.txtrectifytime);
		mTxtRectifyRecoder = (TextView) findViewById(R.id.txtrectiferRecoder);
		mTxtUserName = (TextView) findViewById(R.id.txtfindman);
		mImgRectify[0] = (DynamicHeightImageView) findViewById(R.id.rectified_img1);
		mImgRectify[1] = (DynamicHeightImageView) findViewById(R.id.rectified_img2);
		mImgRectify[2] = (DynamicHeightImageView) findViewById(R.id.rectified_img3);

		mImgRectify[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRectifyAlbum(0);

			}
		});
		mImgRectify[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRectifyAlbum(1);

			}
		});
		mImgRectify[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRectifyAlbum(2);

			}
		});
		mLLRectify = (LinearLayout) findViewById(R.id.ll_rectify);
		// 非隐患显示界面
		mTxtHtype = (TextView) findViewById(R.id.txthtype);
		mLableRectifer = (TextView) findViewById(R.id.lablerectifer);
		// htype 4 hides the rectification section and the rectifier label and value, and relabels
		// the type as a non-danger reason; htype 0 hides only the rectification section; any other
		// value leaves everything visible.
		if (mHtype == 4) {
			mLLRectify.setVisibility(View.GONE);
			mTxtRectifer.setVisibility(View.GONE);
			mLableRectifer.setVisibility(View.GONE);
			mTxtHtype.setText("非隐患(原因):");
		} else if (mHtype == 0) {
			mLLRectify.setVisibility(View.GONE);

		}

	}

	private void loadHiddenImage() {
		int defaultPhoto = R.drawable.pic;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto)
				.showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A null or empty array hides all three slots. Otherwise slot i is made visible for each
		// URL; slots past the array length keep their layout visibility, so two URLs show slots 0
		// and 1 and leave slot 2 as it was.
		if (mStrHiddenImg != null) {
			if (mStrHiddenImg.length == 0) {
				mImgHidden[0].setVisibility(View.GONE);
				mImgHidden[1].setVisibility(View.GONE);
				mImgHidden[2].setVisibility(View.GONE);
			}
			for (int i = 0; i < mStrHiddenImg.length; i++) {

				mImgHidden[i].setVisibility(View.VISIBLE);
				try {
					// A failure raised by the display call hides only that one slot.
					ImageLoader.getInstance().displayImage(mStrHiddenImg[i],
							mImgHidden[i], options);
				} catch (Exception e) {
					mImgHidden[i].setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		} else {
			mImgHidden[0].setVisibility(View.GONE);
			mImgHidden[1].setVisibility(View.GONE);
			mImgHidden[2].setVisibility(View.GONE);
		}
	}

	private void loadRectifyImage() {

		int defaultPhoto = R.drawable.pic;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto)
				.showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 加载图片
		if (mStrRectifyImg != null) {
			if (mStrRectifyImg.length == 0) {
				mImgRectify[0].setVisibility(View.GONE);
				mImgRectify[1].setVisibility(View.GONE);
				mImgRectify[2].setVisibility(View.GONE);
			}
			for (int i = 0; i < mStrRectifyImg.length; i++) {

				mImgRectify[i].setVisibility(View.VISIBLE);
				try {
					// The slots show the thumbnail path, while the album is given the full-size
					// paths in mStrRectifyImg.
					ImageLoader.getInstance().displayImage(
							getThumnail(mStrRectifyImg[i]), mImgRectify[i],
							options);
				} catch (IllegalStateException e) {
					mImgRectify[i].setVisibility(View.GONE);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					mImgRectify[i].setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		} else {
			mImgRectify[0].setVisibility(View.GONE);
			mImgRectify[1].setVisibility(View.GONE);
			mImgRectify[2].setVisibility(View.GONE);
		}
	}

	public void parserNetData(JSONArray jsonArray) {
		// An empty or null reply hides the rectifier row and the rectification section, and leaves
		// all rectification fields unset.
		if (jsonArray == null || jsonArray.length() <= 0) {
			ll_rectifer.setVisibility(View.GONE);
			mLLRectify.setVisibility(View.GONE);
		} else {

			// Each element overwrites the same fields, so with several objects the last one wins;
			// optString yields an empty string for a missing key.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					mRectifyRecoder = jsonObject.optString("GRECORD");
					mRectfer = jsonObject.optString("RESPONUSERNAME");
					mRectfyTime = jsonObject.optString("GDATETIME");
					mRectifyTime = jsonObject.optString("IDENDATETIME");
					mRectifyType = jsonObject.optString("HTNAME");

					// Without GIDFILES, mStrRectifyImg keeps its earlier value, which is null on
					// first load, and loadRectifyImage then hides all slots. Each RIDFILEPATH is
					// appended to a fixed host prefix.
					JSONArray entityArray = jsonObject.optJSONArray("GIDFILES");
					if (entityArray != null) {
						mStrRectifyImg = new String[entityArray.length()];
						for (int j = 0; j < entityArray.length(); j++) {
							JSONObject entity = entityArray.getJSONObject(j);
							mStrRectifyImg[j] = (new StringBuilder(
									"http://admin.example"))
									.append(entity.optString("RIDFILEPATH"))
									.toString();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	public void setControlValue() {
		mTxtUserName.setText(mUserName);
		// The IDENDATETIME value is written in both branches. htype 4 shows the intent's reason in
		// the type view and loads no rectification images; other types fill the rectifier, time,
		// record and type name, then load the images.
		mTxtUHiddenTime.setText(mRectifyTime);
		if (mHtype == 4) {
			mTxtUHiddenTime.setText(mRectifyTime);
			mTxtRectifyType.setText(mReason);
		} else {
			mTxtRectifer.setText(mRectfer);
			mTxtRectifyTime.setText(mRectfyTime);
			mTxtRectifyRecoder.setText(mRectifyRecoder);
			mTxtRectifyType.setText(mRectifyType);
			loadRectifyImage();
		}

	}

	// 获取缩略图路径
	public String getThumnail(String filepath) {
		// Inserts "_thumb" before the last four characters, so "up/a.jpg" becomes
		// "up/a_thumb.jpg". The path must be at least four characters long, or substring throws.
		String prefix = filepath.substring(0, filepath.length() - 4);
		String suffix = filepath.substring(filepath.length() - 4);
		prefix = prefix + "_thumb";
		return prefix + suffix;

	}

	// 查看附件
	private void openHiddenAlbum(int positon) {
		// The album receives the whole array and the tapped slot index.
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", mStrHiddenImg);
		bundle.putInt("position", positon);
		openActivity(MyAlbumActivity.class, bundle);
	}

	private void openRectifyAlbum(int positon) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", mStrRectifyImg);
		bundle.putInt("position", positon);
		openActivity(MyAlbumActivity.class, bundle);
	}

}
