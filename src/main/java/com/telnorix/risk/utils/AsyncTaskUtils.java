/*
 * Runs a web service call off the UI thread and hands the parsed reply to a subclass through
 * getResult. execute takes two strings: the first is passed as is to
 * WebServicesTools.connectWebService, and the second must be JSON array text, which is parsed and
 * sent as that call's arguments. onPostExecute then updates baseInterface according to type before
 * calling getResult.
 */
package com.telnorix.risk.utils;

import android.os.AsyncTask;

import com.bravotix.android.common.util.LogUtils;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.utils.webservices.WebServicesTools;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WebService调用工具类
 */
public abstract class AsyncTaskUtils extends AsyncTask<String, Integer, String> {

    private BaseInterface baseInterface;
    /**
     * 0:显示loading状态样式
     * 1:显示loading框
     * 2:无显示
     */
    private int type = 2;

    public AsyncTaskUtils() {

    }

    public AsyncTaskUtils(BaseInterface baseInterface, int type) {
        this();
        this.type = type;
        this.baseInterface = baseInterface;
    }

    @Override
    protected void onPreExecute() {
        // Only type 1 shows a dialog before the call. Type 0 reports its state only after the
        // reply arrives, and type 2 or a null baseInterface shows nothing.
        if (type == 1) {
            if (baseInterface != null) {
                baseInterface.showLoadingDialog();
            }
        }
    }


    @Override
    protected String doInBackground(String... params) {
        // At least two parameters are required; reading params[1] here throws if fewer are given.
        LogUtils.d("请求参数为==" + params[0] + "," + params[1]);
        JSONArray jsonArray = null;

        try {
            // If params[1] is not valid JSON, the error is only logged and a null array is passed
            // to the web service call.
            jsonArray = new JSONArray(params[1]);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        JSONArray array = WebServicesTools.connectWebService(params[0], jsonArray);

        return array == null ? null : array.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        LogUtils.d("返回结果为==" + result);
        JSONArray jsonArray = null;
        if (baseInterface != null) {
            if (type == 0) {
                // For type 0, a null result reports failure and returns, and "[]" reports no data
                // and returns, so getResult is not called in either case.
                if (result == null) {
                    baseInterface.loadingFailed();
                    return;
                }
                if (com.bravotix.android.common.util.StringUtils.isEquals("[]", result)) {
                    baseInterface.loadingNullData();
                    return;
                }
                baseInterface.loadingSuccess();
            } else if (type == 1) {
                // Type 1 closes the dialog whatever the outcome and, unlike type 0, always goes on
                // to getResult.
                baseInterface.dismissLoadingDialog();
            }
        }

        if (result != null) {
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
            }
        }
        // Reached for types 1 and 2, and for type 0 only with a non-empty reply; jsonArray stays
        // null when result was null or could not be parsed.
        getResult(jsonArray);
    }

    public abstract void getResult(JSONArray result);
}
