/*
 * Drives the profile-completion screen: it fetches a parent's default values, checks and saves
 * baby and parent details in one request, and logs the user in, reporting through
 * PerfectInfoInterface. saveInfo reports the first local problem as a numeric code, and the
 * server's nickname clash becomes a further code of its own. Each call stands alone, and the
 * presenter keeps no state beyond the interface it reports to.
 */
package com.telnorix.risk.presenter.personcenter;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoPresenter {
    private PerfectInfoInterface perfectInfoInterface;

    public PerfectInfoPresenter(PerfectInfoInterface perfectInfoInterface) {
        this.perfectInfoInterface = perfectInfoInterface;
    }

    /**
     * 获取家长的默认信息
     *
     * @param parentid
     */
    public void getParentInfo(String parentid) {
        // Any non-empty reply is passed on whole, and the screen decides how to read it.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(parentid);
        new AsyncTaskUtils(perfectInfoInterface,
                1) {

            @Override
            public void getResult(JSONArray result) {
                if (result != null && result.length() > 0) {
                    perfectInfoInterface.getInfoSuccess(result);
                } else {
                    perfectInfoInterface.getInfoFailed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.PerfectInfoService", jsonArray
                .toString());
    }

    public void saveInfo(String babyName, String babyBirthday, String babySex,
                         String parentType, String parentName, String parentNickName,
                         String parentId, String classId) {
        // Checks stop at the first failure, in this order: blank baby name (10), blank birthday
        // (11), birthday later than now (12), blank parent name (20), blank nickname (21). Sex,
        // parent type, parent id and class id are not checked.
        if (StringUtils.isBlank(babyName)) {
            perfectInfoInterface.illegalParameter(10);
            return;
        } else if (StringUtils.isBlank(babyBirthday)) {
            perfectInfoInterface.illegalParameter(11);
            return;
        } else if (isAfterNow(babyBirthday)) {
            perfectInfoInterface.illegalParameter(12);
            return;
        } else if (StringUtils.isBlank(parentName)) {
            perfectInfoInterface.illegalParameter(20);
            return;
        } else if (StringUtils.isBlank(parentNickName)) {
            perfectInfoInterface.illegalParameter(21);
            return;
        }
        // All fields go in one object at index 0 of the array, under exactly these keys, including
        // the spelling pnikename.
        JSONObject jo = new JSONObject();
        try {
            jo.put("bname", babyName);
            jo.put("bbirthday", babyBirthday);
            jo.put("bsex", babySex);
            jo.put("parentid", parentId);
            jo.put("classid", classId);
            jo.put("psex", parentType);
            jo.put("pname", parentName);
            jo.put("pnikename", parentNickName);
        } catch (JSONException e) {
            perfectInfoInterface.saveFailed();
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jo);
        new AsyncTaskUtils(perfectInfoInterface,
                1) {

            @Override
            public void getResult(JSONArray result) {
                try {
                    if (result == null || StringUtils.isBlank(result.toString())) {
                        perfectInfoInterface.saveFailed();
                        return;
                    }
                    // getString throws JSONException when the reply has no usable index 0; the
                    // catch below reports that as saveFailed.
                    String resinfo=result.getString(0);
                    if (StringUtils.isBlank(resinfo)) {
                        perfectInfoInterface.saveFailed();
                    } else if (resinfo.equals("SUCCESS")) {
                        perfectInfoInterface.saveSuccess();
                    } else if (resinfo.equals("NIKENAME REPEAT")) {
                        perfectInfoInterface.illegalParameter(22);
                    } else if (resinfo.equals("FAILED")) {
                        perfectInfoInterface.saveFailed();
                    }  else {
                        perfectInfoInterface.saveFailed();
                    }
                } catch (JSONException e) {
                    perfectInfoInterface.saveFailed();

                    e.printStackTrace();
                }
            }
        }.execute("com.telnorix.parent.parentreg.ParentActiveService", jsonArray
                .toString());
    }

    /**
     * 判断出生年月是否在当前年月之后
     *
     * @param birthday
     * @return
     */
    private boolean isAfterNow(String birthday) {
        boolean flag = false;
        try {
            Date nowdate = new Date();
            // The format is the picker's yyyy-MM-d, e.g. "2020-05-1". Today parses to midnight,
            // which is not after now.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
            Date d = sdf.parse(birthday);
            flag = d.after(nowdate);
        } catch (ParseException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public void login(String userName, String pwd) {

        // A blank user name or password fails at once, with no network call.
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(pwd)) {
            perfectInfoInterface.loginFailed();
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(userName);
            jsonArray.put(pwd);
            // LoginService receives the user name, the password and the fixed value "2", in that
            // order.
            jsonArray.put("2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AsyncTaskUtils(perfectInfoInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                try {

                    // Any non-empty reply is a login, and its first element is passed on as text.
                    // A null reply throws here and, like any other exception, is reported as
                    // netError rather than loginFailed.
                    if (result.length() > 0) {
                        perfectInfoInterface.loginSuccess(result.getString(0));
                    } else {
                        perfectInfoInterface.loginFailed();
                    }

                } catch (Exception e) {
                    perfectInfoInterface.netError();
                }
            }
        }.execute("com.telnorix.common.LoginService", jsonArray.toString());
    }
}
