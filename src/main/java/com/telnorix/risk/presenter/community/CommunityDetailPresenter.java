/*
 * Drives the comment screen of one topic or class-circle post: it loads comments page by page,
 * sends likes and unlikes, and posts new comments, reporting outcomes through
 * CommunityDetailInterface. A type of 2 selects the class-circle services and any other value
 * selects the topic services; each request method makes this choice again. getList resets paging
 * and loads page 1, after which getMore asks for the page number held in page. Replies arrive
 * asynchronously through AsyncTaskUtils callbacks.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.model.business.CommentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailPresenter {
    private String tccId;

    private int type;
    private CommunityDetailInterface listInterface;
    private CommentBusiness business;
    /**
     * The next page to request. It is 1 before the first load and advances after each load that
     * returns comments.
     */
    private int page = 1;
    private int dataCount;
    private String timeStamp;
    private String userId;

    public CommunityDetailPresenter(
            CommunityDetailInterface detailInterface,
            String userId, String topicContentId, int type) {
        this.tccId = topicContentId;
        this.userId = userId;
        this.listInterface = detailInterface;
        this.type = type;
        business = new CommentBusiness();
        // The first page is requested from inside the constructor, so the interface must be able
        // to receive initList or failed as soon as the presenter exists.
        getList();
    }

    public void getList() {
        // Reloading restarts at page 1 and clears timeStamp, so a later getMore continues from
        // page 2 of the fresh list.
        page = 1;
        String service = "";
        timeStamp = "";
        if (type==2) {
            service = "com.telnorix.parent.classcircle.QueryCCircleCommentService";
        } else {
            service = "com.telnorix.parent.topic.QueryTopicCommentService";
        }
        JSONArray params = makeParams(1);
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                if (result==null){
                    listInterface.failed();
                    return;
                }
                try {
                    // The last element of the reply is JSON text carrying the total COUNT. If it
                    // cannot be parsed, the stack trace is printed and the comments are still
                    // parsed and shown with the previous count.
                    JSONObject jsonObject = new JSONObject(result.optString(result.length()-1));
                    setDataCount(StringUtils.toInt(jsonObject.optString("COUNT")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole reply array, including the count entry, is passed to CommentBusiness.
                List<CommentInfo> tmpList = business.parseList(result);
                page++;
                listInterface.initList(tmpList);
            }
        }.execute(new String[] { service, params.toString() });
    }

    /**
     * 获取list参数
     *
     * @param flag 页码，1为第一页
     * @return 利用Asynctask发送请求用的参数
     */
    private JSONArray makeParams(int flag) {
        JSONArray params = new JSONArray();
        params.put(tccId);
        params.put(flag);
        // Only pages after the first send the timestamp; page 1 always sends an empty string in
        // that slot. For example, makeParams(3) gives [tccId, 3, timeStamp].
        if (flag>1){
            params.put(StringUtils.nullStrToEmpty(timeStamp));
        }else{
            params.put("");
        }
        return params;
    }

    /**
     * 获取点赞参数
     *
     * @param option 1点赞，2取消点赞
     * @return 利用Asynctask发送请求用的参数
     */
    private JSONArray makeLikeParams(int option) {
        JSONArray params = new JSONArray();
        params.put(StringUtils.nullStrToEmpty(tccId));
        params.put(StringUtils.nullStrToEmpty(userId));
        params.put(option);
        return params;
    }

    public void getMore() {
        String service = "";
        if (type==2) {
            service = "com.telnorix.parent.classcircle.QueryCCircleCommentService";
        } else {
            service = "com.telnorix.parent.topic.QueryTopicCommentService";
        }
        JSONArray params = makeParams(page);
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                List<CommentInfo> tmpList = business.parseList(result);

                // page only advances when the reply has comments. An empty or null list reports
                // noMore, and the same page is asked for again next time.
                if (tmpList != null && tmpList.size() > 0) {
                    page++;
                    listInterface.listMore(tmpList);
                } else {
                    listInterface.noMore();
                }
            }
        }.execute(new String[] { service, params.toString() });
    }

    public int getDataCount() {
        return dataCount;
    }

    private void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void like(){
        like(1);
    }
    public void cancelLike(){
        like(2);
    }

    private void like(final int option){
        String service = "";
        if (type==2) {
            service = "com.telnorix.parent.classcircle.ClassCircleAgreeService";
        } else {
            service = "com.telnorix.parent.topic.TopicAgreeService";
        }
        JSONArray params = makeLikeParams(option);
        new AsyncTaskUtils(listInterface, 2) {
            @Override
            public void getResult(JSONArray result) {
                if (result==null){
                    listInterface.failed();
                }else if (StringUtils.toInt(result.optString(0))>0){
                    if (option==1){
                        listInterface.like();
                    }else{
                        listInterface.likeCancel();
                    }
                }else{
                    listInterface.failed();
                }
            }
        }.execute(new String[] { service, params.toString() });
    }

    public void comment(String content,String replyId,String replyUser) {
        String service = "";
        if (type==2) {
            service = "com.telnorix.parent.classcircle.AddClassCircleCommentService";
        } else {
            service = "com.telnorix.parent.topic.AddTopicCommentService";
        }
        JSONArray params = makeCommentParams(content,replyId,replyUser);
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                if (result==null){
                    listInterface.failed();
                }else if (result.optInt(0)>0){
                    listInterface.commentSuccess();
                }else{
                    listInterface.failed();
                }
            }
        }.execute(new String[] { service, params.toString() });
    }

    /**
     * 获取评论参数
     *
     * @return 利用Asynctask发送请求用的参数
     */
    private JSONArray makeCommentParams(String content ,String replyId,String replyUser) {
        // Entry order is tccId, userId, replyId, replyUser, content. All but content have null
        // turned into an empty string.
        JSONArray params = new JSONArray();
        params.put(StringUtils.nullStrToEmpty(tccId));
        params.put(StringUtils.nullStrToEmpty(userId));
        params.put(StringUtils.nullStrToEmpty(replyId));
        params.put(StringUtils.nullStrToEmpty(replyUser));
        params.put(content);
        return params;
    }

}
