/*
 * Shows the posts of a topic or of the user's class, with pinned posts inflated into topLayout
 * above a paged ListView. Extras select a topic id (type 1); without extras the class id is used
 * (type 2). The presenter supplies data through initTop, initList and listMore, and the scroll
 * listener asks for more when the last row settles into view. Posts open in
 * ClassRingDetailActivity under DETAILS, and the result patches like and comment values on the
 * matching post. A publish button, shown only when state allows and the topic is not pinned, opens
 * NewTopicActivity under PUBLISH, and a successful publish reloads the list.
 */
package com.telnorix.risk.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.TopicContentListAdapter;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.community.TopicListInterface;
import com.telnorix.risk.presenter.community.TopicListPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

public class TopicListActivity extends BaseActivity implements TopicListInterface {
    private TopicListPresenter presenter;
    private TopicContentListAdapter adapter;
    /**
     * Set by onScroll when the list end is visible, and cleared once the idle handler acts on it
     * so each arrival loads at most once.
     */
    private boolean isLastRow;
    /**
     * Whether publishing is allowed; it comes from the "state" extra, or is true when a class id
     * is stored.
     */
    private boolean state = false;
    private Bundle bundle;
    @ViewInject(R.id.list_topiccontent) private ListView mListView;
    @ViewInject(R.id.list_topictop) private LinearLayout topLayout;
    public final static int PUBLISH = 200;
    public final static int DETAILS = 201;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Left empty when there are no extras, in which case the class id is used instead.
        String tid = "" ;
        String istop = "";
        bundle = getIntent().getExtras();
        if(bundle!=null){
            tid = bundle.getString("id");
            String name = bundle.getString("name");
            state = bundle.getBoolean("state",false);
            istop = bundle.getString("istop");
            setContentViewItem(R.layout.activity_topiclist, name);
        }else{
            // With no extras and no class id the title is generic and state stays false, so no
            // publish button appears.
            if(!StringUtils.isBlank(UserInfo.getClassId(this))){
                setContentViewItem(R.layout.activity_topiclist, UserInfo.getClassName(this));
                state =true;
            }else{
                setContentViewItem(R.layout.activity_topiclist,R.string.homeWorld_classring);
            }
        }
        ViewUtils.inject(this);
        presenter = new TopicListPresenter(this);
        presenter.setUserId(UserInfo.getPkey(this));
        if(bundle==null){
            // The type given here is returned by getType and forwarded to the detail screen.
            presenter.setId(UserInfo.getClassId(this),2);
        }else{
            presenter.setId(tid, 1);
        }
        // 置顶话题不显示发布按钮
        if(state && !"1".equals(istop)){
            rightBtnClick(R.drawable.publish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicListActivity.this,NewTopicActivity.class);
                    // Without extras NewTopicActivity gets none either, which puts it in class
                    // mode.
                    if(bundle!=null){
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("circleId",bundle.getString("id"));
                        bundle2.putBoolean("state", state);
                        intent.putExtras(bundle2);
                    }
                    startActivityForResult(intent, PUBLISH);
                }
            });
        }
        // Created before configListView because both listeners read it; it is attached to the list
        // only in initList.
        adapter = new TopicContentListAdapter(TopicListActivity.this);
        configListView();
    }
    private void configListView(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JumpToDetails(adapter.getItem(position));
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					/* 这里的view.getLastVisiblePosition()参数是手动获取最后一行的位置，
					 * adapter.getCount()-1实际上是最后一条数据的位置，所以listview.addFooter
					 * 加上view.getLastVisiblePosition() == adapter.getCount() - 1==true都是可以的*/
                    if (isLastRow && mListView.getLastVisiblePosition() == adapter.getCount() - 1) {
                        isLastRow=!isLastRow;
                        // Paging stops at the presenter's total count; for example, 20 of 35
                        // loaded fetches more, while 35 of 35 shows the last-page toast.
                        if(adapter.getCount()<presenter.getDataCount()){
                            presenter.getMore();
                        }else{
                            showToast("已经到最后一页了");
                        }
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当ListView数据加载完毕时 和手比下标到最后一位时
                if (firstVisibleItem + visibleItemCount == totalItemCount && (! isLastRow) && totalItemCount>0) { //防止屏幕上为空页面时也被改变
                    isLastRow = true;
                }
            }

        });
    }
    /**
     * Copies the post's fields into extras, so the detail screen needs no lookup.
     */
    private void JumpToDetails(TopicContent topicContent){
        Intent intent = new Intent(this,ClassRingDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id",topicContent.getId());
        bundle.putInt("type",presenter.getType());
        bundle.putString("name",topicContent.getPublisherName());
        bundle.putString("photo",topicContent.getPublisherphoto());
        bundle.putString("sex",topicContent.getPublisherSex());
        bundle.putString("pubtype",topicContent.getPublisherType());
        bundle.putString("time",topicContent.getTime());
        bundle.putString("comment",topicContent.getComment());
        bundle.putString("content",topicContent.getContent());
        if(topicContent.getPic()!=null){
            // When getPic() is null, no "pic" key is sent.
            String[] array = new String[topicContent.getPic().size()];
            for(int i = 0;i<array.length;i++){
                array[i] = topicContent.getPic().get(i);
            }
            bundle.putStringArray("pic",array);
        }
        bundle.putString("like",topicContent.getLike());
        // Passes this screen's current title along to the detail screen.
        bundle.putString("title",getPageTitle());
        bundle.putBoolean("islike",topicContent.isLike());
        bundle.putBoolean("state", state);
        intent.putExtras(bundle);
        startActivityForResult(intent, DETAILS);
    }

    @Override
    public void initList(List<TopicContent> topicList) {
        adapter.setList(topicList);
        // The adapter is re-attached on every full load.
        mListView.setAdapter(adapter);
    }

    @Override
    public void listMore(List<TopicContent> topicList) {
        // Appends the next page to the rows already loaded.
        adapter.addList(topicList);
    }

    @Override
    public void noMore() {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PUBLISH && resultCode==RESULT_OK){
            // A successful publish reloads the list from its start.
            presenter.getList();
        }else if(requestCode == DETAILS  && resultCode==RESULT_OK){
            // Pinned posts are searched first; each pinned view carries its TopicContent as its
            // tag.
            for(int i=0;i<topLayout.getChildCount();i++){
                View view = topLayout.getChildAt(i);
                TopicContent topicContent  = (TopicContent) view.getTag();
                // Pinned rows display only the content text, so updating the tagged object needs
                // no redraw, and the first match ends the search.
                if(StringUtils.isEquals(data.getStringExtra("id"), topicContent.getId())){
                    topicContent.setIsLike(data.getBooleanExtra("isLike",false));
                    topicContent.setLike(data.getStringExtra("count"));
                    topicContent.setComment(data.getStringExtra("comment"));
                    return;
                }
            }
            for(int i = 0;i<adapter.getCount();i++){
                if(StringUtils.isEquals(data.getStringExtra("id"), adapter.getItem(i).getId())){
                    TopicContent topicContent = adapter.getItem(i);
                    topicContent.setIsLike(data.getBooleanExtra("isLike",false));
                    topicContent.setLike(data.getStringExtra("count"));
                    topicContent.setComment(data.getStringExtra("comment"));
                    // List rows show the changed values only after the adapter is notified.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

        }
    }
    @Override
    public void initTop(List<TopicContent> topicList) {
        // Clearing first makes a repeated call replace the pinned rows instead of adding to them.
        topLayout.removeAllViews();
        for(int i =0;i<topicList.size();i++){
            final TopicContent topicContent = topicList.get(i);
            final View view = LayoutInflater.from(this).inflate(R.layout.item_classcircle_top, null);
            TextView titleView = (TextView) view.findViewById(R.id.top_title);
            titleView.setText(topicContent.getContent());
            // The tag is what both the click handler and onActivityResult read back.
            view.setTag(topicContent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpToDetails((TopicContent) view.getTag());
                }
            });
            topLayout.addView(view);
        }
        topLayout.setVisibility(View.VISIBLE);
    }
}
