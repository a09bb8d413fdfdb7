/*
 * Keeps the logged-in user's profile in Android SharedPreferences. saveUserInfo splits a
 * semicolon-delimited login string into named keys of the "loginshared" file, the getters read
 * those keys back, and the small setters overwrite single keys. Class id and name are also
 * mirrored into a separate "loginshared_class" cache, and getClassId and getClassName fall back to
 * it when the main value is blank. A URL-decoded copy of the whole login string goes to a third
 * file, "loginsharedstr". Every method is static and opens its preferences file afresh, so the
 * only required order is saving before reading.
 */
package com.telnorix.risk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bravotix.android.common.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserInfo {
	/**
	 * Shared by every method, but each one reassigns it before use, so no method depends on the
	 * file a previous call left in it.
	 */
	private static SharedPreferences preferences;
	/** 记录对应的版本在xml的名称 **/
	private static final String LOGIN_UPDATENOTICE = "updatenotice";

	// 获取某人的OrgId
	public static String getOrgId(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// Returns null when no login has been saved or after removeUserInfo cleared the file; the
		// other profile getters behave the same way.
		return preferences.getString("orgid", null);
	}

	// 获取某人的OrgName
	public static String getOrgName(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("orgname", null);
	}

	// 获取某人的ID
	public static String getUserId(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("userid", null);
	}

	/**
	 * 获取班级id
	 * 
	 * @param context
	 * @return
	 */
	public static String getClassId(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// roleobject holds the class id: saveUserInfo fills it from field 14, and setClassId and
		// setOrgClassInfo write it.
		String value = preferences.getString("roleobject", null);
		// Blank, whitespace-only or literal "null" values fall through to the cache. For example,
		// after removeUserInfo the main key is gone and the cache holds "", so this returns ""
		// rather than null. After setClassId(ctx, "") the main key is blank but the cache still
		// has the previous id, so that previous id is what comes back.
		if (StringIsNull(value)) {// 获取缓存中的数据
			value = getClassId_temp(context);
		}
		return value;
	}

	/**
	 * 获取班级名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getClassName(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		String value = preferences.getString("classname", null);
		// Same fallback as getClassId, using the cache's classname key.
		if (StringIsNull(value)) {
			value = getClassName_temp(context);
		}
		return value;
	}

	// 获取家长ID（即用户ID）
	public static String getParentId(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// Reads the same userid key as getUserId, so both always return the same value.
		return preferences.getString("userid", null);
	}

	// 获取某人的postid
	public static String getPostId(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("postid", null);
	}

	// 获取某人的sex
	public static String getSex(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("sex", null);
	}

	// 获取某人的用户名
	public static String getUserName(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("username", null);
	}

	// 获取用户头像路径
	public static String getUserPhoto(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("photopath", null);
	}

	// 获取某人的postname
	public static String getPostName(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("postname", null);
	}

	public static String getPassWord(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("password", null);
	}

	public static String getUserInfo(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("userinfo", null);
	}

	// 保存微管家中用户登录信息字符串
	public static void saveUserInfo(Context context, String para) {
		// An empty string stores nothing. Otherwise para must be non-null and must split into at
		// least 20 fields, because indexes 0 to 19 are read unconditionally.
		if (!para.isEmpty()) {
			// The -1 limit keeps trailing empty fields. For example, "a;b;;" yields 4 elements
			// instead of 2, so a login string whose last fields are empty still reaches index 19.
			String[] userinfo = para.split(";", -1);
			preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Fields are stored exactly as split, still URL-encoded if the caller encoded them;
			// only the loginpara copy below is decoded.
			editor.putString("pkey", userinfo[0]); // pkey
			editor.putString("username", userinfo[1]); // 用户名
			editor.putString("userid", userinfo[2]); // userid
			editor.putString("orgid", userinfo[3]); // orgid
			editor.putString("orgname", userinfo[4]); // orgname
			editor.putString("email", userinfo[5]); // email
			editor.putString("adminid", userinfo[6]); // adminid
			editor.putString("staffno", userinfo[7]); // 工号
			editor.putString("sex", userinfo[8]); // 性别
			editor.putString("course", userinfo[9]); // course
			editor.putString("photopath", userinfo[10]); // 头像
			editor.putString("userclass", userinfo[11]); // 班级
			editor.putString("postid", userinfo[12]); // postid
			editor.putString("postname", userinfo[13]); // 岗位名称
			editor.putString("roleobject", userinfo[14]); // roleobject
			editor.putString("password", userinfo[15]); // password
			editor.putString("serverAddress", userinfo[16]); // 服务地址
			editor.putString("welcomeWord", userinfo[17]); // 欢迎词
			editor.putString("classname", userinfo[18]); // 班级名称
			editor.putString("studentid", userinfo[19]); // 学生id
			// The whole raw string is kept too, and this is what getUserInfo returns.
			editor.putString("userinfo", para); // userinfo
			// commit writes synchronously before the second file is opened, so the two files are
			// updated one after the other, not together.
			editor.commit();

			// Separate file: removeUserInfo clears only loginshared and the class cache, so the
			// copy read by getLoginUserParams remains after it.
			preferences = context.getSharedPreferences("loginsharedstr", Context.MODE_PRIVATE);
			Editor editorstr = preferences.edit();
			try {
				// Decoding turns "%3B" into ";" and "+" into a space, so this copy can hold more
				// semicolons than the split above saw.
				editorstr.putString("loginpara",
						URLDecoder.decode(para, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform supports, so this branch is not expected
				// to run.
				e.printStackTrace();
			}
			editorstr.commit();
		}
	}

	// 保存用户头像地址路径
	public static void setPhotoPath(Context context, String photourl) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("photopath", photourl); // 照片地址
		editor.commit();
	}

	// 保存用户用户名
	public static void setUserName(Context context, String username) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.commit();
	}

	// 保存OrgId
	public static void setOrgId(Context context, String orgId) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("orgid", orgId); // orgid
		editor.commit();
	}

	// 获取保存的登录参数字符串（已URL解码）
	public static String getLoginUserParams(Context context) {
		preferences = context.getSharedPreferences("loginsharedstr", Context.MODE_PRIVATE);
		return preferences.getString("loginpara", null);
	}

	// 保存OrgName
	public static void setOrgName(Context context, String orgName) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("orgname", orgName);// Orgname
		editor.commit();
	}

	/**
	 * 为用户设置班级信息：id
	 * 
	 * @param context
	 * @param classId
	 */
	public static void setClassId(Context context, String classId) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The main key takes the value as given, even blank, while saveClassInfo below skips a
		// blank id and keeps the previous cached one.
		editor.putString("roleobject", classId); // roleobject
		// saveClassInfo commits the cache before this editor commits. The editor was obtained
		// before the static field is reassigned inside saveClassInfo, so this write still goes to
		// loginshared.
		saveClassInfo(context, classId, "");// 保存到缓存中
		editor.commit();
	}

	/**
	 * 为用户设置班级信息：name
	 * 
	 * @param context
	 * @param classname
	 */
	public static void setClassName(Context context, String classname) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("classname", classname);// className
		// Passes "" for the id, so the cached class id stays as it was.
		saveClassInfo(context, "", classname);// 保存到缓存中
		editor.commit();
	}

	/**
	 * 移除用户登录数据。
	 * 
	 * @param context
	 */
	public static void removeUserInfo(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Clears every key in loginshared, including baby info, lastphoto and the dismissed-update
		// version, so canUpdateNotice is true again afterwards.
		editor.clear();
		editor.commit();
		// The class cache is overwritten with empty strings, not removed, so getClassId and
		// getClassName return "" afterwards instead of null.
		removeClassInfo(context);
	}

	/**
	 * 设置班级和OrgId信息
	 * 
	 * @param context
	 * @param orgId
	 * @param orgName
	 * @param cIdValue
	 * @param cNameValue
	 */
	public static void setOrgClassInfo(Context context, String orgId,
			String orgName, String cIdValue, String cNameValue) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Blank or "null" arguments are skipped and the existing values stay. For example,
		// setOrgClassInfo(ctx, "7", null, "", "A") changes only orgid and classname.
		if (!StringIsNull(orgId)) {
			editor.putString("orgid", orgId); // orgid
		}
		if (!StringIsNull(orgName)) {
			editor.putString("orgname", orgName); // orgname
		}
		if (!StringIsNull(cIdValue)) {
			editor.putString("roleobject", cIdValue); // roleobject
		}
		if (!StringIsNull(cNameValue)) {
			editor.putString("classname", cNameValue); // classname
		}
		// saveClassInfo filters blank class values again, so the cache follows the same skip rule
		// as the main file.
		saveClassInfo(context, cIdValue, cNameValue);// 保存到缓存中
		editor.commit();
	}

	/**
	 * 判断是否为空
	 * 
	 * @param value
	 * @return
	 */
	public static boolean StringIsNull(String value) {
		// Trims before comparing, so " ", "NULL" and " null " all count as empty, just like a real
		// null.
		return value == null || "".equals(value.trim())
				|| "null".equals(value.trim().toLowerCase());
	}

	/**
	 * 保存班级信息到缓存中
	 * 
	 * @param context
	 * @param cIdValue
	 * @param cNameValue
	 */
	private static void saveClassInfo(Context context, String cIdValue,
			String cNameValue) {
		preferences = context.getSharedPreferences("loginshared_class", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Only non-blank values overwrite, so a call with one blank argument updates just the
		// other key.
		if (!StringIsNull(cIdValue)) {
			editor.putString("roleobject", cIdValue); // roleobject
		}
		if (!StringIsNull(cNameValue)) {
			editor.putString("classname", cNameValue); // classname
		}
		editor.commit();
	}

	/**
	 * 移除保存到缓存中的班级信息
	 * 
	 * @param context
	 */
	private static void removeClassInfo(Context context) {
		preferences = context.getSharedPreferences("loginshared_class", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Writing empty strings instead of removing the keys means later reads get "" rather than
		// the null default.
		editor.putString("roleobject", ""); // roleobject
		editor.putString("classname", ""); // classname
		editor.commit();
	}

	// 获取缓存中的数据
	private static String getClassId_temp(Context context) {
		preferences = context.getSharedPreferences("loginshared_class", Context.MODE_PRIVATE);
		// Returns null only if the cache was never written; after removeClassInfo it returns "".
		return preferences.getString("roleobject", null);
	}

	// 获取缓存中的数据
	private static String getClassName_temp(Context context) {
		preferences = context.getSharedPreferences("loginshared_class", Context.MODE_PRIVATE);
		return preferences.getString("classname", null);
	}

	/**
	 * 获取登录的pkey
	 * 
	 * @param context
	 * @return
	 */
	public static String getPkey(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("pkey", null);
	}

	/**
	 * 保存宝宝信息数据
	 * 
	 * @param context
	 * @param name
	 * @param sex
	 * @param photo
	 */
	public static void setBabyInfo(Context context, String name, String sex,
			String photo) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("babyname", name); // name
		editor.putString("babysex", sex); // sex
		editor.putString("babyphoto", photo); // photo
		editor.commit();
	}

	/**
	 * 获取宝宝名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getBabyName(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// This getter and the other baby and lastphoto getters default to "" rather than null,
		// unlike the profile getters above.
		return preferences.getString("babyname", "");
	}

	/**
	 * 获取宝宝性别
	 * 
	 * @param context
	 * @return
	 */
	public static String getBabySex(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("babysex", "");
	}

	/**
	 * 获取宝宝头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getBabyPhoto(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("babyphoto", "");
	}

	/**
	 * 设置家长端头像
	 * 
	 * @param context
	 * @param photo
	 */
	public static void setLastPhoto(Context context, String photo) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("lastphoto", photo); // lastphoto
		editor.commit();
	}

	/**
	 * 获取家长端头像
	 * 
	 * @param context
	 * @return
	 */
	public static String getLastPhoto(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		return preferences.getString("lastphoto", "");
	}

	/**
	 * 取消当前版本的更新提示，记录当前版本号
	 * 
	 * @param context
	 */
	public static void CancelUpdate(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stores the running app version string, which is exactly the value canUpdateNotice
		// compares against.
		editor.putString(LOGIN_UPDATENOTICE, SystemUtils.getAppVersion(context));
		editor.commit();
	}

	/**
	 * 判断是否提示更新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean canUpdateNotice(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// True until CancelUpdate has run for the current version. A notice dismissed at one
		// version shows again once getAppVersion reports a different one. With nothing stored, the
		// default "" is compared, so this is true unless getAppVersion also returns "".
		return !preferences.getString(LOGIN_UPDATENOTICE, "").equals(
				SystemUtils.getAppVersion(context));
	}

	// 获取studentid
	public static String getStudentid(Context context) {
		preferences = context.getSharedPreferences("loginshared", Context.MODE_PRIVATE);
		// Defaults to "" when unset; saveUserInfo writes it from field 19.
		return preferences.getString("studentid", "");
	}
}
