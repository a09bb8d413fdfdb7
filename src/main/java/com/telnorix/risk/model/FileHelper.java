/*
 * Tracks one picked picture and how its upload stands, so the publishing screen can tell which
 * pictures are still pending or have failed.
 */
package com.telnorix.risk.model;

import java.io.File;

/**
 * A picture picked for publishing. uploadState: 0 uploading, 1 uploaded, 2 failed.
 */
public class FileHelper {

	private String id;
	private File file;
	/**
	 * Starts at 0, the uploading state, because an int field defaults to 0.
	 */
	private int uploadState;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public int getUploadState() {
		return uploadState;
	}
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
}
