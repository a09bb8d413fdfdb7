/*
 * Gives fragments the same loading frame as the activity base: onCreateView inflates a layout with
 * a status panel and a content container, and subclasses put their layout in through
 * setContentViewItem. Four page states switch the panel against the content, and a tap on the
 * panel calls the abstract retryLoading only after an error or an empty result. An optional
 * progress dialog lives in one nullable field and is dismissed by every state change and by
 * onDestroy.
 */
package com.telnorix.risk.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.widget.CustomProgressDialog;

abstract public class BaseFragment extends Fragment implements BaseInterface {
    private FrameLayout progressPage;
    private FrameLayout contentView;

    private ImageView progressBar;
    private TextView progressWarn;


    /**
     * Read by the panel click listener; unlike the activity version it is private, and
     * showProgressDialog leaves it unchanged.
     */
    private int pageState;
    private final int STATE_PROGRESS = 1;
    private final int STATE_LOADERROR = 2;
    private final int STATE_NORMAL = 3;
    private final int STATE_NO_DATA = 4;
    private final int WARN_LOADING = R.string.loading;
    private final int WARN_ERROR = R.string.error;
    private final int WARN_NODATA = R.string.nodata;
    private final int IMAGE_LOADING = R.drawable.loading;
    private final int IMAGE_ERROR = R.drawable.error;
    private final int IMAGE_NODATA = R.drawable.no_content;

    private View holeView;

    private CustomProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent and returned as the fragment's root; every cached view below
        // comes from it, so they exist only after onCreateView has run.
        holeView = inflater.inflate(R.layout.fragment_base, null);

        progressPage = (FrameLayout)holeView.findViewById(R.id.fragment_loading);
        contentView = (FrameLayout)holeView.findViewById(R.id.fragment_content);

        progressBar = (ImageView)holeView.findViewById(R.id.dialog_loading_img);
        progressWarn = (TextView)holeView.findViewById(R.id.dialog_loading_text);

        progressPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pageState == STATE_LOADERROR || pageState == STATE_NO_DATA){
                    retryLoading();
                }
            }
        });
        return holeView;
    }
    protected View setContentViewItem(int layoutId){
        // Uses the hosting activity's inflater, so the fragment must be attached; getActivity
        // returns null otherwise.
        View view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        return setContentViewItem(view);
    }

    /**
     * Returns holeView, the whole frame, not the added view. Each call appends another child to
     * the container and resets the page to loading.
     */
    protected View setContentViewItem(View view){
        contentView.addView(view);
        showProgressPage();
        return holeView;
    }

    //子类去实现
    protected abstract void retryLoading();

    protected void showToast(String message, int duration) {
        if (!StringUtils.isBlank(message)) {
            // Uses the hosting activity as context, so calling this while detached passes null to
            // makeText.
            Toast.makeText(this.getActivity(), message, duration).show();
        }
    }
    protected void showToast(int message) {
        showToast(this.getActivity().getString(message));
    }
    protected void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * 跳转activity
     * @param pClass activity相应的类名
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this.getActivity(), pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String pAction) {
        openActivity(pAction, null);
    }

    protected void openActivity(String pAction, Bundle pBundle) {
        Intent intent = new Intent(pAction);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }


    /**
     * Unlike the activity version, this also dismisses the progress dialog, so a successful load
     * closes both loaders.
     */
    protected void showPage(){
        pageState = STATE_NORMAL;
        progressPage.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        hideProgressDialog();
    }

    protected void showLoadError(){
        pageState = STATE_LOADERROR;
        contentView.setVisibility(View.GONE);
        progressPage.setVisibility(View.VISIBLE);
        progressBar.setImageResource(IMAGE_ERROR);
        progressWarn.setText(WARN_ERROR);
        progressBar.clearAnimation();
        hideProgressDialog();
    }

    protected void showNoData(){
        pageState = STATE_NO_DATA;
        contentView.setVisibility(View.GONE);
        progressPage.setVisibility(View.VISIBLE);
        progressBar.setImageResource(IMAGE_NODATA);
        progressWarn.setText(WARN_NODATA);
        progressBar.clearAnimation();
        hideProgressDialog();
    }
    protected void showProgressPage(){
        pageState = STATE_PROGRESS;
        contentView.setVisibility(View.GONE);
        progressPage.setVisibility(View.VISIBLE);
        progressBar.setImageResource(IMAGE_LOADING);
        progressWarn.setText(WARN_LOADING);
        // getActivity supplies the context for loading the animation, so this also needs an
        // attached fragment.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        anim.setInterpolator(new LinearInterpolator());
        progressBar.setAnimation(anim);
        hideProgressDialog();
    }

    protected void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }
    protected void showProgressDialog(int res) {
        showProgressDialog(getString(res));
    }
    protected void showProgressDialog(String message) {
        // An existing dialog is reused with its original message; a new message takes effect only
        // after hideProgressDialog clears the field.
        if(progressDialog == null) {
            progressDialog = new CustomProgressDialog(getActivity(),message);
        }
        progressDialog.show();
    }
    protected void hideProgressDialog() {
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    @Override
    public void onDestroy() {
        // A loading dialog still showing would outlive the activity's window.
        hideProgressDialog();
        super.onDestroy();
    }
    /**
     *  BaseInterface callbacks, handled the same way as in BaseActivity.java
     */
    public void showLoadingDialog(){
        showProgressDialog();
    }
    public void dismissLoadingDialog(){
        hideProgressDialog();
    }
    public void loadingSuccess(){
        showPage();
    }
    public void loadingFailed(){
        showLoadError();
    }
    public void loadingNullData(){
        showNoData();
    }

}
