/*
 * Lets the user write a post with images and publish it, either to a circle or topic or to the
 * user's class. onCreate picks the target: the "circleId" extra in publishTopic mode, or the
 * stored class id in publishClass mode, which also creates the sync-topic adapter. Images come
 * from the camera or the gallery through startActivityForResult. onActivityResult resolves a file
 * path, and addPic passes it through presenter.startPhotoZoom, adds it to the image strip and
 * starts its upload. Presenter callbacks then mark each image uploaded or failed, and the send
 * button hands the text, the image list and any sync topic id to presenter.publish.
 */
package com.telnorix.risk.activity.community;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.HorizontalListView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.PublishImageAdapter;
import com.telnorix.risk.adapters.community.SyncTopicTypeAdapter;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.PublishTopicInterface;
import com.telnorix.risk.presenter.community.PublishTopicPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.util.List;

public class NewTopicActivity extends BaseActivity implements PublishTopicInterface {
    private PublishTopicPresenter presenter;
    private PublishImageAdapter adapter;
    @ViewInject(R.id.iv_add)            private ImageView addPicIcon;
    @ViewInject(R.id.list_newtopic_pic) private HorizontalListView iamgeListView;
    @ViewInject(R.id.et_newtopic_content) private EditText et_contents;
    @ViewInject(R.id.list_topictype_layout) private LinearLayout linearLayout;
    @ViewInject(R.id.list_topictype) private HorizontalListView myTopicListView;
    /**
     * Created only when the activity starts without extras; otherwise it stays null and the send
     * handler passes a null sync topic id.
     */
    private SyncTopicTypeAdapter myTopicAdapter; //同步话题

