/*
 * Callbacks the two info presenters use to report outcomes: failed, success and illegalParameter
 * serve the saving calls, uploadSuccess and uploadFailed serve the avatar chain, and
 * ParentInfoPresenter.publish calls nicknameRepeat.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.presenter.iml.BaseInterface;

public interface SubmitInterface extends BaseInterface {
    /**
     * 发表失败
     */
    public void failed();

    /**
     * 当传入关键字段为空，或不合法，将调用此方法
     */
    public void illegalParameter();

    /**
     * 发表成功
     */
    public void success();

    /**
     * 上传用户头像时，成功则将调用此方法显示上传图片
     *
     * @param fileUrl
     */
    public void uploadSuccess(String fileUrl);

    /**
     * 上传用户头像时，失败则将调用此方法通知页面
     */
    public void uploadFailed();

    /**
     * 昵称重复
     */
    public void nicknameRepeat();
}
