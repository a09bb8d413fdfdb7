/*
 * Handles sign-in. If a saved key already exists it opens MainActivity and finishes; otherwise the
 * form sends username and password to LoginPresenter, which answers through the LoginInterface
 * callbacks. A successful reply is a semicolon-separated record: depending on two of its fields,
 * the user goes to PerfectInfoActivity with the parent id, phone and password, or the record is
 * saved, push alias and tags are registered, and MainActivity opens. The logo shows the last saved
 * photo when one exists.
 */
package com.telnorix.risk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.customshapimageview.CustomShapeImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.parentreg.BabyInfoActivity;
import com.telnorix.risk.presenter.login.LoginInterface;
import com.telnorix.risk.presenter.login.LoginPresenter;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements LoginInterface {

    @ViewInject(R.id.edittext_username)
    private EditText usernameEditText;
    @ViewInject(R.id.edittext_pwd)
    private EditText pwdEditText;
    @ViewInject(R.id.login_logo)
    private CustomShapeImageView logoView;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!StringUtils.isBlank(UserInfo.getPkey(this))){
            //如果用户数据没清空过,直接进主页面
            this.openActivity(MainActivity.class);
            this.defaultFinish();
        }
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        loginPresenter = new LoginPresenter(this);
        initLogo();
    }

    private void initLogo() {
        // Shape 2 is used by default and switched to 1 only when a last photo is stored, which is
        // then drawn into the logo.
        logoView.setShape(2);
        if(!StringUtils.isBlank(UserInfo.getLastPhoto(this))){
            logoView.setShape(1);
            PhotoUtils.onThumbDisplay(UserInfo
                    .getLastPhoto(this), logoView
                    , 0);
        }
    }

    @OnClick({R.id.login_btn,
        R.id.forgetpwd,
        R.id.register})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.login_btn:
                // Nothing is sent when hasNetConnection, from BaseActivity, reports no connection.
                if(hasNetConnection()){
                    loginPresenter.login(usernameEditText.getText().toString(),
                            pwdEditText.getText().toString());
                }
                break;
            case R.id.forgetpwd:
                this.openActivity(ForgetPWDActivity.class);
                break;
            case R.id.register:
                this.openActivity(BabyInfoActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public void inputError(int message) {
        showToast(message);
    }

    @Override
    public void loginSuccess(String userinfo) {
        // An empty reply does nothing here: no screen opens and the activity stays.
        if(!userinfo.isEmpty()){
            // The -1 limit keeps trailing empty fields, so a record ending in ";;" keeps every
            // index; indexes 0, 11 and 19 are read, so the reply needs at least 20 fields.
            String[] info = userinfo.split(";", -1);
            // Field 11 equal to "2" with an empty field 19 sends the user to PerfectInfoActivity
            // without saving the record, passing the typed phone and password along.
            if(info[11].equals("2") && info[19].isEmpty()){//需要完善信息
                Intent intent = new Intent(this,PerfectInfoActivity.class);
                intent.putExtra("parentid",info[0]);
                intent.putExtra("phone",usernameEditText.getText().toString());
                intent.putExtra("pwd",pwdEditText.getText().toString());
                startActivity(intent);
            }
            else{
                UserInfo.saveUserInfo(this,userinfo);

                // Tags are the class id and org id read back after saveUserInfo, so saving must
                // come first; the alias is the stored user id.
                Set<String> tag = new HashSet<String>();
                tag.add(UserInfo.getClassId(getApplicationContext()));
                tag.add(UserInfo.getOrgId(getApplicationContext()));
                JPushInterface.setAliasAndTags(getApplicationContext(),
                        UserInfo.getUserId(getApplicationContext()), tag);

                this.openActivity(MainActivity.class);
            }
            // Runs for both branches, so the login screen closes whichever screen was opened.
            this.defaultFinish();
        }
    }

    @Override
    public void loginFailed() {
        showToast("请检查用户名密码是否输入正确");
    }

    @Override
    public void netError() {
        showToast(R.string.no_net);
    }
}
