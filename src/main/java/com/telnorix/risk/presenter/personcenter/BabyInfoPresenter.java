/*
 * Turns a picked bitmap into a cached JPEG, uploads it, records its server path against a baby,
 * and saves the baby's name, birthday and sex, reporting each outcome through SubmitInterface.
 * setId must run first, because it fills babyid and filePath, which the upload parameters, the
 * photo record and publish all send. A photo goes through three steps in order: startPhotoZoom
 * writes the file, upload sends its Base64 content, and only a successful upload leads to
 * modifyPhoto. fileName is written by startPhotoZoom and read again later, when modifyPhoto and
 * its callback run.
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

public class BabyInfoPresenter {
    /**
     * babyid and filePath change together in setId; fileName is read when the asynchronous steps
     * run, so those steps use the name from the most recent startPhotoZoom call.
     */
    private String babyid, filePath, fileName;
    private SubmitInterface submitInterface;

    public BabyInfoPresenter(SubmitInterface submitInterface) {
        this.submitInterface = submitInterface;
    }

    /**
     * Returns the cached file at once, and the upload result arrives later through the callbacks.
     * The name is the current time in epoch milliseconds plus .jpg, e.g. a clock of 1234567890123
     * ms gives 1234567890123.jpg.
     */
    public File startPhotoZoom(Bitmap bitmap) {
        bitmap = CommonUtil.photoZoom(bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the scaled image at full JPEG quality. The bytes are written under the
        // anQ/cache save path and then fetched back as a File by the same name.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        fileName = (new Date()).getTime() + ".jpg";
        FileUtils.saveFileCache(b, FileUtils.getSavePath("anQ/cache"),
                fileName);
        File file = FileUtils.getSaveFile("anQ/cache", fileName);
        upload(file);
        return file;
    }

    /**
     * 上传图片到服务器
     *
     * @param file
     */
    private void upload(File file) {
        /**
         * 异步访问服务端的服务，并到服务端中保存图片
         */
        JSONArray array = makeParams(file);
        // A picture that could not be read gives empty content, which is a failed upload.
        if (StringUtils.isBlank(array.optString(2))) {
            submitInterface.uploadFailed();
            return;
        }
        // Step one sends the picture. Only a true first reply element leads on to modifyPhoto; any
        // other reply is a failed upload.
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
        /**
         * 异步访问服务，将图片名称同步到数据库
         */
        JSONArray array = new JSONArray();
        array.put(babyid);
        // The stored path is the server folder plus the generated name, e.g.
        // BS_STUDENT/42/photopath/1234567890123.jpg for id 42.
        array.put(filePath + File.separator + fileName);
        new AsyncTaskUtils(submitInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // The record step succeeds only when the first reply element reads as the integer
                // 1. On success the callback gets the local cache path of the picture, not the
                // server path.
                if (result != null && result.optInt(0) == 1) {
                    submitInterface.uploadSuccess(FileUtils.getSavePath("anQ/cache")
                            + File.separator + fileName);
                } else {
                    submitInterface.uploadFailed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.ModifyBabyPhoto", array.toString());
    }

    /**
     * 异步访问的服务参数
     *
     * @param file
     * @return
     */
    private JSONArray makeParams(File file) {
        // Order is fixed: folder, then file name, then Base64 content at index 2, which upload
        // checks for blank before sending.
        JSONArray array = new JSONArray();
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
        this.babyid = id;
        // For id 42 this gives BS_STUDENT/42/photopath with the platform separator. A null id is
        // concatenated as the text null.
        filePath = "BS_STUDENT" + File.separator + id + File.separator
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
            // read returns -1 only at end of file, so the loop copies every chunk, and count makes
            // sure only the bytes each read filled are written.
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
     * 提交宝宝信息
     *
     * @param babyname
     * @param babybirth
     * @param babysex
     */
    public void publish(String babyname, String babybirth, String babysex) {
        // Only the name is required; birthday and sex are sent as given, without checks.
        if (StringUtils.isBlank(babyname)) {
            submitInterface.illegalParameter();
            return;
        }
        /**
         * 异步访问服务
         */
        JSONArray array = makePubParams(babyname, babybirth, babysex);
        new AsyncTaskUtils(submitInterface, 1) {
            @Override
            public void getResult(JSONArray result) {
                // The first reply element is read as a string and converted with
                // StringUtils.toInt, and any positive number counts as saved.
                if (result != null && StringUtils.toInt(result.optString(0)) > 0) {
                    submitInterface.success();
                } else {
                    submitInterface.failed();
                }
            }
        }.execute("com.telnorix.parent.personcenter.ModifyBabyInfo", array.toString());
    }

    /**
     * 异步访问的服务中的参数
     *
     * @param name
     * @param bith
     * @param sex
     * @return
     */
    private JSONArray makePubParams(String name, String bith, String sex) {
        JSONArray array = new JSONArray();
        // ModifyBabyInfo receives babyid, name, birthday and sex in this order.
        array.put(babyid);
        array.put(name);
        array.put(bith);
        array.put(sex);
        return array;
    }
}
