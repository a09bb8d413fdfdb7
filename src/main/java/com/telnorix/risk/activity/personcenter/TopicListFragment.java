/*
 * Lists the signed-in user's topics of one type and supports deleting a topic, opening its details
 * and loading more when the list is scrolled to the end. onCreateView reads the type from the
 * fragment arguments, creates a TopicListPresenter with the user's key and that type, and sets up
 * the adapter and list listeners. Results come back through the TopicListInterface callbacks:
 * initList sets the first page and attaches the adapter, listMore appends rows and delSuccess
 * removes one. The two scroll callbacks share isLastRow, so reaching the end triggers one load.
 */
package com.telnorix.risk.activity.personcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.telnorix.risk.activity.community.ClassRingDetailActivity;
import com.telnorix.risk.adapters.personcenter.TopicContentListAdapter;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.personcenter.TopicListInterface;
import com.telnorix.risk.presenter.personcenter.TopicListPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

/**
 * Lists the current user's topics of one type. The host must call setType before the fragment
 * is added.
 */
public class TopicListFragment extends BaseFragment implements TopicListInterface {

	private int type;
	private TopicListPresenter presenter;
	@ViewInject(R.id.list_topiccontent)
	private ListView mListView;
	private TopicContentListAdapter adapter;
	/**
	 * Set by onScroll when the last row comes into view, and cleared by onScrollStateChanged when
	 * it acts, so each scroll to the end gives at most one load or toast.
	 */
	private boolean isLastRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = setContentViewItem(R.layout.activity_topiclist);
		ViewUtils.inject(this, view);

		presenter = new TopicListPresenter(this);

		// type is read here once, from the arguments setType fills; a fragment restored by the
		// system keeps them.
		type = getArguments().getInt("type");
		// The presenter gets the user's key and the type taken from the arguments, not the field
		// value set by setType.
		presenter.setId(UserInfo.getPkey(getActivity()), type);

		// The list gets this adapter only in initList, so it has no adapter until the first page
		// arrives.
		adapter = new TopicContentListAdapter(getActivity());

		configListView();

		return view;
	}

	public void setType(int type) {
		// Sets both the field and the arguments. Only the argument value survives a system
		// restore, and only that value reaches the presenter.
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	private void configListView() {

		// A row's button passes its position, which goes to the confirmation dialog in toDel.
		adapter.setOnClick(new TopicContentListAdapter.ButtonClick() {

			@Override
			public void onClick(int which) {
				toDel(which);
			}
		});

		// 列表点击事件，点击一条记录进入详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent itent = new Intent(getActivity(), ClassRingDetailActivity.class);
				Bundle bundle = new Bundle();
				// Each row field is copied into the detail bundle. The type comes from the
				// presenter, and every row also sends the fixed title and state false.
				bundle.putString("id", adapter.getItem(position).getId());
				bundle.putInt("type", presenter.getType());
				bundle.putString("name", adapter.getItem(position).getPublisherName());
				bundle.putString("photo", adapter.getItem(position).getPublisherphoto());
				bundle.putString("sex", adapter.getItem(position).getPublisherSex());
				bundle.putString("pubtype", adapter.getItem(position).getPublisherType());
				bundle.putString("time", adapter.getItem(position).getTime());
				bundle.putString("comment", adapter.getItem(position).getComment());
				bundle.putString("content", adapter.getItem(position).getContent());
				// Pictures are copied only when the list is non-null, so a topic without pictures
				// sends no pic key. Three pictures give a three-element array in the same order.
				if (adapter.getItem(position).getPic() != null) {
					String[] pics = new String[adapter.getItem(position).getPic().size()];
					for (int i = 0; i < pics.length; i++) {
						pics[i] = adapter.getItem(position).getPic().get(i);
					}
					bundle.putStringArray("pic", pics);
				}

				bundle.putString("like", adapter.getItem(position).getLike());
				bundle.putString("title", "我的话题");

				bundle.putBoolean("islike", adapter.getItem(position).isLike());

				bundle.putBoolean("state", false);

				itent.putExtras(bundle);
				getActivity().startActivity(itent);
			}
		});

		// 上拉刷新加载
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading needs three conditions: scrolling has stopped, onScroll has seen the
				// end, and the last visible position is the adapter's last index, which is 19 for
				// 20 rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow) {
					if (mListView.getLastVisiblePosition() == adapter.getCount() - 1) {
						// Clearing the flag stops a second idle event at the same place from
						// acting until onScroll sees the end again.
						isLastRow = !isLastRow;
						// More rows are requested only while fewer rows are loaded than the
						// presenter's total. With 20 of 35 loaded getMore runs, and with 35 of 35
						// the last-page toast shows.
						if (adapter.getCount() < presenter.getDataCount()) {
							presenter.getMore();
						} else {
							showToast("已经到最后一页了");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount > 0 check stops an empty list from counting as being at its
				// last row.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLastRow && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	protected void toDel(final int positon) {
		new AlertDialog.Builder(getActivity()).setMessage("确定要删除这条话题？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both the row position and the topic id are sent. delSuccess later
						// removes the row at the index it receives.
						presenter.delete(positon, adapter.getItem(positon).getId());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();
	}

	@Override
	protected void retryLoading() {

	}

	@Override
	public void initList(List<TopicContent> topicList) {
		// Replaces the rows and attaches the adapter. This is where the list first gets its
		// adapter.
		adapter.setList(topicList);
		mListView.setAdapter(adapter);
	}

	@Override
	public void listMore(List<TopicContent> topicList) {
		// Appends a page to the rows already shown, keeping the scroll position.
		adapter.addList(topicList);
	}

	@Override
	public void noMore() {

	}

	@Override
	public void delSuccess(int which) {
		adapter.removeItem(which);
	}

	@Override
	public void delFailed() {
		showToast(R.string.controlfailed);
	}

}
