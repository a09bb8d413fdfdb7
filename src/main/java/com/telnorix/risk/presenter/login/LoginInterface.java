package com.telnorix.risk.presenter.login;

import com.telnorix.risk.presenter.iml.BaseInterface;

/**
 * 登录
 */
public interface LoginInterface extends BaseInterface {
	/**
	 * 手机号或密码不合法
	 *
	 * @param resId 提示文字
	 */
	void inputError(int resId);

	/**
	 * 登录成功
	 *
	 * @param userinfo 服务端返回的用户信息
	 */
	void loginSuccess(String userinfo);

	/**
	 * 用户名或密码错误
	 */
	void loginFailed();

	/**
	 * 访问服务端异常
	 */
	void netError();
}
