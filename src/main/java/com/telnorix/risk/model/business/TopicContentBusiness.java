/*
 * Builds TopicContent objects from the server's JSON topic list. Each element's publisher, text
 * and time keys are copied, and IMAGEPATH becomes a list of picture paths. The first entry of the
 * COMMENT, APPROVAL and OWNAGREE arrays supplies the comment count, the like count and whether the
 * current user liked it. Both parseList overloads run the same per-element mapping. The second one
 * stops before a given number of trailing elements, for replies that end with entries that are not
 * topics.
 */
package com.telnorix.risk.model.business;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicContentBusiness {
    public List<TopicContent> parseList(JSONArray array){
        List<TopicContent>  topicContents = new ArrayList<>();
        JSONObject jsonObject;
        TopicContent content ;
        // Every element is parsed, in order. String keys that are missing come back from optString
        // as empty strings.
        for (int i=0;i<array.length();i++){
            jsonObject = array.optJSONObject(i);
            content = new TopicContent();
            content.setId(jsonObject.optString("TCCID"));
            content.setPublisherName(jsonObject.optString("USERNAME"));
            content.setPublisherphoto(jsonObject.optString("PHOTOPATH"));
            content.setPublisherSex(jsonObject.optString("SEX"));
            content.setPublisherType(jsonObject.optString("USERCLASS"));
            content.setContent(jsonObject.optString("PUBCONTENT"));
            JSONArray pic = jsonObject.optJSONArray("IMAGEPATH");
            // The picture list is only set when IMAGEPATH has at least one entry. A topic without
            // pictures keeps TopicContent's own default instead of getting an empty list.
            if(pic!=null&&pic.length()>0){
                ArrayList<String> pics = new ArrayList<>();
                for(int j = 0;j<pic.length();j++){
                    pics.add(pic.optString(j));
                }
                content.setPic(pics);
            }
            content.setTime(jsonObject.optString("PUBDATETIME"));
            JSONArray commentArray = jsonObject.optJSONArray("COMMENT");
            // Counts arrive as an array whose first object holds COUNT. Only index 0 is read, and
            // the value is stored as the raw string.
            if (commentArray!=null){
                content.setComment(commentArray.optJSONObject(0)
                        .optString("COUNT"));
            }
            JSONArray likeArray = jsonObject.optJSONArray("APPROVAL");
            if (likeArray!=null){
                content.setLike(likeArray.optJSONObject(0)
                        .optString("COUNT"));
            }
            JSONArray islikeArray = jsonObject.optJSONArray("OWNAGREE");
            if (islikeArray!=null){
                // An OWNAGREE COUNT above zero marks the topic as liked by the current user, and
                // zero or less marks it not liked. A missing OWNAGREE array leaves the flag
                // untouched.
                if(StringUtils.toInt(islikeArray.optJSONObject(0)
                        .optString("COUNT"))>0){
                    content.setIsLike(true);
                }else{

                    content.setIsLike(false);
                }
            }
            topicContents.add(content);
        }
        return topicContents;
    }

    public List<TopicContent> parseList(JSONArray array, int offset){
        List<TopicContent>  topicContents = new ArrayList<>();
        JSONObject jsonObject;
        TopicContent content ;
        // The loop ends offset elements early, so the last offset entries are skipped. With 12
        // elements and offset 2, indices 0 to 9 are parsed and 10 and 11 are ignored.
        // TopicListPresenter passes 2 to drop its trailing timestamp and count entries.
        for (int i=0;i<array.length()-offset;i++){
            jsonObject = array.optJSONObject(i);
            content = new TopicContent();
            content.setId(jsonObject.optString("TCCID"));
            content.setPublisherName(jsonObject.optString("USERNAME"));
            content.setPublisherphoto(jsonObject.optString("PHOTOPATH"));
            content.setPublisherSex(jsonObject.optString("SEX"));
            content.setPublisherType(jsonObject.optString("USERCLASS"));
            content.setContent(jsonObject.optString("PUBCONTENT"));
            JSONArray pic = jsonObject.optJSONArray("IMAGEPATH");
            if(pic!=null&&pic.length()>0){
                ArrayList<String> pics = new ArrayList<>();
                for(int j = 0;j<pic.length();j++){
                    pics.add(pic.optString(j));
                }
                content.setPic(pics);
            }
            content.setTime(jsonObject.optString("PUBDATETIME"));
            JSONArray commentArray = jsonObject.optJSONArray("COMMENT");
            if (commentArray!=null){
                content.setComment(commentArray.optJSONObject(0)
                        .optString("COUNT"));
            }
            JSONArray likeArray = jsonObject.optJSONArray("APPROVAL");
            if (likeArray!=null){
                content.setLike(likeArray.optJSONObject(0)
                        .optString("COUNT"));
            }
            JSONArray islikeArray = jsonObject.optJSONArray("OWNAGREE");
            if (islikeArray!=null){
                if(StringUtils.toInt(islikeArray.optJSONObject(0)
                        .optString("COUNT"))>0){
                    content.setIsLike(true);
                }else{

                    content.setIsLike(false);
                }
            }
            topicContents.add(content);
        }
        return topicContents;
    }
}