    /* 请求码 */
    public static final int NONE = 0;
    /**
     * Request code for a camera capture, whose image is read back from the shared temp file rather
     * than from the result intent.
     */
    public static final int PHOTOHRAPH = 11;// 拍照
    /**
     * Request code used for the gallery pick, whose result is read from the returned data URI.
     */
    public static final int PHOTOZOOM = 21; // 缩放
    public static final int PHOTORESOULT = 31;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_newtopiccontent, R.string.publish);
        // Injection runs after the layout is set so the @ViewInject ids resolve against it.
        ViewUtils.inject(this);
        showPage();
        presenter = new PublishTopicPresenter(this);
        Bundle bundle = getIntent().getExtras();
        // Extras decide the mode, so a caller that sends any bundle publishes to "circleId" even
        // if that key is absent.
        if(bundle!=null){
            presenter.setId(bundle.getString("circleId"),UserInfo.getPkey(this),PublishTopicPresenter.publishTopic);
        }else{
            myTopicAdapter = new SyncTopicTypeAdapter(this); //同步
            presenter.setId(UserInfo.getClassId(this),
                    UserInfo.getPkey(this),PublishTopicPresenter.publishClass);
        }
        initView();
    }
    private void initView(){
        adapter = new PublishImageAdapter(this);
        iamgeListView.setAdapter(adapter);
        adapter.setBtnClickListener(new PublishImageAdapter.BtnClickListener() {
            @Override
            public void click() {
                // When fewer than three images remain after an adapter button click, the add icon
                // returns and the strip shrinks to its current items.
                if(adapter.getCount()<3){
                    addPicIcon.setVisibility(View.VISIBLE);
                    setListViewWidthBasedOnChildren(iamgeListView);
                }
            }
        });
        rightBtnClick(R.drawable.sent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null in circle mode, where no sync adapter exists.
                String syncid = null;
                if(myTopicAdapter!=null){
                    syncid = myTopicAdapter.getSyncTopicId();
                }
                presenter.publish(et_contents.getText().toString(), adapter.getList(),
                        syncid);
            }
        });
    }
    /**
     * The strip is sized to the summed natural widths of its items; for example, three 80px items
     * give a width of 240px.
     */
    private void setListViewWidthBasedOnChildren(HorizontalListView list) {
        // 获取ListView对应的Adapter
        ListAdapter listViewAdapter = list.getAdapter();
        if (listViewAdapter != null) {
            int totalWidth = 0;
            for (int i = 0; i < listViewAdapter.getCount(); i++) {
                // listViewAdapter.getCount()返回数据项的数目
                View listItem = listViewAdapter.getView(i, null, list);
                // 计算子项View 的宽度
                listItem.measure(0, 0);
                // 统计所有子项的总宽度
                totalWidth += listItem.getMeasuredWidth();
            }
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.width = totalWidth;
            list.setLayoutParams(params);
        }
    }
    @OnClick({R.id.iv_add})
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add: // 添加
                doPickPhotoAction();
                break;
        }
    }
    /**
     * Builds a two-choice dialog in a Holo light theme, whose choice launches either the camera or
     * the gallery.
     */
    private void doPickPhotoAction() {
        Context context = new ContextThemeWrapper( this,
                android.R.style.Theme_Holo_Light_NoActionBar);
        String cancel = "";
        String[] choices = new String[2];
        choices[0] = getString(R.string.menu_tvPhotograph); // 拍照
        choices[1] = getString(R.string.menu_tvGallery); // 相册
        ListAdapter adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("上传图片");
        // -1 leaves no item checked, and tapping a choice dismisses the dialog before acting on
        // it.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:// 拍照
                                // Capture needs mounted external storage because the camera writes
                                // into a file there.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();// 用户点击了从照相机获取
                                } else {
                                    showToast("没有SD卡");
                                }
                                break;
                            case 1:// 相册
                                doPickPhotoFromGallery();// 从相册中去获取
                                break;
                            case 2:// 返回
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (FileUtils.checkSDcard()){
                // The camera is told to write the full image into the same temp file that
                // onActivityResult later reads and deletes.
                File tempfile = FileUtils.getSaveFile(FileUtils.getSavePath("anQ/cache"), "temp");
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
            }else{
                showToast("请插入sd卡");
            }
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException e) {
            showToast("无法打开相机");
        }
    }
    /**
     * 从相册中获取图片
     */
    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
        } catch (ActivityNotFoundException e) {
            showToast("没有发现相册");
        }
    }
    /**
     * 结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NONE is 0, the value of RESULT_CANCELED, so a cancelled capture or pick returns here;
        // RESULT_OK (-1) goes on.
        if (resultCode == NONE)
            return;
        //拍照
        File file = FileUtils.getSaveFile(FileUtils.getSavePath("anQ/cache"), "temp");
        String filePath = null;
        if (requestCode == PHOTOHRAPH) {
            if (FileUtils.checkSDcard()){
                filePath = file.getAbsolutePath(); //SD卡中
            }else{
                showToast("未找到存储卡，无法存储照片！");
            }
        }
        if (requestCode == PHOTOZOOM) { //相册图片
            // The gallery result is turned into a file through its content URI.
            filePath = FileUtils.uri2File(this, data.getData()).getAbsolutePath();//文件存储
        }
        // filePath stays null when no card is present for a capture.
        addPic(filePath);
        try{
            // The temp file is deleted after addPic has run, so only the file returned by
            // startPhotoZoom is kept in the list.
            file.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void addPic(String path){
        // A null file from startPhotoZoom is reported as low memory and nothing is added.
        File file = presenter.startPhotoZoom(path);
        if(file!=null){
            FileHelper fileHelper = new FileHelper();
            // Upload state 0 marks a pending item; the upload callbacks later set 1 or 2 through
            // updateItem.
            fileHelper.setId(file.getName());
            fileHelper.setFile(file);
            fileHelper.setUploadState(0);
            adapter.addItem(fileHelper);
            setListViewWidthBasedOnChildren(iamgeListView);
            presenter.upload(file);
            // At three images the add icon is hidden, which caps the strip until an item is
            // removed.
            if(adapter.getCount()==3){
                addPicIcon.setVisibility(View.GONE);
            }
        }else{
            showToast("内存不足，请清理后重试");
        }
    }
    @Override
    public void publishSuccess() {
        showToast("发布成功");
        // RESULT_OK makes TopicListActivity, which started this screen with PUBLISH, reload its
        // list.
        setResult(RESULT_OK);
        defaultFinish();
    }

    @Override
    public void publishFailed() {
        showToast("发布失败");
    }
    @Override
    public void uploadSuccess(String path) {
        // State 1 marks the image at this path as uploaded.
        adapter.updateItem(path, 1);
    }
    @Override
    public void uploadFailed(String path) {
        // State 2 marks the image at this path as failed.
        adapter.updateItem(path, 2);
    }
    @Override
    public void waitImageUpload() {
        // Toast tells the user an image failed or is still uploading, so publishing did not go
        // ahead.
        showToast("图片上传失败或正在上传");
    }
    @Override
    public void pubContentNull() {
        showToast("请输入内容或发布图片");
    }
    /**
     * 同步话题
     */
    @Override
    public void initList(List<TopicType> syncList) {
        // Shows the sync-topic row and fills the adapter that onCreate creates only in class mode.
        linearLayout.setVisibility(View.VISIBLE);
        myTopicAdapter.setList(syncList);
        myTopicListView.setAdapter(myTopicAdapter);
    }
}
