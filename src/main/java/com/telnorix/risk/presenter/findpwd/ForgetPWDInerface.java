package com.telnorix.risk.presenter.findpwd;

import com.telnorix.risk.presenter.iml.BaseInterface;

/**
 * 找回密码
 */
public interface ForgetPWDInerface extends BaseInterface {
	/**
	 * 输入不合法
	 *
	 * @param resId 提示文字
	 */
	void inputError(int resId);

	/**
	 * 手机号未注册
	 */
	void phoneNotRegister();

	/**
	 * 验证码已发送
	 */
	void getVerification();

	/**
	 * 倒计时结束
	 */
	void timeFinish();

	/**
	 * 倒计时
	 *
	 * @param message 剩余秒数
	 */
	void onTicker(String message);

	/**
	 * 验证码错误
	 */
	void CaptchaError();

	/**
	 * 重置成功
	 */
	void findSuccess();

	/**
	 * 重置失败
	 */
	void findFailed();
}
