/*
 * Adds to the loading callbacks one that delivers the app's version information.
 */
package com.telnorix.risk.presenter.iml;

import com.telnorix.risk.model.AppInfo;

public interface UpdateInterface extends BaseInterface {
	/**
	 * app 信息 当前版本和更新地址等
	 */
	void VersionInfo(AppInfo appInfo);
}
