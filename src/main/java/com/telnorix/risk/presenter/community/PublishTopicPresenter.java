/*
 * Prepares and sends a new class-circle post, topic or hazard report. Pictures are shrunk and
 * rotated into cache files, uploaded one by one as Base64 text, and then the post itself is
 * published with the uploaded paths. setId must run first, because it fixes the type, the owner
 * ids, a fresh content id and the server folder that both upload and publish build their paths
 * from. publish refuses to send while any picture is not yet marked uploaded, so the caller must
 * track each picture's state from the uploadSuccess and uploadFailed callbacks.
 */
package com.telnorix.risk.presenter.community;

import android.graphics.Bitmap;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.business.TopicTypeBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class PublishTopicPresenter {
    /**
     * Values of type chosen in setId. Each one selects a server folder and a publish service.
     */
    public static final int publishClass = 2;
    public static final int publishTopic = 1;
    public static final int publishDanger = 3;

    private String contentId;
    private String filePath;
    private String id;
    private String userId;
    private int type;
    private PublishTopicInterface publishTopicInterface;

    public PublishTopicPresenter(PublishTopicInterface publishTopicInterface) {
        this.publishTopicInterface = publishTopicInterface;
    }

    /**
     * Returns a new JPEG in the cache folder holding the picture at path, scaled by
     * CommonUtil.imageZoom and rotated by the degree CommonUtil.readPictureDegree reports. It
     * returns null when path is blank or the file could not be written.
     */
    public File startPhotoZoom(String path) {
        File crop = null;
        if (!StringUtils.isBlank(path)) {
            // A random UUID name keeps repeated crops of the same picture from overwriting each
            // other.
            String fileName = UUID.randomUUID().toString() + ".jpg";
            Bitmap bitmap = CommonUtil.imageZoom(path);
            int degree = CommonUtil.readPictureDegree(path);
            bitmap = CommonUtil.rotateBitmap(bitmap, degree);
            boolean success = FileUtils.bitmapToFile(bitmap, FileUtils.getSaveFile("anQ/cache", fileName).getAbsolutePath());
            if (success) {
                crop = FileUtils.getSaveFile("anQ/cache", fileName);
            }
        }
        return crop;
    }

    public void upload(final File file) {
        JSONArray params = makeParams(file);
        // A picture that could not be read gives empty content, which is a failed upload.
        if (StringUtils.isBlank(params.optString(2))) {
            publishTopicInterface.uploadFailed(file.getName());
            return;
        }
        new AsyncTaskUtils(publishTopicInterface, 2) {
            @Override
            public void getResult(JSONArray result) {
                // Success needs a true first element; a null reply or any other value is a
                // failure. Both callbacks are keyed by the file name so the caller can match them
                // to its pictures.
                if (result != null && result.optBoolean(0)) {
                    publishTopicInterface.uploadSuccess(file.getName());
                } else {
                    publishTopicInterface.uploadFailed(file.getName());
                }
            }
        }.execute(new String[]{"com.telnorix.common.UploadTopicPicService",
                params.toString()});

    }

    /**
     * 获取上传图片参数
     *
     * @return 利用Asynctask发送请求用的参数
     */
    private JSONArray makeParams(File file) {
        JSONArray params = new JSONArray();
        // Entries are the server folder, the file name and the Base64 content. filePath is null
        // until setId has run.
        params.put(filePath);
        params.put(file.getName());
        params.put(tobase64(file));
        return params;
    }

    public void setId(String classId,String userId, int type) {
        this.id = classId;
        this.type = type;
        this.userId = userId;
        // Each setId call makes a new content id, so each call starts a new post with its own
        // picture folder.
        contentId = UUID.randomUUID().toString();
        if (type == publishClass) {
            //班级圈
            filePath = "SAFE_CIRCLECONTENT" + File.separator + contentId
                    + File.separator + "imgpath";
            // Only class-circle posts load the list of topic types, which is delivered through
            // initList.
            getList(userId);
        } else if (type == publishTopic) {
            //话题
            filePath = "SAFE_TCCONTENT" + File.separator + contentId
                    + File.separator + "imgpath";
        }else if (type == publishDanger) {
            //隐患资源
            filePath = "SAFE_HDANGERRESOURCES" + File.separator + contentId
                    + File.separator + "rpath";
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns it Base64 encoded.
     */
    public String tobase64(File file){
        String uploadBuffer = "";
        try {
            FileInputStream fis=new FileInputStream(file);
            ByteArrayOutputStream baos=new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int count=0;
            // read returns -1 at end of stream, so the whole file is buffered before encoding. On
            // any exception the empty string is returned, and upload reports a failure.
            while((count=fis.read(buffer))>=0){
                baos.write(buffer, 0, count);
            }
            uploadBuffer = Base64.encode(baos.toByteArray());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBuffer;
    }

    public void publish(String content, List<FileHelper> pics, String syncId) {
        // A post needs text or at least one picture. pics must not be null, since its size is read
        // here.
        if (StringUtils.isBlank(content)&&pics.size()==0){
            publishTopicInterface.pubContentNull();
        }else{
            // every image must be uploaded (state 1) before publishing
            for (int i=0;i<pics.size();i++){
                if (pics.get(i).getUploadState()!=1){
                    publishTopicInterface.waitImageUpload();
                    return;
                }
            }
            JSONArray params = makePubParams(content, pics, syncId);
            String service = "";
            if (this.type==publishClass){
                service = "com.telnorix.parent.classcircle.AddClassCircleContent";
            }else if(this.type==publishTopic) {
                service = "com.telnorix.parent.topic.AddTopicContentService";
            }else if(this.type==publishDanger) {
                service = "com.telnorix.common.hdanger.AddhDangerService";
            }
            new AsyncTaskUtils(publishTopicInterface, 1) {
                @Override
                public void getResult(JSONArray result) {
                    // The publish service reports success as a number above zero in its first
                    // element.
                    if (result != null&&StringUtils.toInt(result.optString(0))>0) {
                        publishTopicInterface.publishSuccess();
                    } else {
                        publishTopicInterface.publishFailed();
                    }
                }
            }.execute(new String[]{service,
                    params.toString()});
        }
    }

    private JSONArray makePubParams(String content, List<FileHelper> pics, String syncId) {
        JSONArray params = new JSONArray();
        params.put(contentId);
        params.put(id);
        params.put(userId);
        params.put(content);
        String pic = "";
        for (int i=0;i<pics.size();i++){
            // Each picture is listed as filePath, separator and file name, comma separated with no
            // trailing comma. Pictures a.jpg and b.jpg give two full paths joined by one comma; no
            // pictures give an empty string.
            pic += filePath + File.separator + pics.get(i).getFile().getName();
            if (i!=pics.size()-1){
                pic += ",";
            }
        }
        params.put(pic);
        // syncId is appended only when it is not blank, so the array has five or six entries.
        if (!StringUtils.isBlank(syncId)){
            params.put(syncId);
        }
        return params;
    }

    /**
     * 获取list参数
     *
     * @return 利用Asynctask发送请求用的参数
     */
    private JSONArray makeParams(String userId) {
        JSONArray params = new JSONArray();
        params.put(StringUtils.nullStrToEmpty(userId));
        return params;
    }

    private void getList(String userId) {

        JSONArray params = makeParams(userId);
        new AsyncTaskUtils(publishTopicInterface, 3) {
            @Override
            public void getResult(JSONArray result) {
                publishTopicInterface.initList(new TopicTypeBusiness().parseSyncTopicList(result));
            }
        }.execute(new String[]{"com.telnorix.parent.topic.QueryTopicTypeService",
                params.toString()});
    }
}
