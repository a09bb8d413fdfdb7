/*
 * Pages through a hazard list from one remote service, keeping the page number and server
 * timestamp as state shared between the first load and later loads. setId stores the user and list
 * type, then starts the first load. getList restarts at page 1, and getMore asks for the next
 * page.
 */
package com.telnorix.risk.presenter.hiddendanger;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.DangerBean;
import com.telnorix.risk.model.business.DangerBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerListPresenter {
	/**
	 * Next page to request; a successful getList leaves it at 2, and each successful getMore adds
	 * one.
	 */
	private int page = 1;
	private int dataCount;
	private String timeStamp;
	private DangerListInterface listInterface;
	private DangerBusiness business;
	private String userId;
	private int type;

	public DangerListPresenter(DangerListInterface dangerListInterface) {
		listInterface = dangerListInterface;
		business = new DangerBusiness();
	}

	public void setId(String id, int listType) {
		userId = id;
		setType(listType);
		getList();
	}

	/**
	 * 获取初始化列表
	 */
	public void getList() {
		page = 1;
		String service = "com.telnorix.common.hdanger.SelecthDangerDiscService";
		JSONArray array = makeParams(1);

		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 0) {

			@Override
			public void getResult(JSONArray jsonArray) {
				JSONObject reply = jsonArray.optJSONObject(0);
				// The count and timestamp are refreshed only here, never by getMore.
				setDataCount(Integer.parseInt(reply.optString("datacount")));
				timeStamp = reply.optString("timestamp");
				List<DangerBean> beans = business.parseList(reply
						.optJSONArray("data"));
				// An empty result still goes to initList after loadingNullData, so the view
				// receives the empty list as well.
				if (getDataCount() < 1) {
					listInterface.loadingNullData();
				}
				page++;
				listInterface.initList(beans);
			}
		};
		task.execute(service, array.toString());
	}

	/**
	 * 得到参数
	 */
	private JSONArray makeParams(int page) {
		JSONArray array = new JSONArray();
		array.put(type);
		array.put(page);
		// Parameters are [type, page, timestamp, userId]. Page 1 always sends an empty timestamp,
		// while later pages send the one from the first page, for example [0, 3, ts, "u1"].
		if (page > 1) {
			array.put(StringUtils.nullStrToEmpty(timeStamp));
		} else {
			array.put("");
		}

		array.put(StringUtils.nullStrToEmpty(getUserId()));
		return array;
	}

	/**
	 * 获取更多列表
	 */
	public void getMore() {
		String service = "com.telnorix.common.hdanger.SelecthDangerDiscService";
		JSONArray array = makeParams(page);
		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// A failed request keeps page, so the next scroll to the end asks for it again.
				if (jsonArray == null) {
					return;
				}
				JSONObject reply = jsonArray.optJSONObject(0);
				List<DangerBean> beans = business.parseList(reply
						.optJSONArray("data"));
				page++;
				listInterface.listMore(beans);
			}
		};
		task.execute(service, array.toString());
	}

	public int getDataCount() {
		return dataCount;
	}

	private void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
	}
}
