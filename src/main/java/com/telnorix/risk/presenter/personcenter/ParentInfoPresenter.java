/*
 * Handles the parent's profile: a new avatar is scaled, cached as a JPEG, uploaded and then
 * recorded against the parent, and a new nickname is saved. Results go through SubmitInterface.
 * setId must be called first, because it sets both the id and the server folder
 * BS_PARENTS/<id>/photopath that the upload and the photo record use. The photo chain runs
 * startPhotoZoom, then upload, then modifyPhoto only after a true upload reply, and each step
 * reads the shared fileName. publish adds a nickname-repeat outcome on top of success and failure.
 */
package com.telnorix.risk.presenter.personcenter;

import android.graphics.Bitmap;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONArray;

public class ParentInfoPresenter {
    /**
     * parentId holds whatever id setId received. It is sent first to both ModifyParentPhoto and
     * ModifyParentInfo.
     */
    private String parentId, filePath, fileName;
    private SubmitInterface submitInterface;

    public ParentInfoPresenter(SubmitInterface submitInterface) {
        this.submitInterface = submitInterface;
    }

    /**
     * Returns the cached file at once, and whether the upload worked is reported later. The file
     * name is the current epoch millisecond count plus .jpg, e.g. 1234567890123.jpg.
     */
    public File startPhotoZoom(Bitmap bitmap) {
        bitmap = CommonUtil.photoZoom(bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A full-quality JPEG of the scaled bitmap is written under anQ/cache and then fetched
        // back as a File by the same name.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        fileName = (new Date()).getTime() + ".jpg";
        FileUtils.saveFileCache(b, FileUtils.getSavePath("anQ/cache"),
                fileName);
        File file = FileUtils.getSaveFile("anQ/cache", fileName);
        upload(file);
        return file;
    }

    private void upload(File file) {
        JSONArray array = makeParams(file);
        // A picture that could not be read gives empty content, which is a failed upload.
        if (StringUtils.isBlank(array.optString(2))) {
            submitInterface.uploadFailed();
            return;
        }
        // Only a true first reply element moves on to modifyPhoto. Any other reply is a failed
        // upload.
        new AsyncTaskUtils(submitInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                if (result != null && result.optBoolean(0)) {
                    modifyPhoto();
                } else {
                    submitInterface.uploadFailed();
                }
            }
        }.execute("com.telnorix.common.UploadTopicPicService", array.toString());
    }

    private void modifyPhoto() {
        JSONArray array = new JSONArray();
        array.put(parentId);
        // The server path is the folder plus the generated name, e.g.
        // BS_PARENTS/7/photopath/1234567890123.jpg for id 7.
        array.put(filePath + File.separator + fileName);
        new AsyncTaskUtils(submitInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // The photo record counts only when the first reply element is the integer 1. The
                // callback then gets the local cache path of the picture.
                if (result != null && result.optInt(0) == 1) {
                    submitInterface.uploadSuccess(FileUtils.getSavePath("anQ/cache")
                            + File.separator + fileName);
                } else {
                    submitInterface.uploadFailed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.ModifyParentPhoto", array.toString());
    }

    private JSONArray makeParams(File file) {
        JSONArray array = new JSONArray();
        // The index order is fixed: folder, then file name, then Base64 content. upload tests
        // index 2 for blank before sending.
        array.put(filePath);
        array.put(file.getName());
        array.put(tobase64(file));
        return array;
    }

    /**
     * 设置当前id
     *
     * @param id
     */
    public void setId(String id) {
        this.parentId = id;
        // The id goes straight into the folder, so setting a new id also sends later uploads to
        // that parent's folder, e.g. BS_PARENTS/7/photopath for id 7.
        filePath = "BS_PARENTS" + File.separator + id + File.separator
                + "photopath";
    }

    /**
     * 将文件转换成base64
     *
     * @param file
     * @return
     */
    public String tobase64(File file) {
        // Stays "" if opening, reading or encoding throws; upload then reports a failure.
        String uploadBuffer = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies the file in 1024-byte chunks until read returns -1, writing only the count
            // bytes each read filled.
            while ((count = fis.read(buffer)) >= 0) {
                baos.write(buffer, 0, count);
            }

            uploadBuffer = Base64.encode(baos.toByteArray());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBuffer;
    }

    /**
     * 更新家长信息到数据库
     *
     * @param parentNickName
     */
    public void publish(String parentNickName) {
        if (StringUtils.isBlank(parentNickName)) {
            submitInterface.illegalParameter();
            return;
        }
        JSONArray array = makePubParams(parentNickName);
        new AsyncTaskUtils(submitInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                if (result != null) {
                    // The first reply element is converted to an int: above 0 is success, exactly
                    // -1 means the nickname is taken, and any other value is a failure.
                    if (StringUtils.toInt(result.optString(0)) > 0) {
                        submitInterface.success();
                    } else if (StringUtils.toInt(result.optString(0)) == -1) {
                        submitInterface.nicknameRepeat();
                    } else {
                        submitInterface.failed();
                    }
                } else {
                    submitInterface.failed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.ModifyParentInfo", array.toString());
    }

    /**
     * 更新家长信息的异步访问服务的参数
     *
     * @param parentNickName
     * @return
     */
    private JSONArray makePubParams(String parentNickName) {
        JSONArray array = new JSONArray();
        // ModifyParentInfo receives the id first and the nickname second.
        array.put(parentId);
        array.put(parentNickName);
        return array;
    }
}
