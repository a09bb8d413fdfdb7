/*
 * Keeps the paging state for one user's post list. setId chooses the user and the kind of list and
 * loads page 1, getMore asks for the next page, and delete removes one post. parse reads the total
 * and the timestamp from the end of each reply and moves page on, so every request is built from
 * the state the previous reply left. The timestamp is sent only from page 2 on.
 */
package com.telnorix.risk.presenter.personcenter;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.model.business.TopicContentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Loads the user's own posts, class ring (type 2) or topics (type 1), page by page, and deletes
 * them. A reply is the rows, then the timestamp, then an object with COUNT.
 */
public class TopicListPresenter {
    private TopicListInterface listInterface;
    private TopicContentBusiness business;
    /**
     * The page the next request asks for. parse adds one after each reply, so it is 2 once the
     * first page has loaded.
     */
    private int page = 1;
    /**
     * The total post count taken from COUNT. delete lowers it by one on success, so getDataCount
     * stays current without a reload.
     */
    private int dataCount;
    private String timeStamp;
    private String userId;
    private int type;

    public TopicListPresenter(TopicListInterface topicListInterface) {
        this.listInterface = topicListInterface;
        business = new TopicContentBusiness();
    }

    public void setId(String userId, int type) {
        this.userId = userId;
        this.type = type;
        // Loads straight away, so userId and type are already set when getList builds its
        // parameters.
        getList();
    }

    private void getList() {
        // Resets paging, so a reload starts again at page 1 with an empty timestamp.
        page = 1;
        new AsyncTaskUtils(listInterface, 0) {
            @Override
            public void getResult(JSONArray result) {
                List<TopicContent> list = parse(result);
                // Checked after parse, so dataCount already holds this reply's COUNT. The list
                // still goes to initList when it is empty.
                if (dataCount < 1) {
                    listInterface.loadingNullData();
                }
                listInterface.initList(list);
            }
        }.execute(listService(), makeParams().toString());
    }

    public void getMore() {
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // A null reply leaves page and dataCount as they were, so the next getMore asks
                // for the same page again.
                if (result != null) {
                    listInterface.listMore(parse(result));
                }
            }
        }.execute(listService(), makeParams().toString());
    }

    private List<TopicContent> parse(JSONArray result) {
        // Example: 5 posts, a timestamp and {COUNT:12} make a reply of length 7. Index 6 gives
        // COUNT 12 and index 5 gives the timestamp.
        dataCount = StringUtils.toInt(result.optJSONObject(result.length() - 1).optString("COUNT"));
        timeStamp = result.optString(result.length() - 2);
        page++;
        // The 2 is passed to TopicContentBusiness unchanged for both kinds of list.
        return business.parseList(result, 2);
    }

    private String listService() {
        return type == 2 ? "com.telnorix.parent.classcircle.QueryMyContentListService"
                : "com.telnorix.parent.topic.QueryMyTopicContentListService";
    }

    /**
     * [userId, page, timestamp ("" on page 1), 5 per page]
     */
    private JSONArray makeParams() {
        JSONArray params = new JSONArray();
        params.put(StringUtils.nullStrToEmpty(userId));
        params.put(page);
        params.put(page > 1 ? StringUtils.nullStrToEmpty(timeStamp) : "");
        // Page size. With 12 posts, pages 1, 2 and 3 hold 5, 5 and 2.
        params.put(5);
        return params;
    }

    public void delete(final int position, String tccId) {
        // Uses the same type rule as listService: 2 means the class ring and any other value means
        // topics.
        String service = type == 2 ? "com.telnorix.parent.classcircle.DelClassCircleContentService"
                : "com.telnorix.parent.topic.DelTopicContentService";
        JSONArray params = new JSONArray().put(tccId).put(StringUtils.nullStrToEmpty(userId));
        new AsyncTaskUtils(listInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // The service answers with a number first; only a value above 0 counts as deleted.
                if (result != null && result.optInt(0) > 0) {
                    dataCount--;
                    listInterface.delSuccess(position);
                } else {
                    listInterface.delFailed();
                }
            }
        }.execute(service, params.toString());
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getType() {
        return type;
    }
}
