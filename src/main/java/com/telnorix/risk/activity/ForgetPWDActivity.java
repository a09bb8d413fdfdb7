/*
 * Drives the reset-password screen as the view side of ForgetPWDPresenter: button clicks pass the
 * field text to the presenter, and the presenter reports back through the ForgetPWDInerface
 * callbacks. Requesting a code calls getVerification with the phone number; resetting first checks
 * that the two password fields match and only then calls findNow. The callbacks either change the
 * code button, disabling it on request, relabelling it on each tick and enabling it again in
 * timeFinish, or show a toast, and a successful reset closes the screen.
 */
package com.telnorix.risk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.findpwd.ForgetPWDInerface;
import com.telnorix.risk.presenter.findpwd.ForgetPWDPresenter;

public class ForgetPWDActivity extends BaseActivity implements ForgetPWDInerface{

    // 手机号码、新密码、验证码
    @ViewInject(R.id.forget_phone)
    private EditText phoneNumEdit;
    @ViewInject(R.id.find_newpwd)
    private EditText newPWDEdit;
    @ViewInject(R.id.forget_verification)
    private EditText verificationEdit;
    @ViewInject(R.id.find_repeatpwd)
    private EditText repeatPWDEdit;

    @ViewInject(R.id.forget_now)
    private Button regBtn;
    @ViewInject(R.id.forget_verification_btn)
    private Button verificationBtn;

    private ForgetPWDPresenter presenter;

    /** 初始化界面 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_findpwd, R.string.findpwd);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it has to run after the
        // layout is set and before any of those fields is used.
        ViewUtils.inject(this);
        presenter = new ForgetPWDPresenter(this);
        initView();
    }

    /*
     * 初始控件及数据
     */
    private void initView() {
        showPage();
    }

    /** 开始事件处理 */

    @OnClick({R.id.forget_now, R.id.forget_verification_btn})
    public void onBtnClick(View v){
        switch (v.getId()) {
            case R.id.forget_verification_btn:
                presenter.getVerification(phoneNumEdit.getText().toString());
                break;
            case R.id.forget_now:
                // Mismatched passwords stop here with a toast, so findNow only ever gets matching
                // entries; the phone and code are left for the presenter to check.
                if (StringUtils.isEquals(newPWDEdit.getText().toString(), repeatPWDEdit.getText().toString())) {

                    presenter.findNow(phoneNumEdit.getText().toString(), verificationEdit
                            .getText().toString(), newPWDEdit.getText().toString());
                } else {
                    showToast("密码输入不一致");
                }
            default:
                break;
        }

    }

    @Override
    public void onTicker(String message) {
        // message is the remaining count, placed before a seconds label and the retry text, so the
        // button shows how long until a new code can be asked for.
        verificationBtn.setText(message + "秒后" + getString(R.string.againverification));
    }

    @Override
    public void timeFinish() {
        verificationBtn.setText(getString(R.string.againverification));
        verificationBtn.setEnabled(true);
    }

    @Override
    public void phoneNotRegister() {
        showToast(getString(R.string.phoneNotRegister));
    }

    @Override
    public void inputError(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void findSuccess() {
        this.defaultFinish();
    }

    @Override
    public void findFailed() {
        showToast(R.string.no_net);
    }

    @Override
    public void getVerification() {
        // Disables the button so no second code can be requested until timeFinish enables it
        // again.
        verificationBtn.setEnabled(false);
    }

    @Override
    public void CaptchaError() {
        showToast(R.string.verificationnotsame);
    }

}
