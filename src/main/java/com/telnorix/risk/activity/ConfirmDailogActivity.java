/*
 * Shows an app-update prompt as a dialog built in code, worded from the network type that
 * CommonUtil.getNetWorkType returns. With type 0 it only reports there is no network and closes.
 * Otherwise it asks whether to update, adding a data-cost warning unless the type is 4, and on
 * confirm starts UpdateService. Every button and the cancel listener finish the activity, so it
 * does not stay open after the dialog goes.
 */
package com.telnorix.risk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telnorix.risk.service.UpdateService;
import com.telnorix.risk.utils.CommonUtil;

public class ConfirmDailogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showUpdateConfirmDialog();
	}

	// 提示版本更新
	public void showUpdateConfirmDialog() {

		String strNetworkTip = "";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final int netType = CommonUtil.getNetWorkType(this);

		// 0: no network, 4: wifi
		if (netType == 0) {
			builder.setMessage("当前没有网络，请稍后再试");
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					ConfirmDailogActivity.this.finish();
				}
			});
		} else {
			if (netType != 4) {
				strNetworkTip = "当期网络环境非wifi，更新将消耗流量，可能产生费用,";
			}
			builder.setMessage("发现新版本，" + strNetworkTip + "是否现在更新？");

			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent updateServiceIntent = new Intent();
					updateServiceIntent.setClass(ConfirmDailogActivity.this, UpdateService.class);
					// Copies the extras that launched this screen into the service intent, so
					// whatever the caller supplied reaches UpdateService.
					updateServiceIntent.putExtras(ConfirmDailogActivity.this.getIntent());
					ConfirmDailogActivity.this.startService(updateServiceIntent);
					dialog.cancel();
					ConfirmDailogActivity.this.finish();
				}
			});
			
			builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					ConfirmDailogActivity.this.finish();
				}
			});
		}

		AlertDialog alert = builder.create();
		// Back cancels the dialog; the empty screen behind it closes too.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ConfirmDailogActivity.this.finish();
			}
		});
		alert.show();
	}
}
