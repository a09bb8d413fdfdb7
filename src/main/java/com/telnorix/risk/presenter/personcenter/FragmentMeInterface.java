package com.telnorix.risk.presenter.personcenter;

import java.util.Map;

/**
 * initData keys are "daddy", "mom", "baby" and "class", and absent sections are left out.
 * phoneIllegal receives a string resource id.
 */
public interface FragmentMeInterface {
    /**
     * 显示初始化数据
     * @param parentInfo
     */
    public void initData(Map<String,FragmentMePresenter.SimpleInfoBean> parentInfo);

    /**
     * 显示访问失败
     */
    public void failed();

    /**
     * 响应电话号码非法
     * @param message
     */
    public void phoneIllegal(int message);

    /**
     * 响应邀请失败
     */
    public void inviteFailed();

    /**
     * 响应邀请成功
     * @param inviteName
     */
    public void inviteSuccess(String inviteName);
}
