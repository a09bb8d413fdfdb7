/*
 * Validates a phone-number user name and a password, then sends them to a login service through
 * AsyncTaskUtils and reports the outcome to LoginInterface.
 */
package com.telnorix.risk.presenter.login;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class LoginPresenter{
	private LoginInterface loginInterface;
	public LoginPresenter(LoginInterface loginInterface){
		this.loginInterface = loginInterface;
	}
	/**
	 * Returns an empty string when the user name or password fails its check, after showing that
	 * field's error; login then sends nothing.
	 */
	private String toLogin(String userName, String pwd) {
		String json = "";
		if (!StringUtils.isBlank(userName) && CommonUtil.matchPhone(userName)) {
			if (!StringUtils.isBlank(pwd) && CommonUtil.matchPwd(pwd)) {
				json = makeparams(userName,pwd);
			} else {
				loginInterface.inputError(R.string.pwdillegal);
			}
		} else {
			loginInterface.inputError(R.string.usernameillegal);
		}
		return json;
	}
	
	private String makeparams(String userName, String pwd){
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray.put(userName);
			jsonArray.put(pwd);
			jsonArray.put("2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonArray.toString();
	}
	
	public void login(String userName, String pwd){
		String json = toLogin(userName,pwd);
		 if(!StringUtils.isBlank(json)){
		 	AsyncTaskUtils task = new AsyncTaskUtils(loginInterface, 1){
					@Override
					public void getResult(JSONArray jsonArray) {
						 try{
							 // The first element of a non-empty reply goes to loginSuccess as a
							 // string, and an empty reply calls loginFailed. Any exception while
							 // reading the reply is reported as a network error.
							 if(jsonArray.length() > 0){
								loginInterface.loginSuccess(jsonArray.getString(0));
							 }else{
								loginInterface.loginFailed();
							 }
							 
						 }catch(Exception e){
							 loginInterface.netError();
						 }
					
				 	}
		 	};
		 task.execute("com.telnorix.common.LoginService",json);
		 }
		
	}
}
