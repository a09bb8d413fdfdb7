/*
 * Shows two lists of topic types, the user's own topics and hot topics, loaded through
 * TopicTypePresenter and delivered to initList. Tapping a row opens TopicListActivity for that
 * topic; own topics are opened with publishing allowed, hot ones without. Row buttons ask the
 * presenter to add or remove a topic, and on success the item moves from one adapter to the other
 * at the given position. Both lists consume drag moves, so only the outer scrolling layout
 * scrolls.
 */
package com.telnorix.risk.activity.community;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.ListViewForScrollView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.TopicTypeAdapter;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.TopicTypeInterface;
import com.telnorix.risk.presenter.community.TopicTypePresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

/**
 * 话题界面
 *
 */
public class TopicTypeActivity extends BaseActivity implements TopicTypeInterface {
    private TopicTypePresenter presenter;
    private TopicTypeAdapter myTopicAdapter;
    private TopicTypeAdapter hotTopicAdapter;
    @ViewInject(R.id.listview_mytopic_activity_toptype) private ListViewForScrollView myTopicListView;
    @ViewInject(R.id.listview_hottopic_activity_toptype) private ListViewForScrollView hotTopicListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_topictype, R.string.topic);
        ViewUtils.inject(this);
        presenter = new TopicTypePresenter(this);
        // Results arrive through initList, which fills the adapters created in initAdapter.
        presenter.getList(UserInfo.getPkey(this));
        initAdapter();
    }
    private void initAdapter(){
        myTopicAdapter = new TopicTypeAdapter(this);
        hotTopicAdapter = new TopicTypeAdapter(this);
        myTopicAdapter.setBtnClickListener(new TopicTypeAdapter.BtnClickListener() {
            @Override
            public void click(int positon, String tid) {
                // The position travels through the presenter so removeMyTopicSuccess can move that
                // exact row.
                presenter.removeMyTopic(positon,UserInfo.getPkey(TopicTypeActivity.this), tid);
            }
        });
        hotTopicAdapter.setBtnClickListener(new TopicTypeAdapter.BtnClickListener() {
            @Override
            public void click(int positon,  String tid) {
                // A hot topic's button adds it to the user's topics.
                presenter.addMyTopic(positon, UserInfo.getPkey(TopicTypeActivity.this), tid);
            }
        });
        myTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id",myTopicAdapter.getItem(position).getId());
                bundle.putString("name",myTopicAdapter.getItem(position).getName());
                // state true lets TopicListActivity show its publish button unless istop is "1".
                bundle.putBoolean("state",true);
                bundle.putString("istop",myTopicAdapter.getItem(position).getIstop());
                openActivity(TopicListActivity.class,bundle);
            }
        });
        hotTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id",hotTopicAdapter.getItem(position).getId());
                bundle.putString("name",hotTopicAdapter.getItem(position).getName());
                // state false keeps the publish button hidden for hot topics.
                bundle.putBoolean("state",false);
                bundle.putString("istop",hotTopicAdapter.getItem(position).getIstop());
                openActivity(TopicListActivity.class,bundle);
            }
        });
        hotTopicListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, while taps still reach the
                // item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        myTopicListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }
    @Override
    public void initList(List<TopicType> myTopicList, List<TopicType> hotTopicList) {
        myTopicAdapter.setList(myTopicList);
        hotTopicAdapter.setList(hotTopicList);
        myTopicListView.setAdapter(myTopicAdapter);
        hotTopicListView.setAdapter(hotTopicAdapter);
    }

    @Override
    public void addMyTopicSuccess(int positon) {
        // removeItem hands back the removed item, which is appended to the user's list; for
        // example, hot position 2 moves to the end of my topics.
        myTopicAdapter.addItem(hotTopicAdapter.removeItem(positon));
    }

    @Override
    public void removeMyTopicSuccess(int position) {
        // The reverse move returns a removed topic to the hot list.
        hotTopicAdapter.addItem(myTopicAdapter.removeItem(position));
    }

    @Override
    public void controlFailed() {
        // Shown when adding or removing a topic fails, and both lists are left as they were.
        showToast(R.string.controlfailed);
    }
}
