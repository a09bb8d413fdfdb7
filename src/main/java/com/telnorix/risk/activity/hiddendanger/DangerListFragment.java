/*
 * Shows one category of danger records in a ListView and loads it page by page through a
 * DangerListPresenter, which calls back through DangerListInterface. onCreateView inflates and
 * injects the layout, creates the presenter and gives it the user key and the type from the
 * arguments. initList replaces the adapter's data and attaches it, and listMore appends to it. A
 * scroll listener asks for more when the list comes to rest on its last row and fewer rows are
 * shown than the presenter's data count. Tapping a row opens HiddenRectifiedActivity with that
 * row's fields, and retryLoading asks the presenter for the list again.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseFragment;
import com.telnorix.risk.adapters.hiddendanger.DangerListAdapter;
import com.telnorix.risk.model.DangerBean;
import com.telnorix.risk.presenter.hiddendanger.DangerListInterface;
import com.telnorix.risk.presenter.hiddendanger.DangerListPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

/**
 * @Description:隐患主题界面
 */
public class DangerListFragment extends BaseFragment implements DangerListInterface
{
	/**
	 * onScroll sets this when the last row comes on screen, and onScrollStateChanged clears it
	 * once it has handled the end. One stop at the bottom therefore gives one load or one toast.
	 */
	private boolean isLastRow;
	@ViewInject(R.id.list_topiccontent)
	private ListView mListView;// 隐患列表
	private DangerListAdapter adapter;
	private DangerListPresenter presenter;
	/**
	 * Tab category 1 to 3, set by DangerListFragment's owner. It must be set before the fragment is
	 * added; onCreateView reads it back from the arguments, which a restored fragment keeps.
	 */
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = setContentViewItem(R.layout.activity_topiclist);
		ViewUtils.inject(this,v);
		presenter = new DangerListPresenter(this);
		type = getArguments().getInt("type");
		presenter.setId(UserInfo.getPkey(getActivity()), type);
		// The adapter is attached to mListView only in initList.
		adapter = new DangerListAdapter(getActivity());
		configListView();
		return v;
	}

	public void setType(int type)
	{
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	private void configListView()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// 点击后隐患展示界面传输隐患名称
				Intent intent = new Intent(getActivity(), HiddenRectifiedActivity.class);
				intent.putExtra("time", adapter.getItem(position).getTime());
				intent.putExtra("title", adapter.getItem(position).getHcontent());
				intent.putExtra("hiddenimgs", adapter.getItem(position).getFilepath());
				intent.putExtra("hid", adapter.getItem(position).getHid());
				intent.putExtra("gid", adapter.getItem(position).getGid());
				intent.putExtra("username", UserInfo.getUserName(getActivity()));
				intent.putExtra("reason", adapter.getItem(position).getReason());
				intent.putExtra("htype", adapter.getItem(position).getHtype());
				getActivity().startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// All three conditions must hold: scrolling has stopped, the flag is set, and the
				// last visible position is the adapter's last index. With 20 rows that index is
				// 19.
				if(scrollState == SCROLL_STATE_IDLE && isLastRow
						&& mListView.getLastVisiblePosition() == adapter.getCount() - 1)
				{
					isLastRow = !isLastRow;
					// With 20 rows shown and a data count of 45, the next page is requested; with
					// 45 of 45, the toast is shown.
					if(adapter.getCount() < presenter.getDataCount())

					{
						presenter.getMore();
					}
					else
					{
						showToast("已经到最后一页了");
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// When the first visible index plus the visible count equals the total, the last
				// row is on screen. The totalItemCount > 0 check keeps an empty list from setting
				// the flag.
				if(firstVisibleItem + visibleItemCount == totalItemCount)
				{
					if(!isLastRow && totalItemCount > 0)
					{
						isLastRow = true;
					}
				}
			}
		});
	}

	@Override
	public void initList(List<DangerBean> dangerList)
	{
		adapter.setList(dangerList);
		mListView.setAdapter(adapter);
	}

	@Override
	public void listMore(List<DangerBean> dangerList)
	{
		// New rows are appended after the ones already shown.
		adapter.addList(dangerList);
	}

	@Override
	public void noMore()
	{
	}

	@Override
	protected void retryLoading()
	{
		// DangerFindActivity calls this after a new danger is published.
		presenter.getList();
	}
}
