/*
 * Loads the parent, baby and class summary shown on the personal page, and sends invitations that
 * ask another parent to join, reporting to FragmentMeInterface. getInfo passes any non-empty reply
 * to parseResult, which reads the keys "1", "2", "baby" and "class" from the reply's first object
 * into SimpleInfoBean entries under daddy, mom, baby and class. Keys that are absent are left out
 * of the map. invitation checks the phone and baby id locally, then calls the invitation service
 * and turns its reply into success, a duplicate-phone message or a failure. One SimpleInfoBean
 * type holds all four kinds, so each parser fills only some of its fields.
 */
package com.telnorix.risk.presenter.personcenter;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMePresenter {
    private FragmentMeInterface fragmentMeInterface;

    public FragmentMePresenter(FragmentMeInterface fragmentMeInterface) {
        this.fragmentMeInterface = fragmentMeInterface;
    }

    /**
     * 获取用户基本信息
     * @param userId
     */
    public void getInfo(String userId) {
        JSONArray array = new JSONArray();
        array.put(userId);
        // Any non-empty reply is handed on whole; parseResult reads only its first element.
        new AsyncTaskUtils() {
            @Override
            public void getResult(JSONArray result) {
                if (result != null && result.length() > 0) {
                    parseResult(result);
                } else {
                    fragmentMeInterface.failed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.PersonalCenterService", array.toString());
    }

    /**
     * 邀请
     */
    public void invitation(String type, String phone, String babyid, String babyName) {
        final JSONArray json = makeInvitationParam(type, phone, babyid, babyName);
        // Checks run in order and stop at the first failure: a blank phone, then an invalid phone,
        // each shown with its own string resource, then a blank baby id, shown as a plain failure.
        if (StringUtils.isBlank(phone)) {
            fragmentMeInterface.phoneIllegal(R.string.phoneisnull);
            return;
        } else if (!StringUtils.isPhoneNumberValid(phone)) {
            fragmentMeInterface.phoneIllegal(R.string.usernameillegal);
            return;
        } else if (StringUtils.isBlank(babyid)) {
            fragmentMeInterface.failed();
            return;
        } else if (!StringUtils.isBlank(json.toString())) {
            new AsyncTaskUtils() {
                @Override
                public void getResult(JSONArray result) {
                    // A null or empty reply is an invite failure. Otherwise, a non-empty cellonly
                    // on the first reply object means the phone is already registered. If that
                    // object or key is missing, the exception is swallowed and cellonly stays
                    // empty, which counts as success.
                    if (result != null && result.length() != 0) {
                        String cellonly = "";
                        try {
                            if (result.getJSONObject(0) != null) {
                                cellonly = result.getJSONObject(0).getString("cellonly");
                            }
                        } catch (Exception e) {

                        }
                        if ("".equals(cellonly)) {
                            // The name shown is the one built locally by makeInvitationParam, not
                            // one read from the reply.
                            fragmentMeInterface.inviteSuccess(json.optJSONObject(0).optString("inviationname"));
                        } else {
                            fragmentMeInterface.phoneIllegal(R.string.phoneisexist);
                        }
                    } else {
                        fragmentMeInterface.inviteFailed();
                    }
                }
            }.execute("com.telnorix.parent.parentreg.SaveInvivationParentService", json.toString());
        }
    }

    /**
     * 生成邀请服务需要的参数
     *
     * @param type
     * @param phone
     * @param babyid
     * @param babyName
     * @return
     */
    private JSONArray makeInvitationParam(String type, String phone, String babyid, String babyName) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            // Everything goes in one object at index 0. invitation reads inviationname back from
            // that same object, so the key must keep this spelling.
            jsonObject.put("sex", type);
            jsonObject.put("cellphone", phone);
            jsonObject.put("buuid", babyid);
            // The display name is the baby name plus a suffix: type "2" adds 的妈妈 and any other
            // type adds 的爸爸. For example, type "1" and name 小明 give 小明的爸爸.
            jsonObject.put("inviationname", (type.equals("2") ? babyName + "的妈妈" : babyName + "的爸爸"));
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 从服务结果中解析宝宝、家长、班级信息
     *
     * @param result
     */
    protected void parseResult(JSONArray result) {
        Map<String, SimpleInfoBean> info = new HashMap<>();
        JSONObject allObject = result.optJSONObject(0);
        // Parent entries are keyed by number: "1" is stored as daddy and "2" as mom, matching the
        // sex value "2" that makeInvitationParam treats as the mother.
        JSONObject dadObject = allObject.optJSONObject("1");
        if (dadObject != null) {
            info.put("daddy", parseParentInfo(dadObject));
        }
        JSONObject momObject = allObject.optJSONObject("2");
        if (momObject != null) {
            info.put("mom", parseParentInfo(momObject));
        }
        JSONObject babyObject = allObject.optJSONObject("baby");
        if (babyObject != null) {
            info.put("baby", parseBabyInfo(babyObject));
        }
        JSONObject classObject = allObject.optJSONObject("class");
        if (classObject != null) {
            info.put("class", parseClassInfo(classObject));
        }
        // The map may be empty when none of the four keys is present.
        fragmentMeInterface.initData(info);
    }

    /**
     * 解析班级信息
     *
     * @param classObject
     * @return
     */
    private SimpleInfoBean parseClassInfo(JSONObject classObject) {
        SimpleInfoBean simpleInfoBean = new SimpleInfoBean();
        simpleInfoBean.setId(classObject.optString("CLASSID"));
        // Class data reuses SimpleInfoBean fields: the organisation id lands in birthday and the
        // organisation name in nick, so readers must look there.
        simpleInfoBean.setBirthday(classObject.optString("ORGID"));
        simpleInfoBean.setNick(classObject.optString("ORGNAME"));
        simpleInfoBean.setName(classObject.optString("CLASSNAME"));
        return simpleInfoBean;
    }

    /**
     * 解析宝宝信息
     *
     * @param babyObject
     * @return
     */
    private SimpleInfoBean parseBabyInfo(JSONObject babyObject) {
        SimpleInfoBean simpleInfoBean = new SimpleInfoBean();
        simpleInfoBean.setId(babyObject.optString("STUDENTID"));
        simpleInfoBean.setName(babyObject.optString("STUDENTNAME"));
        // optString gives "" for any missing key, so absent fields arrive as empty strings. Baby
        // entries never set nick, which stays null.
        simpleInfoBean.setBirthday(babyObject.optString("BIRTHDAY"));
        simpleInfoBean.setSex(babyObject.optString("SEX"));
        simpleInfoBean.setPhoto(babyObject.optString("PHOTOPATH"));
        return simpleInfoBean;
    }

    /**
     * 从jsonObject中解析出家长信息
     *
     * @param jsonObject
     * @return
     */
    private SimpleInfoBean parseParentInfo(JSONObject jsonObject) {
        SimpleInfoBean simpleInfoBean = new SimpleInfoBean();
        simpleInfoBean.setId(jsonObject.optString("PARENTID"));
        simpleInfoBean.setName(jsonObject.optString("PARENTNAME"));
        // USERNAME is stored as the nick. Parent entries set no sex or birthday, so those stay
        // null.
        simpleInfoBean.setNick(jsonObject.optString("USERNAME"));
        simpleInfoBean.setPhoto(jsonObject.optString("PHOTOPATH"));
        return simpleInfoBean;
    }

    /**
     * A non-static inner class, so each instance is tied to a FragmentMePresenter. Its fields stay
     * null unless a parser sets them.
     */
    public class SimpleInfoBean {
        private String id;
        private String name;
        private String photo;
        private String nick;
        private String sex;
        private String birthday;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }
}
