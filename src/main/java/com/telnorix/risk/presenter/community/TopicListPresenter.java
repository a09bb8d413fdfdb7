/*
 * Loads the paged list of posts for one topic or class circle and hands them to
 * TopicListInterface. setId stores the id and type and loads page 1; getMore then requests the
 * page held in page, sending the timeStamp from the last reply. A type of 2 uses the class-circle
 * service, whose reply is one object with data, top, datacount and timestamp. Other types use the
 * topic service, whose reply is a flat array ending with a timestamp and a JSON count.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.model.business.TopicContentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPresenter {
    private TopicListInterface listInterface;
    private TopicContentBusiness business;
    private int page = 1;
    private int dataCount;
    private String id;
    private String timeStamp;
    private String userId;
    private int type;

    public TopicListPresenter(TopicListInterface topicListInterface) {
        this.listInterface = topicListInterface;
        business = new TopicContentBusiness();
    }

    /**
     * setUserId has to be called before this, because the first request is sent here and reads the
     * user id. Without it an empty user id is sent.
     */
    public void setId(String id, int type) {
        this.id = id;
        setType(type);
        getList();
    }

    public void getList() {
        page = 1;
        String service = "";
        if (getType()==2){
            service = "com.telnorix.parent.classcircle.QueryContentListService";
        }else {
            service = "com.telnorix.parent.topic.QueryTopicContentListService";
        }
        JSONArray params = makeParams(1);
        new AsyncTaskUtils(listInterface, 0) {
            @Override
            public void getResult(JSONArray result) {
                List<TopicContent> tmpList;
                if (getType()==2){
                    // Pinned posts under top go to initTop only when there are some, and
                    // loadingNullData fires only when both pinned and regular lists are empty.
                    // initList is still called afterwards.
                    JSONObject topicResult = result.optJSONObject(0);
                    setDataCount(Integer.parseInt(topicResult
                            .optString("datacount")));
                    timeStamp = topicResult.optString("timestamp");
                    tmpList = business.parseList(topicResult
                            .optJSONArray("data"));
                    List<TopicContent> topList =business.parseList(topicResult
                            .optJSONArray("top"));
                    if(topList.size()>0){
                        listInterface.initTop(topList);
                    }
                    if (topList.size()<=0&&tmpList.size()<=0){
                        listInterface.loadingNullData();
                    }
                }else{
                    try {
                        // Topic replies end with a timestamp and then a JSON count. For a
                        // 7-element reply, indices 0 to 4 are posts, 5 is the timestamp and 6
                        // holds COUNT, and parseList with offset 2 reads only 0 to 4.
                        JSONObject jsonObject = new JSONObject(result.optString(result.length()-1));
                        dataCount = StringUtils.toInt(jsonObject.optString("COUNT"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    timeStamp = result.optString(result.length()-2);

                    tmpList = business.parseList(result,2);
                }
                // page becomes 2 after the first load, so getMore continues with the second page.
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
        params.put(id);
        params.put(flag);
        // The first page sends an empty timestamp; later pages send the one stored from the
        // previous reply.
        if (flag>1){
            params.put(StringUtils.nullStrToEmpty(timeStamp));
        }else{
            params.put("");
        }
        params.put(StringUtils.nullStrToEmpty(getUserId()));
        params.put(5);
        return params;
    }

    public void getMore() {
        String service = "";
        if (getType()==2){
            service = "com.telnorix.parent.classcircle.QueryContentListService";
        }else {
            service = "com.telnorix.parent.topic.QueryTopicContentListService";
        }
        JSONArray params = makeParams(page);
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // A failed request keeps page, so the next scroll to the end asks for it again.
                if (result == null) {
                    return;
                }
                List<TopicContent> tmpList;
                if (getType()==2){
                    JSONObject topicResult = result.optJSONObject(0);
                    // Class-circle follow-up pages read only data, so dataCount and timeStamp keep
                    // their values from the first load.
                    tmpList = business.parseList(topicResult
                            .optJSONArray("data"));
                } else{
                    try {
                        JSONObject jsonObject = new JSONObject(result.optString(result.length()-1));
                        dataCount = StringUtils.toInt(jsonObject.optString("COUNT"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    timeStamp = result.optString(result.length()-2);
                    tmpList = business.parseList(result,2);
                }
                // page advances after every non-null reply, even one with no posts, so an empty
                // page is still passed to listMore.
                page++;
                listInterface.listMore(tmpList);
            }
        }.execute(new String[] { service, params.toString() });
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
