package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.presenter.iml.BaseInterface;

import org.json.JSONArray;

/**
 * 完善资料
 */
public interface PerfectInfoInterface extends BaseInterface {
    /**
     * 当传入关键字段为空，或不合法，将调用此方法
     *
     * @param code
     */
    public void illegalParameter(int code);

    /**
     * 当保存失败，将调用此方法
     */
    public void saveFailed();

    /**
     * 当保存成功，将调用此方法
     */
    public void saveSuccess();

    /**
     * 登录成功，将调用此方法
     */
    public void loginSuccess(String loginInfo);

    /**
     * 登录失败，将调用此方法
     */
    public void loginFailed();

    /**
     * 访问服务端异常
     */
    void netError();

    /**
     * 获取模板中的默认值
     *
     * @param defaultinfo 服务端返回的默认信息
     */
    public void getInfoSuccess(JSONArray defaultinfo);
    /**
     * 获取模板中的默认值失败
     */
    public void getInfoFailed();
}
