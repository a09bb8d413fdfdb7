package com.telnorix.risk.model.business;

import com.telnorix.risk.model.DangerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps each element of the server array to one DangerBean, keeping the array's order.
 */
public class DangerBusiness {
    public List<DangerBean> parseList(JSONArray array){
        List<DangerBean>  topicContents = new ArrayList<>();
        JSONObject jsonObject;
        DangerBean content;
        for (int i=0;i<array.length();i++){
            jsonObject = array.optJSONObject(i);
            content = new DangerBean();
            // optString gives "" for a missing key, so absent fields become empty strings rather
            // than null.
            content.setHid(jsonObject.optString("HID"));
            content.setHcontent(jsonObject.optString("HCONTENT"));
            content.setAreaname(jsonObject.optString("AREANAME"));
            content.setHtypename(jsonObject.optString("HTYPENAME"));
            content.setProname(jsonObject.optString("PRONAME"));
            content.setSource(jsonObject.optString("SOURCE"));
            content.setHtype(jsonObject.optString("HTYPE"));
            content.setTime(jsonObject.optString("TIME"));
            content.setReason(jsonObject.optString("REASON"));
            content.setGid(jsonObject.optString("GID"));
            JSONArray fileArray = jsonObject.optJSONArray("FILE");
            // Without a FILE array the bean's file paths are never set. With one, each entry's
            // FILEPATH goes to the same index.
            if (fileArray !=null){
                String[] mhHiddenPhoto = new String[fileArray.length()];
                for (int j = 0; j < fileArray.length(); j++) {
                    mhHiddenPhoto[j] = fileArray.optJSONObject(j)
                            .optString("FILEPATH");
                }
                content.setFilepath(mhHiddenPhoto);
            }
            topicContents.add(content);
        }
        return topicContents;
    }
}
