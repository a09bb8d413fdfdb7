/*
 * Upload results come back by file name, so the screen can match each one to its picked picture.
 * waitImageUpload and pubContentNull say why a publish cannot go ahead.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

/**
 * Publishing screen callbacks: picture uploads, the publish result and the topics to sync to.
 */
public interface PublishTopicInterface extends BaseInterface {
	void publishSuccess();

	void publishFailed();

	/**
	 * @param fileName 上传成功的图片文件名
	 */
	void uploadSuccess(String fileName);

	void uploadFailed(String fileName);

	/**
	 * 有图片未上传完成或上传失败
	 */
	void waitImageUpload();

	/**
	 * 内容和图片都为空
	 */
	void pubContentNull();

	/**
	 * 可同步的话题
	 */
	void initList(List<TopicType> list);
}
