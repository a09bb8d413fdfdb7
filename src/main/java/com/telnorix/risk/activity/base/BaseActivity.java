/*
 * Builds a shared screen frame for activities: onCreate inflates a base layout holding a title
 * bar, a full-page status panel and a content container, and subclasses add their own layout
 * through setContentViewItem. The page then moves among four states through showProgressPage,
 * showPage, showLoadError and showNoData, which toggle the status panel against the content.
 * Tapping the panel retries only in the error and no-data states. A separate modal progress dialog
 * is kept in one nullable field, created on demand and released on hide or destroy. The class also
 * records its lifecycle state, registers itself with an activity stack, and wraps toasts,
 * navigation and private preference access.
 */
package com.telnorix.risk.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.widget.CustomProgressDialog;

abstract public class BaseActivity extends Activity implements BaseInterface{

    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_DESTROY = 3;

    /**
     * Written only by the lifecycle overrides below. A paused-then-stopped activity ends at 1,
     * because onStop runs after onPause even though its code is lower.
     */
    public int activityState;//0:activity的onResume状态,1:activity的onStop状态,2:activity的onPause状态,3:activity的onDestroy状态

    /**
     * Null whenever no dialog is held; hideProgressDialog clears it, so the next show builds a new
     * dialog.
     */
    private CustomProgressDialog progressDialog = null;

    private LinearLayout rootview;

    protected LinearLayout leftBtnLayout;
    protected ImageButton leftBtn;
    protected ImageButton rightBtn;
    private TextView tv_title;

    private FrameLayout progressPage;
    private FrameLayout contentView;

    private ImageView progressBar;
    private TextView progressWarn;

    /**
     * Holds one of the STATE_* values; the status-panel click listener reads it to decide whether
     * a tap calls retryLoading.
     */
    public int pageState;
    public final int STATE_PROGRESS = 1;
    public final int STATE_LOADERROR = 2;
    public final int STATE_NORMAL = 3;
    public final int STATE_NO_DATA = 4;
    private final int WARN_LOADING = R.string.loading;
    private final int WARN_ERROR = R.string.error;
    private final int WARN_NODATA = R.string.nodata;
    private final int IMAGE_LOADING = R.drawable.loading;
    private final int IMAGE_ERROR = R.drawable.error;
    private final int IMAGE_NODATA = R.drawable.no_content;

    protected DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //当前activity加入到stack中
        AppManager.getAppManager().addActivity(BaseActivity.this);
        // Inflated with a null parent and then installed as the whole window content, so
        // subclasses must add their screens through setContentViewItem, since a later
        // setContentView would replace this frame.
        rootview = (LinearLayout) getLayoutInflater().inflate(R.layout.base_layout, null);
        setContentView(rootview);

        // Must follow setContentView, because findViewById searches the window content and returns
        // null before it is set.
        initView();

        progressPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading or while content is shown are ignored, so a retry can only
                // start from the error or empty panels.
                if(pageState == STATE_LOADERROR || pageState == STATE_NO_DATA){
                    retryLoading();
                }
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonClick();
            }
        });
    }

    private void initView(){
        tv_title = (TextView)findViewById(R.id.tv_title);
        leftBtnLayout = (LinearLayout)findViewById(R.id.title_back_layout);
        leftBtn = (ImageButton)findViewById(R.id.title_back);
        rightBtn = (ImageButton)findViewById(R.id.title_right);
        progressPage = (FrameLayout)findViewById(R.id.page_progress_lay);
        contentView = (FrameLayout)findViewById(R.id.page_content_lay);

        progressBar = (ImageView)findViewById(R.id.dialog_loading_img);
        progressWarn = (TextView)findViewById(R.id.dialog_loading_text);
    }

    protected void disableBack(){
        // Hides the whole back-button layout, not just the button, so the left side of the title
        // bar disappears.
        leftBtnLayout.setVisibility(View.GONE);
    }

    protected void rightBtnClick(int resource, View.OnClickListener clickListener){
        // Makes the right title button visible and replaces any earlier icon and listener with the
        // given ones.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resource);
        rightBtn.setOnClickListener(clickListener);
    }
    /**
     * 返回事件
     *
     */
    protected void backButtonClick() {
        defaultFinish();
    }

    protected void retryLoading(){
        //子类去实现
    }

    protected void hideTitle(){
        rootview.findViewById(R.id.title_layout).setVisibility(View.GONE);
    }

    protected void setContentViewItem(int layoutId, String title){
        View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        setContentViewItem(view, title);
    }

    protected void setContentViewItem(int layoutId, int titleId){
        setContentViewItem(layoutId, getString(titleId));
    }

    protected void setContentViewItem(View view, int titleId){
        setContentViewItem(view,getString(titleId));
    }

    /**
     * All setContentViewItem overloads end here. The view is appended to the content container, so
     * calling this twice stacks both layouts, and a null or empty title leaves the current title
     * text unchanged. Injection runs only after the view is attached, and the page then starts in
     * the loading state, so the subclass must later call showPage, showLoadError or showNoData to
     * leave it.
     */
    protected void setContentViewItem(View view, String title){
        contentView.addView(view);
        if(!StringUtils.isEmpty(title)){
            makeTitle(title);
        }
        ViewUtils.inject(this);
        showProgressPage();
    }
    protected void makeTitle(String title){
        tv_title.setText(title);
    }

    public String getPageTitle(){
        return tv_title.getText().toString();
    }
    /**
     * Unlike showLoadError and showNoData, this does not dismiss the progress dialog; callers that
     * opened one close it with hideProgressDialog.
     */
    protected void showPage(){
        pageState = STATE_NORMAL;
        progressPage.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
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
    /**
     * Attaches the loading animation with a linear interpolator so its rate stays constant, and
     * dismisses any dialog so the full-page loader and the dialog are not shown together.
     */
    protected void showProgressPage(){
        pageState = STATE_PROGRESS;
        contentView.setVisibility(View.GONE);
        progressPage.setVisibility(View.VISIBLE);
        progressBar.setImageResource(IMAGE_LOADING);
        progressWarn.setText(WARN_LOADING);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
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
    /**
     * Marks the page as loading without changing panel visibility. When a dialog already exists it
     * is shown again as is, so its message stays the one it was built with; a new message takes
     * effect only after hideProgressDialog has cleared the field.
     */
    protected void showProgressDialog(String message) {
        pageState = STATE_PROGRESS;
        if(progressDialog == null) {
            progressDialog = new CustomProgressDialog(BaseActivity.this,message);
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ACTIVITY_RESUME;//0
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ACTIVITY_STOP;//1
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = ACTIVITY_PAUSE;//2
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = ACTIVITY_DESTROY;
        // A loading dialog still showing would outlive this activity's window.
        hideProgressDialog();
        // Counterpart of the addActivity call made in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    protected void showToast(String message, int duration) {
        // A blank message, for example one of only spaces, produces no toast.
        if (!StringUtils.isBlank(message)) {
            Toast.makeText(getApplicationContext(), message, duration).show();
        }
    }

    protected void showToast(int message) {
        showToast(this.getString(message), Toast.LENGTH_SHORT);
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
        Intent intent = new Intent(BaseActivity.this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String pAction) {
        openActivity(pAction, null);
    }

    protected void openActivity(String pAction, Bundle pBundle) {
        // Builds an implicit intent from the action string; startActivity throws
        // ActivityNotFoundException when no installed activity handles it.
        Intent intent = new Intent(pAction);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * 判断网络状况
     */
    protected boolean hasNetConnection() {
        // Shows the no-network toast before returning false, so callers need not report it
        // themselves.
        boolean connected = SystemUtils.checkNet(this);
        if(!connected)
            showToast(this.getString(R.string.no_net));
        return connected;
    }
    protected void setBooleanSharedPreferences(String filename, String key, boolean value){
        // commit writes synchronously on the calling thread, and its success result is not
        // checked; the other setters below do the same.
        SharedPreferences.Editor editor = getSharedPreferences(filename, MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    protected boolean getBooleanSharePreferences(String filename, String key){
        // Missing keys read as false, and the long reader below returns 0, so an absent value
        // cannot be told from a stored default.
        return getSharedPreferences(filename, MODE_PRIVATE).getBoolean(key, false);
    }

    protected void setStringSharedPreferences(String filename, String key, String value){
        SharedPreferences.Editor editor = getSharedPreferences(filename, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    protected String getStringSharePreferences(String filename, String key){
        return getSharedPreferences(filename, MODE_PRIVATE).getString(key, "");
    }
    protected void setLongSharedpreferences(String filename, String key, long value){
        SharedPreferences.Editor editor = getSharedPreferences(filename, MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    protected long getLongSharePreferences(String filename, String key){
        return getSharedPreferences(filename, MODE_PRIVATE).getLong(key, 0);
    }

    protected void defaultFinish() {
        // Calls Activity.finish through super, so a finish override added by a subclass is
        // bypassed.
        super.finish();
    }
    /**
     * These BaseInterface callbacks map loading results onto the page states above, so a caller
     * holding only the interface can drive the screen.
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
