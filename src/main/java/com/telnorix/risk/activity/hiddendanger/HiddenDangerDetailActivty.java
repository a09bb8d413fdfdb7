/*
 * Loads one danger record by id and shows how it was found, followed by either its rectification
 * or the reason it is not a danger. onCreate shows a progress dialog, reads the "id" extra, binds
 * and blanks the views, and initData then sends the id to a remote service through AsyncTaskUtils.
 * getResult checks the first response object's errcode and parses its "resp" string as a JSON
 * array for showViewDatas. showViewDatas fills the find fields and, depending on TYPE, either the
 * rectification fields or the reason panel. Comma-separated image URLs become image grids, and
 * tapping an image opens MyAlbumActivity at that picture.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.widget.CustomProgressDialog;
import com.telnorix.risk.widget.pictureview.ImageGridAdapter;
import com.telnorix.risk.widget.pictureview.ImageScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HiddenDangerDetailActivty extends Activity
{
	private ImageView mImageViewBack;
	private TextView mTextViewDangerFindDate;
	private TextView mTextViewDangerFinder;
	private TextView mTextViewDangerFindDesc;
	private ImageScrollGridView mImageScrollGridViewFindImages;
	private TextView mTextViewDangerIdenter;
	private TextView mTextViewDangerIdentTypeName;
	private TextView mTextViewDangerRectDate;
	private TextView mTextViewDangerRectDesc;
	private ImageScrollGridView mImageScrollGridViewRectImages;

	/**
	 * This comes from the "id" extra; Bundle.getString gives null when the key is absent.
	 */
	private String id_param;
	/**
	 * Holds the TYPE value from the response; an empty value or "4" selects the reason panel.
	 */
	private String type_param;

	private RelativeLayout mRelativeLayoutDangerContent;
	private RelativeLayout mRelativeLayoutUnDangerContent;
	private TextView mTextViewUnDangerContent;
	private RelativeLayout mRelativeLayoutRectImages;
	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * Both fields start as empty strings until setParams and showViewDatas replace them.
	 */
	public HiddenDangerDetailActivty()
	{
		id_param = "";
		type_param = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_danger_detail_content);
		mCustomProgressDialog = new CustomProgressDialog(this, getString(R.string.loading));
		// Shown before the request and dismissed in getResult on every path, including errors, or
		// in onDestroy when the screen is left first.
		mCustomProgressDialog.show();
		setParams();
		initViews();
		initData();
	}

	@Override
	protected void onDestroy()
	{
		// Leaving while the request runs must not leave the dialog's window behind.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	private void setParams()
	{
		// With no intent or extras, a toast is shown and finish is called. finish only schedules
		// the close, so onCreate still goes on into initViews and initData with id_param empty.
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			id_param = getIntent().getExtras().getString("id");
		}
		else
		{
			showToast("获取参数失败，请稍后再试。");
			finish();
		}
	}

	private void initViews()
	{
		mImageViewBack = (ImageView) findViewById(R.id.iv_common_back);
		((TextView) findViewById(R.id.tv_common_title)).setText("隐患发现");
		((ImageView) findViewById(R.id.iv_common_share)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_common_action)).setVisibility(View.GONE);
		mTextViewDangerFindDate = (TextView) findViewById(R.id.tv_dangerdetailtop_date);
		// Each text field starts blank and is filled only by showViewDatas.
		mTextViewDangerFindDate.setText("");
		mTextViewDangerFindDesc = (TextView) findViewById(R.id.tv_dangerdetailtop_desc);
		mTextViewDangerFindDesc.setText("");
		mTextViewDangerFinder = (TextView) findViewById(R.id.tv_dangerdetailtop_finder);
		mTextViewDangerFinder.setText("");
		mImageScrollGridViewFindImages = (ImageScrollGridView) findViewById(R.id.isgv_dangerdetailtop_images);
		mTextViewDangerIdentTypeName = (TextView) findViewById(R.id.tv_dangerdetail_yhtypename);
		mTextViewDangerIdentTypeName.setText("");
		mTextViewDangerIdenter = (TextView) findViewById(R.id.tv_dangerdetail_rectername);
		mTextViewDangerIdenter.setText("");
		mTextViewDangerRectDate = (TextView) findViewById(R.id.tv_dangerdetail_rectdate);
		mTextViewDangerRectDate.setText("");
		mTextViewDangerRectDesc = (TextView) findViewById(R.id.tv_dangerdetail_rectdesc);
		mTextViewDangerRectDesc.setText("");
		mRelativeLayoutRectImages = (RelativeLayout) findViewById(R.id.rl_dangerdetail_rectimages);
		mImageScrollGridViewRectImages = (ImageScrollGridView) findViewById(R.id.isgv_dangerdetailcontent_images);
		mRelativeLayoutDangerContent = (RelativeLayout) findViewById(R.id.rl_dangerdetail_danger);
		mRelativeLayoutUnDangerContent = (RelativeLayout) findViewById(R.id.rl_dangerdetail_undanger);
		mTextViewUnDangerContent = (TextView) findViewById(R.id.tv_dangerdetail_undangercontext);
		mTextViewUnDangerContent.setText("");
		mImageViewBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initData()
	{
		// The request body is an array holding one object, [{"id": id_param}].
		JSONArray mJsonArray = new JSONArray();
		try
		{
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("id", id_param);
			mJsonArray.put(mJsonObject);
		}
		catch(Exception ex)
		{}
		// The service name and the serialized request are passed as two strings; getResult runs
		// with the reply.
		new AsyncTaskUtils()
		{
			@Override
			public void getResult(JSONArray jsonArray)
			{
				// A null or empty reply is treated as a network failure.
				if(jsonArray == null || jsonArray.length() == 0)
				{
					showToast("网络有问题，请稍后再试。");
				}
				else
				{
					try
					{
						JSONObject mJsonObject = jsonArray.getJSONObject(0);
						// Android's JSONObject.getString also returns a numeric 0 as "0", so
						// either form counts as success.
						if(mJsonObject.getString("errcode").equals("0"))
						{
							// The resp value is itself a JSON array encoded as a string, so it is
							// parsed a second time here.
							showViewDatas(new JSONArray(mJsonObject.getString("resp")));
						}
						else
						{
							showToast("查询出错，请稍后再试。");
						}
					}
					catch(Exception ex)
					{
						showToast("查询出错，请稍后再试。");
					}
				}
				mCustomProgressDialog.dismiss();
			}
		}
				.execute(new String[]
				{ "com.telnorix.teacher.hiddenRectify.QueryDangerFindDetailService", mJsonArray.toString() });
	}

	private void showViewDatas(JSONArray jsonArray)
	{
		try
		{
			// Only the first record is used. getString throws on a missing key, which stops
			// filling the remaining fields and shows the query error; fields set before that keep
			// their values. An empty array shows the same error.
			JSONObject mJsonObject = jsonArray.getJSONObject(0);
			mTextViewDangerFindDate.setText(mJsonObject.getString("FINDDATETIME"));
			mTextViewDangerFindDesc.setText(mJsonObject.getString("FINDCONTENT"));
			mTextViewDangerFinder.setText(mJsonObject.getString("FINDER"));
			showFindImages(mJsonObject.getString("FINDIMAGES"));
			type_param = mJsonObject.getString("TYPE");
			// Any TYPE other than empty or "4" fills the rectification fields. Otherwise the
			// danger panel is hidden and the reason panel is shown in its place.
			if(type_param != null && !"".equals(type_param) && !type_param.equals("4"))
			{
				mTextViewDangerIdentTypeName.setText(mJsonObject.getString("DANGERTYPE"));
				mTextViewDangerIdenter.setText(mJsonObject.getString("RECTNAMES"));
				mTextViewDangerRectDate.setText(mJsonObject.getString("RECTDATE"));
				mTextViewDangerRectDesc.setText(mJsonObject.getString("RECTDESC"));
				showRectImages(mJsonObject.getString("RECTIMAGES"));
			}
			else
			{
				mRelativeLayoutDangerContent.setVisibility(View.GONE);
				mRelativeLayoutUnDangerContent.setVisibility(View.VISIBLE);
				mTextViewUnDangerContent.setText(mJsonObject.getString("REASON"));
			}
		}
		catch(Exception ex)
		{
			showToast("查询出错，请稍后再试。");
		}
	}

	private void showFindImages(String images)
	{
		// The grid stays in its layout state unless the string has at least one character.
		if(images != null && !"".equals(images) && images.length() != 0)
		{
			mImageScrollGridViewFindImages.setVisibility(View.VISIBLE);
			// For example, "a.jpg,b.jpg" gives two URLs; String.split drops trailing empty
			// strings, so a trailing comma adds none.
			final String[] urls = images.split(",");
			ArrayList<String> list = new ArrayList<String>();
			for(String url : urls)
			{
				list.add(url);
			}
			mImageScrollGridViewFindImages.setAdapter(new ImageGridAdapter(list, this));
			mImageScrollGridViewFindImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					mImageScrollGridViewFindImages.setEnabled(false);
					ImageGridViewOnItemClick(position, urls);
					mImageScrollGridViewFindImages.setEnabled(true);
				}
			});
		}
	}

	/**
	 * The whole URL array and the tapped index go to the album, so it opens at the picture that
	 * was tapped and can page through the rest.
	 */
	private void ImageGridViewOnItemClick(int position, String[] pictureValue)
	{
		Intent intent = new Intent(this, MyAlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", pictureValue);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showRectImages(String images)
	{
		if(images != null && !"".equals(images) && images.length() != 0)
		{
			// Here the enclosing layout is made visible rather than the grid itself, unlike the
			// find images.
			mRelativeLayoutRectImages.setVisibility(View.VISIBLE);
			final String[] urls = images.split(",");
			ArrayList<String> list = new ArrayList<String>();
			for(String url : urls)
			{
				list.add(url);
			}
			mImageScrollGridViewRectImages.setAdapter(new ImageGridAdapter(list, this));
			mImageScrollGridViewRectImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ImageGridViewOnItemClick(position, urls);
				}
			});
		}
	}

	/**
	 * Every error message on this screen is shown as a short toast.
	 */
	private void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
