/*
 * Turns a JSON array of hazard records into DangerBean objects in input order. Each upper-case key
 * is copied into the matching bean field, and the FILEPATH of every entry under FILE is collected
 * into a string array.
 */
package com.telnorix.risk.model.business;

import com.telnorix.risk.model.DangerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerBusiness {
    public List<DangerBean> parseList(JSONArray array){
        List<DangerBean>  dangers = new ArrayList<>();
        JSONObject jsonObject;
        DangerBean danger;
        // Each array element yields exactly one bean. Keys missing from a record come back from
        // optString as empty strings rather than stopping the parse.
        for (int i=0;i<array.length();i++){
            jsonObject = array.optJSONObject(i);
            danger = new DangerBean();
            danger.setHid(jsonObject.optString("HID"));
            danger.setHcontent(jsonObject.optString("HCONTENT"));
            danger.setAreaname(jsonObject.optString("AREANAME"));
            danger.setHtypename(jsonObject.optString("HTYPENAME"));
            danger.setProname(jsonObject.optString("PRONAME"));
            danger.setSource(jsonObject.optString("SOURCE"));
            danger.setHtype(jsonObject.optString("HTYPE"));
            danger.setTime(jsonObject.optString("TIME"));
            danger.setReason(jsonObject.optString("REASON"));
            danger.setGid(jsonObject.optString("GID"));
            JSONArray fileArray = jsonObject.optJSONArray("FILE");
            // FILE is optional. When it is absent the bean's file paths are left unset; an empty
            // FILE array gives a zero-length array instead.
            if (fileArray !=null){
                String[] filePaths = new String[fileArray.length()];
                for (int j = 0; j < fileArray.length(); j++) {
                    filePaths[j] = fileArray.optJSONObject(j)
                            .optString("FILEPATH");
                }
                danger.setFilepath(filePaths);
            }
            dangers.add(danger);
        }
        return dangers;
    }
}
