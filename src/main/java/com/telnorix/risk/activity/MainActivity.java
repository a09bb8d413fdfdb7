/*
 * Hosts the main screen: a row of four radio-button tabs that switch fragments inside the
 * R.id.content container, plus a background version check at startup. Tab changes flow from the
 * RadioGroup listener to setTabSelection. In one transaction, setTabSelection hides every fragment
 * created so far, then adds the chosen one the first time or shows it again afterwards. The four
 * fragment fields are the shared state: each stays null until its tab is first picked and is then
 * reused. onCreate must inject views before initView, because initView reads the injected buttons.
 */
package com.telnorix.risk.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.fragment.HomeWorldFragment;
import com.telnorix.risk.activity.fragment.MainWebFragment;
import com.telnorix.risk.activity.personcenter.MeFragment;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

@ContentView(R.layout.activity_navigation)
public class MainActivity extends FragmentActivity {

	@ViewInject(R.id.tab_radio)
	private RadioGroup tab_group;

	@ViewInject(R.id.tab_home)
	private RadioButton tab_home;

	@ViewInject(R.id.tab_jy)
	private RadioButton tab_jy;

	@ViewInject(R.id.tab_zsk)
	private RadioButton tab_zsk;

	@ViewInject(R.id.tab_me)
	private RadioButton tab_me;
	
	/**
	 * Each tab fragment is built lazily and kept for the life of the activity, so hideFragments
	 * only touches the ones that are non-null.
	 */
	private FragmentManager fragmentManager;
	private MainWebFragment fragmentHome;
	private HomeWorldFragment fragmentJy;
	private MainWebFragment fragmentZsk;
	private MeFragment fragmentMe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; initView dereferences them, so it must run after this
		// call.
		ViewUtils.inject(this);
		// Registers this activity with AppManager, whose AppExit is what exitBy2Click calls to
		// leave.
		AppManager.getAppManager().addActivity(this);
		fragmentManager = getSupportFragmentManager();
		initView();
		checkUpdate();
	}
	
	@Override
	protected void onResume() {
		// Resumes the push service each time the screen comes back to the foreground.
		JPushInterface.resumePush(getApplicationContext());
		super.onResume();
	}

	private void initView() {
		// Index 1 of getCompoundDrawables is the top drawable, and setCompoundDrawables draws each
		// drawable within its own bounds, so every icon gets a 40 by 40 box before being set back.
		int iconSize = 40;

		Drawable drawable_home = tab_home.getCompoundDrawables()[1];
		Drawable drawable_jy = tab_jy.getCompoundDrawables()[1];
		Drawable drawable_zsk = tab_zsk.getCompoundDrawables()[1];
		Drawable drawable_me = tab_me.getCompoundDrawables()[1];
		
		
		drawable_home.setBounds(0, 0, iconSize, iconSize);
		drawable_jy.setBounds(0, 0, iconSize, iconSize);
		drawable_zsk.setBounds(0, 0, iconSize, iconSize);
		drawable_me.setBounds(0, 0, iconSize, iconSize);
		
		tab_home.setCompoundDrawables(null, drawable_home, null, null);
		tab_jy.setCompoundDrawables(null, drawable_jy, null, null);
		tab_zsk.setCompoundDrawables(null, drawable_zsk, null, null);
		tab_me.setCompoundDrawables(null, drawable_me, null, null);
		
		tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to fragment indexes 0, 1, 2 and 4; the last tab uses 4, which the
				// switch in setTabSelection must match.
				switch (checkedId) {
				case R.id.tab_home:
					setTabSelection(0);
					break;
				case R.id.tab_jy:
					setTabSelection(1);
					break;
				case R.id.tab_zsk:
					setTabSelection(2);
					break;
				case R.id.tab_me:
					setTabSelection(4);
					break;

				default:
					break;
				}
			}
		});
		// Shows the home fragment at start by calling setTabSelection directly, without going
		// through the checked-change listener.
		setTabSelection(0);
	}

	/**
	 * Hiding everything first keeps only one fragment visible; an index outside 0, 1, 2 and 4
	 * still commits, which leaves every tab hidden.
	 */
	private void setTabSelection(int index) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		hideFragments(transaction);

		switch (index) {
		case 0:
			if (fragmentHome == null) {
				// The page address carries the user info and app version read at this moment;
				// since the fragment is cached, later changes reach it only if the activity is
				// recreated.
				fragmentHome = new MainWebFragment(
						"https://yeaq.riskapp.example/phone/toparentindex.action?apk=parent&struserinfo="
								+ UserInfo.getUserInfo(this)+"&ad_version="+SystemUtils.getAppVersion(this) );
				transaction.add(R.id.content, fragmentHome);
			} else {
				transaction.show(fragmentHome);
			}
			break;

		case 1:

			if (fragmentJy == null) {
				fragmentJy = new HomeWorldFragment();
				transaction.add(R.id.content, fragmentJy);
			} else {
				transaction.show(fragmentJy);
			}
			break;

		case 2:
			if (fragmentZsk == null) {
				fragmentZsk = new MainWebFragment(
						"https://yeaq.riskapp.example/phone/tohnowledgemenu.action?struserinfo="
								+ UserInfo.getUserInfo(this)+"&ad_version="+SystemUtils.getAppVersion(this));
				transaction.add(R.id.content, fragmentZsk);
			} else {
				transaction.show(fragmentZsk);
			}
			break;

		case 4:
			if (fragmentMe == null) {
				fragmentMe = new MeFragment();
				transaction.add(R.id.content, fragmentMe);
			} else {
				transaction.show(fragmentMe);
			}
			break;
		}
		transaction.commit();
	}

	private void clearSelection() {
		tab_group.clearCheck();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentHome != null) {
			transaction.hide(fragmentHome);
		}
		if (fragmentJy != null) {
			transaction.hide(fragmentJy);
		}
		if (fragmentZsk != null) {
			transaction.hide(fragmentZsk);
		}
		if (fragmentMe != null) {
			transaction.hide(fragmentMe);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The field is static, so the two-press state is shared by every MainActivity instance, and
	 * the Timer thread clears it.
	 */
	private static Boolean isExit = false;

	/**
	 * The first back press sets isExit and shows a toast. A second press within 2000 ms calls
	 * AppExit; otherwise the timer clears the flag and the next press starts over.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}
	/**
	 * Sends the service name with a JSON array holding 2 through AsyncTaskUtils; getResult
	 * receives the reply array, and only a non-empty one is parsed.
	 */
	private void checkUpdate() {
		JSONArray array = new JSONArray();
		array.put(2);
		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				if (array != null && array.length() > 0) {
					appVersionInfo(array);
				}
			}
		}.execute("com.telnorix.common.CheckVersionService", array.toString());
	}
	private void appVersionInfo(JSONArray array) {
		AppInfo appInfo = new AppInfo();
		appInfo = appInfo.parseJson(array);
		// A dialog appears only when the parsed version is higher than the installed version code
		// and UserInfo.canUpdateNotice allows it. For example, installed 5 and server 6 shows it,
		// while an equal or lower version does nothing.
		if (CommonUtil.getAppVersionCode(this) < appInfo.getVersion()) {
			if (UserInfo.canUpdateNotice(this)) {
				CommonUtil.showVersionUpdateDialog(this, appInfo);

			}
		}
	}
}
