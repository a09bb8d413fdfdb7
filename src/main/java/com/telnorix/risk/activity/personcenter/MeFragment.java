/*
 * Drives the parent's profile page. It fills the parent, baby and kindergarten tiles first from
 * values cached in UserInfo. It fills them again from the map that FragmentMePresenter delivers
 * through initData, and writes fresh values back into UserInfo. Tapping an absent parent's avatar
 * opens a sliding panel whose phone number goes to the presenter's invitation call, whose outcome
 * returns through phoneIllegal, inviteFailed or inviteSuccess. A bottom share dialog, handled by
 * the fragment's own onClick, sends an invite link through the WeChat SDK, a chooser aimed at QQ,
 * or an SMS intent.
 */
package com.telnorix.risk.activity.personcenter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.util.ToastUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.parentreg.TurnToBindResult;
import com.telnorix.risk.presenter.personcenter.FragmentMeInterface;
import com.telnorix.risk.presenter.personcenter.FragmentMePresenter;
import com.telnorix.risk.presenter.personcenter.FragmentMePresenter.SimpleInfoBean;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;
import java.util.Map;

public class MeFragment extends Fragment implements FragmentMeInterface, View.OnClickListener {
	@ViewInject(R.id.me_kindsgarden)
	private RelativeLayout layout_kindsgarden;
	@ViewInject(R.id.me_image_daddy)
	private CircleImageView imageView_daddy;
	@ViewInject(R.id.me_text_daddy)
	private TextView textView_daddy;
	@ViewInject(R.id.me_image_mom)
	private CircleImageView imageView_mom;
	@ViewInject(R.id.me_text_mom)
	private TextView textView_mom;
	@ViewInject(R.id.me_image_baby)
	private CircleImageView imageView_baby;
	@ViewInject(R.id.me_text_baby)
	private TextView textView_baby;
	@ViewInject(R.id.me_text_kindsgarden)
	private TextView textView_kindsgarden;
	@ViewInject(R.id.me_invitation)
	private LinearLayout layout_invitation;
	@ViewInject(R.id.edit_invitation)
	private EditText editText_invitation;
	/**
	 * Sex code of the parent being invited, "1" or "2" as set by showInvitation; sent to the
	 * presenter when the invite button is tapped.
	 */
	private String sex_invitation;
	private String shareContent;
	/**
	 * Copied from the baby bean in initData and passed with each invitation; they stay null until
	 * the presenter has delivered data at least once.
	 */
	private String babyid;
	private String babyname;
	/**
	 * Created in onCreateView; onResume and the invite button both call it, so onCreateView must
	 * have run first.
	 */
	private FragmentMePresenter presenter;
	/**
	 * Set to false only by inviteSuccess and never set back in this class; once false, tapping an
	 * absent parent's avatar shows a toast instead of the panel.
	 */
	private boolean canInvitation = true;
	/**
	 * Created on the first showShareDialog call and reused afterwards.
	 */
	private Dialog dialog;
	/**
	 * Set by regWeixin at the end of onCreateView; shareWeixin relies on it.
	 */
	private IWXAPI wxapi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragement_userinfo, null);
		  // Injection must come before initView, which writes into the injected views.
		  ViewUtils.inject(this, rootView);
		  presenter = new FragmentMePresenter(this);
		  initView();
		  // Without a network only a toast is shown, and the tiles keep the cached values initView
		  // just set.
		  if(SystemUtils.checkNet(getActivity())){
		  presenter.getInfo(UserInfo.getPkey(getActivity()));
		  }else{
			  ToastUtils.show(getActivity(), "请检查网络");
		  }
		  String title=getResources().getString(R.string.userinfo);
			TextView tv_title=(TextView) rootView.findViewById(R.id.tv_title);
			tv_title.setText(title);
			rootView.findViewById(R.id.title_back_layout).setVisibility(View.GONE);
		regWeixin();
		return rootView;
	}
	
	/**
	 * Shows cached UserInfo values before any network reply. A sex code of "1" (male) puts the
	 * user's own name and photo on the daddy tile, and any other value, null included, puts them
	 * on the mom tile.
	 */
	private void initView() {
		if("1".equals(UserInfo.getSex(getActivity()))){//男
			textView_daddy.setText(UserInfo.getUserName(getActivity()));
			PhotoUtils.onThumbDisplay(UserInfo.getUserPhoto(getActivity()),
					imageView_daddy, R.drawable.nan);
		}else{
			textView_mom.setText(UserInfo.getUserName(getActivity()));
			PhotoUtils.onThumbDisplay(UserInfo.getUserPhoto(getActivity()),
					imageView_mom, R.drawable.nv);
		}
		textView_baby.setText(UserInfo.getBabyName(getActivity()));
		// Baby sex "2" picks the girl placeholder; any other value, including null, picks the boy
		// one.
		int id = "2".equals(UserInfo.getBabySex(getActivity())) ? R.drawable.baby_nv
				: R.drawable.baby_nan;
		PhotoUtils.onThumbDisplay(UserInfo.getBabyPhoto(getActivity()),
				imageView_baby, id);
		// A null class id leaves the kindergarten row enabled with a bind prompt; otherwise the
		// row is disabled so touches no longer start the bind flow.
		if(UserInfo.getClassId(getActivity())==null){
			textView_kindsgarden.setText("绑定幼儿园");
			
		}else{
			layout_kindsgarden.setEnabled(false);
			textView_kindsgarden.setText(UserInfo.getOrgName(getActivity()) + "  "
					+ UserInfo.getClassName(getActivity()));
		}
		
		
	}

	@Override
	public void onResume() {
		// Runs after onCreateView and on every return to the page, so data is fetched again each
		// time, here without the network check; an open invitation panel is closed.
		presenter.getInfo(UserInfo.getPkey(getActivity()));
		if(layout_invitation.isShown())
			hideInvitation();
		super.onResume();
	}
	
	private void showInvitation(int sex){
		layout_invitation.setVisibility(View.VISIBLE);
		Animation animation=AnimationUtils.loadAnimation(getActivity(), com.telnorix.parentrisk.R.anim.push_bottom_in);
		layout_invitation.startAnimation(animation);
		sex_invitation=""+sex;
	}
	private void hideInvitation(){
		layout_invitation.setVisibility(View.GONE);
		Animation animation=AnimationUtils.loadAnimation(getActivity(), com.telnorix.parentrisk.R.anim.push_bottom_out);
		layout_invitation.startAnimation(animation);
	}
	/**
	 * Injected click handler. Most navigation targets, and the kindergarten row, are ignored while
	 * the invitation panel is visible. Recommend, back_invitation and btn_invitation work
	 * regardless.
	 */
	@OnClick({R.id.me_image_daddy,R.id.me_image_mom,R.id.me_image_baby,R.id.me_kindsgarden,R.id.me_use_problem,R.id.me_feedback,
		R.id.me_recommend,R.id.me_mytopic,R.id.me_setting,R.id.me_aboutus,R.id.back_invitation,R.id.btn_invitation})
	public void onBtnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.me_image_daddy:
			// With post id "1" the daddy tile is treated as the user's own and opens
			// ParentInfoActivity from the bean initData stored as the view tag. Before any data
			// arrives the tag is null and nothing happens.
			if("1".equals(UserInfo.getPostId(getActivity()))){
				intent = new Intent(getActivity(), ParentInfoActivity.class);
				SimpleInfoBean tag = (SimpleInfoBean) imageView_daddy.getTag();
				if (tag != null) {
					intent.putExtra("id", tag.getId());
					intent.putExtra("img", tag.getPhoto());
			        intent.putExtra("name", tag.getName());
					intent.putExtra("nick", tag.getNick());
					getActivity().startActivity(intent);
				}
			}else{
			if(canInvitation){
			editText_invitation.setHint("输入爸爸手机号");
			showInvitation(1);
			}else{
				ToastUtils.show(getActivity(), "已邀请对方");
			}
			}
			break;
		case R.id.me_image_mom:
			// Mirror of the daddy case, keyed on post id "2".
			if("2".equals(UserInfo.getPostId(getActivity()))){
				intent = new Intent(getActivity(), ParentInfoActivity.class);
				SimpleInfoBean tag = (SimpleInfoBean) imageView_mom.getTag();
				if (tag != null) {
					intent.putExtra("id", tag.getId());
					intent.putExtra("img", tag.getPhoto());
			        intent.putExtra("name", tag.getName());
					intent.putExtra("nick", tag.getNick());
					getActivity().startActivity(intent);
				}
			}else{
			if(canInvitation){
			editText_invitation.setHint("输入妈妈手机号");
			showInvitation(2);
			}else{
				ToastUtils.show(getActivity(), "已邀请对方");
			}
			}
			break;
		case R.id.me_image_baby:
			intent = new Intent(getActivity(), BabyInfoActivity.class);
			// Same tag rule: no baby bean from initData means the tap does nothing.
			SimpleInfoBean tag = (SimpleInfoBean) imageView_baby.getTag();
			if (tag != null) {
				intent.putExtra("id", tag.getId());
				intent.putExtra("img", tag.getPhoto());
				intent.putExtra("name", tag.getName());
				intent.putExtra("birth", tag.getBirthday());
				intent.putExtra("sex", tag.getSex());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.me_kindsgarden:
			if(layout_invitation.getVisibility()==View.GONE)
	            new TurnToBindResult().initBindReuslt(getActivity(),null,"me_kindsgarden");
			break;
			
		case R.id.me_use_problem:
			if(layout_invitation.getVisibility()==View.GONE){
			intent=new Intent(getActivity(),NewWebActivity.class);
			intent.putExtra("url", "http://portal.example/phone/phonefaq!faq.action?forwordurl=android/parent.html");
		    intent.putExtra("title", getString(R.string.use_problem));
			getActivity().startActivity(intent);
			}
			break;
		case R.id.me_feedback:
			if(layout_invitation.getVisibility()==View.GONE){
			intent=new Intent(getActivity(),NewWebActivity.class);
			intent.putExtra("url", "http://portal.example/phone/sugforphone.action");
			getActivity().startActivity(intent);
			}
			break;
		case R.id.me_mytopic:
			if(layout_invitation.getVisibility()==View.GONE){
				intent=new Intent(getActivity(),MyTopicActivity.class);
				getActivity().startActivity(intent);
				}
			
			break;
		case R.id.me_recommend:
			showShareDialog();
			break;
		case R.id.me_setting:
			if(layout_invitation.getVisibility()==View.GONE){
			intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			}
			break;
		case R.id.me_aboutus:
			if(layout_invitation.getVisibility()==View.GONE){
				intent = new Intent(getActivity(), AboutUsActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.back_invitation:			
			hideInvitation();
			break;
		case R.id.btn_invitation:
			// Sends the sex code from the last showInvitation, the raw phone text and the baby id
			// and name kept from initData.
			presenter.invitation(sex_invitation,
					editText_invitation.getText().toString(),babyid,babyname);
			break;
		default:
			break;
		}
	}

	@Override
	public void failed() {
		
	}
	
	/**
	 * Reads four fixed keys. The "baby" entry is dereferenced without a check, so the presenter
	 * must always supply it. Each parent bean is stored as its avatar's tag for onBtnClick. If
	 * that bean is not the user's own by sex code, the avatar is disabled; if it is, its name and
	 * photo are written back to UserInfo.
	 */
	@Override
	public void initData(Map<String, SimpleInfoBean> map) {

		SimpleInfoBean daddybean = map.get("daddy");
		SimpleInfoBean mombean = map.get("mom");
		SimpleInfoBean babybean = map.get("baby");
		SimpleInfoBean classbean = map.get("class");
		// A missing parent leaves the avatar enabled with an invite prompt, which onBtnClick turns
		// into the invitation panel.
		if (daddybean == null) {
			textView_daddy.setText("邀请爸爸");
		}else{
			if(!"1".equals(UserInfo.getSex(getActivity()))){
				imageView_daddy.setEnabled(false);
			}else{
				UserInfo.setUserName(getActivity(),daddybean.getName());
				UserInfo.setPhotoPath(getActivity(), daddybean.getPhoto());
			}
			imageView_daddy.setTag(daddybean);
			textView_daddy.setText(daddybean.getName());
			PhotoUtils.onThumbDisplay(daddybean.getPhoto(),
					imageView_daddy, R.drawable.nan);
		}

		if (mombean == null) {
			textView_mom.setText("邀请妈妈");
		} else {
			if(!"2".equals(UserInfo.getSex(getActivity()))){
				imageView_mom.setEnabled(false);
			}else{
				UserInfo.setUserName(getActivity(),mombean.getName());
				UserInfo.setPhotoPath(getActivity(), mombean.getPhoto());
			}
			imageView_mom.setTag(mombean);
			textView_mom.setText(mombean.getName());
			PhotoUtils.onThumbDisplay(mombean.getPhoto(),
					imageView_mom, R.drawable.nv);
		}
		 UserInfo.setBabyInfo(getActivity(),babybean.getName(),
		 babybean.getSex(),babybean.getPhoto());
		textView_baby.setText(babybean.getName());
		int id = "2".equals(babybean.getSex()) ? R.drawable.baby_nv
				: R.drawable.baby_nan;
		// Kept for the invitation request sent by the invite button.
		babyid=babybean.getId();
		babyname=babybean.getName();
		imageView_baby.setTag(babybean);
		PhotoUtils.onThumbDisplay(babybean.getPhoto(),
				imageView_baby, id);

		// Unlike initView, this branch re-enables the row when no class is bound, so an unbinding
		// seen on refresh makes it tappable again.
		if (classbean == null) {
			textView_kindsgarden.setText("绑定幼儿园");
			layout_kindsgarden.setEnabled(true);
		}else{
			layout_kindsgarden.setEnabled(false);
			// Nick and name joined by two spaces, the same layout initView uses for org name and
			// class name.
			textView_kindsgarden.setText(classbean.getNick() + "  " + classbean.getName());
			// The class bean's birthday, nick, id and name fields are passed in that order to
			// UserInfo's org and class store.
			UserInfo.setOrgClassInfo(getActivity(),classbean.getBirthday(),classbean.getNick(),
					classbean.getId(),classbean.getName());
		}
		
	}

	@Override
	public void phoneIllegal(int message) {
		ToastUtils.show(getActivity(), message);
	}

	@Override
	public void inviteFailed() {
		ToastUtils.show(getActivity(), "邀请失败");
	}

	@Override
	public void inviteSuccess(String userName) {
		ToastUtils.show(getActivity(), "邀请成功");
		hideInvitation();
		if("1".equals(UserInfo.getSex(getActivity()))){
			imageView_mom.setImageResource(R.drawable.nv);
			textView_mom.setText(userName);
		}else{
			imageView_daddy.setImageResource(R.drawable.nan);
			textView_daddy.setText(userName);
		}
		canInvitation = false;
	}
	
	
	/**
	 * The share views route their clicks to this fragment's onClick, not to onBtnClick. A fresh
	 * view is inflated on each call and set into the reused dialog. Window attributes are applied
	 * after show(), docking the dialog full-width at the bottom over a transparent background.
	 */
	public void showShareDialog() {
		View shareView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_share, null);
		TextView weixin = (TextView) shareView.findViewById(R.id.share_weixin);
		TextView friend = (TextView) shareView.findViewById(R.id.share_friend);
		TextView qq = (TextView) shareView.findViewById(R.id.share_qq);
		TextView sms = (TextView) shareView.findViewById(R.id.share_sms);
		RelativeLayout close = (RelativeLayout) shareView
				.findViewById(R.id.share_close);

		weixin.setOnClickListener(this);
		friend.setOnClickListener(this);
		qq.setOnClickListener(this);
		sms.setOnClickListener(this);
		close.setOnClickListener(this);

		if (dialog == null) {
			dialog = new Dialog(getActivity());
		}
		dialog.setContentView(shareView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.AnimBottom);

		win.setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		// Rebuilt on every click; only the QQ and SMS branches read it.
		shareContent = "还不知道安Q吗？体验幼儿园一键请假、参与家园互动、分享育儿心经，还有海量安全知识等你来学哦，我们都在安Q等你!（http://portal.example/scanqr.html）";
		switch (v.getId()) {
		case R.id.share_weixin:
			// Flag 1 targets a WeChat chat and flag 2 the timeline, as mapped in shareWeixin.
			shareWeixin(1);
			break;
		case R.id.share_friend:
			shareWeixin(2);
			break;
		case R.id.share_qq:
			// Plain-text send intent that doShare pins to the QQ entry from getShareList.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "QQ分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

			doShare(shareIntent, "qq");
			break;

		case R.id.share_sms:
			// "smsto:" with no number lets the user pick a recipient in the SMS app, which reads
			// the body from the "sms_body" extra.
			Uri mUri = Uri.parse("smsto:");
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, mUri);
			smsIntent.putExtra("sms_body", shareContent);

			startActivity(smsIntent);
			break;
		case R.id.share_close:
			// Cancels the dialog and then falls through into default.
			dialog.cancel();
		default:
			break;
		}
	}
	/**
	 * Creates and registers the SDK handle with the same app id; it must run before shareWeixin
	 * sends anything.
	 */
	private void regWeixin(){
		wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
	/**
	 * Builds a webpage message with a fixed link, title, description and a thumbnail decoded from
	 * share_logo. It then sends it through wxapi, using WXSceneSession for flag 1 and
	 * WXSceneTimeline for every other value.
	 */
	private void shareWeixin(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://portal.example/scanqr.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "家长与校园的互动平台，让您的宝贝与安全同行";
		msg.description = "还不知道安Q吗？体验幼儿园一键请假、参与家园互动、分享育儿心经，还有海量安全知识等你来学哦，我们都在安Q等你!";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_logo);
		msg.thumbData = CommonUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxapi.sendReq(req);
	}

	/**
	 * Gives each request a distinct id. "webpage" becomes "webpage" followed by the current
	 * millisecond count, and a null type yields the count alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	

	/**
	 * Looks up the target by key and stops with a toast if it is not installed. Otherwise it pins
	 * the intent to that component and opens a chooser titled "安Q" with request code 1. An
	 * exception during lookup is printed, and the chooser still opens with the unpinned intent.
	 */
	private void doShare(Intent intent, String bz) {
		try {
			ShareItem mShareItem = getShareList(bz);
			if (!isInstallOfApp(mShareItem.getActivityName())) {
				ToastUtils.show(getActivity(), "应用未安装");
				return;
			}
			// ComponentName expects the package first and the class second. ShareItem stores its
			// second constructor argument in activityName and its third in packageName. For "qq"
			// that makes activityName "com.tencent.mobileqq" and packageName the JumpActivity
			// class, which gives the order ComponentName needs.
			intent.setComponent(new ComponentName(mShareItem.getActivityName(),
					mShareItem.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivityForResult(Intent.createChooser(intent, "安Q"),
				1);
	}

	/**
	 * Maps a fixed key to a target app; any other key returns null. Only "qq" is requested in this
	 * class.
	 */
	private ShareItem getShareList(String bz) {
		if (bz.equals("qq")) {
			return new ShareItem("qq", "com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity");
		} else if (bz.equals("wx")) {
			return new ShareItem("微信", "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
		} else if (bz.equals("friend")) {
			return new ShareItem("朋友圈", "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		} else if (bz.equals("xl")) {
			return new ShareItem("新浪微博", "com.sina.weibo",
					"com.sina.weibo.composerinde.ComposerDispatchActivity");
		} else if (bz.equals("tx")) {
			return new ShareItem("腾讯微博", "com.tencent.WBlog",
					"com.tencent.WBlog.intentproxy.TencentWeiboIntent");
		}
		return null;
	}

	/**
	 * Holds a display name and the two strings used to address a share target; see the constructor
	 * for how its arguments are stored.
	 */
	public class ShareItem {
		private String shareName;
		private String packageName;
		private String activityName;

		/**
		 * The second argument goes to activityName and the third to packageName. getShareList
		 * passes the package string second and the class string third.
		 */
		public ShareItem(String mShareName, String mActivityName,
				String mPackageName) {
			this.shareName = mShareName;
			this.packageName = mPackageName;
			this.activityName = mActivityName;
		}

		public String getShareName() {
			return shareName;
		}

		public void setShareName(String shareName) {
			this.shareName = shareName;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getActivityName() {
			return activityName;
		}

		public void setActivityName(String activityName) {
			this.activityName = activityName;
		}
	}

	/**
	 * Scans every installed package and counts a match only for apps that are user-installed or
	 * are system apps that have been updated. For example, a preinstalled system app that was
	 * never updated has FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear. It is skipped even when
	 * its package name matches, so this returns false for it.
	 */
	private boolean isInstallOfApp(String packageName) {
		final PackageManager packageManager = getActivity()
				.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);// 获取所有已安装程序的包信息
		boolean res = false;
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// only user-installed apps and updated system apps count
			if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
					|| (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (appInfo.packageName.equals(packageName)) {
					res = true;
					break;
				}
			}
		}

		return res;
	}
}
